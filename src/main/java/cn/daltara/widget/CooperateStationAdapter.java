/*
 * Adapts CooperateStation to StationListAdapter by returning the station's PARTNER_NAME and ADDR
 * values from the name and addr hooks.
 */
package cn.daltara.widget;

import android.content.Context;

import cn.daltara.domain.CooperateStation;

import java.util.ArrayList;

/**
 * 合作网点列表适配器
 */
public class CooperateStationAdapter extends StationListAdapter<CooperateStation> {

	public CooperateStationAdapter(Context context, ArrayList<CooperateStation> stationList) {
		super(context, stationList);
	}

	@Override
	String name(CooperateStation station) {
		return station.getPARTNER_NAME();
	}

	@Override
	String addr(CooperateStation station) {
		return station.getADDR();
	}
}
