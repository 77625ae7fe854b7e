/*
 * Downloads an update file on a background thread while a horizontal progress dialog shows the
 * percentage, then opens the installer through DownloadService.install. Progress updates,
 * completion and failure are each posted to the main thread before touching the dialog, and a
 * failure closes the dialog and shows a toast.
 */
package cn.daltara.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.daltara.download.DownloadService;

import java.io.File;

/**
 * 版本更新：res为检查更新的结果（[0]提示，[1]下载地址，[2]是否强制），
 * showDownloadDialog显示下载进度并在下载完成后打开安装界面
 */
public class UpdateManager {
	private Context context;
	private String[] res;

	public UpdateManager(Context context, String[] res) {
		this.context = context;
		this.res = res;
	}

	public void showDownloadDialog() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// When res[2] is "1", the back key cannot dismiss the dialog, so the user has to wait for
		// the download to finish.
		dialog.setCancelable(!"1".equals(res[2]));
		dialog.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					// Blocks this thread until fetch returns the file or throws.
					final File file = DownloadService.fetch(res[1], null, new DownloadService.ProgressListener() {
						@Override
						public void onProgress(final int progress) {
							handler.post(new Runnable() {
								public void run() {
									dialog.setProgress(progress);
								}
							});
						}
					});
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							DownloadService.install(context, file);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
