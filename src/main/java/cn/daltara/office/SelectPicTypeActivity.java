/*
 * Opens SelectImgActivity for a result and shows the returned picture paths as a plain text list.
 * The adapter is backed by the paths field, so the screen updates by replacing that list's
 * contents and notifying the adapter.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Picks pictures through SelectImgActivity and lists the ones chosen.
 */
public class SelectPicTypeActivity extends Activity {
	private static final int SELECT_IMG = 1;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_type);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths);
		((ListView) findViewById(R.id.select_pic_list)).setAdapter(adapter);
		findViewById(R.id.select_pic_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SelectPicTypeActivity.this, SelectImgActivity.class), SELECT_IMG);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the current list as it is.
		if (requestCode == SELECT_IMG && resultCode == RESULT_OK && data != null) {
			// Clearing first makes each successful pick replace the previous choice instead of
			// adding to it.
			paths.clear();
			paths.addAll(data.getStringArrayListExtra("path_list"));
			adapter.notifyDataSetChanged();
		}
	}
}
