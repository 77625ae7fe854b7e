package cn.daltara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.daltara.office.adapter.DragGridBaseAdapter;

/**
 * 首页常用应用网格：嵌在ScrollView中按全部内容的高度测量；长按一个应用进入删除状态，接着拖动时它被藏起，
 * 松手时把它排到手指所在的位置（DragGridBaseAdapter.reorderItems）。最后一格是"添加"，不参与拖动。
 */
public class MsgGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private int dragPosition = INVALID_POSITION;
	private int dropPosition = INVALID_POSITION;
	private boolean dragging;

	public MsgGridView(Context context) {
		this(context, null);
	}

	public MsgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private DragGridBaseAdapter dragAdapter() {
		return getAdapter() instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) getAdapter() : null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DragGridBaseAdapter adapter = dragAdapter();
		if (adapter == null || position >= getCount() - 1) {
			return false;
		}
		adapter.setDeleteShow(true);
		dragPosition = dropPosition = position;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = true;
				dragAdapter().setHideItem(dragPosition);
			}
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position < getCount() - 1) {
				dropPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			DragGridBaseAdapter adapter = dragAdapter();
			if (dropPosition != dragPosition) {
				adapter.reorderItems(dragPosition, dropPosition);
			}
			dragPosition = dropPosition = INVALID_POSITION;
			if (dragging) {
				dragging = false;
				adapter.setHideItem(-1);
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}
}
