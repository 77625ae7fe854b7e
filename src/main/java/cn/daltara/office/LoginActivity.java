/*
 * Runs the login screen and the whole sign-in sequence that follows it. onCreate can skip straight
 * to MainActivity when a saved login row is recent enough; otherwise login() checks the fields,
 * shows pdLogin and asks for permissions. Once they are granted, doLogin() starts downloadRun on a
 * worker thread; Login() calls the web service, syncs the local menu table and downloads changed
 * icons, then posts DOWNLOAD_FINISH. The handler then signs in to the NIM IM service, saves the
 * user and opens MainActivity, while most failure branches post REVERT_lOGIN to close the dialog.
 * The fields list, updateIconlist, userName, userPwd and imei are written on worker threads and
 * read by the handler.
 */
package cn.daltara.office;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.DataBody;
import cn.daltara.entity.OftenTalker;
import cn.daltara.entity.ResponseData;
import cn.daltara.entity.RoleBody;
import cn.daltara.entity.TestBody;
import cn.daltara.office.chat.ChatCache;
import cn.daltara.office.chat.config.preference.Preferences;
import cn.daltara.office.chat.config.preference.UserPreferences;
import cn.daltara.util.AppInfoUtils;
import cn.daltara.util.CommonUtils;
import cn.daltara.util.Config;
import cn.daltara.util.ConvertUtils;
import cn.daltara.util.DESUtils;
import cn.daltara.util.JSONHelper;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.ClientType;
import com.netease.nimlib.sdk.auth.LoginInfo;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Intent extra key; start() writes it and onParseIntent() reads it to decide whether to show
	 * the kicked-out notice.
	 */
	private static final String KICK_OUT = "KICK_OUT";
	/**
	 * Message code posted after the icon download thread ends; the handler then finishes the login
	 * on the main thread.
	 */
	private static final int DOWNLOAD_FINISH = 88;
	/**
	 * Message code whose only effect in the handler is dismissing pdLogin.
	 */
	private static final int REVERT_lOGIN = 1;
	private EditText usernameEditText;
	private Button user_img;
	/**
	 * Cleared by the cancel listeners of both progress dialogs; the handler sets it and checks it
	 * before leaving the screen.
	 */
	private boolean progressShow;
	private EditText passwordEditText;
	private Button delpdw;
	private String TAG = "LoginActivity";
	/**
	 * Created during field initialisation, with this activity as the context.
	 */
	DBHelper dbHelper = DBHelper.getDBHelperInstance(LoginActivity.this);
	ProgressDialog pdLogin;
	/**
	 * Filled by Login() with menus whose icons must be fetched, then read by getBitmap() on a
	 * separate thread.
	 */
	List<TestBody> updateIconlist = new ArrayList<TestBody>();
	private Bitmap mBitmap;
	/**
	 * Holds the bytes of the icon most recently downloaded by getBitmap().
	 */
	private byte[] photoByte;
	/**
	 * Set in doLogin() once permissions are granted, and later sent with the push client mapping.
	 */
	private String imei;
	private AbortableFuture<LoginInfo> loginRequest;

	/**
	 * Replaced by Login() with the server's user data; the handler treats element 0 as the
	 * signed-in user.
	 */
	List<DataBody> list = new ArrayList<DataBody>();
	/**
	 * userName and userPwd are the trimmed field values that Login() encrypts into the request.
	 */
	private String userName = "";
	private String userPwd = "";
	private String cid = "";
	private AlertDialog dialog;
	/**
	 * The saved login row from dbHelper; onCreate parses index 5 as the last login time.
	 */
	String[] userInfo = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Initialises the push SDK up front, so the handler's background thread can read a client
		// id later.
		PushManager.getInstance().initialize(this.getApplicationContext(),null);

		pdLogin = new ProgressDialog(this);
		user_img = (Button) findViewById(R.id.user_img);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		delpdw = (Button) findViewById(R.id.delpdw);
		// getCompoundDrawables returns left, top, right, bottom, so index 3 is the bottom
		// drawable; setCompoundDrawables draws with each drawable's own bounds, so the bounds must
		// be set before it is re-attached.
		Drawable[] draws = delpdw.getCompoundDrawables();
		draws[3].setBounds(0, 0,
				ConvertUtils.getChange(getApplicationContext(), 14),
				ConvertUtils.getChange(getApplicationContext(), 14));
		delpdw.setCompoundDrawables(null, null, null, draws[3]);
		delpdw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passwordEditText.setText(null);
			}
		});

		userInfo = dbHelper.queryAllInfo();
		String username = DemoApplication.getInstance().getUserName();
		String passwd = DemoApplication.getInstance().getPassword();

		// Auto-login needs a stored user name, a stored password and a saved row all at once.
		if (DemoApplication.getInstance().getUserName() != null
				&& DemoApplication.getInstance().getPassword() != null
				&& userInfo != null) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// If the stored time fails to parse, the ParseException is caught and the login
				// form simply stays on screen.
				Date loginTime = format.parse(userInfo[5]);
				// Elapsed seconds since the saved login time.
				long timeLong = (Calendar.getInstance().getTime().getTime() - loginTime
						.getTime()) / 1000L;
				// The limit is 5,184,000 seconds, which is 60 days: a login 10 days old gives
				// 864,000 and goes straight to MainActivity.
				long fiveDaySeconds = 5184000L;
				if (timeLong <= fiveDaySeconds) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Past the limit, both the user row and the menu table are cleared, so the
					// next login fills them again from the server.
					dbHelper.deleteAllInfo();
					dbHelper.deleteAllMenu();
					Toast.makeText(this, "账号过期，请重新登录!",
							Toast.LENGTH_LONG).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// Any edit to the user name wipes the password field.
		usernameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A change that neither removes nor adds characters hides the clear button; any
				// other change shows it, and afterTextChanged hides it again once the text is
				// empty.
				if (before == 0 && count == 0) {
					delpdw.setVisibility(View.GONE);
				} else {
					delpdw.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					delpdw.setVisibility(View.GONE);
				}
			}
		});
		// 检查是否被踢下线
		onParseIntent();
		// The dialog shows on every launch until its confirm button saves dialogShow as true.
		if (!SharedPreferencesUtils.getBoolean(this, "dialogShow", false)) {
			toSetting();
		}
	}

	/**
	 * The raw, untrimmed field text; the handler uses username for app state and as the prefix of
	 * the push-id key.
	 */
	String username = "";
	String password = "";

	/**
	 * 登录
	 *
	 * @param view
	 */
	public void login(View view) {
		// Hides the keyboard first, so it does not cover the progress dialog or the toasts.
		showKeyboard(false);
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}

		username = usernameEditText.getText().toString();
		password = passwordEditText.getText().toString();
		userName = username.trim();
		userPwd = password.trim();
		if (userName.equals("")) {
			// 1.发送一个空消息到消息队列
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			// pdLogin is not showing yet at this point, so the dismiss this message triggers has
			// nothing to close.
			handler.sendEmptyMessage(REVERT_lOGIN);
		} else if (userPwd.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			// 1.发送一个空消息到消息队列
			handler.sendEmptyMessage(REVERT_lOGIN);
		} else {

			// The request itself starts only from the @PermissionSuccess method doLogin(); if
			// permission is refused, notice() shows a toast.
			requestPermission();

			// 初始化dialog 默认可以看到
			pdLogin.setCancelable(true);
			// Cancelling only sets progressShow to false; it does not stop a request already
			// running on the worker thread.
			pdLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					progressShow = false;
				}
			});
			pdLogin.setMessage("正在登录，请稍候...");
			pdLogin.show();

		}

	}

	public void register(View view) {

	}

	public void onResume() {

		if (DemoApplication.getInstance().getUserName() != null) {
			usernameEditText.setText(DemoApplication.getInstance().getUserName());
			// The literal-first equals calls work even when the last name is null, and the later
			// null check then sends it to the else branch.
			if (!"".equals(DemoApplication.getInstance().getLastUserName())
					&& !"null".equals(DemoApplication.getInstance()
					.getLastUserName())
					&& DemoApplication.getInstance().getLastUserName() != null) {
				user_img.setBackgroundResource(R.drawable.head_ic);
				// substring(1) drops the first character, so a stored name "ABC" shows "BC" on the
				// avatar.
				user_img.setText(DemoApplication.getInstance()
						.getLastUserName().substring(1));

			} else {
				user_img.setBackgroundResource(R.drawable.logo);
			}
		}
		super.onResume();
	}

	/**
	 * Runs on a plain thread; Looper.prepare lets Login() create Toasts there, and Looper.loop
	 * then keeps the thread processing their messages.
	 */
	Runnable downloadRun = new Runnable() {
		public void run() {
			Looper.prepare(); //解决不能在thread中创建Toast的问题
			try {
				Login();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception thrown by Login() ends up here, which dismisses the progress
				// dialog.
				handler.sendEmptyMessage(REVERT_lOGIN);
			}
			Looper.loop();
		}
	};

	public void Login() throws Exception {
		NetUtil util = new NetUtil();
		String name = DESUtils.DESEncrypt(userName, "12345678");
		String pwd = DESUtils.DESEncrypt(userPwd, "12345678");
		// DES output is Base64 text that may contain '+', which a query string would decode as a
		// space, so '+' is escaped as %2B.
		name = name.replace("+", "%2B");
		pwd = pwd.replace("+", "%2B");
		// 获取当前版本号
		final String version = Utils.getVersion(getApplicationContext());
		final String version_IOS = "";
		Key key = Config.key;
		// The appkey is computed from the plaintext name, password and versions, not from the
		// encrypted values in the URL.
		final String info = "http://oa.example/oaservice/Service/"
				+ "UserServices.asmx/userLoginV1?userName=" + name
				+ "&userPwd=" + pwd + "&version=" + version + "&versionIOS="
				+ version_IOS + "&appkey=" + Key.getAppKey(new String[]{userName, userPwd, version + "", version_IOS});

		// With no network, opens the network settings and dismisses the progress dialog.
		if (!NetUtil.checkNet(this)) {
			NetUtil.setNetworkMethod(this);
			handler.sendEmptyMessage(REVERT_lOGIN);// 1
		} else {
			// Gets a status array from WebRequestHelper, and separately gets a stream from
			// WebRequest for the same URL; only that stream is parsed below.
			Object[] objArray = util.WebRequestHelper(info);
			InputStream in = NetUtil.WebRequest(info);
			// 第一位为"0",第二位为错误信息
			if (String.valueOf(objArray[0]).equalsIgnoreCase("0")) {
				Log.d(TAG, "错误" + objArray[0] + objArray[1]);
				// 获取错误消息
				String strError = "";
				if (String.valueOf(objArray[0]).equalsIgnoreCase("0")) {
					strError = String.valueOf(objArray[1]);
				} else {
					strError = getString(R.string.errormsg);
				}
				// Whatever strError holds, the user sees this fixed busy message.
				Toast.makeText(this, "服务器正繁忙请稍后再试", Toast.LENGTH_LONG)
						.show();
				handler.sendEmptyMessage(REVERT_lOGIN);// 1
			} else {
				// 根据返回值,判断错误类型，此处是2：连接超时
				if (String.valueOf(objArray[0]).equalsIgnoreCase("2")) {
					Toast.makeText(this, "连接超时，请稍后再试", Toast.LENGTH_LONG).show();
				}
				String strData = util.xmlParseString(in);
				if (strData == null) {
					handler.sendEmptyMessage(REVERT_lOGIN);// 1
					Toast.makeText(this, getString(R.string.errormsg),
							Toast.LENGTH_LONG).show();
				} else {
					// The response is decoded in reverse order: Base64 first, then DES with the
					// same key as the request, then JSON into ResponseData.
					byte[] data = Base64.decode(strData.getBytes());
					String temp = DESUtils.DESDecrypt("12345678", data);
					ResponseData jsonUser = JSONHelper.parseObject(temp,ResponseData.class);
					// Flag "0" is a rejection from the server, and its error message is shown as
					// is.
					if (jsonUser.getFlag().equalsIgnoreCase("0")) {
						Toast.makeText(this, jsonUser.getErrorMessage(),
								Toast.LENGTH_LONG).show();
						handler.sendEmptyMessage(REVERT_lOGIN);// 1
					} else {
						// A role body equal to the literal text "null" is treated as a login with
						// no menus.
						if ("null".equals(jsonUser.getRoleBody())) {
							Toast.makeText(this, jsonUser.getErrorMessage(),
									Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(REVERT_lOGIN);// 1
						} else {
							list = (List<DataBody>) JSONHelper
									.parseCollection(jsonUser.getDataBody(), List.class,
											DataBody.class);
							//将json字符串转为实体类，存入本地
							List<TestBody> listRole = (List<TestBody>) JSONHelper
									.parseCollection(jsonUser.getRoleBody(), List.class,
											TestBody.class);
							//获取本地保存的菜单信息
							List<RoleBody> list = dbHelper.GetMenuList();
							//对比服务器返回数据，删除数据库中没用的数据
							for (int i = 0; i < list.size(); i++) {
								boolean isExist = false;
								for (int j = 0; j < listRole.size(); j++) {
									if (list.get(i).getId() == listRole.get(j).getId()) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									dbHelper.deleteMenu("id=?", new String[]{String.valueOf(list.get(i).getId())});
								}
							}

							// A new id is saved with a 10-byte placeholder icon and queued for
							// download unless imgv is "0". A known id whose v changed is updated,
							// and queued only if imgv changed too: id 4 is added, and id 2 with a
							// new v but the same imgv is updated without a download.
							for (int i = 0; i < listRole.size(); i++) {
								RoleBody bean = dbHelper.findMenu(listRole.get(i).getId());
								//判断id是否存在本地数据
								if (bean == null) {
									//保存到数据库中
									dbHelper.saveMenu(listRole.get(i), new byte[10]);
									//只存取有图标的菜单
									if (!listRole.get(i).getImgv().equalsIgnoreCase("0")) {
										updateIconlist.add(listRole.get(i));
									}

								} else {
									//判断值是否改变（更改）
									//将更改的部分存入数据库
									if (bean.getV() != listRole.get(i).getV()) {
										dbHelper.UpdateMenu(listRole.get(i));
										if (!bean.getImgv().equals(listRole.get(i).getImgv())) {
											updateIconlist.add(listRole.get(i));
										}
									}
								}
							}
							// The icons download on another thread; DOWNLOAD_FINISH is posted even
							// if some downloads fail.
							new Thread() {
								public void run() {
									getBitmap(updateIconlist);
									handler.sendEmptyMessage(DOWNLOAD_FINISH);
								}
							}.start();


						}
					}
				}
			}

		}

	}

	/**
	 * Writes the login row that onCreate later checks for expiry: the first time it is inserted,
	 * after that row _id 1 is updated. LoginTime is always the current time.
	 */
	protected void saveDBUserInfo(String username, String pwd, String userid,
								  String userNO, String name) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("pwd", pwd);
		values.put("userid", userid);
		values.put("USERNO", userNO);
		values.put("NAME", name);
		values.put("LoginTime", getDateTime());

		if (dbHelper.isFirst()) {
			dbHelper.insertInfo(values);
		} else {
			dbHelper.updateInfo(values, "_id=?", new String[]{"1"});
		}

	}

	private String getDateTime() {
		// Uses the same pattern that onCreate parses, so the saved time can be read back for the
		// expiry check.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Downloads the icons one after another and stores each in the menu row with the matching id;
	 * a non-200 reply skips that item, and an exception ends the whole loop because the try wraps
	 * it.
	 */
	public void getBitmap(List<TestBody> list) {
		InputStream inputStream = null;
		try {
			for (int i = 0; i < list.size(); i++) {
				Log.d(TAG, "http://img.example/hmservice/Images/micon/"
						+ list.get(i).getImgurl() + "开始下载");
				URL imageUrl = new URL("http://img.example/hmservice/Images/micon/"
						+ list.get(i).getImgurl());
				HttpURLConnection connection = (HttpURLConnection) imageUrl
						.openConnection();
				// Only the connect timeout is set, at 5000 ms; reading uses the connection's
				// default.
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				if (connection.getResponseCode() == 200) {
					inputStream = connection.getInputStream();
					photoByte = readResource(inputStream);
					Log.d(TAG, list.get(i).getId() + "下载完成");
					dbHelper.UpdateMenuImgIcon(list.get(i).getId(), photoByte);
				}

			}
		} catch (Exception e) {
			Log.d(TAG, "下载异常" + e.getMessage());
		}
	}

	/**
	 * Looks up the user's GUID by id and stores it as the "uid" preference with quote marks
	 * removed, so "\"ab12\"" is saved as ab12. It runs on the handler's Looper thread.
	 */
	public void GetUserID(String QID) {
		Key key = Config.key;
		final String info = "http://oa.example/oaservice/Service/"
				+ "Sign.asmx/GETUIDV1?id="
				+ QID
				+ "&appkey=" + Key.getAppKey(new String[]{QID});

		InputStream in = NetUtil.WebRequest(info);
		// UID
		String strUID = "00000000-0000-0000-0000-000000000000";
		// A null stream gives the same constant that the next check treats as failure.
		strUID = (in == null ? "00000000-0000-0000-0000-000000000000"
				: NetUtil.getOAUserID(in));
		if ("00000000-0000-0000-0000-000000000000".equals(strUID)) {
			AlertDialog.Builder build = new AlertDialog.Builder(
					getApplicationContext());
			build.setTitle("提示").setMessage("账号存在问题，部分功能可能无法正常使用，请联系相关技术人员")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).create();
		} else {
			SharedPreferencesUtils.saveString(this, "uid",
					strUID.replace("\"", ""));
		}
		// Called on both branches; getOftenTalker() reads "uid" back from preferences, so on
		// failure it uses whatever was stored before, or "".
		getOftenTalker();
	}

	/**
	 * 读取流的内容
	 *
	 * @param inputStream
	 * @return
	 */
	public byte[] readResource(InputStream inputStream) {
		// Returns null if reading throws; otherwise the input stream is closed after being copied
		// in 1024-byte chunks.
		byte[] out = null;
		try {
			ByteArrayOutputStream bops = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				bops.write(data, 0, len);
			}
			inputStream.close();
			bops.close();
			out = bops.toByteArray();
		} catch (Exception e) {

		}
		return out;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public String getVersion() {
		// Stays an empty string if the package lookup throws.
		String version = new String();
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// Back sends the whole task to the background instead of finishing this activity.
				moveTaskToBack(true);
				break;
			default:
				result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	private ArrayList<OftenTalker> personList;

	/**
	 * Sends an asynchronous GET for recent contacts with the stored uid. Each <string> element's
	 * text in the XML reply is parsed as a JSON array of OftenTalker, and each entry becomes one
	 * row in the often-talk table.
	 */
	public void getOftenTalker() {
		HttpUtils http = new HttpUtils();
		String uid = SharedPreferencesUtils.getString(LoginActivity.this,
				"uid", "");
		Key key = Config.key;
		final String info = "http://oa.example/oaservice/"
				+ "service/UserServices.asmx/GetRecentContactV1?GUID=" + uid + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(LoginActivity.this, "uid", "")});
		http.send(HttpRequest.HttpMethod.GET,
				info, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A request failure only shows a toast; no rows are written.
						Toast.makeText(LoginActivity.this, "网络异常，请设置网络",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
						InputStream tInputStringStream = new ByteArrayInputStream(
								result.getBytes());
						personList = new ArrayList<>();
						if (tInputStringStream != null) {
							try {
								parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流
								int eventType = parser.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									switch (eventType) {
										case XmlPullParser.START_TAG:
											String name = parser.getName();
											// Only <string> elements are used; every other tag is
											// skipped until END_DOCUMENT.
											if ("string".equals(name)) {
												result = parser.nextText()
														.toString().trim();
												Type listType = new TypeToken<ArrayList<OftenTalker>>() {
												}.getType();
												Gson gson = new Gson();
												personList = gson.fromJson(
														result, listType);
												for (int i = 0; i < personList
														.size(); i++) {
													ContentValues values = new ContentValues();
													values.put("WorkNumber",
															personList.get(i)
																	.getNumber());
													values.put("PersonName",
															personList.get(i)
																	.getName());
													values.put(
															"OrgName",
															personList.get(i)
																	.getDepartment());
													values.put("PostName",
															personList.get(i)
																	.getPost());
													values.put(
															"MobilePhone",
															personList.get(i)
																	.getMobliePhone());
													values.put("WORK_PH_NUM",
															personList.get(i)
																	.getWorkPhone());
													values.put(
															"CON_EMAIL_ADDR",
															personList.get(i)
																	.getEMail());
													values.put(
															"callTimes",
															personList.get(i)
																	.getCount());
													dbHelper.insertInfo2OftenTalk(values);
												}
											}
											break;
										case XmlPullParser.END_TAG:
											break;
									}
									eventType = parser.next();
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so worker-thread
	 * messages are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_FINISH:
					// The first DataBody from the login response is taken as the signed-in user.
					DataBody userInfo = list.get(0);
					if (userInfo != null) {
						try {
							pdLogin.dismiss();
							String name = userInfo.getName();
							Toast.makeText(LoginActivity.this, name + "登录成功",
									Toast.LENGTH_LONG).show();
							// Starts the IM login; its result arrives later through the callbacks
							// in doLogin(String).
							doLogin(userInfo.getUserNO());
							// Runs GetUserID on its own Looper thread so that it can use the
							// network and Toasts.
							new Thread(new Runnable() {
								public void run() {
									Looper.prepare(); //解决不能在thread中创建Toast的问题
									try {
										GetUserID(String.valueOf(userInfo.getID()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									Looper.loop();
								}
							}).start();

							// This local value shadows the field password, so the emptiness check
							// below uses the field username and this MD5 string.
							String password = CommonUtils.MD5Create(userInfo.getLoginName()+userInfo.getUserNO());
							if (!TextUtils.isEmpty(username)
									&& !TextUtils.isEmpty(password)) {
								// Set just before show(); a cancel event can only be handled after
								// this method returns, so the check below sees true.
								progressShow = true;
								final ProgressDialog pd = new ProgressDialog(
										LoginActivity.this);
								pd.setCancelable(true);
								pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface arg0) {
										progressShow = false;
									}
								});
								pd.setMessage("正在登录，请稍候...");
								pd.show();

								if (progressShow) {
									// 进来将昵称、帐号存入DemoApplication（密码不存明文）
									DemoApplication.getInstance().setUserName(username);
									DemoApplication.getInstance().setLastUserName(name);
									DemoApplication.getInstance().setPassword("");

									saveDBUserInfo(
											DemoApplication.getInstance().getUserName(), "",
											String.valueOf(userInfo.getID()), userInfo.getUserNO(), userInfo.getName());
									// In the background, registers the push client id with the
									// server together with the trimmed userName, app version and
									// imei, then saves it under the key username + "_cid".
									new Thread() {
										public void run() {
											String cid = PushManager.getInstance().getClientid(LoginActivity.this);
											System.out.println("本地cid为" + cid);
											if (cid != null && !"".equals(cid)) {
												String appversion = AppInfoUtils.getAppVersion(LoginActivity.this, getPackageName());
												String info = NetUtil.AddMobileMapInfo(userName,
														cid, appversion, imei);
												System.out.println("info:" + info);
												SharedPreferencesUtils.saveString(LoginActivity.this, username + "_cid", cid);
												System.out.println("username:" + username + "  cid:" + cid);
											}
										}

									}.start();

									// Skips the dismiss once the activity is finishing, then opens
									// MainActivity and closes this screen.
									if (!LoginActivity.this.isFinishing())
										pd.dismiss();
									// 登陆成功跳转界面
									startActivity(new Intent(
											LoginActivity.this,
											MainActivity.class));
									finish();
								}
							}

						} catch (Exception e) {
							// Any exception on the success path is shown as a toast, and the
							// screen stays open.
							Toast.makeText(LoginActivity.this, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(LoginActivity.this, "用户名或密码错误",
								Toast.LENGTH_LONG).show();
					}
					break;
				// The common end of the failure paths in login() and Login().
				case REVERT_lOGIN:
					pdLogin.dismiss();
					break;
			}
		}

	};


	/**
	 * 登陆到云信服务器
	 *
	 * @param userNo
	 */
	public void doLogin(String userNo) {
		// The IM account is "ha" followed by the user number, so "1024" gives "ha1024"; the token
		// is a fixed constant.
		String id = "ha" + userNo;

		LoginInfo loginInfo = new LoginInfo(id, "123456");
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo param) {
						System.out.println("DYZ登录成功");
						// On success, caches the account, saves the account and token in
						// Preferences and applies notification settings; a failure or exception
						// only prints a line.
						ChatCache.setAccount(id);
						saveLoginInfo(id, "123456"); // 保存账号信息
						// 初始化消息提醒
						initNotificationConfig();
					}

					@Override
					public void onFailed(int code) {
						System.out.println("DYZc");

					}

					@Override
					public void onException(Throwable exception) {
						System.out.println("DYss功");
					}
				};
		NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
	}

	/**
	 * Applies the user's notification toggle and status bar settings; if none are saved yet, the
	 * defaults from ChatCache are saved so later runs read them from preferences.
	 */
	private void initNotificationConfig() {
		// 初始化消息提醒配置
		NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
		// 加载状态栏配置
		StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences
				.getStatusConfig();
		if (statusBarNotificationConfig == null) {
			statusBarNotificationConfig = ChatCache.getNotificationConfig();
			UserPreferences.setStatusConfig(statusBarNotificationConfig);
		}
		NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
	}

	private void saveLoginInfo(final String account, final String token) {
		Preferences.saveUserAccount(account);
		Preferences.saveUserToken(token);
	}

	/**
	 * 检查被踢出提醒
	 */
	private void onParseIntent() {
		// Runs only when the launching intent has KICK_OUT set to true; any client type not listed
		// is labelled as mobile.
		if (getIntent().getBooleanExtra(KICK_OUT, false)) {
			int type = NIMClient.getService(AuthService.class).getKickedClientType();
			String client;
			switch (type) {
				case ClientType.Web:
					client = "网页端";
					break;
				case ClientType.Windows:
					client = "电脑端";
					break;
				case ClientType.REST:
					client = "服务端";
					break;
				default:
					client = "移动端";
					break;
			}
			EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this,
					getString(R.string.kickout_notify),
					String.format(getString(R.string.kickout_content), client), getString(R.string.ok), true, null);
		}
	}

	public static void start(Context context, boolean kickOut) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP removes activities above an existing LoginActivity, and SINGLE_TOP reuses that
		// instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(KICK_OUT, kickOut);
		context.startActivity(intent);
	}

	// 请求初始权限
	private void requestPermission() {
		// Request code 100 ties this request to the @PermissionSuccess and @PermissionFail methods
		// below.
		PermissionGen.needPermission(this, 100,
				new String[]{
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE})
		;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the result to PermissionGen, which calls the annotated method that matches the
		// request code.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 100)
	public void doLogin() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		SharedPreferencesUtils.saveString(this,"imei",imei);
		new Thread(downloadRun).start();
	}

	@PermissionFail(requestCode = 100)
	public void notice() {
		Toast.makeText(this, "未授权无法登录，请授权", Toast.LENGTH_LONG).show();
	}


	/**
	 * Showing without a focused view forces the keyboard open by toggling; hiding does nothing
	 * when no view has focus.
	 */
	protected void showKeyboard(boolean isShow) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			if (getCurrentFocus() == null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} else {
				imm.showSoftInput(getCurrentFocus(), 0);
			}
		} else {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void toSetting() {
		// The content is set on the window after show(), because that is when the dialog's window
		// is set up.
		dialog = new AlertDialog.Builder(LoginActivity.this).create();
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dial_dialog);
		TextView dial_dialog_content = (TextView) dialog.getWindow().findViewById(R.id
				.dial_dialog_content);
		Button dial_cancel = (Button) dialog.getWindow().findViewById(R.id.dial_cancel);
		Button dial_correct = (Button) dialog.getWindow().findViewById(R.id.dial_correct);
		dial_dialog_content.setText("避免错过重要消息，请将应用开启为后台受保护，已开启请忽略。");
		dial_cancel.setText("取消");
		dial_correct.setText("确定");
		// Only the confirm button is visible; dismissing the dialog with Back does not save
		// dialogShow, so it appears again on the next launch.
		dial_cancel.setVisibility(View.GONE);
		dial_correct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				SharedPreferencesUtils.saveBoolean(LoginActivity.this,"dialogShow",true);
			}
		});
	}
}
