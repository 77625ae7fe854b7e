/*
 * When the stored isGestureOpen flag is on, screens built on this base ask for the gesture check
 * after the app has been in the background for more than ten minutes. onStop saves the time the
 * whole app left the foreground and marks the shared application state inactive. On the next
 * onResume, that inactive state triggers a comparison of the saved time with now, which may start
 * GestureActivity in check mode. The active flag on DemoApplication links these two steps across
 * screens.
 */
package cn.daltara.office;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.daltara.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.List;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_base);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Date date= new Date();
		boolean isGestureOpen = SharedPreferencesUtils.getBoolean(BaseActivity.this, "isGestureOpen", false);		
		// Only the first resume after a background stop acts; setting active here keeps later
		// resumes from asking again.
		if(isGestureOpen && !DemoApplication.getInstance().getIsActive()){
			DemoApplication.getInstance().setActive(true);
			String lastBackTime = SharedPreferencesUtils.getString(BaseActivity.this, "lastBackTime", "0");
			// With no saved time the default "0" measures from the epoch, so the check starts.
			long lLastBackTime = Long.parseLong(lastBackTime);
			// 10*60*1000 is 600000 ms: a stop at 12:00:00 and a resume at 12:10:01 gives 601000
			// and starts the check, while a resume at 12:09:00 does not.
			if(date.getTime() - lLastBackTime > 10*60*1000){
				Intent intent = new Intent(BaseActivity.this, GestureActivity.class);
				intent.putExtra("state", GestureActivity.CHECK_GESTURE);
				startActivity(intent);
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		boolean isGestureOpen = SharedPreferencesUtils.getBoolean(BaseActivity.this, "isGestureOpen", false);
		// isAppOnForeground is false only when the app as a whole has left the foreground, not
		// when another of its own screens covers this one.
		if(isGestureOpen && !isAppOnForeground()){
			//保存日期
			Date date= new Date();
			String currentBackTime = date.getTime() + "";
			SharedPreferencesUtils.saveString(BaseActivity.this, "lastBackTime", currentBackTime);
			DemoApplication.getInstance().setActive(false);
		}else{
			// Any other stop, such as moving between the app's screens, keeps the state active so
			// the next resume skips the check.
			DemoApplication.getInstance().setActive(true);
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
		// A null process list counts as background.
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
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
