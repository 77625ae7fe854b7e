/*
 * Hosts SunCompanyFragment inside this activity's layout and mirrors the fragment's title into a
 * header text view. Of the fragment's callbacks, only setTitle does anything here, and a back view
 * closes the activity.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.daltara.office.BaseFragmentActivity;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.widget.SwipeMenuMoreListView;

import java.util.ArrayList;

public class SunCompanyActivity extends BaseFragmentActivity {
    private static int refreshCnt = 0;
    private int start = 0;
    private ListView lvSunCompany;
    private SunCompanyFragment sunCompanyFragment;
    private CompanyListAdapter adapter;
    private ArrayList<CompanyPart> companyList;
    private ArrayList<CompanyPart> tempList;
    private SearchResultListAdapter personAdapter;
    private ArrayList<Person> personList;
    private ArrayList<Person> loadList;
    private SwipeMenuMoreListView lvResult;
    private int totalNumber;
    private CallAndMessageHandle callAndMessageHandle;
    private TextView tvTitle;
    private TextView ivBack;
    private Handler mHandler;
    private String partName = "财务部";
    private int pagerIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_company_activity);
        tvTitle = (TextView) findViewById(R.id.tv_suncompany_title);
        ivBack = (TextView) findViewById(R.id.iv_company_back);
        sunCompanyFragment = new SunCompanyFragment();
        // The fragment replaces whatever is in the sun_company_fragment container.
        getSupportFragmentManager().beginTransaction().replace(R.id.sun_company_fragment, sunCompanyFragment).commit();
        sunCompanyFragment.setTitleListener(new SunCompanyFragment.TitleListener() {
            @Override
            public void setTitle(String title) {
                tvTitle.setText(title);
            }

            @Override
            public void skipToResult(String partName) {
            }

            @Override
            public void addToList(String contactId, String displayName) {

            }
        });
        // Although named like an image, the back control is a TextView, and tapping it finishes
        // the activity.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
