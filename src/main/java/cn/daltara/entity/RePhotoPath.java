/*
 * Holds one photo requirement, made up of an id, a picture name and two int flags, with plain
 * getters and setters.
 */
package cn.daltara.entity;

public class RePhotoPath {
	private int ID;
	private String PicName;
	/**
	 * IsMust and IsUniqueness are ints rather than booleans, and any int is stored as given, with
	 * no range enforced.
	 */
	private int IsMust;
	private int IsUniqueness;
	
	
	
	/**
	 * Both flags start at 0 and the name at null.
	 */
	public RePhotoPath() {}
	
	
	
	public RePhotoPath(int iD, String picName, int isMust, int isUniqueness) {
		super();
		ID = iD;
		PicName = picName;
		IsMust = isMust;
		IsUniqueness = isUniqueness;
	}



	public int getID() {
		return ID;
	}



	public void setID(int iD) {
		ID = iD;
	}



	public String getPicName() {
		return PicName;
	}



	public void setPicName(String picName) {
		PicName = picName;
	}



	public int getIsMust() {
		return IsMust;
	}



	public void setIsMust(int isMust) {
		IsMust = isMust;
	}



	public int getIsUniqueness() {
		return IsUniqueness;
	}



	public void setIsUniqueness(int isUniqueness) {
		IsUniqueness = isUniqueness;
	}
	
	
}
