/*
 * Logs the user out by clearing three database tables through the shared DBHelper, resetting
 * stored location, check-in, partner and gesture preferences to empty or zero values, and then
 * opening the login screen.
 */
package cn.daltara.util;

import android.content.Context;
import android.content.Intent;

import cn.daltara.db.DBHelper;
import cn.daltara.office.LoginActivity;

public class LoginOutUtil {
	static DBHelper dbHelper = null;
	public static void LoginOut(Context context){
		dbHelper = DBHelper.getDBHelperInstance(context);
		
		dbHelper.deleteAllInfo();
		dbHelper.deleteAllMenu();
		dbHelper.deleteAllTalk();
		// Coordinates, radius and address are overwritten with "0" or "" rather than removed, so
		// code reading them after logout gets these defaults instead of a missing key.
		SharedPreferencesUtils.saveString(context, "longitude", "0");
		SharedPreferencesUtils.saveString(context, "latitude", "0");
		SharedPreferencesUtils.saveString(context, "check_radius", "");
		SharedPreferencesUtils.saveString(context, "checkaddress", "");
		
		SharedPreferencesUtils.saveString(context, "channalLatitude", "0");
		SharedPreferencesUtils.saveString(context, "channalLongitude", "0");
		SharedPreferencesUtils.saveInt(context, "channalDistance", 0);
		SharedPreferencesUtils.saveString(context, "channalAddress", "");
		SharedPreferencesUtils.saveString(context, "partnerName", "");
		SharedPreferencesUtils.saveString(context, "Partner_ID", "");
		SharedPreferencesUtils.saveBoolean(context, "isGestureOpen", false);
		SharedPreferencesUtils.saveString(context, "errorTime", "0");
		SharedPreferencesUtils.saveString(context, "gestureCode", "");
		SharedPreferencesUtils.saveString(context, "channalJobDetail", "");
        SharedPreferencesUtils.saveString(context, "islocate", "");
		
		// Started only after every reset above, so LoginActivity sees the cleared state.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
}
