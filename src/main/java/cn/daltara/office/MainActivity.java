/*
 * Hosts the signed-in home screen: onCreate reads the stored user row from DBHelper, sends the
 * user to LoginActivity when there is none, and otherwise builds five tab fragments whose indexes
 * in fragments and mTabs line up, while worker threads look up the server uid, check for an update
 * and register the push client ID. The update thread passes its result to loginHandler, so the
 * update prompt is built on the main thread. Each onResume restarts a one-shot AMap fix and
 * applies the gesture-lock timing and the 60-day expiry of the stored row. lbsHandler saves each
 * fix and, in the morning window, calls quikeCheck, whose XML reply sets the quickDate,
 * quickMarker and quickType preferences that decide later attempts. NIM login runs only when no
 * token is saved, and unread counts reach the badge through EventBus.
 */
package cn.daltara.office;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.MsgNumberAttach;
import cn.daltara.download.DownLoadUtil;
import cn.daltara.entity.RoleBody;
import cn.daltara.office.chat.ChatCache;
import cn.daltara.office.chat.config.preference.Preferences;
import cn.daltara.office.chat.config.preference.UserPreferences;
import cn.daltara.office.chat.main.fragment.SessionListFragment;
import cn.daltara.task.CompanyFragment;
import cn.daltara.task.SearchAppForPerson;
import cn.daltara.task.Tools;
import cn.daltara.util.AppInfoUtils;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.ConvertUtils;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.util.sys.ReflectionUtil;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends UI implements GestureDetector.OnGestureListener, AMapLocationListener {
    protected static final String TAG = "MainActivity";

    /**
     * Kept in a field so the OK handler and onDestroy can clear it; showConflictDialog builds a
     * new builder only when this is null.
     */
    private AlertDialog.Builder conflictBuilder;
    private boolean isConflict = false;

    /**
     * Set to true once onCreate finds a stored user row. While it is true, onResume skips the
     * timed gesture check and starts GestureActivity for a result instead, and onActivityResult
     * replaces it with the returned fromLogo extra.
     */
    private boolean fromLogo;

    /**
     * Slot order is message, front page, list, work, settings, the same order as fragments, so one
     * index selects both a button and its fragment.
     */
    private Button[] mTabs;

    private GestureDetector detector;

    private List<RoleBody> listMenu = new ArrayList<>();
    private ArrayList<Drawable> drawList;
    private ArrayList<SearchAppForPerson> apps;
    /**
     * Obtained in onCreate; initView reads the menu list through it and deletes the stored user
     * and menu rows when the login is older than 60 days.
     */
    private DBHelper dbHelper = null;

    /**
     * Row returned by queryAllInfo; null means nobody is signed in. By use, [0] prefixes the cid
     * preference key, [2] is sent to GetUserID, [3] is used for NIM login and the sign-in form,
     * and [5] is a yyyy-MM-dd HH:mm:ss timestamp checked against the 60-day limit.
     */
    private String userInfo[] = null;

    private FrontFragment frontFragment;
    private CompanyFragment searchFragment;
    private CompanyFragment addressBooksFragment;
    private BusinessActivity businessActivity;
    private SessionListFragment sessionListFragment;
    private SettingsFragment settingFragment;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Static copies of userInfo[0] and userInfo[2], set in initView. The registration threads in
     * initView and onResume read them to build the userName + "_cid" key, so they must be assigned
     * before those threads start.
     */
    private static String userName = "";
    private static String userID = "";

    /**
     * Tab picked by the latest click. onTabClicked leaves it unchanged for an unknown view ID, so
     * such a click reselects the tab that was picked before.
     */
    private int index;
    /**
     * Index of the tab whose fragment is showing. onTabClicked hides fragments[currentTabIndex]
     * before it shows the new tab, so this value has to match the visible fragment.
     */
    private int currentTabIndex;
    //控制软件随边框变化
    private int widthSize;
    /**
     * Icon sizes come from ConvertUtils.getChange with 25 and 22. The work and settings icons use
     * heightSize for both sides, which makes them square.
     */
    private int heightSize;
    private RelativeLayout[] tab_containers;
    private Toolbar toolbar;

    private DropFake unread_number_tip;

    /**
     * Same order as mTabs. initView fills it with new instances, or after a restore with the
     * fragments found by tag.
     */
    private Fragment[] fragments;

    /**
     * Set at the end of onDestroy. isDestroyedCompatible reads it below API 17, where
     * Activity.isDestroyed is not available.
     */
    private boolean destroyed = false;

    private static Handler handler;

    /**
     * Held in a field so the confirm button's listener in toSetting can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog dialog = null;

    /**
     * Runs UpdateAPP on a worker thread so the network check stays off the main thread. The thread
     * prepares a Looper so that code needing one on the calling thread can run there.
     * Looper.loop() then blocks, serving that thread's queue, until the looper is quit.
     */
    Runnable checkRun = new Runnable() {

        @Override
        public void run() {
            Looper.prepare();
            try {
                UpdateAPP(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.loop();
        }
    };

    /**
     * 检查版本
     */
    private String res[];
    /**
     * Holds the isTip argument of the latest UpdateAPP call; loginHandler reads it when res[0]
     * reports no update.
     */
    private boolean isTip1 = true;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * UpdateAPP sends CHECK_FINISH from the worker thread after it fills res. The dialog is built
     * here because views may only be touched on the main thread.
     */
    Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CHECK_FINISH:
                    // By use, res[0] is the update text (empty means no update), res[2] equal to
                    // "1" makes cancel leave the app, and res[3] equal to 0 hides the prompt; the
                    // whole array also goes to DownLoadUtil. With res[3] of "" or "2" the dialog
                    // shows, with "0" it does not, and a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    String update = res[0];
                    if (!update.equalsIgnoreCase("")) {
                        // res[3]为0时不提示更新
                        if ("".equals(res[3]) || Integer.parseInt(res[3]) != 0) {
                            View upgradeView = LayoutInflater.from(MainActivity.this).inflate(R.layout.upgrade_dialog, null);
                            TextView tvUpgradeTip = (TextView) upgradeView.findViewById(R.id.tvUpgradeTip);
                            tvUpgradeTip.setText(update);
                            Dialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("星禾通更新").setView(upgradeView)
                                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownLoadUtil downLoadUtil = new DownLoadUtil(res, MainActivity.this);
                                            downLoadUtil.showDownloadDialog();
                                            // AlertDialog dismisses itself after a button click.
                                            // Setting Dialog's private mShowing to false makes
                                            // that dismiss treat the dialog as already hidden, so
                                            // the update dialog stays on screen beside the
                                            // download dialog. getSuperclass() is needed because
                                            // mShowing is declared in Dialog, not in the
                                            // AlertDialog subclass.
                                            Field field;
                                            try {
                                                field = dialog.getClass()
                                                        .getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，表示对话框已关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // When res[2] is "1", cancelling opens the home screen
                                            // and then kills this process instead of only closing
                                            // the dialog.
                                            if ("1".equals(res[2])) {
                                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                                intent.addCategory(Intent.CATEGORY_HOME);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            } else {
                                                try {
                                                    // mShowing may still be false after an earlier
                                                    // "立即更新" click. Setting it back to true lets the
                                                    // dismiss() that follows actually close the dialog.
                                                    Field field = dialog.getClass().getSuperclass()
                                                            .getDeclaredField("mShowing");
                                                    field.setAccessible(true);
                                                    // 将mShowing变量设为true，使对话框可以被关闭
                                                    field.set(dialog, true);
                                                } catch (NoSuchFieldException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                            }

                                        }
                                    }).create();
                            dialog.show();
                        }
                    } else {
                        if (isTip1) {

                        }
                    }
                    break;
            }
        }
    };

    /**
     * 离线消息广播，打印来源后终止广播
     */
    private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {

        // Prints each sender from the fromuser and fromgroup string-array extras, either of which
        // may be missing. abortBroadcast then stops an ordered broadcast from reaching
        // lower-priority receivers.
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] users = intent.getStringArrayExtra("fromuser");
            String[] groups = intent.getStringArrayExtra("fromgroup");
            if (users != null) {
                for (String user : users) {
                    System.out.println("收到user离线消息：" + user);
                }
            }
            if (groups != null) {
                for (String group : groups) {
                    System.out.println("收到group离线消息：" + group);
                }
            }
            abortBroadcast();
        }
    };

    /**
     * The only message code loginHandler handles; UpdateAPP sends it once per check.
     */
    private static final int CHECK_FINISH = 1;

    /**
     * The content view must be set before initView looks up the tab buttons. The EventBus
     * registration here is paired with unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        EventBus.getDefault().register(this);
        Tools.closeStrictMode();

        dbHelper = DBHelper.getDBHelperInstance(this);

        // A null row means nobody is logged in, so the activity starts LoginActivity and finishes.
        // Execution still continues to the network check and the badge lookup below.
        userInfo = dbHelper.queryAllInfo();

        if (userInfo == null) {
            Intent it = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(it);
            finish();
        } else {
            fromLogo = true;
            initView(savedInstanceState);

            // NIM login runs only when Preferences holds no token. doLogin saves one on success,
            // so later launches skip this call.
            if (Preferences.getUserToken() == null) {
                doLogin(userInfo[3]);
            }
        }

        // onTabClicked restarts this activity with isFromSelf set to true. This keeps the restart
        // from opening the network settings prompt again when there is no connection.
        if (!NetUtil.checkNet(this) && !getIntent().getBooleanExtra("isFromSelf", false)) {
            NetUtil.setNetworkMethod(this);
        }
        // Looked up here so onEventMainThread has a view to update for each unread count.
        unread_number_tip = (DropFake) findViewById(R.id.unread_number_tip);

    }

    /**
     * Called only with a non-null userInfo. The tab buttons and the fragments are set up before
     * the fresh-start transaction commits, and userName and userID are assigned before the
     * registration thread reads them.
     */
    private void initView(Bundle savedInstanceState) {
        // Uses the constructor that takes this activity as the OnGestureListener. onTouchEvent
        // feeds it events, so onFling can react to horizontal swipes.
        detector = new GestureDetector(this);

        listMenu = dbHelper.GetMenuList();
        handleShortCut();
        // GetUserID makes a blocking web request, so it runs on its own thread. A Looper is
        // prepared because GetUserID builds an AlertDialog, and a Dialog needs a Looper on the
        // thread that creates it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    GetUserID(String.valueOf(userInfo[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();

        try {

            // The slots are filled out of layout order so that index 0 is the message tab, which
            // matches the fragment that is shown first.
            mTabs = new Button[5];
            mTabs[1] = (Button) findViewById(R.id.btn_frontpage);
            mTabs[2] = (Button) findViewById(R.id.btn_list);
            mTabs[3] = (Button) findViewById(R.id.btn_work);
            mTabs[0] = (Button) findViewById(R.id.btn_message);
            mTabs[4] = (Button) findViewById(R.id.btn_setting);
            // 把第一个tab设为选中状态
            mTabs[0].setSelected(true);
            //设置图标大小随屏幕变化
            widthSize = ConvertUtils.getChange(getApplicationContext(), 25);
            heightSize = ConvertUtils.getChange(getApplicationContext(), 22);

            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
            // above the label. setBounds scales it, and setCompoundDrawables keeps those bounds,
            // unlike the WithIntrinsicBounds variant. A button without a top icon throws here, and
            // the catch below then skips the remaining tabs.
            Drawable[] tab0 = mTabs[0].getCompoundDrawables();
            tab0[1].setBounds(0, 0, widthSize, heightSize);
            mTabs[0].setCompoundDrawables(null, tab0[1], null, null);

            Drawable[] tab1 = mTabs[1].getCompoundDrawables();
            tab1[1].setBounds(0, 0, widthSize, heightSize);
            mTabs[1].setCompoundDrawables(null, tab1[1], null, null);

            Drawable[] tab2 = mTabs[2].getCompoundDrawables();
            tab2[1].setBounds(0, 0, widthSize, heightSize);
            mTabs[2].setCompoundDrawables(null, tab2[1], null, null);

            Drawable[] tab3 = mTabs[3].getCompoundDrawables();
            tab3[1].setBounds(0, 0, heightSize, heightSize);
            mTabs[3].setCompoundDrawables(null, tab3[1], null, null);

            Drawable[] tab4 = mTabs[4].getCompoundDrawables();
            tab4[1].setBounds(0, 0, heightSize, heightSize);
            mTabs[4].setCompoundDrawables(null, tab4[1], null, null);

            currentTabIndex = 0;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The push client is initialised before the registration thread further down asks it for a
        // client ID.
        PushManager.getInstance().initialize(this.getApplicationContext(), null);

        new Thread(checkRun).start();

        // 功能：判断获取的userInfo时间是否已经过期，超过60天就提示重新登录

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//规定格式 2015-11-11 11:23:59
        Date date;
        try {
            // A timestamp that does not match the pattern throws ParseException, which is caught
            // at the end of this method. In that case the fragments are not built and the
            // registration thread does not start.
            date = sdf.parse(userInfo[5]);
            userName = userInfo[0];
            userID = userInfo[2];
            // This is the time since the stored timestamp, in seconds. The limit is 60 * 3600 * 24
            // = 5,184,000 seconds, so a row saved 61 days ago (5,270,400 s) is deleted and the
            // user is sent to log in again, while a row saved 59 days ago is kept.
            long time = (Calendar.getInstance().getTime().getTime() - date.getTime()) / 1000;
            if (time > 60 * 3600 * 24) {
                // 清空数据库
                dbHelper.deleteAllInfo();
                dbHelper.deleteAllMenu();
                Toast.makeText(MainActivity.this, "账号过期，请重新登录!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                // After a restore the FragmentManager has already re-attached the fragments. They
                // are therefore fetched by the tags given in the fresh-start transaction below,
                // not created again.
                if (savedInstanceState != null) {
                    // 重建的fragent，获取重建tag，如果你已经显式地禁用了重建，则应小心地处理null
                    frontFragment = (FrontFragment) getSupportFragmentManager().findFragmentByTag("homeTap");
                    searchFragment = (CompanyFragment) getSupportFragmentManager().findFragmentByTag("addressTap");
                    businessActivity = (BusinessActivity) getSupportFragmentManager().findFragmentByTag("businessTap");
                    sessionListFragment = (SessionListFragment) getSupportFragmentManager().findFragmentByTag("messageTap");
                    settingFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("mineTap");
                    fragments = new Fragment[]{sessionListFragment, frontFragment, searchFragment, businessActivity, settingFragment};
                    // 重建时显示的是重建前的标签页，选中它
                    for (int i = 0; i < fragments.length; i++) {
                        if (!fragments[i].isHidden()) {
                            mTabs[currentTabIndex].setSelected(false);
                            mTabs[i].setSelected(true);
                            currentTabIndex = i;
                        }
                    }
                } else {
                    frontFragment = new FrontFragment(this);
                    searchFragment = new CompanyFragment(this);
                    // addressBooksFragment is the same instance as searchFragment, not a separate
                    // tab.
                    addressBooksFragment = searchFragment;
                    businessActivity = new BusinessActivity();
                    sessionListFragment = new SessionListFragment();
                    settingFragment = new SettingsFragment();
                    fragments = new Fragment[]{
                            sessionListFragment,
                            frontFragment,
                            searchFragment,
                            businessActivity,
                            settingFragment
                    };
                }

                // Runs only on a fresh start, because a restore has already re-added the
                // fragments. All five go into one container, with tags that match the lookups
                // above. Only the message list is left visible, matching mTabs[0] being selected.
                if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, frontFragment, "homeTap")
                        .add(R.id.fragment_container, searchFragment, "addressTap")
                        .add(R.id.fragment_container, businessActivity, "businessTap")
                        .add(R.id.fragment_container, sessionListFragment, "messageTap")
                        .add(R.id.fragment_container, settingFragment, "mineTap")
                        .hide(searchFragment)
                        .hide(businessActivity)
                        .hide(frontFragment)
                        .hide(settingFragment)
                        .show(sessionListFragment).commit();

                // Registers the user and app version, then the push client ID, with the server off
                // the main thread. The ID is saved under userName + "_cid", the key onResume
                // checks to decide whether to register again.
                new Thread() {
                    public void run() {

                        NetUtil.AddUserMobileUserInfo(userName, userID, AppInfoUtils.getAppVersion(MainActivity.this, getPackageName()));

                        String cid = PushManager.getInstance().getClientid(MainActivity.this);
                        System.out.println("本地cid为" + cid);
                        if (cid != null && !"".equals(cid)) {
                            String appVerison = AppInfoUtils.getAppVersion(MainActivity.this, getPackageName());
                            String info = NetUtil.AddMobileMapInfo(userName, cid, appVerison, SharedPreferencesUtils.getString(getApplicationContext(), "imei", ""));
                            System.out.println("info:" + info);
                            SharedPreferencesUtils.saveString(MainActivity.this, userName + "_cid", cid);
                            System.out.println("username:" + userName + "  cid:" + cid);

                        }
                    }

                    ;
                }.start();

                // A non-empty "url" preference opens BrowserActivity with that address;
                // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
                String url = SharedPreferencesUtils.getString(this, "url", "");
                if (url != null && !"".equals(url)) {
                    Intent net = new Intent(this, BrowserActivity.class);
                    net.putExtra("url", url);
                    net.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(net);
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 初始化定位
     */
    public void initLocate() {
        // Called from each onResume after the previous client has been destroyed. The listener is
        // this activity, so fixes arrive in onLocationChanged.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位监听
        locationClient.setLocationListener(this);

        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位参数
        locationOption.setNeedAddress(true); // 设置是否需要显示地址信息
        // In one-shot mode each startLocation delivers a single fix, so each resume leads to at
        // most one sign-in check.
        locationOption.setOnceLocation(true);
        /**
         * 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
         * 注意：只有在高精度模式下的单次定位有效，其他方式无效
         */
        locationOption.setOnceLocationLatest(true);
        // 设置是否强制刷新WIFI，默认为true，强制刷新。
        locationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        locationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。
        locationOption.setInterval(2000);

        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * button点击事件
     *
     * @param view
     */
    public void onTabClicked(View view) {
        // Maps the clicked button to its slot in mTabs and fragments. Other view IDs fall to
        // default and keep the previous index.
        switch (view.getId()) {
            case R.id.btn_message:
                index = 0;
                break;
            case R.id.btn_frontpage:
                index = 1;
                break;
            case R.id.btn_list:
                index = 2;
                break;
            case R.id.btn_work:
                index = 3;
                break;
            case R.id.btn_setting:

                index = 4;
                break;
            default:
                break;
        }
        // Clicking the current tab again leaves the FragmentManager untouched.
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState, where
        // commit would throw IllegalStateException.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commitAllowingStateLoss();

            // 如果从其他页面跳转到消息页面，需要重启
            if (index == 0) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("isFromSelf", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // The selection state is updated on every click, including a repeat click on the current
        // tab.
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;

    }

    /**
     * super.onResume runs last, after the location restart, the gesture-lock check and the expiry
     * check.
     */
    @Override
    public void onResume() {
        // 初始化定位
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        initLocate();
        Date date1 = new Date();
        // With the gesture lock on and the app marked inactive by onStop, the lock screen shows
        // only when fromLogo is false and more than 10 * 60 * 1000 = 600,000 ms have passed since
        // lastBackTime. For example, leaving at 1,000,000 ms and returning at 1,700,000 ms gives
        // 700,000 > 600,000, so GestureActivity starts. With no saved time, the default "0" makes
        // the gap the whole epoch time.
        if (SharedPreferencesUtils.getBoolean(this, "isGestureOpen", false)
                && !DemoApplication.getInstance().getIsActive()) {
            DemoApplication.getInstance().setActive(true);
            if (!fromLogo && date1.getTime() - Long.parseLong(SharedPreferencesUtils.getString(this, "lastBackTime", "0")) > 10 * 60 * 1000) {
                Intent intent = new Intent(this, GestureActivity.class);
                intent.putExtra("state", GestureActivity.CHECK_GESTURE);
                startActivity(intent);
            }
        } else {
            DemoApplication.getInstance().setActive(true);
        }

        Log.e("a", getIntent().getBooleanExtra("fromLogo", false) + "");
        // Clears the intent's fromLogo extra after it has been logged.
        getIntent().putExtra("fromLogo", false);

        // fromLogo stays true until onActivityResult replaces it. Until then, every resume asks
        // for the gesture again, this time for a result.
        if (fromLogo && SharedPreferencesUtils.getBoolean(this, "isGestureOpen", false)) {
            Intent intent = new Intent(this, GestureActivity.class);
            intent.putExtra("state", GestureActivity.CHECK_GESTURE);
            startActivityForResult(intent, 0);
        }

        try {
            DBHelper dbHelper = DBHelper.getDBHelperInstance(MainActivity.this);

            // Reads the row again, so the 60-day rule is checked on every resume and not only in
            // onCreate.
            String[] userInfo = dbHelper.queryAllInfo();
            // 功能：判断获取的userInfo时间是否已经过期，超过60天就提示重新登录

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 规定格式 2015-11-11
            // 11:23:59
            Date date = sdf.parse(userInfo[5]);
            Date curDate = Calendar.getInstance().getTime();

            long time = (curDate.getTime() - date.getTime()) / 1000;

            if (time > 60 * 3600 * 24) {
                // 清空数据库
                dbHelper.deleteAllInfo();
                dbHelper.deleteAllMenu();
                Toast.makeText(MainActivity.this, "账号过期，请重新登录!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                // Registration is triggered only when the saved ID is empty. Once a non-empty
                // value is stored under userName + "_cid", later resumes skip it.
                String str = SharedPreferencesUtils.getString(MainActivity.this, userName + "_cid", "");
                if (str != null && str.equals("")) {
                    new Thread() {
                        public void run() {

                            String cid = PushManager.getInstance().getClientid(MainActivity.this);
                            // The ID is saved before the emptiness check, so an empty result is
                            // stored as empty and the next resume tries again.
                            SharedPreferencesUtils.saveString(MainActivity.this, userName + "_cid", cid);
                            System.out.println("本地cid为" + cid);
                            if (cid != null && !"".equals(cid)) {

                                String appVerison = AppInfoUtils.getAppVersion(MainActivity.this, getPackageName());

                                String info = NetUtil.AddMobileMapInfo(userName, cid, appVerison,
                                        SharedPreferencesUtils.getString(getApplicationContext(), "imei", ""));
                                System.out.println("info:" + info);

                                SharedPreferencesUtils.saveString(MainActivity.this, userName + "_cid", cid);
                                System.out.println("username:" + userName + "  cid:" + cid);
                            }
                        }

                        ;
                    }.start();

                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Records the time of going to the background and marks the app inactive only when no process
     * of this package is in the foreground. Moving between this app's own screens therefore does
     * not start the gesture-lock timer.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (SharedPreferencesUtils.getBoolean(this, "isGestureOpen", false) && !isAppOnForeground()) {
            Date date = new Date();
            SharedPreferencesUtils.saveString(this, "lastBackTime", date.getTime() + "");
            DemoApplication.getInstance().setActive(false);
        }
    }

    /**
     * 判断应用是否在前台
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND.
        // A null list or no match gives false.
        boolean isOnForeground = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isOnForeground = true;
                    break;
                }
            }
        }
        return isOnForeground;
    }

    /**
     * Back moves the whole task to the background instead of finishing, so this activity keeps its
     * state. The menu key goes to onMenuKeyDown, which returns false here, and all other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)// 去除按返回键进行回退。
        {
            moveTaskToBack(true);
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                bRet = onMenuKeyDown();
            } else {
                bRet = super.onKeyDown(keyCode, event);
            }

        }

        return bRet;
    }

    /**
     * Shows a non-cancelable offline notice unless the activity is finishing. OK finishes this
     * activity and opens LoginActivity, and any failure while showing the notice is only logged.
     */
    private void showConflictDialog() {

        if (!MainActivity.this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(MainActivity.this);
                conflictBuilder.setTitle("下线通知");
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        MainActivity.this.finish();
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                isConflict = true;
            } catch (Exception e) {
                Log.e("###", "---------color conflictBuilder error" + e.getMessage());
            }
        }

    }

    /**
     * Both the query and the appkey use the saved uid, "android" and the app version; uid is
     * whatever GetUserID last saved, or empty. res must be assigned before CHECK_FINISH is sent,
     * because loginHandler reads it on the main thread.
     */
    private void UpdateAPP(boolean isTip) {

        String uid = SharedPreferencesUtils.getString(this, "uid", ""),
                versionName = AppInfoUtils.getAppVersion(this, getPackageName());

        String appkey = Key.getAppKey(new String[]{
                SharedPreferencesUtils.getString(this, "uid", ""),
                "android",
                AppInfoUtils.getAppVersion(this, getPackageName())});
        String url = "http://oa.example/oaservice/service/application.asmx/checkUpdate2V1?OA_ID=" + uid + "&SystemType=android&Version=" + versionName + "&appkey=" + appkey;

        res = CommonFunction.CheckUpdate(this, url);

        this.isTip1 = isTip;
        loginHandler.sendEmptyMessage(CHECK_FINISH);

    }

    /**
     * Makes a blocking request for the server-side user ID and runs on the worker thread started
     * in initView. A null stream is treated the same as a reply carrying the fixed fallback ID.
     */
    public void GetUserID(String userID) {
        String paraInfo;
        InputStream userIdStream;
        String userId;

        paraInfo = "http://oa.example/oaservice/Service/Sign.asmx/GETUIDV1?id=" + userID + "&appkey=" + Key.getAppKey(new String[]{userID});

        userIdStream = NetUtil.WebRequest(paraInfo);

        if (userIdStream == null) {

            userId = "00000000-0000-0000-0000-000000000000";

        } else {

            userId = NetUtil.getOAUserID(userIdStream);
        }

        String emptyString = "00000000-0000-0000-0000-000000000000";

        // The fallback ID leaves the "uid" preference untouched, so UpdateAPP and quikeCheck keep
        // using the previous value or the empty default.
        if (emptyString.equals(userId)) {

            new AlertDialog.Builder(
                    getApplicationContext())
                    .setTitle("提示")
                    .setMessage(
                            "账号存在问题，部分功能可能无法正常使用，请联系相关技术人员")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            })
                    .create();

        } else {
            // Double quotes in the reply are removed; for example, abc wrapped in quotes is saved
            // as abc.
            SharedPreferencesUtils.saveString(this, "uid", userId.replace("\"", ""));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is asked first. If it is null or does not consume the event, the superclass
        // handles it, since && binds tighter than ||.
        return detector != null && detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        // The threshold is in pixels and is compared with start x minus end x. From 400 to 250
        // gives 150 > 120, a left swipe; from 400 to 550 gives -150 < -120, a right swipe; from
        // 400 to 330 gives 70, which returns false.
        int distance = 120;

        if (e1.getX() - e2.getX() > distance) {
            Toast.makeText(this, "左滑", Toast.LENGTH_SHORT).show();
            return true;
        } else if (e1.getX() - e2.getX() < -distance) {
            Toast.makeText(this, "右滑", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Uses the "isfrist" flag in the "first" preferences and the "from_update" flag. isFirst is
     * read before the update branch writes it, so when both are true addShortcut runs twice in one
     * call, each time with duplicate set to false.
     */
    private void handleShortCut() {

        SharedPreferences preferences = getSharedPreferences("first",
                MODE_PRIVATE);
        boolean from_update = SharedPreferencesUtils.getBoolean(this,
                "from_update", false);

        boolean isFirst = preferences.getBoolean("isfrist", true);

        if (from_update) {
            delShortcut(this);
            addShortcut();
            SharedPreferencesUtils.saveBoolean(this, "from_update", false);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isfrist", false);
            editor.commit();
        }
        if (isFirst) {
            addShortcut();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isfrist", false);
            editor.commit();
        }

    }

    /**
     * Sends the launcher's install-shortcut broadcast with the app name, the logo icon and an
     * ACTION_MAIN/CATEGORY_LAUNCHER intent for MainActivity.
     */
    private void addShortcut() {

        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);

        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                this.getString(R.string.app_name));

        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.logo);

        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        Intent intent = new Intent(getApplicationContext(),
                MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        sendBroadcast(shortcutintent);
    }

    /**
     * Builds the removal request with the same name, action and category as addShortcut's launch
     * intent. When called with this, context.getClass() is MainActivity, which matches that
     * intent's target.
     */
    private void delShortcut(Context context) {

        Intent delIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");

        String title = null;

        title = context.getString(R.string.app_name);

        delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        Intent intent = new Intent();
        intent.setClass(context, context.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(delIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any returning activity that sets these extras applies
        // them. fromLogo is replaced, becoming false when the extra is absent, and isKill finishes
        // this activity.
        if (data != null) {
            fromLogo = data.getBooleanExtra("fromLogo", false);
            if (data.getBooleanExtra("isKill", false)) {
                finish();
            }
        }
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Only fixes with error code 0 are forwarded. lbsHandler was created on the main thread,
        // so the preference writes and the sign-in call run there.
        if (null != loc && loc.getErrorCode() == 0) {
            Message msg = new Message();
            msg.obj = loc;
            lbsHandler.sendMessage(msg);
        }
    }

    Handler lbsHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every fix is saved as strings first. A quickType below zero, saved from an earlier
            // sign-in reply, then stops the method, and only quikeCheck writes that value, so
            // sign-in attempts stop for good; the default of 1 allows them.
            AMapLocation loc = (AMapLocation) msg.obj;
            //获取经度
            double longitude = loc.getLongitude();
            //获取纬度
            double latitude = loc.getLatitude();
            //获取详细地址信息
            String address = loc.getAddress();

            SharedPreferencesUtils.saveString(MainActivity.this, "mLongitude", longitude + "");
            SharedPreferencesUtils.saveString(MainActivity.this, "mLatitude", latitude + "");
            SharedPreferencesUtils.saveString(MainActivity.this, "address", address);

            if (SharedPreferencesUtils.getInt(MainActivity.this, "quickType", 1) < 0) {
                return;
            }

            //每天签到一次，并检查时间是不是6:00-10:00
            if (!getDate().equals(SharedPreferencesUtils.getString(MainActivity.this, "quickDate", ""))
                    || !"0000".equals(SharedPreferencesUtils.getString(MainActivity.this, "quickMarker", ""))) {
                if (checkTimeIsRight()) {
                    quikeCheck(longitude + "", latitude + "", address);
                }
            }
        }

        ;
    };

    @Override
    public void onBackPressed() {
        // Clears the FragmentManager's saved-state flag first, so super.onBackPressed does not
        // throw when Back arrives after onSaveInstanceState.
        invokeFragmentManagerNoteStateNotSaved();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate's EventBus registration and stops the location client. destroyed is
        // set last, for isDestroyedCompatible below API 17.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        destroyed = true;
    }

    /**
     * The toolbar's home button is routed to onNavigateUpClicked, which calls onBackPressed; all
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case android.R.id.home:
        handled = true;
        onNavigateUpClicked(); // 当点击导航菜单的返回按钮时
        break;
        default:
        handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        // Stores the toolbar for getToolBar and setTitle. A non-empty titleString overrides
        // titleId because it is applied second. The navigation icon and its click handler are set
        // only when isNeedNavigate is true.
        toolbar = (Toolbar) findViewById(toolBarId);
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }

        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }

        if (options.logoId != 0) {
        }

        setSupportActionBar(toolbar);

        if (options.isNeedNavigate) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNavigateUpClicked();
                }
            });
        }
    }

    @Override
    public void setToolBar(int toolbarId, final int titleId, final int logoId) {
        toolbar = (Toolbar) findViewById(toolbarId);
        toolbar.setTitle(titleId);
        setSupportActionBar(toolbar);
    }

    @Override
    public Toolbar getToolBar() {
        return toolbar;
    }

    @Override
    public int getToolBarHeight() {
        // Returns 0 until a setToolBar call has stored a toolbar. After that it returns the view's
        // height, which is 0 before layout.
        return toolbar != null ? toolbar.getHeight() : 0;
    }

    @Override
    public void onNavigateUpClicked() {
        onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Copies the activity title into the toolbar once one has been set.
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void showKeyboard(boolean isShow) {
        // With no focused view, showing the keyboard uses toggleSoftInput with SHOW_FORCED,
        // because showSoftInput needs a target view. Hiding does nothing when no view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // 显示或者隐藏输入法
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void showKeyboardDelayed(View focus) {
        // Focus is requested at once. 200 ms later the keyboard opens if no view was given or if
        // the given view still holds focus; if focus has moved away by then, nothing happens.
        final View viewToFocus = focus;

        if (focus != null)
            focus.requestFocus();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewToFocus == null) {
                    showKeyboard(true);
                } else if (viewToFocus != null && viewToFocus.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }

    @Override
    public boolean isDestroyedCompatible() {
        // From API 17 the framework's isDestroyed gives the answer. Below that, the destroyed flag
        // set in onDestroy or isFinishing is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    @TargetApi(17)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    @Override
    public TFragment addFragment(TFragment fragment) {
        // Returns the fragment that ends up in the container, which is the existing one when the
        // container is already occupied.
        List<TFragment> fragmentList = new ArrayList<>(1);
        fragmentList.add(fragment);
        List<TFragment> fg = addFragments(fragmentList);
        return fg.get(0);
    }

    @Override
    public List<TFragment> addFragments(List<TFragment> fragments) {
        // For each fragment, an occupied container keeps its current fragment and that fragment is
        // returned; only empty containers get an add. The transaction is committed once, and only
        // if something was added. A commit that throws is ignored, so the returned list can name
        // fragments that were never attached.
        List<TFragment> result = new ArrayList<>(fragments.size());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        boolean commit = false;
        for (int i = 0; i < fragments.size(); i++) {
            TFragment fragment = fragments.get(i);

            int id = fragment.getContainerId();

            TFragment fragmentById = (TFragment) fm.findFragmentById(id);
            if (fragmentById == null) {
                fragmentById = fragment;
                transaction.add(id, fragment);
                commit = true;
            }

            result.add(i, fragmentById);
        }
        if (commit) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public TFragment switchContent(TFragment fragment) {
        return switchContent(fragment, false);
    }

    @Override
    protected TFragment switchContent(TFragment fragment, boolean needAddToBackStack) {
        // Replaces whatever is in the fragment's container. With needAddToBackStack set, Back
        // undoes the replace. The fragment is returned even if the commit throws.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(fragment.getContainerId(), fragment);
        if (needAddToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }

        return fragment;
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Returning false makes onKeyDown report the menu key as not handled.
     */
    @Override
    protected boolean onMenuKeyDown() {
        return false;
    }

    /**
     * 通过反射调用FragmentManager的noteStateNotSaved，避免状态保存后回退时出现异常
     */
    private void invokeFragmentManagerNoteStateNotSaved() {
        ReflectionUtil.invokeMethod(getSupportFragmentManager(), "noteStateNotSaved", null);
    }

    @Override
    protected void switchFragmentContent(TFragment fragment) {
        // Works like switchContent without the back stack, except that a failed commit is logged.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(fragment.getContainerId(), fragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    @Override
    protected <T extends View> T findView(int resId) {
        // Unchecked cast to the caller's expected type; a mismatch throws ClassCastException where
        // the result is used.
        return (T) findViewById(resId);
    }

    public void toSetting() {
        // AlertDialog installs its own layout when it is first shown, so show() must come before
        // setContentView, and the buttons are looked up in the window afterwards. Only the confirm
        // button stays visible; it dismisses the dialog and saves "dialogShow" as true.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dial_dialog);
        TextView dial_dialog_content = (TextView) dialog.getWindow().findViewById(
                R.id.dial_dialog_content);
        Button dial_cancel = (Button) dialog.getWindow().findViewById(R.id.dial_cancel);
        Button dial_correct = (Button) dialog.getWindow().findViewById(R.id.dial_correct);
        dial_dialog_content.setText("避免错过重要消息，请将应用开启为后台受保护，已开启请忽略。");
        dial_cancel.setText("取消");
        dial_correct.setText("确定");

        dial_cancel.setVisibility(View.GONE);

        dial_correct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesUtils.saveBoolean(MainActivity.this, "dialogShow", true);
            }
        });

    }

    //网易云登录
    public void doLogin(final String userNum ) {
        // The NIM account is the number with a "ha" prefix; for example, userNum 1234 gives
        // ha1234. On success the account is put in ChatCache, the account and token are saved to
        // Preferences, where onCreate checks the token on the next launch, and the notification
        // settings are applied. Failure and exception are only printed.
        String account = "ha" + userNum;
        String token = "<NIM_TOKEN>";

        // 云信只提供消息通道，并不包含用户资料逻辑。开发者需要在管理后台或通过服务器接口将用户帐号和token同步到云信服务器。
        // 在这里直接使用同步到云信服务器的帐号和token登录。
        final LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        System.out.println("QXW登录成功");
                        ChatCache.setAccount(account);
                        saveLoginInfo(account, token);

                        // 初始化消息提醒
                        initNotificationConfig();

                    }

                    @Override
                    public void onFailed(int code) {
                        System.out.println("QXWc");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        System.out.println("QXss功");
                    }
                };

        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);

    }
    /**
     * A non-null token saved here makes onCreate skip doLogin on later launches.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Uses the user's saved status-bar config when there is one. Otherwise it takes the config
     * from ChatCache and saves it, so later calls read the saved copy.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = ChatCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * EventBus calls this on the main thread for each posted MsgNumberAttach. The badge shows only
     * for counts above 0; for example, 150 shows "99", 5 shows "5" and 0 hides it.
     */
    public void onEventMainThread(MsgNumberAttach event){
        int unread = event.getNumber();
        unread_number_tip.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        unread_number_tip.setText(unreadCountShowRule(unread));
    }
    /**
     * Caps the count at 99 with Math.min. Smaller values pass through unchanged, so 0 or a
     * negative count is returned as is and the caller hides it.
     */
    protected String unreadCountShowRule(int unread) {
        return String.valueOf(Math.min(unread, 99));
    }

    private boolean checkTimeIsRight() {
        boolean res = false;
        Date date = new Date();
        // This is the local hour of the current time. The window runs from 6 inclusive to 10
        // exclusive, so 6:00 and 9:59 pass and 10:00 does not.
        int hour = date.getHours();

        if (6 <= hour && 10 > hour) {
            res = true;
        }
        return res;
    }

    private void quikeCheck(String longitude, String latitude, String address) {
        // Posts the sign-in form with the saved uid and device key, the coordinates, the cid saved
        // for userInfo[0], the telephony device ID (which needs the phone-state permission),
        // userInfo[3], the address, and an appkey built from uid. The text of the reply's string
        // element is trimmed and split on "|": part 0 becomes quickType, part 1 becomes
        // quickMarker, and quickDate is set to today. For example, "1|0000" stores type 1 and
        // marker "0000".
        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams("UTF-8");//解决中文乱码问题

        params.addBodyParameter("id", SharedPreferencesUtils.getString(this, "uid", ""));
        params.addBodyParameter("DeviceKey", SharedPreferencesUtils.getString(this, "deviceKey", ""));
        params.addBodyParameter("Longitude", longitude);
        params.addBodyParameter("Latitude", latitude);
        params.addBodyParameter("CID", SharedPreferencesUtils.getString(this, userInfo[0] + "_cid", ""));
        params.addBodyParameter("IMEI", ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        params.addBodyParameter("num", userInfo[3]);
        params.addBodyParameter("address", address);

        params.addBodyParameter("appkey", Key.getAppKey(new String[]{SharedPreferencesUtils.getString(this, "uid", "")}));

        http.send(HttpRequest.HttpMethod.POST, "http://oa.example/oaservice/Service/Sign.asmx/SignSpeed",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;

                        try {

                            ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setInput(in, "UTF-8");
                            int eventType = parser.getEventType();
                            String[] strings;
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        String nodeName = parser.getName();
                                        if ("string".equals(nodeName)) {
                                            String str = parser.nextText();
                                            str = str.trim();
                                            // A reply without "|" makes strings[1] throw
                                            // ArrayIndexOutOfBoundsException, and a non-numeric
                                            // part 0 makes parseInt throw; neither is caught by
                                            // the catches below.
                                            strings = str.split("\\|");
                                            SharedPreferencesUtils.saveString(MainActivity.this, "quickDate", getDate());
                                            SharedPreferencesUtils.saveString(MainActivity.this, "quickMarker", strings[1]);
                                            SharedPreferencesUtils.saveInt(MainActivity.this, "quickType", Integer.parseInt(strings[0]));
                                        }
                                        break;
                                }
                                //进入下一个元素并触发相应事件
                                eventType = parser.next();
                            }
                            in.close();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * Returns today's local date as yyyyMMdd. quikeCheck saves it as quickDate, and lbsHandler
     * compares it with that value.
     */
    private String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
