/*
 * Drives the app's front page: an auto-rotating slide banner, a grid of the user's frequently used
 * menu items, and the device activation and check-in flow. Network work runs on background threads
 * that hand results to Handler fields, which update views and the local database on the Handler's
 * thread. On resume the server menu is synced into the database, changed icons are downloaded, and
 * then the user's frequently used apps are fetched. UpdateUI matches those apps to menu ids and
 * rebuilds the grid. Device checks go through getDeviceKey and, after an activation SMS is sent,
 * through getLoopDeviceKey, which polls for up to 30 seconds.
 */
package cn.daltara.office;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.EventIdentify;
import cn.daltara.entity.DataBody;
import cn.daltara.entity.RoleBody;
import cn.daltara.entity.TestBody;
import cn.daltara.entity.ViewpagerBody;
import cn.daltara.rescue.MyTaskActivity;
import cn.daltara.task.AlwaysUseGridViewAdapter;
import cn.daltara.task.SearchAppForPerson;
import cn.daltara.task.Tools;
import cn.daltara.util.Config;
import cn.daltara.util.ConvertUtils;
import cn.daltara.util.DESUtils;
import cn.daltara.util.JSONHelper;
import cn.daltara.util.Key;
import cn.daltara.util.LoginOutUtil;
import cn.daltara.util.NetUtil;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.Utils;
import cn.daltara.widget.MsgGridView;
import cn.daltara.widget.MsgListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import it.sauronsoftware.base64.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also serves as the ViewPager's page listener, so swiping the banner keeps the radio indicator
 * and currentItem in step.
 */
@SuppressLint("ValidFragment")
public class FrontFragment extends Fragment implements OnPageChangeListener {

	/**
	 * Slides shown in the banner, loaded from the database cache first and replaced when the slide
	 * request returns a non-empty list.
	 */
	private ArrayList<ViewpagerBody> imgs;
	/**
	 * Message code that downloadRun's icon thread sends to handler once icon downloads end; no
	 * other Handler here checks for it.
	 */
	private static final int DOWNLOAD_FINISH = 88;
	private ViewPager front_viewpager;
	private RadioGroup frontpager_group;
	/**
	 * One indicator radio button per slide, so only the first three slides get a checked
	 * indicator.
	 */
	private int[] radiobtns = { R.id.frontpager_btn1, R.id.frontpager_btn2,
			R.id.frontpager_btn3 };
	// 当前ViewPager显示的页面位置
	public int currentItem = 0;
	/**
	 * IMG_CHANGE_WHAT and DEVICE_HANDLER_WHAT share the value 1 but never clash, because they go
	 * to different Handlers. APPS_HANDLER_WHAT is also used as the "no network" code in the device
	 * and delete Handlers.
	 */
	public static final int IMG_HANDLER_WHAT = 0;
	public static final int IMG_CHANGE_WHAT = 1;
	public static final int DEVICE_HANDLER_WHAT = 1;
	public static final int APPS_HANDLER_WHAT = 2;
	public ProgressDialog pro;
	public ProgressDialog devicePro;
	private DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 定时任务调度
	private ScheduledExecutorService sc;
	/**
	 * Counter of matched frequently used apps; UpdateUI resets it to zero, while initView and
	 * changeImage only add to it.
	 */
	private int appCount = 0;
	private MsgGridView front_gridview;
	private ImageView front_add;
	private ArrayList<SearchAppForPerson> apps;
	private GridView gridView;
	private MsgListView front_listview;
	private List<RoleBody> listMenu = new ArrayList<RoleBody>();
	private DBHelper dbHelper = null;
	/**
	 * Row read from the database by initView; index 0 is passed as the user name, index 1 as the
	 * password and index 2 as the user id in requests.
	 */
	private String[] userInfo;
	/**
	 * Parallel to listMenu: flag[j] is set to 1 when menu j is among the frequently used apps, and
	 * the array is passed to ChooseProgramActivity as the current selection.
	 */
	private int[] flag;
	private HttpUtils http = new HttpUtils();
	private List<RoleBody> alwaysList;
	private AlwaysUseGridViewAdapter gridViewAdapter;

	private LinearLayout ivNOPrograms;
	private LinearLayout grid_linear;
	public long nowtime;

	private boolean isUsedCheck;
	private Context fragmentContext;
	/**
	 * Filled by changeImage with the listMenu indexes whose flag is set, in ascending order.
	 */
	private int[] forEnd;

