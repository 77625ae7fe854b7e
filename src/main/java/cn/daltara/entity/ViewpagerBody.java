/*
 * Pairs a picture URL with a news URL. With no no-argument constructor, both values must be
 * supplied when the object is created, though the setters can replace them later.
 */
package cn.daltara.entity;

public class ViewpagerBody {
	private String PictureUrl;
	private String NewsUrl;
	
	
	
	public ViewpagerBody(String pictureUrl, String newsUrl) {
		super();
		PictureUrl = pictureUrl;
		NewsUrl = newsUrl;
	}
	
	
	
	public String getPictureUrl() {
		return PictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		PictureUrl = pictureUrl;
	}
	public String getNewsUrl() {
		return NewsUrl;
	}
	public void setNewsUrl(String newsUrl) {
		NewsUrl = newsUrl;
	}
	
	
}
