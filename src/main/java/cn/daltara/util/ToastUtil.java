/*
 * Shows toasts in three ways: one reusable short toast with a custom black text view, plain long
 * toasts from a string or resource id, and long toasts that turn AMap result codes into fixed
 * messages. showShortToast and cancelToastTask share mToast and mHandler. Each show first removes
 * any pending cancel, then queues a new one, and the cancel clears mToast so the next call builds
 * a new Toast. show and showerror keep no state of their own.
 */
package cn.daltara.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {
    /**
     * Shared between showShortToast and cancelToastTask; null means no toast is live, so the next
     * showShortToast creates and configures a new one.
     */
    private static Toast mToast;


    /**
     * Shows s on a black text view near the bottom edge. An existing mToast is reused with the new
     * text view attached.
     */
    public static void showShortToast(Context context, String s) {
        // A new TextView is built on every call, even when mToast is reused, so the text, black
        // background and 10 px padding are set again each time.
        TextView txtView = new TextView(context);
        txtView.setText(s);
        txtView.setBackgroundColor(Color.BLACK);
        txtView.setPadding(10, 10, 10, 10);
        if (mToast != null) {

            // A toast already exists: the cancel queued by the earlier call is dropped and the
            // toast shows the new text.
            mHandler.removeCallbacks(cancelToastTask);
            mToast.setView(txtView);
        } else {
            // Duration, bottom gravity and the 150 px y offset are set only when the toast is
            // created; a reused toast keeps them.
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            mToast.setView(txtView);
        }
        // Every call queues a cancel one second out. The toast is removed and mToast reset to null
        // about 1000 ms after the last call, whatever LENGTH_SHORT would give.
        mHandler.postDelayed(cancelToastTask, 1000);
        mToast.show();
    }

    /**
     * 取消toast的显示事件
     */
    private static Handler mHandler = new Handler();
    /**
     * Handler() with no argument binds to the Looper of the thread that first loads this class, so
     * the task runs there. The null check covers a run after mToast was already cleared, and
     * setting it to null makes the next showShortToast build a new Toast instead of reusing a
     * cancelled one.
     */
    private static Runnable cancelToastTask = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
        }
    };

    /**
     * 描述：通过文字显示提示
     * @param context
     * @param info
     */
    public static void show(Context context, String info) {
        // Does not touch mToast, so cancelToastTask never cuts these long toasts short.
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * 描述：通过文字显示提示
     * @param context
     * @param info
     */
    public static void show(Context context, int info) {
        // This makeText overload takes info as a string resource id, not as a number to print.
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * 描述：显示错误信息
     * @param context
     * @param rcode
     */
    public static void showerror(Context context, int rcode) {
        // Each listed code builds an AMapException holding its text and throws it at once. The
        // catch below turns its getMessage() into a long toast, so no exception leaves this
        // method. For rcode 1002 the toast shows the case 1002 text.
        try {
            switch (rcode) {
                case 1001:
                    throw new AMapException("用户签名未通过");
                case 1002:
                    throw new AMapException("用户key不正确或过期");
                case 1003:
                    throw new AMapException("请求服务不存在");
                case 1004:
                    throw new AMapException("访问已超出日访问量");
                case 1005:
                    throw new AMapException("用户访问过于频繁");
                case 1006:
                    throw new AMapException("用户IP无效");
                case 1007:
                    throw new AMapException("用户域名无效");
                case 1008:
                    throw new AMapException("用户MD5安全码未通过");
                case 1009:
                    throw new AMapException("请求key与绑定平台不符");
                case 1010:
                    throw new AMapException("IP访问超限");
                case 1011:
                    throw new AMapException("服务不支持https请求");
                case 1012:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case 1013:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");
                case 1100:
                    throw new AMapException("请求服务响应错误");
                case 1101:
                    throw new AMapException("引擎返回数据异常");
                case 1102:
                    throw new AMapException("服务端请求链接超时");
                case 1103:
                    throw new AMapException("读取服务结果超时");
                case 1200:
                    throw new AMapException("请求参数非法");
                case 1201:
                    throw new AMapException("缺少必填参数");
                case 1202:
                    throw new AMapException("请求协议非法");
                case 1203:
                    throw new AMapException("其他未知错误");
                case 1800:
                    throw new AMapException("没有对应的错误");
                case 1801:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case 1802:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case 1803:
                    throw new AMapException("url异常 - MalformedURLException");
                case 1804:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case 1806:
                    throw new AMapException("http或socket连接失败 - ConnectionException");
                case 1900:
                    throw new AMapException("未知错误");
                case 1901:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case 1902:
                    throw new AMapException("IO 操作异常 - IOException");
                case 1903:
                    throw new AMapException("空指针异常 - NullPointException");
                case 2000:
                    throw new AMapException("tableID格式不正确不存在");
                case 2001:
                    throw new AMapException("ID不存在");
                case 2002:
                    throw new AMapException("服务器维护中");
                case 2003:
                    throw new AMapException("key对应的tableID不存在");
                case 2100:
                    throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
                case 2101:
                    throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
                case 2200:
                    throw new AMapException("已开启自动上传");
                case 2201:
                    throw new AMapException("USERID非法");
                case 2202:
                    throw new AMapException("NearbyInfo对象为空");
                case 2203:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case 2204:
                    throw new AMapException("Point为空，或与前次上传的相同");
                case 3000:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case 3001:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case 3002:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case 3003:
                    throw new AMapException("起点终点距离过长");
                case 4000:
                    throw new AMapException("短串分享认证失败");
                case 4001:
                    throw new AMapException("短串请求失败");
                default:
                    // Codes without a case, such as 5 or 1805, show the fixed prefix followed by
                    // the number itself.
                    Toast.makeText(context, "错误码：" + rcode, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Catches every Exception from the try, so the thrown AMapException ends here and its
            // message is what the user sees.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
