package cn.daltara.task;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.daltara.widget.SwipeMenuListView;

/**
 * A list with a header row (position 0: pull the list down, or tap the row, to refresh; it shows the
 * last refresh time) and a footer row (once setPullLoadEnable(true): pull up at the end, or tap it,
 * to load more). The listener is told once per pull until stopRefresh / stopLoadMore.
 */
public class XListView extends SwipeMenuListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader, mFooter;
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading;
	private String mRefreshTime = "";
	private float mDownY;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = addRow(true);
		mFooter = addRow(false);
		stopRefresh();
		stopLoadMore();
		setPullLoadEnable(false);
	}

	private TextView addRow(final boolean header) {
		FrameLayout frame = new FrameLayout(getContext());
		TextView row = new TextView(getContext());
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (header) {
					startRefresh();
				} else {
					startLoadMore();
				}
			}
		});
		frame.addView(row);
		if (header) {
			addHeaderView(frame, null, false);
		} else {
			addFooterView(frame, null, false);
		}
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeader.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		if (!mRefreshing) {
			stopRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setText("下拉刷新" + ("".equals(mRefreshTime) ? "" : "  上次更新：" + mRefreshTime));
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("加载更多");
	}

	private void startRefresh() {
		if (mPullRefresh && !mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeader.setText("正在刷新...");
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			float pull = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			if (dy > pull && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (-dy > pull && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		return super.onTouchEvent(ev);
	}
}
