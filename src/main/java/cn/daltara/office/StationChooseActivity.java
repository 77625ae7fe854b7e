/*
 * Lets the user pick an attendance location from one of two lists, chosen by the is_cooperate
 * extra. With 0 it loads the user's resident stations once and filters them locally as the search
 * text changes. With any other value it pages cooperating partner stations from the server,
 * starting again from page 1 on each edit. Network calls run on worker threads and hand their
 * lists to stationHandler, which updates the shown data on the UI thread, while the searchNum
 * counter lets replies for older search text be dropped. Confirming an item writes its
 * coordinates, radius, name and address to SharedPreferences, sets is_reload and finishes every
 * collected activity.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.CooperateStation;
import cn.daltara.domain.TheStation;
import cn.daltara.util.ActivityCollector;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.CooperateStationAdapter;
import cn.daltara.widget.LoadListView;
import cn.daltara.widget.StationAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class StationChooseActivity extends BaseActivity implements LoadListView.ILoadListener,View.OnClickListener,AdapterView.OnItemClickListener {

    LoadListView listview;
    LoadListView stationlistview;
    StationAdapter adapter;
    CooperateStationAdapter cooperateAdapter;
    /**
     * Stations currently shown in resident mode; on each text change it is emptied and refilled by
     * copySearch from copyStationList.
     */
    ArrayList<TheStation> theStationList = new ArrayList<TheStation>();
    /**
     * Full resident list kept from the server reply, used as the source for local filtering so
     * typing never needs a new request.
     */
    ArrayList<TheStation> copyStationList = new ArrayList<TheStation>();
    /**
     * Partner stations shown in cooperate mode, grown one page at a time and emptied whenever the
     * search text changes.
     */
    ArrayList<CooperateStation> CooperateList = new ArrayList<CooperateStation>();
    private DBHelper dbHelper = null;
    private String[] userInfo;
    private EditText search_edit;
    private Button search_btn;
    private int is_cooperate;

    private ImageButton stationChooseTypeBackBtn;

    /**
     * Last partner page requested: reset to 1 for each new search and incremented by every
     * scroll-to-bottom load.
     */
    int pageNum = 0;
    int searchNum = 0;//每次改动搜索文字加一，旧文字的结果不再显示
    private String partnerName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_choose);
        ActivityCollector.addActivity(this);
        // A missing extra defaults to 0, so resident-station mode is the default.
        is_cooperate = getIntent().getIntExtra("is_cooperate",0);
        dbHelper = DBHelper.getDBHelperInstance(this);
        // userInfo[2] is sent as userID and fed to Key.getAppKey in every request URL below.
        userInfo = dbHelper.queryAllInfo();
        stationChooseTypeBackBtn = (ImageButton)findViewById(R.id.stationChooseTypeBackBtn);
        search_edit = (EditText)findViewById(R.id.search_edit);
        search_btn = (Button) findViewById(R.id.search_btn);

        listview = (LoadListView) findViewById(R.id.listview);
        stationlistview  = (LoadListView) findViewById(R.id.stationlistview);

        //设置点击
        stationChooseTypeBackBtn.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        // Resident mode: showListView runs before the fetch returns, so the list exists and has
        // its load listener while still empty; the handler later swaps in the fetched data.
        if (is_cooperate == 0){//非合作网点
            stationlistview.setVisibility(View.VISIBLE);
            getData();
            showListView(theStationList);
            stationlistview.setOnItemClickListener(this);
        }else{
            search_edit.setVisibility(View.VISIBLE);
            search_btn.setVisibility(View.VISIBLE);
            stationlistview.setVisibility(View.GONE);
            // Build the partner adapter and register the load listener, then drop that adapter so
            // the first page of results builds a fresh one around the emptied CooperateList.
            showCooperateList(CooperateList);
            listview.setOnItemClickListener(this);
            pageNum = 1;
            CooperateList.removeAll(CooperateList);
            cooperateAdapter = null;
            getCooperateData(pageNum,search_edit.getText().toString().trim());
        }
        //文字监听器
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (is_cooperate == 0){
                    // Emptying the list and nulling the adapter makes copySearch refill
                    // theStationList from the cached copy and showListView build a new adapter
                    // around it.
                    theStationList.removeAll(theStationList);// 清空列表的内容
                    adapter = null; // 赋空让适配器重新生成
                    copySearch(search_edit.getText().toString().trim());

                }else{
                    // Bump the counter before requesting, so replies to requests made for earlier
                    // text fail the arg1 check in stationHandler; e.g. typing "a" then "ab" sends
                    // requests tagged 1 and 2, and a late reply tagged 1 is ignored.
                    searchNum++;
                    pageNum = 1;
                    CooperateList.removeAll(CooperateList);
                    cooperateAdapter = null;
                    getCooperateData(pageNum, search_edit.getText().toString().trim());
                }



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_btn.setOnClickListener(this);

    }

    /**
     * Starts this screen with is_cooperate as the extra that picks the mode in onCreate.
     */
    public static void actionStart(Context context,int is_cooperate){
        Intent intent = new Intent(context,StationChooseActivity.class);
        intent.putExtra("is_cooperate",is_cooperate);
        context.startActivity(intent);
    }

    /**
     * Created on the UI thread, so the worker threads' results are applied there. what 0 carries
     * one partner page tagged with its searchNum in arg1; what 1 carries the whole resident list.
     */
    Handler stationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if (msg.arg1 != searchNum){//之前文字的结果
                        break;
                    }
                    ArrayList<CooperateStation> colist = (ArrayList<CooperateStation>) msg.obj;
                    // A null page is taken as the end of results: a toast shows, the footer
                    // spinner stops and nothing is appended.
                    if (colist == null){
                        Toast.makeText(getApplicationContext(),"无更多搜索结果。",Toast.LENGTH_SHORT).show();
                        listview.loadComplete();//取消加载图标
                        showCooperateList(CooperateList);
                        return;
                    }else{
                        // Pages are appended in arrival order, so page 2 rows follow page 1.
                        CooperateList.addAll(colist);
                        showCooperateList(CooperateList);
                    }
                    //加载更多页时
                    if (pageNum > 1){
                        showCooperateList(CooperateList);
                        listview.loadComplete();//取消加载图标
                    }
                    break;
                case 1:
                    // The resident list replaces theStationList outright and is also copied into
                    // copyStationList for later filtering; a null reply leaves theStationList
                    // null.
                    theStationList = (ArrayList<TheStation>) msg.obj;
                    if (theStationList == null){
                        Toast.makeText(getApplicationContext(),"您对应的账号无驻点信息。",Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        copyStationList.addAll(theStationList);
                        stationlistview.loadComplete();
                        showListView(theStationList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //设置适配器
    private void showListView(ArrayList<TheStation> stations){
        // The first call creates the adapter and registers this activity as the list's load
        // listener; later calls hand the list to the existing adapter through onDateChange.
        if(adapter==null){
            stationlistview.setInterface(this);
            adapter = new StationAdapter(this,stations);
            stationlistview.setAdapter(adapter);
        }else{
            adapter.onDateChange(stations);
        }
    }
    /**
     * Same create-once-then-update pattern as showListView, for the partner list.
     */
    private void showCooperateList(ArrayList<CooperateStation> stations){
        if(cooperateAdapter==null){
            listview.setInterface(this);
            cooperateAdapter = new CooperateStationAdapter(this,stations);
            listview.setAdapter(cooperateAdapter);
        }else{
            cooperateAdapter.onDateChange(stations);
        }
    }

    /**
     * Fetches the resident stations on a worker thread and posts them as what 1; with no network
     * it calls NetUtil.setNetworkMethod instead and posts nothing, so the list stays empty.
     */
    private void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断网络
                if (NetUtil.checkNet(StationChooseActivity.this)){
                    String urlPath = "http://web.station.example/hmservice/v3/MobileService.asmx/GetTabServiceStationV1?"
                            + "userID="
                            + userInfo[2]
                            + "&appkey="
                            + Key.getAppKey(new String[]{userInfo[2]});
                    ArrayList<TheStation> theStationList = NetUtil.getTheStation(urlPath);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = theStationList;
                    stationHandler.sendMessage(msg);
                }else {
                    NetUtil.setNetworkMethod(StationChooseActivity.this);
                }
            }
        }).start();
    }

    //for cooperate
    private void getCooperateData(final int pageIndex,final String PartnerName) {
        // Captured before the thread starts, so the reply carries the searchNum current when this
        // search began rather than its value when the reply arrives.
        final int search = searchNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断网络
                if (NetUtil.checkNet(StationChooseActivity.this)){
                    //非法字符会引发异常转化为UTF-8格式
                    String urlPath = null;
                    try {
                        // The partner name is URL-encoded as UTF-8 so spaces, & and non-ASCII text
                        // survive in the query, e.g. "A B" becomes "A+B"; if encoding throws,
                        // urlPath stays null.
                        urlPath = "http://web.station.example/hmservice/v3/MobileService.asmx/GetTabPartnerV1?"
                                + "userID="
                                +userInfo[2]
                                +"&PartnerName="
                                +URLEncoder.encode(PartnerName,"UTF-8")
                                +"&pageIndex="
                                +pageIndex
                                +"&appkey="
                                + Key.getAppKey(new String[]{userInfo[2]});

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    ArrayList<CooperateStation> theStationList = NetUtil.getCooperateStation(urlPath);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = search;
                    msg.obj = theStationList;
                    stationHandler.sendMessage(msg);
                }else {
                    NetUtil.setNetworkMethod(StationChooseActivity.this);
                }
            }
        }).start();
    }

    /**
     * Resident mode has no further pages, so a load request only stops the footer spinner; partner
     * mode requests the next page with the same search text.
     */
    private void getLoadData(){
        if (is_cooperate == 0){//取消加载
            stationlistview.loadComplete();
        }else{
            pageNum++;
            getCooperateData(pageNum,search_edit.getText().toString().trim());
        }

    }

    /**
     * Called by LoadListView, through the listener set in showListView or showCooperateList, when
     * the user scrolls to the end.
     */
    @Override
    public void onLoad() {
        getLoadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.stationChooseTypeBackBtn:
                finish();
                break;
            case R.id.search_btn:
                // An empty search only shows a toast and the keyboard is hidden either way; the
                // search itself is driven by the text watcher, not by this button.
                if ("".equals(search_edit.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(),"搜索内容不能为空",Toast.LENGTH_LONG).show();
                }
                // 收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(StationChooseActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Both lists share this listener; the parent's id decides which backing list the position
        // indexes into.
        switch (parent.getId()){
            case R.id.listview:
                Log.e("listview","listview"+position);
                AlertDialog coopreate_dialog = new AlertDialog.Builder(StationChooseActivity.this)
                        .setTitle("考勤地点选择")
                        .setMessage("确定选择"+CooperateList.get(position).getPARTNER_NAME()
                                +"为考勤地点？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Partner coordinates and radius are saved straight from the
                                // item's fields; partnerId is written only in this mode.
                                SharedPreferencesUtils.saveString(getApplicationContext(),"longitude",CooperateList.get(position).getLocationLng());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"latitude",CooperateList.get(position).getLocationLat());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"check_radius",CooperateList.get(position).getDistance());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"station",CooperateList.get(position).getPARTNER_NAME());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"partnerId",CooperateList.get(position).getID());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"checkaddress",CooperateList.get(position).getADDR());
                                SharedPreferencesUtils.saveBoolean(getApplicationContext(),"is_reload",true);
                                // finishAll closes every activity registered with
                                // ActivityCollector, including this one and the type chooser.
                                ActivityCollector.finishAll();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                coopreate_dialog.show();


                break;
            case R.id.stationlistview:
                AlertDialog dialog = new AlertDialog.Builder(StationChooseActivity.this)
                        .setTitle("考勤地点选择")
                        .setMessage("确定选择"+theStationList.get(position).getStation_name()
                                +"为考勤地点？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The resident station holds coordinates in a single
                                // "longitude,latitude" string, split by changeStation.
                                String longitude = changeStation(theStationList.get(position).getStation_latlng())[0];
                                String latitude = changeStation(theStationList.get(position).getStation_latlng())[1];
                                SharedPreferencesUtils.saveString(getApplicationContext(),"longitude",longitude);
                                SharedPreferencesUtils.saveString(getApplicationContext(),"latitude",latitude);
                                SharedPreferencesUtils.saveString(getApplicationContext(),"check_radius",theStationList.get(position).getDistance());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"station",theStationList.get(position).getStation_name());
                                SharedPreferencesUtils.saveString(getApplicationContext(),"checkaddress",theStationList.get(position).getADDR());
                                SharedPreferencesUtils.saveBoolean(getApplicationContext(),"is_reload",true);
                                ActivityCollector.finishAll();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                break;
            default:
                break;
        }

    }

    //转化经纬度
    public String[] changeStation(String station) {
        // Splits on commas, e.g. "116.40,39.90" gives {"116.40", "39.90"}; callers take index 0 as
        // longitude and 1 as latitude.
        String[] stationPoint;
        stationPoint = station.split(",");
        return stationPoint;
    }

    /**
     * Case-sensitive substring match on each cached station name; an empty PartnerName matches
     * every station, which restores the full list.
     */
    public void copySearch(String PartnerName){
        //遍历站点列表，找出符合条件的站点
        for (TheStation mStation : copyStationList){
            if (mStation.getStation_name().contains(PartnerName)){
                theStationList.add(mStation);
            }
        }

        // With no match a toast shows, and showListView still runs so the list is displayed empty.
        if(theStationList == null || theStationList.size() == 0){
            Toast.makeText(this,"无更多搜索结果。",Toast.LENGTH_LONG).show();
            stationlistview.loadComplete();//取消加载图标
        }

        showListView(theStationList);
    }
}
