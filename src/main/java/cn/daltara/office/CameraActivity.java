/*
 * Portrait camera screen that takes inspection photos for one check and vehicle, saving each shot
 * as a JPEG in a directory named from CheckID and CarNO. Intent extras choose the item to shoot
 * and the query for the list of photo items. Once the window has focus, that list is fetched from
 * a web service as JSON wrapped in XML. The list names each expected file and fills a ListView,
 * and tapping a row makes its path the target of the next shot. The camera is opened in onResume
 * and released in onPause, MyCallBack binds it to the SurfaceView preview, and each saved shot
 * restarts the preview and rebuilds the list two seconds later.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.entity.PhotoPath;
import cn.daltara.office.adapter.CameraListAdapter;
import cn.daltara.util.Config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private SurfaceView camera_surface;
	private ImageButton shut_camera;
	private MyCallBack mCallBack;
	private Camera mCamera;
	/**
	 * File of the latest shot, set in onPictureTaken.
	 */
	File mPhotoFile;
	String itemid;
	String CheckID;
	String ItemName;
	String checkStep;
	private TextView now_take;
	CameraListAdapter mAdapter;
	String CarNO;
	private File mImgDir;
	private List<String> mImgs;
	/**
	 * Path of the latest shot after its timestamp is refreshed.
	 */
	String mPhotoPath1 = "";
	
	private HttpUtils http;
	/**
	 * Photo items from the web service; getAllPicturePath reads it, so it starts as an empty list
	 * until the reply arrives.
	 */
	private ArrayList<PhotoPath> myPhotoList;

	String ProductType;
	String brandID; 
	String Repair;
	
	/**
	 * Index of the chosen item, set by onItemClick and by getAllPicturePath when a path matches
	 * the intent item.
	 */
	private int nowPosition;
	
	String takeFileName ="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 禁止屏幕方向改变
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_camera);
		findViewByID();
		initView();
		setListener();
	}

	private void findViewByID() {
		camera_surface = (SurfaceView) findViewById(R.id.camera_surface);
		shut_camera = (ImageButton) findViewById(R.id.shut_camera);
		now_take=(TextView) findViewById(R.id.now_take);
	}

	private void initView() {
		// Assumes extras exist; a missing string extra is null and shows up as the text "null" in
		// every built path.
		Bundle bun = getIntent().getExtras();
		itemid = bun.getString("itemid");
		CheckID = bun.getString("CheckID");
		ItemName=bun.getString("ItemName");
		checkStep=bun.getString("checkStep");
		CarNO=bun.getString("CarNO");
		
		ProductType=bun.getString("ProductType");
		brandID=bun.getString("brandID");
		Repair=bun.getString("Repair");
		
		myPhotoList = new ArrayList<PhotoPath>();
		
		
		// Splitting on '-' puts the item name at index 3: with CheckID 12, CarNO A1, itemid 3 and
		// name Front, the path ends 12-A1/12-3-Front.jpg, giving [..12, A1/12, 3, Front.jpg]; any
		// '-' in these values shifts the index.
		now_take.setText("当前拍摄图片："+getFileName().split("-")[3]);
		// Target path for the next shot. A timestamped name gets the second of each shot anew.
		takeFileName = getFileName();

		SurfaceHolder holder = camera_surface.getHolder();
		// Camera preview on old Android versions needs push buffers; newer versions set this
		// themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCallBack = new MyCallBack();
		holder.addCallback(mCallBack);
	}
	/**
	 * 当hasFocus=true时再执行这个
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){  
		super.onWindowFocusChanged(hasFocus);  
		if (hasFocus) {  		
			// Runs on every focus gain, so returning to this window fetches the list again and
			// rebinds it.
			getAllPictureResource();
		}  
	}  
	
	private void setListener() {
		shut_camera.setOnClickListener(this);
		((ListView) findViewById(R.id.photo_listview)).setOnItemClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(9)
	@Override
	public void onResume() {
		super.onResume();
		// open(int) exists from API 9; index 0 is the first camera.
		if (Build.VERSION.SDK_INT >= 9) {
			mCamera = Camera.open(0);
		} else {
			mCamera = Camera.open();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing the camera lets other apps use it; the surface callbacks check for null
		// because they can run while it is released.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (mCamera != null) {
				Camera.Parameters p = mCamera.getParameters();

				// Preview and picture both take the largest size the camera lists; the surface
				// width and height are not used in the choice.
				Camera.Size s = getBestSupportedSize(p.getSupportedPreviewSizes(), width, height);
				p.setPreviewSize(s.width, s.height);

				s = getBestSupportedSize(p.getSupportedPictureSizes(), width, height);
				p.setPictureSize(s.width, s.height);
				// Turns the preview to match the portrait lock; the saved JPEG is not rotated by
				// this call.
				mCamera.setDisplayOrientation(90);
				
				// Continuous focus is used only where supported; otherwise the camera keeps its
				// default mode.
				if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				// 设置照相机参数
				mCamera.setParameters(p);

				mCamera.cancelAutoFocus(); // 停止定焦
				try {
					mCamera.startPreview();
				} catch (Exception e) {
					mCamera.release();
					mCamera = null;
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (mCamera != null) {
					// The holder must be attached before surfaceChanged calls startPreview.
					mCamera.setPreviewDisplay(holder);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
			}
		}
	}

	/**
	 * Picks the size with the largest width times height, and keeps the earlier one on ties:
	 * 640x480 (307200), 1920x1080 (2073600) and 1280x720 (921600) give 1920x1080. An empty list
	 * throws at get(0).
	 */
	private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size bestSize = sizes.get(0);
		int largestArea = bestSize.width * bestSize.height;
		for (Camera.Size s : sizes) {
			int area = s.width * s.height;
			if (area > largestArea) {
				bestSize = s;
				largestArea = area;
			}
		}
		return bestSize;
	}

	/**
	 * ShutterCallback 拍照快门 PictureCallback 处理从相机硬件返回图片数据
	 */
	private Camera.ShutterCallback mShutterCallBack = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The JPEG bytes are decoded to a Bitmap and then compressed again at quality 100 when
			// written.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			FileOutputStream os = null;
			boolean success = true;

			// A timestamped name takes the second of this shot, so each shot of its item is kept.
			mPhotoPath1 =takeFileName.replaceFirst("-\\d{14}(\\[must\\])?\\.jpg$",
					"-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "$1.jpg");
			
			// The pattern swaps a 14-digit stamp before .jpg and keeps a [must] tag through $1, so
			// ...-Front-yyyyMMddHHmmss[must].jpg gets the current stamp. Names without a stamp
			// match nothing and stay as they are, so the new shot reuses that file.
			mPhotoFile = new File(mPhotoPath1);
			// Comparing canonical paths turns away a target that resolves outside the check
			// directory, such as an item name containing '../'; such a shot is not saved.
			if (!isInsideDir(mPhotoFile, new File("/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/"))) {
				Toast.makeText(CameraActivity.this, "存储失败", Toast.LENGTH_LONG).show();
				return;
			}
			mPhotoFile.deleteOnExit();
			if(!mPhotoFile.exists()){
				try {
					mPhotoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Any failure while writing or closing marks the shot as failed, and the partial
				// file is then deleted.
				os = new FileOutputStream(mPhotoFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} catch (Exception e) {
				success = false;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						success = false;
					}
				}
			}
			if (success) {
				// After a good write the preview restarts, and two seconds later Config.isLruCache
				// is set and the list is rebuilt so the adapter sees the new file.
				getReCononectCarema();
				
				Handler hand = new Handler();
				hand.postDelayed(new Runnable() {
					
					@Override
					public void run() {	
						Config.isLruCache = true;
						bundleDate();
					}
				}, 2000);
				
			} else {
				mPhotoFile.delete();
				Toast.makeText(CameraActivity.this, "存储失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The trailing separator keeps a sibling such as dir2 from passing as inside dir; an
	 * IOException counts as outside.
	 */
	private boolean isInsideDir(File file, File dir) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shut_camera:		
			// Shots are taken only with an open camera, and the image arrives in mPictureCallback.
			if (mCamera != null) {
				mCamera.takePicture(mShutterCallBack, null, mPictureCallback);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重置摄像头
	 */
	public void getReCononectCarema(){
		// The preview stops after each picture, so the camera is reconnected and its preview
		// restarted for the next shot.
		try {
			mCamera.reconnect();
			mCamera.stopPreview();
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定数据
	 */
	@SuppressLint("SdCardPath")
	private void bundleDate() {
		// CheckID and CarNO are read again from the extras, so this method does not depend on the
		// fields.
		Bundle bun = getIntent().getExtras();
		String CheckID = bun.getString("CheckID");
		String CarNO = bun.getString("CarNO");
		
		mImgDir=new File("/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/");
		
		// mImgs holds the file names already saved, or is empty before the directory exists; the
		// adapter gets these names together with the expected paths.
		if (mImgDir.exists()) {
			mImgs = Arrays.asList(mImgDir.list());
		} else {
			mImgs = new ArrayList<String>();
		}
		mAdapter = new CameraListAdapter(getApplicationContext(), 
				getAllPicturePath(), 
				R.layout.photo_path_listview, 
				mImgDir.getAbsolutePath(), mImgs);
		((ListView) findViewById(R.id.photo_listview)).setAdapter(mAdapter);
	}
	
	/**
	 * 指定路径文件的大小
	 */
	public long getFileSizes(File f) throws Exception{   
	    // available() stands in for the file size; a missing file is created and reported as 0.
	    long s=0;   
	    if (f.exists()) {   
	        FileInputStream fis = null;   
	        fis = new FileInputStream(f);   
	        s= fis.available();
	    } else {   
	        f.createNewFile();   
	        System.out.println("文件不存在");   
	    }   
	    return s;   
	}  
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's path is rebuilt from myPhotoList, so it matches position only while the list
		// is unchanged since binding.
		now_take.setText("当前拍摄图片："+getAllPicturePath().get(position).split("-")[3]);
		takeFileName = getAllPicturePath().get(position);
		nowPosition = position;
	}
	
	
	/**
	 * 得到所有巡检项的名字
	 */
	public void getAllPictureResource(){		
		http = new HttpUtils();		
		// The query carries the product type, brand and repair values taken from the extras.
		String parainfo = "http://web.service.example/hmservice/v3/MobileService.asmx/GetPhotoCheckItemV1?productType="+
				ProductType+"&brandID="+brandID+"&Repair="+Repair;
		http.send(HttpRequest.HttpMethod.GET, parainfo, new RequestCallBack<String>() {

			// A failed request leaves the list and the screen unchanged.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {			
				String result = responseInfo.result;
				
				try {
					// The reply is XML whose <string> element holds the JSON text; result keeps
					// the text of the last such element.
					XmlPullParser parser = Xml.newPullParser();
					InputStream in = new ByteArrayInputStream(result.getBytes());
					parser.setInput(in, "UTF-8");

					int event = parser.getEventType();// 产生第一个事件

					while (XmlPullParser.END_DOCUMENT != event) {
						switch (event) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName(); // 获取解析器当前指向的元素的名称
							if ("string".equals(tag)) {
								result = parser.nextText().trim();
							}						
						default:
							break;
						}
						event = parser.next(); // 进入下一个元素
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// If XML parsing failed, result still holds the raw reply and Gson tries that
				// instead.
				Type listType = new TypeToken<ArrayList<PhotoPath>>() {  
		        }.getType();  
		        Gson gson = new Gson();  
				try {
					myPhotoList = gson.fromJson(result, listType);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// An empty reply or one that is not JSON gives no list; the screen keeps one to bind.
				if (myPhotoList == null) {
					myPhotoList = new ArrayList<PhotoPath>();
				}
		        
		        bundleDate();
			}
		});							
	}
	
	/**
	 * Builds one path per item, choosing its form by checkStep: 0 gives Name[must].jpg, 6 gives
	 * Name-stamp[must].jpg, -1 gives Name-stamp.jpg, and any other value gives Name.jpg. For
	 * example, item 3 Front with step 6 gives CheckID-3-Front-yyyyMMddHHmmss[must].jpg. The
	 * directory is created first.
	 */
	public List<String> getAllPicturePath(){
		File file = new File("/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/");
		file.mkdirs();
		
		List<String> pathList = new ArrayList<String>();
		
		for(int i=0;i<myPhotoList.size();i++){
			String fileName = "";
			// The stamp is taken at call time, so timestamped paths differ between calls made in
			// different seconds.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String strDate = formatter.format(curDate);
				
			// Appending "" turns the step into text, so it compares with "0" whatever its type.
			if("0".equals(myPhotoList.get(i).getCheckStep()+"")){
				fileName = "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/" +CheckID+"-"
				+myPhotoList.get(i).getID()+"-"+myPhotoList.get(i).getItemName()+"[must].jpg";
			}else if("6".equals(myPhotoList.get(i).getCheckStep()+"")){
				fileName =  "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/" +CheckID+"-"
				+myPhotoList.get(i).getID()+"-"+myPhotoList.get(i).getItemName()+"-"+strDate+"[must].jpg";
			}else if("-1".equals(myPhotoList.get(i).getCheckStep()+"")){
				fileName =  "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/" +CheckID+"-"
				+myPhotoList.get(i).getID()+"-"+myPhotoList.get(i).getItemName()+"-"+strDate+".jpg";
			}else{
				fileName =  "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/" +CheckID+"-"
				+myPhotoList.get(i).getID()+"-"+myPhotoList.get(i).getItemName()+".jpg";
			}
			
			// nowPosition follows the item whose path equals the intent item's path; timestamped
			// paths match only within the same second.
			if(getFileName().equals(fileName)){
				nowPosition = i;
			}
			
			pathList.add(fileName);
		}
		
		return pathList;
	}
	
	/**
	 * Applies the same naming rules as getAllPicturePath to the item from the intent extras, and
	 * creates the directory as a side effect.
	 */
	public String getFileName(){
		String fileName = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		
		File file = new File("/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/");
		file.mkdirs();
		
		if("0".equals(checkStep)){
			fileName = "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/"+CheckID+"-"+itemid+"-"+ItemName+"[must].jpg";
		}else if("6".equals(checkStep)){
			fileName = "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/"+CheckID+"-"+itemid+"-"+ItemName+"-"+strDate+"[must].jpg";
		}else if("-1".equals(checkStep)){
			fileName = "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/"+CheckID+"-"+itemid+"-"+ItemName+"-"+strDate+".jpg";
		}else{
			fileName = "/sdcard/huaaocheck/"+CheckID+"-"+CarNO+"/"+CheckID+"-"+itemid+"-"+ItemName+".jpg";
		}
		
		
		return fileName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends result code 2 to the caller and closes the screen; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			setResult(2);
			CameraActivity.this.finish();  
			return true;  
		} else {  
			return super.onKeyDown(keyCode, event);  
		}
	}
}
