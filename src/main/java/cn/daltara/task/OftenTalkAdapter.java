/*
 * Binds a list of Person rows to search_result_item views using the recycled-view holder pattern.
 * On the first use of a view the widgets are looked up and the holder is stored as its tag; later
 * calls read the holder back from the tag. Every text field is then refilled from the Person at
 * that position, so a recycled row never keeps old values. getCount reads the list given to the
 * constructor, so changes to it appear after notifyDataSetChanged.
 */
package cn.daltara.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.office.R;
import cn.daltara.util.ContactSpiltUtil;

import java.util.ArrayList;
import java.util.List;

public class OftenTalkAdapter extends BaseAdapter {
	
	
	private 	Activity activity;
	private 	List<RoleBody> listMenu;
	private		Integer defaultIcon=R.drawable.logo;	
	private 	int[] flag;	
	/**
	 * Shared by all getView calls and overwritten on each one, so it points at the right holder
	 * only while a single getView is running.
	 */
	private		ViewMumber viewMumber;
	private 	int personNum;
	private 	ArrayList<Person> personList;
	private	 	DBHelper dbHelper = null;
	
	/**
	 * The list is kept by reference, not copied; its size and order define the rows.
	 */
	public OftenTalkAdapter(Activity activity,ArrayList<Person> personList) {
		this.activity=activity;
		this.personList = personList;
		this.dbHelper = DBHelper.getDBHelperInstance(activity);
	}

	@Override
	public int getCount() {
		return personList.size();	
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
		// This fresh holder is used only when a new view is inflated; for a recycled view it is
		// replaced by the one stored in the tag.
		viewMumber = new ViewMumber();
		/**下面是初始化控件*/
		if(convertView == null){
			// Inflated with a null root, so layout parameters from the list are not applied to the
			// row's root view.
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_item,null);
			viewMumber.rlItemHead = (RelativeLayout) convertView.findViewById(R.id.rl_search_item_head);
			viewMumber.llIsHiddenOrNot = (LinearLayout) convertView.findViewById(R.id.ll_search_item_hidden_or_not);
			viewMumber.btnName = (Button) convertView.findViewById(R.id.btn_search_item_head);
			viewMumber.tvBigTitle = (TextView) convertView.findViewById(R.id.tv_search_item_name);
			viewMumber.tvSmallTitle = (TextView) convertView.findViewById(R.id.tv_search_item_about);
			viewMumber.tvPersonName = (TextView) convertView.findViewById(R.id.tv_search_item_person_name);
			viewMumber.tvWorkNumber = (TextView) convertView.findViewById(R.id.tv_search_item_person_id);
			viewMumber.tvOrgName = (TextView) convertView.findViewById(R.id.tv_search_item_person_part);
			viewMumber.tvPostName = (TextView) convertView.findViewById(R.id.tv_search_item_person_work);
			viewMumber.tvMobilePhone = (TextView) convertView.findViewById(R.id.tv_search_item_person_phone);
			viewMumber.tvWORK_PH_NUM = (TextView) convertView.findViewById(R.id.tv_search_item_work_phone);
			viewMumber.tvCON_EMAIL_ADDR = (TextView) convertView.findViewById(R.id.tv_search_item_email);
			viewMumber.btnLoadMore = (Button) convertView.findViewById(R.id.btn_load_more);
			viewMumber.tv_call_number = (TextView) convertView.findViewById(R.id.tv_call_number);
			// Storing the holder as the tag is what lets the else branch skip every findViewById
			// on reuse.
			convertView.setTag(viewMumber);		
		}else{
			viewMumber=(ViewMumber) convertView.getTag();
		}		
		String tempString = personList.get(position).getPersonName();
		// The head button shows the name after ContactSpiltUtil.splitName, while the title and
		// detail fields below show the full name unchanged.
		tempString = ContactSpiltUtil.splitName(tempString);
			viewMumber.btnName.setText(tempString);
			viewMumber.tvBigTitle.setText(personList.get(position).getPersonName());
			viewMumber.tvSmallTitle.setText(personList.get(position).getPostName());
			viewMumber.tvPersonName.setText(personList.get(position).getPersonName());
			viewMumber.tvWorkNumber.setText(personList.get(position).getWorkNumber());
			viewMumber.tvOrgName.setText(personList.get(position).getOrgName());
			viewMumber.tvPostName.setText(personList.get(position).getPostName());
			viewMumber.tvMobilePhone.setText(personList.get(position).getMobilePhone());
			viewMumber.tvWORK_PH_NUM.setText(personList.get(position).getWORK_PH_NUM());
			viewMumber.tvCON_EMAIL_ADDR.setText(personList.get(position).getCON_EMAIL_ADDR());
			// times is a String, so setText treats it as text and not as a resource id.
			viewMumber.tv_call_number.setText(personList.get(position).getTimes());
			return convertView;	
	}
		
	public class ViewMumber {
		
		private RelativeLayout rlItemHead;
		private LinearLayout llIsHiddenOrNot;
		private Button btnName;
		private TextView tvBigTitle;
		private TextView tvSmallTitle;
		private TextView tvPersonName;
		private TextView tvWorkNumber;
		private TextView tvOrgName;
		private TextView tvPostName;
		private TextView tvMobilePhone;
		private TextView tvWORK_PH_NUM;
		private TextView tvCON_EMAIL_ADDR;
		private Button btnLoadMore;
		private TextView tv_call_number;

	}

}
