/*
 * Lists the member cards recorded on one date, given in the "date" extra, for the user stored in
 * the local database. onCreate builds the query, then a worker thread fetches the XML, parses it
 * into MemberCard objects and turns each into a map row. The toast and list adapter are set back
 * on the UI thread through runOnUiThread.
 */
package cn.daltara.office;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.MemberCard;
import cn.daltara.util.MyApplication;
import cn.daltara.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MemberActivity extends ListActivity 
{
	private ListView memberList;
	private TextView memberText;
	private String[] userInfo;
	private String date = "";
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        List<MemberCard> mList=new ArrayList<MemberCard>();
        DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
        // The third element of the stored user info is sent as the username parameter.
        userInfo = dbHelper.queryAllInfo();
        date = getIntent().getExtras().getString("date");
		NetUtil util=new NetUtil();
        // Both bounds of the range take the same date.
        String paraInfo = "GetMemberCard?startTime="+date+"&endTime="+date+
        		"&username="+userInfo[2]+"&checkNo=CHECK_NO_PLACEHOLDER";		
		new Thread(new Runnable() {
			@Override
			public void run() {
        InputStream in = NetUtil.WebRequest(paraInfo);
		// Parsing errors are only printed; mList keeps whatever was added, which can be nothing,
		// and an empty list then shows with a count of 0.
		try 
		{
			mList.addAll(util.xmlParseMember(in));
			in.close();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		List<Map<String,Object>>listm=new ArrayList<Map<String,Object>>();
		for(int i=0;i<mList.size();i++)
		{
			Map<String,Object> map=new HashMap<String,Object>();
			// The index is 1-based for display, so the first card shows 1.
			map.put("index", i+1);
			map.put("CardName", mList.get(i).getCardName());
			map.put("PartnerName", mList.get(i).getPartnerName());
			map.put("SaleAgent", mList.get(i).getSaleAgent());
			map.put("FinalPrice", mList.get(i).getFinalPrice());
			map.put("InputDate", mList.get(i).getInputTime());
			map.put("ProductName", mList.get(i).getProductName());
			map.put("CarBrand", mList.get(i).getCarBrand());
			listm.add(map);
		}
		
		// Views may only be changed on the UI thread, so the toast and adapter are posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		Toast.makeText(MemberActivity.this, "\ufffd\ufffd\u046f\ufffd\ufffd"+String.valueOf(mList.size())+"\ufffd\ufffd\ufffd\ufffd\u00bc", Toast.LENGTH_LONG).show();
		// Keys and view ids pair up by position: index fills R.id.index, CardName fills
		// R.id.CardName, and so on through PartnerName.
		SimpleAdapter adapter = new SimpleAdapter(MemberActivity.this, 
				listm, R.layout.member, new String[]{"index","CardName",
				"SaleAgent","FinalPrice","ProductName","CarBrand","InputDate","PartnerName"}, 
			      new int[]{R.id.index,R.id.CardName,R.id.SaleAgent,R.id.FinalPrice,R.id.ProductName,R.id.CarBrand,R.id.InputDate,R.id.PartnerName});   
		setListAdapter(adapter);
			}
		});
			}
		}).start();
		
	}
}
