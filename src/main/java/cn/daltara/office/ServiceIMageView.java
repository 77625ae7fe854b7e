/*
 * Lists the image files saved for one service task and opens a chosen one in a viewer screen. The
 * folder path is built under the external storage root from the taskID, CarNO and PicType extras.
 * Only files whose names contain the "m" extra are kept. getFileDir fills two parallel lists of
 * names and paths; the adapter shows them and the item click reads both at the same position.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServiceIMageView extends Activity {
	ListView listView;
	ImageView local_picture_tv;
	ServiceAdpter mAdpter;
	String CarNO;
	String taskID;
	String PicType;
	String name;
	// 记录文件名和文件路径
	private List<String> items = null;
	private ArrayList<String> paths = null;
	// SD卡
	private String rootUrl = "" + Environment.getExternalStorageDirectory();

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fragment_files);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_service);
		// 获取文件ListView
		listView = (ListView) findViewById(R.id.lv_files);
		Bundle bun = getIntent().getExtras();
		CarNO = bun.getString("CarNO");
		taskID = bun.getString("taskID");
		PicType = bun.getString("PicType");
		name = bun.getString("m");
		// For example, taskID 7, CarNO A1 and PicType front give <root>/huaaoservice/7-A1/front/.
		final String mImgDir = rootUrl + "/huaaoservice" + "/" + taskID + "-"
				+ CarNO + "/" + PicType + "/";
		// This must run before the adapter is built, because it creates the lists the adapter
		// receives.
		getFileDir(mImgDir, name);
		mAdpter = new ServiceAdpter(this, items, paths);
		listView.setAdapter(mAdpter);
		local_picture_tv = (ImageView) findViewById(R.id.title_service_tv);
		local_picture_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceIMageView.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setFocusable(false);
				Intent intent = new Intent(ServiceIMageView.this,
						iImageView.class);
				String photo_name = items.get(position);
				String path = paths.get(position);
				// Titles are numbered from 1, so position 0 with file a.jpg gives "1.a.jpg".
				intent.putExtra("m", position + 1 + "." + photo_name);
				intent.putExtra("mImg", path);
				startActivity(intent);
			}
		});
	}

	// 将遍历到的文件信息向数组中添加
	private void getFileDir(String filePath, String name) {

		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		File f = new File(filePath);
		File[] files = f.listFiles();// 列出所有文件
		// A missing or unreadable directory leaves both lists empty, so the list shows no rows.
		if (files == null) {
			return;
		}
		// 将文件名包含name的文件存入list中
		for (File fileTemp : files) {
			if (fileTemp.getName().contains(name)) {
				items.add(fileTemp.getName());
				paths.add(fileTemp.getPath());
			}
		}

	}

}
