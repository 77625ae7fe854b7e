/*
 * Holds a user's work setup and sign-in state: shift start and end times, work address, status,
 * work position, morning and evening sign flags, a distance, server time and partner. Every value,
 * including times, flags and coordinates, is a string, so comparisons and arithmetic need parsing
 * or string rules. toString prints all twelve fields.
 */
package cn.daltara.domain;

public class UserInfo {
	
	/**
	 * Text comparison orders these times correctly only while each keeps the zero-padded HH:mm:ss
	 * form, so "08:30:00" sorts before "17:30:00".
	 */
	private String startTime;// "08:30:00",
	private String offTime;// "17:30:00",
	private String workAddress;
	private String Status;// 1,
	private String Longitude;
	private String Latitude;
	/**
	 * The sign flags are strings like "0", so test them with equals rather than ==.
	 */
	private String morningSign;// "0",
	private String duskSign;// "0",
	private String distance;
	/**
	 * Kept as the raw text it was given; nothing here parses or checks it.
	 */
	private String servertime;
	private String PartnerName;
	private String PartnerID;
	
	public UserInfo() {
		
	}
	
	
	/**
	 * The last parameter is named Partner_ID but fills the PartnerID field, which its getter and
	 * setter also use; CheckMsg keeps its partner id as Partner_ID.
	 */
	public UserInfo(String startTime, String offTime, String workAddress,
			String status, String longitude, String latitude,
			String morningSign, String duskSign, String distance,String servertime,
			String PartnerName,String Partner_ID) {
		
		this.startTime = startTime;
		this.offTime = offTime;
		this.workAddress = workAddress;
		Status = status;
		Longitude = longitude;
		Latitude = latitude;
		this.morningSign = morningSign;
		this.duskSign = duskSign;
		this.distance = distance;
		this.servertime=servertime;

		this.PartnerName = PartnerName;
		this.PartnerID = Partner_ID;
	}



	
	public String getDistance() {
		return distance;
	}


	
	public void setDistance(String distance) {
		this.distance = distance;
	}


	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getOffTime() {
		return offTime;
	}

	public void setOffTime(String offTime) {
		this.offTime = offTime;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

	public String getMorningSign() {
		return morningSign;
	}

	public void setMorningSign(String morningSign) {
		this.morningSign = morningSign;
	}

	public String getDuskSign() {
		return duskSign;
	}

	public void setDuskSign(String duskSign) {
		this.duskSign = duskSign;
	}

	public String  getServertime ()
	{
		return this.servertime;
	}
	
	public void setServertime(String servertime)
	{
		this.servertime =servertime;
	}

	public String getPartnerName() {
		return PartnerName;
	}


	public void setPartnerName(String partnerName) {
		PartnerName = partnerName;
	}


	public String getPartnerID() {
		return PartnerID;
	}


	public void setPartnerID(String partner_ID) {
		PartnerID = partner_ID;
	}


	@Override
	public String toString() {
		// From servertime on, the fields are joined with a comma and no space, as in
		// distance=500,servertime=...,PartnerName=...
		return "UserInfo [startTime=" + startTime + ", offTime=" + offTime
				+ ", workAddress=" + workAddress + ", Status=" + Status
				+ ", Longitude=" + Longitude + ", Latitude=" + Latitude
				+ ", morningSign=" + morningSign + ", duskSign=" + duskSign+ ", distance=" + distance+ ",servertime=" + servertime+",PartnerName=" +PartnerName+",PartnerID="+PartnerID+ "]";
	}


		
}
