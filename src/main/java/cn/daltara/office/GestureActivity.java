/*
 * Sets, resets, checks or turns off the gesture password, in the mode given by the "state" intent
 * extra. Each drawn pattern arrives in getStringPassword from the LockPatternView, which reads the
 * outcome back through isPassword. The saved pattern and its on flag live in SharedPreferences
 * under "gestureCode" and "isGestureOpen". Setting needs two equal drawings; resetting first
 * checks the old pattern and then runs the same two-step setting; checking and turning off compare
 * the drawing with the saved pattern. Too many wrong drawings while resetting or checking open a
 * dialog that leads only to reLoad, which wipes local data and opens the login screen.
 */
package cn.daltara.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.Utils;
import cn.daltara.widget.LockPatternView;

public class GestureActivity extends Activity implements View.OnClickListener,
		LockPatternView.OnLockListener {

	private LockPatternView gesture_show_password;

	private TextView gesture_sign_text;

	private LockPatternView gesture_set_password;

	private TextView forget_gesture;

	private TextView gesture_back;

	/**
	 * Falls back to SET_GESTURE when no "state" extra is sent.
	 */
	private int gesture_state = SET_GESTURE;

	public static final int SET_GESTURE = 0;

	public static final int RESET_GESTURE = 1;

	public static final int CHECK_GESTURE = 2;

	public static final int OFF_GESTURE = 3;

	/**
	 * Wrong drawings left before forced logout. Only errorPassword lowers it, and the fifth wrong
	 * drawing takes it from 1 to 0 and opens the dialog.
	 */
	public int errorNum = 5;

	/**
	 * Starts as the saved pattern. While a pattern is being set, it holds the first drawing until
	 * a second drawing equals it.
	 */
	public String gestureCode;

	public boolean isCodeRight;

	/**
	 * Set once the old pattern has matched in reset mode; from then on drawings are treated as the
	 * new pattern.
	 */
	public boolean isResetRight;

	private long errorTime;

	private DBHelper dbHelper = null;

	/**
	 * True while the forced-logout dialog is up; onPause and onResume then call reLoad, so leaving
	 * the screen or coming back to it also logs out.
	 */
	private boolean isReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		findViewById();
		initView();
		setListener();
	}

	private void findViewById() {
		gesture_show_password = (LockPatternView) findViewById(R.id.gesture_show_password);
		gesture_sign_text = (TextView) findViewById(R.id.gesture_sign_text);
		gesture_set_password = (LockPatternView) findViewById(R.id.gesture_set_password);
		forget_gesture = (TextView) findViewById(R.id.forget_gesture);
		gesture_back = (TextView) findViewById(R.id.gesture_back);
	}

	private void initView() {
		gesture_state = getIntent().getIntExtra("state", SET_GESTURE);
		gestureCode = SharedPreferencesUtils.getString(this, "gestureCode", "");
		if (gesture_state == SET_GESTURE) {
			gesture_show_password.setVisibility(View.VISIBLE);
			forget_gesture.setVisibility(View.GONE);
		} else if (gesture_state == RESET_GESTURE) {
			gesture_show_password.setVisibility(View.GONE);
			gesture_sign_text.setText("请输入原手势密码");
			forget_gesture.setVisibility(View.VISIBLE);
		} else if (gesture_state == CHECK_GESTURE) {
			// Check mode hides the back label, and onKeyDown uses that hidden label to recognise
			// check mode.
			gesture_back.setVisibility(View.GONE);
			gesture_show_password.setVisibility(View.GONE);
		} else if (gesture_state == OFF_GESTURE) {
			gesture_show_password.setVisibility(View.GONE);
			gesture_sign_text.setText("请输入原手势密码");
			forget_gesture.setVisibility(View.GONE);
		}
		dbHelper = DBHelper.getDBHelperInstance(this);
	}

	private void setListener() {
		forget_gesture.setOnClickListener(this);
		gesture_back.setOnClickListener(this);
		gesture_set_password.setLockListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_back:
			SharedPreferencesUtils.getBoolean(this, "isGestureOpen", false);
			finish();
			break;
		case R.id.forget_gesture:
			reLoad();
			break;
		default:
			break;
		}
	}

	@Override
	public void getStringPassword(String password) {
		// A short pattern triggers a warning, and is not taken as a new pattern.
		if (password.length() < 4) {
			Toast.makeText(this, "手势密码不能少于四个点", Toast.LENGTH_SHORT).show();
			// A short drawing stops here only in set mode or after the old pattern has been
			// verified; in the other modes it still goes on to be compared with the saved pattern.
			if (gesture_state == SET_GESTURE || isResetRight) {
				isCodeRight = false;
				return;
			}
		}
		if (gesture_state == SET_GESTURE) {
			setPassword(password);
		} else if (gesture_state == RESET_GESTURE) {
			if (isResetRight) {
				setPassword(password);
			} else {
				if (gestureCode.equals(password)) {
					// The old pattern matched: the in-memory copy is cleared, the saved error
					// count is zeroed and the preview is shown for drawing the new pattern.
					gestureCode = "";
					isCodeRight = true;
					isResetRight = true;
					SharedPreferencesUtils.saveString(this, "errorTime", "0");
					gesture_show_password.setVisibility(View.VISIBLE);
					gesture_sign_text.setText("绘制解锁图案");
					gesture_sign_text.setTextColor(Color.parseColor("#000000"));
				} else {
					errorPassword();
				}
			}
		} else if (gesture_state == CHECK_GESTURE) {

			if (gestureCode.equals(password)) {
				isCodeRight = true;
				SharedPreferencesUtils.saveString(this, "errorTime", "0");
				Intent intent = new Intent();
				intent.putExtra("fromLogo", false);
				// On success the caller receives RESULT_CANCELED with fromLogo false.
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				errorPassword();
			}

		} else if (gesture_state == OFF_GESTURE) {
			// Turning off requires the saved pattern. A match clears the stored pattern and flag;
			// a wrong drawing only fails and is not counted in errorNum.
			if (gestureCode.equals(password)) {
				isCodeRight = true;
				SharedPreferencesUtils.saveString(this, "gestureCode", "");
				SharedPreferencesUtils.saveBoolean(this, "isGestureOpen", false);
				finish();
			} else {
				isCodeRight = false;
			}
		}
	}

	@Override
	public boolean isPassword() {
		return isCodeRight;
	}

	/**
	 * The first drawing is kept in memory and shown on the preview, and the next one must equal it
	 * before it is saved and the lock switched on. For example, drawing A and then B shows the
	 * mismatch text and keeps A, so a third drawing of A completes the setup.
	 */
	public void setPassword(String password) {
		if (Utils.isNull(gestureCode)) {
			gestureCode = password;
			isCodeRight = true;
			gesture_show_password.setPassword(password);
			gesture_sign_text.setText("再次绘制解锁图案");
		} else {
			if (gestureCode.equals(password)) {
				isCodeRight = true;
				SharedPreferencesUtils.saveString(this, "gestureCode",
						gestureCode);
				Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
				SharedPreferencesUtils.saveBoolean(this, "isGestureOpen", true);
				finish();
			} else {
				gesture_sign_text.setText("与上次绘制不一致，请重新绘制");
				gesture_sign_text.setTextColor(Color.parseColor("#ff0000"));
				isCodeRight = false;
			}
		}
	}

	/**
	 * Counts down errorNum and shakes the hint. Starting from 5, the first four wrong drawings
	 * leave 4, 3, 2 and 1; the fifth leaves 0 and shows a dialog whose only button calls reLoad.
	 */
	public void errorPassword() {
		isCodeRight = false;
		if (errorNum > 1) {
			errorNum--;
			gesture_sign_text.setText("密码错了，还可以绘制" + errorNum + "次");
			gesture_sign_text.setTextColor(Color.parseColor("#ff0000"));
		} else {
			errorNum--;
			gesture_sign_text.setText("密码错了，还可以绘制" + errorNum + "次");
			gesture_sign_text.setTextColor(Color.parseColor("#ff0000"));
			isReload = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);// 设置屏蔽back键

			builder.setTitle("提示");
			builder.setMessage("手势密码错误次数过多，请重新登录");
			builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isReload = false;
					reLoad();
				}
			});

			builder.create().show();
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
		gesture_sign_text.startAnimation(anim);
	}

	/**
	 * Logs out: it empties the info, menu and talk tables, resets the location, channel, partner
	 * and gesture preferences, then finishes and opens LoginActivity. The forgot-gesture link also
	 * leads here.
	 */
	public void reLoad() {
		dbHelper.deleteAllInfo();
		dbHelper.deleteAllMenu();
		dbHelper.deleteAllTalk();
		SharedPreferencesUtils.saveString(this, "longitude", "0");
		SharedPreferencesUtils.saveString(this, "latitude", "0");
		SharedPreferencesUtils.saveString(this, "check_radius", "");
		SharedPreferencesUtils.saveString(this, "checkaddress", "");
		SharedPreferencesUtils.saveString(this, "channalLatitude", "0");
		SharedPreferencesUtils.saveString(this, "channalLongitude", "0");
		SharedPreferencesUtils.saveInt(this, "channalDistance", 0);
		SharedPreferencesUtils.saveString(this, "channalAddress", "");
		SharedPreferencesUtils.saveString(this, "partnerName", "");
		SharedPreferencesUtils.saveBoolean(this, "isGestureOpen", false);
		SharedPreferencesUtils.saveString(this, "errorTime", "0");
		SharedPreferencesUtils.saveString(this, "gestureCode", "");
		finish();
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isReload) {
			reLoad();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isReload) {
			reLoad();
		}
	}

	/**
	 * Back in check mode, where the back label is hidden, sets a result with isKill true; super
	 * then handles the key as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gesture_back.getVisibility() == View.GONE) {
				Intent intent = new Intent();
				intent.putExtra("isKill", true);
				setResult(RESULT_CANCELED, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
