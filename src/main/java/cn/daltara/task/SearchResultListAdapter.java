/*
 * Binds each Person in the owner's list to a search_result_item row. Each row has a name button
 * that opens the contact card, title and detail fields, a panel toggled by the hidden flag, a
 * clickable mobile number and a load-more button. The list is read live rather than copied into
 * the adapter, so the row count grows once the owner appends and calls notifyDataSetChanged.
 * Tapping the mobile number first records the call in DBHelper's often-talk table with a running
 * count, then dials through ACTION_CALL. The load-more button compares the total given at
 * construction with the list size, and it either toasts or sends what 3 to the owner's handler.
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
import cn.daltara.util.ContactSpiltUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

    private List<RoleBody> listMenu;
    private Activity activity;
    private ArrayList<Person> personList;
    /**
     * Fetched once in the constructor through getDBHelperInstance and used by every row's phone
     * listener.
     */
    private DBHelper dbHelper = null;
    private Integer defaultIcon = R.drawable.logo;
    /**
     * Holds only the holder of the row being bound; the listeners capture position, not this
     * field.
     */
    private ViewMumber viewMumber;
    private int[] flag;
    /**
     * Set once from the server total and never updated, so the load-more check compares against
     * that first count.
     */
    private int personNum;
    private Handler handler;

    public SearchResultListAdapter(Activity activity, ArrayList<Person> personList, int personNum, Handler handler) {
        this.activity = activity;
        this.personList = personList;
        this.personNum = personNum;
        this.handler = handler;
        dbHelper = DBHelper.getDBHelperInstance(activity);
    }

    @Override
    public int getCount() {
        // Reads the size live, so rows the owner appends are counted without creating a new
        // adapter.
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
        // A fresh holder is built on each call, but it is replaced by the row's tagged holder
        // whenever convertView is recycled.
        viewMumber = new ViewMumber();
        // Views are looked up only when a row is first inflated and are cached in its tag for
        // reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_item, null);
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
            convertView.setTag(viewMumber);
        } else {
            viewMumber = (ViewMumber) convertView.getTag();
        }
        String tempString = personList.get(position).getPersonName();
        // The avatar button shows the name after ContactSpiltUtil.splitName, while the title
        // fields below get the full name.
        tempString = ContactSpiltUtil.splitName(tempString);
        // Only the value 1 shows the panel, and any other value hides it. Both branches set
        // visibility because a recycled row keeps its old state.
        if (personList.get(position).isHidden() == 1) {
            viewMumber.llIsHiddenOrNot.setVisibility(View.VISIBLE);
        } else {
            viewMumber.llIsHiddenOrNot.setVisibility(View.GONE);
        }
        viewMumber.btnName.setText(tempString);
        // the avatar opens the person's contact card
        viewMumber.btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.show(activity, personList.get(position));
            }
        });
        viewMumber.tvBigTitle.setText(personList.get(position).getPersonName());
        viewMumber.tvSmallTitle.setText(personList.get(position).getPostName());
        viewMumber.tvPersonName.setText(personList.get(position).getPersonName());
        viewMumber.tvWorkNumber.setText(personList.get(position).getWorkNumber());
        viewMumber.tvOrgName.setText(personList.get(position).getOrgName());
        viewMumber.tvPostName.setText(personList.get(position).getPostName());
        viewMumber.tvMobilePhone.setText(personList.get(position).getMobilePhone());
        viewMumber.tvWORK_PH_NUM.setText(personList.get(position).getWORK_PH_NUM());
        viewMumber.tvCON_EMAIL_ADDR.setText(personList.get(position).getCON_EMAIL_ADDR());
        // The listener is set again on each bind and captures the final position, so a recycled
        // row acts on its current person.
        viewMumber.tvMobilePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 0 means this work number has no often-talk record yet.
                int times = dbHelper.selectIsExist(personList.get(position).getWorkNumber());
                // An existing record is replaced by deleting it by work number and inserting it
                // again with the count plus one, so a stored 2 becomes callTimes 3.
                if (times != 0) {
                    // 第二次及第二次以上拨打
                    ContentValues cv = new ContentValues();
                    cv.put("WorkNumber", personList.get(position).getWorkNumber());
                    cv.put("PersonName", personList.get(position).getPersonName());
                    cv.put("OrgName", personList.get(position).getOrgName());
                    cv.put("PostName", personList.get(position).getPostName());
                    cv.put("MobilePhone", personList.get(position).getMobilePhone());
                    cv.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                    cv.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    cv.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    cv.put("callTimes", times + 1);
                    dbHelper.deleteInfo4OftenTalk(new String[]{personList.get(position).getWorkNumber()});
                    dbHelper.insertInfo2OftenTalk(cv);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("WorkNumber", personList.get(position).getWorkNumber());
                    cv.put("PersonName", personList.get(position).getPersonName());
                    cv.put("OrgName", personList.get(position).getOrgName());
                    cv.put("PostName", personList.get(position).getPostName());
                    cv.put("MobilePhone", personList.get(position).getMobilePhone());
                    cv.put("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                    cv.put("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                    // A first call starts the record at callTimes 1.
                    cv.put("callTimes", 1);
                    dbHelper.insertInfo2OftenTalk(cv);
                }
                // The number comes from the tapped TextView, which holds the mobile phone set
                // during binding. ACTION_CALL dials at once and needs the CALL_PHONE permission,
                // without which startActivity throws a SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((TextView) view).getText().toString()));
                activity.startActivity(intent);
            }
        });

        viewMumber.btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When every row is already held, the button shows a toast. Otherwise it sends
                // what 3 (load more) to the handler passed in by the list's owner.
                if (personNum == personList.size()) {
                    Toast.makeText(activity, "已全部加载", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
        return convertView;
    }


    /**
     * The row holder stored in each row's tag, filled once when the row is inflated.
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
