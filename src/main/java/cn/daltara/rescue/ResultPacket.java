/*
 * Holds one task record read from a JSON object: the constructor copies twelve keys into string
 * fields, and the getters only read them back. Because optString is used, a key that is absent
 * yields an empty string instead of an exception, so every getter returns a non-null string. Two
 * coordinate pairs are kept apart: the task's Latitude/Longitude and the rescue worker's
 * RescueWorkersLatitude/RescueWorkersLongitude.
 */
package cn.daltara.rescue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultPacket {
	private String userName;
	private String userMark;
	private String worksLat;
	private String worksLng;
	private String orderNum;	//派单编号
	private String taskState;	// 任务状态类型
	private String taskStateName;
	private String distributionTime;
	private String address;
	private String longitude;
	private String latitude;
	private String mobilPhone;

	/**
	 * Keys are matched case-sensitively and mix styles: "mobilePhone" starts in lower case while
	 * the others are capitalised, and "Remarks" fills userMark.
	 */
	public ResultPacket(JSONObject json)  throws JSONException{
		orderNum = json.optString("OrderNumber");//派单编号
		taskState = json.optString("TaskState");
		taskStateName = json.optString("TaskStateName");
		distributionTime = json.optString("DistributionTime");
		address = json.optString("Address");
		longitude = json.optString("Longitude");
		latitude = json.optString("Latitude");
		mobilPhone = json.optString("mobilePhone");
		userName = json.optString("UserName");
		userMark = json.optString("Remarks");
		worksLat = json.optString("RescueWorkersLatitude");
		worksLng = json.optString("RescueWorkersLongitude");
	}

	public String getUserMark() {
		return userMark;
	}

	public String getUserName() {
		return userName;
	}

	public String getWorksLat() {
		return worksLat;
	}
	
	public String getWorksLng() {
		return worksLng;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getTaskState() {
		return taskState;
	}

	public String getDistributionTime() {
		return distributionTime;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMobilPhone() {
		return mobilPhone;
	}

	public String getTaskStateName() {
		return taskStateName;
	}
}
