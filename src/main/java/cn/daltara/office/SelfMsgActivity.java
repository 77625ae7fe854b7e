/*
 * Shows the user's stored details: it reads the array from DBHelper.queryAllInfo and displays
 * elements 4 and 3 joined by two spaces. The back button only finishes the activity.
 */
package cn.daltara.office;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.daltara.db.DBHelper;

/**
 * @see 个人信息界面
 */
public class SelfMsgActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton selfMsgBackBtn;
	private TextView slefmsg_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selt_msg);

		findViewById();
		initView();
		setListener();
	}

	// 获取控件
	private void findViewById() {
		selfMsgBackBtn = (ImageButton) this
				.findViewById(R.id.selfMsgBackBtn);
		slefmsg_text = (TextView) this
				.findViewById(R.id.slefmsg_text);
	}

	// 初始化
	private void initView() {
		// 获取数据
		DBHelper dbHelper = DBHelper.getDBHelperInstance(SelfMsgActivity.this);

		String[] userInfo = dbHelper.queryAllInfo();

		// Needs queryAllInfo to return at least five elements; index 4 is shown before index 3.
		slefmsg_text.setText(userInfo[4] + "  " + userInfo[3]);
	}

	// 设置监听
	private void setListener() {
		selfMsgBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selfMsgBackBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
