/*
 * Shows a company's department tree and, under it, a paged list of the selected department's
 * people, with each person opening a chat or being handed to a host callback. onActivityCreated
 * runs findViewById, initView and setListener in that order. initView loads the top-level parts.
 * Clicking a part either drills into its sub-parts or, when ParentOID1 is empty, opens that part's
 * results. initXListView fetches the member count and page 1 for partName, and onLoadMore appends
 * later pages, using the handler's message 1 to refresh the adapter. titleListener must be set
 * before any click that reaches it, because it is called without a null check.
 */
package cn.daltara.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class SunCompanyFragment extends Fragment implements SwipeMenuMoreListView.IXListViewListener {
    private View view;
    private ListView lvSunCompany;
    private SwipeMenuMoreListView lvResult;
    private TextView tvTitle;
    private CompanyListAdapter adapter;
    private SearchResultListAdapter personAdapter;
    private ArrayList<CompanyPart> companyList;
    private ArrayList<CompanyPart> tempList;
    private ArrayList<Person> personList;
    private ArrayList<Person> loadList;
    /**
     * True when the "fromChoose" argument is set. Clicks then go to titleListener instead of
     * opening screens, and the swipe menu is left off.
     */
    private boolean fromChoose;
    private int start = 0;
    /**
     * Static, so the counter is shared by every instance of this fragment.
     */
    private static int refreshCnt = 0;
    private Handler mHandler;
    private TitleListener titleListener;
    /**
     * The department used for the first people load in initView, before any drill-down replaces
     * it.
     */
    private String partName = "财务部";
    /**
     * One-based page number sent as pindex. It is reset to 1 on each drill-down and rolled back
     * when a page fails to load.
     */
    private int pagerIndex = 1;
    /**
     * Server-reported member count for partName. onLoadMore stops paging once personList reaches
     * it.
     */
    private int totalNumber;
    private CallAndMessageHandle callAndMessageHandle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sun_company, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // findViewById must come first, because initView dereferences the list views it assigns.
        super.onActivityCreated(savedInstanceState);
        findViewById();
        initView();
        setListener();
    }

    private void findViewById() {
        lvSunCompany = (ListView) view.findViewById(R.id.lv_sun_company);
        lvResult = (SwipeMenuMoreListView) view.findViewById(R.id.lv_person_result);
        tvTitle = (TextView) view.findViewById(R.id.tv_suncompany_title);
    }

    private void initView() {
        lvResult.setPullLoadEnable(true);
        lvResult.setPullRefreshEnable(true);
        lvResult.setXListViewListener(this);

        Bundle bundle = getArguments();
        if(bundle != null){
            fromChoose = getArguments().getBoolean("fromChoose", false);
        }

        // Without a network, companyList stays null, so the branch at the null check below shows a
        // second toast and wires no listeners.
        if(NetUtil.checkNet(getActivity())) {
            companyList = NetUtil.searchPart(Config.SEARCH_PART_LIST + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
        }else {
            Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
        }
        if(companyList!=null&&companyList.size()!=0){
            adapter = new CompanyListAdapter(getActivity(), companyList);
            lvSunCompany.setAdapter(adapter);
            lvSunCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CompanyPart companyPart = companyList.get(position);
                    // An empty ParentOID1 ends the drill-down: the part's name is sent on as the
                    // result target. Otherwise that id is appended to the sub-part query.
                    if(companyPart.getParentOID1().equals("")){

                        if(fromChoose){
                            titleListener.skipToResult(companyPart.getOrgName());
                        }else {
                            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("partName", companyPart.getOrgName());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }else {
                        // The fetch runs inside the click handler. A null result keeps the current
                        // list and page unchanged.
                        tempList = NetUtil.searchPart(Config.SEARCH_SUN_PART_LIST + companyPart.getParentOID1() + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
                        if (tempList == null) {
                            Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The field is replaced so that later clicks, which read companyList by
                        // position, index into the same list the new adapter shows.
                        companyList = tempList;
                        adapter = new CompanyListAdapter(getActivity(), companyList);
                        lvSunCompany.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        partName = companyPart.getOrgName();
                        // Resetting the page makes the new department's people start from pindex 1
                        // instead of continuing the previous department's paging.
                        pagerIndex = 1;
                        titleListener.setTitle(partName);
                        lvResult.setVisibility(View.VISIBLE);
                        initXListView();

                    }
                }
            });
            // mHandler is created only when parts loaded. onRefresh and onLoadMore post to it.
            mHandler = new Handler();
            initXListView();
            lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (fromChoose){
                        // Item-click positions are mapped into personList by subtracting one. The
                        // account id is the work number with the "ha" prefix, and the same id is
                        // used for the display-name lookup.
                        titleListener.addToList("ha"+personList.get(position-1).getWorkNumber(), NimUIKit.getContactProvider().getUserDisplayName("ha" + personList.get(position - 1).getWorkNumber()));

                    }else {
                        NimUIKit.startP2PSession(getActivity(), "ha" + personList.get(position - 1).getWorkNumber(), null);
                    }
                }
            });
        }else {
            Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG).show();
        }

    }

    private void setListener() {

    }

    private void initXListView() {
        try {
            // The count is fetched before the page. The adapter receives it, and onLoadMore
            // compares it to personList's size.
            totalNumber = NetUtil.numberOfSearch(Config.SEARCH_PERSON_NUMBER+"organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
            personList = NetUtil.searchPerson(Config.SEARCH_PERSON + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));

            if (personList != null) {
                // personList is the list later pages are appended to, so the adapter must be built
                // on this same object.
                personAdapter = new SearchResultListAdapter(getActivity(), personList, totalNumber, handler);
                lvResult.setAdapter(personAdapter);
                callAndMessageHandle = new CallAndMessageHandle(getActivity());
                SwipeMenuCreator creator = callAndMessageHandle.getCreator();
                // The swipe menu is installed only outside choose mode. Menu index 0 calls
                // addMessageMore, index 1 calls addOrMore(false), and other indexes do nothing.
                if(!fromChoose){
                    lvResult.setMenuCreator(creator);
                    lvResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            Bundle bundle = new Bundle();
                            // The person's contact fields are copied into a bundle that seeds a
                            // new CallAndMessageHandle, which replaces the one created for the
                            // menu creator.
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
                                default:
                                    break;

                            }
                            return false;
                        }
                    });
                }
            } else {
                // With a null personList, onLoadMore's size check fails, so a load-more only sends
                // message 0.
                lvResult.setAdapter(null);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        // what 0 reports that no more pages exist. what 1 is sent after a page has been appended.
        // what 3 comes from the row's load-more button.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The rows were appended to personList, the list given to personAdapter in
                    // initXListView.
                    personAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    onLoadMore();
                    break;
            }
        }
    };

    /**
     * Ends both the refresh and the load-more indicators. The onLoadMore runnable calls it on each
     * exit, including the failure return.
     */
    private void onLoad() {
        lvResult.stopRefresh();
        lvResult.stopLoadMore();
        lvResult.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After 2000 ms this only increments the shared counter and stops the indicators; no data
        // is fetched. For example, with refreshCnt at 0, start becomes 1.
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
                // Example: with totalNumber 25 and 10 people loaded, page 2 is requested and
                // appended. Once the size reaches 25 or more, message 0 reports the end.
                if (personList != null && personList.size() < totalNumber) {
                    try {
                        pagerIndex += 1;
                        loadList = NetUtil.searchPerson(Config.SEARCH_PERSON + "organize_name=" + URLEncoder.encode(partName, "utf-8") + "&name=&pindex=" + pagerIndex + "&oa_id=" + SharedPreferencesUtils.getString(getActivity(), "uid", "") + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")}));
                        if (loadList == null) {
                            // Undoing the increment makes the next attempt request the same page
                            // again.
                            pagerIndex -= 1;
                            Toast.makeText(getActivity(), "当前网络不稳定，获取数据失败，请稍后再试", Toast.LENGTH_LONG).show();
                            onLoad();
                            return;
                        }
                        for (int i = 0; i < loadList.size(); i++) {
                            personList.add(loadList.get(i));
                        }
                        // The rows were already copied into personList, so clearing loadList does
                        // not affect the adapter.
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
     * Callbacks to the host: setTitle on drill-down, addToList when a person is picked in choose
     * mode, and skipToResult when a part without ParentOID1 is picked in choose mode.
     */
    public interface TitleListener{
        public void setTitle(String partName);
        public void addToList(String accountId, String displayName);
        public void skipToResult(String partName);

    }

    public TitleListener getTitleListener() {
        return titleListener;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }
}
