/*
 * Immutable record of one location fix, set once by the constructor and read through getters. It
 * holds the user, the coordinates as strings, the time, a memo, a basic message, a type code and a
 * distance.
 */
package cn.daltara.domain;

/**
 * 待上传的定位记录(本地location表)
 */
public class LocationInfo {
	private String userID;
	private String userName;
	private String longitude;
	private String latitude;
	private String locationTime;
	private String memo;
	private String basicmsg;
	/**
	 * type and distance are plain ints, unlike the other fields, which are strings.
	 */
	private int type;
	private int distance;

	/**
	 * Arguments are stored in the given order with no checks, so null strings pass through
	 * unchanged.
	 */
	public LocationInfo(String userID, String userName, String longitude, String latitude,
			String locationTime, String memo, String basicmsg, int type, int distance) {
		this.userID = userID;
		this.userName = userName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationTime = locationTime;
		this.memo = memo;
		this.basicmsg = basicmsg;
		this.type = type;
		this.distance = distance;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLocationTime() {
		return locationTime;
	}

	public String getMemo() {
		return memo;
	}

	public String getBasicmsg() {
		return basicmsg;
	}

	public int getType() {
		return type;
	}

	public int getDistance() {
		return distance;
	}
}
