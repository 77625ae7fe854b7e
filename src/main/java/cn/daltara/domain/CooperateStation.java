/*
 * Holds one partner station as six strings: ID, partner name, longitude, latitude, distance and
 * address. Coordinates and distance stay text, so any map or arithmetic use must parse them first.
 */
package cn.daltara.domain;

public class CooperateStation {
	private String ID;
	private String PARTNER_NAME;
	private String LocationLng;
	private String LocationLat;
	private String distance;
	private String ADDR;
	
	
	
	public CooperateStation() {
		
	}



	/**
	 * Longitude comes before latitude, and both are strings, so swapping them compiles and goes
	 * unnoticed until the position is used.
	 */
	public CooperateStation(String iD, String pARTNER_NAME,
			String locationLng, String locationLat, String distance, String aDDR) {
		ID = iD;
		PARTNER_NAME = pARTNER_NAME;
		LocationLng = locationLng;
		LocationLat = locationLat;
		this.distance = distance;
		ADDR = aDDR;
	}



	public String getID() {
		return ID;
	}



	public void setID(String iD) {
		ID = iD;
	}



	public String getPARTNER_NAME() {
		return PARTNER_NAME;
	}



	public void setPARTNER_NAME(String pARTNER_NAME) {
		PARTNER_NAME = pARTNER_NAME;
	}



	public String getLocationLng() {
		return LocationLng;
	}



	public void setLocationLng(String locationLng) {
		LocationLng = locationLng;
	}



	public String getLocationLat() {
		return LocationLat;
	}



	public void setLocationLat(String locationLat) {
		LocationLat = locationLat;
	}



	public String getDistance() {
		return distance;
	}



	public void setDistance(String distance) {
		this.distance = distance;
	}



	public String getADDR() {
		return ADDR;
	}



	public void setADDR(String aDDR) {
		ADDR = aDDR;
	}

}
