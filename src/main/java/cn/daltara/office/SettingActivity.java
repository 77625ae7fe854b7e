/*
 * Settings screen with four fixed rows and a logout button. getData builds the rows, and a
 * SimpleAdapter shows each row's "code" in the title view and "info" in the info view. Tapping the
 * row with code "1" runs UpdateAPP; the other codes have empty branches. Logout clears stored info
 * and menus through DBHelper, then opens the login screen. UpdateAPP checks for an update on a
 * worker thread, then waits 3000 ms on the main thread before offering an update dialog built from
 * the returned array.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.office.service.UpdateService;
import cn.daltara.util.AppInfoUtils;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.Key;
import cn.daltara.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLogout;
	private ListView lvItemList;
    private List<Map<String, Object>> list  = new ArrayList<Map<String, Object>>();
    private DBHelper dbHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		lvItemList = (ListView) findViewById(R.id.lvItemList);
		// Replaces the field's initial list, so the click listener reads the same rows the adapter
		// shows.
		list = getData();
		dbHelper = DBHelper.getDBHelperInstance(this);
		btnLogout.setOnClickListener(this);
        SimpleAdapter adapter = new SimpleAdapter(this, 
        		list, R.layout.list_settings, new String[]{"code","info"},
        		new int[]{R.id.title,R.id.info});
        lvItemList.setAdapter(adapter);
        lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Rows are matched by their code string, not by position, so reordering
					// getData keeps each action tied to its code.
					if(list.get(position).get("code").toString().equals("1"))
					{
						UpdateAPP(true);
					}
					if(list.get(position).get("code").toString().equals("2"))
					{
					}
					if(list.get(position).get("code").toString().equals("3"))
					{
					}
					if(list.get(position).get("code").toString().equals("10"))
					{
					}
			}
        	
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// Both tables are cleared before the login screen starts; this activity is not
			// finished, so it stays on the back stack.
			dbHelper.deleteAllInfo();
			dbHelper.deleteAllMenu();
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			break;
		}
	}

	
	/**
	 * Four rows in the order 1, 2, 3, 10. Each row gets a new HashMap before it is added, so rows
	 * never share one map.
	 */
	private List<Map<String, Object>> getData(){   
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
       
        Map<String, Object> map = new HashMap<String, Object>();    
        map.put("code", "1");    
        map.put("info", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");  
         
        list.add(map);  
         
        map = new HashMap<String, Object>();    
        map.put("code", "2");    
        map.put("info", "");   
         
        list.add(map);  
        
        map = new HashMap<String, Object>();    
        map.put("code", "3");    
        map.put("info", "");   
         
        list.add(map);  
        
        map = new HashMap<String, Object>();    
        map.put("code", "10");    
        map.put("info", "");
        
         
        list.add(map);
        
        
          
        return list;   
    } 
	private void UpdateAPP(final boolean isTip)
	{   
            
		// Created on the calling main thread before the worker starts, so the posted runnable runs
		// where dialogs and toasts are allowed.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The uid comes from SharedPreferences, defaulting to "". The app key is derived
				// from the same uid, "android" and version values sent in the query. The code uses
				// the returned array as [0] tip text, [1] download URL and [2] forced flag.
				final String[] res= CommonFunction.CheckUpdate(SettingActivity.this,  "http://web.example/oaservice/service/application.asmx/checkUpdate2V1?OA_ID="+SharedPreferencesUtils.getString(SettingActivity.this, "uid", "")+"&SystemType=android&Version="+AppInfoUtils.getAppVersion(SettingActivity.this, getPackageName())+"&appkey="+Key.getAppKey(new String[]{SharedPreferencesUtils.getString(SettingActivity.this, "uid", ""),"android",AppInfoUtils.getAppVersion(SettingActivity.this, getPackageName())}));
        // The 3000 ms delay counts from when CheckUpdate returns, not from the tap.
        handler.postDelayed(new Runnable() {  
            @Override  
           public void run() {  
		    	String upgradeTip = res[0];
				// An empty tip means no update, and no dialog is built.
				if (!upgradeTip.equalsIgnoreCase("")) {
					
					  LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);  
					// 引入窗口配置文件 
					View upgradeView = inflater.inflate(R.layout.upgrade_dialog, null);
			
						TextView tvUpgradeTip = (TextView) upgradeView.findViewById(R.id.tvUpgradeTip);
						tvUpgradeTip.setText(upgradeTip);				
				
						// 创建对话框 
						Dialog dialog = new AlertDialog.Builder(SettingActivity.this)  
								.setTitle("")  
								.setView(upgradeView) 
								.setPositiveButton("立即更新",  
										new DialogInterface.OnClickListener()  
										{  
											public void onClick(DialogInterface dialog,  
													int which)  
											{ 
												Intent data = new Intent(SettingActivity.this,  
														UpdateService.class);  
												// The download URL from res[1] is handed to
												// UpdateService as the "url" extra.
												data.putExtra("url", res[1]); 
												startService(data); 
												
											}  
										})  
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										    // When res[2] is "1", cancelling sends the user to the
										    // home screen and kills this process, so the app
										    // cannot be used without updating. Any other value
										    // just closes the dialog.
										    if ( "1".equals(res[2]))
										    {
									            Intent intent=new Intent(Intent.ACTION_MAIN);  
									            intent.addCategory(Intent.CATEGORY_HOME);
									            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
									            startActivity(intent);
									            android.os.Process.killProcess(android.os.Process.myPid()); 
										    }
										    else
						            		{
										    	dialog.dismiss();
						            		}
									}
								})
								.create();
						dialog.show();

				}
				 else  if (isTip)
				 {
					 // Shown only when the caller asked for feedback and no update was offered.
					 Toast.makeText(SettingActivity.this, "", Toast.LENGTH_LONG).show();
				 }
           }  
        }, 3000); 
			}
		}).start();
		
	}
}
