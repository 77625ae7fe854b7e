/*
 * Shows the image files of a folder whose path arrives in the "file" intent extra, as a grid with
 * a count caption. onCreate builds the views and calls getImages. getImages checks external
 * storage and the folder, then scans on a worker thread while a progress dialog shows. The scan
 * fills totalCount and the folder list, and its message to mHandler brings control back to the
 * main thread, where the dialog is dismissed and data2View binds the folder's entries to the grid.
 * Tapping a cell opens iImageView with that file and closes this screen.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.ImageFloder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class LocalPictureActivity extends Activity 
{
	/**
	 * Directory paths already turned into an ImageFloder during the scan, so each folder is
	 * counted once.
	 */
	private HashSet<String> mDirPaths=new HashSet<String>();
	private List<ImageFloder> mImageFloders=new ArrayList<ImageFloder>();
	/**
	 * Sum of matching image files found by the scan; it is written on the worker thread and read
	 * by data2View only after the handler message arrives.
	 */
	int totalCount=0;
	private TextView hiddenseetextview;
	private ImageView local_picture_tv;
	private GridView mGirdView;
	private TextView mImageCount;
	private ProgressDialog mProgressDialog;
	private File mImgDir;
    private List<String> mImgs;
    @SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			data2View();
		};
	};
	
	/**
	 * Largest per-folder image count seen so far; mImgDir follows the folder that holds it.
	 */
	private int mPicsSize;
	SeeAdpter mAdapter;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.see);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        		R.layout.local_picture_top);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        initView();
        getImages();

    }
 
	private void initView() 
	{
        mGirdView = (GridView) findViewById(R.id.see_gridview);
        mImageCount=(TextView) findViewById(R.id.sTxt);
        hiddenseetextview=(TextView) findViewById(R.id.Hidden_see_textview);
        local_picture_tv = (ImageView)findViewById(R.id.local_picture_tv);
        
        // The top image acts as a back button and simply closes this screen.
        local_picture_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LocalPictureActivity.this.finish();
			}
		});
    
	}
	
	
	@SuppressLint("SdCardPath")
	private void data2View() {
	     String path = getIntent().getExtras().getString("file");

		 mImgDir=new File(path);
		
		// list() takes no filter, so the grid gets every entry in the folder, while the caption
		// uses totalCount, which counts only .jpg, .png and .jpeg names; for example, a.jpg, b.png
		// and notes.txt give three cells and a caption count of 2.
		mImgs=Arrays.asList(mImgDir.list()); //判断当前路径下有几个文件
					
		mAdapter=new SeeAdpter(getApplicationContext(),
				mImgs, R.layout.see_item, mImgDir.getAbsolutePath());
		mAdapter.viewList = new LinkedList<>();
		mGirdView.setAdapter(mAdapter);
		mImageCount.setText("本次认证共"+totalCount+"张图片");
		mGirdView.setOnItemClickListener(new ItemClickListener());
		
		
	}
	@SuppressLint("SdCardPath")
	private void getImages() 
	{
	    String path = getIntent().getExtras().getString("file");

		File file=new File(path);
		// Without mounted external storage the method stops after a toast, so no dialog is shown
		// and data2View is never called.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}//判断SDCARD是否存在
		if (file.exists())
		{	
			mGirdView.setVisibility(View.VISIBLE);
			//显示进度条
			mProgressDialog=ProgressDialog.show(this, null, "正在加载...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Uri mImageUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver=LocalPictureActivity.this.getContentResolver();
					
					//只查询jpeg和png的图片
					Cursor mCursor=mContentResolver.query(mImageUri, null,//mImageUri系统提供图片uri
							MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?", //sdcard数据库类型
							new String[]{"image/jpeg","image/png"}, MediaStore.Images.Media.DATE_MODIFIED);//根据修改时间排序
					Log.e("TAG",mCursor.getCount()+"");
					
					// Each row builds the same File from the extra path, so the first row adds the
					// folder and later rows hit the mDirPaths check and continue; with zero rows
					// the body never runs and totalCount stays 0.
					while(mCursor.moveToNext())
					{
					    File parentFile = new File(path);

							
							if (parentFile==null)
							{
								continue;
							}
							String dirPath=parentFile.getAbsolutePath();
							if(mDirPaths.contains(dirPath))
							{
								continue;
							}else {
								mDirPaths.add(dirPath);
							}
							//保存文件父目录
							
							ImageFloder imageFloder=new ImageFloder();
							imageFloder.setDir(dirPath);
							imageFloder.setFirstImagePath(path);
							//只显示..jpg或.png或.jpeg类型的图片
							int picSize=parentFile.list(new FilenameFilter() {
							
								@Override
								public boolean accept(File dir, String filename) {
									if(filename.endsWith(".jpg")||filename.endsWith(".png")||filename.endsWith(".jpeg"))
									  return true;
									 return false;
								}
							}).length;
							totalCount+=picSize;
							imageFloder.setCount(picSize);
							mImageFloders.add(imageFloder);
							if (picSize>mPicsSize) 
							{
								mPicsSize=picSize;
								mImgDir=parentFile;
							}
					}
					// The finish message is sent even when nothing was found, so the dialog is
					// dismissed in every case that reaches this point.
					mCursor.close();
					mDirPaths=null;
					//通知Handle扫描图片完成
					mHandler.sendEmptyMessage(0x110);
				}
			}).start();
		}
		else {
			// Shown when the folder path does not exist; the grid stays hidden and no scan starts.
			hiddenseetextview.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "本文件夹没有图片！", Toast.LENGTH_LONG).show();
		}
	}
	 /**
	  * Maps a tapped grid position to the entry at the same index of mImgs.
	  */
	 class ItemClickListener implements AdapterView.OnItemClickListener
		{

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
    		Intent intent=new Intent(LocalPictureActivity.this, iImageView.class);
    		// mImgDir holds the folder set in data2View, so for entry "a.jpg" this gives that
    		// folder path plus "/a.jpg".
    		String mImg = mImgDir+"/" + mImgs.get(position);
			intent.putExtra("mImg", mImg);
			
    		intent.putExtra("m", mImgs.get(position));
    		startActivity(intent);
    		// Finishing here means going back from the viewer does not return to this grid.
    		finish();
			
		}
			
		}

}
