/*
 * A ListView with a hidden footer. When scrolling stops with the last row in view, it shows the
 * footer, sets isLoading and calls the listener's onLoad. onScroll stores the values that
 * onScrollStateChanged compares, and isLoading blocks further calls until loadComplete hides the
 * footer again.
 */
package cn.daltara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.daltara.office.R;

/**
 * 上拉加载更多的列表：滑到底部停下时显示底部加载条并回调 onLoad，加载完后调用 loadComplete
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	private View footer;// 底部加载条
	private int lastVisibleItem;// 最后可见的条目
	private int totalItemCount;// 条目总数
	private boolean isLoading;// 正在加载
	private ILoadListener iLoadListener;

	public LoadListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.load_list_footer, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added as a non-selectable row, so it counts in totalItemCount, and the
		// bottom check passes only once it has scrolled into view.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible index. For example, first 10 with 8 visible gives 18,
		// which matches a totalItemCount of 18 when the footer is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			// isLoading is set even when no listener is registered, so no further load starts
			// until loadComplete is called.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			if (iLoadListener != null) {
				iLoadListener.onLoad();
			}
		}
	}

	/** 加载完毕，隐藏底部加载条 */
	public void loadComplete() {
		isLoading = false;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}

	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	/** 加载更多数据的回调 */
	public interface ILoadListener {
		void onLoad();
	}
}
