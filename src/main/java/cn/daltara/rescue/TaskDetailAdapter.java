/*
 * Shows a list of TaskDetails, one row each with dispatch time, address and a coloured state
 * label. getView inflates a row only when no recycled view is given, and stores a ViewHolder as
 * the row's tag so later calls reuse the three TextViews without searching the layout again. The
 * adapter keeps the caller's list reference, so the caller must call notifyDataSetChanged after
 * changing that list.
 */
package cn.daltara.rescue;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.daltara.office.R;

import java.util.List;

public class TaskDetailAdapter extends BaseAdapter{
	
	public List<TaskDetails> dataList = null;
	private Context mContext;

	public TaskDetailAdapter(Context context, List<TaskDetails> list) {
	    mContext = context;
	    dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers reach rows through dataList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Read before the view branch, so a position outside the list throws here before any
		// inflation.
		TaskDetails task = dataList.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Runs only on the first use of a row; the holder set as tag below is what the else
			// branch reads back.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_detail, null);
			mHolder.time = (TextView) convertView.findViewById(R.id.task_time_tv);
			mHolder.addr = (TextView) convertView.findViewById(R.id.task_addr_tv);
			mHolder.state = (TextView) convertView.findViewById(R.id.task_state);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.time.setText(task.getDistributionTime());
		mHolder.addr.setText(task.getAddress());
		
		// State codes "1" to "5" each set a label and colour, with "4" and "5" sharing the same
		// gray; any other value, null included, matches no branch and leaves the label as it
		// already was.
		if ("1".equals(task.getTaskState())) {
			mHolder.state.setText("已派单");
			mHolder.state.setTextColor(Color.rgb(25, 202, 234));
		} else if ("2".equals(task.getTaskState())) {
			mHolder.state.setText("已出发");
			mHolder.state.setTextColor(Color.rgb(82, 159, 242));
		} else if ("3".equals(task.getTaskState())) {
			mHolder.state.setText("到达现场");
			mHolder.state.setTextColor(Color.rgb(254, 146, 35));
		} else if ("4".equals(task.getTaskState())) {
			mHolder.state.setText("完成救援");
			mHolder.state.setTextColor(Color.rgb(154, 154, 154));
		} else if ("5".equals(task.getTaskState())) {
			mHolder.state.setText("已取消");
			mHolder.state.setTextColor(Color.rgb(154, 154, 154));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView time;
		public TextView addr;
		public TextView state;
	}
}
