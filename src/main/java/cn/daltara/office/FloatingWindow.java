package cn.daltara.office;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A small label floating over the screen (the item being photographed). It can be dragged with
 * the finger and is removed when the screen closes.
 */
public class FloatingWindow {
	private static View floatView;
	private static float lastX, lastY;

	public static void show(Activity activity, Window window, View view) {
		close(activity);
		floatView = view;
		((ViewGroup) window.getDecorView()).addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static void onTouchEvent(MotionEvent event, View view) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			view.setX(view.getX() + event.getRawX() - lastX);
			view.setY(view.getY() + event.getRawY() - lastY);
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
	}

	public static void close(Activity activity) {
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}
}
