/*
 * Holds a partner's name, address and position, with numeric coordinates and an integer distance.
 * The values are in public fields that can be read directly or through the matching getters and
 * setters. Longitude and latitude are doubles, so arithmetic can use them without parsing.
 */
package cn.daltara.entity;

public class ChannalLocation {

	public int ID;
	public String PARTNER_NAME;
	public String ADDR;
	public double LocationLng;
	public double LocationLat;
	public int distance;
	
	
	/**
	 * Numbers start at 0 and strings at null until they are set.
	 */
	public ChannalLocation(){};

	/**
	 * Longitude comes before latitude in the argument list.
	 */
	public ChannalLocation(int iD, String pARTNER_NAME, String aDDR,
			double locationLng, double locationLat, int distance) {
		super();
		ID = iD;
		PARTNER_NAME = pARTNER_NAME;
		ADDR = aDDR;
		LocationLng = locationLng;
		LocationLat = locationLat;
		this.distance = distance;
	}
	
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getPARTNER_NAME() {
		return PARTNER_NAME;
	}
	public void setPARTNER_NAME(String pARTNER_NAME) {
		PARTNER_NAME = pARTNER_NAME;
	}
	public String getADDR() {
		return ADDR;
	}
	public void setADDR(String aDDR) {
		ADDR = aDDR;
	}
	public double getLocationLng() {
		return LocationLng;
	}
	public void setLocationLng(double locationLng) {
		LocationLng = locationLng;
	}
	public double getLocationLat() {
		return LocationLat;
	}
	public void setLocationLat(double locationLat) {
		LocationLat = locationLat;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	
}
