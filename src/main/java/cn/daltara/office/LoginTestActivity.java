/*
 * Signs a user in against a web service and syncs the menu entries it returns into the local
 * database before opening MainActivity. A click disables the button and runs Login on a worker
 * thread that has its own Looper. Login checks the input and network, sends the encrypted
 * credentials, decrypts the reply and stores new or changed roles. A second thread downloads
 * changed icons into the database, then posts DOWNLOAD_FINISH to handler, which saves the user row
 * and starts MainActivity; the failure paths post REVERT_lOGIN instead to restore the button.
 */
package cn.daltara.office;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.DataBody;
import cn.daltara.entity.ResponseData;
import cn.daltara.entity.RoleBody;
import cn.daltara.entity.TestBody;
import cn.daltara.util.DESUtils;
import cn.daltara.util.JSONHelper;
import cn.daltara.util.MyApplication;
import cn.daltara.util.NetUtil;
import cn.daltara.util.Utils;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LoginTestActivity extends BaseActivity 
{

	/**
	 * Message code that puts the login button back into its clickable state.
	 */
	private static final int REVERT_lOGIN = 0x01;
	/**
	 * Message code sent once icon downloads end, whether or not each one worked.
	 */
	private static final int DOWNLOAD_FINISH = 0x58;  
	DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
	private Button buttonLogin;
	private Bitmap mBitmap;
	private byte[] photoByte;

	/**
	 * Roles whose icon must be downloaded; filled by Login and read by getBitmap.
	 */
	List<TestBody> updateIconlist = new ArrayList<TestBody>();
	/**
	 * User records from the reply; the handler uses the first one.
	 */
	List<DataBody> list = new ArrayList<DataBody>();
	private String userName = "";
	private String userPwd = "";
	Runnable downloadRun = new Runnable() {

		@Override
		public void run() {
			// Login runs on this thread and shows Toasts, which need a Looper on the calling
			// thread; loop() then keeps the thread processing them after Login returns.
			Looper.prepare();
			try {

				Login();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(REVERT_lOGIN);
			}
			Looper.loop();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		
		buttonLogin = (Button)findViewById(R.id.btnLogin);

		buttonLogin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Blocks a second click from starting a parallel login until REVERT_lOGIN arrives
				// or the next screen opens.
				buttonLogin.setClickable(false);
				buttonLogin.setText("\ufffd\ufffd\u00bc\ufffd\ufffd...");
				new Thread(downloadRun).start();
			}
		});
	}
	public void Login() throws Exception {
		EditText userName_text = (EditText) findViewById(R.id.user_name);
		EditText userPwd_text = (EditText) findViewById(R.id.user_pwd);

		userName = userName_text.getText().toString().trim();
		userPwd = userPwd_text.getText().toString().trim();
		// The input was trimmed first, so a name made only of spaces counts as empty.
		if (userName.equals("")) {
			Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(REVERT_lOGIN);
			return;
		}
		if (userPwd.equals("")) 
		{
			Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(REVERT_lOGIN);
			return;
		}

		NetUtil util = new NetUtil();


		// Both values are DES-encrypted and each '+' in the result is written as %2B, since a bare
		// '+' in a query string is read back as a space.
		String paraInfo = "http://oa.example/oaservice/Service/UserServices.asmx/userLoginV1?userName=" + DESUtils.DESEncrypt(userName, "12345678").replace("+", "%2B") + "&userPwd="
				+ DESUtils.DESEncrypt(userPwd, "12345678").replace("+", "%2B") + "&version="+Utils.getVersion(getApplicationContext())+"&versionIOS=";

		if (!NetUtil.checkNet(this))// 判断手机是否联网
		{

			// With no connection the method returns after setNetworkMethod, and the button is
			// restored.
			NetUtil.setNetworkMethod(this);
			handler.sendEmptyMessage(REVERT_lOGIN);
			return;
		}

		// The service is called twice with the same URL: the first result supplies the status code
		// and message, the second supplies the stream whose body is parsed below.
		Object[] loginResult = util.WebRequestHelper(paraInfo);
		InputStream in = NetUtil.WebRequest(paraInfo);

		// Status "1" is success; "0" shows the server's message from loginResult[1], and any other
		// value shows the generic error string.
		if (!String.valueOf(loginResult[0]).equalsIgnoreCase("1")) 
		{
			Log.d("LoginActivity", "\ufffd\ufffd\ufffd\ufffd"+loginResult[0]+loginResult[1]);
			Toast.makeText(
					this,
					String.valueOf(loginResult[0]).equalsIgnoreCase("0") ? String
							.valueOf(loginResult[1]) : getString(R.string.errormsg), Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(REVERT_lOGIN);
			return;
		}

		String str = util.xmlParseString(in);
		if (str == null) 
		{
			handler.sendEmptyMessage(REVERT_lOGIN);
			Toast.makeText(this, getString(R.string.errormsg), Toast.LENGTH_LONG)
					.show();
			return;
		}

		// The XML text holds Base64 of DES-encrypted JSON, so it is decoded and then decrypted
		// with the same key as the request before parsing.
		byte[] result = Base64.decode(str.getBytes());

		String res = DESUtils.DESDecrypt("12345678", result);

		ResponseData jsonUser = JSONHelper
				.parseObject(res, ResponseData.class);

		// Flag "0" means the server refused the login and supplied its own message.
		if (jsonUser.getFlag().equalsIgnoreCase("0")) 
		{
			Toast.makeText(this, jsonUser.getErrorMessage(), Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessage(REVERT_lOGIN);
			return;
		} 
		else 
		{
			list = (List<DataBody>) JSONHelper.parseCollection(
					jsonUser.getDataBody(), List.class, DataBody.class);

			List<TestBody> listRole = (List<TestBody>) JSONHelper.parseCollection(
					jsonUser.getRoleBody(), List.class, TestBody.class);
			// Syncs each role with the local menu table: new ones are saved with a 10-byte
			// placeholder icon and queued when imgv is not "0"; known ones are updated only when v
			// differs, and queued only when imgv changed as well.
			for (int i = 0; i < listRole.size(); i++) 
			{
				RoleBody bean = dbHelper.findMenu(listRole.get(i).getId());
				if (bean == null) 
				{
					dbHelper.saveMenu(listRole.get(i), new byte[10]);
					if (!listRole.get(i).getImgv().equalsIgnoreCase("0"))
						updateIconlist.add(listRole.get(i));
				} 
				else
				{
					if (bean.getV() != listRole.get(i).getV()) 
					{
						dbHelper.UpdateMenu(listRole.get(i));
						if (!bean.getImgv().equals(listRole.get(i).getImgv())) 
						{
							updateIconlist.add(listRole.get(i));
						}
					}
				}
			}
			// Icons are fetched on another thread, and DOWNLOAD_FINISH follows whenever getBitmap
			// returns, even if it stopped early.
			new Thread() 
			{
				public void run() 
				{
					getBitmap(updateIconlist);
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			}.start();
		}

	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there, where the
	 * button can be changed and startActivity called.
	 */
	Handler handler = new Handler() 
	{

		public void handleMessage(Message msg) 
		{

			switch (msg.what) {
			case DOWNLOAD_FINISH:
				Log.d("LoginActivity", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				// Only the first user record from the reply is saved and greeted.
				DataBody userInfo = list.get(0);
				if (userInfo != null) {
					try {
						String name = userInfo.getName();
						Toast.makeText(LoginTestActivity.this, name + "\ufffd\ufffd\u00bc\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();
						// An empty string is stored in place of the password.
						saveDBUserInfo(
								userInfo.getLoginName(),
								"",
								String.valueOf(userInfo.getID()),
								userInfo.getUserNO(),
								userInfo.getName());
						Intent it = new Intent(LoginTestActivity.this,
								MainActivity.class);
						startActivity(it);
					} catch (Exception e) {
						Toast.makeText(LoginTestActivity.this, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(LoginTestActivity.this, "\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
				break;
			case REVERT_lOGIN:
				buttonLogin.setClickable(true);
				buttonLogin.setText("\ufffd\ufffd\u00bc");
				break;
			}

		}
	};

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item id 1 is matched in onOptionsItemSelected, which calls MyApplication's exit.
		menu.add(0, 1,1, "\ufffd\u02f3\ufffd");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) 
		{
		case 1:
			MyApplication.getInstance().exit();
			break;
		}
		return true;
	}

	public void onResume() 
	{
		super.onResume();
	}

	protected void saveDBUserInfo(String userName, String userPwd,
			String userID, String userNO, String name) 
	{
		ContentValues values = new ContentValues();
		values.put("username", userName);
		values.put("pwd", userPwd);
		values.put("userid", userID);
		values.put("USERNO", userNO);
		values.put("NAME", name);
		// The table holds one user row: it is inserted on the first login, and later logins
		// overwrite the row with _id 1.
		if (dbHelper.isFirst()) 
		{
			dbHelper.insertInfo(values);
		}
		else 
		{
			dbHelper.updateInfo(values, "_id=?", new String[] { "1" });
		}
	}
	public void getBitmap(List<TestBody> list) 
	{
		try 
		{

			// The try wraps the whole loop, so the first exception stops downloads for all
			// remaining icons; responses other than 200 are skipped without storing anything.
			for (int i = 0; i < list.size(); i++) 
			{
				Log.d("LoginActivity", "http://images.example/hmservice/Images/micon/"+list.get(i).getImgurl()+"\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd");
				URL imageUrl = new URL(
						"http://images.example/hmservice/Images/micon/"+list.get(i)
								.getImgurl());
				HttpURLConnection connection = (HttpURLConnection) imageUrl
						.openConnection();
				// Only the connect wait is bounded, at 5000 ms; no read timeout is set here.
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				if (connection.getResponseCode() == 200) 
				{
					InputStream inputStream = connection.getInputStream();
					photoByte = readResource(inputStream);// 下载图片 并保存到数据库中
					Log.d("LoginActivity", list.get(i).getId()+"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					// Replaces the placeholder icon saved for that menu id.
					dbHelper.UpdateMenuImgIcon(list.get(i).getId(), photoByte);
				}
			}

		} catch (Exception e) 
		{
			Log.d("LoginActivity", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3" + e.getMessage());

		}
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; any
	 * exception leaves the result null.
	 */
	public byte[] readResource(InputStream inputStream) 
	{
		byte[] result = null;
		ByteArrayOutputStream outstr;
		try 
		{
			outstr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) 
			{
				outstr.write(buffer, 0, len);
			}
			inputStream.close();
			outstr.close();
			result = outstr.toByteArray();
		} 
		catch (Exception e)
		{

		}
		return result;
	}
}
