/*
 * Shows the user's menu as a list read from a local database, brings that menu up to date from a
 * web service each time the fragment resumes, and opens a screen for each tapped entry. On resume,
 * a worker thread runs GetUserMenu, which makes the stored menu rows match the server's role list
 * and collects entries whose icons changed. DownloadImg then fetches those icons, and the
 * DOWNLOAD_FINISH message makes the main thread reload listMenu and bind a new ImageAdapter. Two
 * entries first check that the device is activated: getDeviceKey feeds deviceKeyHandler, and a
 * missing or different key leads to SMS activation and then to getLoopDeviceKey polling, which
 * stops after 60 seconds. Another entry asks for the camera permission and opens a scanner, and
 * scanLogin posts the scan result. The handlers and dialog callbacks share listMenu, userInfo, the
 * two progress dialogs, nowtime and isUsedCheck.
 */
package cn.daltara.office;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.DataBody;
import cn.daltara.entity.Photo;
import cn.daltara.entity.RoleBody;
import cn.daltara.entity.TestBody;
import cn.daltara.rescue.MyTaskActivity;
import cn.daltara.util.Config;
import cn.daltara.util.ConvertUtils;
import cn.daltara.util.DESUtils;
import cn.daltara.util.JSONHelper;
import cn.daltara.util.Key;
import cn.daltara.util.LoginOutUtil;
import cn.daltara.util.MyApplication;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Android creates the view in onCreateView, which also gets dbHelper, then calls
 * onActivityCreated, which loads userInfo and listMenu, and then onResume, which reads
 * userInfo[5]. That order lets each step use the fields set by the step before it. Handlers
 * declared as fields are built when the fragment is constructed, so their messages run on that
 * thread's Looper.
 */
public class BusinessActivity extends Fragment {
    /**
     * Progress dialog for the first activation check. It is created cancelable by the click
     * handler and closed by deviceKeyHandler once it has chosen a branch.
     */
    public ProgressDialog devicePro;
    /**
     * Start time in milliseconds of the current polling window. loopDeviceKeyHandler ends polling
     * when 60000 ms or more have passed since this value. Every place that starts a new polling
     * dialog resets it.
     */
    public long nowtime;
    /**
     * Progress dialog for the polling phase. A new instance replaces it each time polling
     * restarts, and the old reference is lost, so only the latest one can be dismissed.
     */
    public ProgressDialog pro;
    /**
     * The worker threads set this what value (1) when they actually made the device-key request.
     * getLoopDeviceKey sends what 0 when there is no network, and loopDeviceKeyHandler treats any
     * value other than 1 as offline.
     */
    public static final int DEVICE_HANDLER_WHAT = 0x001;
    /**
     * Message code that the icon-download thread sends so that handler reloads the menu on the
     * main thread.
     */
    private static final int DOWNLOAD_FINISH = 88;

    /**
     * Row returned by dbHelper.queryAllInfo(). Index 0 is used as the user name in the SMS body,
     * index 1 is passed as strPassword, index 2 is the user id appended as id= to every request,
     * and index 5 is the login time in "yyyy-MM-dd HH:mm:ss" format. It is set in
     * onActivityCreated, which runs before onResume and before any click.
     */
    private String[] userInfo;

    /**
     * Obtained in onCreateView and closed in onDestroy. The main thread and the sync threads all
     * use it.
     */
    DBHelper dbHelper = null;

    /**
     * Rows behind both the adapter and the click listener. A list position indexes into it
     * directly, so a new list must be paired with a new adapter, as handler does.
     */
    List<RoleBody> listMenu = new ArrayList<RoleBody>();

    Photo photo = new Photo();

    /**
     * Shown when an entry's imgv is "0" or no icon bytes are stored for it.
     */
    private Integer defaultIcon = R.drawable.logo;

    private NetUtil util = new NetUtil();

