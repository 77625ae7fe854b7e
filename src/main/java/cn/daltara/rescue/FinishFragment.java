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

public class FinishFragment extends BaseFragment implements
        XListView.IXListViewListener {

    private final String TAG = "FinishFragment";

    private Activity mActivity;
    private XListView mListView;
    private HttpUtils http = new HttpUtils();
    private List<TaskDetails> taskList = new ArrayList<TaskDetails>();
    private LoadingDialog mLoadingDialog;
    private DBHelper dbHelper = null;
    private String[] userInfo;
    private LinearLayout noDataLy;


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
        View view = inflater.inflate(R.layout.fragment_finish, container, false);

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
                if ("5".equals(taskList.get(position - 1).getTaskState())){
                    intent.putExtra("Fragment","CANCEL");
                }else {
                    intent.putExtra("Fragment","FINISH");
                }
                startActivity(intent);
                mActivity.finish();
            }
        });

    }

    private void initViews(View view) {
        mListView = (XListView) view.findViewById(R.id.finish_list);
        noDataLy = (LinearLayout) view.findViewById(R.id.finish_no_data);

        dbHelper = DBHelper.getDBHelperInstance(getActivity());
        userInfo = dbHelper.queryAllInfo();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private void getData() {
        RequestParams params = new RequestParams();
        String code = Key.getAppKey(new String[]{userInfo[2], "2"});
        params.addBodyParameter("ServicePersonnelId", userInfo[2]);
        params.addBodyParameter("id","2");
        params.addBodyParameter("appkey",code);
        http.send(HttpRequest.HttpMethod.POST, Config.MY_TASK, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("DYZ", "onFailure" + msg);
                onLoad();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.d("DYZ", "success   " + responseInfo.result);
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
                    } else {
                        mListView.setVisibility(View.GONE);
                        noDataLy.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }
        });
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

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getLoadingDialog(mActivity);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }
}
