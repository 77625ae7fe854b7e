/*
 * Sends a given text by SMS to the phone number stored in preferences and returns the outcome to
 * the caller as a result code. The send button asks for the SEND_SMS permission under request code
 * 105; PermissionGen then calls doSend on grant or notice on denial. doSend shows a progress
 * dialog, registers a one-shot receiver for the sent broadcast and submits every part of the
 * message. The back button returns SENT_CACEL without sending.
 */
package cn.daltara.office;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.SharedPreferencesUtils;

import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class SmsSendActivity extends BaseActivity implements View.OnClickListener
{
	private TextView smsSendBackBtn;
	private Button sendMsgBtn;
	private EditText msgBody;
	private String msgText;
	private String pNum = new String();
	
	/**
	 * Result codes returned to the caller: SENT_SUS when the radio reports RESULT_OK, SENT_FAULT
	 * for any other code, and SENT_CACEL for the back button.
	 */
	public static final int SENT_SUS = 2;
	public static final int SENT_FAULT = 3;
	public static final int SENT_CACEL = 5;
	/**
	 * Action shared by the sent PendingIntent and the receiver's filter, which ties the send to
	 * its callback.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smssend);
		findViewById();
		initView();
		setListener();
	}

	private void findViewById()
	{
		smsSendBackBtn = (TextView) findViewById(R.id.smsSendBackBtn);
		sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
		msgBody = (EditText) findViewById(R.id.msgBody);
	}

	private void initView()
	{
		pNum = SharedPreferencesUtils.getString(this, "phone", "");
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras holding msgText; that raw text is what gets sent,
		// while the box shows it with a prefix.
		msgText = bundle.getString("msgText");
		msgBody.setText("指定内容："+msgText);
	}

	private void setListener()
	{
		smsSendBackBtn.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.smsSendBackBtn:
			setResult(SENT_CACEL);
			finish();
			break;
		case R.id.sendMsgBtn:
			requestPermission();
			break;
		default:
			break;
		}
	}

	private void requestPermission(){
		PermissionGen.needPermission(SmsSendActivity.this, 105, new String[]{Manifest.permission.SEND_SMS});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to PermissionGen, which dispatches to the methods annotated with
		// request code 105.
		PermissionGen.onRequestPermissionsResult(SmsSendActivity.this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 105)
	public void doSend() {
		pro = ProgressDialog.show(this, "提示","验证中，请耐心等待...", false, false);
		pro.show();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Every part uses this same PendingIntent. The receiver is registered on the application
		// context and unregisters on its first broadcast, so the first part's result decides the
		// outcome.
		PendingIntent sentPI = PendingIntent.getBroadcast(SmsSendActivity.this, 0, sentIntent, 0);
		SmsSendActivity.this.getApplicationContext().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				context.unregisterReceiver(this);
				pro.dismiss();
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Intent backIntent = new Intent();
						backIntent.putExtra("fromLogo", false);
						SmsSendActivity.this.setResult(SENT_SUS, backIntent);
						finish();
						break;
					default:
						Intent baIntent = new Intent();
						baIntent.putExtra("fromLogo", false);
						SmsSendActivity.this.setResult(SENT_FAULT, baIntent);
						finish();
						break;
				}
			}
		}, new IntentFilter(SENT_SMS_ACTION));

		SmsManager smsManager = SmsManager.getDefault();
		// Splits the text into parts that fit the SMS size limit; a short text gives one part.
		List<String> divideContents = smsManager.divideMessage(msgText);
		for (String text : divideContents)
		{
			// A null service centre uses the default, and no delivery-report intent is requested.
			smsManager.sendTextMessage(pNum, null, text, sentPI, null);
		}
	}

	@PermissionFail(requestCode = 105)
	public void notice(){
		Toast.makeText(SmsSendActivity.this, "未授权无法正常使用该功能，请授权", Toast.LENGTH_LONG).show();
	}


}
