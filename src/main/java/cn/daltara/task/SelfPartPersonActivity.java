/*
 * Shows the self_part_person_activity screen with its title set from the partName intent extra. A
 * back text view finishes the screen.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.daltara.office.BaseFragmentActivity;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.widget.SwipeMenuMoreListView;

import java.util.ArrayList;

/**
 * 类 名: SelfPartPersonActivity<br>
 * 功能简述: 我的组织 <br>
 */
public class SelfPartPersonActivity extends BaseFragmentActivity {
    private int start = 0;
    private static int refreshCnt = 0;
    private SwipeMenuMoreListView lvResult;
    private SearchResultListAdapter adapter;
    private ArrayList<Person> personList;
    private TextView ivBack;
    private TextView self_part_title;
    private Bundle bundle;
    private String partName;
    private CallAndMessageHandle callAndMessageHandle;
    //以下部分为下拉自动加载更多
    private int totalNumber;
    private Handler mHandler;
    private int pagerIndex = 1;
    private ArrayList<Person> loadList;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_part_person_activity);
        // The launching intent must carry extras; otherwise getExtras() returns null and the next
        // read throws.
        bundle = getIntent().getExtras();
        ivBack = (TextView) findViewById(R.id.iv_result_back);
        self_part_title = (TextView) findViewById(R.id.self_part_title);
        partName = bundle.getString("partName");
        // partName must not be null, because equals is called on it. An empty value leaves the
        // layout's own title text in place.
        if (!partName.equals("")) {
            self_part_title.setText(partName);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing the activity returns to the screen that launched it.
                finish();
            }
        });
    }

}
