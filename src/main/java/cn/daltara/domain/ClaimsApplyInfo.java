/*
 * Holds one page of claim applications as ClaimsApplyList rows, with a total count kept as a
 * string; it only stores and returns these two values.
 */
package cn.daltara.domain;

import java.util.ArrayList;

public class ClaimsApplyInfo {
	private ArrayList<ClaimsApplyList> list;
	private String total;
	
	
	
	
	public ClaimsApplyInfo() {
		
	}




	public ClaimsApplyInfo(ArrayList<ClaimsApplyList> list, String total) {
		this.list = list;
		this.total = total;
	}




	public ArrayList<ClaimsApplyList> getList() {
		return list;
	}




	public void setList(ArrayList<ClaimsApplyList> list) {
		this.list = list;
	}




	public String getTotal() {
		return total;
	}




	public void setTotal(String total) {
		this.total = total;
	}

	
}
