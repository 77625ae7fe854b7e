/*
 * Downloads an APK on a background thread, broadcasts its progress only to this app, then opens
 * the system installer on the main thread. fetch writes the file and reports percentages through
 * ProgressListener; install hands the file over as a FileProvider URI. Each start stops the
 * service once the download ends, whether it succeeded or failed.
 */
package cn.daltara.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包：extra "downloadUrl"（或"url"）为地址，"downloadFileName"为文件名；
 * 下载进度以广播"cn.daltara.download.receiver"（extra "progress"，0-100）发出，下载完打开安装界面。
 */
public class DownloadService extends Service {

	public static final String ACTION_PROGRESS = "cn.daltara.download.receiver";

	public interface ProgressListener {
		void onProgress(int progress);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A "downloadUrl" extra takes priority over "url".
		final String url = intent.getStringExtra(intent.hasExtra("downloadUrl") ? "downloadUrl" : "url");
		final String name = intent.getStringExtra("downloadFileName");
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final File file = fetch(url, name, new ProgressListener() {
						@Override
						public void onProgress(int progress) {
							// setPackage keeps the progress broadcast inside this app.
							sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(getPackageName()).putExtra("progress", progress));
						}
					});
					main.post(new Runnable() {
						public void run() {
							install(DownloadService.this, file);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					main.post(new Runnable() {
						public void run() {
							Toast.makeText(DownloadService.this, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
				// Runs after both the success path and the failure path.
				stopSelf();
			}
		}.start();
		// If the process is killed, the download is not restarted.
		return START_NOT_STICKY;
	}

	/** 下载到外部存储根目录下的 名称.apk（名称为空时取地址的最后一段），边下边报进度 */
	public static File fetch(String url, String name, ProgressListener listener) throws Exception {
		if (name == null || "".equals(name)) {
			// For example, a/b/office.apk yields office, and .apk is added back when the file is
			// built.
			name = url.substring(url.lastIndexOf('/') + 1).replace(".apk", "");
		}
		File file = new File(Environment.getExternalStorageDirectory(), name + ".apk");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10 * 1000);
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + con.getResponseCode());
		}
		int length = con.getContentLength();
		InputStream in = con.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int count = 0, read, last = -1;
		while ((read = in.read(buf)) > 0) {
			out.write(buf, 0, read);
			count += read;
			// Long arithmetic avoids int overflow: 5,000,000 of 10,000,000 bytes gives 50. An
			// unknown length keeps the value at 0.
			int progress = length > 0 ? (int) (count * 100L / length) : 0;
			// Only changed values under 100 are sent, so 100 is reported once, after both streams
			// are closed.
			if (progress != last && progress < 100) {
				listener.onProgress(last = progress);
			}
		}
		out.close();
		in.close();
		listener.onProgress(100);
		return file;
	}

	/** 打开系统安装界面 */
	public static void install(Context context, File file) {
		// The authority string must match the app's declared FileProvider. The read grant lets the
		// installer open the content URI.
		Uri uri = FileProvider.getUriForFile(context, "cn.daltara.office.fileProvider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
