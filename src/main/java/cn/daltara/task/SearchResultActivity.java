/*
 * Shows the people found for an organization name. onCreate reads the partName extra into the
 * title and places a new SearchResultFragment in the searchFragment container, and that fragment
 * loads and lists the people itself. The list-listener callbacks post their work two seconds later
 * on mHandler. Load-more fetches the next page for the same name and appends it to personList.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.office.BaseFragmentActivity;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.SwipeMenuMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResultActivity extends BaseFragmentActivity implements SwipeMenuMoreListView.IXListViewListener {

    private int start = 0;
    /**
     * Static, so every instance of this class shares one counter; each refresh increments it and
     * copies it into start.
     */
    private static int refreshCnt = 0;
    private SearchResultListAdapter adapter;
    private ArrayList<Person> personList;
    private TextView ivBack;
    private TextView search_result_title;
    private Bundle bundle;
    private String partName;
    private CallAndMessageHandle callAndMessageHandle;
    //以下部分为下拉自动加载更多
    private int totalNumber;
    private SearchResultFragment searchFragment;
    private SwipeMenuMoreListView lvResult;
    private Handler mHandler;
    /**
     * Page one is already the first page, and load-more increments before requesting, so the first
     * load-more asks for pindex=2.
     */
    private int pagerIndex = 1;
    private ArrayList<Person> loadList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        ivBack = (TextView) findViewById(R.id.iv_result_back);
        search_result_title = (TextView) findViewById(R.id.search_result_title);
        bundle = getIntent().getExtras();
        // The launching intent must carry extras; without them getExtras() returns null and this
        // call throws.
        partName = bundle.getString("partName");
        searchFragment = new SearchResultFragment();
        // No arguments are set on the fragment, so it stays out of choose mode and reads partName
        // from this activity's intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.searchFragment, searchFragment).commit();
        search_result_title.setText(partName);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void onLoad() {
        lvResult.stopRefresh();
        lvResult.stopLoadMore();
        lvResult.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only counters change here: the first refresh sets both to 1 and the second sets
                // both to 2; no data is fetched again.
                start = ++refreshCnt;
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches only while fewer rows are held than the server total: 20 of 45 loads the
                // next page, while 45 of 45 sends what 0.
                if (personList.size() < totalNumber) {
                    try {
                        pagerIndex = pagerIndex + 1;
                        // partName is URL-encoded as UTF-8 and name is left empty; oa_id and the
                        // appkey both come from the stored uid, which defaults to an empty string.
                        loadList = NetUtil.searchPerson(Config.SEARCH_PERSON + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id=" + SharedPreferencesUtils.getString(SearchResultActivity.this, "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(SearchResultActivity.this, "uid", "")}));
                        for (int i = 0; i < loadList.size(); i++) {
                            personList.add(loadList.get(i));
                        }
                        loadList.clear();
                        handler.sendEmptyMessage(2);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
                // Runs on both branches so the load-more indicator is always stopped.
                onLoad();
            }
        }, 2000);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; what 0 shows the no-more-data toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SearchResultActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }

        }
    };
}
