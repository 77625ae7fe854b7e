/*
 * Lists the people of one organization unit, paging through a remote person search.
 * onActivityCreated runs view lookup, argument reading and the first fetch in that order, because
 * the fetch needs lvResult and partName already set. The first fetch loads the total count and
 * page 1. onLoadMore appends later pages to the same personList and posts to the handler, which
 * redraws the adapter. In choose mode a tapped row is reported to SelectListener; otherwise rows
 * open a chat and a swipe menu hands its two items to CallAndMessageHandle.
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

public class SelfPartPersonFragment extends Fragment implements SwipeMenuMoreListView.IXListViewListener {
    private View view;
    private SwipeMenuMoreListView lvResult;
    private ArrayList<Person> personList;
    private ArrayList<Person> loadList;
    private SearchResultListAdapter adapter;
    private String partName;
    private Bundle bundle;
    private CallAndMessageHandle callAndMessageHandle;
    private Handler mHandler;
    /**
     * Static, so the counter is shared by every instance of this fragment and keeps counting
     * across recreations.
     */
    private static int refreshCnt = 0;
    private int totalNumber;
    /**
     * Only written by onRefresh, which copies the incremented shared counter into it.
     */
    private int start = 0;
    private boolean fromChoose;
    /**
     * Must be set before a row is tapped in choose mode, because the item click calls it without a
     * null check.
     */
    private SelectListener selectListener;

    public SelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * One-based number of the last page fetched; onLoadMore raises it before a request and lowers
     * it again if the request returns null.
     */
    private int pagerIndex = 1;

    public SelfPartPersonFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_self_part_person, null);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById();
        initView();
        setListener();
    }

    private void findViewById() {
        lvResult = (SwipeMenuMoreListView) view.findViewById(R.id.lv_result);

    }

    private void initView() {
        bundle = getActivity().getIntent().getExtras();
        Bundle argBundle = getArguments();
        // Without fragment arguments the unit name comes from the host activity's intent extras
        // and fromChoose stays false.
        if(argBundle == null){
            partName = bundle.getString("partName");
        }else{
            partName = argBundle.getString("partName");
            fromChoose = getArguments().getBoolean("fromChoose",false);
        }
        lvResult.setPullLoadEnable(true);
        lvResult.setPullRefreshEnable(true);
        lvResult.setXListViewListener(this);
        mHandler = new Handler();
    }

    private void setListener() {
        try {
            // Both requests send the URL-encoded unit name plus the stored uid as oa_id and an
            // appkey derived from that uid; the count request differs only by having no pindex.
            // The count later decides whether onLoadMore fetches anything.
            totalNumber = NetUtil.numberOfSearch(Config.SEARCH_PERSON_NUMBER + "organize_name=" +
                    URLEncoder.encode(partName, "utf-8")
                    + "&name=&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "")
                    + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
            personList = NetUtil.searchPerson(Config.SEARCH_PERSON +
                    "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id="
                    + SharedPreferencesUtils.getString(getActivity(), "uid", "")
                    + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
            // A null first page leaves adapter unset and no click listeners attached, so only the
            // toast is shown.
            if (personList != null) {
                adapter = new SearchResultListAdapter(getActivity(), personList, totalNumber, handler);
                callAndMessageHandle = new CallAndMessageHandle(getActivity());
                SwipeMenuCreator creator = callAndMessageHandle.getCreator();
                lvResult.setAdapter(adapter);
                // Choose mode gets no swipe menu, so a row can only be picked.
                if (!fromChoose) {
                    lvResult.setMenuCreator(creator);
                    lvResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // Copies the swiped person's fields into a new bundle and replaces
                            // callAndMessageHandle with one built from it. Menu index 0 calls
                            // addMessageMore and index 1 calls addOrMore(false).
                            Bundle bundle = new Bundle();
                            bundle.putString("PersonName", personList.get(position).getPersonName());
                            bundle.putString("WorkNumber", personList.get(position).getWorkNumber());
                            bundle.putString("OrgName", personList.get(position).getOrgName());
                            bundle.putString("PostName", personList.get(position).getPostName());
                            bundle.putString("MobilePhone", personList.get(position).getMobilePhone());
                            bundle.putString("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                            bundle.putString("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                            callAndMessageHandle = new CallAndMessageHandle(bundle, getActivity());
                            switch (index) {
                                case 0:
                                    callAndMessageHandle.addMessageMore();
                                    break;
                                case 1:
                                    callAndMessageHandle.addOrMore(false);
                                    break;
                            }
                            return false;
                        }
                    });

                }
                lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is ignored and other positions are shifted down by one, so
                        // tapping position 3 uses personList index 2.
                        if (position - 1 != -1) {
                            if(fromChoose){
                                // The contact id is the work number prefixed with "ha", and the
                                // display name is looked up for that same id.
                                selectListener.addToList("ha"+personList.get(position-1).getWorkNumber(),
                                        NimUIKit.getContactProvider().getUserDisplayName("ha"+personList.get(position-1).getWorkNumber()));
                            }else {
                                NimUIKit.startP2PSession(getActivity(), "ha" + personList.get(position - 1).getWorkNumber(), null);
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Ends both the refresh and load-more indicators; every path of onRefresh and onLoadMore calls
     * this.
     */
    private void onLoad() {
        lvResult.stopRefresh();
        lvResult.stopLoadMore();
        lvResult.setRefreshTime("刚刚");
    }

    /**
     * After two seconds this only advances the counter and ends the refresh indicator; personList
     * is not fetched again.
     */
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            public void run() {
                start = ++refreshCnt;
                onLoad();
            }
        }, 2000);
    }

    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // A next page is requested only while fewer rows are held than the reported total.
                // For example, with 25 of 25 rows held, code 0 is sent and the no-more-data toast
                // appears.
                if (personList != null && personList.size() < totalNumber) {
                    try {
                        pagerIndex++;
                        loadList = NetUtil.searchPerson(Config.SEARCH_PERSON +
                                "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id="
                                + SharedPreferencesUtils.getString(getActivity(), "uid", "")
                                + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
                        // Rolling back pagerIndex makes the next attempt request the same page
                        // again.
                        if (loadList == null) {
                            pagerIndex--;
                            Toast.makeText(getActivity(), "当前网络不稳定，获取数据失败，请稍后再试", Toast.LENGTH_LONG).show();
                            onLoad();
                            return;
                        }
                        for (int i = 0; i < loadList.size(); i++) {
                            personList.add(loadList.get(i));
                        }
                        // New rows are copied into personList before loadList is cleared, and
                        // message 1 then redraws the adapter over the longer list.
                        loadList.clear();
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
     * Message codes: 0 shows the no-more-data toast, 1 refreshes the list and 3 (the row's load-more
     * button) loads the next page. Other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    onLoadMore();
                    break;
            }
        }
    };

    /**
     * Callback for choose mode, receiving the prefixed contact id and its display name.
     */
    public interface SelectListener {
        void addToList(String contactId, String displayName);
    }
}
