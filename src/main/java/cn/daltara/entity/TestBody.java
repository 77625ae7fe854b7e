/*
 * Mutable form of one menu entry as received from the server, with a getter and setter per field.
 * Unlike RoleBody, which holds these fields plus photobyte, it carries no icon bytes.
 */
package cn.daltara.entity;

/**
 * 服务器返回的菜单项(roleBody的元素)
 */
public class TestBody {
	private String id;
	private String url;
	private String menutype;
	private String imgurl;
	private String title;
	private String area;
	/**
	 * v and imgv are kept as opaque strings; nothing in this class interprets them.
	 */
	private String v;
	private String imgv;
	/**
	 * orderlevel stays 0 if never set, and the string fields stay null.
	 */
	private int orderlevel;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getImgv() {
		return imgv;
	}

	public void setImgv(String imgv) {
		this.imgv = imgv;
	}

	public int getOrderlevel() {
		return orderlevel;
	}

	public void setOrderlevel(int orderlevel) {
		this.orderlevel = orderlevel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
