/*
 * Lists the addresses whose indices are given in smallDistances, one text row each, using the same
 * row layout as the channel location list. The row count comes from the index list, not from the
 * address array.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.office.R;

import java.util.ArrayList;

/**
 * 多地址相同距离列表适配器
 *
 */
public class SameLocationAdapter extends BaseAdapter {

	
	private LayoutInflater inflate;
	/**
	 * Each entry must be a valid index into manyaddress. For addresses {A, B, C} and indices [0,
	 * 2], the list shows two rows, A then C.
	 */
	private ArrayList<Integer> smallDistances;//最短地址下标集合
	private String[] manyaddress;//地址数组
	private Context context;//上下文

	public SameLocationAdapter(Context context,ArrayList<Integer> smallDistances,String[] manyaddress) {
		super();
		this.context = context;
		this.smallDistances = smallDistances;
		this.manyaddress = manyaddress;
		inflate = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return smallDistances.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannalHold hold = null;
		// A new row caches its text view in the tag, so recycled rows skip the lookup.
		if (convertView==null) {
			hold = new ChannalHold();
			convertView = inflate.inflate(R.layout.channal_location_text, null);
			hold.location_text = (TextView) convertView.findViewById(R.id.location_text);
			convertView.setTag(hold);
		}else {
			hold = (ChannalHold) convertView.getTag();
		}
		hold.location_text.setText(manyaddress[smallDistances.get(position)]);
		return convertView;
	}

	public class ChannalHold {
		public TextView location_text;
	}
	

}
