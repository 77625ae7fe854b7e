/*
 * Shows a switch for the gesture lock and a link to reset it; these open GestureActivity in SET,
 * OFF or RESET mode. Views and listeners are bound in onResume rather than onCreate, so each
 * return to the screen rereads "isGestureOpen" from preferences, and the switch shows the stored
 * state after GestureActivity finishes. Back, from the label or the key, ends with RESULT_CANCELED
 * and fromLogo false.
 */
package cn.daltara.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.daltara.util.SharedPreferencesUtils;

import com.leaking.slideswitch.SlideSwitch;

public class GestureSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private SlideSwitch gesture_toggle;

	private TextView reset_gesture;

	private TextView gesture_setting_back;

	private boolean isGestureOpen;

	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_setting);
	}

	private void findViewById() {
		gesture_setting_back = (TextView) findViewById(R.id.gesture_setting_back);
		reset_gesture = (TextView) findViewById(R.id.reset_gesture);
		gesture_toggle = (SlideSwitch) findViewById(R.id.gesture_toggle);
	}

	private void initView() {
		isGestureOpen = SharedPreferencesUtils.getBoolean(this, "isGestureOpen",
				false);
		gesture_toggle.setState(isGestureOpen);
		if (isGestureOpen) {
			reset_gesture.setVisibility(View.VISIBLE);
		} else {
			reset_gesture.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById();
		initView();
		setListener();
	}

	private void setListener() {
		gesture_setting_back.setOnClickListener(this);
		reset_gesture.setOnClickListener(this);
		gesture_toggle.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				// The local flag flips before GestureActivity reports back. If setup is abandoned,
				// the stored flag stays false, so the next onResume sets the switch off again.
				if (isGestureOpen) {
					return;
				} else {
					Intent intent = new Intent(GestureSettingActivity.this,
							GestureActivity.class);
					isGestureOpen = true;
					state = GestureActivity.SET_GESTURE;
					intent.putExtra("state", state);
					reset_gesture.setVisibility(View.VISIBLE);
					startActivity(intent);
				}
			}

			@Override
			public void close() {
				// Turning off goes through OFF mode, where the saved pattern must be drawn first;
				// if that does not succeed, the stored flag stays true and onResume sets the
				// switch on again.
				if (!isGestureOpen) {
					return;
				} else {
					Intent intent = new Intent(GestureSettingActivity.this,
							GestureActivity.class);
					isGestureOpen = false;
					state = GestureActivity.OFF_GESTURE;
					intent.putExtra("state", state);
					reset_gesture.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, GestureActivity.class);
		switch (v.getId()) {
		case R.id.gesture_setting_back:
			Intent data = new Intent();
			data.putExtra("fromLogo", false);
			setResult(RESULT_CANCELED, data);
			finish();
			finish();
			break;
		case R.id.reset_gesture:
			state = GestureActivity.RESET_GESTURE;
			intent.putExtra("state", state);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("fromLogo", false);
			setResult(RESULT_CANCELED, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
