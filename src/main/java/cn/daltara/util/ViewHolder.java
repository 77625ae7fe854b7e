/*
 * A row holder for adapters. get inflates a new row and sets the holder as its tag when
 * convertView is null; otherwise it reuses the holder on the recycled view and updates its
 * position. getView caches each findViewById result by id, and setImageByUrl shows a downsampled
 * local image, optionally through a shared memory cache.
 */
package cn.daltara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 通用ViewHolder：缓存条目中的控件，随 convertView 复用。
 */
public class ViewHolder
{
	/** 本地图片缩略图缓存，Config.isLruCache 为 true 时使用 */
	private static final LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	/**
	 * Private because rows are created only through get, which depends on the tag set here.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position)
	{
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position)
	{
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// On reuse, layoutId is ignored, so the recycled view must come from the same layout.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView()
	{
		return mConvertView;
	}

	public int getPosition()
	{
		return mPosition;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地图片（路径），按约 200 像素采样解码。
	 */
	public ViewHolder setImageByUrl(int viewId, String url)
	{
		ImageView view = getView(viewId);
		Bitmap bitmap = Config.isLruCache ? mLruCache.get(url) : null;
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// This pass reads only the bounds. If the file cannot be read, the loop below leaves
			// sample at 1.
			BitmapFactory.decodeFile(url, opts);
			int sample = 1;
			// For 1000x800: 500x400 passes (sample 2), 250x200 passes (sample 4), 125x100 fails,
			// so the image decodes at 250x200.
			while (opts.outWidth / (sample * 2) >= 200 && opts.outHeight / (sample * 2) >= 200) {
				sample *= 2;
			}
			// Must be reset; otherwise the second decode would again return only bounds and no
			// bitmap.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(url, opts);
			if (bitmap != null && Config.isLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
		// If decoding fails, the view is left unchanged.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
		return this;
	}
}
