/*
 * Static helpers for an Activity's UI: short toasts, hiding the soft keyboard, a 500 ms click
 * debounce, screen size queries, window dimming, and dialogs or popups sized and placed by the
 * caller. showPopWindow dims the window through setWindowAlpha and restores it on dismiss, and
 * showAlertNormal sizes its dialog through getWidth. lastClickTime is the only shared state, read
 * and written under the class lock by isFastClick.
 */
package cn.daltara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * Description View工具类
 */
public class showContent {
    /**
     * Time in ms of the last click accepted by isFastClick; it starts at 0, so the first call
     * returns false.
     */
    private static long lastClickTime;

    /**
     * 描述：显示toast
     *
     * @param context
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 描述：隐藏软键盘
     *
     * @param context
     */
    public static void hideSoftInputView(Activity context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's input mode is not already
        // SOFT_INPUT_STATE_HIDDEN and a view has focus, because the window token comes from the
        // focused view.
        if (context.getWindow().getAttributes().softInputMode != android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (context.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 描述：防止控件重复点击
     * 小于500ms视为重复点击
     *
     * @return
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A call within 500 ms of the last accepted one returns true without moving lastClickTime,
        // so the window counts from the last accepted click. If a click is accepted at 1000, a
        // call at 1400 is rejected and one at 1500 is accepted.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;

    }

    /**
     * 得到屏幕的宽高
     *
     * @return w, h
     */
    public static int[] getScreenWH(Activity context) {
        // Returns {width, height} in pixels from the deprecated Display getters.
        int[] arr = new int[2];
        WindowManager wm = context.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        arr[0] = width;
        arr[1] = height;
        return arr;
    }

    /**
     * 描述：设置背景的透明度
     *
     * @param context
     * @param alpha
     */
    public static void setWindowAlpha(Activity context, Float alpha) {
        Window window = context.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // An alpha of 0.5f dims the whole window and 1f restores it.
        wl.alpha = alpha;
        window.setAttributes(wl);
    }

    /**
     * 描述：内容View转化为窗体设置透明
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static PopupWindow showPopWindow(final Activity context, View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // A non-null background lets the popup handle outside touches and the back key, so
        // setOutsideTouchable can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dimming starts when the popup is built, not when it is shown; the dismiss listener sets
        // alpha back to 1f.
        setWindowAlpha(context, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(context, 1f);
            }
        });
        return popupWindow;
    }


    /**
     * 描述：居中宽高
     */
    public static void showImage(Activity context, int resId, int w, int h) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        view.setScaleType(ScaleType.FIT_XY);
        AlertDialog alert = new AlertDialog.Builder(context).create();
        // setLayout and setContentView are applied after show(), replacing the dialog's default
        // content with the image at w by h pixels.
        alert.show();
        alert.getWindow().setLayout(w, h);
        alert.getWindow().setContentView(view);
    }

    /**
     * 展示包含按钮类型
     *
     * @param context
     * @param alert
     * @param view
     * @param w
     * @param h
     */
    public static void showAlert(Activity context, AlertDialog alert, View view, int w, int h) {
        alert.show();
        alert.getWindow().setLayout(w, h);
        alert.getWindow().setContentView(view);
        alert.getWindow().setGravity(Gravity.BOTTOM);//进入底部显示
    }

    /**
     * 自定义非按钮类型
     * @param context
     * @param view
     * @param w
     * @param isbottom
     * @return
     */
    public static AlertDialog showAlertNormal(Activity context, View view, double w, boolean isbottom) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the view's natural
        // height, which is used as the dialog height.
        view.measure(0, 0);
        alert.show();
        // w is a fraction of screen width: on a 1080 px wide screen with w 0.8, the dialog is 864
        // px wide.
        alert.getWindow().setLayout((int) (getWidth(context) * w), view.getMeasuredHeight());
        alert.getWindow().setContentView(view);
        if (isbottom)
            alert.getWindow().setGravity(Gravity.BOTTOM);//进入底部显示
        return alert;
    }

    /**
     * 获得屏幕的宽度
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getWidth(Activity context) {
        // 获得屏幕宽度、高度
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display's metrics; widthPixels is read from the filled
        // metrics.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Works the same way as getWidth but returns heightPixels.
     */
    @SuppressWarnings("deprecation")
    public static int getHeight(Activity context) {
        // 获得屏幕宽度、高度
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
