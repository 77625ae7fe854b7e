/*
 * Value object for one contact: name, e-mail, work number, mobile and work phone, organisation,
 * post, a times string, and an int hidden flag that defaults to 0.
 */
package cn.daltara.task;

public class Person {
	private String PersonName;
	private String CON_EMAIL_ADDR;
	private String WorkNumber;
	private String MobilePhone;
	private String WORK_PH_NUM;
	private String OrgName;
	private String PostName;
	/**
	 * Kept as a String so OftenTalkAdapter can put it straight into a TextView.
	 */
	private String times;
	/**
	 * Starts at 0 under both constructors; only setHidden changes it.
	 */
	private int isHidden = 0;
	
	public Person() {
		super();
	}
	
	/**
	 * The arguments are assigned in declaration order: name, e-mail, work number, mobile, work
	 * phone, organisation, post, times.
	 */
	public Person(String PersonName, String CON_EMAIL_ADDR, String WorkNumber,
			String MobilePhone, String WORK_PH_NUM, String OrgName,
			String PostName,String times) {
		this.PersonName = PersonName;
		this.CON_EMAIL_ADDR = CON_EMAIL_ADDR;
		this.WorkNumber = WorkNumber;
		this.MobilePhone = MobilePhone;
		this.WORK_PH_NUM = WORK_PH_NUM;
		this.OrgName = OrgName;
		this.PostName = PostName;
		this.times = times;
	}
	
	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getPersonName() {
		return PersonName;
	}
	public void setPersonName(String personName) {
		PersonName = personName;
	}
	public String getCON_EMAIL_ADDR() {
		return CON_EMAIL_ADDR;
	}
	public void setCON_EMAIL_ADDR(String cON_EMAIL_ADDR) {
		CON_EMAIL_ADDR = cON_EMAIL_ADDR;
	}
	public String getWorkNumber() {
		return WorkNumber;
	}
	public void setWorkNumber(String workNumber) {
		WorkNumber = workNumber;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getWORK_PH_NUM() {
		return WORK_PH_NUM;
	}
	public void setWORK_PH_NUM(String wORK_PH_NUM) {
		WORK_PH_NUM = wORK_PH_NUM;
	}
	public String getOrgName() {
		return OrgName;
	}
	public void setOrgName(String orgName) {
		OrgName = orgName;
	}
	public String getPostName() {
		return PostName;
	}
	public void setPostName(String postName) {
		PostName = postName;
	}
	/**
	 * Returns the int flag as stored, not a boolean.
	 */
	public int isHidden() {
		return isHidden;
	}
	public void setHidden(int isHidden) {
		this.isHidden = isHidden;
	}
	
}
