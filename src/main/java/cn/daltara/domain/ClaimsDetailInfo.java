/*
 * Groups a claim's detail rows with two string fields for image and video presence. toString
 * prints the list through the list's own toString, so each ClaimsDetailList element appears in
 * whatever form that class gives it, and a null list prints as null.
 */
package cn.daltara.domain;

import java.util.List;

public class ClaimsDetailInfo {
	private List<ClaimsDetailList> list;
	private String countImage;// 请求图片存在
	private String countVideo;// 请求视频存在
	
	
	
	
	public ClaimsDetailInfo() {
		
	}




	public ClaimsDetailInfo(List<ClaimsDetailList> list, String countImage,
			String countVideo) {
		this.list = list;
		this.countImage = countImage;
		this.countVideo = countVideo;
	}




	public List<ClaimsDetailList> getList() {
		return list;
	}




	public void setList(List<ClaimsDetailList> list) {
		this.list = list;
	}




	public String getCountImage() {
		return countImage;
	}




	public void setCountImage(String countImage) {
		this.countImage = countImage;
	}




	public String getCountVideo() {
		return countVideo;
	}




	public void setCountVideo(String countVideo) {
		this.countVideo = countVideo;
	}




	@Override
	public String toString() {
		return "ClaimsDetailInfo [list=" + list + ", countImage=" + countImage
				+ ", countVideo=" + countVideo + "]";
	}
	
	

}
