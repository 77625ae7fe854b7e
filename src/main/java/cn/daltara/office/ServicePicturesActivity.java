/*
 * Takes one photo with the camera app and saves it to a fixed folder on external storage. onCreate
 * reads the task, car, type and picture extras and builds a target file path from them. It creates
 * an empty file at that path and shows a floating label with the picture name. It then launches
 * the capture intent with that file as the output. onActivityResult deletes the empty placeholder
 * if the capture was not confirmed, then closes the label and finishes, so each launch of this
 * screen covers exactly one capture.
 */
package cn.daltara.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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

public class ServicePicturesActivity extends BaseActivity{
	 String fileName="";
	List<View> views=new ArrayList<View>();
	String picID;
	 String picName;
	 String CarNO;//车牌号
	 /**
	  * Set in onCreate and read back in onActivityResult, which uses it to find the placeholder
	  * file to clean up.
	  */
	 String mPhotoPath1="";
	 String PicType;
	 private String rootUrl=""+Environment.getExternalStorageDirectory();
	/**
	 * Only "0" and "6" add a timestamp to the file name, so each capture gets a new file; any
	 * other value reuses one fixed name, so a retake overwrites the earlier photo.
	 */
	String isUniqueness;//是否唯一
	String taskID;
	View floatView;
	TextView floatTextView;
	LinearLayout phote_linearlayout;
	Handler hand=new Handler();
	// 向照片栏添加一个 100x100 的 ImageView
	Runnable run=new Runnable() {
		@Override
		public void run() {
			ImageView img=new ImageView(ServicePicturesActivity.this);
			views.add(img);
			LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(100, 100);
			phote_linearlayout.addView(img, lp1);
		}
	};
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photograph);
		phote_linearlayout=(LinearLayout) findViewById(R.id.phote);
		Bundle bun = getIntent().getExtras();
		picID=bun.getString("picID");
		picName=bun.getString("picName");
		CarNO=bun.getString("CarNO");
		isUniqueness=bun.getString("isUniqueness");
		taskID=bun.getString("taskID");
			PicType=bun.getString("PicType");
		
		
	
		floatView = View.inflate(this, R.layout.photograph, null);// 实例化PopWindow的子view Layout
		floatTextView = (TextView) floatView.findViewById(R.id.floatTextView);// 实例化PopWindow的子view
		floatTextView.setText(picName);
		FloatingWindow.show(this, this.getWindow(), floatView);
		// Every touch on the label is forwarded to FloatingWindow and consumed by returning true,
		// so the label can be dragged without touches reaching views beneath it.
		floatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FloatingWindow.onTouchEvent(event, floatView);
				return true;
			}
		});
       
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		 String fil="";
		 String str = formatter.format(curDate);
	   // One folder per task, car and picture type; mkdirs creates missing parents, and its result
	   // is ignored.
	   File mPhotoFile1 =new File(rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/");
		mPhotoFile1.mkdirs();
		// With isUniqueness "0", the name is taskID-picID-picName-yyyyMMddHHmmss.jpg; otherwise it
		// is taskID-picID-picName.jpg.
		if("0".equals(isUniqueness)||"6".equals(isUniqueness))
		{
			fil=rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/"+taskID+"-"+picID+"-"+picName+"-"+str+".jpg";
		}
		else
		{
			fil=rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/"+taskID+"-"+picID+"-"+picName+".jpg";
		}
		
		mPhotoPath1=fil;
    	File mPhotoFile = new File(mPhotoPath1);
    	
		// The empty file exists before the camera writes to it; if creation fails, the error is
		// only printed.
		if(!mPhotoFile.exists()){
			try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri uri=null;//适配7.0的处理
		//判断Android版本
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
			//android7.0以前版本
			uri = Uri.fromFile(mPhotoFile);
		}else{
			//android7.0及以后版本
			uri = FileProvider.getUriForFile(ServicePicturesActivity.this,"cn.daltara.office.fileProvider", mPhotoFile);
		}
		
      
      
      String mode="2";
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//设置拍照后存储路径
      intent.putExtra("picID", picID);   //保存ID
      intent.putExtra("st", mode);
      // The RESULT_OK result carrying picID and mode "2" stands unless onActivityResult replaces
      // it with RESULT_CANCELED.
      this.setResult(Activity.RESULT_OK, intent);
      startActivityForResult(intent,1); //跳转到拍照界面
	}
		 @Override 
			protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
				super.onActivityResult(requestCode, resultCode, data); 
				// On cancel, the file is removed only when its size is 0, so a photo saved earlier
				// under the same fixed name survives a cancelled retake.
				if(resultCode !=Activity.RESULT_OK)
				{
					File mPhotoFile1 = new File(mPhotoPath1);
					try {
						int ms=(int)getFileSizes(mPhotoFile1);
						if (mPhotoFile1.exists()&&ms==0){
							mPhotoFile1.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		            
		            this.setResult(Activity.RESULT_CANCELED);
					}
					// Runs for every result code, not just cancels.
					FloatingWindow.close(ServicePicturesActivity.this);
		            this.finish();
		 	}
	   /**
	    * Returns the byte count reported by available() on a fresh stream. If the file is missing,
	    * it creates an empty one and returns 0, and the caller's exists-and-zero check then
	    * deletes it again.
	    */
	   public long getFileSizes(File f) throws Exception{   
		        long s=0;   
		        if (f.exists()) {   
		            FileInputStream fis = null;   
		            fis = new FileInputStream(f);   
		            s= fis.available();   
		        } else {   
		            f.createNewFile();  
		            System.out.println("");   
		        }   
		        return s;   
		    }     
	   
}
