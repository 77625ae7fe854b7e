/*
 * Builds a contacts screen with the user's current department, a list of frequent contacts, and
 * entries for all departments, search and phone contacts. The department name is fetched on a
 * worker thread and passed to handler, which fills tv_now_part and gives rlNowPart its click
 * action. Frequent contacts come from the local often-talk table on create and on resume, and
 * getOftenTalker replaces them from the server when the last refresh is more than two hours old.
 * The fromChoose argument switches the list, department and search entries between starting
 * activities and calling FragmentSkipListener.
 */
package cn.daltara.task;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.contract.ContractActivity;
import cn.daltara.db.DBHelper;
import cn.daltara.entity.OftenTalker;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.SwipeMenu;
import cn.daltara.widget.SwipeMenuCreator;
import cn.daltara.widget.SwipeMenuListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.NimUIKit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The lint check is suppressed because of the Context constructor; the framework re-creates
 * fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class CompanyFragment extends Fragment {
    /**
     * Overwritten with getActivity() in onCreateView; the constructor value is not read before
     * that.
     */
    private Context companyContext;
    private RelativeLayout rlNowPart, rlAllPart, rlPhonePerson;
    private OftenTalkAdapter oftenTalkAdapter;
    private SwipeMenuListView lvAlwaysTalk;
    private ListView lvCompanyPart, lvCompany;
    private TextView tv_now_part;
    private ArrayList<Person> personList;
    /**
     * Rows of the often-talk table shown in lvAlwaysTalk; the click handlers index it by list
     * position, so it must be reassigned together with the adapter.
     */
    private ArrayList<Person> sqlPersonList;
    private LinearLayout etInput, llCompany;
    private DBHelper dbHelper;
    private int personNum;
    private ArrayList<CompanyPart> companyList;
    private CompanyListAdapter companyListAdapter;
    private SearchListAdapter searchListAdapter;
    private boolean flag = false;
    private float y;
    private CallAndMessageHandle callAndMessageHandle;
    /**
     * True when the arguments carry fromChoose=true; then clicks report to skipListener instead of
     * starting activities.
     */
    private boolean fromChoose;
    private FragmentSkipListener skipListener;


    /**
     * Message code used by getPartment's thread and matched in handler.
     */
    private static final int GET_PART_NAME=2;

    public CompanyFragment(Context context) {
        companyContext = context;
    }

    public CompanyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getPartment starts before the views below are looked up; its result reaches tv_now_part
        // only through handler on the main thread, which cannot run until this method returns, so
        // the views are assigned by then.
        View view = inflater.inflate(R.layout.company_fragment, null);
        //获取部门名字
        getPartment();

        etInput = (LinearLayout) view.findViewById(R.id.et_input_linear);
        rlNowPart = (RelativeLayout) view.findViewById(R.id.rl_now_part);
        rlAllPart = (RelativeLayout) view.findViewById(R.id.rl_all_part);
        rlPhonePerson = (RelativeLayout) view.findViewById(R.id.rl_phone_person);
        tv_now_part = (TextView) view.findViewById(R.id.tv_now_part);

        companyContext = getActivity();
        dbHelper = DBHelper.getDBHelperInstance(companyContext);
        personList = new ArrayList<>();
        sqlPersonList = new ArrayList<>();
        lvAlwaysTalk = (SwipeMenuListView) view.findViewById(R.id.lv_always_talk);
        //提高效率取出数据库值
        sqlPersonList = dbHelper.selectAllOftenTalk();
        // The adapter is attached only when rows exist; an empty table leaves the list without one
        // until search, onResume or getOftenTalker sets it.
        if (sqlPersonList.size() != 0) {
            oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
            lvAlwaysTalk.setAdapter(oftenTalkAdapter);
        }
        //在CompanyFragment里添加刷新本地联系人时间的判断，超过2个小时（1000*60*60*2）执行获取更新联系人逻辑
        long cur = System.currentTimeMillis() -
                Long.parseLong(SharedPreferencesUtils.getString(getActivity(), "refreshLocalContactTime", "0"));
        // With the stored default "0", cur equals the current time, which is far beyond 7,200,000
        // ms, so a first launch fetches from the server.
        if (cur > 1000 * 60 * 60 * 2) {
            getOftenTalker();
        }

        callAndMessageHandle = new CallAndMessageHandle(companyContext);
        final SwipeMenuCreator creator = callAndMessageHandle.getCreator();
        Bundle bundle = getArguments();
        // 从选人选群界面传来的值
        // 获取Bundle值,得到传入的判断
        if (bundle != null) {
            // Arguments without fromChoose keep the false default; in choose mode the
            // phone-contacts entry is hidden.
            fromChoose = getArguments().getBoolean("fromChoose", false);
            //隐蔽打电话按钮
            if (fromChoose) {
                rlPhonePerson.setVisibility(View.GONE);
            }
        }
        // Normal mode gets the swipe menu and a tap opens a one-to-one chat; choose mode has no
        // swipe menu, and a tap hands the contact to skipListener.
        if (!fromChoose) {
            // 设置创建器
            lvAlwaysTalk.setMenuCreator(creator);
            // 点击事件
            lvAlwaysTalk.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // A new CallAndMessageHandle is built for each click from this row's fields;
                    // menu index 0 calls addMessageMore, 1 calls addOrMore(false), and other
                    // indexes do nothing.
                    Bundle bundle = new Bundle();
                    bundle.putString("PersonName", sqlPersonList.get(position).getPersonName());
                    bundle.putString("WorkNumber", sqlPersonList.get(position).getWorkNumber());
                    bundle.putString("OrgName", sqlPersonList.get(position).getOrgName());
                    bundle.putString("PostName", sqlPersonList.get(position).getPostName());
                    bundle.putString("MobilePhone", sqlPersonList.get(position).getMobilePhone());
                    bundle.putString("WORK_PH_NUM", sqlPersonList.get(position).getWORK_PH_NUM());
                    bundle.putString("CON_EMAIL_ADDR", sqlPersonList.get(position).getCON_EMAIL_ADDR());
                    callAndMessageHandle = new CallAndMessageHandle(bundle, companyContext);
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
            // 打开单聊会话
            lvAlwaysTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Chat accounts are "ha" followed by the work number, e.g. work number 1024
                    // gives ha1024.
                    NimUIKit.startP2PSession(getActivity(), "ha" + sqlPersonList.get(position).getWorkNumber(), null);
                }
            });
        } else {
            // 可以添加到临时或者群中
            lvAlwaysTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes that account together with the display name that NimUIKit's contact
                    // provider gives for it.
                    skipListener.addToList("ha" + sqlPersonList.get(position).getWorkNumber(), NimUIKit.getContactProvider().getUserDisplayName("ha" + sqlPersonList.get(position).getWorkNumber()));
                }
            });
        }
        //事件注册区
        //查看所有部门
        rlAllPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In choose mode skipListener must already be set, since this handler calls it
                // without a null check.
                if (fromChoose) {
                    skipListener.skipToSun();

                } else {
                    Intent intent = new Intent(getActivity(), SunCompanyActivity.class);
                    startActivity(intent);
                }
            }
        });
        //点击拨打电话按钮
        rlPhonePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading contacts needs permission before ContractActivity opens; the result
                // arrives at doLogin or notice.
                requestPermission();
            }
        });
        //跳转搜索界面
        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromChoose) {
                    skipListener.skipToSearch();

                } else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Reloads the often-talk table; a new adapter is attached when rows exist or an adapter was
     * already set, so an emptied table still clears a list that showed rows.
     */
    public void search() {
        sqlPersonList = dbHelper.selectAllOftenTalk();
        if (sqlPersonList.size() != 0 || oftenTalkAdapter != null) {
            oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
            lvAlwaysTalk.setAdapter(oftenTalkAdapter);
            oftenTalkAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs the blocking NetUtil request on a new thread and hands its result to handler as a
     * GET_PART_NAME message, since views may be touched only on the main thread. The stored uid is
     * sent as both id and oa_id and as both appkey inputs.
     */
    public void getPartment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
                String oa_id = SharedPreferencesUtils.getString(getActivity(), "uid", "");
                String url = "http://web.example/oaservice//service/ServiceInfoV2.asmx/GetDepUserByIDV1?id=" + uid + "&oa_id=" + oa_id + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", ""), SharedPreferencesUtils.getString(getActivity(), "uid", "")});
                String partName=NetUtil.getPartmentName(url);
                Message message=new Message();
                message.what=GET_PART_NAME;
                message.obj=partName;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Created together with the fragment, so it posts to the looper of the thread that builds it;
     * it is the only place that gives rlNowPart a click listener.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_PART_NAME:
                    final String partName=(String)msg.obj;
                    // A null or empty name leaves the label unchanged, and a tap then shows a
                    // try-again-later toast instead of opening the department.
                    if (partName != null && !("").equals(partName)) {
                        tv_now_part.setText(partName);
                        rlNowPart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (fromChoose) {
                                    skipListener.skipToSelfPart(partName);

                                } else {
                                    Intent i = new Intent(getActivity(), SelfPartPersonActivity.class);
                                    Bundle bd = new Bundle();
                                    bd.putString("partName", partName);
                                    i.putExtras(bd);
                                    startActivity(i);
                                }
                            }
                        });
                    } else {
                        rlNowPart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getActivity(), "部门信息未获取，请稍候再试。", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    break;
            }
        }
    };
    /**
     * Reloads the table on every resume with the same rule as search, so the list matches the
     * table each time the fragment comes back.
     */
    public void onResume() {
        super.onResume();
        personList = new ArrayList<>();
        sqlPersonList = new ArrayList<>();
        //提高效率取出数据库值
        sqlPersonList = dbHelper.selectAllOftenTalk();
        if (sqlPersonList.size() != 0 || oftenTalkAdapter != null) {
            oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
            lvAlwaysTalk.setAdapter(oftenTalkAdapter);
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // Request code 106 ties this request to doLogin and notice through their annotations.
        PermissionGen.needPermission(this, 106, new String[]{"android.permission.READ_CONTACTS"});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionGen, which calls the method annotated for the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 106)
    public void doLogin() {

        Intent intent = new Intent(getActivity(), ContractActivity.class);
        startActivity(intent);

    }

    @PermissionFail(requestCode = 106)
    public void notice() {
        Toast.makeText(getActivity(), "未授权无法正常使用该功能，请授权", Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches recent contacts and replaces the often-talk table with them. The response is XML
     * whose string elements carry a JSON array of OftenTalker; each such element is parsed, stored
     * and shown in turn.
     */
    public void getOftenTalker() {
        HttpUtils http = new HttpUtils();
        String uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
        String url = "http://web.example/oaservice/service/UserServices.asmx/GetRecentContactV1?GUID=" + uid + "&appkey=" + Key.getAppKey(new String[]{SharedPreferencesUtils.getString(getActivity(), "uid", "")});
        http.send(
                HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(companyContext, "网络异常，请设置网络", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        //pull解析
                        XmlPullParser parser = Xml.newPullParser();
                        InputStream in = new ByteArrayInputStream(result.getBytes());
                        // This local list shadows the personList field, which the method leaves
                        // untouched.
                        ArrayList<OftenTalker> personList = new ArrayList<>();
                        int eventType = 0;
                        try {
                            parser.setInput(in, "UTF-8");
                            eventType = parser.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    if ("string".equals(parser.getName())) {
                                        result = parser.nextText().trim();
                                        Type listType = new TypeToken<ArrayList<OftenTalker>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        // The refresh time is saved only after Gson parses the
                                        // text, so a malformed array throws JsonSyntaxException
                                        // before the save and the next create retries; an empty
                                        // array still saves it and postpones the next fetch by two
                                        // hours.
                                        personList = gson.fromJson(result, listType);
                                        //存储最新刷新时间
                                        SharedPreferencesUtils.saveString(companyContext, "refreshLocalContactTime", System.currentTimeMillis() + "");
                                        // Returning here keeps the existing table and ends parsing
                                        // of any later elements; the table is cleared only when
                                        // new contacts are present.
                                        if (personList == null || personList.size() == 0) {
                                            return;
                                        }
                                        //删除所有常用联系人
                                        dbHelper.deleteAllTalk();
                                        // Each contact's fields map onto the table's columns, with
                                        // its count stored as callTimes.
                                        for (int i = 0; i < personList.size(); i++) {
                                            //重新把常用联系人添加进数据库
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("WorkNumber", personList.get(i).getNumber());
                                            contentValues.put("PersonName", personList.get(i).getName());
                                            contentValues.put("OrgName", personList.get(i).getDepartment());
                                            contentValues.put("PostName", personList.get(i).getPost());
                                            contentValues.put("MobilePhone", personList.get(i).getMobliePhone());
                                            contentValues.put("WORK_PH_NUM", personList.get(i).getWorkPhone());
                                            contentValues.put("CON_EMAIL_ADDR", personList.get(i).getEMail());
                                            contentValues.put("callTimes", personList.get(i).getCount());
                                            dbHelper.insertInfo2OftenTalk(contentValues);
                                        }
                                        //赋适配器
                                        sqlPersonList = dbHelper.selectAllOftenTalk();
                                        // Rows are read back from the table, so sqlPersonList,
                                        // which the click handlers index, matches the new adapter.
                                        if (sqlPersonList.size() != 0) {
                                            oftenTalkAdapter = new OftenTalkAdapter(getActivity(), sqlPersonList);
                                            lvAlwaysTalk.setAdapter(oftenTalkAdapter);
                                        }
                                    }
                                }
                                eventType = parser.next();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Choose-mode callbacks used in place of starting activities: search, all departments, the
     * user's own department by name, and adding a chat account with its display name.
     */
    public interface FragmentSkipListener {
        public void skipToSearch();

        public void skipToSun();

        public void skipToSelfPart(String partName);

        public void addToList(String accid,String name);
    }

    public FragmentSkipListener getSkipListener() {

        return skipListener;
    }

    /**
     * Must be called before any choose-mode click, since those handlers use skipListener without a
     * null check.
     */
    public void setSkipListener(FragmentSkipListener skipListener) {

        this.skipListener = skipListener;
    }


}
