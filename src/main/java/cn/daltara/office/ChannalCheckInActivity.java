/*
 * Runs the field-staff check-in screen: it picks a partner store, tracks the device's position
 * against that store's point and radius, and posts sign-in or sign-out records to the server.
 * Startup chains three steps: server time is fetched first, then the partner list, and only then
 * are the sign buttons wired. A sign-out with a job note first posts the note, then uploads each
 * photo in the picture folder as Base64 chunks on worker threads, and finally sends the sign-out
 * record. Location fixes, timer ticks and upload progress reach the UI thread through Handlers
 * that write shared fields such as the current position, the clock text and the upload counters.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.CheckMsg;
import cn.daltara.entity.ChannalHistoryLocation;
import cn.daltara.entity.ChannalLocation;
import cn.daltara.office.adapter.ChannalHistoryAdapter;
import cn.daltara.office.adapter.ChannalLocationAdapter;
import cn.daltara.office.adapter.ChannalPicAdapter;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.Config;
import cn.daltara.util.FileService;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.TimeChangeUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own AMap location listener, map location source, click listener and text watcher for
 * the job-detail box, so all of those callbacks land in this one instance.
 */
public class ChannalCheckInActivity extends BaseActivity implements AMapLocationListener, LocationSource,
        View.OnClickListener, TextWatcher {
    private TextView channalBackBtn;
    private Button channalMapviewBackBtn;
    private Button see_channal_mapview;
    private Button channalRefreshBtn;
    private Button channal_sign_in_btn;
    private Button channal_sign_out_btn;
    private TextView channalWhichDay;
    private TextView channalWhatDay;
    private TextView channalBeiJinTime;
    private EditText channal_edit;
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    // 声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    // 声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    private TextView channal_distance;
    private TextView channal_check_address;
    private MapView channal_mapview;

    private RelativeLayout channal_relative;

    // 上传图片的固定路径
    private File mImgDir;
    private String dayResult = null;
    /**
     * Filled by getTime(Date): index 0 month/day text, 1 weekday number, 2 hour, 3 minute, 4 the
     * running "HH:mm:ss" clock string that the timer keeps rewriting.
     */
    private ArrayList<String> timeResultList;

    private double longitude;
    private double latitude;
    /**
     * Allowed radius in metres around the chosen store; a sign attempt passes only when the
     * snapshot distance is at or below it (default 300).
     */
    private int distance;
    private String channalAddress;
    private String partnerName;

    private DBHelper dbHelper;
    private String guid;
    private HttpUtils http;
    private String[] userInfo;
    private String cid;
    private String imei;
    private double the_mLongitude;
    private double the_mLatitude;
    private String the_address;
    /**
     * Server time as minutes since midnight, e.g. 09:30 gives 9*60+30 = 570.
     */
    private int timeResult;
    private CheckMsg checkMsg;
    private ProgressDialog proDialog;
    private double mLongitude;
    private double mLatitude;
    private String address;
    private AMap aMap;
    private ArrayList<ChannalLocation> locationList;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Live straight-line distance from the latest fix to the store, recomputed on every fix;
     * suddenly_distance below is the copy frozen when a sign button is tapped.
     */
    private int the_distance;
    private int suddenly_distance;
    private Vibrator vibrator;

    private GridView channal_pic_grid;
    private ChannalPicAdapter channalPicAdapter;
    private EditText channal_job_detail;
    private ChannalLocationAdapter channalAdapter;
    private ListView channalList;
    /**
     * Row last tapped in the partner dialog; it keeps its previous value (0 at first) if the user
     * confirms without tapping.
     */
    int the_position;
    private TextView channal_record;
    private ChannalHistoryAdapter channalHistoryAdapter;
    Timer timer;
    private ArrayList<ChannalHistoryLocation> historyLocationList;
    /**
     * 0 means sign-in and 1 means sign-out; it is set by the button handlers and read by isCheck
     * and check, and it starts at 9 until either button is used.
     */
    int type = 9;
    private String Partner_ID = "";

    private PendingIntent mPendingIntent;

    private String rootUrl = Environment.getExternalStorageDirectory() + "";

    /**
     * File names, not full paths, found in the picture folder; rebuilt by initAdapter and used to
     * decide both the upload count and when sign-out may proceed.
     */
    private ArrayList<String> pathList;
    /**
     * Index of the next picture to hand to a new upload thread; handler case 11 only proceeds when
     * it equals pathList.size().
     */
    private int curMaxIndex = 0;
    /**
     * Count of finished picture uploads, shared across worker threads, so it is atomic; reset to 0
     * before each batch.
     */
    private AtomicInteger uploaded = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before the MapView receives onCreate, and getMap is only valid after
        // that call; initView then needs aMap for setUpMap and DestinationMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channal_check_in);

        findViewById();
        channal_mapview.onCreate(savedInstanceState);// 此方法必须重写
        aMap = channal_mapview.getMap();
        initView();
        setListener();

    }

    // 找控件
    private void findViewById() {
        channalBackBtn = (TextView) findViewById(R.id.channalBackBtn);
        channalMapviewBackBtn = (Button) findViewById(R.id.channalMapviewBackBtn);
        channalRefreshBtn = (Button) findViewById(R.id.channalRefreshBtn);
        channal_sign_in_btn = (Button) findViewById(R.id.channal_sign_in_btn);
        channal_sign_out_btn = (Button) findViewById(R.id.channal_sign_out_btn);
        see_channal_mapview = (Button) findViewById(R.id.see_channal_mapview);

        channalWhichDay = (TextView) findViewById(R.id.channalWhichDay);
        channalWhatDay = (TextView) findViewById(R.id.channalWhatDay);
        channalBeiJinTime = (TextView) findViewById(R.id.channalBeiJinTime);

        channal_edit = (EditText) findViewById(R.id.channal_edit);

        channal_distance = (TextView) findViewById(R.id.channal_distance);
        channal_check_address = (TextView) findViewById(R.id.channal_check_address);
        channal_mapview = (MapView) findViewById(R.id.channal_mapview);
        channal_relative = (RelativeLayout) findViewById(R.id.channal_relative);
        channal_pic_grid = (GridView) findViewById(R.id.channal_pic_grid);
        channal_job_detail = (EditText) findViewById(R.id.channal_job_detail);
        channal_record = (TextView) findViewById(R.id.channal_record);
    }

    private void initView() {
        initAdapter();
        // Restores the unsent job note saved by afterTextChanged and puts the cursor at the end of
        // the trimmed text.
        channal_job_detail.setText(SharedPreferencesUtils.getString(this, "channalJobDetail", ""));
        channal_job_detail.setSelection(channal_job_detail.getText().toString().trim().length());
        setUpMap();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        http = new HttpUtils();
        channalRefreshBtn.setVisibility(View.GONE);
        guid = SharedPreferencesUtils.getString(this, "uid", "");
        // Coordinates are stored as strings in preferences, so they are parsed back here; a
        // missing value becomes 0.0.
        mLongitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "mLongitude", "0"));
        mLatitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "mLatitude", "0"));
        latitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "channalLatitude", "0"));
        longitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "channalLongitude", "0"));
        // Restores the last chosen store so the screen works without reopening the partner dialog;
        // the defaults apply until one is chosen.
        distance = SharedPreferencesUtils.getInt(this, "channalDistance", 300);
        channalAddress = SharedPreferencesUtils.getString(this, "channalAddress", "当前未设置考勤位置");
        partnerName = SharedPreferencesUtils.getString(this, "partnerName", "合作商名称");
        Partner_ID = SharedPreferencesUtils.getString(this, "Partner_ID", "");
        // With no saved partner the distance label stays hidden; the sign buttons treat an empty
        // label as "still locating".
        if ("".equals(SharedPreferencesUtils.getString(this, "partnerName", ""))) {
            channal_distance.setVisibility(View.GONE);
        }
        DestinationMap();
        dbHelper = DBHelper.getDBHelperInstance(this);
        userInfo = dbHelper.queryAllInfo();
        // The loading dialog is dismissed later by the partner-list callbacks or on a time-request
        // failure.
        proDialog = ProgressDialog.show(this, "提示", "正在加载数据...", false, true);
        proDialog.setCanceledOnTouchOutside(true);
        // Starts the time → partner-list chain; the sign buttons stay without listeners until the
        // time arrives.
        getTime();
        // The preference key is prefixed by the first field returned from the local user table.
        cid = SharedPreferencesUtils.getString(this, userInfo[0] + "_cid", "");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        // 设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        // Continuous fixes every 2000 ms with mock locations refused; each fix goes to
        // onLocationChanged.
        locationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    private void setListener() {
        channalBackBtn.setOnClickListener(this);
        channalMapviewBackBtn.setOnClickListener(this);
        see_channal_mapview.setOnClickListener(this);
        channal_edit.setOnClickListener(this);
        channal_job_detail.addTextChangedListener(this);
        channal_record.setOnClickListener(this);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map hands over its listener here; lbsHandler forwards every fix to it so the map's
        // own location dot moves.
        mListener = listener;
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onResume() {
        super.onResume();
        channal_mapview.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        channal_mapview.onDestroy();
        // The clock timer exists only after the server time arrived, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        channal_mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        channal_mapview.onSaveInstanceState(outState);
    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channalBackBtn:
                finish();
                break;
            case R.id.channalMapviewBackBtn:
                channal_relative.setVisibility(View.VISIBLE);
                channal_mapview.setVisibility(View.GONE);
                channalBackBtn.setVisibility(View.VISIBLE);
                channalMapviewBackBtn.setVisibility(View.GONE);
                break;
            case R.id.channal_record:
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", Config.CHANNAL_HISTORY_LIST);
                startActivity(intent);
                break;
            case R.id.channal_edit:
                // A fresh list view is inflated for each dialog, but it reuses the adapter built
                // from the last partner-list response.
                View dialog_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_listview, null);
                channalList = (ListView) dialog_view.findViewById(R.id.channal_address_list);
                channalList.setAdapter(channalAdapter);
                channalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only records the row; the values are read when the dialog's confirm
                        // button is pressed.
                        the_position = position;
                        channalList.setSelector(android.R.color.holo_orange_light);
                    }
                });
                // Without a loaded partner list no dialog is shown, so tapping the field does
                // nothing.
                if (locationList != null && !locationList.isEmpty()) {
                    final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择合作商").setView(dialog_view)
                            .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Copies the chosen store into the fields and into
                                    // preferences, so it survives restarts; the shown distance
                                    // updates at the next location fix.
                                    latitude = locationList.get(the_position).getLocationLat();
                                    longitude = locationList.get(the_position).getLocationLng();
                                    distance = locationList.get(the_position).getDistance();
                                    channalAddress = locationList.get(the_position).getADDR();
                                    partnerName = locationList.get(the_position).getPARTNER_NAME();
                                    Partner_ID = locationList.get(the_position).getID() + "";
                                    SharedPreferencesUtils.saveString(ChannalCheckInActivity.this, "channalLatitude",
                                            latitude + "");
                                    SharedPreferencesUtils.saveString(ChannalCheckInActivity.this, "channalLongitude",
                                            longitude + "");
                                    SharedPreferencesUtils.saveInt(ChannalCheckInActivity.this, "channalDistance",
                                            distance);
                                    SharedPreferencesUtils.saveString(ChannalCheckInActivity.this, "channalAddress",
                                            channalAddress);
                                    SharedPreferencesUtils.saveString(ChannalCheckInActivity.this, "partnerName",
                                            partnerName);
                                    SharedPreferencesUtils.saveString(ChannalCheckInActivity.this, "Partner_ID",
                                            Partner_ID);
                                    // Shows the distance label again, since it was hidden when no
                                    // partner had been saved.
                                    channal_distance.setVisibility(View.VISIBLE);
                                    DestinationMap();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    dialog.show();
                }
                break;
            case R.id.channal_sign_in_btn:
                // The label is filled only by lbsHandler, so empty text means no fix has arrived
                // yet.
                if ("".equals(channal_distance.getText().toString().trim())) {
                    Toast.makeText(this, "正在定位中……", Toast.LENGTH_LONG).show();
                } else {
                    // Freezes the position, address and distance at tap time, so fixes arriving
                    // while the confirm dialog is open don't change what gets sent.
                    the_mLongitude = mLongitude;
                    the_mLatitude = mLatitude;
                    the_address = address;
                    suddenly_distance = the_distance;
                    type = 0;
                    AlertDialog inBuilder = new AlertDialog.Builder(this).setTitle("提示").setMessage("确认签到吗")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getDistance();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    inBuilder.show();
                }
                break;
            case R.id.channal_sign_out_btn:
                if ("".equals(channal_distance.getText().toString().trim())) {
                    Toast.makeText(this, "正在定位中……", Toast.LENGTH_LONG).show();
                } else {
                    the_mLongitude = mLongitude;
                    the_mLatitude = mLatitude;
                    the_address = address;
                    suddenly_distance = the_distance;
                    type = 1;
                    AlertDialog outBuilder = new AlertDialog.Builder(this).setTitle("提示").setMessage("确认签退吗")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getDistance();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    outBuilder.show();
                }
                break;
            case R.id.see_channal_mapview:
                channal_relative.setVisibility(View.GONE);
                channal_mapview.setVisibility(View.VISIBLE);
                channalBackBtn.setVisibility(View.GONE);
                channalMapviewBackBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 得到北京时间
    public void getTime() {
        // Runs the loading dialog again for the server-time request; the field is reassigned later
        // by getDistance for uploads.
        proDialog.show();
        String paraInfo = "http://web.oa-service.example/oaservice/Service/Sign.asmx/GETInfoV1" + "?uid=" + this.guid
                + "&appkey=" + Key.getAppKey(this.guid);
        http.send(HttpRequest.HttpMethod.GET, paraInfo, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(ChannalCheckInActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG).show();
                proDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                try {
                    // Each response is XML whose string element wraps a JSON text; the loop
                    // replaces result with that element's trimmed content, and if no such element
                    // exists result stays as the raw reply.
                    XmlPullParser parser = Xml.newPullParser();
                    InputStream in = new ByteArrayInputStream(result.getBytes());
                    parser.setInput(in, "UTF-8");
                    int type = parser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if ("string".equals(parser.getName())) {
                                    result = parser.nextText().toString().trim();
                                }
                                break;
                        }
                        type = parser.next();
                    }

                    // Expects a servertime value such as "2000-01-01 09:30:00"; any parse error is
                    // only printed, which leaves the loading dialog up and the buttons unwired.
                    JSONObject json = new JSONObject(result);
                    String service_time = json.getString("servertime");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date nowDate = format.parse(service_time);

                    // Fills the clock first and then asks for the partner list, so the two
                    // requests run one after the other.
                    getTime(nowDate);
                    getDialogAddress();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getTime(Date nowDate) {
        // Uses the server time rather than the device clock so every displayed part comes from the
        // same Date.
        timeResultList = new ArrayList<String>();
        timeResultList.add((nowDate.getMonth() + 1) + "月" + nowDate.getDate() + "日");// 月日
        // Date.getDay returns 0 for Sunday through 6 for Saturday, which is why the switch's
        // default case stands for Sunday.
        timeResultList.add(nowDate.getDay() + "");// 星期几
        timeResultList.add(nowDate.getHours() + "");// 小时
        timeResultList.add(nowDate.getMinutes() + "");// 分钟
        timeResultList.add(TimeChangeUtil.changeHours(Integer.parseInt(nowDate.getHours() + ""),
                Integer.parseInt(nowDate.getMinutes() + ""))
                + ":" + TimeChangeUtil.changeSeconds(nowDate.getSeconds()));
        switch (Integer.parseInt(timeResultList.get(1))) {
            case 1:
                dayResult = "星期一";
                break;
            case 2:
                dayResult = "星期二";
                break;
            case 3:
                dayResult = "星期三";
                break;
            case 4:
                dayResult = "星期四";
                break;
            case 5:
                dayResult = "星期五";
                break;
            case 6:
                dayResult = "星期六";
                break;
            default:
                dayResult = "星期日";
        }
        channalWhatDay.setText(dayResult);
        channalWhichDay.setText(timeResultList.get(0));
        // Example: 14:05 becomes 14*60 + 5 = 845 in timeResult.
        int i = Integer.parseInt(timeResultList.get(2)) * 60;// 小时数转换成分钟
        timeResult = Integer.parseInt(timeResultList.get(3)) + i;
        channalBeiJinTime.setText(timeResultList.get(4));
        // A daemon timer ticking each second after a one-second delay; it advances the clock
        // string rather than reading device time.
        timer = new Timer(true);
        timer.schedule(timerTask, 1000, 1000);
        // Sign buttons become active only here, after the server time has been shown.
        channal_sign_in_btn.setOnClickListener(this);
        channal_sign_out_btn.setOnClickListener(this);
    }

    // 获取合作商列表
    private void getDialogAddress() {
        RequestParams params = new RequestParams("UTF-8");
        // Clears the client's response cache so the partner list is fetched anew on each load.
        http.sHttpCache.clear();
        params.addBodyParameter("userID", userInfo[2]);
        params.addBodyParameter("appkey", Key.getAppKey(userInfo[2]));
        http.send(HttpRequest.HttpMethod.POST,
                "http://web.partner-service.example/hmservice/v3/MobileService.asmx/GetTabPartnerChannelV1", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                proDialog.dismiss();
                Toast.makeText(ChannalCheckInActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    InputStream in = new ByteArrayInputStream(result.getBytes());
                    parser.setInput(in, "UTF-8");
                    int type = parser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if ("string".equals(parser.getName())) {
                                    result = parser.nextText().toString().trim();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An empty unwrapped reply means the user has no partners, and locationList then
                // stays null.
                if ("".equals(result)) {
                    proDialog.dismiss();
                    Toast.makeText(ChannalCheckInActivity.this, "您没有合作商", Toast.LENGTH_LONG).show();
                } else {
                    Type listType = new TypeToken<ArrayList<ChannalLocation>>() {
                    }.getType();

                    Gson gson = new Gson();

                    // The JSON array is mapped to ChannalLocation objects by Gson, then fed to the
                    // adapter the partner dialog uses.
                    locationList = gson.fromJson(result, listType);
                    channalAdapter = new ChannalLocationAdapter(locationList, ChannalCheckInActivity.this);
                    proDialog.dismiss();
                }
            }
        });
    }

    public void DestinationMap() {
        channal_edit.setText(partnerName);
        channal_check_address.setText(channalAddress);
        // Shows the stored name and address, starts an asynchronous reverse-geocode query for the
        // store point, and redraws the map.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 0f, GeocodeSearch.AMAP);
        GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
        // 异步逆地理编码查询
        geocoderSearch.getFromLocationAsyn(query);
        // Clearing the map first leaves only one store marker after each change of store.
        aMap.clear();
        // 在考勤位置添加标记
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        aMap.addMarker(options);
    }

    private void getDistance() {
        // Reads the saved name, not the field, so a user who never confirmed a partner can't sign.
        if ("".equals(SharedPreferencesUtils.getString(this, "partnerName", ""))) {
            proDialog.dismiss();
            Toast.makeText(this, "未选择合作商，无法考勤", Toast.LENGTH_LONG).show();
        } else {
            // Replaces the loading dialog with a non-cancelable upload dialog that the result
            // paths dismiss.
            proDialog = ProgressDialog.show(this, "提示", "正在上传数据中...", false, false);
            proDialog.show();
            // Example: snapshot 250 m with a 300 m radius passes; 320 m fails with the out-of-area
            // message.
            if (suddenly_distance <= distance) {
                isCheck(1);
            } else {
                isCheck(0);
            }
        }
    }

    private void isCheck(final int status) {
        // Status 0 means out of range and stops here; any other status builds the record from the
        // frozen position and the store.
        if (status == 0) {
            proDialog.dismiss();
            Toast.makeText(getApplicationContext(), "不在区域，无法考勤", Toast.LENGTH_SHORT).show();
        } else if (status != 0) {
            checkMsg = new CheckMsg(this.guid, the_mLongitude, the_mLatitude, 0, "", the_address, cid, imei,
                    suddenly_distance, longitude, latitude, "", Partner_ID);
            // Sign-in posts the record at once; sign-out must first satisfy the note and photo
            // rules below.
            if (type == 0) {
                check(checkMsg);
            } else {
                // Sign-out needs a non-empty note plus one to three photos; more than three
                // photos, or an empty note, ends on the "incomplete" message.
                if (pathList.size() > 0 && pathList.size() <= 3 && !"".equals(channal_job_detail.getText().toString().trim())) {
                    sendJobDetail();
                } else if (pathList.size() == 0 && !"".equals(channal_job_detail.getText().toString().trim())) {
                    curMaxIndex = 0; // no upload this time, whatever an earlier sign-out sent
                    handler.sendEmptyMessage(11);
                } else {
                    proDialog.dismiss();
                    Toast.makeText(this, "信息未填写完毕，请添加", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    public void check(final CheckMsg checkMsg) {

        RequestParams params = new RequestParams("UTF-8");
        // A blank or missing address is replaced by a fixed placeholder text before sending.
        String changeAddress = "";
        if (checkMsg.getAddress() != null && !"".equals(checkMsg.getAddress())) {
            changeAddress = checkMsg.getAddress();
        } else {
            changeAddress = "未定位到具体位置";
        }

        // The JSON is built by concatenation; only the address and partner name go through
        // JSONObject.quote, while the numbers and Partner_ID are inserted as they are.
        String tmp = "{\"uid\":\"" + checkMsg.getUid() + "\"," + "\"Longitude\":" + checkMsg.getLongitude() + ","
                + "\"Latitude\":" + checkMsg.getLatitude() + "," + "\"Type\":" + type + "," + "\"Note\":\"\","
                + "\"address\":" + JSONObject.quote(changeAddress) + "," + "\"CID\":\"" + checkMsg.getCID() + "\","
                + "\"IMEI\":\"" + checkMsg.getIMEI() + "\"," + "\"Distance\":" + checkMsg.getDistance() + ","
                + "\"Partner_Name\":" + JSONObject.quote(partnerName) + "," + "\"LongitudeStore\":" + longitude + ","
                + "\"latitudeStore\":" + latitude + "," + "\"Partner_ID\":" + Partner_ID + "}";
        params.addBodyParameter("tmp", tmp);
        params.addBodyParameter("appkey", Key.getAppKey(SharedPreferencesUtils.getString(this, "uid", "")));
        http.send(HttpRequest.HttpMethod.POST,
                "http://web.oa-service.example/oaservice/service/Sign.asmx/SignOnChannelManagerV1", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                proDialog.dismiss();
                Toast.makeText(ChannalCheckInActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The upload dialog is dismissed before parsing, so any outcome below, even a
                // parse error, leaves it closed.
                proDialog.dismiss();
                String result = responseInfo.result;
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    InputStream in = new ByteArrayInputStream(result.getBytes());
                    parser.setInput(in, "UTF-8");
                    int type = parser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if ("string".equals(parser.getName())) {
                                    result = parser.nextText().toString().trim();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The parser loop's local type lives only inside the first try block, so type
                // below is the activity's sign-in/sign-out field again.
                try {
                    JSONObject obj = new JSONObject(result);
                    if ("0000".equals(obj.get("status"))) {
                        String sign;
                        // Status "0000" is success, "0001" a repeat sign at the same store, "0002"
                        // a server error; any other status shows nothing.
                        if (type == 0) {
                            sign = "签到成功";
                        } else {
                            sign = "签退成功";
                            // After a successful sign-out the note and photos are deleted and the
                            // grid is rebuilt empty for the next visit.
                            delAllMsg();
                            initAdapter();
                        }
                        Toast.makeText(ChannalCheckInActivity.this, sign, Toast.LENGTH_LONG).show();
                        vibrator.vibrate(500);
                        try {
                            // Appends the record and its status through FileService; a write error
                            // is only printed and doesn't undo the success.
                            FileService.fileSave("oacheck", checkMsg.getRecord() + "|status:" + obj.get("status"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if ("0001".equals(obj.get("status"))) {
                        String sign;
                        if (type == 0) {
                            sign = "签到失败，同家店不能连续签到";
                        } else {
                            sign = "签退失败，同家店不能连续签到";
                        }
                        Toast.makeText(ChannalCheckInActivity.this, sign, Toast.LENGTH_LONG).show();
                    } else if ("0002".equals(obj.get("status"))) {
                        String sign;
                        if (type == 0) {
                            sign = "签到失败，服务器异常";
                        } else {
                            sign = "签退失败，服务器异常";
                        }
                        Toast.makeText(ChannalCheckInActivity.this, sign, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the timer thread: parses clock slot 4, adds one second and posts the result to
     * timeUpdateHandler, which writes it back; e.g. "09:05:59" becomes "09:06:00".
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            try {
                // Parsing "HH:mm:ss" yields a date on the epoch day; only the time part is used
                // afterwards.
                Date date = format.parse(timeResultList.get(4));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.SECOND, 1);
                date = calendar.getTime();

                Message msg = new Message();
                msg.obj = date;
                timeUpdateHandler.sendMessage(msg);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handed to the main-thread handler, so views and fields are only touched there.
        if (amapLocation != null) {
            Message msg = new Message();
            msg.obj = amapLocation;
            lbsHandler.sendMessage(msg);
        }
    }

    Handler lbsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AMapLocation amapLocation = (AMapLocation) msg.obj;
            mLongitude = amapLocation.getLongitude();
            mLatitude = amapLocation.getLatitude();
            address = amapLocation.getAddress();
            // Straight-line metres between the fix and the store point, truncated to int; with no
            // store saved the store point is 0,0.
            the_distance = (int) AMapUtils.calculateLineDistance(new LatLng(mLatitude, mLongitude), new LatLng(latitude, longitude));
            channal_distance.setText(the_distance + "m");
            // Passes the fix on to the map so its location marker follows the device.
            mListener.onLocationChanged(amapLocation);
        }
    };

    Handler timeUpdateHandler = new Handler() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            channalBeiJinTime.setText(format.format((Date) msg.obj));
            // Writing the string back keeps slot 4 current, so the next timer tick counts on from
            // it.
            timeResultList.set(4, format.format((Date) msg.obj));
        }
    };

    @Override
    public void afterTextChanged(Editable arg0) {
        // Saves the trimmed note after every edit, which initView restores and sign-out sends.
        SharedPreferencesUtils.saveString(this, "channalJobDetail", channal_job_detail.getText().toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK or 2 reloads the picture grid from the folder, so photos added
        // elsewhere appear.
        if (resultCode == RESULT_OK) {
            initAdapter();
        } else if (resultCode == 2) {
            initAdapter();
        }
    }

    public void initAdapter() {
        // Photos live under the external storage root in a fixed subfolder; its file names become
        // pathList and also feed the grid.
        String rootDir = rootUrl + "/daltara/channalpic/";
        mImgDir = new File(rootDir);// 构造目标对象的file 有了file对象就可以读取文件目录了
        if (mImgDir.exists()) {
            // Without the folder the list is empty, which sign-out counts as zero photos.
            pathList = new ArrayList<String>(Arrays.asList(mImgDir.list()));
        } else {
            pathList = new ArrayList<String>();
        }
        channalPicAdapter = new ChannalPicAdapter(rootDir, this, pathList);
        channal_pic_grid.setAdapter(channalPicAdapter);
    }

    /**
     * Posts the note with the user id and partner name; only a reply that unwraps to "true" moves
     * on to the photo upload.
     */
    public void sendJobDetail() {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("UCMLUserOID", SharedPreferencesUtils.getString(this, "uid", ""));
        params.addBodyParameter("PartnerName", partnerName);
        params.addBodyParameter("Outline", channal_job_detail.getText().toString().trim());
        params.addBodyParameter("appkey", Key.getAppKey(SharedPreferencesUtils.getString(this, "uid", "")));

        http.send(HttpRequest.HttpMethod.POST, Config.SEND_JOB_DETAIL, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                proDialog.dismiss();
                Toast.makeText(ChannalCheckInActivity.this, "网络链接超时，请检查网络", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    InputStream in = new ByteArrayInputStream(result.getBytes());
                    parser.setInput(in, "UTF-8");
                    int type = parser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                if ("string".equals(parser.getName())) {
                                    result = parser.nextText().toString().trim();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any other reply, including the raw XML when no string element exists, closes the
                // dialog with a failure message.
                if ("true".equals(result)) {
                    sendJobPic();
                } else {
                    proDialog.dismiss();
                    Toast.makeText(ChannalCheckInActivity.this, "上传数据失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void sendJobPic() {
        File mImgDir = new File(rootUrl + "/daltara/channalpic/");
        String path = mImgDir.getAbsolutePath();
        // Caps curMaxIndex at 3, e.g. two photos give 2 and five photos give 3.
        if (pathList.size() < 3) {
            curMaxIndex = pathList.size();
        } else {
            curMaxIndex = 3;
        }
        // Resetting the counter per batch lets UploadImage spot the last finished upload of this
        // sign-out.
        uploaded.set(0);
        // Starts one upload thread per listed photo, with its list index as its order number.
        for (int i = 0; i < pathList.size(); i++) {
            String tempPath = path + "/" + pathList.get(i);
            new Thread(new UploadRunnable(tempPath, i)).start();
        }
    }

    /**
     * 上传图片
     */
    class UploadRunnable implements Runnable {

        String path;
        int order;

        UploadRunnable(String pathStr, int order) {
            path = pathStr;
            this.order = order;
        }

        @Override
        public void run() {
            // Gives this worker a Looper so the Toast in the catch block can be built off the main
            // thread.
            Looper.prepare();
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;

                opt.inPurgeable = true;
                opt.inInputShareable = true;

                // Decoding at a quarter of each side in RGB_565 keeps memory low; a 4000x3000
                // photo decodes to 1000x750 at 2 bytes per pixel.
                opt.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);

                // The bitmap is encoded before it is recycled, since recycling frees its pixels.
                String imageBase64 = CommonFunction.bitmapToBase64(bitmap);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle(); // 回收图片所占的内存
                }
                bitmap = null;
                System.gc();

                UploadImage(order, imageBase64); // 调用上传函数
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                    ChannalCheckInActivity.this.proDialog.dismiss();
                    Toast.makeText(ChannalCheckInActivity.this, "上传数据失败", Toast.LENGTH_LONG).show();
                } catch (Exception exc) {
                    ChannalCheckInActivity.this.proDialog.dismiss();
                    Log.d("ywdemo", "处理异常");
                    exc.printStackTrace();
                }
            }
            // Asking the looper to quit before loop() runs means loop() only handles messages
            // already due and then returns, letting the thread end.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    private void UploadImage(final int order, String imageStr) {
        // Sends the Base64 text in 409600-character pieces; e.g. 1,000,000 characters leave a
        // remainder of 180800, so pageSize is 2+1 = 3.
        int oneUploadSize = 1024 * 400;
        int pageSize;
        // An exact multiple needs no extra partial page, e.g. 819200 characters give exactly 2
        // pages.
        if (imageStr.length() % oneUploadSize == 0) {
            pageSize = imageStr.length() / oneUploadSize;
        } else {
            pageSize = imageStr.length() / oneUploadSize + 1;
        }
        // Pages are numbered from 1, so page i starts at (i-1)*409600 characters; calls run one
        // after another on this worker thread.
        for (int i = 1; i <= pageSize; i++) {
            int startIndex = (i - 1) * oneUploadSize;
            // The last page takes the rest of the string, which may be shorter than a full page.
            if (i == pageSize) {
                NetUtil.PostChannalHelper(imageStr.substring(startIndex), i, pageSize, String.valueOf(imageStr
                        .length()), String.valueOf(order), SharedPreferencesUtils.getString(this, "uid", ""),
                        "YOUR_UPLOAD_KEY");
            } else {
                NetUtil.PostChannalHelper(imageStr.substring(startIndex, startIndex + oneUploadSize),
                        i, pageSize, String.valueOf(imageStr.length()), String.valueOf(order), SharedPreferencesUtils
                                .getString(this, "uid", ""), "YOUR_UPLOAD_KEY");
            }
            Message msg = new Message();
            msg.what = order;
            Bundle bundle = new Bundle();
            // Progress per page is i/pageSize*100 truncated, e.g. 33, 66 and 100 for three pages;
            // only the final page reports exactly 100.
            bundle.putInt("progressValue", (int) (i * 1.0 / pageSize * 100.0));
            msg.setData(bundle);
            handlerProgress.sendMessage(msg);
        }
        if (uploaded.incrementAndGet() == pathList.size()) { // the last upload to finish, whichever it is
            handler.sendEmptyMessage(11);
        } else {
            handler.sendEmptyMessage(22);
        }
    }

    Handler handlerProgress = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int progress = msg.getData().getInt("progressValue");
            // A photo whose upload reports 100 starts the next photo at curMaxIndex, if any
            // remain, and advances the index.
            if (progress == 100) {
                if (curMaxIndex < pathList.size()) {
                    String path = mImgDir.getAbsolutePath();
                    String tempPath = path + "/" + pathList.get(curMaxIndex);
                    new Thread(new UploadRunnable(tempPath, curMaxIndex)).start();
                    curMaxIndex++;
                }
            }
        }

    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Signs out only once curMaxIndex has reached the photo count; messages other
                    // than 11, such as 22, match no case and do nothing.
                    if (curMaxIndex == pathList.size()) {
                        check(checkMsg);
                    }
                    break;
            }
        }

    };

    public void delAllMsg() {
        // Clears the note box and its saved copy, so initView won't restore it.
        channal_job_detail.setText("");
        SharedPreferencesUtils.saveString(this, "channalJobDetail", channal_job_detail.getText().toString().trim());

        File mImgDir = new File(rootUrl + "/daltara/channalpic/");
        deleteAllFiles(mImgDir); // 删除照片
    }

    private void deleteAllFiles(File root) {
        // listFiles returns null for a plain file or an unreadable folder, which makes the
        // recursion stop there.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                // Folders are emptied by recursion before their own delete, since delete fails on
                // a non-empty folder.
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {

                    }
                } else {
                    // For a plain file the recursive call finds nothing to list, then the file
                    // itself is deleted; the root folder itself is kept.
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
    }

}
