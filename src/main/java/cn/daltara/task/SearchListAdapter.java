/*
 * Binds search results to list rows. Each row shows a two-character name badge cut from the
 * person's name, a hidden marker, job and contact details, and a load-more button. Tapping the
 * mobile or short phone number first records the call in the OftenTalk records through DBHelper,
 * raising the stored count or starting it at 1, and then dials the number shown. The load-more
 * button compares the row count with the total given at construction. It then either reports that
 * everything is loaded or sends message 3 to the handler, which appends the next page into the
 * same list this adapter holds.
 */
package cn.daltara.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.office.R;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private List<RoleBody> listMenu;
	private Activity activity;
	/**
	 * Holds only the holder of the most recent getView call; the listeners read data through their
	 * captured position, not through this field.
	 */
	private ViewMumber viewMumber;
	private int[] flag;
	/** 默认图标 */
	private Integer defaultIcon = R.drawable.logo;
    /**数据库帮助类*/
	private DBHelper dbHelper = null;
    /**人员信息*/
	private ArrayList<Person> personList;
    /**
     * Receives message 3 when the load-more button asks for the next page.
     */
    private Handler handler;
    /**搜索结果总数*/
    private int personNum;
    /**
     *
     * @param activity 当前类
     * @param personList 人员List
     * @param personNum 搜索结果总数
     * @param handler 加载更多用
     */
	public SearchListAdapter(Activity activity,ArrayList<Person> personList,int personNum,
								Handler handler) {
		this.activity = activity;
        this.personList = personList;
        this.personNum = personNum;
        this.handler = handler;
        dbHelper = DBHelper.getDBHelperInstance(activity);
	}

	@Override
	public int getCount() {

        // Every loaded row is shown, so the pages that load-more appends appear.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call but is dropped when a recycled row already carries
        // one in its tag.
        viewMumber = new ViewMumber();
    	if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.search_result_item, null);
			viewMumber.rlItemHead = (RelativeLayout) convertView.findViewById(R.id.rl_search_item_head);
			//隐藏标识
			viewMumber.llIsHiddenOrNot = (LinearLayout) convertView.findViewById(R.id.ll_search_item_hidden_or_not);
			//姓名简称
			viewMumber.btnName = (Button) convertView.findViewById(R.id.btn_search_item_head);
			//姓名全称
			viewMumber.tvBigTitle = (TextView) convertView.findViewById(R.id.tv_search_item_name);
			//工作岗位
			viewMumber.tvSmallTitle = (TextView) convertView.findViewById(R.id.tv_search_item_about);
			//姓名
			viewMumber.tvPersonName = (TextView) convertView.findViewById(R.id.tv_search_item_person_name);
			//工号
			viewMumber.tvWorkNumber = (TextView) convertView.findViewById(R.id.tv_search_item_person_id);
			//所处部门
			viewMumber.tvOrgName = (TextView) convertView.findViewById(R.id.tv_search_item_person_part);
			//工作岗位
			viewMumber.tvPostName = (TextView) convertView.findViewById(R.id.tv_search_item_person_work);
			//电话
			viewMumber.tvMobilePhone = (TextView) convertView.findViewById(R.id.tv_search_item_person_phone);
			//短号
			viewMumber.tvWORK_PH_NUM = (TextView) convertView.findViewById(R.id.tv_search_item_work_phone);
			//邮箱
			viewMumber.tvCON_EMAIL_ADDR = (TextView) convertView.findViewById(R.id.tv_search_item_email);

            viewMumber.btnLoadMore = (Button) convertView.findViewById(R.id.btn_load_more);
			// The holder is stored on the row so that recycled rows skip the lookups above.
			convertView.setTag(viewMumber);

		} else {
			viewMumber = (ViewMumber) convertView.getTag();
			
		}
        // Builds the badge text. Names of five or more characters are cut at the first full-width
        // or ASCII opening parenthesis, and the last two characters of the part before it are
        // kept; "ABCDE(X)" gives "DE", while a prefix of "AB" stays "AB". Names of three or four
        // characters keep their last two ("ABC" gives "BC"), and shorter names are used whole.
        String name = personList.get(position).getPersonName();
        if(name.length()>=5){
            String name2 = "";
            if (name.contains("（")){
                name2 = name.split("（")[0];
            }else {
                name2 = name.split("\\(")[0];
            }
            int length = name2.length();
            if(length > 2){
                name = name2.substring(length-2,length);
            }else {
                name = name2;
            }
        }else if(name.length()>2&&name.length()<5){
            int length = personList.get(position).getPersonName().length();
            name = name.substring(length - 2,length);
        }else {
            name = personList.get(position).getPersonName();
        }
        // A value of 1 shows the marker and any other value hides it; both branches are needed
        // because a recycled row keeps the visibility of the person it showed before.
        if (personList.get(position).isHidden()==1){
			viewMumber.llIsHiddenOrNot.setVisibility(View.VISIBLE);
		}else {
			viewMumber.llIsHiddenOrNot.setVisibility(View.GONE);
		}
        viewMumber.btnName.setText(name);
        // the avatar opens the person's contact card
        viewMumber.btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.show(activity, personList.get(position));
            }
        });
        // The header shows the full name and post, while the badge above shows only the shortened
        // name.
        viewMumber.tvBigTitle.setText(personList.get(position).getPersonName());
        viewMumber.tvSmallTitle.setText(personList.get(position).getPostName());

        viewMumber.tvPersonName.setText(personList.get(position).getPersonName());
        viewMumber.tvWorkNumber.setText(personList.get(position).getWorkNumber());
        viewMumber.tvOrgName.setText(personList.get(position).getOrgName());
        viewMumber.tvPostName.setText(personList.get(position).getPostName());
        viewMumber.tvMobilePhone.setText(personList.get(position).getMobilePhone());
        viewMumber.tvWORK_PH_NUM.setText(personList.get(position).getWORK_PH_NUM());
        viewMumber.tvCON_EMAIL_ADDR.setText(personList.get(position).getCON_EMAIL_ADDR());
		// Listeners are set again on every bind, so each one captures the position of the row
		// being shown now, not the one the recycled view showed first.
		viewMumber.tvMobilePhone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
                ContentValues values = new ContentValues();
                // The returned value is used as the stored call count. A non-zero count means the
                // person's row is deleted and inserted again with the count plus one, and zero
                // inserts a new row with count 1. For example, a person called twice before is
                // stored again with callTimes 3.
                int times = dbHelper.selectIsExist(personList.get(position).getWorkNumber());
                if(times!=0){
                    values.put("WorkNumber", personList.get(position).getWorkNumber());
                    values.put("PersonName", personList.get(position).getPersonName());
                    values.put("OrgName", personList.get(position).getOrgName());
                    values.put("PostName", personList.get(position).getPostName());
                    values.put("MobilePhone", personList.get(position).getMobilePhone());
                    values.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                    values.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    values.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    values.put("callTimes", times+1);
                    dbHelper.deleteInfo4OftenTalk(new String[]{personList.get(position).getWorkNumber()});
                    dbHelper.insertInfo2OftenTalk(values);
                }
                else{
                    values.put("WorkNumber", personList.get(position).getWorkNumber());
                    values.put("PersonName", personList.get(position).getPersonName());
                    values.put("OrgName", personList.get(position).getOrgName());
                    values.put("PostName", personList.get(position).getPostName());
                    values.put("MobilePhone", personList.get(position).getMobilePhone());
                    values.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                    values.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    values.put("callTimes", 1);
                    dbHelper.insertInfo2OftenTalk(values);
                }
				// dial the number of the row that was clicked
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+((TextView) view).getText().toString()));
                // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                // permission; without it startActivity throws a SecurityException.
                activity.startActivity(intent);
            }
		});
		viewMumber.tvWORK_PH_NUM.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
                if(position!=personList.size()){
                    ContentValues values = new ContentValues();
                    // Same call-count bookkeeping as the mobile number listener, followed by
                    // dialing the short number shown in this view.
                    int times = dbHelper.selectIsExist(personList.get(position).getWorkNumber());
                    if(times!=0){
                        values.put("WorkNumber", personList.get(position).getWorkNumber());
                        values.put("PersonName", personList.get(position).getPersonName());
                        values.put("OrgName", personList.get(position).getOrgName());
                        values.put("PostName", personList.get(position).getPostName());
                        values.put("MobilePhone", personList.get(position).getMobilePhone());
                        values.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                        values.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                        values.put("callTimes", times+1);
                        dbHelper.deleteInfo4OftenTalk(new String[]{personList.get(position).getWorkNumber()});
                        dbHelper.insertInfo2OftenTalk(values);
                    }
                    else{
                        values.put("WorkNumber", personList.get(position).getWorkNumber());
                        values.put("PersonName", personList.get(position).getPersonName());
                        values.put("OrgName", personList.get(position).getOrgName());
                        values.put("PostName", personList.get(position).getPostName());
                        values.put("MobilePhone", personList.get(position).getMobilePhone());
                        values.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                        values.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                        values.put("callTimes", 1);
                        dbHelper.insertInfo2OftenTalk(values);
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+((TextView) view).getText().toString()));
                    activity.startActivity(intent);
                }
            }
		});
        // Every row carries this button and sends the same request, so any row's button loads the
        // next page.
        viewMumber.btnLoadMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Equality with the total means all pages are in. Any other count asks the
                // fragment's handler for the next page; for example, with a total of 40 and 30
                // rows loaded, message 3 is sent.
                if (personNum == personList.size()){
                    Toast.makeText(activity,"已全部加载",Toast.LENGTH_SHORT).show();
                }else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that a recycled row can be rebound without calling
	 * findViewById again.
	 */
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
	}

    
}
