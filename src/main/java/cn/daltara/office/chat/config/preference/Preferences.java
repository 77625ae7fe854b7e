/*
 * Reads and writes the chat SharedPreferences file "chat", opened through ChatCache's context, so
 * ChatCache.setContext must have run first. Account and token are saved with commit, which writes
 * synchronously.
 */
package cn.daltara.office.chat.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.daltara.office.chat.ChatCache;

import com.netease.nimlib.sdk.avchat.constant.AVChatAudioEffectMode;

/**
 * 云信帐号、token和音视频设置
 */
public class Preferences {
	private static final String KEY_USER_ACCOUNT = "account";
	private static final String KEY_USER_TOKEN = "token";
	private static final String KEY_AVCHAT_PIP = "avchat_pip";
	private static final String KEY_AUDIO_EFFECT_MODE = "audio_effect_mode";

	public static void saveUserAccount(String account) {
		getSharedPreferences().edit().putString(KEY_USER_ACCOUNT, account).commit();
	}

	public static String getUserAccount() {
		// Returns null when no account was saved, and DemoApplication then skips auto-login.
		return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
	}

	public static void saveUserToken(String token) {
		getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).commit();
	}

	public static String getUserToken() {
		return getSharedPreferences().getString(KEY_USER_TOKEN, null);
	}

	/**
	 * -1为不设置
	 */
	public static int getAVChatPip() {
		return getSharedPreferences().getInt(KEY_AVCHAT_PIP, -1);
	}

	public static String getAudioEffectMode() {
		// Falls back to the SDK's platform built-in effect mode when nothing is stored.
		return getSharedPreferences().getString(KEY_AUDIO_EFFECT_MODE, AVChatAudioEffectMode.PLATFORM_BUILTIN);
	}

	/**
	 * Package-private so that UserPreferences shares the same file.
	 */
	static SharedPreferences getSharedPreferences() {
		return ChatCache.getContext().getSharedPreferences("chat", Context.MODE_PRIVATE);
	}
}
