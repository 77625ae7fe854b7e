/*
 * One claims task with its ID, member name and card, car number and task time. toString is the
 * only reader and prints all five fields.
 */
package cn.daltara.domain;

/**
 * 理赔任务(ClaimsList的元素)
 */
public class ClaimsInfo {
	private String ID;
	private String MemberName;
	private String MemberCard;
	private String CarNo;
	private String TaskTime;

	@Override
	public String toString() {
		return "ClaimsInfo [ID=" + ID + ", MemberName=" + MemberName + ", MemberCard=" + MemberCard
				+ ", CarNo=" + CarNo + ", TaskTime=" + TaskTime + "]";
	}
}
