/*
 * Member details of a claims task: name, card, car number and phone. Only toString reads them,
 * printing every field in one bracketed line.
 */
package cn.daltara.domain;

/**
 * 理赔任务的会员信息(ClaimsDetailInfo的元素)
 */
public class ClaimsDetailList {
	private String MemberName;
	private String MemberCard;
	private String CarNo;
	private String Phone;

	@Override
	public String toString() {
		return "ClaimsDetailList [MemberName=" + MemberName + ", MemberCard=" + MemberCard + ", CarNo="
				+ CarNo + ", Phone=" + Phone + "]";
	}
}
