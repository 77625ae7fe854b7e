/*
 * List adapter that pairs the caption item[i] with a thumbnail decoded from path[i]. The row count
 * comes from path, so item needs at least as many entries. getView reuses row views through a
 * ViewHolder stored in the view tag. On every call it decodes the file synchronously through
 * CompressBitmap, which shrinks large images and returns JPEG bytes that getView decodes again
 * into a Bitmap.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 服务中心Adpter
 */
public class ServiceAdpter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> path;
	List<String> item;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;

	public ServiceAdpter(ServiceIMageView activity, List<String> item,
			ArrayList<String> path) {
		this.activity = activity;
		this.path = path;
		this.item = item;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取布局加载器
	}

	@Override
	public int getCount() {
		return path.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the path or caption.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 获得myfile_item.xml中的组件显示到activity中
			convertView = inflater.inflate(R.layout.myfile_item, null);
			viewHolder.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			viewHolder.iv_file_icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String p = path.get(position);
		viewHolder.tv_file_name.setText(item.get(position));
		// With an empty result (the file could not be decoded), the icon is left as it was, which
		// on a reused row is the earlier image.
		byte[] by = CompressBitmap(p);
		if(by.length !=0)
			viewHolder.iv_file_icon.setImageBitmap(BitmapFactory.decodeByteArray(by, 0, by.length));		
		return convertView;
	}
	/**缩放bitmap
	 * @param path 图片路径
	 * @return JPEG数据
	 */
	public static byte[] CompressBitmap(String path) {
		Bitmap image;
		File file = new File(path);
		// The length is counted in 512-byte units, so the test passes only from 513 × 512 =
		// 262,656 bytes up. For example, a 300,000-byte file gives 585 and is decoded at
		// inSampleSize 4, which is a quarter of the width and height.
		long fileSize = file.length() / 512;
		if (fileSize > 512) {
			// 大图按1/4采样解码
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = 4;
			image = BitmapFactory.decodeFile(path, newOpts);
		} else {
			image = BitmapFactory.decodeFile(path);
		}
		if (image == null)
			return new byte[0];
		int w = image.getWidth();
		int h = image.getHeight();
		// If the longer side is still over 800 px, the bitmap is forced to 100×100 regardless of
		// aspect ratio. For example, a 4000×3000 photo sampled by 4 becomes 1000×750; since
		// 1000/800 = 1.25 > 1, it is scaled to 100×100.
		if (w > h) {
			if ((w / 800.0f) > 1)
				image = Bitmap.createScaledBitmap(image, 100, 100, false);
		} else {
			if ((h / 800.0f) > 1)
				image = Bitmap.createScaledBitmap(image, 100, 100, false);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		// The bitmap is recycled once its JPEG bytes are in bos, because only the bytes are
		// returned.
		if (image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
		return bos.toByteArray();
	}

	/**
	 * Caches the two row widgets so that reused rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView tv_file_name;
		private ImageView iv_file_icon;
	}
}
