/*
 * Brings the same timed gesture lock to FragmentActivity screens: onStop saves the time the app
 * went to the background and marks the shared state inactive, and onResume compares that time with
 * now to start GestureActivity in check mode after more than ten minutes. Here onResume sets the
 * state active in every case, while onStop changes it only on a background stop with the flag on.
 * This means the state is inactive only between such a stop and the next resume.
 */
package cn.daltara.office;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.daltara.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_base_fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Date date= new Date();
		boolean isGestureOpen = SharedPreferencesUtils.getBoolean(BaseFragmentActivity.this, "isGestureOpen", false);
		// The first resume after a background stop sets the state active before checking the time,
		// so later resumes skip the check.
		if(isGestureOpen && !DemoApplication.getInstance().getIsActive()){
			DemoApplication.getInstance().setActive(true);
			String lastBackTime = SharedPreferencesUtils.getString(BaseFragmentActivity.this, "lastBackTime", "0");
			// A missing saved time defaults to "0", making the gap measured from the epoch and
			// starting the check.
			long lLastBackTime = Long.parseLong(lastBackTime);
			// The limit is 600000 ms: stopping at 12:00:00 and resuming at 12:10:01 gives 601000
			// and asks for the gesture.
			if(date.getTime() - lLastBackTime > 10*60*1000){
				Intent intent = new Intent(BaseFragmentActivity.this, GestureActivity.class);
				intent.putExtra("state", GestureActivity.CHECK_GESTURE);
				startActivity(intent);
			}
		}else{
			// With the flag off or the state already active, the state is still set active.
			DemoApplication.getInstance().setActive(true);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean isGestureOpen = SharedPreferencesUtils.getBoolean(BaseFragmentActivity.this, "isGestureOpen", false);
		// Only a stop that leaves the whole app in the background records the time; stops between
		// the app's own screens change nothing.
		if(isGestureOpen && !isAppOnForeground()){
			//保存日期
			Date date= new Date();
			String currentBackTime = date.getTime() + "";
			SharedPreferencesUtils.saveString(BaseFragmentActivity.this, "lastBackTime", currentBackTime);
			DemoApplication.getInstance().setActive(false);
		}
	}

	/**
	 * 获取程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = 
				(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance ==
					ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
