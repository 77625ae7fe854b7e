/*
 * Holds one check-in report: the device position and a stored position it is set against, a
 * distance, type, note, address, CID, IMEI and partner. toString builds a JSON object by hand and
 * getRecord builds a pipe-separated text line. toString also writes a placeholder into address
 * when it is null or empty, so calling it changes the object.
 */
package cn.daltara.domain;

import org.json.JSONObject;

public class CheckMsg{
	private String uid;
    private double Longitude;
    private double Latitude;
    private int Type;
    private String  Note;
    private String address;
    private String CID;
    private String IMEI;
    private int Distance;
    private double LongitudeStore;
    /**
     * Lowercase latitudeStore is also the key that toString emits, beside LongitudeStore.
     */
    private double latitudeStore;
    private String PartnerName;
    private String Partner_ID;
    
	
	
	public CheckMsg() {
		
	}
	/**
	 * Parameters come in the same order in which toString writes the keys. Longitude and Latitude
	 * form one pair of doubles and LongitudeStore and latitudeStore another, so swapping either
	 * pair still compiles.
	 */
	public CheckMsg(String uid, double Longitude, double Latitude, int Type,String Note, String address,String CID,
			String IMEI,  int Distance,double LongitudeStore,double latitudeStore,String PartnerName,String Partner_ID) {
		this.uid = uid;
		this.Longitude = Longitude;
		this.Latitude = Latitude;
		this.Type = Type;
		this.Note = Note;
		this.address = address;
		this.CID = CID;
		this.IMEI = IMEI;
		this.Distance = Distance;
		this.LongitudeStore = LongitudeStore;
		this.latitudeStore = latitudeStore;
		this.PartnerName = PartnerName;
		this.Partner_ID = Partner_ID;
	}



	public int getDistance() {
		return Distance;
	}
	public void setDistance(int distance) {
		this.Distance = distance;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		this.CID = cID;
	}
	public String getIMEI() {
		return IMEI;
	}
	public void setIMEI(String iMEI) {
		this.IMEI = iMEI;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		this.Type = type;
	}
	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		this.Note = note;
	}
	public double getLongitudeStore() {
		return LongitudeStore;
	}
	public void setLongitudeStore(double longitudeStore) {
		LongitudeStore = longitudeStore;
	}
	public double getLatitudeStore() {
		return latitudeStore;
	}
	public void setLatitudeStore(double latitudeStore) {
		this.latitudeStore = latitudeStore;
	}
	public String getPartnerName() {
		return PartnerName;
	}
	public void setPartnerName(String partnerName) {
		PartnerName = partnerName;
	}
	public String getPartner_ID() {
		return Partner_ID;
	}
	public void setPartner_ID(String partner_ID) {
		Partner_ID = partner_ID;
	}
	
	@Override
	public String toString() {
		// Once this runs, getAddress and getRecord also return the placeholder text instead of
		// null or empty.
		if (address == null || "".equals(address)) {
			this.setAddress("未定位到具体位置");
			address = "未定位到具体位置";
		}
		
		
		
		// Strings are quoted and numbers are bare; the texts (note, address, partner name) are
		// escaped. A null string field comes out as "null" inside quotes. The ID key here is
		// PartnerID, unlike getRecord.
		return "{\"uid\":\""+uid+"\""+",\"Longitude\":"+Longitude+",\"Latitude\":"+Latitude+",\"Type\":"+Type+",\"Note\":"+JSONObject.quote(String.valueOf(Note))+
				",\"address\":"+ JSONObject.quote(address) +",\"CID\":\""+CID +"\",\"IMEI\":\""+IMEI+"\",\"Distance\":"
				+this.Distance+",\"LongitudeStore\":"+
				this.LongitudeStore+",\"latitudeStore\":"+this.latitudeStore+",\"PartnerName\":"+JSONObject.quote(String.valueOf(this.PartnerName))+
				",\"PartnerID\":"+"\""+this.Partner_ID+"\"}";
	}
	/**
	 * Each record starts with CRLF, so records appended one after another land on separate lines.
	 * Values go in raw, without escaping, and nulls print as null; for example, uid u1 at 120.5,
	 * 30.2 yields \r\nu1|Longitude:120.5|Latitude:30.2|Type:...
	 */
	public String getRecord() {
		return "\r\n"+uid+"|Longitude:"+Longitude+"|Latitude:"+Latitude+"|Type:"+Type+"|Note:"+Note+
				"|address:"+address+"|CID:"+CID+"|IMEI:"+IMEI+"|Distance:"+
				this.Distance+"|LongitudeStore:"+
				this.LongitudeStore+"|latitudeStore:"+this.latitudeStore+"|PartnerName:"+PartnerName+
				"|Partner_ID:"+this.Partner_ID;
	}

}
