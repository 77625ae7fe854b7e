package cn.daltara.task;

/**
 * 常用应用：用户选中的一个应用（菜单id即PageTag）及其排序
 */
public class SearchAppForPerson {
	private String PageTag;
	private int OrderNum;

	public String getPageTag() {
		return PageTag;
	}

	public void setPageTag(String pageTag) {
		PageTag = pageTag;
	}

	public int getOrderNum() {
		return OrderNum;
	}

	public void setOrderNum(int orderNum) {
		OrderNum = orderNum;
	}
}
