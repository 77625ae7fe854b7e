/*
 * Shows one local image and lets the user delete the file behind it. onCreate binds the views,
 * reads the file path from the launching intent and loads the image through the shared image
 * loader. It then wires the back control and the delete button to onClick. Deleting goes through a
 * confirmation dialog that calls delPicFile. The back control only finishes, while the confirm
 * button and the hardware back key set result code 2 before finishing.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ChannalPhotoActivity extends BaseActivity implements View.OnClickListener{

	private TextView channalPhotoBackBtn;
	private ImageButton channal_pic_del;
	private ImageView channal_detail_picture;
	/**
	 * Decoding options: RGB_565 stores two bytes per pixel instead of four, so a large photo takes
	 * half the memory.
	 */
	private DisplayImageOptions options;
	/**
	 * Absolute file system path passed by the caller as the "picPath" extra; it is used both to
	 * display the image and to delete it.
	 */
	private String picPath;
	/**
	 * Confirmation dialog, built anew on each delete click; the inner button listeners reach it
	 * through this field.
	 */
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channal_photo);
		findViewById();
		initView();
		setListener();
	}

	private void findViewById() {
		channalPhotoBackBtn = (TextView)findViewById(R.id.channalPhotoBackBtn);
		channal_pic_del = (ImageButton)findViewById(R.id.channal_pic_del);
		channal_detail_picture = (ImageView)findViewById(R.id.channal_detail_picture);
	}
	private void initView(){
		// picPath has to be set here before the display call and before delPicFile, which builds a
		// File from it.
		picPath = getIntent().getStringExtra("picPath");
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();
		ImageLoader.getInstance().displayImage("file://"+picPath,channal_detail_picture,options);
		dialog = null;
	}
	
	private void setListener(){
		channalPhotoBackBtn.setOnClickListener(this);
		channal_pic_del.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channalPhotoBackBtn:
			this.finish();
			break;
		case R.id.channal_pic_del:
			LayoutInflater inflater = LayoutInflater.from(this);
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(true);
			// The dialog is shown first and only then given the custom layout, whose views are
			// looked up from the dialog's window.
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dial_dialog);
			TextView dial_dialog_content = (TextView) dialog.getWindow().findViewById(R.id.dial_dialog_content);
			Button dial_cancel = (Button) dialog.getWindow().findViewById(R.id.dial_cancel);
			Button dial_correct = (Button) dialog.getWindow().findViewById(R.id.dial_correct);
			dial_dialog_content.setText("确定删除照片？");
			dial_cancel.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					dialog.dismiss();
				}
			});					
			dial_correct.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					// delPicFile returns false when the path is missing, is a directory or cannot
					// be removed; in both branches the result code is 2 and the screen closes.
					boolean isDel = delPicFile();
					if(isDel){
						Toast.makeText(ChannalPhotoActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						setResult(2);
						finish();				
					}else{
						Toast.makeText(ChannalPhotoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						setResult(2);
						finish();	
						dialog.dismiss();
					}
			}
			});
			break;
		}			
	}
	
	
	/**
	 * Deletes picPath only when it names an existing regular file, and returns the result of
	 * File.delete; any other case returns false without trying.
	 */
	public boolean delPicFile(){
		boolean isDelSuc = false;
		File picfile = new File(picPath);
		if(picfile.isFile() && picfile.exists()){
			isDelSuc = picfile.delete();
		}
		return isDelSuc;		
	}

	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
          // The back key sets the same result code 2 as the delete path, so the caller receives
          // that code whether or not a photo was removed.
          if(keyCode==KeyEvent.KEYCODE_BACK){
        	  setResult(2);
          		finish();
          }
          return super.onKeyDown(keyCode, event);
      }	
	
}
