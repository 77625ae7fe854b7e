/*
 * Immutable menu entry built in one constructor call and read through getters. It repeats
 * TestBody's server fields and adds photobyte, the icon's raw bytes.
 */
package cn.daltara.entity;

/**
 * 本地保存的菜单项(Menu表的一行，含图标)
 */
public class RoleBody {
	private String id;
	private String url;
	private String menutype;
	private String imgurl;
	private String title;
	private String area;
	private String v;
	private String imgv;
	/**
	 * orderlevel is the only int field; every other field except the icon bytes is a string.
	 */
	private int orderlevel;
	/**
	 * The array is stored and returned as the same reference, so a caller that changes it changes
	 * this entry.
	 */
	private byte[] photobyte;
	private String description;

	public RoleBody(String id, String url, String menutype, String imgurl, String title, String area,
			String v, String imgv, int orderlevel, byte[] photobyte, String description) {
		this.id = id;
		this.url = url;
		this.menutype = menutype;
		this.imgurl = imgurl;
		this.title = title;
		this.area = area;
		this.v = v;
		this.imgv = imgv;
		this.orderlevel = orderlevel;
		this.photobyte = photobyte;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getMenutype() {
		return menutype;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}

	public String getArea() {
		return area;
	}

	public String getV() {
		return v;
	}

	public String getImgv() {
		return imgv;
	}

	public int getOrderlevel() {
		return orderlevel;
	}

	public byte[] getPhotobyte() {
		return photobyte;
	}

	public String getDescription() {
		return description;
	}
}
