/*
 * Prepares a file in external storage for a camera photo of one check item. It launches the system
 * camera to write into that file and shows the item name in a draggable floating view. onCreate
 * builds the file name from the CheckID, CarNO, itemid, ItemName and checkStep extras, creates the
 * directory and an empty file, then starts ACTION_IMAGE_CAPTURE with that file as EXTRA_OUTPUT.
 * onActivityResult closes the floating window and finishes. If the camera did not return
 * RESULT_OK, it first deletes the file when it is still empty and reports RESULT_CANCELED.
 */
package cn.daltara.office;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotographActivity extends BaseActivity {
	String fileName = "";

	List<View> views = new ArrayList<View>();

	String itemid;
	String CheckID;
	String ItemName;
	String checkStep;
	String CarNO;
	String mPhotoPath1 = "";
	private String rootUrl = "" + Environment.getExternalStorageDirectory();
	Handler hand = new Handler();
	LinearLayout phote_linearlayout;
	/**
	 * Each run adds a new 100x100 ImageView to phote_linearlayout and records it in views.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			ImageView img = new ImageView(PhotographActivity.this);
			views.add(img);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(100, 100);
			phote_linearlayout.addView(img, lp1);
		}
	};
	View floatView;
	TextView floatTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photograph);
		phote_linearlayout = (LinearLayout) findViewById(R.id.phote);
		Bundle bun = getIntent().getExtras();
		itemid = bun.getString("itemid");
		CheckID = bun.getString("CheckID");
		ItemName = bun.getString("ItemName");
		checkStep = bun.getString("checkStep");
		CarNO = bun.getString("CarNO");

		// This is a second, detached inflation of the same layout. Its floatTextView carries
		// ItemName and is handed to FloatingWindow. Returning true in onTouch consumes every
		// touch, so drags reach FloatingWindow.onTouchEvent.
		floatView = View.inflate(this, R.layout.photograph, null);
		floatTextView = (TextView) floatView.findViewById(R.id.floatTextView);
		floatTextView.setText(ItemName);
		FloatingWindow.show(this, getWindow(), floatView);
		floatView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				FloatingWindow.onTouchEvent(event, floatView);
				return true;
			}
		});

		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		// mkdirs creates any missing parent folders. Its false return for an existing folder is
		// ignored.
		new File(rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/").mkdirs();
		String fileName;
		// checkStep "0" adds "[must]" and no timestamp, so a retake reuses the same path. "6" adds
		// the timestamp and "[must]". "-1" adds only the timestamp. Any other value adds neither.
		// For example, CheckID 12, CarNO A1, itemid 3, ItemName Front and step "-1" give
		// huaaocheck/12-A1/12-3-Front-yyyyMMddHHmmss.jpg.
		if ("0".equals(checkStep)) {
			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + itemid + "-" + ItemName + "[must].jpg";
		} else if ("6".equals(checkStep)) {
			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + itemid + "-" + ItemName + "-" + strDate + "[must].jpg";
		} else if ("-1".equals(checkStep)) {
			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + itemid + "-" + ItemName + "-" + strDate + ".jpg";
		} else {
			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + itemid + "-" + ItemName +  ".jpg";
		}

		mPhotoPath1 = fileName;
		File mPhotoFile = new File(mPhotoPath1);
		// The empty file is created up front so that FileProvider can build a Uri for it, and so
		// that a cancelled shot can later be recognised by its zero size.
		if (!mPhotoFile.exists()) {
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String st = "1";
		Uri imageUri = null;
		// On newer APIs the content Uri comes from FileProvider. Its authority string must match
		// the provider declared in the manifest, or getUriForFile throws.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			imageUri = Uri.fromFile(mPhotoFile);
		} else {
			/**
			 * 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
			 */
			imageUri = FileProvider.getUriForFile(PhotographActivity.this,
					"cn.daltara.office.fileProvider", mPhotoFile);
		}
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
		// setResult uses this same camera intent, so the caller receives itemid, checkStep and
		// "st"="1" with RESULT_OK. That holds unless onActivityResult replaces the result with
		// RESULT_CANCELED.
		intent.putExtra("itemid", itemid);
		intent.putExtra("checkStep", checkStep);
		intent.putExtra("st", st);
		setResult(RESULT_OK, intent);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, and every return closes this screen. Only a zero-size file
		// is removed, so an earlier photo at a reused "0"-step path survives a cancel.
		if (resultCode != RESULT_OK) {
			File mPhotoFile = new File(mPhotoPath1);
			try {
				long s = getFileSizes(mPhotoFile);
				if (mPhotoFile.exists() && s == 0) {
					mPhotoFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			setResult(RESULT_CANCELED);
		}

		FloatingWindow.close(this);
		finish();
	}

	/**
	 * For a file that has not been read yet, available() reports its remaining length as an int. A
	 * missing file is created empty and 0 is returned.
	 */
	public long getFileSizes(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			size = fis.available();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		return size;
	}
}
