/*
 * Serializable bean with the same task fields as ResultPacket, filled one field at a time through
 * setters and read by TaskDetailAdapter for the time, address and state of each row. The setters
 * store values as given, with no checks, so null, empty or malformed strings pass through
 * unchanged.
 */
package cn.daltara.rescue;

import java.io.Serializable;

public class TaskDetails implements Serializable {

	/**
	 * The spelling usetMark is used by both its setter and getter, so callers must use these exact
	 * names.
	 */
	private String usetMark;
	private String userName;
	private String worksLat;
	private String worksLng;
	
	private String orderNum;
	/**
	 * TaskDetailAdapter recognises only the values "1" to "5" here; other values show no state
	 * text of their own.
	 */
	private String taskState;
	private String taskStateName;
	/**
	 * Shown as-is as row text by TaskDetailAdapter, so whatever format it holds is what the user
	 * sees.
	 */
	private String distributionTime;
	private String address;
	/**
	 * Coordinates are kept as strings and never parsed here, so a bad value only fails where some
	 * caller converts it.
	 */
	private String latitude;
	private String longitude;
	private String mobilPhone;


	public void setUsetMark(String usetMark) {
		this.usetMark = usetMark;
	}
	
	public String getUsetMark() {
		return usetMark;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setWorksLat(String worksLat) {
		this.worksLat = worksLat;
	}
	
	public String getWorksLat() {
		return worksLat;
	}

	public void setWorksLng(String worksLng) {
		this.worksLng = worksLng;
	}
	
	public String getWorksLng() {
		return worksLng;
	}
	
	/**
	 * 派单编号
	 * @param orderNum
	 */
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	
	/**
	 * 派单编号
	 * @return
	 */
	public String getOrderNum() {
		return orderNum;
	}
	
	/**
	 * 任务状态
	 * @param taskState
	 */
	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}
	
	/**
	 * 任务状态
	 * @return
	 */
	public String getTaskState() {
		return taskState;
	}
	
	/**
	 * Stored separately from taskState; the shown adapter builds its label from the code, not from
	 * this name.
	 */
	public void setTaskStateName(String taskStateName) {
		this.taskStateName = taskStateName;
	}
	
	public String getTaskStateName() {
		return taskStateName;
	}

	public void setDistributionTime(String distributionTime) {
		this.distributionTime = distributionTime;
	}
	
	public String getDistributionTime() {
		return distributionTime;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	
	/**
	 * 纬度
	 * @param latitude
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * 纬度
	 * @return
	 */
	public String getLatitude() {
		return latitude;
	}
	
	/**
	 * 经度
	 * @param longitude
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * 经度
	 * @return
	 */
	public String getLongitude() {
		return longitude;
	}
	
	/**
	 * 电话
	 * @param mobilPhone
	 */
	public void setMobilPhone(String mobilPhone) {
		this.mobilPhone = mobilPhone;
	}
	
	/**
	 * 电话
	 * @return
	 */
	public String getMobilPhone() {
		return mobilPhone;
	}
	
}
