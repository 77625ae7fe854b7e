/*
 * Test screen that downloads one image over HTTP, shows it, stores its bytes in SQLite and reads
 * it back, one stage per button tap. Three flags hold the stage. isDownload starts true, and the
 * handler's DOWNLOAD_FINISH case clears it and sets isSave. The next tap saves and switches to
 * isLoadFromDB, and any later tap loads record 1. The download runs on a background thread, and
 * getBitmap fills photoByte as a side effect. The save step writes those bytes, so it depends on
 * that side effect.
 */
package cn.daltara.office;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.Photo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TestActivity extends BaseActivity {
	private static final int DOWNLOAD_FINISH = 0x58;
	private Bitmap mBitmap;
	//存放photo的字节数组
	private byte[] photoByte;
	private ImageView mImageView;
	private Button mButton;
	
	private boolean isDownload = true;
	private boolean isSave = false;
	private boolean isLoadFromDB = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
		mButton = (Button)findViewById(R.id.button);
		mButton.setOnClickListener(new ButtonOnClickListener());
		
		mImageView = (ImageView)findViewById(R.id.imageView);
	}
	
	/**
	 * Runs on the main thread, so the image and button text are updated here rather than on the
	 * download thread. It moves the stage from download to save after each download attempt.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				mImageView.setImageBitmap(mBitmap);
				mButton.setText("\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\ufffd\ufffdSQLite");
				isDownload = false;
				isSave = true;
				break;
			}
		}
	};
	/**
	 * 下载图片并返回Bitmap对象
	 */
	public Bitmap getBitmap(String imagePath) {
		// Any exception or a status other than 200 yields null.
		try {
			URL imageUrl = new URL(imagePath);
			HttpURLConnection connection = (HttpURLConnection) imageUrl
					.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			Integer responseCode = connection.getResponseCode();
			if (connection.getResponseCode() == 200) { // 请求成功返回200
				InputStream inputStream = connection.getInputStream();
				photoByte = readResource(inputStream);
				// photoByte keeps the raw downloaded bytes, so the save step stores them as they
				// were without re-encoding the bitmap.
				return BitmapFactory.decodeByteArray(photoByte,0,photoByte.length);
			}
		} catch (Exception e) {
		}
		return null;
	}

	
	/**
	 * Copies the stream into memory 1024 bytes at a time until read returns -1, then closes it. On
	 * any exception the result is null.
	 */
	public byte[] readResource(InputStream input){
		 byte[] byteData = null;  
	        try{  
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	             
	            byte[] buf = new byte[1024];  
	            int len;  
	            while ((len = input.read(buf)) != -1) {  
	                baos.write(buf, 0, len);  
	            }  
	            input.close();  
	            baos.close();  
	            byteData = baos.toByteArray(); 
	        }  
	        catch(Exception e){  
	             
	        }  
	        return byteData; 
	}
	
	
	/**
	 * 下载按钮的事件
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The download is asynchronous, so on the first tap isSave is still false and the save
			// branch below does not run. Saving happens on a later tap, after the handler has
			// switched the flags.
			if(isDownload){
				new Thread() {
					public void run() {
						mBitmap = getBitmap("http://192.168.1.104/DaltaraService/Images/micon/502235dae3d4b.jpg");
						handler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				}.start();
			}
		
			if(isSave){
				DBHelper dbHelper = DBHelper.getDBHelperInstance(TestActivity.this);
				// The same bytes go to photo record 1 and to the icons of three fixed menu ids.
				Photo photo = new Photo(1,mBitmap);
				dbHelper.save(photo,photoByte);
				dbHelper.UpdateMenuImgIcon("1801",photoByte);
				dbHelper.UpdateMenuImgIcon("1802",photoByte);
				dbHelper.UpdateMenuImgIcon("1702",photoByte);
				isLoadFromDB = true;
				isSave = false;
				mButton.setText("\ufffd\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\u043c\ufffd\ufffd\ufffdbitmap");
				mImageView.setImageBitmap(null);
			}else if(isLoadFromDB){
				DBHelper dbHelper = DBHelper.getDBHelperInstance(TestActivity.this);
				Photo photo = dbHelper.find(1);
				mImageView.setImageBitmap(photo.getPhoto());
				
			}
		}
	}
		
}
