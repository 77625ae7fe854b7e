/*
 * Shows, in a grid, the photo files stored in an external-storage folder whose name is built from
 * the "CheckID" and "CarNO" extras of the launching intent. onCreate binds the views, then
 * getImages checks that storage is mounted and the folder exists before showing a progress dialog.
 * A short-lived thread posts one message to mHandler, which runs on the main thread, closes the
 * dialog and calls data2View to list the folder and attach a SeeAdpter. Scroll events switch the
 * adapter's idle flag so that real images load only once the grid stops moving, and tapping a cell
 * opens iImageView for that file and closes this screen.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.Config;
import cn.daltara.util.ImageFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SeeActivity extends Activity {
	private TextView hiddenseetextview;
	private GridView mGirdView;
	private TextView mImageCount;
	SeeAdpter mAdapter;
	private ProgressDialog mProgressDialog;
	private File mImgDir;
	private List<String> mImgs;
	private int mPicsSize;
	private HashSet<String> mDirPaths = new HashSet<String>();
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	private ImageView title_iv;
	int totalCount = 0;
	/**
	 * Root of external storage as a string; getImages and data2View both append
	 * "/huaaocheck/<CheckID>-<CarNO>/" to it, so the two methods must build the same folder path.
	 */
	private String rootUrl = ""+Environment.getExternalStorageDirectory();//sd卡根目录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.see);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_see);
	
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Initialize view.
		initView();
		// Must follow initView, because getImages touches mGirdView and hiddenseetextview.
		getImages();
	}
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. The message code is ignored, and it relies on
	 * getImages having already set mProgressDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mProgressDialog.dismiss();
			data2View();
		}
	};
	private void initView() {
		mGirdView = (GridView) findViewById(R.id.see_gridview);
		mImageCount = (TextView) findViewById(R.id.sTxt);
		hiddenseetextview=(TextView) findViewById(R.id.Hidden_see_textview);
		title_iv = (ImageView) findViewById(R.id.title_see_tv);
		title_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}

	@SuppressLint("SdCardPath")
	private void data2View() {
		// The launching intent must carry extras; a null bundle here would throw.
		Bundle bun = getIntent().getExtras(); 
    	String CheckID = bun.getString("CheckID");
    	String CarNO = bun.getString("CarNO");
		mImgDir = new File(rootUrl+"/huaaocheck/" + CheckID + "-"
				+ CarNO + "/");
		// list() gives bare file names, which are later joined to the directory path.
		// Arrays.asList wraps them in a fixed-size list whose positions match the grid positions
		// used by ItemClickListener.
		mImgs = Arrays.asList(mImgDir.list());
		Config.isLruCache = true;
		mAdapter = new SeeAdpter(getApplicationContext(), mImgs,
				R.layout.see_item, mImgDir.getAbsolutePath());
		mAdapter.viewList = new LinkedList<>();
		mGirdView.setAdapter(mAdapter);
		mImageCount.setText("本次认证共"+mImgs.size()+"张图片");
		// Set the click listener for the gridview.
		mGirdView.setOnItemClickListener(new ItemClickListener());
		// When the gridview is idle, we'll load bitmap.
		mAdapter.setIdel(true);
		mGirdView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// When the grid becomes idle, notifyDataSetChanged makes the adapter bind the
				// visible cells again with the idle flag set, so their real images load. While the
				// user is touching or flinging the grid, cells only get the placeholder.
				if (scrollState == SCROLL_STATE_IDLE) {
					mAdapter.setIdel(true);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setIdel(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	@SuppressLint("SdCardPath")
	private void getImages() {
    	Bundle bun = getIntent().getExtras(); 
    	String CheckID = bun.getString("CheckID");
    	String CarNO = bun.getString("CarNO");
    	
		String path = rootUrl+"/huaaocheck/" + CheckID + "-"
				+ CarNO + "/";
		File file = new File(path);
		// With no mounted storage, only a toast is shown, and the grid and dialog are never set
		// up.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		} else if(file.exists()){
			// Open the gridview.
			mGirdView.setVisibility(View.VISIBLE);
			// Open the progress dialog.
			mProgressDialog = ProgressDialog.show(SeeActivity.this, null, "正在加载...");
			// The thread does no work itself; it only posts to mHandler, so the folder is listed
			// on the main thread inside data2View. The 0x110 code is never checked.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0x110);
				}
			}).start();
		}else{
			// A missing folder means no photos were taken, so the hidden notice is revealed
			// instead of the grid.
			hiddenseetextview.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "本次认证您还没有拍摄图片！",
					Toast.LENGTH_LONG).show();	
			return;
		}
	}

	
	 class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(SeeActivity.this,iImageView.class);
			// Builds the full path from the folder and the file name at the tapped position, while
			// "m" carries the bare name. finish() means going back from the viewer does not return
			// to this grid.
			String mImg = mImgDir + "/" + mImgs.get(position);
			intent.putExtra("mImg",mImg);
			intent.putExtra("m",mImgs.get(position));
			startActivity(intent);
			finish();
		}
	}
}
