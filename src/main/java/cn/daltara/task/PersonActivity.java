/*
 * Shows one contact card from Intent extras and starts call, SMS, work-phone and chat actions from
 * it. show packs a Person into the extras, onCreate stores them in bundle, and initView fills the
 * views and sets the three can* flags. onClick sends actions to callOrNot, which checks those
 * flags before handing off to CallAndMessageHandle. For work phones, chooseNum may show a picker,
 * then writes the normalised number back into bundle and builds a new handle from it.
 */
package cn.daltara.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.office.BaseActivity;
import cn.daltara.office.R;
import cn.daltara.util.CallAndMessageHandle;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.Utils;

import com.netease.nim.uikit.NimUIKit;

import java.util.HashMap;

public class PersonActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView	ivBack;
	private Button	 	btnTitle;
	private TextView 	ivMessage;
	private TextView    ivPhone;
	private ImageView 	ivSex;
	private ImageView 	ivToSeeMessage;
	private TextView 	tvName;
	private TextView 	tvWorkNumber;	
	private TextView 	tvOrgName;
	private TextView 	tvPostName;
	private TextView 	tvMobilePhone;
	private TextView 	tvWORK_PH_NUM;
	private TextView 	tvCON_EMAIL_ADDR;
	private String[] 	userInfo;
	private LinearLayout llPhone;
	private LinearLayout llWorkPhone;
	private LinearLayout llEmail;
	private LinearLayout llShowOrNot;
	private TextView iv_call_telephone;
	private TextView tv_chat;
	
	private Bundle 	bundle;
	private String 	guid;
	private boolean flag = false;
	private	 	DBHelper dbHelper;
	private Person person; 
	private HashMap<String, Object> map;
	private boolean canCall;
	private boolean canEmail;
	private boolean canTelephone;
	
	private final int CALL = 1;
	private final int MSG = 2;
	private final int TEL = 3;
	private CallAndMessageHandle callAndMessageHandle;

	/** Opens the card of person, with the extras the swipe menus' Bundle carries. */
	public static void show(Context context, Person person) {
		// The keys here must match the ones initView reads; times and the hidden flag are not
		// passed.
		Bundle bundle = new Bundle();
		bundle.putString("PersonName", person.getPersonName());
		bundle.putString("WorkNumber", person.getWorkNumber());
		bundle.putString("OrgName", person.getOrgName());
		bundle.putString("PostName", person.getPostName());
		bundle.putString("MobilePhone", person.getMobilePhone());
		bundle.putString("WORK_PH_NUM", person.getWORK_PH_NUM());
		bundle.putString("CON_EMAIL_ADDR", person.getCON_EMAIL_ADDR());
		context.startActivity(new Intent(context, PersonActivity.class).putExtras(bundle));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity);
		dbHelper = DBHelper.getDBHelperInstance(this);
        // bundle must be set before initView, which reads every field from it; starting this
        // activity with no extras makes initView throw.
        bundle = getIntent().getExtras();
		/*初始化布局*/
		initView();
	}
	
	/**查询数据，填充UI，处理通讯录传递来的名片信息*/
	private void initView() {
		guid = SharedPreferencesUtils.getString(this, "uid", "");
		userInfo = dbHelper.queryAllInfo();
		
		ivBack = (TextView) findViewById(R.id.iv_person_back);
		btnTitle = (Button) findViewById(R.id.btn_person_head);
		tvName = (TextView) findViewById(R.id.tv_person_name);
		ivPhone = (TextView)findViewById(R.id.iv_call_phone);		
		ivMessage = (TextView)findViewById(R.id.tv_send_message);		
		tvWorkNumber = (TextView) findViewById(R.id.tv_list_person_id);		
		tvOrgName = (TextView) findViewById(R.id.tv_list_person_part);
		tvPostName = (TextView) findViewById(R.id.tv_list_person_work);
		tvMobilePhone = (TextView) findViewById(R.id.tv_list_person_phone);
		tvWORK_PH_NUM = (TextView) findViewById(R.id.tv_list_work_phone);
		tvCON_EMAIL_ADDR = (TextView) findViewById(R.id.tv_list_email);
		llPhone = (LinearLayout) findViewById(R.id.ll_self_photo);
		llWorkPhone = (LinearLayout) findViewById(R.id.ll_work_phone);
		llEmail = (LinearLayout) findViewById(R.id.ll_email);
		llShowOrNot = (LinearLayout) findViewById(R.id.ll_person_hidden_or_not);
		iv_call_telephone = (TextView) findViewById(R.id.iv_call_telephone);
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		
		// 头像上只显示姓名的最后两个字，括号后的内容去掉
		String tempString;
		tempString = bundle.getString("PersonName");
		// Examples with a full-width bracket: "ABC（XY）" has length 7, the part before the bracket
		// is "ABC", and the last two characters "BC" are shown. "ABCD" has length 4 and becomes
		// "CD". "AB" is shown unchanged. An ASCII "(" is not split on.
		if (tempString.length() >= 5) {
			String beforeBracket = tempString.split("（")[0];
			int length = beforeBracket.length();
			if(length>2){
				tempString = beforeBracket.substring(length - 2, length);
			}else{
				tempString = beforeBracket;
			}
		} else if (tempString.length() > 2 && tempString.length() < 5) {
			int length = tempString.length();
			tempString = tempString.substring(length-2, length);
		}
		btnTitle.setText(tempString);
		
		tvName.setText(bundle.getString("PersonName"));
		tvWorkNumber.setText(bundle.getString("WorkNumber"));
		tvOrgName.setText(bundle.getString("OrgName"));
		tvPostName.setText(bundle.getString("PostName"));
		tvMobilePhone.setText(bundle.getString("MobilePhone"));
		tvWORK_PH_NUM.setText(bundle.getString("WORK_PH_NUM"));
		tvCON_EMAIL_ADDR.setText(bundle.getString("CON_EMAIL_ADDR"));
		// Both the e-mail row's visibility and canEmail follow MobilePhone; canEmail is what gates
		// the MSG path in callOrNot.
		if(Utils.isNull(bundle.getString("MobilePhone"))){
			llEmail.setVisibility(View.GONE);
			canEmail = false;
		}else{
			llEmail.setVisibility(View.VISIBLE);
			canEmail = true;
		}
		
		// canCall follows WorkNumber and gates the CALL path.
		if(Utils.isNull(bundle.getString("WorkNumber"))){
			llPhone.setVisibility(View.GONE);
			canCall = false;
		}else{
			llPhone.setVisibility(View.VISIBLE);
			canCall = true;
		}
		
		// canTelephone follows WORK_PH_NUM and gates the TEL path, so chooseNum only runs when
		// this number is present.
		if(Utils.isNull(bundle.getString("WORK_PH_NUM"))){
			llWorkPhone.setVisibility(View.GONE);
			canTelephone = false;
		}else{
			llWorkPhone.setVisibility(View.VISIBLE);
			canTelephone = true;
		}
		
		// Built from bundle as it stands now; chooseNum builds a new one after it changes
		// WORK_PH_NUM.
		callAndMessageHandle = new CallAndMessageHandle(bundle,this);
		
		
		ivBack.setOnClickListener(this);
		ivPhone.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
		llEmail.setOnClickListener(this);
		llShowOrNot.setOnClickListener(this);
		iv_call_telephone.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on registered views without a case here, such as llEmail and llShowOrNot, fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.iv_person_back:
			finish();
			break;
		case R.id.iv_call_phone:
			callOrNot(CALL);
			break;
		case R.id.tv_send_message:
			callOrNot(MSG);
			break;
		case R.id.tv_chat:
			NimUIKit.startP2PSession(this, "ha" + bundle.getString("WorkNumber"), null);
			break;
		case R.id.iv_call_telephone:
			callOrNot(TEL);
			break;
		default:
			break;
		}
	}	

	//检查拨打电话和发短信确认
	public void callOrNot(int which) {
		// Each action runs only when its flag from initView is true; otherwise a long toast is
		// shown. Values other than CALL, MSG and TEL do nothing.
		switch(which){
		case CALL:
			if(canCall){
				callAndMessageHandle.addOrMore(false);
			}else{
				Toast.makeText(this, "号码为空，无法拨打", Toast.LENGTH_LONG).show();
			}
			break;
		case MSG:
			if(canEmail){
				callAndMessageHandle.addMessageMore();
			}else{
				Toast.makeText(this, "号码为空，无法发送短信", Toast.LENGTH_LONG).show();
			}
			break;
		case TEL:
			if(canTelephone){
				chooseNum();
			}else{
				Toast.makeText(this, "号码为空，无法拨打", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/*生成listview*/
	private void chooseNum(){
		// Example: "010-1234;021-5678" splits into two entries for the picker; "010-1234" goes
		// straight to operateNum and becomes "0101234".
		String phoneNum = bundle.getString("WORK_PH_NUM");
		// 多个号码以“;”分隔时弹出列表供选择
		if(phoneNum.contains(";")){
			final String[] phones = phoneNum.split(";");
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(true);
			dialog.show();
			dialog.getWindow().setContentView(R.layout.callnum_choose_dialog);
			ListView call_list = (ListView) dialog.findViewById(R.id.call_list);
			call_list.setAdapter(new PhoneAdapter(phones));
			call_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Overwriting WORK_PH_NUM means the stored value no longer has ";", so a later
					// tap skips the picker and dials the chosen number directly.
					bundle.putString("WORK_PH_NUM", operateNum(phones[position]));
					callAndMessageHandle = new CallAndMessageHandle(bundle,PersonActivity.this);
					callAndMessageHandle.addOrMore(true);
				}
			});
		}else{
			bundle.putString("WORK_PH_NUM", operateNum(phoneNum));
			callAndMessageHandle = new CallAndMessageHandle(bundle,PersonActivity.this);
			callAndMessageHandle.addOrMore(true);
		}
	}
	
	/**
	 * Numbers starting with "400" are returned as they are. Otherwise only the first two
	 * hyphen-separated parts are joined: "010-12345678" gives "01012345678", "0571-8888-1" gives
	 * "05718888", and a number with no hyphen is unchanged.
	 */
	public String operateNum(String num){
		if(num.startsWith("400")){
			//全拨号码
			return num;
		}
		if(num.contains("-")){
			String[] str = num.split("-");
			return str[0] + str[1];
		}else{
			return num;
		}
	}
	
	/**定义PhoneAdapter*/
	class PhoneAdapter extends BaseAdapter{
		
		/**
		 * Holds the raw split numbers; they are shown before operateNum is applied, and a new row
		 * view is inflated for each position.
		 */
		private String[] datas;
		
		public PhoneAdapter(String[] datas){
			this.datas = datas;
		}
		
		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(PersonActivity.this).inflate(R.layout.choose_num, null);
			TextView number_item = (TextView) convertView.findViewById(R.id.number_item);
			number_item.setText(datas[position]);
			return convertView;
		}
	}
	/**处理点击之后的事件*/
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};
}
