/*
 * Shows, as a grid, the photos that the capture screen saved for one task, car and picture type.
 * getImages checks storage and the folder, then scans on a worker thread. The thread walks
 * MediaStore jpeg/png rows but maps each row to the same fixed folder, so the HashSet lets only
 * the first row count that folder's image files. When done, it sends message 0x110 to mHandler on
 * the main thread. The handler hides the progress dialog and calls data2View, which lists the
 * folder, binds the names to SeeAdpter and wires scroll and click handling. A tap opens iImageView
 * with the chosen file and closes this grid.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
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
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ServiceViewImageActivity extends Activity {
	private GridView mGirdView;
	SeeAdpter mAdapter;
	/** 存储文件夹中的图片数量 */
	private int mPicsSize;
	/** 图片数量最多的文件夹 */
	private File mImgDir;
	/** 所有的图片 */
	private List<String> mImgs;
	private TextView mImageCount;
	/** 临时的辅助类，用于防止同一个文件夹的多次扫描 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	private ProgressDialog mProgressDialog;
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	private TextView hiddenseetextview;
	private ImageView title_iv;
	/**
	 * Sum of the suffix-filtered file counts; written only by the scan thread.
	 */
	int totalCount = 0;
	/**
	 * Same root as the capture screen, so the folder path below matches where photos were saved.
	 */
	private String rootUrl=""+Environment.getExternalStorageDirectory();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.see);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_see);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		initView();
		// Must follow initView, because getImages touches mGirdView and hiddenseetextview.
		getImages();
	}

	private void initView() {
		mGirdView = (GridView) findViewById(R.id.see_gridview);
		mImageCount = (TextView) findViewById(R.id.sTxt);
		hiddenseetextview=(TextView) findViewById(R.id.Hidden_see_textview);
		title_iv=(ImageView) findViewById(R.id.title_see_tv);
		title_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
	 */
	@SuppressLint("SdCardPath") private void getImages() {
		
		Bundle bun = getIntent().getExtras();
		String taskID=bun.getString("taskID");
		String CarNO=bun.getString("CarNO");
		String PicType=bun.getString("PicType");
		// Built from the same extras and format as the capture screen's folder:
		// root/huaaoservice/taskID-CarNO/PicType/.
		String path=rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/";
		final String path2=path;
	
		 File file = new File(path);
		// Without mounted external storage, a toast is shown and no dialog or thread is started.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing folder means nothing was captured yet, so the hint text is shown instead of
		// starting a scan.
		if (file.exists()) {
			mGirdView.setVisibility(View.VISIBLE);
			// 显示进度条
			mProgressDialog = ProgressDialog.show(this, null, "");
			// The progress dialog is assigned before this thread starts, so the handler can always
			// dismiss it.
			new Thread(new Runnable() {
 
				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ServiceViewImageActivity.this.getContentResolver();
					// 只查询jpg和png的图片
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_MODIFIED);
					Log.e("TAG", mCursor.getCount() + "");
					while (mCursor.moveToNext()) {
						// 获取该图片的父路径名
						File parentFile = new File(path2);
						if (parentFile ==null)
							continue;
						String dirPath = parentFile.getAbsolutePath();
						// 利用一个HashSet防止多次扫描同一个文件夹
						if (mDirPaths.contains(dirPath)) {
							continue;
						}
						// Every row yields path2, so after the first row every later row is
						// skipped here. If MediaStore has no jpeg/png rows at all, the loop body
						// never runs and no folder is recorded.
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						ImageFloder imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path2);
						// The suffix match is case-sensitive: "a.JPG" is not counted, while
						// "a.jpg" and "a.jpeg" are.
						int picSize = parentFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (filename.endsWith(".jpg")
										|| filename.endsWith(".png")
										|| filename.endsWith(".jpeg"))
									return true;
								return false;
							}
						}).length;
						totalCount += picSize;
						imageFloder.setCount(picSize);
						mImageFloders.add(imageFloder);

				
						// mPicsSize starts at 0, so a folder with no matching files never becomes
						// mImgDir here.
						if (picSize > mPicsSize) {
							mPicsSize = picSize;
							mImgDir = parentFile;
						}
						
					}
					mCursor.close();
					// 扫描完成，辅助的HashSet也就可以释放内存了
					mDirPaths = null;
					// 通知Handler扫描图片完成
					mHandler.sendEmptyMessage(0x110);

				}
			}).start();
		} else {
			hiddenseetextview.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "本次认证您还没有拍摄图片！", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 为View绑定数据
	 */
	@SuppressLint("SdCardPath") private void data2View() {
		Bundle bun = getIntent().getExtras();
		String taskID=bun.getString("taskID");
		String CarNO=bun.getString("CarNO");
		String PicType=bun.getString("PicType");
		
		mImgDir =new File(rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/");
		 
		// Lists every entry in the folder without the suffix filter, so the grid and the count
		// shown can include non-image files the scan did not count.
		mImgs = Arrays.asList(mImgDir.list());
		
		Config.isLruCache=true;	
		mAdapter=new SeeAdpter(this.getApplicationContext(), mImgs,R.layout.see_item, mImgDir.getAbsolutePath());
		
		// A fresh empty list on each bind, replacing any views tracked by an earlier adapter.
		mAdapter.viewList=new LinkedList<>();
		mGirdView.setAdapter(mAdapter);
		mImageCount.setText(mImgs.size()+"");
		mGirdView.setOnItemClickListener(new ItemClickListener());
		// Starts idle so the first screen of cells is drawn. Drag and fling clear the flag, and
		// returning to idle sets it again and calls notifyDataSetChanged so visible cells rebind.
		mAdapter.setIdel(true);
		mGirdView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动停止
					mAdapter.setIdel(true);
					mAdapter.notifyDataSetChanged();

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拖动中
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				{
					mAdapter.setIdel(false);
				}
					break;
				}
			}

			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 数据获取完成后发送Handler
	 */
	private Handler mHandler = new Handler() {
		// Ignores msg.what, so any message triggers binding. The Handler is created with the
		// activity on the main thread, so data2View runs there.
		@Override
		public void handleMessage(Message msg) {
			// 隐藏掉进度条
			mProgressDialog.dismiss();
			data2View();
			
		}
	};
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
														// the click happened.
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter.
				long id // The row id of the item that was clicked.
		) {
			Intent intent = new Intent(ServiceViewImageActivity.this, iImageView.class);

			// For example, mImgDir ".../PicType" and name "T1-5-front.jpg" give
			// ".../PicType/T1-5-front.jpg". The full path goes out as "mImg" and the bare name as
			// "m", and finish means Back from the viewer does not return to this grid.
			String mImg = mImgDir + "/" + mImgs.get(position);
	
			intent.putExtra("mImg", mImg);
			intent.putExtra("m", mImgs.get(position));
			ServiceViewImageActivity.this.startActivity(intent);
                  ServiceViewImageActivity.this.finish();
		}

	}

}
