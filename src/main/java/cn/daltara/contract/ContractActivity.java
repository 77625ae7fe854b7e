/*
 * Shows the phone's contacts in a two-line list, name on top and number below, with a back button
 * that closes the screen. Each entry of the map from ConstactUtil.getAllCallRecords becomes one
 * row map, and a SimpleAdapter binds those rows to the list.
 */
package cn.daltara.contract;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.daltara.office.BaseActivity;
import cn.daltara.office.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts (name and first number), read through ConstactUtil once READ_CONTACTS is
 * granted.
 */
public class ContractActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		ListView contractList = (ListView) findViewById(R.id.contract_list);
		// The empty view is shown in place of the list when the map has no entries.
		contractList.setEmptyView(findViewById(R.id.contract_empty));
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Rows appear in the returned map's iteration order.
		for (Map.Entry<String, String> entry : ConstactUtil.getAllCallRecords(this).entrySet()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", entry.getKey());
			// A null number is stored as an empty string, so that row's second line is blank.
			row.put("number", entry.getValue() == null ? "" : entry.getValue());
			rows.add(row);
		}
		contractList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		findViewById(R.id.contract_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
