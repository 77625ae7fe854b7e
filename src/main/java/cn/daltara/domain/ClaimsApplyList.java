/*
 * Holds one claim application row: id, member card, member name, car number and apply time, all
 * strings. toString prints each field by name, as in ClaimsApplyList [id=7, MemberCard=..., ...],
 * with null fields shown as null.
 */
package cn.daltara.domain;

public class ClaimsApplyList {
	private String id;
	private String MemberCard;
	private String MemberName;
	private String CarNo;
	private String ApplyTime;
	
	
	public ClaimsApplyList() {
		super();
	}


	/**
	 * All five parameters are strings in toString order, so a swapped pair still compiles. Only id
	 * needs this., because its parameter shares the field's name.
	 */
	public ClaimsApplyList(String id, String memberCard, String memberName,
			String carNo, String applyTime) {
		super();
		this.id = id;
		MemberCard = memberCard;
		MemberName = memberName;
		CarNo = carNo;
		ApplyTime = applyTime;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getMemberCard() {
		return MemberCard;
	}


	public void setMemberCard(String memberCard) {
		MemberCard = memberCard;
	}


	public String getMemberName() {
		return MemberName;
	}


	public void setMemberName(String memberName) {
		MemberName = memberName;
	}


	public String getCarNo() {
		return CarNo;
	}


	public void setCarNo(String carNo) {
		CarNo = carNo;
	}


	public String getApplyTime() {
		return ApplyTime;
	}


	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}


	@Override
	public String toString() {
		return "ClaimsApplyList [id=" + id + ", MemberCard=" + MemberCard
				+ ", MemberName=" + MemberName + ", CarNo=" + CarNo
				+ ", ApplyTime=" + ApplyTime + "]";
	}
	
	
	
	
	
}
