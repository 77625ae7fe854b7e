package cn.daltara.office.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.daltara.db.DBHelper;
import cn.daltara.db.locationDAO;
import cn.daltara.domain.LocationInfo;
import cn.daltara.util.Config;
import cn.daltara.util.FileService;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台定位服务：由 LocationReceiver 启动。islocate 为 "0" 时停止定位；"1"/"5" 按 locationStartHour/Min 至
 * locationEndHour/Min 的时段、每 timeSize 毫秒定位一次并上传；无参数时按默认时段 9:00-17:00。
 * 上传失败的定位存入本地 locationDAO，下次上传成功后批量补传。
 */
public class LocationService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private int startMinutes = 9 * 60, endMinutes = 17 * 60;// 定位时段（分钟）
	private String location_id = "";
	private String islocate = "";
	private LatLng lastLatLng;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(false);
		locationClient.setLocationListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "0".equals(intent.getStringExtra("islocate"))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		int interval = Config.locationScanSpan;
		if (intent != null && intent.getStringExtra("timeSize") != null) {
			islocate = intent.getStringExtra("islocate");
			location_id = intent.getStringExtra("location_id") == null ? "" : intent.getStringExtra("location_id");
			startMinutes = Integer.parseInt(intent.getStringExtra("locationStartHour")) * 60
					+ Integer.parseInt(intent.getStringExtra("locationStartMin"));
			endMinutes = Integer.parseInt(intent.getStringExtra("locationEndHour")) * 60
					+ Integer.parseInt(intent.getStringExtra("locationEndMin"));
			interval = Integer.parseInt(intent.getStringExtra("timeSize"));
		}
		locationOption.setInterval(interval);
		locationClient.setLocationOption(locationOption);
		locationClient.stopLocation();
		locationClient.startLocation();
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (now < startMinutes || now > endMinutes) {
			return;
		}
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		int moved = lastLatLng == null ? 0 : (int) AMapUtils.calculateLineDistance(lastLatLng, latLng);
		lastLatLng = latLng;
		upload(this, newInfo(this, location, location_id, location.getAddress(), islocate, moved));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/** 由定位结果生成一条定位记录 */
	static LocationInfo newInfo(Context context, AMapLocation location, String memo, String basicmsg,
			String type, int distance) {
		String[] userInfo = DBHelper.getDBHelperInstance(context).queryAllInfo();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		int t = 0;
		try {
			t = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			t = 0;
		}
		return new LocationInfo(userInfo[2], userInfo[0], location.getLongitude() + "", location.getLatitude() + "",
				time, memo, basicmsg == null ? "" : basicmsg, t, distance);
	}

	/**
	 * 上传一条定位（NetUtil.uploadLoactionInfo），成功后补传本地缓存的定位（locationsUploadUrl），失败则存入本地
	 */
	static void upload(final Context context, final LocationInfo info) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileService.saveLocationInfo(info.getLocationTime() + "|" + info.getLongitude() + ","
							+ info.getLatitude() + "|" + info.getMemo() + "\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
				final locationDAO dao = new locationDAO(context);
				String result = NetUtil.uploadLoactionInfo(info.getUserID(), info.getUserName(), info.getLongitude(),
						info.getLatitude(), info.getLocationTime(), info.getMemo(), info.getBasicmsg(), info.getType(),
						info.getDistance() + "");
				if (!"true".equals(result)) {
					dao.save(info);
					return;
				}
				ArrayList<LocationInfo> saved = dao.queryAll();
				if (saved.size() == 0) {
					return;
				}
				JSONArray array = new JSONArray();
				try {
					for (LocationInfo li : saved) {
						array.put(new JSONObject().put("userID", li.getUserID()).put("userName", li.getUserName())
								.put("longitude", li.getLongitude()).put("latitude", li.getLatitude())
								.put("locationTime", li.getLocationTime()).put("memo", li.getMemo())
								.put("basicmsg", li.getBasicmsg()).put("type", li.getType())
								.put("distance", li.getDistance()));
					}
				} catch (JSONException e) {
					return;
				}
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("json", array.toString());
				params.addBodyParameter("appkey", Key.getAppKey(new String[] { info.getUserID() }));
				new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.locationsUploadUrl, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo.result != null && responseInfo.result.contains("true")) {
									dao.delete();
								}
							}
						});
			}
		}).start();
	}
}
