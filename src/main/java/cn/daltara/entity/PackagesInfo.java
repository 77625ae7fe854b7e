/*
 * Takes a snapshot of the installed-application list once at construction and looks entries up by
 * process name. Apps installed or removed later are not seen until a new instance is created.
 */
package cn.daltara.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
	private List<ApplicationInfo> appList;

	// 传入一个Context，获取已安装应用列表
	public PackagesInfo(Context context) {
		// The application context is used only to reach the package manager; the resulting list is
		// kept and the context is not.
		appList = context.getApplicationContext().getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * 
	 * 通过进程名获取一个应用的信息
	 * 
	 * @param packageName
	 *            进程名
	 * @return 返回应用信息,没有则返回空 主要用于检查是否存在该包
	 */
	public ApplicationInfo getInfo(String packageName) {
		// A null name skips the search and returns null, the same result as no match, and with
		// duplicates the first match in list order wins.
		if(packageName != null) {
			for (ApplicationInfo appInfo : appList) {					//遍历
				if (packageName.equals(appInfo.processName)) {			//识别进程名
					return appInfo;
				}
			}
		}
		return null;
	}

}
