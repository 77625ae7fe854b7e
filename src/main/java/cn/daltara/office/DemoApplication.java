/*
 * Sets up process-wide services when the app starts and keeps the login name, password and last
 * user name in SharedPreferences through SharedPreferencesUtils. onCreate must fill ChatCache
 * before NIMClient.init, because getOptions reads the notification config back from ChatCache and
 * Preferences opens its file through ChatCache's context. The foreground flag lives only in memory
 * and starts as false in each new process.
 */
package cn.daltara.office;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.daltara.office.chat.ChatCache;
import cn.daltara.office.chat.config.preference.Preferences;
import cn.daltara.util.SharedPreferencesUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存登录的用户名/密码，前台标志（手势锁），初始化图片加载、云信SDK和UIKit
 */
public class DemoApplication extends Application {
	/**
	 * Set in onCreate and null before then.
	 */
	private static DemoApplication instance;
	/** 应用是否处于前台（手势密码判断用） */
	private boolean isActive;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must come first, because Preferences, used by getLoginInfo below, opens its file through
		// this context.
		ChatCache.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		ChatCache.setNotificationConfig(notificationConfig());
		// A null LoginInfo, meaning no saved account and token, starts the SDK without auto-login.
		NIMClient.init(this, getLoginInfo(), getOptions());
		com.netease.nim.uikit.NimUIKit.init(this);
		cn.daltara.office.chat.session.SessionHelper.init();
		// 云信在线状态（登录的结果）记入日志；被踢下线时回到登录页并提示
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
			@Override
			public void onEvent(StatusCode code) {
				System.out.println("云信状态: " + code);
				// Both kick-out codes send the user back to the login screen; any other status is
				// only printed.
				if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT) {
					LoginActivity.start(DemoApplication.this, true);
				}
			}
		}, true);
	}

	/**
	 * 从Application启动的界面需要新任务栈
	 */
	@Override
	public void startActivity(Intent intent) {
		// addFlags ORs the flag in, so an intent that already carries it is unchanged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}

	private StatusBarNotificationConfig notificationConfig() {
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		config.notificationEntrance = MainActivity.class;
		config.notificationSmallIconId = R.drawable.logo;
		return config;
	}

	private SDKOptions getOptions() {
		SDKOptions options = new SDKOptions();
		options.statusBarNotificationConfig = ChatCache.getNotificationConfig();
		return options;
	}

	/**
	 * 上次登录过的云信帐号，用于自动登录
	 */
	private LoginInfo getLoginInfo() {
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();
		// Both account and token must be non-empty. Only then is the account also cached in
		// ChatCache for later chat code.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
			ChatCache.setAccount(account);
			return new LoginInfo(account, token);
		}
		return null;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getUserName() {
		// Returns null when no user name has been saved.
		return SharedPreferencesUtils.getString(this, "username", null);
	}

	public void setUserName(String userName) {
		SharedPreferencesUtils.saveString(this, "username", userName);
	}

	public String getPassword() {
		return SharedPreferencesUtils.getString(this, "password", null);
	}

	public void setPassword(String password) {
		SharedPreferencesUtils.saveString(this, "password", password);
	}

	public String getLastUserName() {
		return SharedPreferencesUtils.getString(this, "lastUserName", null);
	}

	public void setLastUserName(String lastUserName) {
		SharedPreferencesUtils.saveString(this, "lastUserName", lastUserName);
	}
}