    /**
     * Set by the click handler before getDeviceKey: true for entry "1807", false for "1811". Once
     * the device counts as activated, it selects CheckInActivity (true) or ChannalCheckInActivity
     * (false).
     */
    boolean isUsedCheck = false;
    // 图标下载完成后刷新菜单列表
    Handler handler = new Handler() {
        // getView() returns null once the fragment's view is gone. In that case listMenu is still
        // reloaded but nothing is rebound.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FINISH:

                    // Reads the rows again so the icon bytes DownloadImg just wrote are included.
                    // Setting a new adapter instead of notifying the old one also throws away the
                    // old adapter's per-position view cache, which would otherwise keep showing
                    // outdated rows.
                    listMenu = dbHelper.GetMenuList();
                    if (getView() != null) {
                        ListView listV = (ListView) getView().findViewById(R.id.mylistview);
                        listV.setAdapter(new ImageAdapter(getActivity()));
                    }

                    break;
            }
        }

    };

    /**
     * Runs on the new thread started in onResume. Looper.prepare is needed because GetUserMenu can
     * call Toast.makeText on this thread, and Android throws a RuntimeException when a Toast is
     * created on a thread without a Looper.
     */
    Runnable downloadRun = new Runnable() {

        public void run() {

            Looper.prepare();
            try {
                GetUserMenu(userInfo[0], userInfo[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    };

    Handler userIdHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Receives the result of getDeviceKey on the fragment's thread. A non-empty list is read at
     * indexes 1 (Base64 device key), 2 (phone number) and 3 (activation flag), so it needs at
     * least four entries. A null or empty list only shows an error and closes the dialog.
     */
    Handler deviceKeyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ArrayList<String> deviceList = (ArrayList<String>) msg.obj;
            if (null == deviceList || (deviceList != null && deviceList.size() == 0)) {
                Toast.makeText(getActivity(), "获取数据有误，请稍后再试！", Toast.LENGTH_LONG).show();
                devicePro.dismiss();
            } else {
                // Flag "1" means the server already counts the device as activated, so the
                // check-in screen chosen by isUsedCheck opens at once.
                String isActivation = deviceList.get(3);
                if ("1".equals(isActivation)) {
                    devicePro.dismiss();
                    if (isUsedCheck) {
                        CheckInActivity.actionStart(getActivity());
                    } else {
                        startChannalActivity();
                    }
                } else {
                    String deviceKey = deviceList.get(1);
                    try {
                        // If Base64 decoding or DES decryption with the literal key throws, the
                        // catch below prints the trace and none of the branches run.
                        byte[] result = Base64.decode(deviceKey.getBytes());
                        DESUtils.DESDecrypt("12345678", result);
                        // An empty key means the server has no key for this user. The phone number
                        // at index 2 is stored so that a later manual SMS can be addressed to it,
                        // and getActivite asks the user to activate.
                        if ("".equals(deviceKey)) {
                            devicePro.dismiss();
                            SharedPreferencesUtils.saveString(getActivity(), "phone", deviceList.get(2));
                            getActivite();
                        } else {
                            // The server's raw Base64 string is compared with the value saved
                            // under "deviceKey". The polling success branch saves exactly that
                            // server string, and the manual SMS paths save getHandleMsgBody()
                            // there. A match counts as activated; a mismatch restarts activation
                            // the same way as an empty key.
                            String localDeviceKey = SharedPreferencesUtils.getString(
                                    getActivity().getApplicationContext(), "deviceKey", "");
                            if (localDeviceKey.equals(deviceKey)) {
                                if (isUsedCheck) {
                                    CheckInActivity.actionStart(getActivity());
                                } else {
                                    startChannalActivity();
                                }
                                devicePro.dismiss();
                            } else {
                                devicePro.dismiss();
                                SharedPreferencesUtils.saveString(getActivity(), "phone", deviceList.get(2));
                                getActivite();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    };

    // 循环验证设备激活情况
    Handler loopDeviceKeyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ArrayList<String> deviceList = (ArrayList<String>) msg.obj;
            // getLoopDeviceKey sends what 0 only when NetUtil.checkNet is false. That stops
            // polling without any retry.
            if (msg.what != DEVICE_HANDLER_WHAT) {// 没有网络
                pro.dismiss();
                Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
            } else if ((System.currentTimeMillis() - nowtime) >= 60000) {
                pro.dismiss();
                AlertDialog builder = new Builder(getActivity())
                        .setTitle("标题")
                        .setMessage(
                                "激活失败，请稍后再试")
                        .setNegativeButton("通过系统短信激活", new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Manual SMS path. The follow-up dialog is shown before the SMS
                                // app opens, so it is waiting when the user returns. The server
                                // activation is deleted, getHandleMsgBody() is saved as the local
                                // "deviceKey", and the composer opens addressed to the stored
                                // "phone" with getMsgBody() as its text.
                                AlertDialog builderDialog = new Builder(getActivity())
                                        .setTitle("提示")
                                        .setMessage(
                                                "是否已手动发送")
                                        .setNegativeButton("否", new OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setPositiveButton("已发送", new OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming the manual send opens a new progress
                                                // dialog and resets nowtime, so the next polling run
                                                // gets a full 60 seconds.
                                                pro = ProgressDialog
                                                        .show(getActivity(), "提示",
                                                                "正在校验设备，请耐心等待，预计半分钟", false,
                                                                false);
                                                pro.show();
                                                nowtime = System.currentTimeMillis();
                                                getLoopDeviceKey();
                                            }
                                        }).create();
                                builderDialog.show();
                                onlyDelActivite();
                                SharedPreferencesUtils.saveString(getActivity(), "deviceKey", getHandleMsgBody());
                                Intent sendIntent = new Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.parse("smsto:"
                                                + SharedPreferencesUtils.getString(getActivity(), "phone", "")));
                                sendIntent.putExtra("sms_body", getMsgBody());
                                startActivity(sendIntent);
                            }
                        }).setPositiveButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // delActivite starts the automatic path. If the server delete
                                // succeeds, delHandle opens SmsSendActivity, and its result brings
                                // polling back through onActivityResult.
                                delActivite();
                                dialog.dismiss();
                            }
                        })
                        .create();
                builder.show();
            } else {
                // No data yet, so another round starts at once. The time check above is what
                // eventually ends this loop.
                if (deviceList == null || deviceList.size() == 0) {//没有获取到参数
                    getLoopDeviceKey();
                } else {
                    String deviceKey = deviceList.get(1);
                    try {
                        byte[] result = Base64.decode(deviceKey.getBytes());
                        // The decrypted text selects the case. An empty string means not ready
                        // yet. "NOT_USER_PHONE" ends polling with an explanation. Any other text
                        // counts as success.
                        String res = DESUtils.DESDecrypt("12345678", result);
                        if("".equals(res)){//没获取到可以的值
                            getLoopDeviceKey();
                        }else if("NOT_USER_PHONE".equals(res)){//未使用OA绑定手机号
                            pro.dismiss();
                            AlertDialog builder = new Builder(getActivity())
                                    .setTitle("标题")
                                    .setMessage(
                                            "请使用OA系统绑定的手机号激活设备，如果是双卡用户，请尝试使用正确的手机号手工发送激活短信。 ")
                                    .setNegativeButton("手动激活", new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unlike the timeout path, the server delete here runs
                                            // before the follow-up dialog and the SMS composer.
                                            // The rest matches: the local key is saved and the
                                            // composer opens.
                                            onlyDelActivite();
                                            AlertDialog builderDialog = new Builder(getActivity())
                                                    .setTitle("提示")
                                                    .setMessage(
                                                            "是否已手动发送")
                                                    .setNegativeButton("否", new OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .setPositiveButton("已发送", new OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            pro = ProgressDialog
                                                                    .show(getActivity(), "提示",
                                                                            "正在校验设备，请耐心等待，预计半分钟", false,
                                                                            false);
                                                            pro.show();
                                                            nowtime = System.currentTimeMillis();
                                                            getLoopDeviceKey();
                                                        }
                                                    }).create();
                                            builderDialog.show();
                                            SharedPreferencesUtils.saveString(getActivity(), "deviceKey", getHandleMsgBody());
                                            Intent sendIntent = new Intent(
                                                    Intent.ACTION_SENDTO,
                                                    Uri.parse("smsto:"
                                                            + SharedPreferencesUtils.getString(getActivity(), "phone", "")));
                                            sendIntent.putExtra("sms_body", getMsgBody());
                                            startActivity(sendIntent);
                                        }
                                    }).setPositiveButton("暂时不激活", new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining only closes the dialog. Polling has
                                            // already stopped because this branch never calls
                                            // getLoopDeviceKey.
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            builder.show();
                        }else{
                            // The raw Base64 string is stored, not the decrypted text, so the
                            // comparison in deviceKeyHandler matches this server value the next
                            // time the entry is tapped.
                            SharedPreferencesUtils.saveString(getActivity().getApplicationContext(),
                                    "deviceKey", deviceKey);
                            Toast.makeText(getActivity(), "设备激活成功", Toast.LENGTH_LONG).show();
                            pro.dismiss();
                            if (isUsedCheck) {
                                CheckInActivity.actionStart(getActivity());
                            } else {
                                startChannalActivity();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // 重新激活
    Handler delHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the result code string from NetUtil.getDelBack. "0" means the delete
            // failed. Any other value opens SmsSendActivity with getMsgBody() under "msgText".
            // Request code 0 is not checked later; onActivityResult switches on the result code
            // SmsSendActivity returns.
            if (((String) msg.obj).equals("0")) {
                Toast.makeText(getActivity(), "删除激活数据有误", Toast.LENGTH_LONG).show();
            } else {
                Intent msgIntent = new Intent(getActivity(), SmsSendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msgText", getMsgBody());
                msgIntent.putExtras(bundle);
                startActivityForResult(msgIntent, 0);
            }
        }
    };

    /**
     * Menu entries whose icon must be downloaded. GetUserMenu fills it and DownloadImg reads it on
     * a separate thread.
     */
    List<TestBody> updateIconlist = new ArrayList<TestBody>();
    List<DataBody> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.business, container, false);

        // The helper is obtained here because onActivityCreated, which runs next, needs it to load
        // the menu and the user row.
        dbHelper = DBHelper.getDBHelperInstance(getActivity());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached rows are shown at once. The network refresh started in onResume replaces them
        // later.
        listMenu = dbHelper.GetMenuList();
        userInfo = dbHelper.queryAllInfo();

        ListView listV = (ListView) getView().findViewById(R.id.mylistview);
        listV.setAdapter(new ImageAdapter(getActivity()));

        listV.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // getMenutype() must be numeric, or parseInt throws. Type 0 opens native screens
                // chosen by id, type 1 opens a web page, type 2 shows a "not available yet" toast,
                // and any other value does nothing.
                Integer menuType = Integer.parseInt(listMenu.get(position).getMenutype());

                switch (menuType) {
                    case 0:
                        String menuID = listMenu.get(position).getId();
                        // "1806" opens ClaimsActivity with no network check.
                        if("1806".equals(menuID)){
                            Intent intent = new Intent(getActivity(), ClaimsActivity.class);
                            startActivity(intent);
                        }else if ("1807".equals(menuID)) {
                            // Both "1807" and "1811" need the network. When offline,
                            // NetUtil.setNetworkMethod is called and no check starts. Online, a
                            // cancelable progress dialog opens and getDeviceKey starts. The two
                            // ids differ only in the isUsedCheck value they set.
                            if (!NetUtil.checkNet(getActivity())) {
                                NetUtil.setNetworkMethod(getActivity());
                            } else {
                                isUsedCheck = true;
                                devicePro = ProgressDialog.show(getActivity(), "提示", "验证中，请耐心等待...",
                                        false, true);
                                devicePro.show();
                                getDeviceKey();
                            }
                        } else if ("1811".equals(menuID)) {

                            if (!NetUtil.checkNet(getActivity())) {
                                NetUtil.setNetworkMethod(getActivity());
                            } else {
                                isUsedCheck = false;
                                devicePro = ProgressDialog.show(getActivity(), "提示", "验证中，请耐心等待...",
                                        false, true);
                                devicePro.show();
                                getDeviceKey();
                            }
                        } else if ("1821".equals(menuID)) {
                            // "1821" opens MyTaskActivity through the host activity.
                            Intent intent = new Intent(getActivity(), MyTaskActivity.class);
                            getActivity().startActivity(intent);

                        } else if ("1825".equals(menuID)) {

                            // "1825" first asks for the camera permission. If it is granted,
                            // doLogin opens the scanner with request code 6.
                            requestPermission();

                        }

                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);

                        String url = "";

                        if (listMenu.get(position).getUrl().startsWith("http://")) {
                            if (listMenu.get(position).getUrl().contains("id=")) {

                                // A URL that already contains "id=" gets the user id appended
                                // directly. Example: ".../page.aspx?id=" with userInfo[2] = "42"
                                // becomes ".../page.aspx?id=42".
                                url = listMenu.get(position).getUrl()
                                        + userInfo[2];
                            } else if ("1819".equals(listMenu.get(position).getId())) {
                                // 附加随机cookie参数
                                int random = 100000 + (new Random()).nextInt(899999);
                                // nextInt(899999) returns 0 to 899998, so the cookie value is a
                                // six-digit number from 100000 to 999998. Example: userInfo[2] =
                                // "42" and nextInt gives 5 → "...?id=42&cookie=100005".
                                url = listMenu.get(position).getUrl() + "?id="
                                        + userInfo[2] + "&cookie=" + random;
                            } else {
                                url = listMenu.get(position).getUrl() + "?id="
                                        + userInfo[2];
                            }

                        } else {
                            // Example: path "/m/list.aspx" with user id "42" becomes the service
                            // base + "/m/list.aspx?id=42".
                            url = "http://web.officeapp.example/hmservice"
                                    + listMenu.get(position).getUrl()
                                    + "?id="
                                    + userInfo[2];
                        }

                        if ("1805".equals(listMenu.get(position).getId())) {
                            // "isExtra" is added only for entry "1805". BrowserActivity reads it.
                            intent.putExtra("isExtra", true);
                        }

                        intent.putExtra("url", url);
                        startActivity(intent);

                        break;
                    case 2:
                        Toast.makeText(getActivity(), "开发中，敬请期待!",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("BusinessActivity", "进入businessActivity的onResume");

        try {
            // 判定当前时间和登录时间是否超过60天
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // userInfo[5] must match the pattern. If parsing fails, the ParseException is caught
            // below and no refresh starts.
            Date loginTime = format.parse(userInfo[5]);
            Date nowDate = Calendar.getInstance().getTime();

            long timeLong = (nowDate.getTime() - loginTime.getTime()) / 1000;

            // 5184000 = 60 × 24 × 3600 seconds. Example: a login 50 days ago gives 4320000 ≤
            // 5184000, so the refresh runs; at 61 days, 5270400 exceeds it and the cached menu
            // stays.
            long fiveDaySeconds = 5184000L;

            if (timeLong <= fiveDaySeconds) {
                Log.d("BusinessActivity", "执行取菜单操作");
                // A new thread starts on every resume, so quickly leaving and returning can run
                // several syncs at once against the same database.
                new Thread(downloadRun).start();
            } else {
                Log.d("BusinessActivity", "账户已过期，不执行取菜单操作");
            }
            Log.e("##############", "##############");

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the thread from downloadRun. It reads the user id from userInfo[2] rather than from
     * its two parameters. The appkey is computed from the same three values sent in the query:
     * user id, app version and an empty iOS version. When NetUtil.checkNet is false it does
     * nothing.
     */
    public void GetUserMenu(String strUserName, String strPassword) {
        try {
            String userId = userInfo[2];
            String strVersion = Utils.getVersion(getActivity());
            Key key = Config.key;
            String paraInfo = "http://web.officeapp.example/hmservice/v2/ServiceInfo.asmx/GetTABAuthorityPageV2"
                    + "?userID="
                    + userId
                    + "&version=" + strVersion
                    + "&versionIOS="
                    + "&appkey="
                    + key.getAppKey(new String[]{userInfo[2], Utils.getVersion(getActivity()), ""});

            if (NetUtil.checkNet(getActivity())) {
                Object[] requestResult = util.WebRequestHelper(paraInfo);

                InputStream input = NetUtil.WebRequest(paraInfo);

                // requestResult[0] must equal "1", ignoring case, before the stream from
                // NetUtil.WebRequest is parsed. Otherwise indexes 0 and 1 are only logged and the
                // menu stays unchanged.
                if (!String.valueOf(requestResult[0]).equalsIgnoreCase("1")) {
                    Log.d("LoginActivity", "错误" + requestResult[0] + requestResult[1]);

                } else {
                    String menuXml = util.xmlParseString(input);

                    // A null parse result shows the error toast on this worker thread, which is
                    // why downloadRun prepares a Looper.
                    if (menuXml == null) {
                        Toast.makeText(getActivity(), getString(R.string.errormsg), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        JSONObject jsonObject = new JSONObject(menuXml);
                        // 返回值为-1时退出登录
                        if ("-1".equals(jsonObject.get("flag"))) {
                            // A flag of "-1" logs the user out and finishes the host activity; the
                            // server's errorMessage is then shown.
                            LoginOutUtil.LoginOut(getActivity());

                            getActivity().finish();

                            Toast.makeText(getActivity(), jsonObject.getString("errorMessage"),
                                    Toast.LENGTH_LONG).show();

                        } else {
                            // "roleBody" holds the server's menu list as TestBody items. It
                            // becomes the reference for both passes below.
                            List<TestBody> listRole = (List<TestBody>) JSONHelper
                                    .parseCollection(jsonObject.getString("roleBody"),
                                            List.class, TestBody.class);

                            List<RoleBody> list = dbHelper.GetMenuList();

                            // First pass: each stored row whose id, compared ignoring case, is
                            // missing from the server list is deleted. The cost is stored count ×
                            // server count comparisons.
                            for (int i = 0; i < list.size(); i++) {

                                boolean isExist = false;

                                // 删除已经不存在的菜单
                                for (int j = 0; j < listRole.size(); j++) {
                                    if (list.get(i).getId()
                                            .equalsIgnoreCase(listRole.get(j).getId())) {
                                        isExist = true;
                                        break;
                                    }
                                }

                                if (!isExist) {
                                    dbHelper.deleteMenu("id=?", new String[]{String
                                            .valueOf(list.get(i).getId())});
                                }
                            }

                            // Second pass: new ids are inserted with a 10-byte placeholder icon
                            // array and, unless imgv is "0", queued for download. Existing ids are
                            // rewritten only when their v values differ, and their icon is queued
                            // only when imgv changed as well.
                            for (int i = 0; i < listRole.size(); i++) {

                                RoleBody bean = dbHelper.findMenu(listRole.get(i).getId());
                                if (bean == null) {
                                    // 如果不存在则插入
                                    dbHelper.saveMenu(listRole.get(i), new byte[10]);

                                    if (!listRole.get(i).getImgv().equalsIgnoreCase("0")) {
                                        updateIconlist.add(listRole.get(i));
                                    }
                                } else {
                                    if (bean.getV() != listRole.get(i).getV()) {
                                        dbHelper.UpdateMenu(listRole.get(i));

                                        if (!bean.getImgv().equals(listRole.get(i).getImgv())) {
                                            updateIconlist.add(listRole.get(i));
                                        }
                                    }
                                }
                            }

                            // The downloads run on another thread, and DOWNLOAD_FINISH is sent
                            // even when nothing was queued. Deletions and text updates therefore
                            // also reach the screen after every successful sync.
                            new Thread() {

                                @Override
                                public void run() {
                                    DownloadImg(updateIconlist);

                                    handler.sendEmptyMessage(DOWNLOAD_FINISH);
                                }
                            }.start();

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including JSON or database errors, is printed and leaves the stored
            // menu as far as it had got.
            ex.printStackTrace();
        }

    }

    /**
     * 获取设备激活的标识
     */
    public void getDeviceKey() {

        // There is no network check here because both callers check first. The request uses the
        // "uid" stored in shared preferences and always sends what DEVICE_HANDLER_WHAT, with the
        // list, possibly null, as obj.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> deviceList = NetUtil.getDeviceKey(SharedPreferencesUtils
                        .getString(getActivity(), "uid", ""));
                Message msg = new Message();
                msg.what = DEVICE_HANDLER_WHAT;
                msg.obj = deviceList;
                deviceKeyHandler.sendMessage(msg);
            }
        })
                .start();
    }

    public void getLoopDeviceKey() {
        // One polling round. The result goes to loopDeviceKeyHandler, which decides whether to
        // call this method again.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (NetUtil.checkNet(getActivity())) {
                    ArrayList<String> deviceList = NetUtil.getDeviceKey(SharedPreferencesUtils
                            .getString(getActivity(), "uid", ""));
                    Message msg = new Message();
                    msg.what = DEVICE_HANDLER_WHAT;
                    msg.obj = deviceList;
                    loopDeviceKeyHandler.sendMessage(msg);
                } else {
                    loopDeviceKeyHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public void getActivite() {
        // The caller has already dismissed devicePro. "激活" hands over to delActivite, and cancel
        // just closes the dialog.
        AlertDialog builder = new Builder(getActivity()).setTitle("设备需要激活")
                .setMessage("点击激活按钮跳转到短信发送界面发送短信激活码，发送成功后，请耐心等待激活结果。")
                .setPositiveButton("激活", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delActivite();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
        builder.show();
    }

    // 先调用删除激活
    public void delActivite() {
        // If NetUtil.checkNet is false, no message is sent and the flow ends silently.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (NetUtil.checkNet(getActivity())) {
                    String resultCode = NetUtil.getDelBack(SharedPreferencesUtils.getString(getActivity(), "uid", ""));
                    Message msg = new Message();
                    msg.what = DEVICE_HANDLER_WHAT;
                    msg.obj = resultCode;
                    delHandle.sendMessage(msg);
                }
            }
        }).start();
    }

    public void onlyDelActivite() {
        // Same server delete as delActivite, but the result is ignored. The manual SMS paths use
        // it because they open the SMS composer themselves.
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (NetUtil.checkNet(getActivity())) {
                    NetUtil.getDelBack(SharedPreferencesUtils.getString(getActivity(), "uid", ""));
                }
            }
        }).start();
    }

    /**
     * 组装短信信息
     */
    public String getMsgBody() {
        // The plain text is userid$username$imei$time, with the time as 12 digits in yyyyMMddHHmm.
        // Example: "42$u1$<imei>$" followed by those digits. It is DES-encrypted with the literal
        // key and prefixed with "KQJH$". If encryption fails, the empty string from new String()
        // is returned.
        String username = userInfo[0];
        String userid = userInfo[2];

        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = new Date();
        String dateTime = sp.format(date);

        String encrString = userid + "$" + username + "$" + imei + "$" + dateTime;
        String msgText = new String();

        try {
            msgText = "KQJH$" + DESUtils.DESEncrypt(encrString, "12345678");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgText;
    }

    public String getHandleMsgBody() {
        // Builds the same text as getMsgBody, without the "KQJH$" prefix. Returns null if
        // encryption fails. The manual SMS paths save this value locally as "deviceKey" before
        // sending.
        String username = userInfo[0];
        String userid = userInfo[2];

        TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = new Date();
        String dateTime = sp.format(date);

        String encrString = userid + "$" + username + "$" + imei + "$" + dateTime;
        String msgText = null;

        try {
            msgText = DESUtils.DESEncrypt(encrString, "12345678");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This switch looks only at resultCode, whatever the request code, so results from
        // SmsSendActivity are handled here. SENT_SUS opens a new progress dialog, resets nowtime
        // and starts polling. A failed send shows a toast, and a cancel is only logged.
        switch (resultCode) {
            case SmsSendActivity.SENT_FAULT:

                Toast.makeText(getActivity(), "发送短信激活失败，请重试。", Toast.LENGTH_LONG).show();
                break;
            case SmsSendActivity.SENT_SUS:
                pro = ProgressDialog.show(getActivity(), "提示",
                        "正在激活设备，请耐心等待，预计半分钟", false, false);
                pro.show();
                nowtime = System.currentTimeMillis();
                getLoopDeviceKey();
                break;
            case SmsSendActivity.SENT_CACEL:
                Log.e("SENT_CACEL", ":SENT_CACEL");

                break;
        }

        switch (requestCode) {
            // 处理二维码扫描结果
            case 6:
                // Request code 6 comes from doLogin. The scanner's text under "result_string" goes
                // to scanLogin. Missing data or extras are ignored.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("result_string");
                        scanLogin(result);

                    }
                }
                break;
        }
    }

    /**
     * Holds one inflated view per position in items, instead of reusing convertView. Each position
     * is inflated once per adapter instance, and handler creates a new instance on every refresh.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private HashMap<Integer, View> items = new HashMap<Integer, View>();
        private LayoutInflater inflater;

        public ImageAdapter(Context c) {
            mContext = c;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the outer listMenu each time, so the adapter always matches whatever list the
            // fragment currently holds.
            return listMenu.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GirdTemp temp;

            // A cached view is reused, but all the binding below runs again on each call, so icon,
            // badge and text follow the current listMenu row.
            if (items.get(position) == null) {

                convertView = inflater
                        .inflate(
                                R.layout.gridview_item,
                                null);

                temp = new GirdTemp();

                temp.phone_function_pic = (ImageView) convertView
                        .findViewById(R.id.function_view);
                temp.phone_function_name = (TextView) convertView
                        .findViewById(R.id.function_name);
                temp.function_text = (TextView) convertView
                        .findViewById(R.id.function_text);
                temp.using_corner = (TextView) convertView
                        .findViewById(R.id.using_corner);

                temp.no_function_text = (TextView) convertView
                        .findViewById(R.id.no_function_text);

                items.put(position, convertView);

                convertView.setTag(temp);

            } else {
                convertView = items.get(position);
                temp = (GirdTemp) convertView.getTag();

            }

            listMenu.get(position).getImgv();

            // An imgv of "0" means the entry has no custom icon. Otherwise stored bytes are
            // decoded. BitmapFactory.decodeByteArray returns null for bytes that are not an image,
            // and setImageBitmap(null) leaves the view empty.
            if (listMenu.get(position).getImgv().equalsIgnoreCase("0")) {
                temp.phone_function_pic.setImageResource(defaultIcon);
            } else {

                if (listMenu.get(position).getPhotobyte() != null
                        && listMenu.get(position).getPhotobyte().length != 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            listMenu.get(position).getPhotobyte(), 0,
                            listMenu.get(position).getPhotobyte().length);
                    temp.phone_function_pic.setImageBitmap(bitmap);
                } else {
                    temp.phone_function_pic.setImageResource(defaultIcon);
                }

            }

            final String iconId = listMenu.get(position).getId();

            // Entries "1812" and "1817" show a count badge: "sign_num" with Config.GET_SIGN_NUM,
            // and "approve_num" with Config.GET_APPROVE_NUM. The cached count is shown at once,
            // then a fresh count is requested. A request is sent on each getView call for these
            // positions.
            if ("1817".equals(iconId) || "1812".equals(iconId)) {
                temp.using_corner.setVisibility(View.VISIBLE);
                final HttpUtils http = new HttpUtils();
                int sign_num = 0;
                // 签到角标
                if ("1812".equals(iconId)) {
                    sign_num = SharedPreferencesUtils.getInt(getActivity(), "sign_num", 0);
                    if (SharedPreferencesUtils.getInt(getActivity(), "sign_num", 0) != 0) {
                        temp.using_corner.setVisibility(View.VISIBLE);
                        // Counts above 99 show "..."; for example, 150 shows "..." and 7 shows
                        // "7". A cached 0 hides the badge.
                        if (sign_num > 99) {
                            temp.using_corner.setText("...");
                        } else {
                            temp.using_corner.setText("" + sign_num);
                        }
                    } else {
                        temp.using_corner.setText("");
                        temp.using_corner.setVisibility(View.GONE);
                    }

                    // Clears xUtils' shared GET response cache so this request reaches the server
                    // and does not return an old count.
                    HttpUtils.sHttpCache.clear();
                    http.send(HttpRequest.HttpMethod.GET,
                            Config.GET_SIGN_NUM
                                    + "?id="
                                    + userInfo[2]
                                    + "&appkey="
                                    + Config.key
                                    .getAppKey(new String[]{userInfo[2]}),
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(
                                        HttpException arg0,
                                        String arg1) {
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    // Only all-digit responses of at most 100 characters are
                                    // parsed. Anything else hides the badge and leaves the cached
                                    // count unchanged. A failed request does nothing, so the
                                    // cached badge stays.
                                    if (result.length() > 100 || !result.matches("\\d+")) {
                                        temp.using_corner
                                                .setVisibility(View.GONE);

                                    } else {
                                        int num = Integer.parseInt(result);
                                        if (num > 0) {
                                            temp.using_corner
                                                    .setVisibility(View.VISIBLE);
                                            if (num > 99) {
                                                temp.using_corner.setText("...");
                                            } else {
                                                temp.using_corner.setText("" + num);
                                            }
                                        } else {
                                            temp.using_corner.setText("");
                                            temp.using_corner.setVisibility(View.GONE);
                                        }

                                        // The new count is saved so the next bind can show it
                                        // before its own request returns.
                                        SharedPreferencesUtils.saveInt(getActivity(), "sign_num", num);
                                    }
                                }
                            });

                } else {
                    int aprove_num = SharedPreferencesUtils.getInt(getActivity(), "approve_num", 0);
                    if (SharedPreferencesUtils.getInt(getActivity(), "approve_num", 0) != 0) {
                        temp.using_corner.setVisibility(View.VISIBLE);
                        if (aprove_num > 99) {
                            temp.using_corner.setText("...");
                        } else {
                            temp.using_corner.setText("" + aprove_num);
                        }
                    } else {
                        temp.using_corner.setText("");
                        temp.using_corner.setVisibility(View.GONE);
                    }
                    // Same cache clearing as in the sign branch, for the approval count request.
                    HttpUtils.sHttpCache.clear();
                    http.send(HttpRequest.HttpMethod.GET,
                            Config.GET_APPROVE_NUM
                                    + "?id="
                                    + userInfo[2]
                                    + "&appkey="
                                    + Config.key
                                    .getAppKey(new String[]{userInfo[2]}),
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(
                                        HttpException arg0,
                                        String arg1) {
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    // Same validation and display rules as the sign badge, stored
                                    // under "approve_num".
                                    if (result.length() > 100 || !result.matches("\\d+")) {
                                        temp.using_corner
                                                .setVisibility(View.GONE);

                                    } else {
                                        int num = Integer.parseInt(result);
                                        if (num > 0) {
                                            temp.using_corner
                                                    .setVisibility(View.VISIBLE);
                                            if (num > 99) {
                                                temp.using_corner.setText("...");
                                            } else {
                                                temp.using_corner.setText("" + num);
                                            }
                                        } else {
                                            temp.using_corner.setText("");
                                            temp.using_corner.setVisibility(View.GONE);
                                        }

                                        SharedPreferencesUtils.saveInt(getActivity(), "approve_num", num);
                                    }
                                }
                            });

                }

            } else {
                // Entries without a badge reset it, because a cached view may have shown one
                // before.
                temp.using_corner.setVisibility(View.GONE);
                temp.using_corner.setText("");
            }

            // A null description fails the second test, so it takes the else branch just like an
            // empty one. With a description, the title and description show on separate views.
            // Without one, the title moves to no_function_text, and phone_function_name becomes
            // INVISIBLE, which keeps its space.
            if (!"".equals(listMenu.get(position).getDescription())
                    && listMenu.get(position).getDescription() != null) {
                temp.no_function_text.setVisibility(View.GONE);
                temp.phone_function_name.setVisibility(View.VISIBLE);
                temp.no_function_text.setText("");
                temp.phone_function_name.setText(listMenu.get(position).getTitle());
                temp.function_text.setText(listMenu.get(position).getDescription());
            } else {
                temp.no_function_text.setVisibility(View.VISIBLE);
                temp.phone_function_name.setVisibility(View.INVISIBLE);
                temp.no_function_text.setText(listMenu.get(position).getTitle());
                temp.function_text.setText("");
            }

            return convertView;
        }

        /**
         * View holder stored as the cached view's tag, so views can be found again without
         * findViewById.
         */
        private class GirdTemp {
            TextView using_corner, phone_function_name, function_text, no_function_text;
            ImageView phone_function_pic;

            String id, menuType, url;
        }
    }

    public void DownloadImg(List<TestBody> list) {

        try {
            // Each icon comes from a fixed image path plus getImgurl(), with a 5-second connect
            // timeout. Only HTTP 200 responses are stored through UpdateMenuImgIcon; other codes
            // skip that entry.
            for (int i = 0; i < list.size(); i++) {
                URL url = null;

                Log.d("LoginActivity", "http://web.officeapp.example/hmservice/Images/micon/" + list.get(i).getImgurl() + "开始下载");

                url = new URL("http://web.officeapp.example/hmservice/Images/micon/"
                        + list.get(i).getImgurl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");

                InputStream inputStream = null;

                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();

                    byte[] photoByte = ConvertUtils.InputStreamToByte(inputStream);

                    Log.d("LoginActivity", list.get(i).getId() + "下载完成");

                    dbHelper.UpdateMenuImgIcon(list.get(i).getId(), photoByte);

                }

            }
        } catch (Exception ex) {
            // An exception ends the whole loop, so entries after the failing one are not fetched
            // in this run. handler is still notified by the caller.
            Log.d("LoginActivity", "下载异常" + ex.getMessage());
        }
    }

    public void ConfirmExit() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("退出");
        ad.setMessage("是否退出软件?");
        ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int i) {

                // Exits the app through MyApplication; "否" only closes the dialog.
                MyApplication.getInstance().exit();

            }
        });
        ad.setNegativeButton("否", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int i) {
                return;
            }
        });
        ad.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            // Closes the helper obtained in onCreateView.
            dbHelper.closeDatabase();
        }
    }

    /**
     * 进入通道打卡
     */
    private void startChannalActivity() {
        // Opens the channel check-in screen, used when isUsedCheck is false.
        Intent intent = new Intent(getActivity(), ChannalCheckInActivity.class);
        startActivity(intent);
    }

    private void requestPermission() {
        // Request code 108 must match the @PermissionSuccess and @PermissionFail annotations
        // below. PermissionGen uses it to choose doLogin or notice.
        PermissionGen.needPermission(BusinessActivity.this, 108, new String[]{
                Manifest.permission.CAMERA,
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The fragment receives the system callback, and PermissionGen needs it forwarded to call
        // the annotated method for this request code.
        PermissionGen.onRequestPermissionsResult(BusinessActivity.this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 108)
    public void doLogin() {
        Intent intent = new Intent(getActivity(), MyCaptureActivity.class);
        // Request code 6 is the one onActivityResult routes to scanLogin.
        startActivityForResult(intent, 6);
    }

    @PermissionFail(requestCode = 108)
    public void notice() {
        Toast.makeText(
                getActivity(),
                "未授权无法使用某些功能，请授权",
                Toast.LENGTH_LONG).show();
    }

    public void scanLogin(String data) {
        // Posts the scanned text and the stored "uid". A network failure shows a timeout toast. On
        // success, the XML reply is searched for a <boolean> element, and only the text "true"
        // counts as success; a missing element also counts as failure.
        HttpUtils http = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("data", data);
        param.addBodyParameter("oid", SharedPreferencesUtils.getString(getActivity(), "uid", ""));
        http.send(HttpRequest.HttpMethod.POST,
                "http://web.officeapp.example/hmservice/v3/MobileService.asmx/Scanning_Sign", param,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {
                        Toast.makeText(getActivity(), "网络链接超时，请检查网络", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = "";
                        try {
                            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                            InputStream in = new ByteArrayInputStream(responseInfo.result.getBytes());
                            parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式

                            int eventType = parser.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_DOCUMENT:

                                        break;
                                    case XmlPullParser.START_TAG:
                                        String tagName = parser.getName(); // 获取解析器当前指向的元素的名称
                                        if ("boolean".equals(tagName)) {
                                            // nextText moves the parser to the matching END_TAG,
                                            // so the next() below continues after it. If several
                                            // <boolean> elements appear, the last one decides.
                                            result = parser.nextText().toString().trim();
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                }
                                eventType = parser.next(); // 进入下一个元素并触发相应事件
                            }
                            if ("true".equals(result)) {
                                Toast.makeText(getActivity(), "扫描登录成功", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "扫描失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        } catch (XmlPullParserException e) {
                            // Parse or read errors are only printed, so the user sees no toast in
                            // that case.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
