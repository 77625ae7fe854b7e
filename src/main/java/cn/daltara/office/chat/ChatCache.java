/*
 * Static holder whose setters must run before the chat preference and SDK code that reads it;
 * until then the getters return null.
 */
package cn.daltara.office.chat;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信用到的全局数据：应用Context、当前帐号、状态栏提醒配置（由DemoApplication启动时设置）
 */
public class ChatCache {
	private static Context context;
	private static String account;
	private static StatusBarNotificationConfig notificationConfig;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		// Keeps the application context when there is one, so a passed Activity is not held
		// statically.
		ChatCache.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		ChatCache.account = account;
	}

	public static StatusBarNotificationConfig getNotificationConfig() {
		return notificationConfig;
	}

	public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
		ChatCache.notificationConfig = notificationConfig;
	}
}
