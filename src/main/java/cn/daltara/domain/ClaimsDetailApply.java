/*
 * Holds the detail of one claim application as twelve strings: approver, apply time, approval
 * state, car number, customer and on-site feedback, inspection and disassembly findings, result,
 * parts to supply, repair plan and cost budget. The constructor and toString both use this order,
 * and nothing is checked or converted.
 */
package cn.daltara.domain;

public class ClaimsDetailApply {
	/**
	 * Getters and setters keep the field spellings, such as getApprovaname and getCheckResualt, so
	 * code that reaches these values by name must use the same forms.
	 */
	private String Approvaname;
	private String ApplyTime;
	private String ApprovalState;
	private String CarNo;
	private String CustomerFeedback;
	private String LiveFeedback;
	/**
	 * This is the only field that starts in lowercase. Its constructor parameter has the same
	 * name, so that assignment needs this. while the others don't.
	 */
	private String checkSituation;
	private String DisassembleSituation;
	private String CheckResualt;
	private String SupplyParts;
	private String MaintainPlan;
	/**
	 * The cost budget is stored as text, so any sum or comparison needs parsing first.
	 */
	private String Costbudget;
	
	
	
	public ClaimsDetailApply() {
		
	}



	/**
	 * Every parameter is a String, so passing two in the wrong order compiles and silently puts
	 * text in the wrong field.
	 */
	public ClaimsDetailApply(String approvaname, String applyTime,
			String approvalState, String carNo, String customerFeedback,
			String liveFeedback, String checkSituation,
			String disassembleSituation, String checkResualt,
			String supplyParts, String maintainPlan, String costbudget) {
		Approvaname = approvaname;
		ApplyTime = applyTime;
		ApprovalState = approvalState;
		CarNo = carNo;
		CustomerFeedback = customerFeedback;
		LiveFeedback = liveFeedback;
		this.checkSituation = checkSituation;
		DisassembleSituation = disassembleSituation;
		CheckResualt = checkResualt;
		SupplyParts = supplyParts;
		MaintainPlan = maintainPlan;
		Costbudget = costbudget;
	}



	public String getApprovaname() {
		return Approvaname;
	}



	public void setApprovaname(String approvaname) {
		Approvaname = approvaname;
	}



	public String getApplyTime() {
		return ApplyTime;
	}



	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}



	public String getApprovalState() {
		return ApprovalState;
	}



	public void setApprovalState(String approvalState) {
		ApprovalState = approvalState;
	}



	public String getCarNo() {
		return CarNo;
	}



	public void setCarNo(String carNo) {
		CarNo = carNo;
	}



	public String getCustomerFeedback() {
		return CustomerFeedback;
	}



	public void setCustomerFeedback(String customerFeedback) {
		CustomerFeedback = customerFeedback;
	}



	public String getLiveFeedback() {
		return LiveFeedback;
	}



	public void setLiveFeedback(String liveFeedback) {
		LiveFeedback = liveFeedback;
	}



	public String getCheckSituation() {
		return checkSituation;
	}



	public void setCheckSituation(String checkSituation) {
		this.checkSituation = checkSituation;
	}



	public String getDisassembleSituation() {
		return DisassembleSituation;
	}



	public void setDisassembleSituation(String disassembleSituation) {
		DisassembleSituation = disassembleSituation;
	}



	public String getCheckResualt() {
		return CheckResualt;
	}



	public void setCheckResualt(String checkResualt) {
		CheckResualt = checkResualt;
	}



	public String getSupplyParts() {
		return SupplyParts;
	}



	public void setSupplyParts(String supplyParts) {
		SupplyParts = supplyParts;
	}



	public String getMaintainPlan() {
		return MaintainPlan;
	}



	public void setMaintainPlan(String maintainPlan) {
		MaintainPlan = maintainPlan;
	}



	public String getCostbudget() {
		return Costbudget;
	}



	public void setCostbudget(String costbudget) {
		Costbudget = costbudget;
	}



	@Override
	public String toString() {
		// Labels each value with its field name in declared order, as in ClaimsDetailApply
		// [Approvaname=..., ApplyTime=..., ...]; null fields print as null.
		return "ClaimsDetailApply [Approvaname=" + Approvaname
				+ ", ApplyTime=" + ApplyTime + ", ApprovalState="
				+ ApprovalState + ", CarNo=" + CarNo + ", CustomerFeedback="
				+ CustomerFeedback + ", LiveFeedback=" + LiveFeedback
				+ ", checkSituation=" + checkSituation
				+ ", DisassembleSituation=" + DisassembleSituation
				+ ", CheckResualt=" + CheckResualt + ", SupplyParts="
				+ SupplyParts + ", MaintainPlan=" + MaintainPlan
				+ ", Costbudget=" + Costbudget + "]";
	}
	
	
	

}
