/*
 * Shows a shop and a service worker as two markers on an AMap map, fits the camera to both, and
 * asks for a driving route from the worker to the shop. Intent extras supply both positions, the
 * address, the user id and the routeShow flag. With routeShow false, a single-thread scheduler
 * polls the worker's latest position over HTTP every five seconds and moves that marker. With it
 * true, the route button clears the map and draws the route. The shared lats list holds the shop
 * at index 0 and the newest worker position at index 1, and both route search and camera fit read
 * those slots.
 */
package cn.daltara.office;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.AMapUtil;
import cn.daltara.util.ToastUtil;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCommonMap extends Activity implements View.OnClickListener,
		RouteSearch.OnRouteSearchListener {

	private MapView dialog_mapview;
	private HttpUtils http;
	private UiSettings mUiSettings;
	private AMap aMap;
	private ImageButton map_dialog_dismiss;
	private TextView map_dialog_address;
	/**
	 * Current markers for the worker and the shop; each is removed and re-added, not moved, when
	 * its position changes.
	 */
	private Marker serverMarker, shopMarker;
	/**
	 * Options are kept between updates so the icon is set once and later updates only change the
	 * position.
	 */
	private MarkerOptions markerServer, markerShop;
	/**
	 * Index 0 is the shop and index 1 the newest worker position; each insertion at index 1 shifts
	 * older worker positions right, so the list grows by one entry per location update.
	 */
	private ArrayList<LatLng> lats = new ArrayList<LatLng>();
	private ScheduledExecutorService locationServicw;
	private String userId = "";
	private ImageButton condition_btn;
	private Button route_btn;
	private TextView route_msg;
	/**
	 * Traffic layer state, toggled by the condition button; it starts false with the layer off.
	 */
	private boolean isTraffic;
	/**
	 * Set only by the route button; when true, each route result wipes the map and draws the
	 * overlay instead of only updating the text.
	 */
	private boolean isShowRoute;

	/**
	 * 公交路线类型
	 */
	private final int ROUTE_TYPE_BUS = 1;
	/**
	 * 驾车路线类型
	 */
	private final int ROUTE_TYPE_DRIVE = 2;

	/**
	 * 步行路线类型
	 */
	private final int ROUTE_TYPE_WALK = 3;
	private RouteSearch mRouteSearch;
	private DriveRouteResult mDriveRouteResult;
	private ProgressDialog progDialog = null;

	/**
	 * Shop coordinates from the userLat and userLng extras, defaulting to 0 when absent.
	 */
	private double userLat, userLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_dialog_view);
		// Views must be looked up first because initView and initExtras use the map view, buttons
		// and labels.
		findViewById();
		// The MapView must receive onCreate before initView calls getMap on it.
		dialog_mapview.onCreate(savedInstanceState);
		initView();
		setListener();
	}

	private void findViewById() {

		map_dialog_dismiss = (ImageButton) findViewById(R.id.map_dialog_dismiss);
		map_dialog_address = (TextView) findViewById(R.id.map_dialog_address);
		dialog_mapview = (MapView) findViewById(R.id.dialog_mapview);
		condition_btn = (ImageButton) findViewById(R.id.condition_btn);
		route_btn = (Button) findViewById(R.id.route_btn);
		route_msg = (TextView) findViewById(R.id.route_msg);

	}

	private void initView() {

		// The map and its UI settings are fetched once; mUiSettings is used just below, so it
		// depends on this branch having run.
		if (aMap == null) {
			aMap = dialog_mapview.getMap();
			mUiSettings = aMap.getUiSettings();

		}

		// This activity is the route listener, so results arrive in onDriveRouteSearched.
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);

		mUiSettings.setZoomControlsEnabled(false);
		initExtras();
		showAll();
		http = new HttpUtils();
		// The first search runs with isShowRoute false, so its result only fills route_msg; it
		// starts at the worker (index 1) and ends at the shop (index 0).
		searchRouteResult(ROUTE_TYPE_DRIVE, 0,
				new LatLonPoint(lats.get(1).latitude, lats.get(1).longitude),
				new LatLonPoint(lats.get(0).latitude, lats.get(0).longitude));
		// 不显示路线时每5秒刷新一次服务人员位置
		if (locationServicw == null
				&& !getIntent().getBooleanExtra("routeShow", false)) {
			// Polling starts after a 5 second delay and repeats every 5 seconds until onDestroy
			// shuts the executor down.
			locationServicw = Executors.newSingleThreadScheduledExecutor();
			locationServicw.scheduleAtFixedRate(new locateTask(), 5, 5,
					TimeUnit.SECONDS);
		}
	}

	private void setListener() {

		map_dialog_dismiss.setOnClickListener(this);
		condition_btn.setOnClickListener(this);
		route_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dialog_mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialog_mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		dialog_mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scheduler exists only when routeShow was false, hence the null check; shutdown stops
		// further polls.
		if (locationServicw != null) {
			locationServicw.shutdown();
		}
		dialog_mapview.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.map_dialog_dismiss:
			this.finish();
			break;
		case R.id.condition_btn:// 交通信息
			// Each tap flips the flag, the button background and the map's traffic layer together
			// so the three stay in step.
			if (isTraffic == true) {
				isTraffic = false;
				condition_btn
						.setBackgroundResource(R.drawable.condition_off_bg);
				aMap.setTrafficEnabled(false);
			} else {
				isTraffic = true;
				condition_btn.setBackgroundResource(R.drawable.condition_on_bg);
				aMap.setTrafficEnabled(true);
			}
			break;
		case R.id.route_btn:// 查询路线信息
			// Setting the flag before the search makes the result clear the map and draw the
			// overlay; the flag is never reset, so later results redraw too.
			isShowRoute = true;
			searchRouteResult(ROUTE_TYPE_DRIVE, 0,
					new LatLonPoint(lats.get(1).latitude, lats.get(1).longitude),
					new LatLonPoint(lats.get(0).latitude, lats.get(0).longitude));

			break;
		default:
			break;

		}

	}

	/**
	 * The first call builds options with the worker icon; later calls remove the old marker and
	 * add a new one. In both cases the position is then inserted at index 1 of lats.
	 */
	public void initMarkerServer(LatLng lat) {

		if (markerServer == null) {
			markerServer = new MarkerOptions();

			markerServer.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.markerserver));
			markerServer.position(lat);
			serverMarker = aMap.addMarker(markerServer);
		} else {
			serverMarker.remove();
			markerServer.position(lat);
			serverMarker = aMap.addMarker(markerServer);
		}
		lats.add(1, lat);

	}

	/**
	 * Works like initMarkerServer with the shop icon, but inserts at index 0.
	 */
	public void initMarkerShop(LatLng lat) {

		if (markerShop == null) {
			markerShop = new MarkerOptions();

			markerShop.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.markershop));
			markerShop.position(lat);
			shopMarker = aMap.addMarker(markerShop);
		} else {
			shopMarker.remove();
			markerShop.position(lat);
			shopMarker = aMap.addMarker(markerShop);
		}
		lats.add(0, lat);
	}

	/**
	 * Runs on the scheduler thread and requests the worker's latest location for the user id from
	 * the extras.
	 */
	private class locateTask implements Runnable {

		public void run() {

			synchronized (userId) {
				getLocation(userId);
			}

		}
	}

	public void showAll() {
		LatLngBounds bounds = new LatLngBounds.Builder().include(lats.get(0))
				.include(lats.get(1)).build();
		// 50 is the padding in pixels around the bounds passed to newLatLngBounds, as the route
		// overlay's zoomToSpan uses.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	/**
	 * Sends a GET for the given user id. On success, the Latitude and Longitude strings in the
	 * JSON body are parsed as doubles and passed to initMarkerServer; on network failure a long
	 * toast is shown.
	 */
	public void getLocation(String id) {
		http.send(HttpRequest.HttpMethod.GET,
				"http://api.example/api/UserLocation/LatestLocation?userId=" + id,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ServiceCommonMap.this, "网络链接异常，请检查网络设置！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body that is not valid JSON, or lacks either key, is logged and leaves
						// the marker where it was.
						if (responseInfo != null) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								initMarkerServer(new LatLng(Double
										.parseDouble(obj.getString("Latitude")),
										Double.parseDouble(obj
												.getString("Longitude"))));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	/**
	 * 初始化传过来的extras
	 */
	private void initExtras() {
		// Missing coordinate extras default to 0, which puts the marker at latitude 0, longitude
		// 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		userLat = getIntent().getDoubleExtra("userLat", 0);
		userLng = getIntent().getDoubleExtra("userLng", 0);
		boolean routeShow = getIntent().getBooleanExtra("routeShow", false);
		// routeShow picks the mode: the route controls are visible only when it is true, and
		// initView starts polling only when it is false.
		if (routeShow) {
			route_btn.setVisibility(View.VISIBLE);
			route_msg.setVisibility(View.VISIBLE);
		} else {
			route_btn.setVisibility(View.GONE);
			route_msg.setVisibility(View.GONE);
		}
		userId = getIntent().getStringExtra("userId");
		// 店铺位置
		String addr = getIntent().getStringExtra("addr");
		// The shop must be added before the worker: on an empty list, lats.add(1, …) throws
		// IndexOutOfBoundsException, while this order yields shop at 0 and worker at 1.
		initMarkerShop(new LatLng(userLat, userLng));
		initMarkerServer(new LatLng(lat, lng));
		map_dialog_address.setText(addr);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(int routeType, int mode,
			LatLonPoint mStartPoint, LatLonPoint mEndPoint) {
		// A null start only shows a toast and no search is sent.
		if (mStartPoint == null) {
			ToastUtil.show(ServiceCommonMap.this, "定位中，稍后再试...");
		} else {
			if (mEndPoint == null) {
				ToastUtil.show(ServiceCommonMap.this, "终点未设置");
			}
			// The spinner is dismissed in onDriveRouteSearched when the asynchronous result
			// arrives.
			showProgressDialog();
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					mStartPoint, mEndPoint);
			// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	/**
	 * Only driving queries are issued, so this callback and the walk and ride ones are left empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

		// Dismissing first removes the spinner on every outcome, including errors.
		dissmissProgressDialog();

		// Clearing removes the shop and worker markers along with any earlier route.
		if (isShowRoute) {
			aMap.clear();// 清理地图上的所有覆盖物
		}
		// On success, a result with at least one path shows the first path, and an empty path list
		// shows nothing. A null result or null path list shows a no-data toast, and any other
		// error code goes to ToastUtil.showerror.
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mDriveRouteResult = result;
					final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
					if (isShowRoute) {
						DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
								this, aMap, drivePath, mDriveRouteResult.getStartPos(),
								mDriveRouteResult.getTargetPos());
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						// zoomToSpan refits the camera to the route, replacing the framing set by
						// showAll.
						drivingRouteOverlay.zoomToSpan();
						drivingRouteOverlay.setThroughPointIconVisibility(false);
					}
					// Distance and duration are truncated to int before AMapUtil turns them into
					// readable text for route_msg.
					int dis = (int) drivePath.getDistance();
					int dur = (int) drivePath.getDuration();
					String des = "驾车"
							+ AMapUtil.getFriendlyTime(dur)
							+ "("
							+ AMapUtil.getFriendlyLength(dis)
							+ ")";
					route_msg.setText(des);
				} else if (result != null && result.getPaths() == null) {
					ToastUtil.show(ServiceCommonMap.this, "对不起，没有搜索到相关数据！");
				}

			} else {
				ToastUtil.show(ServiceCommonMap.this, "对不起，没有搜索到相关数据！");
			}
		} else {
			ToastUtil.showerror(this.getApplicationContext(), errorCode);
		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused, with its settings reapplied on each show;
		// cancelling it with back only hides it and does not stop the search.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

}
