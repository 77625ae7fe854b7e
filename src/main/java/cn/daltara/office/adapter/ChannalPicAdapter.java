/*
 * Backs a grid of check-in photos followed by one extra tile for adding a photo. Stored photos
 * load through the shared image loader set up in the constructor. Tapping the add tile starts the
 * camera with an output file from getPath, and tapping a photo opens it full size. Both are
 * started from the hosting ChannalCheckInActivity with request codes 0 and 1, so the context must
 * be that activity and it must handle both results.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.daltara.office.ChannalCheckInActivity;
import cn.daltara.office.ChannalPhotoActivity;
import cn.daltara.office.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChannalPicAdapter extends BaseAdapter {

	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions option;
	private Context context;
	/**
	 * Each list entry is appended to this with no separator added, so one of the two must supply
	 * the slash.
	 */
	private String rootDir;//本地存储根目录
	private ArrayList<String> pathList;//照片地址列表

	/**
	 * The ImageLoader singleton is initialised here, so the display calls in getView rely on an
	 * adapter having been built first.
	 */
	public ChannalPicAdapter(String rootDir, Context context,
			ArrayList<String> pathList) {
		super();
		this.rootDir = rootDir;
		this.pathList = pathList;
		this.context = context;
		// 初始化configuration
		configuration = ImageLoaderConfiguration.createDefault(context);
		// 相关配置，可以在此开启缓存机制
		option = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)// 图片编码配置
				.build();
		// 初始化configuration到ImageLoader
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	public int getCount() {
		// This is one more than the photo count because the last position is the add tile. With
		// two photos, positions 0 and 1 show images and position 2 shows the add tile.
		return pathList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		PictureHolder holer = new PictureHolder();
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.adapter_channal_pic, null);
			holer.channal_pic = (ImageView) converView.findViewById(R.id.channal_pic);
			converView.setTag(holer);
		} else {
			holer = (PictureHolder) converView.getTag();
		}
		
		// Only the position equal to the list size is the add tile, and every lower position maps
		// to a stored path.
		if(position == pathList.size()){//添加照片
			holer.channal_pic.setBackgroundResource(R.drawable.channal_add_pic);
		}else{//加载照片
			// The file scheme makes the loader read the image from local storage.
			ImageLoader.getInstance().displayImage("file://"+ rootDir+pathList.get(position), holer.channal_pic,option);
		}
		
		// The listener is set again on every bind, so a recycled view uses the position it now
		// shows.
		holer.channal_pic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(position == pathList.size()){//添加照片
                	// The camera opens only while fewer than three paths are listed; once there
                	// are three, the tile shows a toast instead.
                	if(pathList.size()<3){
                		 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                		 File photoFile = getPath();
                		 if (photoFile != null) {
                			 Uri fileUri;
                		 	// From Android 7 on, passing a file URI to another app throws an
                		 	// exception, so newer versions share the file through the FileProvider
                		 	// authority, which must match the provider declared in the manifest.
                		 	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                		 		fileUri = Uri.fromFile(photoFile);
                		 	} else {
                		 		fileUri = FileProvider.getUriForFile(context, "cn.daltara.office.fileProvider",photoFile);
                		 	}
                		 	intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                		 	((ChannalCheckInActivity)context).startActivityForResult(intent, 0);
                		 }
                	}else{
                		Toast.makeText(context, "照片不能超过三张", Toast.LENGTH_LONG).show();
                	}
				}else{//查看大图
					Intent intent = new Intent(context,ChannalPhotoActivity.class);
					// The viewer gets the full path, not the relative entry, under the picPath
					// key.
					intent.putExtra("picPath",rootDir+pathList.get(position));
					((ChannalCheckInActivity)context).startActivityForResult(intent, 1);
				}
			}}
			);
		return converView;
	}
	

	/**
	 * Returns null after a toast when external storage is not mounted. Otherwise it creates the
	 * folder and names a .jpg by timestamp; the camera creates the file when it writes the photo.
	 */
	public File getPath() {
		File mPhotoFile;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		Toast.makeText(context, "无法存储数据，请检查内部存储", Toast.LENGTH_LONG).show();
    		return null;
    	} else {
    		File file = new File(Environment.getExternalStorageDirectory()+"/daltara/channalpic/");//拿到文件夹
    		DateFormat dataFormat;
    		dataFormat = new DateFormat();
    		
			// The pattern gives eight date digits, an underscore and six time digits before the
			// extension.
			String name = dataFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			
			String path = Environment.getExternalStorageDirectory()+"/daltara/channalpic/"+name;//拼接路径
			file.mkdirs();//创建文件夹
			mPhotoFile = new File(path);// 照片文件
			
    	}
		return mPhotoFile;
	}

	public class PictureHolder {
		public ImageView channal_pic;//照片
	}

	

}
