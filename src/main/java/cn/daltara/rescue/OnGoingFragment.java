package cn.daltara.rescue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.daltara.base.BaseFragment;
import cn.daltara.db.DBHelper;
import cn.daltara.office.R;
import cn.daltara.task.XListView;
import cn.daltara.util.Config;
import cn.daltara.util.Key;
import cn.daltara.util.LoadingDialog;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.TimeChangeUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnGoingFragment extends BaseFragment implements
        XListView.IXListViewListener {

    private final String TAG = "OnGoingFragment";
    private Activity mActivity;

    private XListView mListView;
    private HttpUtils http = new HttpUtils();
    private List<TaskDetails> taskList = new ArrayList<TaskDetails>();
    private DBHelper dbHelper = null;
    private String[] userInfo;
    private LinearLayout noDataLy;
    private LoadingDialog mLoadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_going, container, false);

        initViews(view);
        initEvent();

        return view;
    }

    private void initEvent() {
        getData();

        noDataLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                intent.putExtra("order_number", taskList.get(position - 1).getOrderNum());
                intent.putExtra("Fragment","ON_GONING");
                startActivity(intent);
                mActivity.finish();
            }
        });

    }

    private void initViews(View view) {
        mListView = (XListView) view.findViewById(R.id.on_going_list);
        noDataLy = (LinearLayout) view.findViewById(R.id.on_going_no_data);

        dbHelper = DBHelper.getDBHelperInstance(getActivity());
        userInfo = dbHelper.queryAllInfo();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private void getData() {
        RequestParams params = new RequestParams();
        String code = Key.getAppKey(new String[]{userInfo[2], "1"});
        params.addBodyParameter("ServicePersonnelId", userInfo[2]);
        params.addBodyParameter("id", "1");
        params.addBodyParameter("appkey",code);

        http.send(HttpRequest.HttpMethod.POST, Config.MY_TASK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("DYZ", "my_task_onFailure" + msg);
                        onLoad();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("DYZ", "my_task_success   " + responseInfo.result);
                        onLoad();
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(responseInfo.result);
                            if (jsonArray.length() > 0) {
                                taskList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ResultPacket mResult = new ResultPacket((JSONObject) jsonArray.opt(i));

                                    TaskDetails taskDetails = new TaskDetails();
                                    taskDetails.setOrderNum(mResult.getOrderNum());
                                    taskDetails.setTaskState(mResult.getTaskState());
                                    taskDetails.setDistributionTime(mResult.getDistributionTime());
                                    taskDetails.setAddress(mResult.getAddress());

                                    taskList.add(taskDetails);
                                }
                                TaskDetailAdapter taskDetailAdapter = new TaskDetailAdapter(mActivity, taskList);
                                mListView.setAdapter(taskDetailAdapter);
                                mListView.setVisibility(View.VISIBLE);
                                noDataLy.setVisibility(View.GONE);
                                openLocation();
                            } else {
                                mListView.setVisibility(View.GONE);
                                noDataLy.setVisibility(View.VISIBLE);
                                shutLocation();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mListView.setRefreshTime(TimeChangeUtil.getTime());
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getLoadingDialog(mActivity);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 开启全天定位
     */
    public void openLocation(){
        Intent intent1 = new Intent("cn.daltara.office.service.LocationService");
        intent1.putExtra("locationStartHour", "0");
        intent1.putExtra("locationStartMin", "0");
        intent1.putExtra("locationEndHour", "23");
        intent1.putExtra("locationEndMin", "59");
        intent1.putExtra("location_id", "");
        intent1.putExtra("islocate", "5");
        intent1.putExtra("timeSize", "3000");
        SharedPreferencesUtils.saveString(mActivity, "islocate", "5");
        mActivity.sendBroadcast(intent1);
    }

    /**
     * 恢复默认时段定位
     */
    public void shutLocation(){
        Intent intent1 = new Intent("cn.daltara.office.service.LocationService");
        intent1.putExtra("locationStartHour", "9");
        intent1.putExtra("locationStartMin", "0");
        intent1.putExtra("locationEndHour", "17");
        intent1.putExtra("locationEndMin", "0");
        intent1.putExtra("location_id", "");
        intent1.putExtra("islocate", "1");
        intent1.putExtra("timeSize", "120000");
        SharedPreferencesUtils.saveString(mActivity, "islocate", "1");
        mActivity.sendBroadcast(intent1);
    }

}
