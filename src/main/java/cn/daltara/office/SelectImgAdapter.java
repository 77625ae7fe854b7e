/*
 * Grid adapter over image file paths that keeps a list of ticked paths. The constructor attaches
 * its own item-click listener to the given GridView and reads clicked positions from this
 * adapter's list, so that grid should be showing this adapter. Each click toggles a path and
 * redraws; getView shows a reduced thumbnail with a checkbox matching the selection.
 */
package cn.daltara.office;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures found on the device. Tapping a cell ticks or unticks it.
 */
public class SelectImgAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> list;
	private ArrayList<String> selectItems = new ArrayList<String>();

	public SelectImgAdapter(Activity activity, List<String> list, GridView gridView) {
		this.activity = activity;
		this.list = list;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = SelectImgAdapter.this.list.get(position);
				// remove returns false when the path was not ticked, so one call unticks a ticked
				// path and otherwise ticks it.
				if (!selectItems.remove(path)) {
					selectItems.add(path);
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes the ticks.
	 */
	public ArrayList<String> getSelectItems() {
		return selectItems;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.select_img_item, parent, false);
		}
		String path = list.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at one-eighth of the width and height. For example, a 4000x3000 photo becomes
		// about 500x375.
		opts.inSampleSize = 8;
		((ImageView) convertView.findViewById(R.id.select_img_iv)).setImageBitmap(BitmapFactory.decodeFile(path, opts));
		((CheckBox) convertView.findViewById(R.id.select_img_cb)).setChecked(selectItems.contains(path));
		return convertView;
	}
}
