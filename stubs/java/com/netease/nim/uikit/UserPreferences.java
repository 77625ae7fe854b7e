// Stand-in for the NetEase IM UI kit's UserPreferences (com.netease.nim.uikit, never published as a package):
// the kit's own saved values; the session screen saves the open team session's id under "sessionId".
package com.netease.nim.uikit;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static void saveString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    private static SharedPreferences sp() {
        return NimUIKit.getContext().getSharedPreferences("nim_uikit", Context.MODE_PRIVATE);
    }
}
