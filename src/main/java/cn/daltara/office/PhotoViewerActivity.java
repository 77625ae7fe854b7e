/*
 * Lists the photos uploaded for one check, identified by the CheckID extra, and opens a tapped
 * photo in PhotoImageView. onCreate shows a progress dialog and starts a thread that calls
 * NetUtil.getAuthenticatioItems. Its results reach the UI thread through handler, which builds a
 * PhotoViewerAdapter, sets the count text and dismisses the dialog. tempList is assigned on that
 * thread and then read by handler and by the click listener, so both rely on the fetch having
 * returned.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.domain.AuthenticatioItem;
import cn.daltara.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoViewerActivity extends Activity {

	protected static final int INIT_VIEW = 0;
	ListView list;
	PhotoViewerAdapter adapter;
	TextView tv_files;
	String CheckID;
	String itemid;
	List<AuthenticatioItem> tempList;
	ImageView title_see_tv;
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, and setFeatureInt after it. Android
		// throws if a feature is requested once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fragment_files);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_photo);
		list = (ListView) findViewById(R.id.lv_files);
		tv_files = (TextView) findViewById(R.id.tv_files);
		title_see_tv = (ImageView) findViewById(R.id.title_see_tv);
		title_see_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bun = getIntent().getExtras();
		CheckID = bun.getString("CheckID");
		// Dismissed in handleMessage, which an empty item list reaches too; a fetch that throws
		// dismisses it with a toast.
		mProgressDialog = ProgressDialog.show(PhotoViewerActivity.this, null, "正在加载...");
		new Thread() {
			public void run() {
				try {
					// childArray1 is appended to child on every pass, so child ends up holding n
					// references to one list of all n items. With 3 items, handler gets a 3-entry
					// outer list and each entry is the same 3-item list. That shape is what lets
					// PhotoViewerAdapter read data.get(p).get(p).
					ArrayList<AuthenticatioItem> childArray1=new ArrayList<AuthenticatioItem>();
					List<ArrayList<AuthenticatioItem>> child=new ArrayList<ArrayList<AuthenticatioItem>>();
					tempList=NetUtil.getAuthenticatioItems(CheckID);
					for(AuthenticatioItem item:tempList){
						childArray1.add(item);
						child.add(childArray1);
						Message msg = Message.obtain();
						msg.obj = child;
						// One delayed message is sent per item. Each message makes handler rebuild
						// the adapter, so the list is rebuilt n times about a second later.
						handler.sendMessageDelayed(msg, 1000);
					}
					if (tempList.isEmpty()) {
						// No photos (a failed fetch gives none too): the count still shows.
						Message msg = Message.obtain();
						msg.obj = child;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							Toast.makeText(PhotoViewerActivity.this, "网络状况不佳，无法获取数据，请稍后重试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row p of the adapter shows tempList item p, so position indexes tempList
				// directly here.
				view.setFocusable(false);
				Intent intent = new Intent(PhotoViewerActivity.this, PhotoImageView.class);
				
				String photo_name = tempList.get(position).getFile_name();
				String path=tempList.get(position).getFile_path();
				String encodedName = null;
				try {
					encodedName = URLEncoder.encode(photo_name, "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The name is a path segment: URLEncoder's "+" for a space becomes "%20", so path "a"
				// with name "x y.jpg" gives ".../a/x%20y.jpg".
				String photo_url = "http://file.photos.example//" + path + "/" + encodedName;
				String ItemName=tempList.get(position).getItemName();
				// The label is the 1-based position plus the item name: position 0 with "front"
				// gives "1.front", matching the list row.
				intent.putExtra("photo_name", position+1+"."+ItemName);
				intent.putExtra("photo_url", photo_url);
				startActivity(intent);

			}

		});

	}

	/**
	 * A Handler built without a Looper binds to the thread that creates it. Field initialisers run
	 * on the UI thread here, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<ArrayList<AuthenticatioItem>> child = (ArrayList<ArrayList<AuthenticatioItem>>) msg.obj;
			adapter = new PhotoViewerAdapter(PhotoViewerActivity.this,child);
			list.setAdapter(adapter);
			// The count comes from tempList, so every repeated message shows the same total.
			tv_files.setText("本次认证共上传" + (tempList.size()) + "张图片");

			mProgressDialog.dismiss();
		}
	};

}
