/*
 * Shows one rescue order, given by the "order_number" intent extra, on a 2D AMap map and lets the
 * crew member advance it through numbered task states. onCreate builds the views and the map and
 * starts location updates, then initEvent posts the detail request, whose reply fills the shared
 * taskDetails and sets detailLoaded. Each location fix then redraws the destination marker. The
 * update button posts the next state. On success, the matching set* method relabels the button,
 * records backState and broadcasts new settings to the location service. Back navigation always
 * reopens MyTaskActivity with backState as its "state" extra.
 */
package cn.daltara.rescue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.daltara.office.BaseActivity;
import cn.daltara.office.R;
import cn.daltara.util.CommonUtils;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.LoadingDialog;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.showContent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map location source, click handler and location listener. Fixes arrive in
 * onLocationChanged and are passed on to the map through the listener saved in activate.
 */
public class TaskDetailActivity extends BaseActivity implements LocationSource,
		OnClickListener, AMapLocationListener {

	private TextView backBtn;
	private MapView mapview;
	private AMap aMap;
	private ToggleButton isCondition;
	private ImageView findMyself;
	private ImageView leader;
	private Button updataState;
	private LinearLayout updateLy;
	private TextView customerName;
	private TextView customerTime;
	private TextView customerAdd;
	private TextView customerMark;
	private TextView taskState;
	private ImageView phoneImg;
	private ImageView cashPay;
	private String orderNum;
	private AMapLocationListener mLocationListener;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * A single HttpUtils instance that sends every request made here: detail, state update,
	 * payment check and cash payment.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * The last task state shown on screen, from "1" to "5". It is set by setView and the set*
	 * methods and is handed back to MyTaskActivity; it stays "0" if the details never load.
	 */
	private String backState = "0";

	/**
	 * realLat, realLng, city and realLocation are overwritten on each successful fix. Until the
	 * first fix, the coordinates are 0.0 and the strings are null.
	 */
	private double realLat;
	private double realLng;
	private String city;
	private String realLocation;
	private boolean detailLoaded = false;

	/**
	 * Filled by the detail response and then changed locally as the state advances. Its task state
	 * decides which update the button sends.
	 */
	TaskDetails taskDetails = new TaskDetails();
	private AMapLocationClientOption mLocationOption = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// initView must run first, because mapview is looked up there and used on the next line.
		initView();
		mapview.onCreate(savedInstanceState);
		aMap = mapview.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// Only "FINISH" triggers work here: it re-posts state "4" through isPay, so the cash-pay
		// button can be hidden unless the order is reported unpaid.
		String checked = getIntent().getStringExtra("Fragment");
		orderNum = getIntent().getStringExtra("order_number");
		if ("FINISH".equals(checked)) {
			isPay(orderNum, "4");
		} else if ("CANCEL".equals(checked)) {

		}
		// setUpMap needs aMap to be assigned above. initEvent comes last, so every listener is
		// attached before the detail request goes out.
		setUpMap();
		initEvent();

	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		isCondition.setOnClickListener(this);
		findMyself.setOnClickListener(this);
		cashPay.setOnClickListener(this);
		phoneImg.setOnClickListener(this);
		leader.setOnClickListener(this);
		updataState.setOnClickListener(this);
		// The detail request starts here, once per creation of the screen.
		getData(orderNum);
	}

	private void initView() {
		backBtn = (TextView) findViewById(R.id.task_detail_back);
		mapview = (MapView) findViewById(R.id.task_mapview);
		isCondition = (ToggleButton) findViewById(R.id.task_detail_is_condition);
		findMyself = (ImageView) findViewById(R.id.task_detail_find_me);
		leader = (ImageView) findViewById(R.id.task_detail_gps_leader);
		updataState = (Button) findViewById(R.id.task_detail_update_state);
		updateLy = (LinearLayout) findViewById(R.id.update_btn_ly);
		customerName = (TextView) findViewById(R.id.task_detail_customer_name_tv);
		customerTime = (TextView) findViewById(R.id.task_detail_customer_time_tv);
		customerAdd = (TextView) findViewById(R.id.task_detail_customer_addr_tv);
		customerMark = (TextView) findViewById(R.id.task_detail_customer_mark_tv);
		taskState = (TextView) findViewById(R.id.task_detail_state);
		phoneImg = (ImageView) findViewById(R.id.task_detail_call_customer);
		cashPay = (ImageView) findViewById(R.id.task_detail_cash_pay);
	}

	/**
	 * Styles the my-location dot, makes this activity the map's location source, and starts a
	 * high-accuracy location client that also requests an address.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();

		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.gps));

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		// Zoom level 17 is set once. Later fixes move the dot without changing the zoom.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

		// The client reports to this activity, so fixes reach onLocationChanged below. Fixes with
		// a nonzero error code are only logged.
		mlocationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();

		mlocationClient.setLocationListener(this);
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setWifiActiveScan(true);
		// One fix every 2000 ms while the screen is in front: onPause stops it, onResume starts it again.
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();
				double latitude = amapLocation.getLatitude();
				double lonitude = amapLocation.getLongitude();
				amapLocation.getAccuracy();
				RegeocodeQuery query = new RegeocodeQuery(
						new LatLonPoint(latitude, lonitude), 0, "autonavi");
				GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
				geocodeSearch.getFromLocationAsyn(query);
				
				
				// The fix's address becomes the origin string for navigation, and its city becomes
				// the region string.
				city = amapLocation.getCity();
				realLocation = amapLocation.getAddress();
				realLat = amapLocation.getLatitude();
				realLng = amapLocation.getLongitude();

				// Clearing removes every marker on each fix. That is why the destination marker is
				// added again below, and why it is not kept between fixes.
				aMap.clear();

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(amapLocation.getTime());
				df.format(date);

				// detailLoaded becomes true only once the detail request has filled taskDetails, so no
				// destination marker is drawn before that; after the load it first shows on the
				// next fix.
				if (detailLoaded) {
					
					
					// The stored coordinates are text from the server. They are converted with the
					// fallback arguments 39 and 116 and then passed through fromBD2GCJ before the
					// marker is placed.
					double lat = CommonUtils.toDouble(taskDetails.getLatitude(), 39);
					double lng = CommonUtils.toDouble(taskDetails.getLongitude(), 116);
					LatLng p = CommonUtils.fromBD2GCJ(lat, lng);
					// An anchor of (0.5, 1) puts the bottom centre of the pin image on the
					// destination point.
					aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 1)
							.position(p)
							.icon(BitmapDescriptorFactory.fromResource(
									R.drawable.help_location)));
				}

				MyLocationStyle myLocationStyle = new MyLocationStyle();

				myLocationStyle.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.gps));

				aMap.setMyLocationStyle(myLocationStyle);
				// Passing the fix to the listener saved in activate is what moves the my-location
				// dot on the map.
				mListener.onLocationChanged(amapLocation);
			} else {

				Log.e("DYZ", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * The map calls this after setLocationSource(this). The listener it gives is kept so fixes can
	 * be forwarded.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		Log.d("DYZ", "activate");
	}

	@Override
	public void deactivate() {
		Log.d("DYZ", "activate");
	}

	/**
	 * Posts the order number plus an appkey computed from it. The reply is read as a JSON array
	 * whose first element carries the task fields.
	 */
	private void getData(String orderNum) {
		RequestParams params = new RequestParams();
		String code = Key.getAppKey(new String[] { orderNum });
		params.addBodyParameter("OrderNumber", orderNum);
		params.addBodyParameter("appkey", code);
		http.send(HttpRequest.HttpMethod.POST, Config.TASK_DETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_DYZ_onFailure" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingDialog();
						Log.d("DYZ",
								"TASK_DETAIL_DYZ_onSuccess" + responseInfo.result);
						try {
							// If parsing throws, the exception is printed, detailLoaded stays
							// false and the labels are not filled, so no destination marker is
							// ever drawn.
							JSONArray jsonArray = new JSONArray(responseInfo.result);
							JSONObject json = (JSONObject) jsonArray.opt(0);
							ResultPacket mResult = new ResultPacket(json);

							taskDetails.setUserName(mResult.getUserName());
							taskDetails.setDistributionTime(mResult
									.getDistributionTime());
							taskDetails.setAddress(mResult.getAddress());
							taskDetails.setUsetMark(mResult.getUserMark());
							taskDetails.setTaskState(mResult.getTaskState());
							taskDetails.setMobilPhone(mResult.getMobilPhone());
							taskDetails.setLatitude(mResult.getLatitude());
							taskDetails.setLongitude(mResult.getLongitude());
							// The flag is set before setView, so the next location fix draws the
							// destination marker.
							detailLoaded = true;
							setView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

				});
	}

	/**
	 * Maps the server state code to a label, a colour and a next-step button. For example, "2"
	 * shows 已出发 (departed) in blue, and setArrive turns the button into 到达现场 (arrived on scene).
	 * Any code outside 1 to 5 leaves the label and button untouched.
	 */
	protected void setView() {
		customerName.setText(taskDetails.getUserName());
		customerTime.setText(taskDetails.getDistributionTime());
		customerAdd.setText(taskDetails.getAddress());
		customerMark.setText(taskDetails.getUsetMark());
		String state = taskDetails.getTaskState();

		if ("1".equals(state)) {
			taskState.setText("已派单");
			taskState.setTextColor(Color.rgb(25, 202, 234));
			setGo();
		} else if ("2".equals(state)) {
			taskState.setText("已出发");
			taskState.setTextColor(Color.rgb(82, 159, 242));
			setArrive();
		} else if ("3".equals(state)) {
			taskState.setText("到达现场");
			taskState.setTextColor(Color.rgb(254, 146, 35));
			setFinish();
		} else if ("4".equals(state)) {
			taskState.setText("完成救援");
			taskState.setTextColor(Color.rgb(154, 154, 154));
			setLast();
		} else if ("5".equals(state)) {
			taskState.setText("已取消");
			taskState.setTextColor(Color.rgb(154, 154, 154));
			// Cancelled orders hide the update button row, so no further state can be sent.
			taskDetails.setTaskState("5");
			updateLy.setVisibility(View.GONE);
			backState = "5";
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.task_detail_back:
			// The top-bar back button takes the same route as the hardware back key in onKeyDown.
			Intent back = new Intent(this, MyTaskActivity.class);
			back.putExtra("state", backState);
			startActivity(back);
			finish();
			break;
		case R.id.task_detail_is_condition:
			ToggleButton tb = (ToggleButton) v;
			// The toggle's checked state switches the live traffic layer on or off.
			aMap.setTrafficEnabled(tb.isChecked());
			break;
		case R.id.task_detail_find_me:
			// This centres the map on the last fix. Before any fix it centres on 0,0.
			LatLng p = new LatLng(realLat, realLng);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(p));
			break;
		case R.id.task_detail_call_customer:
			// ACTION_DIAL only opens the dialer with the number filled in. The call itself still
			// needs the user's action.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ taskDetails.getMobilPhone()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.task_detail_cash_pay:
			showPayPopwindow();
			break;
		case R.id.task_detail_gps_leader:

			// The origin is the address from the latest fix, and the destination is the address
			// text from the task.
			toAimPostion(realLocation, taskDetails.getAddress());
			break;
		case R.id.task_detail_update_state:
			Log.d("DYZ", "an niu   " + taskDetails.getTaskState());
			// Each click asks for the next state: 1 sends 2, 2 sends 3, and 3 sends 4. For 4, 5,
			// or before the details load (null), nothing is sent. The local state changes only
			// after the server replies with success.
			String taskState = taskDetails.getTaskState();

			if ("1".equals(taskState)) {
				updateState(orderNum, "2");
			} else if ("2".equals(taskState)) {
				updateState(orderNum, "3");
			} else if ("3".equals(taskState)) {
				updateState(orderNum, "4");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * The map view and the location client each need their lifecycle calls forwarded. Without
	 * them, the map leaks and location updates keep running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
		mlocationClient.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapview.onResume();
		mlocationClient.startLocation();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
		mlocationClient.stopLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	/**
	 * Created on first use and reused by all four requests. onStart shows it, and both failure and
	 * success dismiss it.
	 */
	private LoadingDialog mLoadingDialog;

	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getLoadingDialog(this);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	private void stopLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * The amount and remark are entered in a popup below the info panel. The confirm button posts
	 * them, and an empty amount only shows a toast.
	 */
	private void showPayPopwindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_cash_pay, null);
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable lets the text fields receive the keyboard. With outside touch enabled, tapping
		// elsewhere also dismisses the popup.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		setBackgroudAlpha(0.6f);
		// The popup is anchored under task_detail_info_rl with a vertical offset of 30 pixels.
		window.showAsDropDown(findViewById(R.id.task_detail_info_rl), 0, 30);

		final EditText howMuch = (EditText) view
				.findViewById(R.id.pop_pay_money);
		final EditText marks = (EditText) view.findViewById(R.id.pop_pay_mark);

		view.findViewById(R.id.pop_pay_cancle_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();
					}
				});
		final Activity activity = this;
		view.findViewById(R.id.pop_pay_confirm_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String money = howMuch.getText().toString().trim();
						String markString = marks.getText().toString().trim();
						// The amount is trimmed first, so an entry of spaces only counts as empty
						// and shows 请输入结算金额 (enter the amount) while the popup stays open.
						if ("".equals(money)) {
							Toast.makeText(activity, "请输入结算金额",
									Toast.LENGTH_SHORT).show();
						} else {
							payCash(orderNum, money, markString);
							window.dismiss();
						}
					}
				});
		// Every way of closing the popup passes through here, so the alpha is always set back to
		// 1.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroudAlpha(1f);
				window.dismiss();
			}
		});
	}

	/**
	 * The appkey covers only the order number and the amount, not the remark. Success means a
	 * reply body of exactly "true"; that hides the cash-pay button, and any other body shows a
	 * server-error toast.
	 */
	private void payCash(String orderNum, String money, String markString) {
		Log.d("DYZ", "PAY");
		RequestParams params = new RequestParams();
		String code = Key.getAppKey(new String[] { orderNum,
				money });
		params.addBodyParameter("OrderNumber", orderNum);
		params.addBodyParameter("FinalPrice", money);
		params.addBodyParameter("Remarks", markString);
		params.addBodyParameter("appkey", code);
		http.send(HttpRequest.HttpMethod.POST, Config.CASH_PAY, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_DYZ_onFailure" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_DYZ_onSuccess    ---  "
								+ responseInfo.result);
						if ("true".equals(responseInfo.result)) {
							Toast.makeText(TaskDetailActivity.this, "支付成功",
									Toast.LENGTH_SHORT).show();
							cashPay.setVisibility(View.GONE);
						} else {
							Toast.makeText(TaskDetailActivity.this,
									"服务器错误，支付未成功", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

				});
	}

	/**
	 * Writes alpha into the window's attribute object and adds FLAG_DIM_BEHIND to the window.
	 */
	private void setBackgroudAlpha(float alpha) {
		LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Reports whether a directory named after the package exists under /data/data.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Shows a dialog with the destination. Its guide action either opens Baidu Map directions or
	 * offers that app's download page, and its cancel action only closes the dialog.
	 */
	private void toAimPostion(final String startAdress, final String aimAdress) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_guide, null);
		// The second layout is inflated once per call, before it is known whether it will be
		// needed.
		final View view2 = inflater.inflate(R.layout.dialog_checkintall, null);
		final AlertDialog dialog = showContent.showAlertNormal(this, view,
				0.85, true);
		TextView tv_terminus = (TextView) view.findViewById(R.id.tv_terminus);
		tv_terminus.setText(aimAdress);
		TextView tv_guide = (TextView) view.findViewById(R.id.tv_guide);
		tv_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = null;
				try {
					if (isInstallByread("com.baidu.BaiduMap")) {

						// The origin, destination and city are joined into the deep link as they
						// stand, in driving mode. Intent.getIntent parses the string and can throw
						// URISyntaxException, which the catch below prints.
						intent = Intent.getIntent("baidumap://map/direction?origin="
								+ startAdress
								+ "&destination="
								+ aimAdress
								+ "&mode=driving&region=" + city);
						startActivity(intent); // 启动调用

					} else {

						final AlertDialog dialog_2 = showContent
								.showAlertNormal(TaskDetailActivity.this,
										view2, 0.85, false);
						TextView tv_cancle = (TextView) view2
								.findViewById(R.id.tv_cancle);
						tv_cancle.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog_2.dismiss();
							}
						});
						TextView tv_submit = (TextView) view2
								.findViewById(R.id.tv_submit);
						tv_submit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog_2.dismiss();
								// This opens the web page for the client in the default browser.
								Uri uri = Uri
										.parse("http://map.baidu.com/zt/client/index/");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts state "4" to the same endpoint as updateState, but only checks the "pay" field. When
	 * the field is missing, isPay stays null and does not equal 未支付 (unpaid), so the cash-pay
	 * button is hidden as well.
	 */
	private void isPay(final String orderNum, final String state) {
		RequestParams params = new RequestParams();
		String code = Key.getAppKey(new String[] { orderNum,
				state });
		params.addBodyParameter("OrderNumber", orderNum);
		params.addBodyParameter("TaskState", state);
		params.addBodyParameter("appkey", code);
		http.send(HttpRequest.HttpMethod.POST, Config.RESUCE_UPDATE_ORDER,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_DYZ_onFailure" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_updata_onSuccess    ---  "
								+ responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String isPay = null;
							if (json.has("pay")) {
								isPay = json.getString("pay");
							}

							if (!"未支付".equals(isPay)) {
								cashPay.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

				});
	}

	/**
	 * Posts the requested state and reads "key" and "pay" from a JSON object. Only a "key" of
	 * "true" moves the screen on. For example, state "3" calls openLocation and then setFinish, so
	 * the button becomes 完成救援 (finish rescue) and backState becomes "3".
	 */
	private void updateState(final String orderNum, final String state) {
		RequestParams params = new RequestParams();

		String code = Key.getAppKey(new String[] { orderNum,
				state });
		params.addBodyParameter("OrderNumber", orderNum);
		params.addBodyParameter("TaskState", state);
		params.addBodyParameter("appkey", code);
		http.send(HttpRequest.HttpMethod.POST, Config.RESUCE_UPDATE_ORDER,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_DYZ_onFailure" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingDialog();
						Log.d("DYZ", "TASK_DETAIL_updata_onSuccess    ---  "
								+ responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String isSuccess = null;
							String isPay = null;
							if (json.has("key")) {
								isSuccess = json.getString("key");
							}
							if (json.has("pay")) {
								isPay = json.getString("pay");
							}
							// For state "4", openLocation runs and then setLast calls
							// shutLocation, so the final broadcast and the saved "islocate" are
							// the 9 to 17 set with "1".
							if ("true".equals(isSuccess)) {
								if ("2".equals(state)) {
									openLocation();
									setArrive();
								} else if ("3".equals(state)) {
									openLocation();
									setFinish();
								} else if ("4".equals(state)) {
									openLocation();
									setLast();
								}
							}
							// The pay check runs even when the update failed. A missing "pay"
							// field hides the button just as a paid order does.
							if (!"未支付".equals(isPay)) {
								cashPay.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

				});
	}

	/**
	 * The back key opens MyTaskActivity with backState and closes this screen. It returns false
	 * without calling super, so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyTaskActivity.class);
			intent.putExtra("state", backState);
			startActivity(intent);
			finish();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the button is changed here; setView has already set the state label and colour for
	 * state "1".
	 */
	private void setGo() {
		updataState.setText("确认出发");
		Drawable d = getResources().getDrawable(
				R.drawable.btn_rescue_task_go_bg);
		updataState.setBackgroundDrawable(d);
		backState = "1";

	}

	/**
	 * The stored state is set as well as the labels, so the next click sends "3".
	 */
	private void setArrive() {
		taskDetails.setTaskState("2");
		taskState.setText("已出发");
		taskState.setTextColor(Color.rgb(82, 159, 242));
		updataState.setText("到达现场");
		Drawable d = getResources().getDrawable(
				R.drawable.btn_rescue_task_arrive_bg);
		updataState.setBackgroundDrawable(d);
		backState = "2";

	}

	private void setFinish() {
		taskDetails.setTaskState("3");
		taskState.setText("到达现场");
		taskState.setTextColor(Color.rgb(254, 146, 35));
		updataState.setText("完成救援");
		Drawable d = getResources().getDrawable(
				R.drawable.btn_rescue_task_finish_bg);
		updataState.setBackgroundDrawable(d);
		backState = "3";
	}

	/**
	 * This is the final state. The update row is hidden, and shutLocation returns the location
	 * service to its restricted settings.
	 */
	private void setLast() {
		taskState.setText("完成救援");
		taskState.setTextColor(Color.rgb(154, 154, 154));
		taskDetails.setTaskState("4");
		updateLy.setVisibility(View.GONE);
		backState = "4";
		shutLocation();
	}
	/**
	 * Broadcasts settings to the LocationService action: the whole day from 0:00 to 23:59,
	 * "islocate" set to "5" and "timeSize" set to "3000". "islocate" is also saved to shared
	 * preferences.
	 */
	public void openLocation(){
		Intent i = new Intent("cn.daltara.office.service.LocationService");
		i.putExtra("locationStartHour", "0");
		i.putExtra("locationStartMin", "0");
		i.putExtra("locationEndHour", "23");
		i.putExtra("locationEndMin", "59");
		i.putExtra("location_id", "");
		i.putExtra("islocate", "5");
		i.putExtra("timeSize", "3000");
		SharedPreferencesUtils.saveString(this, "islocate", "5");
		sendBroadcast(i);
	}
	/**
	 * Broadcasts the same keys, but for 9:00 to 17:00 with "islocate" set to "1" and "timeSize"
	 * set to "120000", and saves "islocate" to preferences.
	 */
	public void shutLocation(){
		Intent i = new Intent("cn.daltara.office.service.LocationService");
		i.putExtra("locationStartHour", "9");
		i.putExtra("locationStartMin", "0");
		i.putExtra("locationEndHour", "17");
		i.putExtra("locationEndMin", "0");
		i.putExtra("location_id", "");
		i.putExtra("islocate", "1");
		i.putExtra("timeSize", "120000");
		SharedPreferencesUtils.saveString(this, "islocate", "1");
		sendBroadcast(i);
	}
}
