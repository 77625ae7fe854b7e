/*
 * Stores chat notification settings and free string values in the same "chat" file as Preferences.
 * setStatusConfig saves the ring, vibrate, hide-content and quiet-time fields and marks them as
 * stored. getStatusConfig rebuilds a config from those fields, taking the entrance activity and
 * small icon from ChatCache rather than from the file.
 */
package cn.daltara.office.chat.config.preference;

import android.content.SharedPreferences;

import cn.daltara.office.chat.ChatCache;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 云信消息提醒设置和会话数据
 */
public class UserPreferences {
	private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
	private static final String KEY_STATUS_CONFIG = "status_config";

	public static boolean getNotificationToggle() {
		// Notifications default to on when the toggle was never saved.
		return Preferences.getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
	}

	/**
	 * 没有保存过时返回null
	 */
	public static StatusBarNotificationConfig getStatusConfig() {
		SharedPreferences sp = Preferences.getSharedPreferences();
		if (!sp.getBoolean(KEY_STATUS_CONFIG, false)) {
			return null;
		}
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		StatusBarNotificationConfig base = ChatCache.getNotificationConfig();
		// Without a cached base config, the entrance and icon keep StatusBarNotificationConfig's
		// defaults.
		if (base != null) {
			config.notificationEntrance = base.notificationEntrance;
			config.notificationSmallIconId = base.notificationSmallIconId;
		}
		config.ring = sp.getBoolean("ring", true);
		config.vibrate = sp.getBoolean("vibrate", true);
		config.hideContent = sp.getBoolean("hideContent", false);
		config.downTimeToggle = sp.getBoolean("downTimeToggle", false);
		// Quiet-time begin and end stay null unless they were saved.
		config.downTimeBegin = sp.getString("downTimeBegin", null);
		config.downTimeEnd = sp.getString("downTimeEnd", null);
		return config;
	}

	public static void setStatusConfig(StatusBarNotificationConfig config) {
		if (config == null) {
			// A null config writes nothing, so previously saved settings remain.
			return;
		}
		Preferences.getSharedPreferences().edit().putBoolean(KEY_STATUS_CONFIG, true)
				.putBoolean("ring", config.ring).putBoolean("vibrate", config.vibrate)
				.putBoolean("hideContent", config.hideContent).putBoolean("downTimeToggle", config.downTimeToggle)
				.putString("downTimeBegin", config.downTimeBegin).putString("downTimeEnd", config.downTimeEnd)
				.commit();
	}

	public static String getString(String key) {
		return Preferences.getSharedPreferences().getString(key, null);
	}

	public static void saveString(String key, String value) {
		Preferences.getSharedPreferences().edit().putString(key, value).commit();
	}
}
