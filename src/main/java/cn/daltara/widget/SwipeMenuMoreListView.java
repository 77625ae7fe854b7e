package cn.daltara.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.daltara.task.XListView;

/**
 * A SwipeMenuListView with XListView's refresh header row and load-more footer row.
 */
public class SwipeMenuMoreListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public SwipeMenuMoreListView(Context context) {
		super(context);
	}

	public SwipeMenuMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
