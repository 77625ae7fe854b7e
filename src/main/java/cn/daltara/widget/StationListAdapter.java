package cn.daltara.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.office.R;

import java.util.ArrayList;

/**
 * 考勤地点列表适配器：每行为网点名称与地址
 */
abstract class StationListAdapter<T> extends BaseAdapter {

	private ArrayList<T> stationList;
	private LayoutInflater inflater;

	StationListAdapter(Context context, ArrayList<T> stationList) {
		this.stationList = stationList;
		inflater = LayoutInflater.from(context);
	}

	/** 数据变化时刷新列表 */
	public void onDateChange(ArrayList<T> stationList) {
		this.stationList = stationList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stationList == null ? 0 : stationList.size();
	}

	@Override
	public Object getItem(int position) {
		return stationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.station_item, null);
		}
		T station = stationList.get(position);
		((TextView) convertView.findViewById(R.id.station_item_name)).setText(name(station));
		((TextView) convertView.findViewById(R.id.station_item_addr)).setText(addr(station));
		return convertView;
	}

	abstract String name(T station);

	abstract String addr(T station);
}
