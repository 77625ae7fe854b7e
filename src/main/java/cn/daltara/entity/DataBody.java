/*
 * Plain mutable holder for the logged-in user's numeric ID, login name, display name and user
 * number, with a getter and setter per field.
 */
package cn.daltara.entity;

/**
 * 登录返回的用户信息(dataBody的元素)
 */
public class DataBody {
	private int ID;
	private String LoginName;
	private String Name;
	private String UserNO;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUserNO() {
		return UserNO;
	}

	public void setUserNO(String userNO) {
		UserNO = userNO;
	}
}
