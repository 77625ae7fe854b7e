/*
 * Exposes takePhoto to page script in a WebView; each call shows a toast, writes an error-level
 * log line and returns 1.
 */
package cn.daltara.entity;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ZyInterface {
	Context mContxt;
	public ZyInterface(Context context) {mContxt = context;}
	/**
	 * This annotation is what makes the method reachable from JavaScript on newer Android
	 * versions.
	 */
	@JavascriptInterface
	public int takePhoto() {
		Toast.makeText(mContxt, "test", Toast.LENGTH_LONG).show();
		Log.e("VVVVVVVVVVVVVVVVVVV", "VVVVVVVVVVVVVVVVVVV");
		return 1;
	}
}
