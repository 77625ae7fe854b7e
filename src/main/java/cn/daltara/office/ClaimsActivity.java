/*
 * Claims menu screen with a custom title bar and two entries. The title view opens MainActivity
 * without finishing this screen. The first entry opens BrowserActivity on a maintenance service
 * list URL built from the stored employee ID. The second entry opens ClaimsMyApplyActivity.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltara.db.DBHelper;

public class ClaimsActivity extends Activity{
	private RelativeLayout my_claims_ly1;
	private RelativeLayout my_claims_ly2;
	private TextView title_iv;
	private String id = "0";
	private String[] userInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView and its layout set after it;
		// Android throws if the feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_claims);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_claims); 
		
		DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
		userInfo = dbHelper.queryAllInfo();
		//取出本地保存的EmployeeId,保存于id变量中
		id = userInfo[2];
		my_claims_ly1=(RelativeLayout) this.findViewById(R.id.my_claims_ly1);
		my_claims_ly2=(RelativeLayout)this.findViewById(R.id.my_claims_ly2);
		title_iv=(TextView)this.findViewById(R.id.title_clamis_tv);
		title_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				Intent intent=new Intent(ClaimsActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		my_claims_ly1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is appended as-is, e.g. id 1024 opens Servicelist.aspx?id=1024.
				String url="http://web.portal.example/hmservice/MaintenancePlan/Servicelist.aspx?id="+id;
				Intent intent=new Intent(ClaimsActivity.this, BrowserActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		my_claims_ly2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ClaimsActivity.this, ClaimsMyApplyActivity.class);
				startActivity(intent);
			}
		});
	}
	

}
