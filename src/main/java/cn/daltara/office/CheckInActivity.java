/*
 * Runs an attendance screen: a worker thread fetches the user's sign rules and today's status from
 * a web service and caches them in SharedPreferences. userCheckMsgHandler then picks the nearest
 * of the comma-separated stations, and setMap shows it and starts getTime's clock based on server
 * time. The AMap location client updates the position and the distance to that station every two
 * seconds. A sign tap goes through MyListener's time-window check, getDistance's radius test and
 * isCheck; then check posts the record and checkHandler updates the screen. A late or early result
 * opens ReasonActivity, whose reason sendNote uploads.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.CheckMsg;
import cn.daltara.domain.Note;
import cn.daltara.domain.UserInfo;
import cn.daltara.office.adapter.SameLocationAdapter;
import cn.daltara.util.FileService;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.TimeChangeUtil;
import cn.daltara.util.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 考勤界面
 */
public class CheckInActivity extends BaseActivity implements OnClickListener,
		AMapLocationListener, LocationSource{
	
	private TextView whatDay, whichDay, beiJinTime;
	private TextView signed_in, signed_out;
	private TextView distance, when_start, when_over, check_address;
	private TextView checkBackBtn;
	private Button auto_sign, refreshBtn, mapviewBackBtn, see_mapview;
	private Button sign_in, sign_out;
	private RelativeLayout userinfo_rela;
	private ImageView ischeckin_img, ischeckout_img, check_question;
	/**
	 * pro is reassigned by each flow that shows progress (initial load, a sign tap, an
	 * AUTO_TIME_IS_RIGHT upload) and dismissed by the handler or method that ends that flow;
	 * sendPro is used only for reason-note uploads.
	 */
	private ProgressDialog pro, sendPro;
	private Bundle theSavedInstanceState;
	private Bundle the_savedInstanceState;

	private NotificationManager manager;

	/**
	 * Server-time pieces filled by getTime: index 0 is the month-day label, 1 the day of week (0
	 * for Sunday), 2 the hour, 3 the minute and 4 the clock string that the timer advances each
	 * second.
	 */
	private ArrayList<String> timeResultList;
	/**
	 * Minutes since midnight of the server time as read in getTime, e.g. 13:05 gives 13*60+5 =
	 * 785; MyListener compares it with 720 (noon) and with the configured check-in and check-out
	 * minutes.
	 */
	private int timeResult;

	private boolean autoIsOpen;
	private boolean can_choose;
	// 考勤
	private int checkin_h, checkin_m, checkout_h, checkout_m; // 考勤时间
	/**
	 * Both values double as the notification ids that onCreate cancels and as Message.what codes;
	 * CHECK_HANDLER_NUM marks the no-network and upload messages, NOTE_HANDLER_NUM the reason-note
	 * reply.
	 */
	private final static int CHECK_HANDLER_NUM = 1;
	private final static int NOTE_HANDLER_NUM = 2;

	// 计时器
	public final static int AUTO_TIME_IS_RIGHT = 1; // 已到自动签到或签退的时间点
	public final static int NOAUTO_TIME_IS_RIGHT = 2; // 未到自动签到或签退的时间点,时间正常
	/**
	 * NOAUTO_TIME_IS_FALSE and LEAVE_TIME_IS_FALSE are also used as ReasonActivity request codes,
	 * and onActivityResult matches these same values as result codes.
	 */
	public final static int NOAUTO_TIME_IS_FALSE = 3; // 未到自动签到或签退的时间点,时间异常
	public final static int LEAVE_TIME_IS_RIGHT = 4; // 离开自动签退的时间点，时间正常
	public final static int LEAVE_TIME_IS_FALSE = 5; // 离开自动签退的时间点，时间异常
	private static int TIMEMSG_WHAT = 1;

	private String goWhere; // 是否从其他界面跳转过来
	// 定位变量
	private String address; // 地址
	private Vibrator vibrator; // 震动器
	/**
	 * Snapshot of mLongitude, mLatitude and address taken at the moment a sign button is tapped,
	 * so the upload uses the position seen at the tap while location updates keep arriving.
	 */
	private double the_mLongitude, the_mLatitude; // 准备上传的地理经纬
	private String the_address; // 准备上传的地址
	/**
	 * Time-window case of the pending sign action, one of the five constants above; set by
	 * MyListener or checkHandler, read by isCheck and used as the ReasonActivity request code.
	 */
	private int flag;

	// 时间转换
	private URL url = null;
	private URLConnection timeConnection = null;
	private String dayResult = null;

	// MapView
	private Double latitude, longitude;
	private MapView mapview;
	private AMap aMap;
	// http请求
	private String guid, imei;
	private String[] userInfo;
	private DBHelper dbHelper;
	private String cid;
	private List<String> httpResultList; // 返回结果集
	/**
	 * Address of the chosen station; when it is empty, setMap hides the distance and marks the
	 * station as unset.
	 */
	private String checkaddress;
	/**
	 * Allowed distance in metres around the chosen station, taken from the radius list at the
	 * chosen index by setNearestLocation; the handler's local String of the same name shadows it.
	 */
	private int check_radius;
	private HttpUtils http;
	/**
	 * Status code from the last GetUserCheckMsg call. With 0005, getDistance accepts any distance,
	 * isCheck uploads -1 and the distance views are hidden; 0001 and 0004 end the screen through a
	 * dialog.
	 */
	private String status;
	private String checkin_time;

	/**
	 * Sign time from the last upload reply, formatted by TimeChangeUtil.getCheckTime for the
	 * signed-in and signed-out labels and saved to preferences on code 0000.
	 */
	private String checkout_time;
	private String ServiceTime;
	/**
	 * Distance in metres to the chosen station at the moment of the tap, compared with
	 * check_radius in getDistance and sent inside CheckMsg.
	 */
	private int suddenly_distance;
	/**
	 * Set before a reload (the refresh button, or is_reload on resume) so that getTime does not
	 * schedule timerTask again; getTime clears it.
	 */
	private boolean is_refresh;
	private boolean avoidAgainCheck;

	private PendingIntent mPendingIntent;
	public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

	private AlertDialog.Builder showMakeReasonbuilderBuilder;
	/**
	 * Id of the sign record from a 0007 reply, handed to ReasonActivity so the reason note can be
	 * linked to it.
	 */
	private String SignId;

	/**
	 * Set after an accepted upload so that the re-fetch which follows only refreshes cached
	 * values: userCheckMsgHandler then skips setNearestLocation and clears the flag.
	 */
	private boolean isReview;
	/**
	 * Latest device position: first the cached mLatitude/mLongitude preferences (0 if none were
	 * stored), then the value from each location callback.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * Distance in metres from the device to the chosen station, set by setNearestLocation and
	 * refreshed by each location callback once a station is chosen.
	 */
	private int the_distance;
	
	private AMapLocationClient locationClient = null;
	private OnLocationChangedListener mListener;
	private AMapLocationClientOption locationOption = null;
	private ListView channalList;
	/**
	 * Indices of the stations tied for the smallest distance; more than one entry makes
	 * setNearestLocation ask the user to pick.
	 */
	ArrayList<Integer> smallDistances;

	private MyListener myListener;

	/**
	 * Comma-separated partner names in station order until setNearestLocation narrows it, together
	 * with Partner_ID, to the chosen station's entry.
	 */
	private String partnerName = "";

		private String Partner_ID = "";
		/**
		 * Runs GetUserCheckMsg on a worker thread. Looper.prepare lets that thread build the
		 * AlertDialogs GetUserCheckMsg may show, and Looper.loop keeps the thread serving them
		 * until one of GetUserCheckMsg's quitSafely calls stops the loop.
		 */
		Runnable getUCheckMsg = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				 try {
						Log.e("pro1","pro1");
					 
					GetUserCheckMsg(guid);
				 } catch (Exception e) {
					e.printStackTrace();
				 }
				Looper.loop();
				
			}
		};
	/**
	 * Created on the main thread, so it applies on the UI thread the String[] {longitudes,
	 * latitudes, addresses} that GetUserCheckMsg posts. Each element is a comma-separated list
	 * with one entry per station.
	 */
	Handler userCheckMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String[] staion = (String[]) msg.obj;
			String manyLongitude, manyLatitude, manyCheckAddress;
			// An empty longitude list means the server gave no station. The cached preference
			// values are used instead when status is 0005 or a cached longitude exists. Otherwise
			// the user is asked to choose a station, and the cached defaults ("0" for coordinates)
			// are still read so the code below has values.
			if ("".equals(staion[0])) {
				if ("0005".equals(status)
						|| !Utils.isNull(SharedPreferencesUtils.getString(
								getApplicationContext(), "longitude", ""))) {
					manyLongitude = SharedPreferencesUtils.getString(
							getApplicationContext(), "longitude", "0");
					manyLatitude = SharedPreferencesUtils.getString(
							getApplicationContext(), "latitude", "0");
					manyCheckAddress = SharedPreferencesUtils.getString(
							getApplicationContext(), "checkaddress", "");
					
					// Falls back to the cached station name and partner id when no partner name
					// has been set yet.
					if (partnerName==null||"".equals(partnerName)) {
						partnerName = SharedPreferencesUtils.getString(
								CheckInActivity.this, "station", "");
						Partner_ID = SharedPreferencesUtils.getString(
								CheckInActivity.this, "partnerId", "");
					}
					
				} else {
					AlertDialog builder = new AlertDialog.Builder(
							CheckInActivity.this)
							.setTitle("友情提示")
							.setMessage("请选择您的考勤地点")
							.setCancelable(false)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											StationTypeChooseActivity
											.actionStart(CheckInActivity.this);
										}
									}).create();
					builder.show();
					manyLongitude = SharedPreferencesUtils.getString(
							getApplicationContext(), "longitude", "0");
					manyLatitude = SharedPreferencesUtils.getString(
							getApplicationContext(), "latitude", "0");
					manyCheckAddress = SharedPreferencesUtils.getString(
							getApplicationContext(), "checkaddress", "");
					
				}
			} else {
				manyLongitude = staion[0];
				manyLatitude = staion[1];
				manyCheckAddress = staion[2];
			
			}
			// Status 0005 does not use a distance rule, so the distance and the station address
			// are hidden.
			if ("0005".equals(status)) {
				distance.setVisibility(View.GONE);
				check_address.setVisibility(View.GONE);
			}

			// Radius list as a string, default 300 metres; it is parsed by getDistances and
			// matched to stations by index.
			String check_radius = SharedPreferencesUtils.getString(
					getApplicationContext(), "check_radius", "300");
			// Check-in and check-out hours and minutes saved by GetUserCheckMsg; each falls back
			// to 0 if it was never saved.
			checkin_h = SharedPreferencesUtils.getInt(getApplicationContext(),
					"checkin_h", 0);
			checkin_m = SharedPreferencesUtils.getInt(getApplicationContext(),
					"checkin_m", 0);
			checkout_h = SharedPreferencesUtils.getInt(getApplicationContext(),
					"checkout_h", 0);
			checkout_m = SharedPreferencesUtils.getInt(getApplicationContext(),
					"checkout_m", 0);
			checkin_time = SharedPreferencesUtils.getString(
					getApplicationContext(), "checkin_time", "");
			checkout_time = SharedPreferencesUtils.getString(
					getApplicationContext(), "checkout_time", "");

			when_start.setText(TimeChangeUtil.changeHours(checkin_h, checkin_m));
			when_over
					.setText(TimeChangeUtil.changeHours(checkout_h, checkout_m));

			// After an accepted upload, the station is not recomputed, so tied stations are not
			// offered again and setMap and getTime do not rerun; only the flag is reset.
			if (!isReview) {
				setNearestLocation(getStations(manyLongitude),
						getStations(manyLatitude),
						getDistances(check_radius),
						getAddress(manyCheckAddress));
			} else {
				isReview = false;
			}
		}
	};
	/**
	 * 计时打卡更新
	 */
	Handler timeUpdateHandler = new Handler() {

		// Receives the advanced Date from the timer thread and, on the main thread, shows it and
		// writes it back to slot 4, which the next tick parses.
		public void handleMessage(android.os.Message msg) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			beiJinTime.setText(formatter.format((Date) msg.obj));
			timeResultList.set(4, formatter.format((Date) msg.obj));

		};
	};

	/**
	 * 计时器
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {

			// Runs once a second on the Timer's thread. It parses the clock string in slot 4, adds
			// one second and hands the result to timeUpdateHandler, so the shown time counts on
			// from the server time rather than the device clock; e.g. 08:59:59 becomes 09:00:00.
			// Only that string advances; timeResult keeps the minute count set in getTime.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date date;
			try {
				date = formatter.parse(timeResultList.get(4)); // 初始时间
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
	/**
	 * 考勤handler
	 */
	Handler checkHandler = new Handler() {
		// Handles the list built by check. An empty list means the request failed. Otherwise the
		// list is [type, status code, server time, sign id, notice text], where type 0 is a
		// sign-in and 1 a sign-out.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ArrayList<String> resultList = (ArrayList<String>) msg.obj;

			if (resultList.size() == 0) {
				Toast.makeText(CheckInActivity.this,
						"网络状况差，上传数据失败，请稍后再试", Toast.LENGTH_LONG).show();
				pro.dismiss();
			} else {
				
				int type = Integer.parseInt(resultList.get(0));
				String code = resultList.get(1);
				ServiceTime = TimeChangeUtil.getCheckTime(resultList.get(2));
				// Code 0000 is an accepted sign. Code 0007 is recorded but outside the allowed
				// time, so a reason is asked for. Any other code only shows the notice and
				// vibrates.
				if (type == 0) {
					// 上班
					if ("0000".equals(code)) {
						ischeckin_img.setImageResource(R.drawable.beencheckin_img);
						sign_in.setVisibility(View.GONE);
						signed_in.setVisibility(View.VISIBLE);

						signed_in.setText(getResources().getString(
								R.string.signed_in)
								+ " " + ServiceTime);
						SharedPreferencesUtils.saveString(
								getApplicationContext(), "checkin_time",
								ServiceTime);
						// isReview makes the re-fetch below refresh the cached data without
						// rerunning the station choice, setMap or getTime.
						isReview = true;
						new Thread(getUCheckMsg).start();

					} else if ("0007".equals(code)) {

						// The reason note sent later refers to this sign id.
						SignId = resultList.get(3);
						ischeckin_img.setImageResource(R.drawable.beencheckin_img);
						sign_in.setVisibility(View.GONE);
						signed_in.setVisibility(View.VISIBLE);
						
						signed_in.setText(getResources().getString(
								R.string.signed_in)
								+ " " + ServiceTime);
						// onActivityResult uploads the note only when the returned result code
						// equals this value or LEAVE_TIME_IS_FALSE.
						flag = NOAUTO_TIME_IS_FALSE;
						Bundle bundle2 = new Bundle();
						String reasonActivityTitle = "缺勤理由";
						sign_in.setClickable(true);
						bundle2.putString("reasonActivityTitle",
								reasonActivityTitle);
						bundle2.putString("SignId", SignId);
						Intent intent2 = new Intent(CheckInActivity.this,
								ReasonActivity.class);
						intent2.putExtras(bundle2);
						startActivityForResult(intent2, flag);

					}
					// Entry 4 is the server's notice text, shown for every type-0 reply together
					// with a one-second vibration.
					Toast.makeText(CheckInActivity.this, resultList.get(4),
							Toast.LENGTH_SHORT).show();
					vibrator.vibrate(1000);

				} else {
					// 下班
					if ("0000".equals(code)) {

						ischeckout_img.setImageResource(R.drawable.beencheckout_img);
						signed_out.setVisibility(View.VISIBLE);

						signed_out.setText(getResources().getString(
								R.string.signed_out));
						signed_out.setText(getResources().getString(
								R.string.signed_out)
								+ " " + ServiceTime);
						sign_out.setVisibility(View.GONE);
						SharedPreferencesUtils.saveString(
								getApplicationContext(), "checkout_time",
								ServiceTime);
						// Same cache refresh as after a sign-in.
						isReview = true;
						new Thread(getUCheckMsg).start();
					} else if ("0007".equals(code)) {

						SignId = resultList.get(3);
						ischeckout_img.setImageResource(R.drawable.beencheckout_img);
						signed_out.setVisibility(View.VISIBLE);

						signed_out.setText(getResources().getString(
								R.string.signed_out));
						signed_out.setText(getResources().getString(
								R.string.signed_out)
								+ " " + ServiceTime);
						sign_out.setVisibility(View.GONE);
						flag = LEAVE_TIME_IS_FALSE;
						Bundle bundle = new Bundle();
						String reasonActivityTitle = "早退理由";
						sign_out.setClickable(true);
						bundle.putString("reasonActivityTitle",
								reasonActivityTitle);
						bundle.putString("SignId", SignId);
						Intent intent = new Intent(CheckInActivity.this,
								ReasonActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, flag);

					}
					Toast.makeText(CheckInActivity.this, resultList.get(4),
							Toast.LENGTH_SHORT).show();
					vibrator.vibrate(1000);
				}
				// The progress dialog opened by the tap closes after a reply of either type.
				pro.dismiss();
			}
		};
	};

	/**
	 * Reports the reason-note upload; it counts as a success only when sendNote extracted the code
	 * 0000.
	 */
	Handler noteHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String status = (String) msg.obj;
			if ("0000".equals(status)) {
				Toast.makeText(getApplicationContext(), "上传数据成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "上传数据异常",
						Toast.LENGTH_SHORT).show();
			}
			sendPro.dismiss();
		};
	};
	/**
	 * 网络状态handler
	 */
	Handler handler = new Handler() {
		// Only CHECK_HANDLER_NUM is handled: with no network, the auto-sign button is swapped for
		// the refresh button and the progress dialog is closed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_HANDLER_NUM:
				auto_sign.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
				pro.dismiss();
				break;
			}
		}

	};

	/**
	 * Starts this screen without the goWhere extra, so the back button simply finishes it.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, CheckInActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 服务器时间赋值
	 * 
	 * @param nowDate
	 */
	public void getTime(Date nowDate) {

		// Builds timeResultList from the server Date with the deprecated Date getters, which read
		// the fields in the device's default time zone. For example, Tuesday 3 March 08:45 gives
		// 3月3日, 2, 8, 45 and the formatted clock string.
		timeResultList = new ArrayList<String>();
		timeResultList.add((nowDate.getMonth() + 1) + "月" + nowDate.getDate()
				+ "日");
		timeResultList.add("" + nowDate.getDay());
		timeResultList.add("" + nowDate.getHours());
		timeResultList.add("" + nowDate.getMinutes());
		timeResultList.add(TimeChangeUtil.changeHours(
				Integer.parseInt("" + nowDate.getHours()),
				Integer.parseInt("" + nowDate.getMinutes()))
				+ ":"
				+ TimeChangeUtil.changeSeconds(nowDate.getSeconds()));

		// Date.getDay returns 0 for Sunday through 6 for Saturday, so 1 to 6 map to Monday to
		// Saturday and the default covers Sunday.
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
			break;
		}

		whatDay.setText(dayResult);

		whichDay.setText(timeResultList.get(0));

		// Example: 08:45 gives 8*60 + 45 = 525 minutes.
		int i = Integer.parseInt(timeResultList.get(2)) * 60;

		timeResult = Integer.parseInt(timeResultList.get(3)) + i;

		beiJinTime.setText(timeResultList.get(4));

		// 计时器
		if (is_refresh) {
			// A reload keeps the Timer that is already running; a TimerTask can be scheduled only
			// once, so scheduling timerTask again would throw IllegalStateException.
			is_refresh = false;
		} else {
			timer = new Timer(true);
			timer.schedule(timerTask, 1000, 1000);
		}

		// The sign buttons get their listener only here, after setMap has chosen a station and the
		// server time is known, so taps before that do nothing.
		sign_in.setOnClickListener(myListener);
		sign_out.setOnClickListener(myListener);
	}
	/**
	 * Daemon Timer that runs timerTask; it is cancelled in onDestroy.
	 */
	Timer timer;

	/**
	 * 监听器类
	 */
	private class MyListener implements OnClickListener {

		/**
		 * Handles taps on both sign buttons. It checks that a distance is known and that the
		 * network is up, snapshots the position, picks the time-window flag and asks for
		 * confirmation before getDistance runs.
		 */
		@Override
		public void onClick(final View v) {

			// 考勤时，判断当前是否获取到具体地址，如果没有则先无法操作
			if ("".equals(distance.getText().toString().trim())) {
				// The distance label stays empty until onLocationChanged has a chosen station to
				// measure against, so earlier taps only show a locating message.
				Toast.makeText(CheckInActivity.this, "正在定位中……", Toast.LENGTH_LONG)
						.show();
			} else {
				pro = ProgressDialog.show(CheckInActivity.this, "提示",
						"正在处理中...", false, true);
				pro.show();
				if (!NetUtil.checkNet(CheckInActivity.this)) {
					// Opens the network settings and lets handler show the refresh button.
					NetUtil.setNetworkMethod(CheckInActivity.this);
					Message message = new Message();
					message.what = CHECK_HANDLER_NUM;
					v.setClickable(true);
					pro.dismiss();
					handler.sendMessage(message);
				} else {

					// Snapshot taken now because location callbacks keep overwriting mLongitude,
					// mLatitude, address and the_distance every two seconds.
					the_mLongitude = mLongitude;
					the_mLatitude = mLatitude;
					the_address = address;
					suddenly_distance = the_distance;
					// 0,0 remains when neither a cached nor a live position exists yet.
					if (the_mLongitude == 0 && the_mLatitude == 0) {
						Toast.makeText(CheckInActivity.this, "网络状况不稳定，请稍后再试。",
								Toast.LENGTH_LONG).show();

					} else {

						AlertDialog.Builder builder = new Builder(
								CheckInActivity.this);
						builder.setTitle("提示");
						if (v.getId() == R.id.sign_in) {
							// 上班
							if (timeResult > 720) {
								// After noon (more than 720 minutes) a sign-in is refused.
								// Otherwise, with check-in at 09:00 (540), 08:59 (539) is on time
								// and 09:01 (541) is late.
								pro.dismiss();
								v.setClickable(true);
								Toast.makeText(CheckInActivity.this,
										"已是下午时间，无法进行早上签到动作。", Toast.LENGTH_LONG)
										.show();
								return;

							} else if (timeResult <= (checkin_h * 60 + checkin_m)) {
								flag = NOAUTO_TIME_IS_RIGHT;
								builder.setMessage("确认签到吗？");
							} else {
								flag = NOAUTO_TIME_IS_FALSE;
								builder.setMessage("非规定时间内签到，确认签到吗？");
							}
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getDistance(the_savedInstanceState);
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel re-enables the button and closes the progress
											// dialog without any upload.
											sign_in.setClickable(true);
											pro.dismiss();
										}
									});
							builder.setCancelable(false);
							builder.create().show();
						} else {
							// Before noon (under 720 minutes) a sign-out is refused, and exactly
							// 12:00 is allowed. With check-out at 17:30 (1050), 17:30 counts as on
							// time and 17:29 as an early leave.
							if (timeResult < 720) {
								pro.dismiss();
								v.setClickable(true);
								Toast.makeText(CheckInActivity.this,
										"仍是上午时间，无法进行签退动作。", Toast.LENGTH_LONG)
										.show();
							} else {
								if (timeResult >= (checkout_h * 60 + checkout_m)) {
									flag = LEAVE_TIME_IS_RIGHT;
									builder.setMessage("确认签退吗？");
								} else {
									flag = LEAVE_TIME_IS_FALSE;
									builder.setMessage("非规定时间内签退，确认签退吗？");
								}
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getDistance(the_savedInstanceState);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sign_out.setClickable(true);
												pro.dismiss();
											}
										});
								builder.setCancelable(false);
								builder.create().show();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Keeps a fixed order: views must be found before mapview.onCreate and getMap, and aMap must
	 * exist before initView calls setUpMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		// 取消通知
		manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Removes any shown notifications with ids 1 and 2 when the screen opens.
		manager.cancel(CHECK_HANDLER_NUM);
		manager.cancel(NOTE_HANDLER_NUM);
		Intent intent = getIntent();

		// A non-empty goWhere makes back navigation open MainActivity before finishing.
		if (intent.getStringExtra("goWhere") != null) {
			goWhere = intent.getStringExtra("goWhere");
		} else {
			goWhere = "";
		}
		theSavedInstanceState = savedInstanceState;
		findViewById();
		mapview.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapview.getMap();
		initView(theSavedInstanceState);
		setListener();
	}

	private void findViewById() {
		whatDay = (TextView) findViewById(R.id.whatDay);
		whichDay = (TextView) findViewById(R.id.whichDay);

		sign_in = (Button) findViewById(R.id.sign_in);
		signed_in = (TextView) findViewById(R.id.signed_in);

		sign_out = (Button) findViewById(R.id.sign_out);
		signed_out = (TextView) findViewById(R.id.signed_out);

		auto_sign = (Button) findViewById(R.id.auto_sign);

		when_start = (TextView) findViewById(R.id.when_start);
		when_over = (TextView) findViewById(R.id.when_over);
		checkBackBtn=(TextView) findViewById(R.id.checkBackBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		ischeckin_img=(ImageView) findViewById(R.id.ischeckin_img);
		ischeckout_img=(ImageView) findViewById(R.id.ischeckout_img);
		beiJinTime = (TextView) findViewById(R.id.beiJinTime);
		userinfo_rela=(RelativeLayout)findViewById(R.id.userinfo_rela);
		distance = (TextView) findViewById(R.id.distance);
		check_address = (TextView) findViewById(R.id.check_address);
		mapview = (MapView) findViewById(R.id.mapview);
		see_mapview=(Button) findViewById(R.id.see_mapview);
		mapviewBackBtn=(Button) findViewById(R.id.mapviewBackBtn);
		check_question=(ImageView) findViewById(R.id.check_question);
	}

	/**
	 * Also runs again from the refresh button, so each call creates a new HttpUtils and a new
	 * location client and starts another GetUserCheckMsg thread.
	 */
	private void initView(Bundle savedInstanceState) {
		http = new HttpUtils();
		// 初始化地图
		setUpMap();
		refreshBtn.setVisibility(View.GONE);
		guid = SharedPreferencesUtils.getString(this, "uid", "");
		// Cached last position; if none was stored, 0 is used until the first location callback.
		mLongitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "mLongitude", "0"));

		mLatitude = Double.parseDouble(SharedPreferencesUtils.getString(this, "mLatitude", "0"));

		address = SharedPreferencesUtils.getString(this, "address", "");

		dbHelper = DBHelper.getDBHelperInstance(this);
		// userInfo[0] from the local database forms the prefix of the preference key that holds
		// cid, so queryAllInfo must return at least one entry.
		userInfo = dbHelper.queryAllInfo();
		cid = SharedPreferencesUtils.getString(this, userInfo[0] + "_cid", "");

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Device id sent with each sign record; getDeviceId requires the phone-state permission.
		imei = tm.getDeviceId();

		autoIsOpen = SharedPreferencesUtils.getBoolean(this, "autoIsOpen",
				false);
		// 从网络获取信息
		pro = ProgressDialog.show(CheckInActivity.this, "提示", "正在更新数据中...",
				false,false);
		pro.setCanceledOnTouchOutside(true);
		pro.show();
		
		// The worker thread fills in the rules and the station; pro stays up until setMap, handler
		// or an error dialog path ends it.
		new Thread(getUCheckMsg).start();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// 定位
		myListener = new MyListener();

		locationClient = new AMapLocationClient(this.getApplicationContext());

		locationOption = new AMapLocationClientOption();

		locationClient.setLocationListener(this);

		// Continuous high-accuracy updates every 2000 ms with reverse-geocoded addresses and mock
		// locations disabled; each update arrives in onLocationChanged.
		locationOption
				.setLocationMode(AMapLocationMode.Hight_Accuracy);

		locationOption.setNeedAddress(true);

		locationOption.setOnceLocation(false);

		locationOption.setWifiActiveScan(true);

		locationOption.setMockEnable(false);

		locationOption
			.setInterval(2000);

		locationClient.setLocationOption(locationOption);

		locationClient.startLocation();

	}


	/**
	 * 获取考勤状态数据
	 * 
	 * @param uid
	 */
	public void GetUserCheckMsg(String uid) {
		// Runs on the worker thread prepared by getUCheckMsg; the query carries the uid and an app
		// key computed from guid.
		String paraInfo = "http://oa.example/oaservice/Service/Sign.asmx/GETInfoV1?uid=" + uid
				+ "&appkey=" + Key.getAppKey(new String[] { guid });

		// Without network the Looper is asked to quit, so the worker thread ends, and handler
		// shows the refresh button.
		if (!NetUtil.checkNet(this)) {
			NetUtil.setNetworkMethod(this);
			Message message = new Message();
			message.what = CHECK_HANDLER_NUM;
			handler.sendMessage(message);
			Looper.myLooper().quitSafely();
		} else {
			// NetUtil.getUserInfo is called on this thread and its result is used directly; null
			// means the data could not be read, and the screen then offers only to finish.
			UserInfo userInfo = NetUtil.getUserInfo(paraInfo);

			if (userInfo == null) {
				AlertDialog.Builder builder = new Builder(CheckInActivity.this);
				builder.setTitle("提示");
				builder.setMessage("获取数据有误，请稍后重试");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								Looper.myLooper().quitSafely(); // the dialog was this thread's last work
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				return;
			}
			// Statuses 0001 and 0004 each show a dialog that finishes the screen. 0001 does not
			// return here, so its data are still saved and posted below and the loop keeps running
			// for its dialog; 0004 returns at once.
			status = userInfo.getStatus();

			if (status.equals("0001")) {
				AlertDialog.Builder builder = new Builder(CheckInActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您无需签到，点击确定退出界面。");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								finish();
								Looper.myLooper().quitSafely(); // the dialog was this thread's last work
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			} else if (status.equals("0004")) {
				AlertDialog.Builder builder = new Builder(CheckInActivity.this);
				builder.setTitle("提示");
				builder.setCancelable(false);

				builder.setMessage("温馨提示: 您的帐号暂未配置考勤信息,请联系信息部技术支持获取帮助。");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								Looper.myLooper().quitSafely(); // the dialog was this thread's last work
							}
						});
				builder.setCancelable(false);
				builder.create().show();
				return;
			}

			String startTime = userInfo.getStartTime();
			String offTime = userInfo.getOffTime();

			String morningSign = userInfo.getMorningSign();
			String duskSign = userInfo.getDuskSign();

			String longitude = userInfo.getLongitude();

			String latitude = userInfo.getLatitude();

			String check_radius = userInfo.getDistance();
			
			String checkaddress = userInfo.getWorkAddress();
			
			String service_time = userInfo.getServertime();
			
			partnerName = userInfo.getPartnerName();
			Partner_ID = userInfo.getPartnerID();
			
			// Start and off times are split into hour and minute ints and saved, so
			// userCheckMsgHandler and MyListener can compare them with timeResult.
			int checkin_h = TimeChangeUtil.getChangeHour(startTime);
			int checkin_m = TimeChangeUtil.getChangeMinites(startTime);
			int checkout_h = TimeChangeUtil.getChangeHour(offTime);
			int checkout_m = TimeChangeUtil.getChangeMinites(offTime);

			String checkin_time = TimeChangeUtil.getCheckTime(morningSign);
			String checkout_time = TimeChangeUtil.getCheckTime(duskSign);

			SharedPreferencesUtils.saveInt(this, "checkin_h", checkin_h);

			SharedPreferencesUtils.saveInt(this, "checkin_m", checkin_m);

			SharedPreferencesUtils.saveInt(this, "checkout_h", checkout_h);

			SharedPreferencesUtils.saveInt(this, "checkout_m", checkout_m);
			SharedPreferencesUtils.saveString(this, "service_time",  service_time);


			// When the server sends coordinates, the cached ones are cleared, the station is
			// marked unset and is_choose becomes false. Otherwise the cached coordinates stay,
			// seeded from the server values only when both are empty. is_choose becomes true
			// unless status is 0005, which clears the cache instead.
			if (!"".equals(longitude) && !"".equals(latitude)) {
				SharedPreferencesUtils.saveString(this, "longitude", "");
				SharedPreferencesUtils.saveString(this, "latitude", "");
				SharedPreferencesUtils.saveString(this, "checkaddress", checkaddress);
				SharedPreferencesUtils.saveString(this, "station", "未设置考勤地点");
				SharedPreferencesUtils.saveBoolean(getApplicationContext(), "is_choose", false);
			} else {
				if (("".equals(SharedPreferencesUtils.getString(
						getApplicationContext(), "longitude", "")) & "".equals(SharedPreferencesUtils.getString(
						getApplicationContext(), "latitude", "")))) {
					SharedPreferencesUtils.saveString(this, "longitude", longitude);
					SharedPreferencesUtils.saveString(this, "latitude", latitude);
					SharedPreferencesUtils.saveString(this, "checkaddress", checkaddress);
				}
				if (!"0005".equals(status)) {
					SharedPreferencesUtils.saveBoolean(getApplicationContext(), "is_choose", true);
				} else {
					SharedPreferencesUtils.saveString(this, "longitude", "");
					SharedPreferencesUtils.saveString(this, "latitude", "");
					SharedPreferencesUtils.saveString(this, "checkaddress", checkaddress);
					SharedPreferencesUtils.saveString(this, "station", "未设置考勤地点");
					SharedPreferencesUtils.saveBoolean(getApplicationContext(), "is_choose", false);
				}
			}

			Message msg = new Message();


				// The raw comma-separated lists go to userCheckMsgHandler, which falls back to the
				// cache when the longitude list is empty.
				msg.obj = new String[] { longitude,
						latitude, checkaddress };

			// Saved before the message is sent, because the handler on the main thread reads the
			// sign times and the radius back from preferences.
			SharedPreferencesUtils.saveString(this, "checkin_time",   checkin_time);
			SharedPreferencesUtils.saveString(this, "checkout_time",checkout_time);
			SharedPreferencesUtils.saveString(this, "check_radius",
					check_radius);

			userCheckMsgHandler.sendMessage(msg);
			if (!status.equals("0001")) {
				Looper.myLooper().quitSafely(); // else its dialog still needs this thread's loop
			}

		}
	}

	/**
	 * Only the screen-level buttons go to onClick here; the sign buttons get MyListener later, in
	 * getTime.
	 */
	private void setListener() {
		auto_sign.setOnClickListener(this);
		checkBackBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		see_mapview.setOnClickListener(this);
		mapviewBackBtn.setOnClickListener(this);
		check_question.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBackBtn:
			if (goWhere.equals("")) {
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
				break;
		case R.id.mapviewBackBtn:
			userinfo_rela.setVisibility(View.VISIBLE);
			mapview.setVisibility(View.GONE);
			mapviewBackBtn.setVisibility(View.GONE);
			checkBackBtn.setVisibility(View.VISIBLE);
			break;
		// Re-runs initView, which reloads the cached position and rules and restarts location;
		// is_refresh stops getTime from scheduling timerTask again.
		case R.id.refreshBtn:
			is_refresh = true;
			initView(theSavedInstanceState);
			break;
		case R.id.auto_sign:
			AutoSettingActivity.actionStart(this);
			break;
		case R.id.see_mapview:
			userinfo_rela.setVisibility(View.GONE);
			mapview.setVisibility(View.VISIBLE);
			mapviewBackBtn.setVisibility(View.VISIBLE);
			checkBackBtn.setVisibility(View.GONE);
			break;
		case R.id.check_question:
			showQuestionDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取距离
	 * 
	 * @param savedInstanceState
	 */
	private void getDistance(Bundle savedInstanceState) {

		// Decides whether the tapped position counts as inside the area. Status 0005 always counts
		// as inside. Otherwise the snapshot distance must be at most check_radius, e.g. 280 m with
		// a 300 m radius passes and 301 m fails. isCheck receives 1 for inside and 0 for outside.
		if ("0005".equals(status)) {
			isCheck(1);

		} else {

			if (suddenly_distance <= check_radius) {
				isCheck(1);
			} else {
				isCheck(0);
			}
		}
	}

	/**
	 * Combines the area result with flag. Outside the area it refuses with a toast and a short
	 * vibration (100 ms pause, 200 ms buzz, no repeat); AUTO_TIME_IS_RIGHT is the exception and
	 * only resets flag and re-arms sign_in. Inside the area it builds a CheckMsg with type 0 for
	 * the sign-in flags and 1 for the sign-out flags and passes it to check.
	 */
	private void isCheck(int isStatus) {
		if ("0005".equals(status)) {
			// Status 0005 sends -1 as the distance.
			suddenly_distance = -1;
		}

		if ((isStatus == 0) && (flag == AUTO_TIME_IS_RIGHT)) {
			sign_in.setClickable(true);
			flag = NOAUTO_TIME_IS_RIGHT;
			sign_in.setOnClickListener(myListener);

		} else if ((isStatus != 0) && (flag == AUTO_TIME_IS_RIGHT)) {
			// Only this branch opens a new progress dialog; the other uploads reuse the one
			// MyListener opened.
			pro = ProgressDialog.show(CheckInActivity.this, "提示", "正在上传数据中...",
					false, true);
			pro.show();

			// 上传type=0：上班
			CheckMsg checkMsg = new CheckMsg(guid, the_mLongitude,
					the_mLatitude, 0, "", the_address, cid, imei,
					suddenly_distance, longitude, latitude, partnerName, Partner_ID);

			// CheckMsg carries the tapped position and the chosen station's coordinates, set
			// before setMap ran and so before any sign button had a listener. It also carries the
			// partner entry for that station.
			check(checkMsg);

		} else if ((isStatus == 0) && (flag == NOAUTO_TIME_IS_RIGHT)) {
			pro.dismiss();
			sign_in.setClickable(true);
			Toast.makeText(getApplicationContext(), "不在区域，无法考勤",
					Toast.LENGTH_SHORT).show();
			vibrator.vibrate(new long[] { 100, 200 }, -1);
		} else if ((isStatus != 0) && (flag == NOAUTO_TIME_IS_RIGHT)) {
			// 上传type=0：上班
			CheckMsg checkMsg = new CheckMsg(guid, the_mLongitude,
					the_mLatitude, 0, "", the_address, cid, imei,
					suddenly_distance, longitude, latitude, partnerName, Partner_ID);

			check(checkMsg);
		} else if ((isStatus == 0) && (flag == NOAUTO_TIME_IS_FALSE)) {
			pro.dismiss();
			sign_in.setClickable(true);
			Toast.makeText(getApplicationContext(), "不在区域，无法考勤",
					Toast.LENGTH_SHORT).show();
			vibrator.vibrate(new long[] { 100, 200 }, -1);
		} else if ((isStatus != 0) && (flag == NOAUTO_TIME_IS_FALSE)) {
			// 上传type=0：上班
			CheckMsg checkMsg = new CheckMsg(guid, the_mLongitude,
					the_mLatitude, 0, "", the_address, cid, imei,
					suddenly_distance, longitude, latitude, partnerName, Partner_ID);

			check(checkMsg);
		} else if ((isStatus == 0) && (flag == LEAVE_TIME_IS_FALSE)) {
			pro.dismiss();
			sign_out.setClickable(true);
			Toast.makeText(getApplicationContext(), "不在区域，无法执行早退",
					Toast.LENGTH_SHORT).show();
			vibrator.vibrate(new long[] { 100, 200 }, -1);
		} else if ((isStatus != 0) && (flag == LEAVE_TIME_IS_FALSE)) {
			// 上传type=1：下班
			CheckMsg checkMsg = new CheckMsg(guid, the_mLongitude,
					the_mLatitude, 1, "", the_address, cid, imei,
					suddenly_distance, longitude, latitude, partnerName, Partner_ID);
			check(checkMsg);
		} else if ((isStatus == 0) && (flag == LEAVE_TIME_IS_RIGHT)) {
			pro.dismiss();
			sign_out.setClickable(true);

			Toast.makeText(getApplicationContext(), "不在区域，无法考勤",
					Toast.LENGTH_SHORT).show();
			vibrator.vibrate(new long[] { 100, 200 }, -1);
		} else {
			// 上传type=1：下班
			CheckMsg checkMsg = new CheckMsg(guid, the_mLongitude,
					the_mLatitude, 1, "", the_address, cid, imei,
					suddenly_distance, longitude, latitude, partnerName, Partner_ID);
			// The final else covers LEAVE_TIME_IS_RIGHT inside the area, and any other flag value,
			// as a sign-out.
			check(checkMsg);
		}

	}

	/**
	 * Switches on resultCode, not requestCode. A result of NOAUTO_TIME_IS_FALSE (3) or
	 * LEAVE_TIME_IS_FALSE (5) uploads the reason; any other result, including a cancel, does
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case NOAUTO_TIME_IS_FALSE:

			sendMSG(data);

			break;
		case LEAVE_TIME_IS_FALSE:
			sendMSG(data);
			break;
		}
	}

	private void sendMSG(Intent data) {
		// data must carry the SignId and detailReason extras that make up the note.
		Note new_note = new Note(data.getStringExtra("SignId"),
				data.getStringExtra("detailReason"));
		sendPro = ProgressDialog.show(CheckInActivity.this, "提示", "正在上传数据中...",
				false, true);
		sendPro.show();
		sendPro.setCanceledOnTouchOutside(true);
		sendNote(new_note);
	}

	/**
	 * Posts the record asynchronously with xUtils HttpUtils; both failure and a parsed reply reach
	 * checkHandler as a list.
	 */
	public void check(final CheckMsg checkMsg) {
		RequestParams params = new RequestParams("UTF-8");
		// The record travels as CheckMsg.toString() in the tmp form field, with an app key derived
		// from guid.
		params.addBodyParameter("tmp", checkMsg.toString());
		params.addBodyParameter("appkey", Key.getAppKey(new String[] { guid }));

		http.send(HttpRequest.HttpMethod.POST, "http://oa.example/oaservice/Service/Sign.asmx/SignAction3", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// Failure sends an empty list, which checkHandler reports as a network
						// error before closing pro.
						httpResultList = new ArrayList<String>();
						Message msg = new Message();
						msg.what = CHECK_HANDLER_NUM;
						msg.obj = httpResultList;
						checkHandler.sendMessage(msg);
						Toast.makeText(CheckInActivity.this, error.toString(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is XML whose string element holds JSON text; the pull loop
						// keeps the text of the last such element, e.g. <string>{...}</string>
						// gives {...}.
						String result = responseInfo.result;
						String resultCode = "";// 返回的Json字符串
						// 使用xmlpull解析xml数据
						try {
							ByteArrayInputStream in = new ByteArrayInputStream(
									result.getBytes());
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(in, "UTF-8");
							int event = parser.getEventType(); // 获取事件类型
							// 循环读取xml文件，直到文件结束
							while (event != XmlPullParser.END_DOCUMENT) {
								switch (event) {
								case XmlPullParser.START_TAG:
									if ("string".equals(parser.getName())) // 循环读取xml标签
										resultCode = parser.nextText()
												.toString().trim(); // 读取标签内容
									break;
								}
								event = parser.next();
							}

							in.close();
							// A JSON text that does not parse, or a missing key, throws
							// JSONException; like XML and IO errors it is only printed, so
							// checkHandler gets no message and pro is not dismissed here.
							JSONObject obj = new JSONObject(resultCode);// 将返回的Json字符串转为对象

							// 获取type、code和result
							int type = checkMsg.getType();
							// The order must match what checkHandler reads: type, status,
							// ServiceTime, SignID, noticeWord.
							httpResultList = new ArrayList<String>();
							if (resultCode != null) {
								
								httpResultList.add(type + "");
								httpResultList.add(obj.getString("status"));

								httpResultList
										.add(obj.getString("ServiceTime"));

								httpResultList.add(obj.getString("SignID"));

								httpResultList.add(obj.getString("noticeWord"));

							}
							
							//添加到日志中
							try {
								// Appends the record and the reply's status, time and id to the
								// oacheck log through FileService; a write error is printed and
								// does not stop the hand-off below.
								FileService.fileSave("oacheck",   checkMsg.getRecord() + 
										"|status:"	+ httpResultList.get(1) +
												"|ServiceTime:" + httpResultList.get(2) +
														"|SignID:" +  httpResultList.get(3));
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							

							Message msg = new Message();
							msg.what = CHECK_HANDLER_NUM;
							msg.obj = httpResultList;
							checkHandler.sendMessage(msg);

						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 上传补签原因
	 * 
	 */
	public void sendNote(final Note note) {
		// Calls NetUtil.sendNote on a new thread and waits for its reply there, then posts the
		// extracted code to noteHander.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String status = NetUtil.sendNote(note);
				if (!status.equals("")) {
					// Keeps the characters at positions 1 to 4 of the reply as the status code; a
					// non-empty reply shorter than five characters throws
					// StringIndexOutOfBoundsException on this thread.
					status = status.substring(1, 5);
				}else{
					status = "";
				}
				Message msg = new Message();
				msg.what = NOTE_HANDLER_NUM;
				msg.obj = status;
				noteHander.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops the clock timer, releases the map view and the location client, and drops the client
	 * and option references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
		if (timer != null) {
			timer.cancel();
		}

		if (locationClient != null) {

			locationClient.onDestroy();

			locationClient = null;

			locationOption = null;
		}

	}

	/** 捕获返回事件按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the back button: finish, or open MainActivity first when goWhere is set;
		// the key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goWhere.equals("")) {
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Splits a comma-separated coordinate list into Doubles, e.g. "120.1,120.3" gives {120.1,
	 * 120.3}; an empty string gives {0.0}, so index 0 always exists. A non-numeric entry throws
	 * NumberFormatException.
	 */
	private Double[] getStations(String many_Locations) {
		Double[] changelocations;
		if ("".equals(many_Locations)) {
			changelocations = new Double[] { 0.0 };
		} else {

			String[] locations = many_Locations.split(",");
			changelocations = new Double[locations.length];
			for (int i = 0; i < locations.length; i++) {
				changelocations[i] = Double.parseDouble(locations[i]);
			}

		}
		return changelocations;
	}

	/**
	 * Same split for radii in metres, with {300} for an empty string.
	 */
	private int[] getDistances(String many_distance) {
		int[] changelocations;
		if ("".equals(many_distance)) {
			changelocations = new int[] { 300 };
		} else {

			String[] locations = many_distance.split(",");
			changelocations = new int[locations.length];
			for (int i = 0; i < locations.length; i++) {
				changelocations[i] = Integer.parseInt(locations[i]);
			}

		}
		return changelocations;
	}

	/**
	 * Same split for addresses, with a single empty entry for an empty string.
	 */
	private String[] getAddress(String manyAddress) {
		String[] changelocations;
		if ("".equals(manyAddress)) {
			changelocations = new String[] { "" };
		} else {
			String[] locations = manyAddress.split(",");
			changelocations = new String[locations.length];
			for (int i = 0; i < locations.length; i++) {
				changelocations[i] = locations[i];
			}
		}
		return changelocations;
	}

	/**
	 * Index of the chosen station in the parallel lists; the tie dialog updates it as the user
	 * taps a row.
	 */
	int which = 0;
	/**
	 * Chooses the station closest to the current position. The arrays are parallel, entry i of
	 * each describing station i, so distances and manyaddress need at least as many entries as the
	 * coordinate arrays. Example: distances 250, 120, 120 give which 1 and smallDistances [1, 2],
	 * so a dialog lists both; 250, 120, 300 pick station 1 directly.
	 */
	private void setNearestLocation(final Double[] longitudes,
			final Double[] latitudes, final int[] distances,
			final String[] manyaddress) {
		which = 0;
		int smallDistance, nextDistance;
		// Straight-line distance in metres from the current fix (0,0 if there is none yet) to
		// station 0, truncated to int.
		smallDistance = (int) AMapUtils.calculateLineDistance(new LatLng(
				mLatitude, mLongitude),
				new LatLng(latitudes[0], longitudes[0]));

		final ArrayList<Integer> allDistances = new ArrayList<Integer>();
		smallDistances = new ArrayList<Integer>();
		allDistances.add(smallDistance);
		for (int i = 1; i < longitudes.length; i++) {

			nextDistance = (int) AMapUtils.calculateLineDistance(new LatLng(
					mLatitude, mLongitude), new LatLng(latitudes[i],
					longitudes[i]));
			allDistances.add(nextDistance);
			// Only a strictly smaller distance moves which, so among ties the first index stays
			// chosen unless the user picks another.
			if (nextDistance - smallDistance < 0) {
				smallDistance = nextDistance;
				which = i;
			}
		}

		// Collects every index whose truncated distance equals the minimum; the Integer from the
		// list is unboxed, so values compare by number.
		for (int i = 0; i < allDistances.size(); i++) {
			int diatance = allDistances.get(i);
			if (diatance == allDistances.get(which)) {

				smallDistances.add(i);
			}
		}
		// the_distance holds the minimum, which is the same for any tied station the user picks.
		the_distance = smallDistance;

		if (smallDistances.size() > 1) {
			View dialog_view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.dialog_listview, null);
			channalList = (ListView) dialog_view
					.findViewById(R.id.channal_address_list);
			channalList.setAdapter(new SameLocationAdapter(CheckInActivity.this, smallDistances,manyaddress));
			channalList.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Maps the tapped row to its station index.
							CheckInActivity.this.which = smallDistances
									.get(position);
							channalList
									.setSelector(android.R.color.holo_orange_light);

						}
					});
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("选择考勤位置").setView(dialog_view)
					.setCancelable(false) // 设置是否可以通过点击back键取消
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int positon) {
											// Applied only when the user confirms; until then
											// setMap has not run, so on a first load the sign
											// buttons still have no listener.
											longitude = longitudes[which];
											latitude = latitudes[which];
											check_radius = distances[which];
											checkaddress = manyaddress[which];
											
											// Narrows partnerName and Partner_ID, comma-separated
											// in station order, to the chosen entry; Partner_ID
											// needs at least as many entries as the chosen index
											// requires.
											if (partnerName!=null&&!partnerName.isEmpty()) {
											partnerName = partnerName.split(",")[which];
											
											Partner_ID = Partner_ID.split(",")[which];
											}
											setMap();
										}
									}).create();
			dialog.show();
		} else {
			// With a single nearest station, the fields are set at once from index which.
			longitude = longitudes[which];
			latitude = latitudes[which];
			check_radius = distances[which];
			checkaddress = manyaddress[which];
			
			
			if (partnerName!=null&&!partnerName.isEmpty()) {
			partnerName = partnerName.split(",")[which];
			
			Partner_ID = Partner_ID.split(",")[which];
			}
			setMap();
		}
	}

	/**
	 * A stored is_reload flag triggers a fresh GetUserCheckMsg with is_refresh set; the flag is
	 * cleared on every resume, so it fires once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapview.onResume();
		if (SharedPreferencesUtils.getBoolean(getApplicationContext(),
				"is_reload", false)) {
			is_refresh = true;
			new Thread(getUCheckMsg).start();
		}
		SharedPreferencesUtils.saveBoolean(getApplicationContext(),
				"is_reload", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	/**
	 * Registers this activity as the map's LocationSource, so the fixes forwarded from
	 * onLocationChanged move the my-location dot; zoom level 17.
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 显示定位按钮
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 设置放大缩小级别
	}

	/**
	 * Keeps the listener the map hands over; onLocationChanged forwards each fix to it.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {

	}

	/**
	 * Called by the location client about every two seconds. It updates the current position and,
	 * once a station is chosen, the distance label, whose non-empty text lets MyListener proceed;
	 * e.g. 135.6 m is shown as 135m after the int cast.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		mLongitude = location.getLongitude();
		mLatitude = location.getLatitude();
		address = location.getAddress();
		// 考勤地点尚未确定时不计算距离
		if (latitude != null && longitude != null) {
			the_distance = (int) AMapUtils.calculateLineDistance(new LatLng(
					mLatitude, mLongitude), new LatLng(latitude, longitude));
			distance.setText(the_distance + "m");
		}
		mListener.onLocationChanged(location);
	}

	/**
	 * Shows a cancelable dialog whose content is replaced by the check_dialog layout holding a
	 * WebView with the help page; the content view is set after show() because the dialog's window
	 * is set up when it is first shown.
	 */
	public void showQuestionDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		// 设置对话框的布局
		dialog.getWindow().setContentView(R.layout.check_dialog);
		final WebView check_question_msg=(WebView) dialog.getWindow().findViewById(R.id.check_question_msg);
		check_question_msg.loadUrl("http://oa.example/oaservice//FunctionModel/Sign/tipforandroid.aspx");
		// Clicked links are loaded into the same WebView.
		check_question_msg.setWebViewClient(new WebViewClient(){   
	           @Override  
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	               check_question_msg.loadUrl(url);   
	               return super.shouldOverrideUrlLoading(view, url);   
	           }   
	       });   
	}
	
	/**
	 * Draws the chosen station and sets the sign UI from the cached times; a time of 00:00 means
	 * not yet signed, so the matching button shows, otherwise the signed label shows that time.
	 * Unless isReview is set, it then parses the cached service_time (yyyy-MM-dd HH:mm:ss) into
	 * getTime, which starts the clock and enables the sign buttons, and closes pro.
	 */
	public void setMap(){
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 0f, "autonavi");
		GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
		geocoderSearch.getFromLocationAsyn(query);
		// Clears earlier markers so only the chosen station is marked.
		aMap.clear();
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latitude, longitude));
		aMap.addMarker(markerOption);
		
		// An empty station address hides the distance and records the station as unset.
		if (!"".equals(checkaddress)) {
			distance.setVisibility(View.VISIBLE);
			check_address.setText("考勤位置:"+checkaddress);
		}else{
			distance.setVisibility(View.INVISIBLE);
			SharedPreferencesUtils.saveString(this, "station", "未设置考勤地点");
		}
		
		
		
		int year;
		int month;
		int day;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		if ("00:00".equals(checkin_time)) {
			avoidAgainCheck = true;
			sign_in.setVisibility(View.VISIBLE);
			signed_in.setVisibility(View.GONE);
			sign_out.setVisibility(View.VISIBLE);
			if ("00:00".equals(checkout_time)) {
				sign_out.setVisibility(View.VISIBLE);
				signed_out.setVisibility(View.GONE);
			} else {

				ischeckout_img.setImageResource(R.drawable.beencheckout_img);
				
				sign_out.setVisibility(View.GONE);
				signed_out.setVisibility(View.VISIBLE);
				signed_out.setText(getResources().getString(
						R.string.signed_out)
						+ " " + checkout_time);
			}
		} else {
			if (!("00:00".equals(checkin_time))) {
				ischeckin_img.setImageResource(R.drawable.beencheckin_img);
				
				sign_in.setVisibility(View.GONE);
				signed_in.setVisibility(View.VISIBLE);
				signed_in.setText(getResources().getString(R.string.signed_in)
						+ " " + checkin_time);
				if ("00:00".equals(checkout_time)) {
					sign_out.setVisibility(View.VISIBLE);
					signed_out.setVisibility(View.GONE);
				} else {
					ischeckout_img.setImageResource(R.drawable.beencheckout_img);
					sign_out.setVisibility(View.GONE);
					signed_out.setVisibility(View.VISIBLE);
					signed_out.setText(getResources().getString(
							R.string.signed_out)
							+ " " + checkout_time);
				}

			}
		}
		if (isReview) {
			isReview = false;
		} else {
			String service_time = SharedPreferencesUtils.getString(
					getApplicationContext(), "service_time", "1970-1-1 8:00:00");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date nowDate;
			try {
				// A parse failure skips getTime, so the clock and the sign buttons stay inactive;
				// pro is dismissed either way.
				nowDate = formatter.parse(service_time);
				getTime(nowDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			pro.dismiss();
		}
	}
	
}
