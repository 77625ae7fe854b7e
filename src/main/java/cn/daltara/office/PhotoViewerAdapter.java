/*
 * Supplies list rows for PhotoViewerActivity. Each row shows a numbered item name and loads that
 * item's photo through ImageLoader1 from a URL built from the item's file path and its URL-encoded
 * file name. The data is a list of lists, and row p reads entry p of the inner list at position p.
 * Every inner list must therefore hold at least p+1 items. PhotoViewerActivity meets this by
 * putting the full item list in every slot.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltara.domain.AuthenticatioItem;
import cn.daltara.util.ImageLoader1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PhotoViewerAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ArrayList<AuthenticatioItem>> data;
	/**
	 * The inflater is static, so each new adapter overwrites it for all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader1 imageLoader;

	public PhotoViewerAdapter(Activity photoViewerActivity,
			ArrayList<ArrayList<AuthenticatioItem>> childList) {
		activity = photoViewerActivity;
		data = childList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader1(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not an item. Callers look data up in their own
		// list, as PhotoViewerActivity does with tempList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new row view inflates myfile_item and caches its two children in the tag. A recycled
		// view reuses them, so findViewById runs only once per view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myfile_item, null);

			viewHolder.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			viewHolder.iv_file_icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Diagonal lookup: row 2 reads item 2 of data.get(2).
		ArrayList<AuthenticatioItem> items = data.get(position);
		String photo_name = items.get(position).getFile_name(); // 解析文件名
		String photo_uri=items.get(position).getFile_path(); //解析文件路径
		String encodedName = null;
		try {
			// Spaces are encoded as %20 instead of "+", because the name is used as a URL path
			// segment.
			encodedName = URLEncoder.encode(photo_name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String photo_url = "http://file.photos.example//" + photo_uri + "/" + encodedName;
		String ItemName=items.get(position).getItemName(); //解析标题
		viewHolder.tv_file_name.setText(position+1+"."+ItemName);
		imageLoader.DisplayImage(photo_url, viewHolder.iv_file_icon);
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv_file_name;
		private ImageView iv_file_icon;
	}
}
