package cn.daltara.widget;

import android.content.Context;

import cn.daltara.domain.TheStation;

import java.util.ArrayList;

/**
 * 驻店网点列表适配器
 */
public class StationAdapter extends StationListAdapter<TheStation> {

	public StationAdapter(Context context, ArrayList<TheStation> stationList) {
		super(context, stationList);
	}

	@Override
	String name(TheStation station) {
		return station.getStation_name();
	}

	@Override
	String addr(TheStation station) {
		return station.getADDR();
	}
}
