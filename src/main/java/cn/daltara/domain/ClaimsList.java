/*
 * Pairs a list of ClaimsInfo entries with a total count stored as text; unlike ClaimsDetailInfo,
 * it has no toString of its own.
 */
package cn.daltara.domain;

import java.util.List;

public class ClaimsList {
	private List<ClaimsInfo> list; 
	private String total;// 请求数据的总条数
	
	
	
	
	public ClaimsList() {
		
	}




	public ClaimsList(List<ClaimsInfo> list, String total) {
		this.list = list;
		this.total = total;
	}




	public List<ClaimsInfo> getList() {
		return list;
	}




	public void setList(List<ClaimsInfo> list) {
		this.list = list;
	}




	public String getTotal() {
		return total;
	}




	public void setTotal(String total) {
		this.total = total;
	}
	
	
	
	

}
