package cn.daltara.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.domain.TheStation;
import cn.daltara.office.R;

import java.util.ArrayList;

/**
 * 驻店网点列表适配器
 */
public class StationAdapter extends BaseAdapter {

	private ArrayList<TheStation> stationList;
	private LayoutInflater inflater;

	public StationAdapter(Context context, ArrayList<TheStation> stationList) {
		this.stationList = stationList;
		inflater = LayoutInflater.from(context);
	}

	/** 数据变化时刷新列表 */
	public void onDateChange(ArrayList<TheStation> stationList) {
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
		TheStation station = stationList.get(position);
		((TextView) convertView.findViewById(R.id.station_item_name)).setText(station.getStation_name());
		((TextView) convertView.findViewById(R.id.station_item_addr)).setText(station.getADDR());
		return convertView;
	}
}
