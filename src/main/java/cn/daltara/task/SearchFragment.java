/*
 * Runs a person search screen. Each edit of the input box refreshes the history suggestions and
 * stores any non-blank text as the newest history entry. When the box is non-empty, the edit also
 * asks the server for the total match count and the first page of people. A non-empty result
 * replaces the suggestion list with the result list, whose adapter gets the shared person list,
 * the total and the load-more handler; the handler later appends further pages to that same list.
 * A fromChoose argument makes row taps report the person to the SelectListener instead of opening
 * a chat, and changes what the back button does.
 */
package cn.daltara.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.daltara.contract.SearchAutoAdapter;
import cn.daltara.contract.SearchAutoData;
import cn.daltara.db.DBHelper;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.SwipeMenu;
import cn.daltara.widget.SwipeMenuCreator;
import cn.daltara.widget.SwipeMenuListView;

import com.netease.nim.uikit.NimUIKit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 类：SearchFragment
 * 描述：人员搜索
 */
public class SearchFragment extends Fragment {
    private EditText etInput;
    private ListView mAutoListView;
    private ImageView ivDlete;
    private DBHelper dbHelper;
    /**
     * Current search results. load() replaces this list with each new first page, and the handler
     * appends later pages to it, so it has to be the same object the result adapter was built
     * with.
     */
    private ArrayList<Person> personList;
    private SwipeMenuListView lvCompany;
    private SearchListAdapter searchListAdapter;
    private CallAndMessageHandle callAndMessageHandle;
    private Button back_contract;
    /**个数*/
    private int personNum;
    private SearchAutoAdapter mSearchAutoAdapter;
    /**
     * Used both as the SharedPreferences file name and as the key of the single string that holds
     * the history, stored as entries each followed by a comma, newest first.
     */
    public final static String SEARCH_HISTORY = "search_history";
    /**
     * Read once from the fragment arguments in initView; stays false when there are no arguments
     * or no such key.
     */
    private boolean fromChoose;
    /**
     * Receives tapped people in choose mode; it is only set from outside through
     * setSelectListener.
     */
    private SelectListener selectListener;
    /**
     * Root view inflated in onCreateView; every lookup in findViewById goes through it.
     */
    View view = null;
	private boolean flag = false;
	
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initView and setListener use the views that findViewById stores in
        // fields, and onCreateView has already set view by this point in the fragment lifecycle.
        findViewById();
        initView();
        setListener();
    }
    /**
     * 控件ID寻找
     */
    private void findViewById() {

    	etInput=(EditText) view.findViewById(R.id.et_input);

        lvCompany = (SwipeMenuListView) view.findViewById(R.id.lv_company);
        ivDlete=(ImageView) view.findViewById(R.id.iv_delete_edittext);

        mAutoListView = (ListView) view.findViewById(R.id.auto_listview) ;

        back_contract=(Button)view.findViewById(R.id.back_contract);

    }
    /**
     * 取值
     */
    private void initView() {
        dbHelper=DBHelper.getDBHelperInstance(getActivity());
        personList=new ArrayList<>();
        // The suggestion adapter gets -1 and a click listener that does nothing; taps on
        // suggestions are handled by the list's item listener in setListener.
        mSearchAutoAdapter = new SearchAutoAdapter(getActivity(), -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        mAutoListView.setAdapter(mSearchAutoAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromChoose = getArguments().getBoolean("fromChoose", false);
        }
    }
    /**
     * 监听事件
     */
    private void setListener() {
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped history entry into the box; the text watcher then treats it
                // like typed text, starting a search and moving the entry to the front of the
                // history.
                SearchAutoData mData = (SearchAutoData) mSearchAutoAdapter.getItem(position);

                etInput.setText(mData.getContent());
                etInput.performClick();
            }
        });
    	ivDlete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires the text watcher with empty text, which skips both the search and
				// the history save and hides this icon again.
				etInput.setText("");
			}
		});
    	lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In choose mode the person's chat id (the work number prefixed with "ha") and its
                // display name go to selectListener, which must have been set beforehand because
                // it is used without a null check. Outside choose mode a one-to-one chat with that
                // id is opened.
                if (fromChoose) {
                    selectListener.addToList(
                            "ha" + personList.get(position).getWorkNumber(),
                            NimUIKit.getContactProvider().getUserDisplayName("ha" + personList.get(position).getWorkNumber()));
                } else {
                    NimUIKit.startP2PSession(getActivity(),
                            "ha" + personList.get(position).getWorkNumber(), null);
                }
            }
        });
    	etInput.addTextChangedListener(new SearchFragment.EditChangedListener());

    	back_contract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // In choose mode back pops the top back stack entry when there is one and
                // otherwise does nothing; outside choose mode it finishes the hosting activity.
                if(fromChoose){
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                }else {
                    getActivity().finish();
                }


			}
		});
    }
	/**
	 * 获得文本框变化接口
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int end, int count) {
            // Hands the new text to the suggestion adapter's filter before afterTextChanged runs.
            mSearchAutoAdapter.performFiltering(charSequence);
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Only non-empty text searches; empty text leaves both lists and their visibility as
			// the last search set them.
			if (etInput.getText().toString().length() > 0) {
                load();
            }

            // Runs on every change, so with non-blank text each intermediate prefix typed is also
            // stored as an entry; the adapter then reloads the history.
            saveSearchHistory();

            mSearchAutoAdapter.initSearchHistory();

            if (etInput.getText().toString().length() == 0) {
				ivDlete.setVisibility(View.GONE);
			} else {
				ivDlete.setVisibility(View.VISIBLE);
			}
		}
	}

    //加载数据
    private void load() {
    // Without a network only a toast is shown, and personList, personNum and the visible lists
    // keep their previous state.
    if (!NetUtil.checkNet(getActivity())) {
        Toast.makeText(getActivity(), "无网络，请设置网络", Toast.LENGTH_LONG).show();
    } else {
        try {
            // The counting query sends an empty organize_name, the URL-encoded input as name and
            // the stored uid as oa_id (empty when none is stored). The appkey is computed from
            // that same uid and appended last.
            String DOWNLOAD_PERSON_NUMBER = Config.SEARCH_PERSON_NUMBER +
                    "organize_name=&" +
                    "name=" + URLEncoder.encode(etInput.getText().toString(), "utf-8") + "&" +
                    "oa_id=" + SharedPreferencesUtils.getString(getActivity(),"uid","");
            DOWNLOAD_PERSON_NUMBER += "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(),"uid","")});
            // Total number of matches. The adapter compares it with the loaded row count to decide
            // whether load-more still has pages to fetch.
            personNum = NetUtil.numberOfSearch(DOWNLOAD_PERSON_NUMBER);

            // The same parameters against the person endpoint fetch page 1 (pindex=1); later pages
            // come from the handler.
            String DOWNLOAD_PERSON = Config.SEARCH_PERSON +
                    "organize_name=&" +
                    "name=" + URLEncoder.encode(etInput.getText().toString(), "utf-8") + "&pindex=1" + "&" +
                    "oa_id=" + SharedPreferencesUtils.getString(getActivity(),"uid","");
            DOWNLOAD_PERSON += "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(),"uid","")});
            personList = NetUtil.searchPerson(DOWNLOAD_PERSON);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        // A null or empty result shows the history suggestions instead of the result list.
        if (personList == null || personList.size() == 0) {
            lvCompany.setVisibility(View.GONE);
            mAutoListView.setVisibility(View.VISIBLE);
        } else {
            lvCompany.setVisibility(View.VISIBLE);
            mAutoListView.setVisibility(View.GONE);
            // A new adapter for each search binds the freshly loaded list, so the handler's later
            // appends to personList reach this adapter.
            searchListAdapter = new SearchListAdapter(getActivity(), personList, personNum, handler);
            lvCompany.setAdapter(searchListAdapter);


            callAndMessageHandle = new CallAndMessageHandle(getActivity());
            SwipeMenuCreator creator = callAndMessageHandle.getCreator();

            // Swipe actions are installed only outside choose mode; in choose mode rows react only
            // to taps.
            if (!fromChoose) {

                // set creator
                lvCompany.setMenuCreator(creator);
                // step 2. listener item click event
                lvCompany.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // Packs the swiped person's fields into a bundle under these keys. A new
                        // CallAndMessageHandle built from that bundle replaces the one created
                        // above for the menu.
                        Bundle bundle = new Bundle();
                        bundle.putString("PersonName", personList.get(position).getPersonName());
                        bundle.putString("WorkNumber", personList.get(position).getWorkNumber());
                        bundle.putString("OrgName", personList.get(position).getOrgName());
                        bundle.putString("PostName", personList.get(position).getPostName());
                        bundle.putString("MobilePhone", personList.get(position).getMobilePhone());
                        bundle.putString("WORK_PH_NUM", personList.get(position).getWORK_PH_NUM());
                        bundle.putString("CON_EMAIL_ADDR", personList.get(position).getCON_EMAIL_ADDR());
                        callAndMessageHandle = new CallAndMessageHandle(bundle, getActivity());
                        // Menu index 0 runs addMessageMore and index 1 runs addOrMore(false); any
                        // other index does nothing.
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


        }
    }
}
    /**
     * 加载更多
     */
    private Handler handler = new Handler() {
        // Message 3 comes from the adapter's load-more button.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Starts empty, so if building the request throws, the code below sees an
                    // empty list and appends nothing instead of hitting null.
                    ArrayList<Person> preArrayList = new ArrayList<>();

                    try {
                        // The next page number assumes pages of 15: with 15 rows loaded it
                        // requests pindex 15/15+1 = 2, and with 30 loaded it requests 3.
                        String DOWNLOAD_PERSON = Config.SEARCH_PERSON +
                                "organize_name=&" +
                                "name=" + URLEncoder.encode(etInput.getText().toString(), "utf-8") + "&" +
                                "pindex=" + (personList.size()/15+1) + "&" +
                                "oa_id=" + SharedPreferencesUtils.getString(getActivity(),"uid","") +
                                "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(),"uid","")});
                        preArrayList = NetUtil.searchPerson(DOWNLOAD_PERSON);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A null result is treated as a network failure: the toast is shown and
                    // nothing is appended.
                    if (preArrayList == null) {
                        Toast.makeText(getActivity(), "当前网络不稳定，获取数据失败，请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText(getActivity(), "搜索的总数量"+personNum, Toast.LENGTH_SHORT).show();
                    // Appends into personList, the same object the result adapter holds, so the
                    // rows grow in place and the adapter's row count follows.
                    for (int i = 0; i < preArrayList.size(); i++) {
                        personList.add(preArrayList.get(i));
                    }
                    lvCompany.setAdapter(searchListAdapter);
                    // After the adapter is set again, the list is told that its data grew.
                    searchListAdapter.notifyDataSetChanged();
                    break;


            }
        }
    };

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // Trimmed, so whitespace-only input stores nothing and padded text is saved without its
        // padding.
        String text = etInput.getText().toString().trim();
        if (text.length() >= 1) {
            SharedPreferences sp = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
            // The history is one string of entries each followed by a comma; split drops the empty
            // piece after the last comma.
            String longhistory = sp.getString(SEARCH_HISTORY, "");
            ArrayList list = new ArrayList(Arrays.asList(longhistory.split(",")));
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Removes only the first equal entry and then puts the text in front, so the
                    // newest search comes first and appears once. For example, with "b,a," stored
                    // and "a" typed, the list becomes [a, b] and is saved as "a,b,".
                    if (text.equals(list.get(i))) {
                        list.remove(i);
                        break;
                    }
                }
                list.add(0, text);
            }
            if (list.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    stringBuilder.append(list.get(i) + ",");
                }
                // commit writes the preference synchronously before returning.
                sp.edit().putString(SEARCH_HISTORY, stringBuilder.toString()).commit();
            } else {
                sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
            }
        }
    }
    public SelectListener getSelectListener() {
        return selectListener;
    }

    /**
     * Must be called before a row is tapped in choose mode; the row listener does not check for
     * null.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Callback for choose mode. Every tap reports the chat id ("ha" plus the work number) and the
     * display name, so the same person can be passed more than once.
     */
    public interface SelectListener {
        void addToList(String id, String name);
    }
}
