/*
 * Returns the app version for this package through AppInfoUtils, and tests strings for blankness.
 */
package cn.daltara.util;

import android.content.Context;

public class Utils {

	/**
	 * 当前版本名
	 */
	public static String getVersion(Context context) {
		return AppInfoUtils.getAppVersion(context, context.getPackageName());
	}

	public static boolean isNull(String str) {
		// "", "  ", "NULL" and " null " all count as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}
}
