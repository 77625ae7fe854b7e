/*
 * Collects a written reason for an attendance record and returns it to the caller. The
 * "reasonActivityTitle" extra labels the screen and also selects the mode. The exact title "缺勤理由"
 * picks the late-reason hint and result code 3. Any other title picks the early-leave hint and
 * code 5. Both modes return the typed text as "detailReason" together with the SignId extra.
 * Cancel closes the screen with no result.
 */
package cn.daltara.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ReasonActivity extends BaseActivity implements View.OnClickListener {
	private TextView reasonTitle;
	private Button commitReason;
	private Button cancelReason;
	private EditText detailReason;
	private Intent titleIntent;
	private Bundle titleBundle;
	private String SignId,reasonFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		// This calls the private no-argument overload, not Activity.findViewById(int). It must run
		// before initView, which writes into these views.
		findViewById();
		initView();
		setListener();
	}

	private void findViewById() {
		reasonTitle = (TextView) findViewById(R.id.reasonTitle);

		cancelReason = (Button) findViewById(R.id.cancelReason);
		commitReason = (Button) findViewById(R.id.commitReason);

		detailReason = (EditText) findViewById(R.id.detailReason);

	}

	private void initView() {
		titleIntent = getIntent();
		titleBundle = titleIntent.getExtras();
		reasonTitle.setText(titleBundle.getString("reasonActivityTitle"));
		SignId = titleBundle.getString("SignId");
		reasonFlag = titleBundle.getString("reasonActivityTitle");
		// The title extra must be present, because equals is called on the value that getString
		// returns.
		if (titleBundle.getString("reasonActivityTitle").equals("缺勤理由")) {
			detailReason.setHint(getResources().getString(R.string.detailLateReason));
		} else {
			detailReason.setHint(getResources().getString(R.string.detailEarlyLeaveReson));
		}

	}

	private void setListener() {
		cancelReason.setOnClickListener(this);
		commitReason.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only cancelReason has its own case. commitReason, and any other view using this
		// listener, falls to default.
		switch (v.getId()) {
		case R.id.cancelReason:

			finish();

			break;
		default:

			Intent resultIntent = new Intent();
			// Empty text shows a toast and keeps the screen open. The text is not trimmed, so
			// whitespace alone passes.
			if("".equals(detailReason.getText().toString())){
				Toast.makeText(this,"理由不能为空", Toast.LENGTH_SHORT).show();
				
			}else{
				if (reasonFlag.equals("缺勤理由")) {
					resultIntent
							.putExtra("detailReason",detailReason.getText().toString());
					resultIntent.putExtra("SignId", SignId);
	
					// Result code 3 marks the "缺勤理由" mode and 5 the other mode, so the caller
					// tells them apart by code.
					setResult(3, resultIntent);
					finish();
				} else {
					resultIntent
							.putExtra("detailReason",detailReason.getText().toString());
					resultIntent.putExtra("SignId", SignId);
	
					setResult(5, resultIntent);
					finish();
	
				}
			}
			break;
		}
	}
}
