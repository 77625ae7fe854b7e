/*
 * Lists sign-in history records, one row per entry in historyList. Each row shows the given user
 * name on a button, the date and time parts of the sign time, and the partner name. It also shows
 * an arrival or departure label and an address looked up in locationList. getItem and getItemId
 * return fixed values (null and 0). Rows are recycled through a ChannalHistoryHold kept as the
 * view tag.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.daltara.entity.ChannalHistoryLocation;
import cn.daltara.entity.ChannalLocation;
import cn.daltara.office.R;

import java.util.ArrayList;

public class ChannalHistoryAdapter extends BaseAdapter {
	private ArrayList<ChannalHistoryLocation> historyList;
	private ArrayList<ChannalLocation> locationList;
	private Context context;
	private LayoutInflater inflate;
	private String userName;

	public ChannalHistoryAdapter() {
		super();
	}
	/**
	 * locationList may be null; getView then leaves the address text unset.
	 */
	public ChannalHistoryAdapter(ArrayList<ChannalLocation> locationList,
			ArrayList<ChannalHistoryLocation> historyList, Context context,String userName) {
		super();
		this.context = context;
		this.locationList = locationList;
		this.historyList = historyList;
		inflate = LayoutInflater.from(context);
		this.userName = userName;
	}
	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ChannalHistoryHold{
		public Button channal_history_btn;
		public TextView channal_history_add;
		public TextView channal_history_date;
		public TextView channal_history_name;
		public TextView channal_history_time;
		public TextView channal_history_status;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannalHistoryHold holder;
		// Views are found once per inflated row and cached in the holder, so recycled rows skip
		// findViewById.
		if(convertView == null){
			holder = new ChannalHistoryHold();
			convertView = inflate.inflate(R.layout.channal_history_listview, null);
			holder.channal_history_btn = (Button) convertView.findViewById(R.id.channal_history_btn);
			holder.channal_history_date = (TextView) convertView.findViewById(R.id.channal_history_date);
			holder.channal_history_name = (TextView) convertView.findViewById(R.id.channal_history_name);
			holder.channal_history_add = (TextView) convertView.findViewById(R.id.channal_history_add);
			holder.channal_history_time = (TextView) convertView.findViewById(R.id.channal_history_time);
			holder.channal_history_status = (TextView) convertView.findViewById(R.id.channal_history_status);
			convertView.setTag(holder);
		}else{
			holder = (ChannalHistoryHold) convertView.getTag();
		}
		
		holder.channal_history_btn.setText(userName);
		// The sign time is split on spaces: a value of the form date, space, time puts index 0 in
		// the date text and index 1 in the time text. A sign time without a space throws at the
		// time line.
		holder.channal_history_date.setText(historyList.get(position).getSignTime().split(" ")[0]);
		holder.channal_history_name.setText(historyList.get(position).getPartner_name());
		holder.channal_history_time.setText(historyList.get(position).getSignTime().split(" ")[1]);
		// Sign type "9" is shown as arrival (到店); any other value, null included, is shown as
		// departure.
		if("9".equals(historyList.get(position).getSignType())){
			holder.channal_history_status.setText("到店");
		}else{
			holder.channal_history_status.setText("离店");
		}
		// The address comes from a location whose PARTNER_NAME equals this row's partner name. The
		// loop does not stop at a match, so with several matches the last one wins.
		if(locationList != null && !"".equals(locationList)){
			for(ChannalLocation channal:locationList){
				if(channal.getPARTNER_NAME().equals(historyList.get(position).getPartner_name())){
					holder.channal_history_add.setText(channal.getADDR());
				}
			}
		}
		
		return convertView;
	}

}
