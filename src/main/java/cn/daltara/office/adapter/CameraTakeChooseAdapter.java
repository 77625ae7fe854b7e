/*
 * Feeds a two-level expandable list for taking photos. titles fixes the group order, and each
 * title keys a list of PhotoPath children in maps. A child row shows the item name and marks it 已拍
 * in red when some path in mImgs contains that name, or 未拍 in black otherwise. Child rows are
 * recycled through the Holder tag. Group rows are inflated anew on each call, and ids are plain
 * positions.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.daltara.entity.PhotoPath;
import cn.daltara.office.R;

import java.util.List;
import java.util.Map;

/**
 * 相片拍照界面listview的二级列表的适配器
 */
public class CameraTakeChooseAdapter extends BaseExpandableListAdapter {

	private Context context;

	private List<String> titles;

	private Map<String, List<PhotoPath>> maps;

	private LayoutInflater inflate;
	/**
	 * 项目拍摄的总共的集合的数据
	 */
	private List<String> mImgs;
	
	/**
	 * 构造中传递数据
	 * @param context
	 * @param titles
	 * @param maps
	 */
	public CameraTakeChooseAdapter(Context context, 
			List<String> titles,Map<String, List<PhotoPath>> maps,List<String> mImgs) {
		this.context = context;
		this.titles = titles;
		this.maps = maps;
		this.mImgs = mImgs;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each title in titles must be a key in maps; a missing key makes this call throw.
		String key = titles.get(groupPosition);
		return maps.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public class Holder{
		TextView take_photo_title;
		TextView take_photo_status;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String key = titles.get(groupPosition);
		Holder holder = null;
		
		// Only a freshly inflated row needs its text views looked up; a reused row gets its Holder
		// back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.take_photo_choose, null);

			holder = new Holder();
			holder.take_photo_title = (TextView) convertView.findViewById(R.id.take_photo_title);
			holder.take_photo_status = (TextView) convertView.findViewById(R.id.take_photo_status);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.take_photo_title.setText(maps.get(key).get(childPosition).getItemName());

		// An empty mImgs skips the loop entirely, so the not-taken label has to be set here.
		if(mImgs.size()==0){
			holder.take_photo_status.setText("未拍");
		}
		// Matching is by substring: a taken path /dir/engine_2.jpg marks the item engine as taken.
		// The loop stops at the first match, and each path checked before it sets the not-taken
		// label.
		for (String path : mImgs) {
			if(path.contains(maps.get(key).get(childPosition).getItemName())){
				// 遍历已经拍过的数据路径imgs,和总得拍摄的项目集合取交集
				holder.take_photo_status.setText("已拍");
				holder.take_photo_status.setTextColor(Color.RED);
				break;
			}
			if(!path.contains(maps.get(key).get(childPosition).getItemName())){
				holder.take_photo_status.setText("未拍");
				holder.take_photo_status.setTextColor(Color.BLACK);
			}
			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the title's list in maps, with the same requirement that the title
		// is a key.
		String key = titles.get(groupPosition);
		return maps.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each group row is built from a new inflation, because convertView is ignored.
		inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.group_title, null);
		TextView title = (TextView) view.findViewById(R.id.group_title);
		title.setText(titles.get(groupPosition));

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
