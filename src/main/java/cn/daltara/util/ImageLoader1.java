/*
 * Loads network images into ImageViews. DisplayImage first tries a memory cache shared by every
 * instance; on a miss it shows a placeholder and queues a PhotosLoader on a five-thread pool. The
 * loader reads the bitmap from a per-URL file under the app cache directory, or downloads it into
 * that file first, then caches it in memory and posts the result to the main thread. The
 * imageViews map holds the latest URL requested for each view and is checked both before loading
 * and before display, so a recycled view is not given an older image.
 */
package cn.daltara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.daltara.office.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 + 文件缓存（应用缓存目录），后台线程下载，主线程显示。
 */
public class ImageLoader1
{
	/**
	 * Limited to one eighth of the maximum heap, and sizeOf charges each bitmap its row bytes
	 * times its height. For example, a 300x400 ARGB_8888 bitmap has 1200 row bytes and is charged
	 * 480,000.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final File cacheDir;
	/**
	 * Weak keys let views that are no longer referenced drop out of the map. The synchronized
	 * wrapper is needed because pool threads read the map while the main thread writes it.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int stub_id = R.drawable.pictures_no;

	public ImageLoader1(Context context)
	{
		cacheDir = new File(context.getCacheDir(), "photos");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void DisplayImage(String url, ImageView imageView)
	{
		// The URL is recorded before the early return, so a pending loader for an older URL on
		// this view sees the mismatch and stops.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		executorService.submit(new PhotosLoader(url, imageView));
	}

	private Bitmap getBitmap(String url)
	{
		// The file name is the decimal hashCode of the URL, so the same URL always maps to the
		// same cache file across runs.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap b = decodeFile(f);
		if (b != null) {
			return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 yields null, and the view then gets the placeholder.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			conn.disconnect();
			// Decoding from the written file, not the network stream, means downloads are sampled
			// the same way as cache hits.
			return decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/** 按约 300 像素采样解码缓存文件 */
	private Bitmap decodeFile(File f)
	{
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int scale = 1;
		// Doubles the sample size while both sides stay at least 300 after another halving. For
		// 1600x1200: 800x600 passes (scale 2), 400x300 passes (scale 4), 200x150 fails, so the
		// image decodes at 400x300.
		while (bounds.outWidth / (scale * 2) >= 300 && bounds.outHeight / (scale * 2) >= 300) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	/** 控件已被复用给别的地址时不再显示 */
	private boolean imageViewReused(ImageView imageView, String url)
	{
		String tag = imageViews.get(imageView);
		// A missing entry counts as reused too, so the load or display is skipped.
		return tag == null || !tag.equals(url);
	}

	class PhotosLoader implements Runnable
	{
		final String url;
		final ImageView imageView;

		PhotosLoader(String url, ImageView imageView)
		{
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run()
		{
			if (imageViewReused(imageView, url)) {
				return;
			}
			final Bitmap bmp = getBitmap(url);
			if (bmp != null) {
				// Failed loads are not cached, so a later DisplayImage for the same URL tries
				// again.
				memoryCache.put(url, bmp);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread because the view may have been rebound
					// while the download ran.
					if (imageViewReused(imageView, url)) {
						return;
					}
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					} else {
						imageView.setImageResource(stub_id);
					}
				}
			});
		}
	}
}
