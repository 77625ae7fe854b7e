package cn.daltara.util;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProDialog
{
	static ProgressDialog sendPro;

	public static void showDialog(Context context, String msg)
	{
		if (sendPro == null) {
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
			sendPro = null;
		}
	}

}
