/*
 * Shows the signed-in user's settings page: profile labels filled from the local database, plus
 * rows for the gesture password screen, the feedback screen, a work-state popup, an update check
 * and logout. The update check runs on a worker thread, which stores the server's answer in res
 * and posts CHECK_FINISH to handler; handler then builds the upgrade dialog on the main thread.
 * The work-state row opens the popup, paints it from the cached workOn flag and then fetches the
 * server state. Picking the other popup button posts the new state and flips workOn. Logout wipes
 * the stored tables and preferences before opening the login screen.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.AppInfoUtils;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.CommonProDialog;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.UpdateManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 设置
 */

public class SettingsFragment extends Fragment implements View.OnClickListener{
	private HttpUtils http;
	private RelativeLayout rl_check_update;
	private RelativeLayout logoutBtn;
	private RelativeLayout gesture_password;
	private RelativeLayout rl_workstate; //工作状态
	private RelativeLayout rl_suggestion; //意见反馈
	/**
	 * Message code the update thread sends to handler once res has been filled.
	 */
	private final static int CHECK_FINISH = 1;
	private RelativeLayout selfbtn;
	private TextView self_name;
	private Button self_msgbtn;
	private TextView self_num;
	/**
	 * Row returned by queryAllInfo: index 4 is shown as the name, index 0 in brackets after it,
	 * index 3 as the job number, and index 2 is sent as UserID in the work-state requests.
	 */
	private String[] userInfo;
	private TextView tvCheckUpdate;
	private TextView tvWorkstatetitle;
	private ImageView workStateSideIc; //工作状态侧标
	private TextView tvWorkState; //工作状态文字
	private PopupWindow popupWindow; //工作状态弹窗
	private Button state_on, state_off;
	/**
	 * Default text colours of the off button, captured once in showPopWindow so setState can
	 * restore whichever button is not selected.
	 */
	ColorStateList csl;
	/**
	 * Last known work state (true is working, false is offline); getState sets it from the server
	 * and changeState flips it after a successful update.
	 */
	private boolean workOn;
	/**
	 * Update-check result: res[0] is the upgrade text (empty means already current), res[2] equal
	 * to "1" makes cancelling leave the app, and the whole array goes to UpdateManager.
	 */
	private String []res;
	DBHelper dbHelper = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the field instance, which the logout branch of onClick relies on.
		dbHelper=DBHelper.getDBHelperInstance(getActivity());
		return inflater.inflate(R.layout.fragment_conversation_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DBHelper dbHelper=DBHelper.getDBHelperInstance(getActivity());
		// Runs after onCreateView, so getView() below returns the inflated layout.
		userInfo = dbHelper.queryAllInfo();
	    http = new HttpUtils();
		rl_check_update = (RelativeLayout) getView().findViewById(R.id.relative_check_update);
		logoutBtn = (RelativeLayout) getView().findViewById(R.id.btn_logout);
		tvCheckUpdate = (TextView) getView().findViewById(R.id.tvCheckUpdate);
		
		self_msgbtn = (Button) getView().findViewById(R.id.self_msgbtn);
		self_name = (TextView) getView().findViewById(R.id.self_name);
		self_num = (TextView) getView().findViewById(R.id.self_num);
		selfbtn = (RelativeLayout) getView().findViewById(R.id.selfbtn);
		rl_suggestion = (RelativeLayout) getView().findViewById(R.id.rl_suggestion);
		gesture_password = (RelativeLayout) getView().findViewById(R.id.gesture_password);
		rl_workstate = (RelativeLayout) getView().findViewById(R.id.rl_workstate);
		tvWorkstatetitle = (TextView) getView().findViewById(R.id.tvWorkstatetitle);
		tvWorkState = (TextView) getView().findViewById(R.id.tvWorkState);
		workStateSideIc = (ImageView) getView().findViewById(R.id.workStateSideIc);
		
		gesture_password.setOnClickListener(this);
		rl_check_update.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		rl_suggestion.setOnClickListener(this);
		rl_workstate.setOnClickListener(this);
		// Names longer than two characters drop their first character for the badge, so a
		// four-character name shows its last three; names of two characters or fewer are shown
		// whole.
		if(userInfo[4].length() > 2){
			self_msgbtn.setText(userInfo[4].substring(1));
		}else{
			self_msgbtn.setText(userInfo[4]);
		}
		self_name.setText(userInfo[4]+"（"+userInfo[0]+"）");
        self_num.setText("工号："+userInfo[3]);
        
        tvCheckUpdate.setText("检查更新(当前版本:"+CommonFunction.load(getActivity())+")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gesture_password :
				Intent intent = new Intent(getActivity(), GestureSettingActivity.class);
				// Opened for a result with request code 1.
				startActivityForResult(intent, 1);
				break;
			case R.id.relative_check_update :
				// The update check makes a blocking network call, so it runs off the main thread.
				new Thread(checkRun).start();
				break;
			case R.id.rl_suggestion: //意见反馈
				SuggestionActivitty.actionStart(getActivity());
				break;
			case R.id.rl_workstate: //工作状态
				// The popup is shown first because it creates state_on and state_off, which
				// setState needs; the cached state is painted at once and getState then repaints
				// it from the server.
				showPopWindow(workStateSideIc);
				setState(workOn);
				getState();
				break;
			case R.id.btn_logout : //退出登陆
				// Logout clears the stored tables, then resets each preference to a default:
				// coordinates to "0", text fields to "", the distance to 0, quickType to 1 and the
				// gesture lock to off.
				dbHelper.deleteAllInfo();
				dbHelper.deleteAllMenu();
				dbHelper.deleteAllTalk();
				SharedPreferencesUtils.saveString(getActivity(), "longitude", "0");
				SharedPreferencesUtils.saveString(getActivity(), "latitude", "0");
				SharedPreferencesUtils.saveString(getActivity(), "check_radius", "");
				SharedPreferencesUtils.saveString(getActivity(), "checkaddress", "");
				SharedPreferencesUtils.saveString(getActivity(), "channalLatitude", "0");
				SharedPreferencesUtils.saveString(getActivity(), "channalLongitude", "0");
				SharedPreferencesUtils.saveInt(getActivity(), "channalDistance", 0);
				SharedPreferencesUtils.saveString(getActivity(), "channalAddress", "");
				SharedPreferencesUtils.saveString(getActivity(), "partnerName", "");
				SharedPreferencesUtils.saveString(getActivity(), "Partner_ID", "");
				SharedPreferencesUtils.saveBoolean(getActivity(), "isGestureOpen", false);
				SharedPreferencesUtils.saveString(getActivity(), "errorTime", "0");
				SharedPreferencesUtils.saveString(getActivity(), "gestureCode", "");
				SharedPreferencesUtils.saveString(getActivity(), "channalJobDetail", "");
				SharedPreferencesUtils.saveString(getActivity(), "islocate", "");
				SharedPreferencesUtils.saveString(getActivity(), "quickDate", "");
				SharedPreferencesUtils.saveString(getActivity(), "quickMarker", "");
				SharedPreferencesUtils.saveInt(getActivity(), "quickType", 1);

				startActivity(new Intent(getActivity(),LoginActivity.class));
				// Finishing the host activity keeps the back button from returning to the
				// logged-out settings page.
				getActivity().finish();
				break;
			// A request is sent only when the choice differs from workOn; updateState receives the
			// current state and sends its opposite.
			case R.id.state_on: //状态工作 
				if(popupWindow != null){
					popupWindow.dismiss();
					if(!workOn){
					   updateState(workOn);
					}
				}
				break;
			case R.id.state_off: //状态离线
				if(popupWindow != null){
					popupWindow.dismiss();
					if(workOn){
					   updateState(workOn);
					}
				}
				break;
		}
	}
	Runnable checkRun = new Runnable() {

		@Override
		public void run() {
			// Prepares a looper on this worker thread before UpdateAPP runs; any exception from
			// the check is printed and swallowed, so handler never gets CHECK_FINISH in that case.
			Looper.prepare();
			try {
				UpdateAPP(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * When false, the handler skips the "already current" toast; UpdateAPP sets it before posting
	 * the message.
	 */
	private boolean isTip1 = true;
	/**
	 * Created with the fragment's thread looper, so handleMessage and the dialog it builds run on
	 * the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String upgradeTip = "";
			switch (msg.what) {
				case CHECK_FINISH :
					upgradeTip = res[0];
					// An empty upgrade text means no update, which leads to the toast branch.
					if(!upgradeTip.equalsIgnoreCase("")){
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View upgradeView = inflater.inflate(R.layout.upgrade_dialog, null);
						TextView tvUpgradeTip = (TextView) upgradeView.findViewById(R.id.tvUpgradeTip);
						tvUpgradeTip.setText(upgradeTip);
						Dialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle("华奥办公更新").setView(upgradeView)
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									UpdateManager manager = new UpdateManager(getActivity(),res);
									manager.showDownloadDialog();
									dialog.dismiss();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// If res[2] is "1", cancelling sends the user to the home
									// screen and kills the process; any other value simply closes
									// the dialog.
									if("1".equals(res[2])){
										Intent intent = new Intent(Intent.ACTION_MAIN);
										intent.addCategory(Intent.CATEGORY_HOME);  
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
										startActivity(intent);  
										Process.killProcess(Process.myPid());
									}else {
										dialog.dismiss();
									}
								}
							}).create();
						dialog.show();
					}else{
						if(isTip1)
							Toast.makeText(getActivity(), "当前为最新版本", Toast.LENGTH_LONG).show();
					}
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Builds the check URL from the stored uid, "android" and the app version, with an appkey
	 * computed over those same three values, then calls CheckUpdate synchronously on this worker
	 * thread. res is written here and read by handler only after the message is posted.
	 */
	private void UpdateAPP(boolean istip) {
		String uid=SharedPreferencesUtils.getString(getActivity(), "uid", "");
		String demo="http://web.office-service.example/oaservice/service/application.asmx/checkUpdate2V1?OA_ID="+uid+"&SystemType=android&Version="+AppInfoUtils.getAppVersion(getActivity(), getActivity().getPackageName()+"&appkey="+Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", ""), "android", AppInfoUtils.getAppVersion(getActivity(), getActivity().getPackageName())}));
		String id = SharedPreferencesUtils.getString(getActivity(), "uid", "");
		String version = AppInfoUtils.getAppVersion(getActivity(), getActivity().getPackageName());
		String[] param=new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", ""), "android", AppInfoUtils.getAppVersion(getActivity(), getActivity().getPackageName())};
		res=CommonFunction.CheckUpdate(
				getActivity(),
				"http://web.office-service.example/oaservice/service/" +
						"application.asmx/checkUpdate2V1?OA_ID=" + id
						+ "&SystemType=android&Version="
						+ version+"&appkey="+ Key.getAppKey(param));
		isTip1 = istip;
		handler.sendEmptyMessage(CHECK_FINISH);
	}

	/**
	 * A response body of "0" means offline; any other string, including an empty one, is treated
	 * as working.
	 */
	private void getState(){
		CommonProDialog.showDialog(getActivity(), "加载数据中…");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", userInfo[2]);
		params.addBodyParameter("appkey", Key.getAppKey(new String[]{userInfo[2]}));
		http.send(HttpRequest.HttpMethod.POST, Config.GET_WORKSTATE,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), "网络异常或服务器连接超时!", Toast.LENGTH_LONG).show();
				CommonProDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CommonProDialog.dismissDialog();
				String result = responseInfo.result;
				if("0".equals(result)){
					workOn = false;
					tvWorkState.setText("离线");
				}else{
					workOn = true;
					tvWorkState.setText("工作");
				}
				setState(workOn);
			}
		});
	}

	/**
	 * workon is the current state, and the request carries the target: true sends UserStatus "0"
	 * (offline), false sends "1". For example, a working user tapping the offline button calls
	 * updateState(true), which posts "0" and an appkey over UserID and "0".
	 */
	private void updateState(final boolean workon){
		CommonProDialog.showDialog(getActivity(), "更新数据中…");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserID", userInfo[2]);
		params.addBodyParameter("UserStatus", workon ? "0"  : "1");
		params.addBodyParameter("appkey", Key.getAppKey(new String[]{userInfo[2], workon ? "0"  : "1"}));
		http.send(HttpRequest.HttpMethod.POST, Config.UPDATE_WORKSTATE,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getActivity(), "网络异常或服务器连接超时!", Toast.LENGTH_LONG).show();
				CommonProDialog.dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				CommonProDialog.dismissDialog();
				// The response body is not inspected; any success flips workOn and repaints.
				changeState();
				setState(workOn);
			}

		});
	}
	
	/**
	 * Builds the popup once and reuses it, capturing csl from the off button before setState
	 * recolours it. The -50, -40 offsets place it up and to the left of the anchor icon, which
	 * shows the alternate drawable while the popup is open and reverts when it is dismissed.
	 */
	private void showPopWindow(View parent) {
		if(popupWindow == null){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.workstate_popwindow, null);
			state_on = (Button) view.findViewById(R.id.state_on);
			state_off = (Button) view.findViewById(R.id.state_off);
			csl = state_off.getTextColors();
			popupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent, -50, -40);
		workStateSideIc.setImageResource(R.drawable.guide_side_vic);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				workStateSideIc.setImageResource(R.drawable.guide_side_ic);
			}
		});
		// Both buttons route to this fragment's onClick, handled by the state_on and state_off
		// cases.
		state_on.setOnClickListener(this);
		state_off.setOnClickListener(this);
	}
	
	/**
	 * Paints with the old state and then flips workOn; the setState call that follows in
	 * updateState paints the new state.
	 */
	private void changeState(){
		setState(workOn);
		if(workOn){
			workOn = false;
		}else{
			workOn = true;
		}
	}

	/**
	 * The selected button gets the state_normal colour and the pressed background, and the other
	 * gets csl and the selector; tvWorkState is set to match.
	 */
	private void setState(boolean on){
		if(on){
			tvWorkState.setText("工作");
			state_on.setTextColor(getActivity().getResources().getColor(R.color.state_normal));
			state_off.setTextColor(csl);
			state_on.setBackgroundResource(R.drawable.workstatepress);
			state_off.setBackgroundResource(R.drawable.workstate_selector);
		}else{
			tvWorkState.setText("离线");
			state_on.setTextColor(csl);
			state_off.setTextColor(getActivity().getResources().getColor(R.color.state_normal));
			state_on.setBackgroundResource(R.drawable.workstate_selector);
			state_off.setBackgroundResource(R.drawable.workstatepress);

		}
	}

}
