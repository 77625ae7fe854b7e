/*
 * Starts a background download and copies its progress broadcasts into dialog widgets. The
 * constructor packs the tips array into a service intent, showDownloadDialog starts the service
 * with that intent, and registerReceiver listens for broadcasts with a fixed action. The public
 * widget fields and downloadDialog must be assigned by the caller before a broadcast arrives,
 * because onReceive writes to them directly.
 */
package cn.daltara.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownLoadUtil {
	public Context context;
	public ProgressBar updatePro;
	public TextView updateProText;
	public TextView updateLoad;
	public ImageView updateCancel;
	public Dialog downloadDialog;
	/**
	 * Index 0 supplies the file name and index 1 the download URL, and the whole array is also
	 * forwarded as the "tips" extra.
	 */
	public String[] updateTips;
	public Intent serviceIntent;

	public DownLoadUtil(String[] tips, Context context) {
		this.updateTips = tips;
		this.context = context;
		serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("downloadUrl", updateTips[1]);
		// substring(0, 7) needs at least seven characters in tips[0]: "v2.0.1-release" gives
		// "v2.0.1-", while "v2.0" throws when the object is built.
		serviceIntent.putExtra("downloadFileName", updateTips[0].substring(0, 7));
		serviceIntent.putExtra("tips", updateTips);
	}

	public void showDownloadDialog() {
		context.startService(serviceIntent);
	}

	
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.daltara.download.receiver");
		context.registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				int progress= intent.getIntExtra("progress", 0);
				// Only exactly 100 dismisses the dialog without touching the bar; any other value,
				// including the default 0 when the extra is absent, is shown, e.g. 42 becomes
				// "42%".
				if(progress == 100) {
					downloadDialog.dismiss();
				}
				else {
					updatePro.setProgress(progress);
					updateProText.setText(progress+"%");
					updateLoad.setText("加载中……");
				}
			}
		}, intentFilter);
	}
}
