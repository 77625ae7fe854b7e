/*
 * Lets the user pick which menu entries are enabled, starting from an int array of flags passed in
 * by the caller. onCreate reads the menu list and user info from the local database and hands the
 * flags and menu list to ChooseListAdapter for the list. It also keeps a copy of the flags in
 * tempFlag. Leaving through the back control or the back key reads the adapter's current flags and
 * returns them with result code 1 and a "result" value of "frontfragment".
 */
package cn.daltara.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.task.ChooseListAdapter;
import cn.daltara.task.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseProgramActivity extends BaseActivity{
	private ListView listView;
	private ChooseListAdapter chooseListAdapter;
	
	private String[] userInfo;
	private List<RoleBody> listMenu = new ArrayList<RoleBody>();
	private DBHelper dbHelper = null;
	/**
	 * Flags received in the "flag" extra and given to the adapter; on exit this field is replaced
	 * by the adapter's current array.
	 */
	private int[] flag;
	/**
	 * Element-by-element copy taken before the list is shown, so later changes to flag's elements
	 * do not reach it.
	 */
	private int[] tempFlag;
	private Bundle bundle;
	private TextView ivBack;
	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, String>> addApps;
	@SuppressWarnings("unused")
	private ArrayList<HashMap<String, String>> delApps;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_programs);
		Tools.closeStrictMode();
		dbHelper = DBHelper.getDBHelperInstance(this);
		listMenu = dbHelper.GetMenuList();
		userInfo = dbHelper.queryAllInfo();
		addApps = new ArrayList<HashMap<String,String>>();
		delApps = new ArrayList<HashMap<String,String>>();
		// getExtras returns null when the intent carries no extras, so this screen needs the
		// caller to supply the "flag" int array.
		bundle = this.getIntent().getExtras();
	    flag = bundle.getIntArray("flag");
	    tempFlag = new int[flag.length];
	    for (int i = 0; i < flag.length; i++) {
	    	tempFlag[i] = flag[i];
	    }
		ivBack = (TextView) findViewById(R.id.iv_choose_back);
		listView = (ListView) findViewById(R.id.lv_choose_list);
		chooseListAdapter = new ChooseListAdapter(this, flag, listMenu);
		listView.setAdapter(chooseListAdapter);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The flags are read from the adapter at exit time, so the returned array reflects
				// the user's choices on screen.
				flag = chooseListAdapter.getFlag();
				bundle.putString("result", "frontfragment");
				bundle.putIntArray("flag", flag);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
          if(keyCode==KeyEvent.KEYCODE_BACK){
  			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			flag = chooseListAdapter.getFlag();
			bundle.putString("result", "frontfragment");
			bundle.putIntArray("flag", flag);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
          }
  		// false is returned for every key, including back after finishing.
  		return false;
      }	
}
