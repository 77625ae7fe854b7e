/*
 * Settings screen for check-in and check-out reminders, which are stored on a server, plus two
 * upload actions: the device location and a local check log. On creation it reads the preference
 * flags and the check-in/out times, loads the user record from the database, and calls
 * setOrGetNotify(false) to fetch the saved reminder settings. Each toggle change or confirmed
 * picker value then calls setOrGetNotify(true), which posts the complete settings set again. The
 * three boolean flags and two minute counts serve both as on-screen state and as the request
 * payload. A location upload runs from the button click to onLocationChanged, then through
 * sendLbsHandle, which posts a space-separated message.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.Config;
import cn.daltara.util.FileService;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.TimeChangeUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.leaking.slideswitch.SlideSwitch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity registers itself as the location listener, so the location client created in the
 * send_address click handler delivers its fix to onLocationChanged on this class.
 */
public class AutoSettingActivity extends BaseActivity implements AMapLocationListener{

    private TextView backBtn;
    private SlideSwitch checkNotifyToggle;
    private SlideSwitch leaveNotifyToggle;
    private TextView preNotifyTime;
    private TextView afterLeaveNotifyTime;
    private RelativeLayout setCheckNotifyTime;
    private RelativeLayout setLeaveNotifyTime;
    private RelativeLayout self_check_station;
    private TextView station_text;
    private SlideSwitch weekendNotifyToggle;
    /**
     * These three flags mirror the server fields SignInStatus, SignOutStatus and WeekendStatus.
     * They are read by the fetch response and written by the toggle listeners.
     */
    private boolean checkNotifyIsOpen;
    private boolean leaveNotifyIsOpen;
    private boolean weekendNotifyIsOpen;
    /**
     * Minutes before check-in and after check-out. Both start at 10 until a fetch replaces them,
     * and the pickers keep them in the range 1 to 60.
     */
    private int preNotifyTimeNum = 10;
    private int afterLeaveNotifyTimeNum = 10;
    /**
     * Read once in initView, so onResume only sees the value from when the activity was created.
     */
    private boolean is_choose;
    private TextView send_address;
    private TextView send_check_history;
    /**
     * Progress dialog shared by the location upload and the log upload. Each click replaces the
     * previous reference.
     */
    private ProgressDialog prodialog;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * User record from the database. Index 2 is sent as userID and goes into the appkey; index 4
     * prefixes the log file name and the location message.
     */
    private String[] userInfo;
    /**
     * False means fetch the settings and true means upload them. The value is passed straight to
     * setOrGetNotify.
     */
    private boolean setOrGet = false;
    private DBHelper dbHelper;
    private String checkInTime;
    private String checkOutTime;
    /**
     * Progress dialog for the settings requests. setOrGetNotify reassigns it on each call, and its
     * callbacks dismiss it.
     */
    private ProgressDialog pro;

