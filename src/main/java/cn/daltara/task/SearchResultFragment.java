/*
 * Lists the people of one organization name and pages more in on demand. Once the host activity
 * exists, it finds its views and reads partName from its arguments in choose mode, or otherwise
 * from the host's intent. It then synchronously fetches the total count and the first page and
 * binds both to a SearchResultListAdapter. In normal mode a swipe menu hands the person's details
 * to CallAndMessageHandle, and a row tap opens a NIM peer-to-peer chat; in choose mode a tap
 * reports the person to SelectListener. Load-more is triggered by the list pull or by the
 * adapter's button through handler message 3, and it appends the next page to the personList
 * shared with the adapter.
 */
package cn.daltara.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.office.R;
import com.netease.nim.uikit.NimUIKit;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.SwipeMenu;
import cn.daltara.widget.SwipeMenuCreator;
import cn.daltara.widget.SwipeMenuListView;
import cn.daltara.widget.SwipeMenuMoreListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResultFragment extends Fragment implements SwipeMenuMoreListView.IXListViewListener {

    private int start = 0;
    private static int refreshCnt = 0;
    private SearchResultListAdapter adapter;
    /**
     * The same list instance is given to the adapter, so rows appended here appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<Person> personList;
    private TextView ivBack;
    private Bundle bundle;
    private String partName;
    private CallAndMessageHandle callAndMessageHandle;
    //以下部分为下拉自动加载更多
    private int totalNumber;
    private Handler mHandler;
    private int pagerIndex = 1;
    private ArrayList<Person> loadList;
    /**
     * Stays false unless the arguments carry fromChoose=true; it selects selection mode over
     * call/chat mode.
     */
    private boolean fromChoose;
    private View view;
    private SwipeMenuMoreListView lvResult;
    /**
     * In choose mode this must be set through setSelectListener before any row is tapped, because
     * the item-click handler calls it directly.
     */
    private SelectListener selectListener;

    public interface SelectListener {
        void addToList(String uId, String name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so findViewById can search it later, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_search_result, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: lvResult must be found before initView configures it, and initView
        // sets partName and mHandler before setListener and the callbacks use them.
        findViewById();
        initView();
        setListener();
    }

    private void findViewById() {
        ivBack = (TextView) view.findViewById(R.id.iv_result_back);
        lvResult = (SwipeMenuMoreListView) view.findViewById(R.id.lv_result);
    }

    private void initView() {
        Bundle bundle = getArguments();
        // Without arguments, fromChoose stays false and partName comes from the host activity's
        // intent, which must then carry extras.
        if (bundle != null) {
            fromChoose = getArguments().getBoolean("fromChoose", false);
        }
        if (fromChoose) {
            partName = bundle.getString("partName");
        } else {
            partName = getActivity().getIntent().getExtras().getString("partName");
        }
        lvResult.setPullLoadEnable(true);
        lvResult.setPullRefreshEnable(true);
        // Registers this fragment so that pull gestures reach onRefresh and onLoadMore.
        lvResult.setXListViewListener(this);
        // Bound to the current thread's looper; the delayed runnables in onRefresh and onLoadMore
        // run there.
        mHandler = new Handler();
    }

    private void setListener() {
        try {
            // The count query sends the same organize_name, oa_id and appkey as the page query but
            // no pindex; its result limits how far load-more goes.
            totalNumber = NetUtil.numberOfSearch(Config.SEARCH_PERSON_NUMBER + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
            personList = NetUtil.searchPerson(Config.SEARCH_PERSON + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
            // A null result is treated as a failed fetch and only shows the check-network toast,
            // so no adapter is bound.
            if (personList != null) {
                // The adapter gets this fragment's handler so its load-more button can send what 3
                // back here, and it gets totalNumber to decide when everything is loaded.
                adapter = new SearchResultListAdapter(getActivity(), personList, totalNumber, handler);
                lvResult.setAdapter(adapter);
                callAndMessageHandle = new CallAndMessageHandle(getActivity());
                SwipeMenuCreator creator = callAndMessageHandle.getCreator();
                if (!fromChoose) {
                    lvResult.setMenuCreator(creator);
                    lvResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // Copies seven fields of the swiped person for CallAndMessageHandle;
                            // position here indexes personList directly.
                            Bundle bundle = new Bundle();
                            bundle.putString("PersonName", personList.get(position).getPersonName());
                            bundle.putString("WorkNumber", personList.get(position).getWorkNumber());
                            bundle.putString("OrgName", personList.get(position).getOrgName());
                            bundle.putString("PostName", personList.get(position).getPostName());
                            bundle.putString("MobilePhone", personList.get(position).getMobilePhone());
                            bundle.putString("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                            bundle.putString("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                            callAndMessageHandle = new CallAndMessageHandle(bundle, getActivity());
                            // Menu item 0 calls addMessageMore and item 1 calls addOrMore(false);
                            // any other index does nothing.
                            switch (index) {
                                case 0:
                                    callAndMessageHandle.addMessageMore();
                                    break;
                                case 1:
                                    callAndMessageHandle.addOrMore(false);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                }
                lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (fromChoose) {
                            // The item-click position is one ahead of the list index, so position
                            // 1 maps to personList index 0. The NIM account is "ha" plus the work
                            // number, so work number 1234 gives "ha1234".
                            selectListener.addToList("ha" + personList.get(position - 1).getWorkNumber(), NimUIKit.getContactProvider().getUserDisplayName("ha" + personList.get(position - 1).getWorkNumber()));
                        } else {
                            NimUIKit.startP2PSession(getActivity(), "ha" + personList.get(position - 1).getWorkNumber(), null);
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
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
                // The null check covers a failed first load, when personList was never filled.
                if (personList != null && personList.size() < totalNumber) {
                    try {
                        // Incremented before the request so it names the page being fetched.
                        pagerIndex = pagerIndex + 1;
                        loadList = NetUtil.searchPerson(Config.SEARCH_PERSON + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
                        if (loadList == null) {
                            // Rolls the page back after a failed fetch, so that retrying at pindex
                            // 3 after a failure asks for 3 again rather than 4.
                            pagerIndex = pagerIndex - 1;
                            Toast.makeText(getActivity(), "当前网络不稳定，获取数据失败，请稍后再试", Toast.LENGTH_LONG).show();
                            // Stops the indicators here because the return skips the onLoad call
                            // at the end.
                            onLoad();
                            return;
                        }
                        for (int i = 0; i < loadList.size(); i++) {
                            personList.add(loadList.get(i));
                        }
                        loadList.clear();
                        // what 1 makes the handler call notifyDataSetChanged, so the appended rows
                        // are drawn.
                        handler.sendEmptyMessage(1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
                onLoad();
            }
        }, 2000);
    }

    /**
     * Bound to the Looper of the thread that builds the fragment. what 1 refreshes the list and what 3
     * (the row's load-more button) loads the next page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    onLoadMore();
                    break;
            }

        }
    };

    public SelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        // Hosts that use choose mode must call this before the list can be tapped.
        this.selectListener = selectListener;
    }

}
