/*
 * Holds one sign record as a plain mutable bean in which every value is kept as a String exactly
 * as set, including times, coordinates and distance. No parsing, validation or defaulting happens.
 * An instance is built either empty and filled through setters, or in one step through the
 * fifteen-argument constructor. The accessors read and write the fields directly, so a null or
 * empty value passed in comes back out unchanged.
 */
package cn.daltara.entity;

public class ChannalHistoryLocation {
	private String Employee_Sign_HUAAOOID;
	private String SignTime;
	private String StandardTime;
	private String SignType;
	private String Sign_Date;
	private String UCML_User_FK;
	private String UCML_Person_DALTARA_FK;
	private String Partner_name;
	private String Note;
	/**
	 * Longitude and latitude are text, so a caller that compares positions or computes distances
	 * must convert them first, and a non-numeric string is stored without complaint.
	 */
	private String Longitude;
	private String latitude;
	private String address;
	private String CID;
	private String IMEI;
	private String Distance;
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public ChannalHistoryLocation() {}

	

	/**
	 * Arguments are assigned in the order they are declared, and all fifteen share the String
	 * type, so swapping two of them, such as longitude and latitude, compiles and stores the wrong
	 * values.
	 */
	public ChannalHistoryLocation(String employee_Sign_HUAAOOID,
			String signTime, String standardTime, String signType,
			String sign_Date, String uCML_User_FK, String uCML_Person_DALTARA_FK,
			String partner_name, String note, String longitude, String latitude,
			String address, String cID, String iMEI, String distance) {
		super();
		Employee_Sign_HUAAOOID = employee_Sign_HUAAOOID;
		SignTime = signTime;
		StandardTime = standardTime;
		SignType = signType;
		Sign_Date = sign_Date;
		UCML_User_FK = uCML_User_FK;
		UCML_Person_DALTARA_FK = uCML_Person_DALTARA_FK;
		Partner_name = partner_name;
		Note = note;
		Longitude = longitude;
		// latitude and address are the only lower-case fields, so they alone need this. to be told
		// apart from the parameters of the same name.
		this.latitude = latitude;
		this.address = address;
		CID = cID;
		IMEI = iMEI;
		Distance = distance;
	}



	public String getEmployee_Sign_HUAAOOID() {
		return Employee_Sign_HUAAOOID;
	}

	public void setEmployee_Sign_HUAAOOID(String employee_Sign_HUAAOOID) {
		Employee_Sign_HUAAOOID = employee_Sign_HUAAOOID;
	}

	public String getSignTime() {
		return SignTime;
	}

	public void setSignTime(String signTime) {
		SignTime = signTime;
	}

	public String getStandardTime() {
		return StandardTime;
	}

	public void setStandardTime(String standardTime) {
		StandardTime = standardTime;
	}

	public String getSignType() {
		return SignType;
	}

	public void setSignType(String signType) {
		SignType = signType;
	}

	public String getSign_Date() {
		return Sign_Date;
	}

	public void setSign_Date(String sign_Date) {
		Sign_Date = sign_Date;
	}

	/**
	 * Accessor names copy the field spelling, underscores included, so renaming a field means
	 * renaming its getter and setter to match.
	 */
	public String getUCML_User_FK() {
		return UCML_User_FK;
	}

	public void setUCML_User_FK(String uCML_User_FK) {
		UCML_User_FK = uCML_User_FK;
	}

	public String getUCML_Person_DALTARA_FK() {
		return UCML_Person_DALTARA_FK;
	}

	public void setUCML_Person_DALTARA_FK(String uCML_Person_DALTARA_FK) {
		UCML_Person_DALTARA_FK = uCML_Person_DALTARA_FK;
	}

	public String getPartner_name() {
		return Partner_name;
	}


	public void setPartner_name(String partner_name) {
		Partner_name = partner_name;
	}



	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}


	/**
	 * Distance is also text, so ordering or comparing records by it needs numeric conversion, and
	 * sorting the raw strings puts "10" before "9".
	 */
	public String getDistance() {
		return Distance;
	}


	public void setDistance(String distance) {
		Distance = distance;
	}
	
	
	
	
}
