package cn.daltara.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtils {

	/**
	 * 取指定包的版本名，取不到时返回""
	 */
	public static String getAppVersion(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
