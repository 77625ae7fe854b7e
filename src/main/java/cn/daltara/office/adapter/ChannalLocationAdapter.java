/*
 * Feeds a list view with one text row per channel location, showing each entry's partner name. The
 * caller's list is held by reference, so the row count and row text follow whatever that list
 * holds when the view next asks for them.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.entity.ChannalLocation;
import cn.daltara.office.R;

import java.util.ArrayList;

/**
 * 渠道定位适配器
 *
 */
public class ChannalLocationAdapter extends BaseAdapter {

	/**
	 * Read on every count and every row, so a null list fails on the first getCount call.
	 */
	private ArrayList<ChannalLocation> channalList;//渠道集合
	private Context context;//上下文
	private LayoutInflater inflate;
	
	public ChannalLocationAdapter(ArrayList<ChannalLocation> channalList,
			Context context) {
		super();
		this.channalList = channalList;
		this.context = context;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channalList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannalHold hold = null;
		// A new row inflates the layout once and caches its text view in the tag, so recycled rows
		// skip the lookup.
		if (convertView==null) {
			hold = new ChannalHold();
			convertView = inflate.inflate(R.layout.channal_location_text, null);
			hold.location_text = (TextView) convertView.findViewById(R.id.location_text);
			convertView.setTag(hold);
		}else {
			hold = (ChannalHold) convertView.getTag();
		}
		hold.location_text.setText(channalList.get(position).getPARTNER_NAME());
		return convertView;
	}
	
	public class ChannalHold {
		public TextView location_text;//渠道名称
	}

}
