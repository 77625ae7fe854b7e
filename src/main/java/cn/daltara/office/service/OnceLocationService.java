package cn.daltara.office.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 单次定位服务：islocate 为 "2"/"3" 时由 LocationReceiver 启动，定位一次并上传（memo 为 location_id），然后结束。
 * "2" 同时上报后台定位服务是否在运行（service_is_on）。
 */
public class OnceLocationService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient;
	private String location_id = "";
	private String islocate = "";
	private boolean service_is_on;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			location_id = intent.getStringExtra("location_id") == null ? "" : intent.getStringExtra("location_id");
			islocate = intent.getStringExtra("islocate");
			service_is_on = intent.getBooleanExtra("service_is_on", false);
		}
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setNeedAddress(true);
			option.setOnceLocation(false);// 直到取得一次有效定位
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(this);
		}
		locationClient.startLocation();
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		String basicmsg = location.getAddress() == null ? "" : location.getAddress();
		if ("2".equals(islocate)) {
			basicmsg = basicmsg + "|service_is_on:" + service_is_on;
		}
		LocationService.upload(this, LocationService.newInfo(this, location, location_id, basicmsg, islocate, 0));
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
