/*
 * Shows the details of one claim application fetched from the server. onCreate sets up the custom
 * title, binds the text views and reads the application id from the "id" extra, then starts a
 * worker thread. The worker calls NetUtil.getDetailApply with that id, keeps the first result in
 * data and sends INIT_VIEW. The main-thread handler then copies each field of data into its text
 * view. initView must run before the thread starts, since the worker reads id and the handler
 * writes into the views it binds.
 */
package cn.daltara.office;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.daltara.domain.ClaimsDetailApply;
import cn.daltara.util.NetUtil;

public class ClaimsApplyDetailActivity extends Activity{
	/*
	 * int型常量 InitView 消息
	 */
	protected static final int INIT_VIEW = 0x00;
	/*
	 * 该Activity对应的页面进行各项内容展示的TextView
	 * TextView承接关系，依次为从左向右自上而下  
	 */
	private TextView ApplyTime,ApprovalState,Approvaname,CarNo;
	private TextView CheckResualt,Costbudget,CustomerFeedback,DisassembleSituation;
	private TextView LiveFeedback,MaintainPlan,SupplyParts,checkSituation;
	private TextView title_iv; //定制头部 
	private TextView title_tv; //定制头部
	private ClaimsDetailApply data; //服务器取的数据
	private String id;//服务器取数据用的Id
	/*
	 * onCreate 方法重写该Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_claims_apply_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_claims);
		//调用initView方法对页面进行初始化和添加事件的设置
		initView();
		//启用新线程获取服务器数据
		new Thread(getdata).start(); //该线程代码见下方
	}

	/*
	 * 获得数据的线程
	 */
	Runnable getdata = new Runnable() {
		public void run() {
			// Only the first element of the returned list is used; an empty list makes get(0)
			// throw on this thread, and then no message is sent.
			data=NetUtil.getDetailApply(id).get(0);
			
			/*
			 * 发送消息给Handler
			 * 要求Handler根据INIT_VIEW切换到对应分支
			 * 填充页面内容
			 */
			Message msg=Message.obtain();
			// Message.obtain takes a message from the shared pool rather than allocating a new
			// one.
			msg.what=INIT_VIEW;
			handler.sendMessage(msg);
			/*
			 * 借助Handler，由主线程进行
			 */
		}
	};
	/*
	 * 用于异步到主线程能够刷新界面，改变显示内容
	 */
	Handler handler =new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the main thread, so this runs there and
			// may touch views; data is assigned before the message is sent.
			switch (msg.what) 
			{
				case INIT_VIEW:
					
					ApplyTime.setText(data.getApplyTime());
					ApprovalState.setText(data.getApprovalState());
					// TextUtils.isEmpty is true for null or "", which shows 无; any other approver
					// name gets 有 appended, e.g. "ab" becomes "ab有".
					if (TextUtils.isEmpty(data.getApprovaname())) {
						Approvaname.setText("无");
					}else
					Approvaname.setText(data.getApprovaname()+"有");
					// The vertical bars around the value make leading or trailing spaces visible
					// in the output.
					System.out.println("|"+data.getApprovaname()+"|");
					CarNo.setText(data.getCarNo());
					CheckResualt.setText(data.getCheckResualt());
					Costbudget.setText(data.getCostbudget());
					CustomerFeedback.setText(data.getCustomerFeedback());
					DisassembleSituation.setText(data.getDisassembleSituation());
					LiveFeedback.setText(data.getLiveFeedback());
					MaintainPlan.setText(data.getMaintainPlan());
					SupplyParts.setText(data.getSupplyParts());
					checkSituation.setText(data.getCheckSituation());
					
					break;
			}
		}
	};
	/*
	 * 初始化方法实现
	 */
	private void initView() {
		title_iv=(TextView)this.findViewById(R.id.title_clamis_tv);
		title_tv=(TextView)this.findViewById(R.id.claims_title_tv);
		ApplyTime=(TextView)this.findViewById(R.id.apply_detail_applytime);
		ApprovalState=(TextView)this.findViewById(R.id.apply_detail_approvalState);
		Approvaname=(TextView)this.findViewById(R.id.apply_detail_Approvaname);
		CarNo=(TextView)this.findViewById(R.id.apply_detail_carno);
		CheckResualt=(TextView)this.findViewById(R.id.apply_detail_checkresult);
		Costbudget=(TextView)this.findViewById(R.id.apply_detail_cost);
		CustomerFeedback=(TextView)this.findViewById(R.id.apply_detail_customerfeedback);
		DisassembleSituation=(TextView)this.findViewById(R.id.apply_detail_disassemblestate);
		LiveFeedback=(TextView)this.findViewById(R.id.apply_detail_livefeedback);
		MaintainPlan=(TextView)this.findViewById(R.id.apply_detail_maintainplan);
		SupplyParts=(TextView)this.findViewById(R.id.apply_detail_support);
		checkSituation=(TextView)this.findViewById(R.id.apply_detail_checkstate);
		
		// id is null if the caller passes no "id" extra; it goes unchanged to getDetailApply.
		id=this.getIntent().getStringExtra("id");
				
		// Both title views come from the shared titlebar_claims layout; this screen sets its own
		// title text, and the left view finishes the activity.
		title_tv.setText("申请详情");
		title_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
