/*
 * Keeps one shared progress dialog, reusing it while it belongs to the same context and replacing
 * it for any other.
 */
package cn.daltara.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

public class CommonProDialog
{
	static ProgressDialog sendPro;

	public static void showDialog(Context context, String msg)
	{
		if (sendPro == null || ((ContextWrapper) sendPro.getContext()).getBaseContext() != context) {
			sendPro = ProgressDialog.show(context, "提示", msg, false, true);
		}
		sendPro.show();
		sendPro.setCanceledOnTouchOutside(true);
	}
	
	public static void dismissDialog()
	{
		if(sendPro!=null)
		{
			sendPro.dismiss();
			// Clearing the reference makes the next showDialog build a fresh dialog.
			sendPro = null;
		}
	}

}
