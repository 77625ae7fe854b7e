/*
 * Runs a photo-capture screen for inspection items. It loads a grouped item list from a web
 * service, shows a camera preview, takes a photo, stamps the current time on it and writes it as a
 * JPEG under external storage. The boolean extra isFirstTake picks the mode. First take loads
 * several PhotoPath groups into maps. Retake loads a single RePhotoPath group into reMaps. Both
 * modes share titles, groupIndex, childIndex and groupKey to track the selected item. Control runs
 * in this order: onResume asks for the camera permission, doLogin wires the views and opens the
 * camera, and MyCallBack starts the preview; then the shutter shows a save/cancel preview,
 * save_sure writes the file on a worker thread, and saveHandler restarts the preview and records
 * the saved item's ID. Leaving through the back key, the back button or a pause with the camera
 * open returns the recorded IDs with result code 2.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.entity.PhotoPath;
import cn.daltara.entity.RePhotoPath;
import cn.daltara.office.adapter.CameraReLookAdapter;
import cn.daltara.office.adapter.CameraTakeChooseAdapter;
import cn.daltara.util.ConvertUtils;
import cn.daltara.util.Key;
import cn.daltara.util.Utils;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance handles every button click and every child click in the item list.
 */
public class CameraTakeActivity extends BaseActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	
	/**
	 * Shared by both loaders; each network callback dismisses it on success and on failure.
	 */
	private ProgressDialog prodialog;
	private HttpUtils http;
	/**
	 * Surface holder of camera_take_surface; initView registers MyCallBack on it, which drives
	 * preview setup.
	 */
	SurfaceHolder holder;
	
	/**
	 * Null until doLogin opens it. onPause, onKeyDown and a failed startPreview set it back to
	 * null, and onResume uses that null to decide whether to ask for the permission again.
	 */
	private Camera mCamera;
	private TextView now_camera_take;
	private SurfaceView camera_take_surface;
	private ExpandableListView camera_choose_path;
	private ImageButton shut_take_camera;
	
	/**返回键*/
	private ImageButton capture_back;
	private ImageView foucs_img;

	/**
	 * Set on the save worker thread just before the file is written; it holds the first (or only)
	 * target path.
	 */
	String mPhotoPath1 = "";/**图片第一个路径*/
	String takeFileName = ""; /**图片名*/
	private Button beforeStep; /**上一项*/
	private Button nextStep;/**下一项*/
	private Button step_choose;/**选择项*/
	private FrameLayout camera_frame;

	private ImageView camera_pic_show;
	private Button save_cancel; /**取消保存按钮*/
	private Button save_sure; /**保存按钮*/
	private LinearLayout is_save_linear;

	/**
	 * Names of the files already in the item directory, as listed by bundleDate and handed to the
	 * adapters.
	 */
	private List<String> mImgs; /* 图片的文件名 */
	CameraTakeChooseAdapter adapter;
	CameraReLookAdapter reLookAdapter;
	
	/** --------------Data---------------*/
	List<String> titles;
	/**
	 * First-take groups keyed by title. A HashMap has no order, so group i is always reached as
	 * maps.get(titles.get(i)).
	 */
	Map<String, List<PhotoPath>> maps;
	/**
	 * Retake groups keyed by title; getReLookPicResource puts exactly one entry here.
	 */
	Map<String, List<RePhotoPath>> reMaps;
	private ArrayList<PhotoPath> myPhotoList;
	private ArrayList<RePhotoPath> myRePhotoList;

	/** -------------------Param---------------- */
	private boolean isExpandVisible; /**ExpandListView的状态，true:展开，false:闭合，默认为false*/
	private boolean isFirstTake; /**查看到的照片类型判断，false:重新拍摄，true:首次拍摄*/
	/**
	 * Set to true when loading fails or the reply has no data; nothing in this class sets it back
	 * to false.
	 */
	private boolean isListNull; /**判断数据是否为空值，true：数据为空值，false：数据不为空值*/
	private boolean isFoucs;
	/**
	 * Index of the selected child within the group at groupIndex. Together with groupIndex it
	 * addresses the item that the title text shows.
	 */
	private int childIndex = 0;
	/**
	 * Index into titles of the selected group; onChildClick, getNowStep and setNowStep keep
	 * groupKey equal to titles.get(groupIndex).
	 */
	private int groupIndex = 0;
	private Bitmap showBitmap; /**要展示的照片*/

	/** -------------------传入参数----------------*/
	String CheckID;
	String ItemName;
	String checkStep;
	String CarNO;
	String ProductType;
	String brandID;
	String Repair;

	String taskID;
	String PicType;

	String isUniqueness;
	String itemid;

	private String groupKey;
	/**
	 * Mode marker returned to the caller: "1" for first take, "2" for retake.
	 */
	private String st;

	/** --------------项目ID存值------------------ */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> checkSteps = new ArrayList<String>();
	/**
	 * Retake counterpart of items: one picture ID per successful save.
	 */
	private ArrayList<String> picIds = new ArrayList<String>();
	/**
	 * No code in this class changes it, so every shot gets the time watermark.
	 */
	private boolean isWaterWall = true;

	/************************************************************/
	// 闪光灯状态
	private int state = FLASH_OFF;
	/**
	 * Each tap cycles the mode OFF to ON to TORCH and back to OFF, swapping the icon to match.
	 */
	private ImageView btn_flash_mode;
	private static final int FLASH_ON = 0;
	private static final int FLASH_OFF = 1;
	private static final int FLASH_TORCH = 2;
	/************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout and view binding happen here. Listeners, intent data and the camera wait
		// for doLogin, so the buttons do nothing until the permission is granted.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_take);
		findViewById();
	}

	/**
	 * A no-argument private helper, separate from Activity.findViewById(int), which it calls once
	 * per view.
	 */
	private void findViewById() {
		now_camera_take = (TextView) findViewById(R.id.now_camera_take);
		camera_take_surface = (SurfaceView) findViewById(R.id.camera_take_surface);
		camera_choose_path = (ExpandableListView) findViewById(R.id.camera_choose_path);
		shut_take_camera = (ImageButton) findViewById(R.id.shut_take_camera);
		capture_back = (ImageButton) findViewById(R.id.capture_back);

		beforeStep = (Button) findViewById(R.id.beforeStep);
		nextStep = (Button) findViewById(R.id.nextStep);
		step_choose = (Button) findViewById(R.id.step_choose);

		btn_flash_mode = (ImageView) this.findViewById(R.id.btn_flash_mode);
		camera_pic_show = (ImageView) this.findViewById(R.id.camera_pic_show);
		save_cancel = (Button) this.findViewById(R.id.save_cancel);
		save_sure = (Button) this.findViewById(R.id.save_sure);
		is_save_linear = (LinearLayout) this.findViewById(R.id.is_save_linear);

		camera_frame = (FrameLayout) this.findViewById(R.id.camera_frame);
		foucs_img = (ImageView) this.findViewById(R.id.foucs_img);
	}

	/**
	 * 初始化参数
	 */
	private void initView() {

		// Requires the launching intent to carry extras; both modes read different keys from them.
		Bundle bun = this.getIntent().getExtras();
		isFirstTake = bun.getBoolean("isFirstTake");

		if (isFirstTake == true) {

			itemid = bun.getString("itemid");
			CheckID = bun.getString("CheckID");
			ItemName = bun.getString("ItemName");
			checkStep = bun.getString("checkStep");
			CarNO = bun.getString("CarNO");
			ProductType = bun.getString("ProductType");
			brandID = bun.getString("brandID");
			Repair = bun.getString("Repair");
			st = "1";
		} else {
			// In retake mode, CheckID holds the picture ID rather than a check ID, and ItemName
			// holds the picture name.
			CheckID = bun.getString("picID");
			ItemName = bun.getString("picName");
			CarNO = bun.getString("CarNO");
			isUniqueness = bun.getString("isUniqueness");
			taskID = bun.getString("taskID");
			PicType = bun.getString("PicType");
			ProductType = bun.getString("ProductType");
			st = "2";
		}

		now_camera_take.setText(ItemName);
		// Starts hidden, matching isExpandVisible's default of false.
		camera_choose_path.setVisibility(View.GONE);
		holder = camera_take_surface.getHolder();
		// Push buffers were needed for camera preview surfaces on early Android versions; later
		// versions ignore the call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCallBack = new MyCallBack();
		holder.addCallback(mCallBack);

		// Both loaders are asynchronous; the list and the indices are filled only when the reply
		// arrives.
		if (isFirstTake == true) {
			getAllPictureResource();
		} else {
			getReLookPicResource();
		}
	}

	private void setListener() {
		shut_take_camera.setOnClickListener(this);
		camera_choose_path.setOnChildClickListener(this);
		capture_back.setOnClickListener(this);

		beforeStep.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		step_choose.setOnClickListener(this);

		btn_flash_mode.setOnClickListener(this);
		save_cancel.setOnClickListener(this);
		save_sure.setOnClickListener(this);

		camera_take_surface.setOnClickListener(this);
		camera_pic_show.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.camera_take_surface:/**聚焦*/

			// Further taps are ignored until the focus callback fires, so a second autofocus
			// cannot start while one is running.
			camera_take_surface.setClickable(false);
			foucs_img.setVisibility(ImageView.VISIBLE);
			// Captured before focusing and applied again, together with the 90-degree orientation,
			// whatever the focus result.
			final Camera.Parameters parameters = mCamera.getParameters();
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						foucs_img.setVisibility(ImageView.GONE);
						mCamera.setDisplayOrientation(90);
						mCamera.setParameters(parameters);
						camera_take_surface.setClickable(true);
					} else {
						foucs_img.setVisibility(ImageView.GONE);
						mCamera.setDisplayOrientation(90);
						mCamera.setParameters(parameters);
						camera_take_surface.setClickable(true);
					}
				}
			});
			break;

			/** 照相*/
		case R.id.shut_take_camera:
			// Both stay disabled until save_cancel or saveHandler turns them back on, so only one
			// picture can be pending at a time.
			camera_take_surface.setClickable(false);
			shut_take_camera.setClickable(false);
			if(mCamera != null){
				mCamera.takePicture(mShutterCallBack, null, mPictureCallback);
			}

			break;

		case R.id.capture_back:
			// Builds the same result bundle as onKeyDown and onPause, so the caller gets the IDs
			// saved so far however the screen closes.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("st", st);
			if (isFirstTake == true) {
				bundle.putStringArrayList("itemIds", items);
				bundle.putStringArrayList("checkSteps", checkSteps);
			} else {
				bundle.putStringArrayList("picIds", picIds);
			}
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
			break;

		case R.id.beforeStep:
			setNowStep(false);
			break;

		case R.id.nextStep:
			setNowStep(true);
			break;

		case R.id.step_choose:

			if (isExpandVisible == true) {
				isExpandVisible = false;
				camera_choose_path.setVisibility(View.GONE);
			} else {
				isExpandVisible = true;
				camera_choose_path.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_flash_mode:
			// The three branches form one cycle, so each tap moves exactly one step: OFF→ON,
			// ON→TORCH, TORCH→OFF.
			if (state == FLASH_ON) {
				state = FLASH_TORCH;
				btn_flash_mode.setImageResource(R.drawable.btn_flash_torch);
				Camera.Parameters parameters1 = mCamera.getParameters();
				parameters1.setFlashMode("torch");// 常亮
				mCamera.setParameters(parameters1);
			} else if (state == FLASH_OFF) {
				state = FLASH_ON;
				btn_flash_mode.setImageResource(R.drawable.btn_flash_on);
				Camera.Parameters parameters1 = mCamera.getParameters();
				parameters1.setFlashMode("on");// 开启
				mCamera.setParameters(parameters1);
			} else if (state == FLASH_TORCH) {
				state = FLASH_OFF;
				btn_flash_mode.setImageResource(R.drawable.btn_flash_off);
				Camera.Parameters parameters1 = mCamera.getParameters();
				parameters1.setFlashMode("off");// 关闭
				mCamera.setParameters(parameters1);
			}
			break;

		case R.id.save_cancel: /**放弃保存本张图片*/
			// The captured picture is dropped; getReCononectCarema restarts the preview, which
			// stops after a picture is taken.
			camera_pic_show.setVisibility(View.GONE);
			is_save_linear.setVisibility(View.GONE);
			getReCononectCarema();
			shut_take_camera.setClickable(true);
			camera_take_surface.setClickable(true);
			break;

		case R.id.save_sure: /**保存本张图片，启动存储线程*/

			// 重拍时切换了子项，取所选子项的ID；回到启动的子项时取回它的ID
			if (!now_camera_take.getText().equals(ItemName)
					&& isFirstTake == false) {
				// The user picked a different child, so CheckID becomes that child's ID. The 15/16
				// test below then sees the item actually shown.
				CheckID = "" + reMaps.get(groupKey).get(childIndex).getID();
			} else if (isFirstTake == false) {
				// Back on the item the screen was opened for, so the ID is read again from the
				// extras.
				CheckID = this.getIntent().getExtras().getString("picID");
			}

			// IDs 15 and 16 take this path only in retake mode. saveDoublePic writes the one
			// picture to two paths.
			if (isFirstTake == false && ("15".equals(CheckID) || "16".equals(CheckID))) {// 同时保存两张
				saveDoublePic();
			} else {
				savePicture();
			}

			// Hides the preview at once while the worker thread writes. The shutter stays disabled
			// until saveHandler runs.
			camera_pic_show.setVisibility(View.GONE);
			is_save_linear.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@TargetApi(9)
	@Override
	public void onResume() {
		super.onResume();
		// Permission is requested on resume while the camera is not open, and doLogin runs on
		// success. A resume after the permission dialog finds the camera open and asks no more.
		if (mCamera == null) {
			requestPermission();
		}
	}

	@Override
	public void onPause() {
		// Releasing the camera also finishes the activity with the usual result bundle. A pause
		// therefore ends the screen rather than suspending it.
		super.onPause();
		if(mCamera != null){
			Camera.Parameters parameters1 = mCamera.getParameters();
			parameters1.setFlashMode("on");
			mCamera.setParameters(parameters1);
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("st", st);
			if (isFirstTake == true) {
				bundle.putStringArrayList("itemIds", items);
				bundle.putStringArrayList("checkSteps", checkSteps);
			} else {
				bundle.putStringArrayList("picIds", picIds);
			}
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取最佳分辨率
	 */
	private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, int width,
			int height) {
		// Returns the size with the largest width×height and ignores the width and height
		// arguments. Example: 640×480 (307200) and 1280×720 (921600) gives 1280×720; on a tie the
		// earlier size wins. The list must not be empty.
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
	 * Bitmap that gets written to disk: decoded, watermarked and unrotated. showBitmap is its
	 * rotated copy for display; both are recycled after a save.
	 */
	private Bitmap bm;
	/** --------- 照片回调存储步骤-----------*/
	private Camera.ShutterCallback mShutterCallBack = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side. A 4000×3000 JPEG becomes 1000×750, one sixteenth
			// of the pixels, and that reduced image is also what gets saved.
			options.inSampleSize = 4;
			options.inTempStorage = new byte[5 * 1024];// 1K=1024bytes
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (isWaterWall) {// 是否使用水印存储
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date();
				String timeStr = formatter.format(curDate);
				// The timestamp is drawn on the unrotated bitmap, so the saved file keeps the
				// sensor orientation while the preview shows the rotated copy.
				bm = watermarkBitmap(bm, null, timeStr);
			}
			is_save_linear.setVisibility(View.VISIBLE);
			camera_pic_show.setVisibility(View.VISIBLE);
			Matrix matrix = new Matrix();
			// Rotates 90 degrees to match the 90-degree display orientation set on the preview.
			matrix.setRotate(90);
			showBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			camera_pic_show.setImageBitmap(showBitmap);
		}
	};

	/************************** 多线程保存图片 *********************************/

	File mPhotoFile;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. msg.obj carries the Boolean result from the save thread.
	 */
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			boolean success = (Boolean) msg.obj;
			if (success) {
				// After a shot the preview has stopped, so it is restarted for the next picture on
				// success and on failure alike.
				getReCononectCarema();

				// Rebuilding the adapter lists the directory again so the new file shows up.
				// setAdapter's call to getNowStep also realigns the indices to the title text
				// before setRefreshList reads them.
				if (!isListNull) {
					if (isFirstTake == true) {
						adapter.notifyDataSetChanged();
					} else {
						reLookAdapter.notifyDataSetChanged();
					}
					setAdapter();
				}
				setRefreshList();
				Toast.makeText(CameraTakeActivity.this, "存储成功",
						Toast.LENGTH_SHORT).show();
			} else {
				getReCononectCarema();
				// Deletes the last path written; after saveDoublePic that is the second of the two
				// files.
				mPhotoFile.delete();
				Toast.makeText(CameraTakeActivity.this, "存储失败",
						Toast.LENGTH_LONG).show();
			}
			shut_take_camera.setClickable(true);
			camera_take_surface.setClickable(true);
		}
	};

	/**
	 * 保存
	 */
	public void savePicture() {

		// Writes bm on a new thread. If the title text still equals ItemName, the path comes from
		// the launch extras; otherwise it comes from the child at groupKey/childIndex. The outcome
		// is posted to saveHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileOutputStream os = null;
				boolean success = true;

				if (now_camera_take.getText().equals(ItemName)) {
					if (isFirstTake == true) {
						mPhotoPath1 = getFileName(itemid, ItemName, checkStep);
					} else {
						mPhotoPath1 = getFileName(PicType, taskID, CheckID,
								isUniqueness);
					}
				} else {
					if (isFirstTake == true) {
						mPhotoPath1 = getFileName(""
								+ maps.get(groupKey).get(childIndex).getID(),
								maps.get(groupKey).get(childIndex)
										.getItemName(), ""
										+ maps.get(groupKey).get(childIndex)
												.getCheckStep());
					} else {
						mPhotoPath1 = getFileName(PicType, taskID, ""
								+ reMaps.get(groupKey).get(childIndex).getID(),
								"" + reMaps.get(groupKey).get(childIndex).getIsUniqueness());
					}

				}

				mPhotoFile = new File(mPhotoPath1);
				// Creates missing parent directories so that opening the output stream can succeed
				// on the first save for an item.
				File dir = mPhotoFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				mPhotoFile.deleteOnExit();
				if (!mPhotoFile.exists()) {
					try {
						mPhotoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					os = new FileOutputStream(mPhotoFile);
					// Quality 100, so the file is only as large as the quarter-size decode allows.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
				} catch (Exception e) {
					success = false;
				} finally {
					if (os != null)
						try {
							os.close();
						} catch (IOException e) {
							success = false;
						}
					// Both bitmaps are recycled whatever the outcome, so every save needs a new
					// shot.
					if (!bm.isRecycled() && bm != null) {
						bm.recycle();
					}
					if (!showBitmap.isRecycled() && showBitmap != null) {
						showBitmap.recycle();
					}
				}

				Message msg = new Message();
				msg.obj = success;
				saveHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Writes the same bm to two paths that differ only in the PicType segment, "1" and "2". With
	 * taskID T and picID 15, that gives .../1/T-15-<title>.jpg and .../2/T-15-<title>.jpg. Any
	 * failed write makes success false.
	 */
	public void saveDoublePic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream os = null;
				boolean success = true;
				String mPhotoPath2 = new String();
				ArrayList<String> pathList = new ArrayList<String>();

				if (now_camera_take.getText().equals(ItemName)) {
					mPhotoPath1 = getFileName("1", taskID, CheckID,
							isUniqueness);
					mPhotoPath2 = getFileName("2", taskID, CheckID,
							isUniqueness);
				} else {
					mPhotoPath1 = getFileName("1", taskID,
							"" + reMaps.get(groupKey).get(childIndex).getID(),
							reMaps.get(groupKey).get(childIndex).getIsUniqueness() + "");
					mPhotoPath2 = getFileName("2", taskID,
							"" + reMaps.get(groupKey).get(childIndex).getID(),
							reMaps.get(groupKey).get(childIndex).getIsUniqueness() + "");
				}
				pathList.add(mPhotoPath1);
				pathList.add(mPhotoPath2);
				for (int i = 0; i < pathList.size(); i++) {
					// mPhotoFile ends up as the second path, which is the file saveHandler deletes
					// on failure.
					mPhotoFile = new File(pathList.get(i));

					File dir = mPhotoFile.getParentFile();

					if (!dir.exists()) {
						dir.mkdirs();
					}
					mPhotoFile.deleteOnExit();
					if (!mPhotoFile.exists()) {
						try {
							mPhotoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						os = new FileOutputStream(mPhotoFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, os);

					} catch (Exception e) {
						success = false;
					}
				}
				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						success = false;
					}
				if (!bm.isRecycled() && bm != null) {
					bm.recycle();
				}
				if (!showBitmap.isRecycled() && showBitmap != null) {
					showBitmap.recycle();
				}
				Message msg = new Message();
				msg.obj = success;
				saveHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Regains the camera for this process, then restarts the preview. A saved ON flash mode is
	 * applied again; TORCH is not. An IOException from reconnect is printed, and the preview is
	 * then not restarted.
	 */
	public void getReCononectCarema() {
		try {
			if(mCamera != null){
				mCamera.reconnect();
				mCamera.stopPreview();
				mCamera.startPreview();
				if (state == FLASH_ON) {
					Camera.Parameters parameters1 = mCamera.getParameters();
					parameters1.setFlashMode("on");// 开启
					mCamera.setParameters(parameters1);
				}				
			}
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	private MyCallBack mCallBack;

	/**
	 * The null checks skip all work while the camera is not open. surfaceCreated attaches the
	 * display, and surfaceChanged picks sizes and starts the preview.
	 */
	public class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if(mCamera != null){
				Camera.Parameters param = mCamera.getParameters(); // 获取相机参数
				// The surface width and height are passed but not used, so preview and picture
				// sizes are each the largest the camera reports.
				Camera.Size s = getBestSupportedSize(param.getSupportedPreviewSizes(), width, height);
				param.setPreviewSize(s.width, s.height); // 设置预览大小
				s = getBestSupportedSize(param.getSupportedPictureSizes(), width, height);
				param.setPictureSize(s.width, s.height); // 设置保存的图片尺寸
				// 关闭闪光灯
				param.setFlashMode("off");
				// 竖屏镜头旋转90度
				mCamera.setDisplayOrientation(90);
				mCamera.setParameters(param);
				mCamera.cancelAutoFocus();// 取消自动对焦
				try {
					mCamera.startPreview();
				} catch (Exception e) {
					// A failed start releases the camera and clears the field, so the next
					// onResume requests permission and opens it again.
					mCamera.release();
					mCamera = null;
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if(mCamera != null){
					mCamera.setPreviewDisplay(holder);
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mCamera != null){
				mCamera.stopPreview();
				mCamera.release();
			}
			
		}

	}

	private File mImgDir;
	@SuppressLint("SdCardPath")
	private String rootUrl = Environment.getExternalStorageDirectory() + "";

	@SuppressLint("SdCardPath")
	private List<String> bundleDate() {
		if (isFirstTake == true) {

			Bundle bun = this.getIntent().getExtras();
			String CheckID = bun.getString("CheckID");
			String CarNO = bun.getString("CarNO");

			mImgDir = new File(rootUrl + "/huaaocheck/" + CheckID + "-"
					+ CarNO + "/");
		} else {

			Bundle bun = this.getIntent().getExtras();
			String taskID = bun.getString("taskID");
			String CarNO = bun.getString("CarNO");
			mImgDir = new File(rootUrl + "/huaaoservice/" + taskID + "-"
					+ CarNO + "/" + PicType + "/");
		}

		if (mImgDir.exists()) {
			mImgs = Arrays.asList(mImgDir.list());
		} else {
			mImgs = new ArrayList<String>();
		}

		return mImgs;
	}

	/**
	 * 获取全部资源列表
	 */
	public void getAllPictureResource() {
		// Can be cancelled by touching outside it here; the retake loader turns that off.
		prodialog = ProgressDialog.show(CameraTakeActivity.this, "提示", "正在加载数据中…");
		prodialog.setCanceledOnTouchOutside(true);
		prodialog.show();
	
		http = new HttpUtils();

		// The appkey is computed by Key.getAppKey from ProductType and Repair, the same values
		// sent in the query.
		String parainfo = "http://api.example/hmservice/v3/MobileService.asmx/GetPhotoCheckItemV1?productType="
				+ ProductType + "&brandID=" + brandID + "&Repair=" + Repair
				+ "&appkey=" + Key.getAppKey(new String[] { ProductType, Repair });

		http.send(HttpRequest.HttpMethod.GET, parainfo,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						isListNull = true;
						Toast.makeText(CameraTakeActivity.this,
								"网络状况不佳，无法获取数据，请返回上个界面，请稍后重试",
								Toast.LENGTH_LONG).show();
						prodialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						prodialog.dismiss();
						String result = response.result;
						String data = result;
						JSONArray array = null;
						XmlPullParser xmlPullParser = Xml.newPullParser();
						InputStream is = new ByteArrayInputStream(result
								.getBytes());
						try {
							xmlPullParser.setInput(is, "UTF-8");
							int type = xmlPullParser.getEventType();
							while (type != XmlPullParser.END_DOCUMENT) {
								switch (type) {
								case XmlPullParser.START_TAG:
									String name = xmlPullParser.getName();
									if ("string".equals(name)) {
										data = xmlPullParser.nextText()
												.trim();
									}
									if (Utils.isNull(data)) {
										isListNull = true;
										return;
									}

									array = new JSONArray(data);

									break;
								}
								type = xmlPullParser.next();
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A reply that is no XML or holds no JSON array counts as no data.
						if (array == null) {
							isListNull = true;
							return;
						}
						Type listType = new TypeToken<ArrayList<PhotoPath>>() {
						}.getType();
						Gson gson = new Gson();

						titles = new ArrayList<String>();
						maps = new HashMap<String, List<PhotoPath>>();
						String title = null; /** 检查列表标题*/
						for (int i = 0; i < array.length(); i++) {
							try {
								myPhotoList = new ArrayList<PhotoPath>();
								myPhotoList = gson.fromJson(
										array.getString(i), listType);
								// The group title comes from the first item's check step, so every
								// inner array must hold at least one item.
								switch (myPhotoList.get(0).getCheckStep()) {
								case -1:
									title = "其它阶段";
									break;
								case 0:
									title = "必需拍照项";
									break;
								case 1:
									title = "第一阶段认证项";
									break;
								case 2:
									title = "第二阶段认证项";
									break;
								case 3:
									title = "第三阶段认证项";
									break;
								case 4:
									title = "第四阶段认证项";
									break;
								case 5:
									title = "第五阶段认证项";
									break;
								case 6:
									title = "维修后再次认证的车辆必须拍照项";
									break;
								default:
									break;
								}

								// titles keeps the server's group order, which navigation and the
								// adapter follow, while maps maps each title to its items.
								titles.add(title);
								maps.put(title, myPhotoList);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Runs only after titles and maps are filled, because the adapter and
						// getNowStep both read them.
						setAdapter();
					}
				});


	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Stores the indices and updates the title text. The save methods compare that text with
		// ItemName to decide whose ID and path to use. Returning false leaves default list
		// handling in place.
		groupIndex = groupPosition;
		childIndex = childPosition;
		groupKey = titles.get(groupPosition);
		if (isFirstTake == true) {
			now_camera_take.setText(maps.get(titles.get(groupPosition))
					.get(childPosition).getItemName());
		} else {
			now_camera_take.setText(reMaps.get(titles.get(groupPosition))
					.get(childPosition).getPicName());
		}

		isExpandVisible = false;
		camera_choose_path.setVisibility(View.GONE);
		return false;
	}

	/**
	 * 获取指定路径
	 */
	public void getNowStep() {
		// Scans the groups in titles order and picks the first child whose name equals the title
		// text. With duplicate names the earliest one wins; with no match the indices are left
		// unchanged.
		if (!isListNull) {
			// 当前项循环，找到按钮所对应的拍摄
			if (isFirstTake == true) {
				for (int i = 0; i < maps.size(); i++) {
					for (int j = 0; j < maps.get(titles.get(i)).size(); j++) {
						if (now_camera_take.getText().toString()
								.equals(maps.get(titles.get(i)).get(j)
										.getItemName())) {
							groupIndex = i;
							childIndex = j;
							groupKey = titles.get(groupIndex);
							return;
						}
					}
				}
			} else {
				for (int i = 0; i < reMaps.size(); i++) {
					for (int j = 0; j < reMaps.get(titles.get(i)).size(); j++) {
						if (now_camera_take.getText().toString()
								.equals(reMaps.get(titles.get(i)).get(j)
										.getPicName())) {
							groupIndex = i;
							childIndex = j;
							groupKey = titles.get(groupIndex);
							return;
						}
					}
				}
			}

		} else {
			Toast.makeText(this, "网络状况差，未获取数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Moves one item forward or back, crossing group boundaries. With groups of 3 and 2 items,
	 * next from (0,2) goes to (1,0), and previous from (1,0) goes to (0,2). At either end only a
	 * toast appears.
	 */
	public void setNowStep(boolean isNext) {
		if (!isListNull) {
			if (isFirstTake == true) { // 首拍
				if (isNext) {
					if (childIndex < maps.get(titles.get(groupIndex)).size() - 1) {
						childIndex++;
						now_camera_take.setText(maps.get(titles.get(groupIndex))
								.get(childIndex).getItemName());
					} else if (groupIndex < maps.size() - 1) {
						groupIndex++;
						childIndex = 0;
						now_camera_take.setText(maps.get(titles.get(groupIndex))
								.get(childIndex).getItemName());
					} else {
						Toast.makeText(this, "已经是最后一项", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (childIndex > 0) {
						childIndex--;
						now_camera_take.setText(maps.get(titles.get(groupIndex))
								.get(childIndex).getItemName());
					} else if (groupIndex > 0) {
						groupIndex--;
						childIndex = maps.get(titles.get(groupIndex)).size() - 1;
						now_camera_take.setText(maps.get(titles.get(groupIndex))
								.get(childIndex).getItemName());
					} else {
						Toast.makeText(this, "已经是第一项", Toast.LENGTH_LONG).show();
					}
				}
			} else { // 重拍
				if (isNext) {
					if (childIndex < reMaps.get(titles.get(groupIndex)).size() - 1) {
						childIndex++;
						now_camera_take.setText(reMaps.get(titles.get(groupIndex))
								.get(childIndex).getPicName());
					} else if (groupIndex < reMaps.size() - 1) {
						groupIndex++;
						childIndex = 0;
						now_camera_take.setText(reMaps
								.get(titles.get(groupIndex)).get(childIndex)
								.getPicName());
					} else {
						Toast.makeText(this, "已经是最后一项", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (childIndex > 0) {
						childIndex--;
						now_camera_take.setText(reMaps.get(titles.get(groupIndex))
								.get(childIndex).getPicName());
					} else if (groupIndex > 0) {
						groupIndex--;
						childIndex = reMaps.get(titles.get(groupIndex)).size() - 1;
						now_camera_take.setText(reMaps
								.get(titles.get(groupIndex)).get(childIndex)
								.getPicName());
					} else {
						Toast.makeText(this, "已经是第一项", Toast.LENGTH_LONG).show();
					}
				}
			}

			// Reached in every branch, including the end-of-list toasts, so groupKey always
			// matches groupIndex afterwards.
			groupKey = titles.get(groupIndex);
		}
	}

	/**
	 * 保存路径
	 * 
	 * @param childId
	 *            子项ID
	 * @param childName
	 *            子项名称
	 * @param checkStep
	 *            检查阶段
	 */
	public String getFileName(String childId, String childName, String checkStep) {
		// The check step picks the name pattern. Example: CheckID A, CarNO X, childId 7, name
		// Front. Step "0" gives .../A-X/A-7-Front[must].jpg; "6" adds -yyyyMMddHHmmss before
		// [must]; "-1" adds the stamp alone; any other step gives A-7-Front.jpg. Names without a
		// stamp are the same on every save, so a new shot overwrites the old file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		String fileName = null;
		if ("0".equals(checkStep)) {

			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + childId + "-" + childName + "[must]"
					+ ".jpg";
		} else if ("6".equals(checkStep)) {
			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + childId + "-" + childName + "-" + strDate
					+ "[must]" + ".jpg";

		} else if ("-1".equals(checkStep)) {

			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + childId + "-" + childName + "-" + strDate
					+ ".jpg";
		} else {

			fileName = rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/"
					+ CheckID + "-" + childId + "-" + childName + ".jpg";
		}

		return fileName;
	}

	/**
	 * 重拍保存路径
	 */
	public String getFileName(String PicType, String taskID, String picID, String isUniqueness) {
		// The name part comes from the current title text, not from a lookup by picID. Only
		// isUniqueness "0" or "6" adds the yyyyMMddHHmmss stamp; any other value gives a fixed
		// name that is overwritten on each save.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);

		String fileName = null;

		// 可拍多张的项在文件名中加时间
		if ("0".equals(isUniqueness) || "6".equals(isUniqueness)) {
			fileName = rootUrl						
					+ "/huaaoservice/" + taskID + "-" + CarNO + "/" + PicType
					+ "/" + taskID + "-" + picID + "-"
					+ now_camera_take.getText().toString().trim() + "-"
					+ strDate + ".jpg";
		} else {
			fileName = rootUrl + "/huaaoservice/" + taskID + "-" + CarNO + "/"
					+ PicType + "/" + taskID + "-" + picID + "-"
					+ now_camera_take.getText().toString().trim() + ".jpg";
		}

		return fileName;

	}

	/**
	 * 获取重拍图片路径的方法
	 */
	public void getReLookPicResource() {
		prodialog = ProgressDialog.show(CameraTakeActivity.this, "提示", "正在加载数据中…");
		// Cannot be dismissed by touching outside, unlike the first-take loader.
		prodialog.setCanceledOnTouchOutside(false);
		prodialog.show();

		http = new HttpUtils();

		String parainfo = "http://api.example/hmservice/v3/MobileService.asmx/GetPhotoServiceV1?productType="
				+ ProductType + "&PicType=" + PicType + "&appkey="
				+ Key.getAppKey(new String[] { PicType, ProductType });

		http.send(HttpRequest.HttpMethod.GET, parainfo,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						isListNull = true;

						Toast.makeText(CameraTakeActivity.this,
								"网络状况不佳，无法获取数据，请返回上个界面，请稍后重试",
								Toast.LENGTH_LONG).show();
						prodialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						prodialog.dismiss();
						String result = response.result;
						// Starts as the whole reply and is replaced by the string element's text.
						// Gson then reads it as one flat RePhotoPath list.
						String data = result;
						XmlPullParser xmlPullParser = Xml.newPullParser();
						InputStream is = new ByteArrayInputStream(result
								.getBytes());
						try {
							xmlPullParser.setInput(is, "UTF-8");
							int type = xmlPullParser.getEventType();
							while (type != XmlPullParser.END_DOCUMENT) {
								switch (type) {
								case XmlPullParser.START_TAG:
									String name = xmlPullParser.getName();
									if ("string".equals(name)) {
										data = xmlPullParser.nextText()
												.trim();
									}
									if (Utils.isNull(data)) {
										isListNull = true;
										return;
									}
									break;
								}
								type = xmlPullParser.next();
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Type listType = new TypeToken<ArrayList<RePhotoPath>>() {
						}.getType();
						Gson gson = new Gson();

						titles = new ArrayList<String>();
						reMaps = new HashMap<String, List<RePhotoPath>>();

						myRePhotoList = new ArrayList<RePhotoPath>();

						try {
							myRePhotoList = gson.fromJson(data, listType);
						} catch (JsonSyntaxException e) {
							// Text that is no JSON array counts as no data, as in first take.
							e.printStackTrace();
							isListNull = true;
							return;
						}

						String title = null; /** 检查列表标题*/

						// The single group's title depends only on PicType: "1", "2", or any other
						// value.
						if ("1".equals(PicType)) {
							title = "初级申请";
						} else if ("2".equals(PicType)) {
							title = "高级申请";
						} else {
							title = "复校项";
						}

						titles.add(title);
						reMaps.put(title, myRePhotoList);

						setAdapter();
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the same result as capture_back and also releases the camera before finishing.
		// Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("st", st);
			if (isFirstTake == true) {
				bundle.putStringArrayList("itemIds", items);
				bundle.putStringArrayList("checkSteps", checkSteps);
			} else {
				bundle.putStringArrayList("picIds", picIds);
			}
			intent.putExtras(bundle);
			setResult(2, intent);

			if(mCamera != null){
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置适配器数据源
	 */
	public void setAdapter() {
		// Builds a fresh adapter from the current titles, map and directory listing each time. It
		// runs after loading and after every successful save, and then realigns the indices to the
		// title text through getNowStep.
		if (isFirstTake == true) {
			adapter = new CameraTakeChooseAdapter(CameraTakeActivity.this,
					titles, maps, bundleDate());
			camera_choose_path.setAdapter(adapter);

		} else {
			reLookAdapter = new CameraReLookAdapter(CameraTakeActivity.this,
					titles, reMaps, bundleDate());
			camera_choose_path.setAdapter(reLookAdapter);
		}
		getNowStep();
	}

	/**
	 * 刷新ID集合
	 */
	public void setRefreshList() {
		// Records the ID of the item at groupIndex/childIndex. With no list loaded it falls back
		// to the launch IDs. items and checkSteps are always appended together, so their indexes
		// line up.
		if (isFirstTake == true) {
			if (maps == null || maps.size() == 0) {
				items.add(itemid);
				checkSteps.add(checkStep);

			} else {
				items.add(""
						+ maps.get(titles.get(groupIndex)).get(childIndex)
								.getID());
				checkSteps.add(""
						+ maps.get(titles.get(groupIndex)).get(childIndex)
								.getCheckStep());
			}

		} else {
			if (reMaps == null || reMaps.size() == 0) {
				picIds.add(CheckID);
			} else {
				picIds.add(""
						+ reMaps.get(titles.get(groupIndex)).get(childIndex)
								.getID());
			}

		}
	}

	/**
	 * 存储时加水印
	 */
	public Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title) {
		// Copies src onto a new ARGB_8888 bitmap of the same size and leaves src untouched. An
		// optional overlay goes at the lower right with alpha 50 of 255. The red bold title is
		// drawn with its baseline at h minus getChange(10) and its start at w minus
		// getChange(100). The only caller passes no overlay, so only the text is drawn.
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = 0;
		int wh = 0;
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0f, 0f, null);
		Paint paint = new Paint();
		if (watermark != null) {
			ww = watermark.getWidth();
			wh = watermark.getHeight();
			paint.setAlpha(50);
			cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);
		}
		if (title != null) {
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.RED);
			textPaint.setTypeface(font);
			textPaint.setTextSize(ConvertUtils.getChange(
					CameraTakeActivity.this, 10));

			cv.drawText(title,
					w - ConvertUtils.getChange(CameraTakeActivity.this, 100), h
							- ConvertUtils.getChange(CameraTakeActivity.this,
									10), textPaint);
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}

	private void requestPermission() {
		// The request code links this call to doLogin and notice through their annotations.
		PermissionGen.needPermission(this, 107,
				new String[] { "android.permission.CAMERA" });
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the system result so PermissionGen can call the method annotated for the
		// matching request code.
		PermissionGen.onRequestPermissionsResult(this, requestCode,
				permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 107)
	public void doLogin() {
		// Runs only when onResume found no open camera, and the camera opens after the surface
		// callback has been registered.
		initView();
		setListener();

		if (Build.VERSION.SDK_INT >= 9) {
			// Opens camera ID 0 on API 9 and later; older versions open the default camera.
			mCamera = Camera.open(0);
		} else {
			mCamera = Camera.open();
		}
	}

	@PermissionFail(requestCode = 107)
	public void notice() {
		// Without the camera permission the screen cannot work, so it closes after the notice.
		Toast.makeText(this, "未授权无法正常使用该功能，请授权", Toast.LENGTH_LONG).show();

		finish();

	}

}
