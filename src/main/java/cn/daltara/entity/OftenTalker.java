/*
 * Holds one contact entry as a plain bean of ten String fields, covering ids, name, department,
 * phone numbers, e-mail, a count and a post. Each value is stored exactly as given, with no
 * parsing or checks. An instance is filled either through the all-argument constructor or field by
 * field through the setters.
 */
package cn.daltara.entity;

public class OftenTalker {
	private String ID;
	private String UserID;
	private String Name;
	private String Number;
	private String Department;
	/**
	 * The field and its accessors share the spelling MobliePhone, so callers must use that exact
	 * name.
	 */
	private String MobliePhone;
	private String WorkPhone;
	private String EMail;
	/**
	 * Count is text, so ranking contacts by it needs numeric conversion, and a plain string sort
	 * puts "10" before "9".
	 */
	private String Count;
	private String Post;
	
	
	
	/**
	 * Leaves all ten fields null.
	 */
	public OftenTalker() {
	}



	/**
	 * Parameters are assigned in order, and all ten are Strings, so a swapped pair compiles
	 * without error.
	 */
	public OftenTalker(String iD, String userID, String name, String number,
			String department, String mobliePhone, String workPhone,
			String eMail, String count, String post) {
		super();
		ID = iD;
		UserID = userID;
		Name = name;
		Number = number;
		Department = department;
		MobliePhone = mobliePhone;
		WorkPhone = workPhone;
		EMail = eMail;
		Count = count;
		Post = post;
	}



	public String getID() {
		return ID;
	}



	public void setID(String iD) {
		ID = iD;
	}



	public String getUserID() {
		return UserID;
	}



	public void setUserID(String userID) {
		UserID = userID;
	}



	public String getName() {
		return Name;
	}



	public void setName(String name) {
		Name = name;
	}



	public String getNumber() {
		return Number;
	}



	public void setNumber(String number) {
		Number = number;
	}



	public String getDepartment() {
		return Department;
	}



	public void setDepartment(String department) {
		Department = department;
	}



	public String getMobliePhone() {
		return MobliePhone;
	}



	public void setMobliePhone(String mobliePhone) {
		MobliePhone = mobliePhone;
	}



	public String getWorkPhone() {
		return WorkPhone;
	}



	public void setWorkPhone(String workPhone) {
		WorkPhone = workPhone;
	}



	public String getEMail() {
		return EMail;
	}



	public void setEMail(String eMail) {
		EMail = eMail;
	}



	public String getCount() {
		return Count;
	}



	public void setCount(String count) {
		Count = count;
	}



	public String getPost() {
		return Post;
	}



	public void setPost(String post) {
		Post = post;
	}
	
	
	

}
