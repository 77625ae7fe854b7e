/*
 * Stores strings, ints and booleans in one private preferences file. Each getter returns defValue
 * when the key is absent, and the save methods write with commit.
 */
package cn.daltara.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的全部配置项都存在同一个文件里
 */
public class SharedPreferencesUtils {
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously, blocking the calling thread until the file is stored,
		// unlike apply; the other save methods behave the same way.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}
}
