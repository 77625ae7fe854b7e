/*
 * Lists every JPEG and PNG image known to the MediaStore, newest first, in a grid so that the user
 * can pick some. getImages shows a progress dialog and queries on a worker thread. It then hands
 * the path list to mHandler in a SCAN_OK message, and mHandler builds the SelectImgAdapter on the
 * main thread. The selected click handler returns the chosen paths under "path_list" with
 * RESULT_OK, while the title image returns result code BACK with no paths.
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
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 读取SD所有图片
 */
@SuppressLint("HandlerLeak")
public class SelectImgActivity extends Activity {

	private GridView mGridView;
	private static final int SCAN_OK = 1;
	private ProgressDialog mProgressDialog;
	private SelectImgAdapter adapter;
	private ImageView title_iv;
	/**
	 * Has the value 0, the same as Activity.RESULT_CANCELED, so a caller sees the back tap as a
	 * cancel.
	 */
	protected static final int BACK=0;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// 关闭进度条
				mProgressDialog.dismiss();

				// The unchecked cast relies on the worker thread putting a List<String> into
				// msg.obj.
				adapter = new SelectImgAdapter(SelectImgActivity.this,
						(List<String>) msg.obj, mGridView);

				mGridView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.show_image_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_img_select);
		mGridView = (GridView) findViewById(R.id.child_grid);
		title_iv=(ImageView) findViewById(R.id.title_img_tv);
		// If storage is not mounted, no dialog or scan starts and adapter stays null, so selected
		// does nothing.
		getImages();			
		
		title_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SelectImgActivity.this,
						SelectPicTypeActivity.class);
				setResult(BACK, intent);
				finish();
			}
		});
	}
	
	/**
	 * 获取图片
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> img_path = new ArrayList<String>();

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SelectImgActivity.this
						.getContentResolver();

				// The two "?" placeholders take the two MIME types in order, joined by "or".
				// Sorting by DATE_MODIFIED desc puts the most recently changed image first.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				// The DATA column holds each image's file path on disk.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					img_path.add(path);
				}
				// The cursor is closed before the message is sent, so only the plain path list
				// crosses to the main thread.
				mCursor.close();

				Message msg = Message.obtain();
				msg.obj = img_path;
				msg.what = SCAN_OK;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 选择按钮事件
	 * @param v
	 */
	public void selected(View v){	
		// Guards against a tap before the scan has finished or when no scan ran.
		if (adapter == null)
			return;
		ArrayList<String> arrayList_out = adapter.getSelectItems();
		 Intent intent = new Intent(this, SelectPicTypeActivity.class);
		 intent.putStringArrayListExtra("path_list", arrayList_out);
	 	setResult(RESULT_OK, intent);
	 	finish();

	}
}
