/*
 * Lists the photos saved for one task on external storage, shows them in a grid and uploads each
 * one as Base64 text, sent in chunks, then asks the server to confirm the count. onCreate binds
 * the views, and getImages checks the task folder on a background thread, then posts to mHandler,
 * whose data2View fills the grid. The upload button starts up to three UploadRunnable threads.
 * Each image whose last chunk is sent posts 100% to handlerProgress, which starts the image at
 * curMaxIndex, so a finished image hands its slot to the next. doneCount is shared by the worker
 * threads and picks the upload that sends message 11, which triggers the server count check.
 */
package cn.daltara.office;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.CommonFunction;
import cn.daltara.util.Config;
import cn.daltara.util.ImageFloder;
import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceImageUploadActivity extends Activity implements
		ListImageDirPopupWindow.OnImageDirSelected {

	private ProgressBar progressBar;
	private TextView tvTxt;
	private Button btnUpload;
	/**
	 * 存储文件夹中的图片数量
	 */
	private int mPicsSize;

	private GridView mGirdView;
	private MyAdapter mAdapter;
	/**
	 * 图片数量最多的文件夹
	 */
	private File mImgDir;
	/**
	 * 所有的图片
	 */
	private List<String> mImgs;

	private RelativeLayout idbottomly;
	// 图片的总数
	private TextView mImageCount;

	private ProgressDialog mProgressDialog;

	private ImageView title_iv;
	private TextView hiddenTextView;

	/**
	 * 存储文件夹的名字
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * Sum of the .jpg/.png/.jpeg files counted by the scan in getImages, written on the scan
	 * thread.
	 */
	int totalCount = 0;

	private int mScreenHeight;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	private Button btnAllSelected;

	private String PicType = new String();

	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private static final int MENU_SELECT_ALL = 0;
	private TextView mActionText;
	
	/**
	 * Index of the next image to start, which is also the number of uploads started so far. It is
	 * read and written only on the main thread: the upload click, handlerProgress and handler.
	 */
	private int curMaxIndex = 0;
	// 已结束的上传数，最后结束的一张报告给服务器
	private AtomicInteger doneCount = new AtomicInteger();

	/**
	 * Single HttpUtils instance used for the final count check in handler case 11.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * Filled in data2View and sent with the count check. getImages and UploadImage use local
	 * variables of the same name instead.
	 */
	String taskID = new String();
	String CarNO = new String();
	/**
	 * Root of external storage as a string. Every image folder is built below it under
	 * "huaaoservice".
	 */
	private String rootUrl = Environment.getExternalStorageDirectory() + "";

	// 转动dialog关闭消息
	private Handler mHandler = new Handler() {
		// Runs on the main thread, since the handler is created there with the activity. Any
		// message, whatever its what, closes the loading dialog and binds the folder to the grid.
		public void handleMessage(android.os.Message msg) {
			mProgressDialog.dismiss();

			// 为View绑定数据
			data2View();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; setFeatureInt then installs
		// the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.upload);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_upload);

		// 获取屏幕高度
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		// 初始化view
		initView();
		// initView must run before getImages, because getImages changes the visibility of
		// mGirdView, idbottomly and hiddenTextView.
		getImages();// 初始化数据
		initEvent();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mGirdView = (GridView) findViewById(R.id.upload_gridview);
		tvTxt = (TextView) findViewById(R.id.tvTxt);
		hiddenTextView = (TextView) findViewById(R.id.Hidden_textview);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnAllSelected = (Button) findViewById(R.id.btnAllSelected);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mImageCount = (TextView) findViewById(R.id.gTxt);
		idbottomly = (RelativeLayout) findViewById(R.id.id_bottom_ly);

		// 用于返回上一层
		title_iv = (ImageView) findViewById(R.id.title_upload_tv);
		// The title image works as a back button and just finishes this activity.
		title_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServiceImageUploadActivity.this.finish();
			}
		});
	}

	/**
	 * Rebuilds the folder from the intent extras as root/huaaoservice/<taskID>-<CarNO>/<PicType>/.
	 * For example, task 12, car A1 and type 3 give .../huaaoservice/12-A1/3/. This replaces
	 * whatever mImgDir the scan chose.
	 */
	private void data2View() {
		Bundle bun = this.getIntent().getExtras();
		taskID = bun.getString("taskID");
		CarNO = bun.getString("CarNO");
		PicType = bun.getString("PicType");
		mImgDir = new File(rootUrl + "/huaaoservice/" + taskID + "-" + CarNO
				+ "/" + PicType + "/");

		// Takes every entry in the folder, unfiltered, in the order File.list returns it, which is
		// not specified. Positions in this list serve as the upload order numbers.
		mImgs = Arrays.asList(mImgDir.list());

		Config.isLruCache = true;
		mAdapter = new MyAdapter(getApplicationContext(), mImgs,
				R.layout.grid_item, mImgDir.getAbsolutePath());
		mAdapter.viewList = new LinkedList<>();
		mGirdView.setAdapter(mAdapter);

		mImageCount.setText("共" + mImgs.size() + "张图片");

		mGirdView.setOnItemClickListener(new ItemClickListener());

		mAdapter.setIdel(true);

		// Tells the adapter it is idle only while the grid is at rest, and refreshes the grid when
		// scrolling stops.
		mGirdView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ServiceImageUploadActivity.this,
					iImageView.class);
			// Full path is the folder plus the file name at the tapped position; the bare name
			// goes along as "m".
			String mImg = "" + mImgDir + "/" + mImgs.get(position);
			intent.putExtra("mImg", mImg);
			intent.putExtra("m", mImgs.get(position));

			startActivity(intent);
			// Finishing here means the viewer does not return to this screen on back.
			ServiceImageUploadActivity.this.finish();
		}

	}

	/**
	 * 扫描本次任务的图片目录，扫描在子线程中运行
	 */
	private void getImages() {
		Bundle bun = this.getIntent().getExtras();
		String taskID = bun.getString("taskID");
		String CarNO = bun.getString("CarNO");
		PicType = bun.getString("PicType");

		final String path = rootUrl + "/huaaoservice/" + taskID + "-" + CarNO
				+ "/" + PicType + "/";
		File file = new File(path);

		// Storage state is checked before any folder access. If it is not mounted, the method
		// toasts and leaves the grid untouched.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		if (file.exists()) {
			mGirdView.setVisibility(View.VISIBLE);
			idbottomly.setVisibility(View.VISIBLE);
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

			new Thread(new Runnable() {

				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ServiceImageUploadActivity.this
							.getContentResolver();
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png" },
							MediaStore.Images.Media.DATE_MODIFIED);
					Log.e("TAG", mCursor.getCount() + "");
					// Each cursor row builds the same File from path, so only the first row gets
					// past the mDirPaths check and records a folder; later rows do nothing. If the
					// query returns no rows, no folder is recorded, but the message is still sent.
					while (mCursor.moveToNext()) {
						File parentFile = new File(path);
						if (parentFile == null) {
							continue;
						}
						String dirPath = parentFile.getAbsolutePath();
						if (!mDirPaths.contains(dirPath)) {
							mDirPaths.add(dirPath);
							// 初始化imagefloder
							ImageFloder imageFloder = new ImageFloder();
							imageFloder.setDir(dirPath);
							imageFloder.setFirstImagePath(path);
							// Counts only names ending exactly in .jpg, .png or .jpeg, so the
							// match is case-sensitive.
							int picSize = parentFile
									.list(new FilenameFilter() {
										@Override
										public boolean accept(File dir,
												String filename) {
											if (filename.endsWith(".jpg")
													|| filename.endsWith(".png")
													|| filename
															.endsWith(".jpeg"))
												return true;
											return false;
										}
									}).length;
							totalCount += picSize;

							imageFloder.setCount(picSize);
							mImageFloders.add(imageFloder);
							// Keeps the folder with the most images in mImgDir and its count in
							// mPicsSize.
							if (picSize > mPicsSize) {
								mPicsSize = picSize;
								mImgDir = parentFile;
							}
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
			hiddenTextView.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "本次认证您还没有拍摄图片！",
					Toast.LENGTH_LONG).show();
		}
	}

	private void initEvent() {
		/**
		 * 开始上传图片
		 */
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the upload and select-all buttons while uploading; handler shows btnUpload
				// again only on a failed or mismatched count check.
				btnUpload.setVisibility(View.GONE);
				btnAllSelected.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tvTxt.setVisibility(View.VISIBLE);
				// Reset so that a repeated upload counts finished images from zero against
				// mImgs.size().
				doneCount.set(0);
				String path = mImgDir.getAbsolutePath();

				// 最多同时上传3张图片
				if(mImgs.size() < 3){
					curMaxIndex = mImgs.size();
				}else{
					curMaxIndex = 3;
				}
				// Starts min(3, size) uploads with order numbers 0 to curMaxIndex−1;
				// handlerProgress continues from curMaxIndex.
				for (int i = 0; i < curMaxIndex; i++) {
					String photoname = mImgs.get(i);
					String tempPath = path + "/" + photoname;
					
					String ItemID;
					String name = null;
					// The file name must contain at least one "-", because spStr[1] is read
					// without a check. "T1-I2-x-99.jpg" (4 parts) gives name "T1-I2-99.jpg",
					// "T1-I2-x.jpg" (3 parts) gives "T1-I2.jpg", and any other count leaves name
					// null.
					String[] spStr = photoname.split("-");

					ItemID = spStr[1].trim();
					String taskID = spStr[0].trim();

					if (spStr.length == 4) {
						String tm = spStr[3];
						name = taskID + "-" + ItemID + "-" + tm;
					} else if (spStr.length == 3) {
						name = taskID + "-" + ItemID + ".jpg";
					}

					new Thread(new UploadRunnable(tempPath, i, ItemID, name))
							.start();
				}

			}
		});

		/**
		 * 全选/全不选
		 */
		btnAllSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument passed depends on the current label, and the label then flips
				// between the two texts.
				if (btnAllSelected.getText().equals("全选")) {
					mAdapter.AllSelected(0);
					btnAllSelected.setText("全不选");
				} else {
					mAdapter.AllSelected(1);
					btnAllSelected.setText("全选");
				}
			}
		});
	}

	/**
	 * Runs on an upload thread. It splits the Base64 text into ceil(length / 409,600) chunks and
	 * posts them in order, reporting progress after each. For example, 1,000,000 chars give 2 full
	 * chunks plus remainder 180,800, so 3 posts: [0,409600), [409600,819200) and [819200,end). An
	 * empty string gives pageSize 0, so nothing is posted and no 100% message is sent, but
	 * doneCount still advances.
	 */
	private void UploadImage(int order, String imageStr,
			String ItemID, String name) {
		
		Bundle bun = this.getIntent().getExtras();
		String taskID = bun.getString("taskID");
		
		int oneUploadSize = 100 * 4 * 1024;

		int remainder = imageStr.length() % oneUploadSize;
		// 获取上传总次数
		int pageSize = 0;

		Log.d("ywdemo", "总大小:" + String.valueOf(imageStr.length()));

		// 获取上传总次数
		if (remainder == 0) {
			pageSize = imageStr.length() / oneUploadSize;
		} else {
			pageSize = (imageStr.length() / oneUploadSize) + 1;
		}
		for (int i = 1; i <= pageSize; i++) {
			Log.d("ywdemo", "上传序号:" + i);

			// PicType picks the service: "3" and "4" each have their own method on
			// RPostRequestHelper, and any other type goes through ServicePostRequestHelper. Only
			// the last chunk is cut with substring(start) to take the remainder.
			if ("3".equals(PicType)) {
				if (i == pageSize) {
					NetUtil.RPostRequestHelper("http://upload.example/UploadService.asmx/RUploadImage",
							imageStr
									.substring((i - 1) * oneUploadSize),
							i, pageSize, String.valueOf(imageStr.length()),
							String.valueOf(order), taskID, ItemID, name,
							"YOUR_UPLOAD_KEY");
				} else {
					NetUtil.RPostRequestHelper("http://upload.example/UploadService.asmx/RUploadImage",
							imageStr.substring((i - 1) * oneUploadSize,
									((i - 1) * oneUploadSize) + oneUploadSize),
							i, pageSize, String.valueOf(imageStr.length()),
							String.valueOf(order), taskID, ItemID, name,
							"YOUR_UPLOAD_KEY");
				}
			}else if ("4".equals(PicType)){
				if (i == pageSize) {
					NetUtil.RPostRequestHelper("http://upload.example/UploadService.asmx/UploadServiceTaskImg",
							imageStr
									.substring((i - 1) * oneUploadSize),
							i, pageSize, String.valueOf(imageStr.length()),
							String.valueOf(order), taskID, ItemID, name,
							"YOUR_UPLOAD_KEY");
				} else {
					NetUtil
							.RPostRequestHelper("http://upload.example/UploadService.asmx/UploadServiceTaskImg",
									imageStr.substring((i - 1) * oneUploadSize,
											((i - 1) * oneUploadSize)
													+ oneUploadSize), i,
									pageSize, String.valueOf(imageStr.length()),
									String.valueOf(order), taskID, ItemID, name,
									"YOUR_UPLOAD_KEY");
				}
			} else {
				if (i == pageSize) {
					NetUtil.ServicePostRequestHelper(
									imageStr
											.substring((i - 1) * oneUploadSize),
									i, pageSize,
									String.valueOf(imageStr.length()),
									String.valueOf(order), taskID, ItemID, name,
									"YOUR_UPLOAD_KEY");
				} else {
					NetUtil.ServicePostRequestHelper(
									imageStr.substring((i - 1) * oneUploadSize,
											((i - 1) * oneUploadSize)
													+ oneUploadSize), i,
									pageSize, String.valueOf(imageStr.length()),
									String.valueOf(order), taskID, ItemID, name,
									"YOUR_UPLOAD_KEY");
				}
			}

			Log.d("ywdemo", String.valueOf(((double) i / (float) pageSize) * 100));
			Message msg = new Message();
			msg.what = order;
			Bundle bundle = new Bundle();
			// Percent of chunks sent for this image, with msg.what holding its order. With 3
			// chunks the values are 33, 66 and 100, and only the final chunk reaches 100.
			bundle.putInt("progressValue", (int) (((double) i / (float) pageSize) * 100));
			msg.setData(bundle);
			handlerProgress.sendMessage(msg);
		}

		// 如果所有图片上传完、就报告给服务器
		if (doneCount.incrementAndGet() == mImgs.size()) {
			handler.sendEmptyMessage(11);
		} else {// 更新当前上传状态、
			handler.sendEmptyMessage(22);
		}

	}

	/**
	 * Created on the main thread, so UI updates here are allowed. 11 means every image is done and
	 * the server count is checked; 22 means an image finished and progress is updated.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:					
				// 所有图片已上传完、通知服务器，核对已上传的图片数量
				RequestParams params = new RequestParams();
				params.addBodyParameter("taskid", taskID);
				params.addBodyParameter("picType", PicType);
				
				// args is computed by Key.getAppKey from the same taskID and PicType values sent
				// in the request.
				params.addBodyParameter("args", Key.getAppKey(new String[] {taskID,PicType}));
				http.send(HttpRequest.HttpMethod.POST, Config.CHECK_PICNUM,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								btnUpload.setVisibility(View.VISIBLE);
								progressBar.setProgress(0);
								progressBar.setVisibility(View.GONE);
								Toast.makeText(ServiceImageUploadActivity.this, curMaxIndex
										+ "网络不稳定", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// 如果返回所有都上传完
								String result = responseInfo.result;
								// The server reply must parse as an integer equal to the local
								// image count. If it does, the screen closes; otherwise the user
								// is asked to upload again.
								if (Integer.parseInt(result) == mImgs.size()) {
									Toast.makeText(ServiceImageUploadActivity.this,
											curMaxIndex + "张图片上传成功",
											Toast.LENGTH_LONG).show();
									tvTxt.setText(curMaxIndex + "张图片上传成功");
									// 更新进度条、
									float ratio = (float) curMaxIndex
											/ mImgs.size();
									progressBar.setProgress((int) (ratio * 100));
									tvTxt.setVisibility(View.VISIBLE);
									finish();
								} else {// 上传出现丢包现象、强制重传
									btnUpload.setVisibility(View.VISIBLE);
									progressBar.setProgress(0);
									progressBar.setVisibility(View.GONE);
									Toast.makeText(ServiceImageUploadActivity.this,
											"图片未完全上传，请重传",Toast.LENGTH_LONG).show();
								}
							}
						});
				break;
			case 22:
				// Progress uses uploads started, not finished: 4 started of 10 gives 40.
				float ratio = (float) curMaxIndex / mImgs.size();
				progressBar.setProgress((int) (ratio * 100));
				tvTxt.setText("正在上传第" + curMaxIndex + "张图片," + "共"
						+ mImgs.size() + "张图片");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main-thread handler that feeds the upload queue. Only a 100% value for any image starts
	 * another one, so partial progress messages are only logged.
	 */
	Handler handlerProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//msg.what 为当前上传图片的序号
			Log.d("ywdemo", "当前值:" + String.valueOf(msg.what));
			if (msg.getData().getInt("progressValue") == 100) {
				if (curMaxIndex < mImgs.size()) {
					String path = mImgDir.getAbsolutePath();
					
					String photoname = mImgs.get(curMaxIndex);
					String tempPath = path + "/" + photoname;
										
					String ItemID;
					String taskID;
					String name = null;
					String[] spStr = photoname.split("-");

					ItemID = spStr[1].trim();
					taskID = spStr[0].trim();

					if (spStr.length == 4) {
						String tm = spStr[3];
						name = taskID+ "-"+ ItemID + "-" + tm;
					} else if (spStr.length == 3) {
						name = taskID + "-" + ItemID + ".jpg";
					}
					
					// Post-increment passes the current index as the order, then advances
					// curMaxIndex, so every image is started once.
					new Thread(new UploadRunnable(tempPath,curMaxIndex++, ItemID, name)).start();
				}
			}
		}

	};

	/**
	 * Worker for one image: it decodes the file, encodes it as Base64 and hands it to UploadImage
	 * on this same thread.
	 */
	class UploadRunnable implements Runnable {
		String path;
		int order;
		String ItemID;
		String Name;

		UploadRunnable(String pathStr, int order, String ItemID, String name) {
			this.path = pathStr;
			this.order = order;
			this.ItemID = ItemID;
			this.Name = name;
		}

		public void run() {
			// Gives this worker thread a Looper of its own; it is quit and run at the end so the
			// thread can finish.
			Looper.prepare();  			
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving decode
				// memory; inSampleSize 1 keeps full resolution.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;				
				opt.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeFile(path, opt);				
				
				Log.d("ywdemo", "取文件成功");
				String str = CommonFunction.bitmapToBase64(bitmap);
				// The bitmap is recycled only after encoding, since the Base64 string already
				// holds its data.
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
				
				Log.d("ywdemo", "转换为base64成功");
				
				Log.d("ywdemo", "开始上传图片长度为:" + str.length());

				UploadImage(this.order, str, this.ItemID, this.Name);
			} catch (Exception ex) {
				try {
					ex.printStackTrace();
				} catch (Exception e) {
					Log.d("ywdemo", "处理异常");
					e.printStackTrace();
				}
				// 本张失败：仍启动下一张，最后结束的一张报告给服务器
				Message msg = handlerProgress.obtainMessage(this.order);
				msg.getData().putInt("progressValue", 100);
				handlerProgress.sendMessage(msg);
				handler.sendEmptyMessage(doneCount.incrementAndGet() == mImgs.size() ? 11 : 22);
			}
					
			// Quitting before loop makes Looper.loop return at once, so run ends instead of
			// blocking.
			Looper.myLooper().quitSafely();
			Looper.loop();
			
		}
	}

	/**
	 * Called by ListImageDirPopupWindow. The folder argument is not read; the folder comes from
	 * the MemberID extra, and files ending in .jpg, .png, .jpeg or .bmp are listed into a new
	 * adapter.
	 */
	@Override
	public void selected(ImageFloder floder) {
		// 会员编号
		Bundle bun = this.getIntent().getExtras();
		String MemberID = bun.getString("MemberID");
		mImgDir = new File(rootUrl + "/huaaoservice/" + MemberID + "/");
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")
						|| filename.endsWith(".jpeg")
						|| filename.endsWith(".bmp"))
					return true;
				return false;
			}
		}));

		mAdapter = new MyAdapter(getApplicationContext(), mImgs,
				R.layout.grid_item, mImgDir.getAbsolutePath());
		mGirdView.setAdapter(mAdapter);

	}
}