	public FrontFragment(){}
	/**
	 * Keeps a Context supplied by the caller; the no-argument constructor leaves it null.
	 */
	public FrontFragment(Context context){
		fragmentContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_frontpage, null);
		// Called before any request is made, so the later network calls from this fragment run
		// with StrictMode settings changed by Tools.
		Tools.closeStrictMode();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered in onAttach and unregistered in onDestroy, so EventIdentify events reach
		// onEventMainThread for the whole life of the fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView must run first, because downloadRun reads userInfo and dbHelper, which initView
		// fills in.
		this.initView();
		new Thread(downloadRun).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (sc != null) {
			sc.shutdown();
		}
	}

	/**
	 * EventBus delivers this on the main thread, so the grid can be rebuilt from the current
	 * alwaysList directly.
	 */
	public void onEventMainThread(EventIdentify event) {
		handlerGradview();
	}

	private NetUtil util = new NetUtil();
	/**
	 * Runs GetUserMenu off the main thread and logs any exception instead of letting it end the
	 * thread.
	 */
	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a Looper, because GetUserMenu may create a Toast on it.
			// quitSafely is called before loop, so loop returns at once rather than blocking the
			// thread.
			Looper.prepare();
			try {
				Log.e("***************", "^^^^^^^^^^^^^^");
				GetUserMenu(userInfo[0], userInfo[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};
	/**
	 * Menus whose icon must be downloaded; GetUserMenu adds to it and the icon thread reads it.
	 * Nothing here ever clears it.
	 */
	private List<TestBody> updateIconlist = new ArrayList<TestBody>();
	private List<DataBody> list = new ArrayList<DataBody>();

	/**
	 * Syncs the local menu table with the server's menu list for this user and app version, then
	 * starts the icon download. The callers pass userInfo[0] and userInfo[1], but the request
	 * itself is built from userInfo[2].
	 */
	public void GetUserMenu(String userName, String userPwd) {
		try {
			String userId = userInfo[2];
			String version = Utils.getVersion(getActivity());
			// The appkey is derived from the same user id and version that go into the query, plus
			// an empty third value that matches the empty versionIOS parameter.
			String paraInfo = "http://web.service.example/hmservice/v2/ServiceInfo.asmx/GetTABAuthorityPageV2"
					+ "?userID=" + userId + "&version="
					+ version + "&versionIOS=&appkey="
					+ Key.getAppKey(new String[] { userInfo[2], Utils.getVersion(getActivity()), "" });
			if (NetUtil.checkNet(getActivity())) {
				Object[] requestResult = util.WebRequestHelper(paraInfo);
				InputStream in = NetUtil.WebRequest(paraInfo);
				// A first element of "1" means the request helper reports success; any other value
				// is only logged with the second element.
				if (String.valueOf(requestResult[0]).equalsIgnoreCase("1")) {
					String str = util.xmlParseString(in);
					if (str == null) {
						Toast.makeText(getActivity(), getString(R.string.errormsg), Toast.LENGTH_LONG).show();
					} else {
						JSONObject jsonObject = new JSONObject(str);

						// A server flag of "-1" logs the user out and closes the hosting activity,
						// so the menu is not processed.
						if ("-1".equals(jsonObject.get("flag"))) {
							LoginOutUtil.LoginOut(getActivity());
							getActivity().finish();
							Toast.makeText(getActivity(),jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
						} else {
							String jsonRole = jsonObject.getString("roleBody");

							List<TestBody> listRole = (List<TestBody>) JSONHelper.parseCollection(jsonRole, List.class,
									TestBody.class);
							// Pass one: every local menu whose id, compared case-insensitively, is
							// not in the server list is deleted. For example, local ids {A,B} and
							// server ids {B,C} delete A.
							List<RoleBody> list = dbHelper.GetMenuList();
							// 删除菜单
							for (int i = 0; i < list.size(); i++) {
								boolean isExist = false;
								for (int j = 0; j < listRole.size(); j++) {
									if (list.get(i).getId()
											.equalsIgnoreCase(listRole.get(j).getId())) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									dbHelper.deleteMenu("id=?", new String[] { String.valueOf(list.get(i).getId()) });
								}

							}
							// 添加菜单,菜单有变化则更新菜单数据库记录和菜单图标下载
							for (int i = 0; i < listRole.size(); i++) {
								// Pass two: new server menus are inserted with a 10-byte
								// placeholder icon, and their icon is queued unless imgv is "0".
								// Menus already stored are updated only when the version field
								// differs, and their icon is queued only when imgv changed.
								RoleBody bean = dbHelper.findMenu(listRole.get(i).getId());
								if (bean == null) {
									dbHelper.saveMenu(listRole.get(i), new byte[10]);
									if (!listRole.get(i).getImgv().equalsIgnoreCase("0")) {
										updateIconlist.add(listRole.get(i));
									}
								} else {
									if (bean.getV() != listRole.get(i).getV()) {
										dbHelper.UpdateMenu(listRole.get(i));
										if (!bean.getImgv().equals(listRole.get(i).getImgv())) {
											updateIconlist.add(listRole.get(i));
										}
									}
								}
							}
							// Icons download on a separate thread; DOWNLOAD_FINISH is sent even
							// when some downloads failed, so the grid refresh always follows.
							new Thread() {

								@Override
								public void run() {
									DownloadImg(updateIconlist);
									handler.sendEmptyMessage(DOWNLOAD_FINISH);
								}
							}.start();

						}
					}
				} else {
					Log.d("LoginActivity", "错误" + requestResult[0] + requestResult[1]);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Created as a field with no Looper argument, so it handles messages on the Looper of the
	 * thread that constructs the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				// Reloads the menu after icons were stored and resizes flag to the new menu count,
				// then getApps fetches the user's apps again.
				listMenu = dbHelper.GetMenuList();
				flag = new int[listMenu.size()];
				getApps();
				break;
			}

		};
	};

	/**
	 * Fetches each queued icon from the server's icon folder and stores the bytes on the matching
	 * menu row. One exception stops the whole loop, so later icons in the list are skipped.
	 */
	public void DownloadImg(List<TestBody> list) {

		try {
			for (int i = 0; i < list.size(); i++) {
				Log.d("LoginActivity", "http://web.service.example/hmservice/Images/micon/"
						+ list.get(i).getImgurl() + "开始下载");
				URL url = new URL("http://web.service.example/hmservice/Images/micon/"
						+ list.get(i).getImgurl());
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Connect timeout is 5 * 1000 = 5000 ms.
				con.setConnectTimeout(5 * 1000);
				con.setRequestMethod("GET");
				// Only an HTTP 200 reply is stored; other status codes skip that icon without
				// logging.
				if (con.getResponseCode() == 200) {
					InputStream inStream = con.getInputStream();

					byte[] photoByte = ConvertUtils.InputStreamToByte(inStream);
					Log.d("LoginActivity", list.get(i).getId() + "下载完成");
					dbHelper.UpdateMenuImgIcon(list.get(i).getId(), photoByte);
				}
			}
		} catch (Exception e) {
			Log.d("LoginActivity", "下载异常" + e.getMessage());
		}
	}

	/**
	 * Main-thread side of the banner and app requests: it caches new slides and restarts rotation,
	 * applies each rotation tick, and passes fetched apps to UpdateUI.
	 */
	Handler frontPageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case IMG_HANDLER_WHAT:
				if (msg.obj != null && ((ArrayList<ViewpagerBody>) msg.obj).size() != 0) {
					imgs.remove(imgs);
					imgs = (ArrayList<ViewpagerBody>) msg.obj;
					dbHelper.deleteViewPager();
					dbHelper.addViewPager(imgs);
					addTimeTask();
				}
				break;
			case IMG_CHANGE_WHAT:
				front_viewpager.setCurrentItem(currentItem);
				// Indexes past the three indicators pass -1, which clears the RadioGroup
				// selection; for example, slide index 3 leaves no radio checked.
				frontpager_group.check(currentItem < radiobtns.length ? radiobtns[currentItem] : -1);
				break;
			case APPS_HANDLER_WHAT:
				// UpdateUI gets the current flag and listMenu fields, so it matches against the
				// menu as last loaded.
				apps = (ArrayList<SearchAppForPerson>) msg.obj;
				UpdateUI(flag, apps, listMenu);
				break;
			}
		}
	};

	// 获取图片
	private void getViewPagerImg() {
		// Runs on imgRunnable's thread; only a non-empty result is handed to the Handler, so an
		// empty or failed reply keeps the cached slides.
		ArrayList<ViewpagerBody> imgs = NetUtil.getImgsUrl("http://web.service.example/hmservice/v3/MobileService.asmx/GetSlides");
		if (imgs != null && imgs.size() != 0) {
			frontPageHandler.obtainMessage(IMG_HANDLER_WHAT, imgs).sendToTarget();
		} else {
			// With no slides returned, the add button still needs a handler, so it opens the
			// program chooser with the current flag array.
			front_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
					Intent intent = new Intent(getActivity(),
							ChooseProgramActivity.class);
					bundle.putIntArray("flag", flag);
                    intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	// 获取自己的常用应用
	public void getApps() {
		// Fetches on a new thread and posts only a non-null result; on null the grid stays as it
		// was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				apps = NetUtil.getApp(Config.ALWAYS_USE_PROGRAMS + "?userid="
						+ userInfo[2]+ "&appkey="+
						Key.getAppKey(new String[] { userInfo[2] }));
				if (apps != null) {
					frontPageHandler.obtainMessage(APPS_HANDLER_WHAT, apps).sendToTarget();
				}
			}
		}).start();
	}

	Runnable imgRunnable = new Runnable() {

		@Override
		public void run() {
			// Prepared so getViewPagerImg can set a click listener and create objects that need a
			// Looper on this thread; quitSafely before loop makes loop return at once.
			Looper.prepare();
			getViewPagerImg();
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.findViewById();

		// The loader must be initialised before ViewPagerAdapter calls displayImage; options use
		// RGB_565 bitmaps, disc caching and a 300 ms fade-in.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
		// 解析选项
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The slide request starts before initView, so the cached slides may be shown first and
		// then replaced when the Handler gets fresh ones.
		new Thread(imgRunnable).start();

		// findViewById must run first, because initView can call addTimeTask, which uses
		// front_viewpager and frontpager_group.
		this.initView();
		this.setListener();
	};

	/**
	 * Rebuilds alwaysList from the apps whose page tag equals a menu id, marks those menu indexes
	 * in flag, saves the list to the database and refreshes the grid. For example, apps tagged {B}
	 * with menu ids {A,B,C} set flag[1] = 1 and alwaysList = [B]. A null app list leaves
	 * everything unchanged.
	 */
	public void UpdateUI(final int[] flag, ArrayList<SearchAppForPerson> app, List<RoleBody> listMenu) {
		this.flag = flag;
		if (app != null) {
			// Cleared in place, so the grid adapter built from this same list sees the new
			// contents.
			alwaysList.removeAll(alwaysList);
			appCount = 0;
			for (int i = 0; i < app.size(); i++) {

				for (int j = 0; j < listMenu.size(); j++) {
					// The inner loop does not break, so two menu entries with the same id would
					// both be added and flagged.
					if (app.get(i).getPageTag().equals(listMenu.get(j).getId())) {
						appCount++;
						flag[j] = 1;
						alwaysList.add(listMenu.get(j));
					}
				}
			}
			// Delete then add replaces the stored frequently used list as a whole.
			dbHelper.deleteAlwaysMenu();
			dbHelper.addAlwaysMenu(alwaysList);
			// The listener captures this call's flag array, so the chooser receives the selection
			// that was just computed.
			front_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
					Intent intent = new Intent(getActivity(),
							ChooseProgramActivity.class);
					bundle.putIntArray("flag", flag);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			// The grid is shown and rebuilt only when at least one app matched; with zero matches
			// the views stay as they were.
			if (appCount > 0) {
				changeImage();
				ivNOPrograms.setVisibility(View.GONE);
				front_gridview.setVisibility(View.VISIBLE);
				handlerGradview();
			}
		}
	}

	/**
	 * The banner views come from the inflated layout, so this may only run once getView() is
	 * non-null, as it is in onActivityCreated.
	 */
	private void findViewById() {
		this.front_viewpager = (ViewPager) this.getView().findViewById(
				R.id.front_viewpager);

		this.frontpager_group = (RadioGroup) this.getView().findViewById(
				R.id.frontpager_group);
	}

	private void initView() {
		
		// goCheck is a one-shot preference: it is reset to false before the check starts, so the
		// device check runs once per time the flag is set.
		boolean goCheck = SharedPreferencesUtils.getBoolean(
				getActivity(), "goCheck", false);
		if (goCheck) {		
			SharedPreferencesUtils.saveBoolean(getActivity(), "goCheck", false);
			devicePro = ProgressDialog.show(getActivity(), "提示", "验证中，请耐心等待...",
					false, true);
			devicePro.show();
			isUsedCheck = true;
			getDeviceKey();
		}
		
		dbHelper = DBHelper.getDBHelperInstance(getActivity());
		listMenu = dbHelper.GetMenuList();
		// flag is recreated with the menu size every time initView runs, so a new array starts all
		// zeros.
		flag = new int[listMenu.size()];
		userInfo = dbHelper.queryAllInfo();
		ivNOPrograms = (LinearLayout) this.getView().findViewById(
				R.id.iv_frontfrag_no_things);
		front_gridview = (MsgGridView) this.getView().findViewById(
				R.id.front_gridview);
		front_add = (ImageView) this.getView().findViewById(R.id.front_add);
		grid_linear = (LinearLayout) this.getView().findViewById(
				R.id.grid_linear);

		// Starts empty so the grid and UpdateUI always have a list, even when the database holds
		// no saved frequently used menu.
		alwaysList = new ArrayList<>();
		if (dbHelper.getAlwaysMenu() != null){
			alwaysList = dbHelper.getAlwaysMenu();
			for (int i = 0; i < alwaysList.size(); i++) {
				for (int j = 0; j < listMenu.size(); j++) {
					if (alwaysList.get(i).getId()
							.equals(listMenu.get(j).getId())) {
						appCount++;
						flag[j] = 1;
					}
				}
			}
			handlerGradview();
		}


		// Cached slides are shown at once, before the network result arrives.
		if (dbHelper.getViewPager() != null) {
			imgs = dbHelper.getViewPager();
			addTimeTask();
		}
	}

	private void setListener() {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Same indicator rule as IMG_CHANGE_WHAT; currentItem is also updated so the timer carries
		// on from the slide the user swiped to.
		frontpager_group.check(position < radiobtns.length ? radiobtns[position] : -1);
		currentItem = position;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes come from ChooseProgramActivity (1) and SmsSendActivity; a separate switch
		// below handles request codes, so both switches run on every result.
		switch (resultCode) {
		case 1:
            Bundle bundle = new Bundle();
			bundle = data.getExtras();
			String result = bundle.getString("result");
			if (result.equals("frontfragment")) {
				apps = NetUtil.getApp(Config.ALWAYS_USE_PROGRAMS + "?userid="
						+ userInfo[2] + "&appkey=" + Key.getAppKey(new String[] { userInfo[2] }));
				UpdateUI(bundle.getIntArray("flag"), apps, listMenu);
			}
			break;
		// After the activation SMS is sent, nowtime marks when polling started, and
		// loopDeviceKeyHandler gives up once 30 seconds have passed since then.
		case SmsSendActivity.SENT_SUS:
			pro = ProgressDialog.show(getActivity(), "提示",
					"正在激活设备，请耐心等待，预计半分钟", false, false);
			pro.show();
			nowtime = System.currentTimeMillis();
			getLoopDeviceKey();
			break;
		case SmsSendActivity.SENT_FAULT:
			Toast.makeText(getActivity(), "发送短信激活失败，请重试。", Toast.LENGTH_LONG)
					.show();
			break;
		case SmsSendActivity.SENT_CACEL:
			Log.e("SENT_CACEL", ":SENT_CACEL");
			break;
		}
		// Request code 6 is the QR scan started by doLogin; its "result_string" extra is posted to
		// scanLogin.
		switch (requestCode) {
		case 6:
			if (data != null) {
				Bundle bundle1 = data.getExtras();
				if (bundle1 != null) {
					String qrResult = bundle1.getString("result_string");
					scanLogin(qrResult);
				}
			}
			break;
		}

	}

	// 验证活动信息
	public void getDeviceKey() {
		// Reads the activation record for the stored uid on a worker thread; deviceKeyHandler gets
		// either the list or the "no network" code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetUtil.checkNet(getActivity())) {
					Message msg = new Message();
					msg.what = APPS_HANDLER_WHAT;
					deviceKeyHandler.sendMessage(msg);
				} else {
					ArrayList<String> deviceList = NetUtil.getDeviceKey(SharedPreferencesUtils.getString(
							getActivity(), "uid", ""));
					Message msg = new Message();
					msg.what = DEVICE_HANDLER_WHAT;
					msg.obj = deviceList;
					deviceKeyHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Decides from the server record: element 3 equal to "1" opens the check-in screen directly.
	 * Otherwise the server key in element 1 is compared with the stored "deviceKey". An empty
	 * server key or a mismatch saves the phone number from element 2 and asks the user to
	 * activate.
	 */
	Handler deviceKeyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every branch dismisses devicePro, so initView or a grid tap must have shown it
			// before getDeviceKey ran.
			if (msg.what == APPS_HANDLER_WHAT) {
				devicePro.dismiss();
				Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG)
						.show();
			} else {
				ArrayList<String> deviceList = (ArrayList<String>) msg.obj;
				if (deviceList == null || deviceList.size() == 0) {
					Toast.makeText(getActivity(), "获取数据有误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					devicePro.dismiss();
				} else {
					// Element 3 is read before elements 1 and 2, so the list must have at least
					// four entries.
					String isActivation = deviceList.get(3);
					if ("1".equals(isActivation)) {
						devicePro.dismiss();
						if (isUsedCheck){
							CheckInActivity.actionStart(getActivity());
						}else{
							startChannalActivity();
						}
					} else {
						// Any exception in this block is only printed; devicePro then stays on
						// screen.
						String deviceKey = deviceList.get(1);
						try {
							byte[] tmpByte = Base64
									.decode(deviceKey.getBytes());
							DESUtils.DESDecrypt("12345678",
									tmpByte);
							if ("".equals(deviceKey)) {
								devicePro.dismiss();
								SharedPreferencesUtils.saveString(getActivity(), "phone", deviceList.get(2));
								getActivite();
							} else {
								String localDeviceKey = SharedPreferencesUtils.getString(
										getActivity(), "deviceKey", "");
								// A matching stored key lets the user in without activation.
								// isUsedCheck picks CheckInActivity (true) or
								// ChannalCheckInActivity (false).
								if (localDeviceKey.equals(deviceKey)) {
									devicePro.dismiss();
									if (isUsedCheck){
										CheckInActivity.actionStart(getActivity());
									}else{
										startChannalActivity();
									}
								} else {
									devicePro.dismiss();
									SharedPreferencesUtils.saveString(
											getActivity(), "phone",
											deviceList.get(2));
									getActivite();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * After the old activation data is deleted on the server, any result other than null or "0"
	 * opens SmsSendActivity with the encrypted message; its result code comes back to
	 * onActivityResult.
	 */
	Handler delHandle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == APPS_HANDLER_WHAT) {
				Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG)
						.show();
			} else {
				String resultCode = (String) msg.obj;
				// A null result counts as a failure, the same as "0".
				if (resultCode == null || resultCode.equals("0")) {
					Toast.makeText(getActivity(), "删除激活数据有误", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent msgIntent = new Intent(getActivity(),
							SmsSendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("msgText", getMsgBody());
					msgIntent.putExtras(bundle);
					startActivityForResult(msgIntent, 0);
				}

			}
		}
	};

	/**
	 * 提示设备需要激活
	 */
	public void getActivite() {
		// Shown when the device needs activation; choosing activate starts delActivite, and cancel
		// just closes the dialog.
		Builder builder = new Builder(getActivity());
		AlertDialog dialog = builder
				.setTitle("设备需要激活")
				.setMessage("点击激活按钮跳转到短信发送界面发送短信激活码，发送成功后，请耐心等待激活结果。")
				.setPositiveButton("激活",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The server-side deletion runs before the SMS screen opens;
								// delHandle starts that screen only after a successful delete.
								delActivite();
								dialog.dismiss();

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 删除激活数据库
	 */
	public void delActivite() {

		// Reports through delHandle, reusing APPS_HANDLER_WHAT for "no network" and
		// DEVICE_HANDLER_WHAT for a returned result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetUtil.checkNet(getActivity())) {
					Message msg = new Message();
					msg.what = APPS_HANDLER_WHAT;
					delHandle.sendMessage(msg);
				} else {
					String resultCode = NetUtil.getDelBack(SharedPreferencesUtils.getString(getActivity(), "uid",
							""));
					Message msg = new Message();
					msg.what = DEVICE_HANDLER_WHAT;
					msg.obj = resultCode;
					delHandle.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Same server delete as delActivite, but nothing is reported; used before the manual SMS
	 * route.
	 */
	public void onlyDelActivite() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.checkNet(getActivity())) {
					NetUtil.getDelBack(SharedPreferencesUtils.getString(getActivity(), "uid", ""));
				}
			}
		}).start();

	}

	/**
	 * 获取短信信息内容
	 * 
	 * @return 返回要发送的短信信息
	 */
	public String getMsgBody() {
		// Builds userId$username$imei$time, with the time as yyyyMMddHHmm. It DES-encrypts that
		// and prefixes "KQJH$". If encryption throws, the result is an empty string.
		String username = userInfo[0];
		String userId = userInfo[2];
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();
		String dateStr = sp.format(date);
		String msgBody = userId + "$" + username + "$" + imei + "$" + dateStr;
		String msgText = new String();
		try {
			msgText = "KQJH$" + DESUtils.DESEncrypt(msgBody, "12345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgText;
	}

	/**
	 * 获取短信信息内容
	 * 
	 * @return 返回处理返回数据的短信信息
	 */
	public String getHandleMsgBody() {
		// Same body as getMsgBody but with no "KQJH$" prefix. If encryption throws, it returns
		// null instead of an empty string.
		String username = userInfo[0];
		String userId = userInfo[2];
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();
		String dateStr = sp.format(date);
		String msgBody = userId + "$" + username + "$" + imei + "$" + dateStr;
		String msgText = null;
		try {
			msgText = DESUtils.DESEncrypt(msgBody, "12345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgText;
	}

	/**
	 * One poll of the activation record; loopDeviceKeyHandler either starts another poll or
	 * finishes, so this runs repeatedly until the 30 second limit.
	 */
	public void getLoopDeviceKey() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetUtil.checkNet(getActivity())) {
					Message msg = new Message();
					msg.what = APPS_HANDLER_WHAT;
					loopDeviceKeyHandler.sendMessage(msg);
				} else {
					ArrayList<String> deviceList = NetUtil.getDeviceKey(SharedPreferencesUtils.getString(
							getActivity(), "uid", ""));
					Message msg = new Message();
					msg.what = DEVICE_HANDLER_WHAT;
					msg.obj = deviceList;
					loopDeviceKeyHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Polls after an activation SMS: an empty list or empty decrypted key triggers another
	 * request. "NOT_USER_PHONE" offers manual sending. Any other decrypted value stores the server
	 * key and opens check-in. Once 30 seconds pass since nowtime, a failure dialog offers the
	 * system SMS app.
	 */
	Handler loopDeviceKeyHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == APPS_HANDLER_WHAT) {
				pro.dismiss();
				Toast.makeText(getActivity(), "未获取数据，请检查网络", Toast.LENGTH_LONG)
						.show();
			} else {
				ArrayList<String> deviceList = (ArrayList<String>) msg.obj;
				long nowtimetmp = System.currentTimeMillis();
				// 30 * 1000 = 30000 ms; for example, with nowtime at 0 a reply at 31000 ms shows
				// the failure dialog instead of decoding it.
				if (nowtimetmp - nowtime >= 30 * 1000) {
					pro.dismiss();
					Builder builder = new Builder(getActivity());
					AlertDialog dialog = builder
							.setTitle("标题")
							.setMessage("激活失败，请稍后再试")
							.setNegativeButton("通过系统短信激活",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Manual route: the server record is deleted without
											// waiting. A follow-up dialog lets the user restart
											// polling after sending, and the system SMS app opens
											// with the same message body.
											onlyDelActivite();
											AlertDialog dialog1 = new Builder(
													getActivity())
													.setTitle("提示")
													.setMessage("是否已手动发送")
													.setNegativeButton(
															"否",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															})
													.setPositiveButton(
															"已发送",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	pro = ProgressDialog
																			.show(getActivity(),
																					"提示",
																					"正在校验设备，请耐心等待，预计半分钟",
																					false,
																					false);
																	pro.show();
																	nowtime = System.currentTimeMillis();
																	getLoopDeviceKey();
																}
															}).create();
											dialog1.show();
											// Stores the unprefixed encrypted body under
											// "deviceKey" before the SMS is sent.
											SharedPreferencesUtils.saveString(getActivity(),
													"deviceKey",
													getHandleMsgBody());
											// Uses the phone number saved by deviceKeyHandler from
											// element 2 of the activation record.
											Intent smsIntent = new Intent(
													Intent.ACTION_SENDTO, Uri.parse("smsto:"
															+ SharedPreferencesUtils.getString(getActivity(),
																	"phone", "")));
											smsIntent.putExtra("sms_body",
													getMsgBody());
											startActivity(smsIntent);
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				} else {
					// An empty reply is not an error during the window; the poll simply repeats.
					if (deviceList == null || deviceList.size() == 0) {
						getLoopDeviceKey();
					} else {
						String deviceKey = deviceList.get(1);
						try {
							byte[] tmpByte = Base64
									.decode(deviceKey.getBytes());
							String res = DESUtils.DESDecrypt("12345678",
									tmpByte);
							if ("".equals(res)) {
								getLoopDeviceKey();
							} else if ("NOT_USER_PHONE".equals(res)) {
								// The server rejected the sending number; the dialog offers the
								// same manual SMS route as the timeout case, or closing.
								pro.dismiss();
								Builder builder = new Builder(getActivity());
								AlertDialog dialog = builder
										.setTitle("标题")
										.setMessage(
												"请使用OA系统绑定的手机号激活设备，如果是双卡用户，请尝试使用正确的手机号手工发送激活短信。")
										.setNegativeButton(
												"手动激活",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														 onlyDelActivite();
														 AlertDialog dialog2 = new
														 Builder(
														 getActivity())
														 .setTitle("提示")
														 .setMessage(
														 "是否已手动发送")
														 .setNegativeButton(
														 "否",
														 new
														 DialogInterface.
														 OnClickListener() {
														 @Override
														 public
														 void onClick(DialogInterface
														 dialog, int which) {
														 }
														 })
														 .setPositiveButton(
														 "已发送",
														 new
														 DialogInterface.
														 OnClickListener() {
														 @Override
														 public void onClick(
														 DialogInterface dialog,
														 int which) {
														 pro = ProgressDialog.show(getActivity(),
														 "提示",
														 "正在校验设备，请耐心等待，预计半分钟",
														 false,
														 false);
														 pro.show();
														 nowtime = System.currentTimeMillis();
														 getLoopDeviceKey();
														 }
														 }).create();
														 dialog2.show();
														 SharedPreferencesUtils.saveString(getActivity(),
														 "deviceKey",
														 getHandleMsgBody());
														Intent smsIntent = new Intent(
														 Intent.ACTION_SENDTO,
														 Uri.parse("smsto:"+
														 SharedPreferencesUtils.getString(getActivity(),"phone", "")));
														
														 smsIntent.putExtra("sms_body", getMsgBody());
														 startActivity(smsIntent);
														 
													}
												})
										.setPositiveButton(
												"暂时不激活",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create();
								dialog.show();
							} else {
								// Stores the server's encoded key, not the decrypted one, because
								// deviceKeyHandler later compares it with element 1 of the record
								// as received.
								SharedPreferencesUtils.saveString(getActivity()
										.getApplicationContext(), "deviceKey",
										deviceKey);
								Toast.makeText(getActivity(), "设备激活成功",
										Toast.LENGTH_LONG).show();
								pro.dismiss();
								if (isUsedCheck) {
									CheckInActivity.actionStart(getActivity());
								} else {
									startChannalActivity();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	// 统计已选应用并记录其下标
	private void changeImage() {

		// Adds the set flags to appCount's current value. forEnd then gets one slot per count,
		// filled in order with the flagged indexes. For example, with appCount 0 and flag {1,0,1},
		// appCount becomes 2 and forEnd becomes {0,2}.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i] != 0) {
				appCount++;
			}
		}

		if (appCount > 0) {

			// Slots start at -1 so the inner loop can find the next empty slot.
			forEnd = new int[appCount];
			for (int i = 0; i < forEnd.length; i++) {
				forEnd[i] = -1;
			}

			// Each flagged index goes into the first slot still holding -1, which keeps the
			// indexes in ascending order.
			for (int i = 0; i < flag.length; i++) {
				if (flag[i] != 0) {
					for (int j = 0; j < forEnd.length; j++) {
						if (forEnd[j] == -1) {
							forEnd[j] = i;
							break;
						}
					}
				}
			}

		}

	}

	/**
	 * Used when isUsedCheck is false, the path started from the grid's channel check-in entry.
	 */
	private void startChannalActivity() {
		Intent intent = new Intent(this.getActivity(), ChannalCheckInActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Banner pages; each page is a freshly inflated view that is returned as its own key object.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		public ArrayList<ViewpagerBody> imgs = new ArrayList<ViewpagerBody>();

		public ViewPagerAdapter(ArrayList<ViewpagerBody> imgs) {
			this.imgs = imgs;
		}

		public LayoutInflater inflater;

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return imgs == null ? 0 : imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check is enough, because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates with the application context rather than the activity's.
			inflater = LayoutInflater.from(DemoApplication.getInstance());
			View imgLayout = inflater.inflate(R.layout.frontpage_img_layout,
					null);
			ImageView img = (ImageView) imgLayout
					.findViewById(R.id.img_viewpager);
			String imgurl = imgs.get(position).getPictureUrl();
			imageLoader.displayImage(imgurl, img, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							((ImageView) view).setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each slide opens its news URL in BrowserActivity.
					startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", imgs.get(position).getNewsUrl()));
				}
			});
			container.addView(imgLayout);
			return imgLayout;
		}

	}

	// 定时任务添加

	public void addTimeTask() {
		// Replaces the adapter and resets to slide 0 and the first indicator, so this needs at
		// least one indicator and an initialised imgs list.
		front_viewpager.setAdapter(new ViewPagerAdapter(imgs));
		front_viewpager.setCurrentItem(0);
		frontpager_group.check(radiobtns[0]);
		front_viewpager.setOnPageChangeListener(this);
		// The old executor is shut down before a new one is made, so only one timer advances the
		// banner.
		if (sc != null) {
			sc.shutdown();
			sc = null;
		}
		sc = Executors.newSingleThreadScheduledExecutor();
		// First advance after 5 seconds, then every 5 seconds.
		sc.scheduleAtFixedRate(new ViewPagerTask(imgs.size()), 5, 5,
				TimeUnit.SECONDS);
	}

	/**
	 * Timer task: it advances the shared currentItem and asks the Handler to show it, because
	 * views may only be changed on the Handler's thread.
	 */
	public class ViewPagerTask implements Runnable {
		public int size;

		public ViewPagerTask(int size) {
			this.size = size;
		}

		@Override
		public void run() {
			// Wraps around using the slide count captured when the task was made; for size 3, the
			// item goes 0→1→2→0.
			currentItem = (currentItem + 1) % size;
			// 通知主线程更新页面
			frontPageHandler.obtainMessage(IMG_CHANGE_WHAT).sendToTarget();
		}
	}

	/**
	 * A new adapter is built on every call from the current alwaysList and userInfo, and the item
	 * click listener is registered again with it.
	 */
	public void handlerGradview() {

		gridViewAdapter = new AlwaysUseGridViewAdapter(
				getActivity(), alwaysList, userInfo);


		front_gridview.setAdapter(gridViewAdapter);

		front_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While delete mode is shown, any tap only leaves delete mode.
				if (gridViewAdapter.isDelShow()) {
					gridViewAdapter.setDeleteShow(false);
				} else {
					// The position after the last menu entry is treated as the add cell and opens
					// the chooser with the current flag.
					if (position == alwaysList.size()) {
                        Bundle bundle = new Bundle();
						Intent intent = new Intent(
								getActivity(),
								ChooseProgramActivity.class);
						bundle.putIntArray("flag", flag);
                        intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					} else {
						// menutype decides the action: 0 opens an in-app screen chosen by menu id,
						// 1 opens a web page, 2 shows a notice; other values do nothing.
						Integer menuType = Integer.parseInt(alwaysList
								.get(position).getMenutype());
						switch (menuType) {
						case 0:
							String menuID = alwaysList.get(position).getId();
							// Ids are compared as literal strings; an id of type 0 not listed here
							// does nothing.
							if ("1806".equals(menuID)) {

									Intent intent = new Intent(getActivity(),
											ClaimsActivity.class);
									getActivity().startActivity(intent);

								
							} else if("1807".equals(menuID))
							{
								// Both device-check entries start getDeviceKey; isUsedCheck
								// decides which check-in screen opens when it succeeds.
								devicePro = ProgressDialog.show(getActivity(), "提示", "验证中，请耐心等待...",
										false, true);
								devicePro.show();
								isUsedCheck = true;
								getDeviceKey();
							}
							else if("1811".equals(menuID)){
								devicePro = ProgressDialog.show(getActivity(), "提示", "验证中，请耐心等待...",
										false, true);
								devicePro.show();
								isUsedCheck = false;
								getDeviceKey();
							}
							else if("1821".equals(menuID))
							{
								Intent intent = new Intent(getActivity(),
										MyTaskActivity.class);
								getActivity().startActivity(intent);
							} else if("1825".equals(menuID)){
								requestPermission();
							}
							break;
						case 1:
							Intent intent = new Intent(
									getActivity(),
									BrowserActivity.class);
							// The URL is built from the menu's stored path plus the user id
							// (userInfo[2]).
							String url = "";
							if (alwaysList
									.get(position)
									.getUrl()
									.startsWith("http://")) {
								if (alwaysList
										.get(position)
										.getUrl()
										.contains("id=")) {
									url = alwaysList
											.get(position)
											.getUrl()
											+ userInfo[2];
								} else {
									if ("1819".equals(alwaysList
													.get(position).getId())) {
										Random rand = new Random();
										// nextInt(899999) returns 0 to 899998, so randNumber is a
										// six-digit value from 100000 to 999998.
										int randNumber = rand.nextInt(899999) + 100000;
										url = alwaysList
												.get(position)
												.getUrl()
												+ "?id="
												+ userInfo[2]
												+ "&cookie="
												+ randNumber;
									} else {
										url = alwaysList
												.get(position)
												.getUrl()
												+ "?id="
												+ userInfo[2];
									}

								}
							} else {
								// Relative menu paths are joined to the service base and given
								// "?id=" plus the user id.
								url = "http://web.service.example/hmservice"
										+ alwaysList
												.get(position)
												.getUrl()
										+ "?id=" + userInfo[2];
							}
							if ("1805".equals(alwaysList.get(position)
									.getId())) {
								intent.putExtra("isExtra", false);
							}

							intent.putExtra("url", url);
							getActivity().startActivity(intent);
							break;

						case 2:
							Toast.makeText(getActivity(), "开发中，敬请期待!",
									Toast.LENGTH_LONG).show();
							break;
						}
					}
				}
			}
		});
	}

	private void requestPermission(){
		// Request code 112 ties the camera result to the annotated doLogin and notice methods
		// below.
		PermissionGen.needPermission(this, 112,
				new String[] { Manifest.permission.CAMERA });

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system result to PermissionGen, which calls the method annotated for code 112
		// with success or failure.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Runs once the camera permission is granted and opens the scanner with request code 6, which
	 * onActivityResult sends to scanLogin.
	 */
	@PermissionSuccess(requestCode = 112)
	public void  doLogin(){
		Intent intent = new Intent(getActivity(),
				MyCaptureActivity.class);
		/*请求标识*/
		int REQUEST_IMAGE = 6;
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	/**
	 * Called when the camera permission is refused; the scanner is not opened.
	 */
	@PermissionFail(requestCode = 112)
	public void notice(){
		Toast.makeText(getActivity(), "未授权无法使用某些功能，请授权", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Posts the scanned text and the stored uid to the scan sign-in service, then reads the reply
	 * as XML.
	 */
	public void scanLogin(String data) {
		HttpUtils http = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("data", data);
		// An empty string is sent when no uid is stored.
		param.addBodyParameter("oid",
				SharedPreferencesUtils.getString(getActivity(), "uid", ""));
		http.send(
				HttpMethod.POST,
				"http://web.service.example/hmservice/v3/MobileService.asmx/Scanning_Sign",
				param, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "网络链接超时，请检查网络",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = "";
							XmlPullParser xmlParser = Xml.newPullParser();
							InputStream in = new ByteArrayInputStream(responseInfo.result.getBytes());
							xmlParser.setInput(in, "UTF-8");
							int evtType = xmlParser.getEventType();
							// Walks the whole document; the text of the last <boolean> element
							// seen is kept as the result.
							while (evtType != XmlPullParser.END_DOCUMENT) {
								switch (evtType) {
								case XmlPullParser.START_TAG:
									String tag = xmlParser.getName();
									// nextText reads the element's text and moves to its end tag,
									// so the loop resumes after it.
									if ("boolean".equals(tag)) {
										result = xmlParser.nextText().toString()
												.trim();
									}
									break;
								case XmlPullParser.END_TAG:
									break;
								}
								evtType = xmlParser.next();
							}
							// Only the exact text "true" counts as success; a missing tag leaves
							// the result empty and shows the failure message.
							if ("true".equals(result)) {
								Toast.makeText(getActivity(), "扫描登录成功",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "扫描失败，请重试",
										Toast.LENGTH_LONG).show();
							}
						} catch (XmlPullParserException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}

					}
				});
	}

}