    LinearLayout slideTimeView;
    private boolean autoIsOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_setting);
        // The views must be bound before initView and setListener touch them.
        findViewById();
        initView();
        setListener();
    }

    private void findViewById() {
        backBtn = (TextView) findViewById(R.id.backBtn);
        checkNotifyToggle = (SlideSwitch) findViewById(R.id.checkNotifyToggle);
        leaveNotifyToggle = (SlideSwitch) findViewById(R.id.leaveNotifyToggle);
        preNotifyTime = (TextView) findViewById(R.id.preNotifyTime);
        afterLeaveNotifyTime = (TextView) findViewById(R.id.afterLeaveNotifyTime);
        setCheckNotifyTime = (RelativeLayout) findViewById(R.id.setCheckNotifyTime);
        setLeaveNotifyTime = (RelativeLayout) findViewById(R.id.setLeaveNotifyTime);
        self_check_station = (RelativeLayout) findViewById(R.id.self_check_station);
        station_text = (TextView) findViewById(R.id.station_text);
        weekendNotifyToggle = (SlideSwitch) findViewById(R.id.weekendNotifyToggle);
        send_address = (TextView) findViewById(R.id.send_address);
        send_check_history = (TextView) findViewById(R.id.send_check_history);
    }

    private void initView() {
        // When the flag is set, the station row is shown with the saved station name, or a default
        // text if none is saved.
        is_choose = SharedPreferencesUtils.getBoolean(getApplicationContext(),"is_choose",false);
        if(is_choose){
            self_check_station.setVisibility(View.VISIBLE);
            station_text.setText(SharedPreferencesUtils.getString(this,"station","未设置考勤地点"));
        }
        // Converts the stored hour and minute into the time string sent as SignInTime. Missing
        // preferences default to 0 and 0.
        checkInTime = TimeChangeUtil.changeHours(SharedPreferencesUtils.getInt(this,"checkin_h",0),
                SharedPreferencesUtils.getInt(this,"checkin_m",0));
        checkOutTime = TimeChangeUtil.changeHours(SharedPreferencesUtils.getInt(this, "checkout_h", 0),
                SharedPreferencesUtils.getInt(this,"checkout_m",0));
        dbHelper = DBHelper.getDBHelperInstance(this);
        // userInfo must be loaded before the setOrGetNotify call below, because that call reads
        // userInfo[2].
        userInfo = dbHelper.queryAllInfo();
        setOrGet = false;
        // The first request is a fetch, so the toggles and labels reflect the server state once it
        // answers.
        setOrGetNotify(setOrGet);
    }

    private void setListener() {
        self_check_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationTypeChooseActivity.actionStart(AutoSettingActivity.this);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkNotifyToggle.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The guard makes a repeated open() a no-op while the flag is already true, so no
                // duplicate upload is sent. The same applies if the fetch result sets the switch
                // state after the flag is already updated.
                if (!checkNotifyIsOpen){
                    checkNotifyIsOpen = true;
                    setCheckNotifyTime.setVisibility(View.VISIBLE);
                    setCheckNotifyTime.setClickable(true);
                    setCheckNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPress));
                    // The whole settings set is uploaded right after the flag flips, with no save
                    // button.
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
            @Override
            public void close() {
                if (checkNotifyIsOpen){
                    checkNotifyIsOpen = false;
                    setCheckNotifyTime.setClickable(false);
                    setCheckNotifyTime.setVisibility(View.GONE);
                    setCheckNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPressed));
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
        });
        leaveNotifyToggle.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (!leaveNotifyIsOpen){
                    leaveNotifyIsOpen = true;
                    setLeaveNotifyTime.setClickable(true);
                    setLeaveNotifyTime.setVisibility(View.VISIBLE);
                    setLeaveNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPress));
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
            @Override
            public void close() {
                if (leaveNotifyIsOpen){
                    leaveNotifyIsOpen = false;
                    setLeaveNotifyTime.setClickable(false);
                    setLeaveNotifyTime.setVisibility(View.GONE);
                    setLeaveNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPressed));
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
        });
        weekendNotifyToggle.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The weekend toggle has no time row, so it only flips the flag and uploads.
                if (!weekendNotifyIsOpen){
                    weekendNotifyIsOpen = true;
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
            @Override
            public void close() {
                if (weekendNotifyIsOpen){
                    weekendNotifyIsOpen = false;
                    setOrGet = true;
                    setOrGetNotify(setOrGet);
                }
            }
        });
        setCheckNotifyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Blocks a second click from opening another dialog. Every exit path of the dialog
                // below restores clickability.
                v.setClickable(false);
                NumberPicker mPicker = new NumberPicker(AutoSettingActivity.this);
                mPicker.setMinValue(1);
                mPicker.setMaxValue(60);
                mPicker.setValue(preNotifyTimeNum);
                // Snapshot of the current value, used to roll back if the dialog is not confirmed.
                final int oldNum = preNotifyTimeNum;
                mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        // The field changes live as the wheel turns. That is why cancel and
                        // dismiss must restore oldNum.
                        preNotifyTimeNum = newVal;
                    }
                });
                AlertDialog mAlertDialog = new AlertDialog.Builder(AutoSettingActivity.this)
                        .setTitle("设置提醒时间")
                        .setView(mPicker)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On confirm, the label is updated and the new minute count is
                                // uploaded with the other settings.
                                preNotifyTime.setText("上班前" + preNotifyTimeNum + "分钟");
                                v.setClickable(true);
                                setOrGet = true;
                                setOrGetNotify(setOrGet);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                preNotifyTimeNum = oldNum;
                                v.setClickable(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                preNotifyTimeNum = oldNum;
                                v.setClickable(true);
                            }
                        })
                        .create();
                mAlertDialog.show();
            }
        });
        setLeaveNotifyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mirrors the check-in picker but edits afterLeaveNotifyTimeNum, with the same
                // rollback through oldNum.
                v.setClickable(false);
                NumberPicker mPicker = new NumberPicker(AutoSettingActivity.this);
                mPicker.setMinValue(1);
                mPicker.setMaxValue(60);
                mPicker.setValue(afterLeaveNotifyTimeNum);
                final int oldNum = afterLeaveNotifyTimeNum;
                mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        afterLeaveNotifyTimeNum = newVal;
                    }
                });
                AlertDialog mAlertDialog = new AlertDialog.Builder(AutoSettingActivity.this)
                        .setTitle("设置提醒时间")
                        .setView(mPicker)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                afterLeaveNotifyTime.setText("下班后" + afterLeaveNotifyTimeNum + "分钟");
                                v.setClickable(true);
                                setOrGet = true;
                                setOrGetNotify(setOrGet);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                afterLeaveNotifyTimeNum = oldNum;
                                v.setClickable(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                afterLeaveNotifyTimeNum = oldNum;
                                v.setClickable(true);
                            }
                        })
                        .create();
                mAlertDialog.show();
            }
        });
        // These rows start clickable. Their visibility is decided later by the fetch result, based
        // on the matching flags.
        setCheckNotifyTime.setClickable(true);
        setCheckNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPress));

        setLeaveNotifyTime.setClickable(true);
        setLeaveNotifyTime.setBackgroundColor(getResources().getColor(R.color.notifyPress));

        send_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until the location handler or one of its request callbacks
                // dismisses it.
                prodialog = ProgressDialog.show(AutoSettingActivity.this, "提示", "正在上传位置");
                prodialog.show();
                locationClient = new AMapLocationClient(AutoSettingActivity.this);
                locationOption = new AMapLocationClientOption();
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // A single fix is requested, so onLocationChanged is expected once per click.
                // setGpsFirst(false) lets a network fix satisfy the request.
                locationOption.setOnceLocation(true);
                locationOption.setGpsFirst(false);
                locationClient.setLocationListener(AutoSettingActivity.this);
                locationClient.setLocationOption(locationOption);
                // The result arrives asynchronously in onLocationChanged, not here.
                locationClient.startLocation();
            }
        });
        send_check_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prodialog = ProgressDialog.show(AutoSettingActivity.this, "提示", "正在上传考勤日志");
                prodialog.show();
                HttpUtils http = new HttpUtils();
                // Timestamp pattern used inside the uploaded file name.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
                RequestParams params = new RequestParams("UTF-8");
                // An empty file read counts as no local log. The dialog is closed at once and no
                // request is sent.
                if("".equals(FileService.readFile(FileService.getFileName("oacheck")))){
                    Toast.makeText(AutoSettingActivity.this, "本地无该文件", Toast.LENGTH_LONG).show();
                    prodialog.dismiss();
                }else {
                    params.addBodyParameter("FileByte", FileService.readFile(FileService.getFileName("oacheck")));
                    // The file name is userInfo[4], then the formatted current time, then
                    // oacheck.txt. For example, a record value X uploaded at 10:05:30 becomes X
                    // followed by the date and that time, then oacheck.txt.
                    params.addBodyParameter("FileName", userInfo[4] + sd.format(new Date(System.currentTimeMillis())) + "oacheck.txt");
                    http.send(HttpRequest.HttpMethod.POST, Config.SEND_CHECK_HISTORY, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Both outcomes dismiss the progress dialog and report the result with
                            // a toast.
                            prodialog.dismiss();
                            e.getExceptionCode();
                            Toast.makeText(AutoSettingActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
                        }

                        @SuppressWarnings("unused")
                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            prodialog.dismiss();
                            String result = response.result;
                            Toast.makeText(AutoSettingActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts this screen from any Context.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AutoSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the station name after returning from StationTypeChooseActivity, which may
        // have saved a new station.
        if(is_choose){
            self_check_station.setVisibility(View.VISIBLE);
            station_text.setText(SharedPreferencesUtils.getString(this,"station","未设置考勤地点"));
        }
    }

    /**
     * @param isSet false 为获取 true 为设置
     */

    public void setOrGetNotify(final boolean isSet){
        // A new HttpUtils and parameter set are built on each call. The final isSet is captured by
        // the callback to choose the message and whether to parse the reply.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams("utf-8");
        String url = new String();
        if (isSet){
            pro = ProgressDialog.show(this,"提示","正在上传设置",true,true);
            url = Config.ADD_NOTIFY_SETTING;
            // Every upload sends all eight values, not just the one that changed.
            params.addBodyParameter("userID",userInfo[2]);
            params.addBodyParameter("SignInTime",checkInTime);
            params.addBodyParameter("SignOutTime", checkOutTime);
            params.addBodyParameter("SignInRemandTime","" + preNotifyTimeNum);
            params.addBodyParameter("SignoutRemandTime","" + afterLeaveNotifyTimeNum);
            params.addBodyParameter("SignInStatus",checkNotifyIsOpen ? "1" : "0");
            params.addBodyParameter("SignOutStatus",leaveNotifyIsOpen ? "1" : "0");
            params.addBodyParameter("WeekendStatus",weekendNotifyIsOpen ? "1" : "0");
            // The appkey is computed over the same values, in the same order, as the body fields
            // above. If a field changes, this array must change with it.
            params.addBodyParameter("appkey", Config.key.getAppKey(new String[]{userInfo[2],
                    checkInTime,checkOutTime,"" + preNotifyTimeNum, "" + afterLeaveNotifyTimeNum,checkNotifyIsOpen ? "1" : "0",
                    leaveNotifyIsOpen ? "1" : "0",weekendNotifyIsOpen ? "1" : "0"}));
        }else{
            pro = ProgressDialog.show(this,"提示","正在获取设置信息",true,true);
            url = Config.GET_NOTIFY_SETTING;
            params.addBodyParameter("userID",userInfo[2]);
            // A fetch sends only the user ID, and its appkey is derived from that ID alone.
            params.addBodyParameter("appkey",Config.key.getAppKey(new String[]{userInfo[2]}));
        }
        pro.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                pro.dismiss();
                if (isSet){
                    Toast.makeText(AutoSettingActivity.this,"设置失败",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(AutoSettingActivity.this,"获取设置信息失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pro.dismiss();
                String result = responseInfo.result;
                if (isSet){
                    Toast.makeText(AutoSettingActivity.this,"设置成功",Toast.LENGTH_LONG).show();
                }else{
                    // The reply is XML. Each string element's text overwrites result, so the last
                    // one wins. If parsing fails, result keeps the raw reply for the JSON step.
                    ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
                    XmlPullParser pa = Xml.newPullParser();
                    try {
                        pa.setInput(in,"UTF-8");
                        int state = pa.getEventType();
                        while (state != XmlPullParser.END_DOCUMENT){
                            if (state == XmlPullParser.START_TAG){
                                if ("string".equals(pa.getName())){
                                    result = pa.nextText().toString().trim();
                                }
                            }
                            state = pa.next();
                        }
                        in.close();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The JSON text is an array whose first object holds the settings. On a
                        // JSONException, the fields assigned before the failing key keep their new
                        // values and the rest keep the old ones.
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        checkNotifyIsOpen = jsonObject.getString("SignInStatus").equals("1");
                        leaveNotifyIsOpen = jsonObject.getString("SignOutStatus").equals("1");
                        weekendNotifyIsOpen = jsonObject.getString("WeekendStatus").equals("1");
                        preNotifyTimeNum = Integer.parseInt(jsonObject.getString("SignInRemandTime"));
                        afterLeaveNotifyTimeNum = Integer.parseInt(jsonObject.getString("SignoutRemandTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The UI is refreshed from the fields even when parsing failed, so the current
                    // values are shown.
                    checkNotifyToggle.setState(checkNotifyIsOpen);
                    leaveNotifyToggle.setState(leaveNotifyIsOpen);
                    weekendNotifyToggle.setState(weekendNotifyIsOpen);
                    preNotifyTime.setText("上班前"+ preNotifyTimeNum + "分钟");
                    afterLeaveNotifyTime.setText("下班后" + afterLeaveNotifyTimeNum + "分钟");
                    // Each time row is visible only while its reminder is on, matching the toggle
                    // listeners.
                    if (checkNotifyIsOpen){
                        setCheckNotifyTime.setVisibility(View.VISIBLE);
                    }else{
                        setCheckNotifyTime.setVisibility(View.GONE);
                    }
                    if (leaveNotifyIsOpen){
                        setLeaveNotifyTime.setVisibility(View.VISIBLE);
                    }else{
                        setLeaveNotifyTime.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The handler is created during construction on the main thread. Location results are
     * therefore processed there, where the views and toasts can be touched.
     */
    Handler sendLbsHandle = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            AMapLocation location = (AMapLocation) msg.obj;
            String sendMsg;
            double mLongitude ,mLatitude;
            String address;
            mLongitude = location.getLongitude();// 获取经度
            mLatitude = location.getLatitude();// 获取纬度
            address = location.getAddress();// 获取位置详细信息

            // A longitude of exactly 0 is treated as a failed fix. The dialog is closed and the
            // network hint is shown.
            if (mLongitude == 0){
                prodialog.dismiss();
                Toast.makeText(AutoSettingActivity.this,"未定位成功，请检查网络",Toast.LENGTH_LONG).show();
            }else{
                HttpUtils http = new HttpUtils();
                // Space-separated message: PushLocationInfo, longitude, latitude, address,
                // userInfo[4], then the stored uid, or an empty string if none. For longitude
                // 116.4 and latitude 39.9, it begins with PushLocationInfo 116.4 39.9.
                sendMsg = "PushLocationInfo " + mLongitude + " " + mLatitude + " " + address
                        + " " + userInfo[4] + " "
                        + SharedPreferencesUtils.getString(AutoSettingActivity.this,"uid","");
                RequestParams params = new RequestParams("UTF-8");
                params.addBodyParameter("msg",sendMsg);
                // The single msg field is posted to a fixed service endpoint. Both callbacks
                // dismiss the dialog that the click handler opened.
                http.send(HttpRequest.HttpMethod.POST, "http://oa.example/oaservice/service/UserServices.asmx/PushMsg", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        prodialog.dismiss();
                        Toast.makeText(AutoSettingActivity.this,"上传位置失败，请稍后再试",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        prodialog.dismiss();
                        Toast.makeText(AutoSettingActivity.this,"上传位置成功",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored, so the progress dialog stays open in that case.
        if (aMapLocation != null) {
            // Hands the fix to sendLbsHandle instead of handling it here.
            Message msg = new Message();
            msg.obj = aMapLocation;
            sendLbsHandle.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only after a location upload was started, hence the null check.
        // Releasing it here stops location updates once the screen is gone.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
