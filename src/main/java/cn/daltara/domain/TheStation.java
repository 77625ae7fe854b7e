/*
 * Holds one station as five strings: ID, name, a single combined lat-lng text, distance and
 * address. Unlike CooperateStation, the position stays one string, so parsing it and the order of
 * its two parts are left to the code that reads it.
 */
package cn.daltara.domain;

public class TheStation {
	private String ID;
	private String station_name;
	private String station_latlng;
	private String distance;
	private String ADDR;
	
	
	
	public TheStation() {
	}



	/**
	 * Takes the values in field order, all as strings.
	 */
	public TheStation(String iD, String station_name, String station_latlng, String distance,
			String aDDR) {
		ID = iD;
		this.station_name = station_name;
		this.station_latlng = station_latlng;
		this.distance = distance;
		ADDR = aDDR;
	}



	public String getID() {
		return ID;
	}



	public void setID(String iD) {
		ID = iD;
	}



	public String getStation_name() {
		return station_name;
	}



	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}



	public String getStation_latlng() {
		return station_latlng;
	}



	public void setStation_latlng(String station_latlng) {
		this.station_latlng = station_latlng;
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
