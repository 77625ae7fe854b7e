/*
 * Plain data holder for one organisation entry: a name and three identifier strings, set and read
 * through paired accessors.
 */
package cn.daltara.task;

public class CompanyPart {

	private String OrgName;
	/**
	 * CompanyListAdapter treats an empty string here as a top-level entry and calls equals on it,
	 * so it must not be null when rows are drawn.
	 */
	private String ParentOID1;
	private String ParentOID;
	private String UCML_OrganizeOID;


	public String getOrgName() {
		return OrgName;
	}
	public void setOrgName(String orgName) {
		OrgName = orgName;
	}
	public String getParentOID() {
		return ParentOID;
	}
	public void setParentOID(String parentOID) {
		ParentOID = parentOID;
	}
	public String getParentOID1() {
		return ParentOID1;
	}
	public void setParentOID1(String parentOID1) {
		ParentOID1 = parentOID1;
	}
	public String getUCML_OrganizeOID() {
		return UCML_OrganizeOID;
	}
	public void setUCML_OrganizeOID(String uCML_OrganizeOID) {
		UCML_OrganizeOID = uCML_OrganizeOID;
	}
}
