package cn.daltara.contract;

/**
 * One saved search text, as SearchAutoAdapter lists it.
 */
public class SearchAutoData {

	private String content;

	public SearchAutoData(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
