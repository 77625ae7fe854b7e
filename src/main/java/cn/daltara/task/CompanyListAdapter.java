/*
 * Fills a list with one row per CompanyPart, showing the organisation name, an icon chosen by that
 * name, and a flag icon chosen by whether ParentOID1 is empty. getCount and getView read the list
 * handed to the constructor, so the caller owns that list and its contents decide every row.
 */
package cn.daltara.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltara.office.R;

import java.util.ArrayList;

/**
 * getItem returns null and getItemId returns 0 for every position, so click handlers must index
 * the caller's list themselves.
 */
public class CompanyListAdapter extends BaseAdapter{
	
	private Activity activity;
	private ArrayList<CompanyPart> companyList;
	
	public CompanyListAdapter(Activity activity, ArrayList<CompanyPart> companyPartList) {
		this.activity = activity;
		this.companyList = companyPartList;
	}
	@Override
	public int getCount() {
		return companyList.size();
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
		// A new row view is inflated and looked up on every call and convertView is never reused,
		// so the blue text set for child rows cannot carry over to a root row. If recycling is
		// added, the text colour must be reset in the root branch.
		ViewMumber viewMumber = new ViewMumber();
		convertView = LayoutInflater.from(activity).inflate(R.layout.company_part_list_item, null);
		viewMumber.tvName = (TextView) convertView.findViewById(R.id.tv_company_part_item_name);
		viewMumber.ivFlag = (ImageView) convertView.findViewById(R.id.iv_company_part_item_flag);
		viewMumber.company_icon = (ImageView) convertView.findViewById(R.id.company_icon);
		viewMumber.tvName.setText(companyList.get(position).getOrgName());
		// OrgName and ParentOID1 must be non-null, since equals is called on them. Only an exact
		// match of the literal name gets the total_company drawable; every other name gets
		// branch_company.
		if(companyList.get(position).getOrgName().equals("总裁办公室")){
			viewMumber.company_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.total_company));
		}else{
			viewMumber.company_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.branch_company));
		}
		// An empty ParentOID1 marks a top-level entry with the guide icon; any other value gets
		// the plus icon and blue text.
		if(companyList.get(position).getParentOID1().equals("")){
			viewMumber.ivFlag.setImageResource(R.drawable.guide_side_ic);
		}else{
			viewMumber.ivFlag.setImageResource(R.drawable.jia_hao);
			viewMumber.tvName.setTextColor(activity.getResources().getColor(R.color.common_botton_bar_blue));
		}
		return convertView;
	}
	
/**
 * Holds the views found in one row; it is not stored as the view's tag, so it lives only for one
 * getView call.
 */
public class ViewMumber {
		
		private RelativeLayout rlItem;
		private TextView tvName;
		private ImageView ivFlag;
		private ImageView company_icon;

	}

}
