package cn.daltara.widget;

/**
 * Fills the menu that a row of a SwipeMenuListView opens; called once for each row view.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
