package cn.daltara.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows open a menu of buttons (made by the SwipeMenuCreator) when swiped to the
 * left; a swipe to the right, a swipe on another row or a tap on a button closes it. A tap on a
 * button reports the row's position in the adapter and the button's index.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private float mDownX, mDownY;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMenuCreator != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				mDownY = ev.getY();
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				float dx = ev.getX() - mDownX;
				if (Math.abs(dx) > dp(40) && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
					int position = pointToPosition((int) mDownX, (int) mDownY);
					View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
					if (mOpenRow != null) {
						mOpenRow.open(false);
					}
					mOpenRow = dx < 0 && row instanceof MenuRow ? (MenuRow) row : null;
					if (mOpenRow != null) {
						mOpenRow.open(true);
					}
					// a swipe is no tap on the row
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** A row: the adapter's view, then the menu buttons, shown only while the row is open. */
	private class MenuRow extends LinearLayout implements View.OnClickListener {
		private SwipeMenu menu = new SwipeMenu();
		private LinearLayout menuLayout;
		private int position;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			mMenuCreator.create(menu);
			menuLayout = new LinearLayout(context);
			menuLayout.setVisibility(GONE);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
				button.setText(item.getTitle());
				button.setTextColor(Color.WHITE);
				button.setTag(i);
				button.setOnClickListener(this);
				menuLayout.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void bind(int position, View content) {
			this.position = position;
			if (getChildAt(0) != content) {
				if (getChildCount() > 1) {
					removeViewAt(0);
				}
				addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			open(false);
		}

		void open(boolean open) {
			menuLayout.setVisibility(open ? VISIBLE : GONE);
			if (!open && mOpenRow == this) {
				mOpenRow = null;
			}
		}

		@Override
		public void onClick(View v) {
			open(false);
			if (mOnMenuItemClickListener != null) {
				mOnMenuItemClickListener.onMenuItemClick(position, menu, (Integer) v.getTag());
			}
		}
	}

	/** Hands the rows of the given adapter on, each inside a MenuRow once a creator is set. */
	private class MenuAdapter implements ListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMenuCreator == null) {
				return adapter.getView(position, convertView instanceof MenuRow ? null : convertView, parent);
			}
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
			row.bind(position, adapter.getView(position, old, row));
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
