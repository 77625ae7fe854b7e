/*
 * Hosts the app's web pages in a WebView, adds an encrypted user string (cdata) to page requests,
 * and turns special in-page links into native actions. onCreate builds the start URL from the
 * "url" intent extra, checks it with a HEAD request on a worker thread, and loads it only on
 * status 200. The WebViewClient set up in init() keeps its own history: urlList holds earlier URLs
 * and lastUrl the current one, and the back button, hardware back key and close button use them.
 * Links under the ywandroid host start camera, upload, viewer, map or scan activities, and
 * onActivityResult passes their results back into the page through javascript: calls. Scanning
 * needs the camera permission first, and scanflag records which scan link asked so that doLogin
 * picks the matching request code.
 */
package cn.daltara.office;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.domain.EventIdentify;
import cn.daltara.util.ADFilterTool;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.DESUtils;
import cn.daltara.util.FileFilterTest;
import cn.daltara.util.MyApplication;
import cn.daltara.util.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.URLDecoder;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class BrowserActivity extends BaseActivity{

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private TextView browesBackBtn,browser_title;
	private ImageButton browser_shutdown;
	private ProgressBar mProgressBar;
	WebView wv;
	private RelativeLayout browes_rel;
	/**
	 * History of earlier page URLs; the last element is the page that back returns to. It is
	 * emptied when a URL containing checkoutlist is opened.
	 */
	private ArrayList<String> urlList;
	ProgressDialog pd;
	Handler handler;
	DBHelper dbHelper = null;
	private ProgressDialog proDialog;
	private int urlNum = 0;
	private AlertDialog dialog = null;
	/**
	 * The tel: URL shown in the open dial dialog, read again when the user confirms the call.
	 */
	private String dialUrl;
	/**
	 * External storage root; the photo folders huaaocheck and huaaoservice are built under it.
	 */
	private String rootUrl = ""+Environment.getExternalStorageDirectory();
	/**
	 * True when the start URL is a news list or process apply page; leaving the activity then
	 * posts an EventIdentify on EventBus.
	 */
	private boolean isNoticeRefresh;
	/**
	 * Set to 1, 2 or 3 by the carnum, GetUsedNoForAdd and GetUsedNoForUpdate links; doLogin maps
	 * these to request codes 2, 3 and 4.
	 */
	private int scanflag;
	private String thirdUrl = "";
	/**
	 * Value taken from the GetUsedNoForUpdate link, sent back into the page together with the scan
	 * result for request code 4.
	 */
	String usedOID;
	/**
	 * URL of the current page as the history sees it; it is pushed onto urlList when a new tracked
	 * page opens and restored from urlList on back.
	 */
	private String lastUrl;
	/**
	 * Read from the isExtra extra; when true, no cdata parameter is added to any URL.
	 */
	private boolean isExtra;
	/**
	 * Built as uid|CommonFunction.load result|android and passed through DESUtils.DESEncrypt
	 * before being added as the cdata parameter.
	 */
	private String cdata;
	/**
	 * Rows from dbHelper.queryAllInfo(); element 2 is encrypted into the ID parameter of tplogin
	 * links.
	 */
	private String[] userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferencesUtils.saveString(BrowserActivity.this, "url", "");
		// Any exception during setup, including a missing url extra (url.contains on null throws),
		// ends in a toast instead of a crash.
		try {
			super.onCreate(savedInstanceState);
			dbHelper = DBHelper.getDBHelperInstance(this);
			setContentView(R.layout.browser);

			urlList = new ArrayList<String>();
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("努力加载中");

			browes_rel = (RelativeLayout) findViewById(R.id.browes_rel);
			browesBackBtn = (TextView) findViewById(R.id.browesBackBtn);
			browser_title = (TextView) findViewById(R.id.browser_title);
			mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
			browser_shutdown = (ImageButton) findViewById(R.id.browser_shutdown);
			cdata = SharedPreferencesUtils.getString(BrowserActivity.this,"uid","")+"|"
					+ CommonFunction.load(BrowserActivity.this)+ "|android";
			SharedPreferencesUtils.getBoolean(BrowserActivity.this,"fromPushDemo",false);

			userInfo = dbHelper.queryAllInfo();

			Intent intent = getIntent();
			isExtra = intent.getBooleanExtra("isExtra",false);
			String url = intent.getStringExtra("url");

			if(url.contains("/oaservice/news/newslist") || url.contains("/functionmodel/processapply/")) {
				isNoticeRefresh = true;
			} else {
				isNoticeRefresh = false;
			}

			getWindow().setFeatureInt(1, 1);

			if (!isExtra) {
				if(url.contains("?")) {
					url += "&cdata=" + DESUtils.DESEncrypt(cdata, "YOUR_DES_KEY");
				} else {
					if(url.endsWith("/")) {
						url = url.substring(0,url.length()-1);
					}
					url += "?cdata=" + DESUtils.DESEncrypt(cdata, "YOUR_DES_KEY");
				}
			}

			// init() must run before the load below, because it finds wv and sets its clients.
			init();
			// lastUrl starts as the same CyrptUrl result that is loaded, so the start page is the
			// first entry pushed to urlList.
			if (!url.contains("http://web.vendor.example/cu.html?")) {
				lastUrl = CommonFunction.CyrptUrl(url);
			} else {
				lastUrl = CommonFunction.CyrptUrl(url);
			}
			//对url进行加密。
			url = CommonFunction.CyrptUrl(url);

			// 加载前检查页面状态（网络请求在子线程）
			final String pageUrl = url;
			// The HEAD check is network I/O, so it runs off the main thread, and the load goes
			// back to the UI thread. Any status but 200, including -1 when the request throws
			// IOException, shows a toast with the status and the page is not loaded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final int status = getRespStatus(pageUrl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (status == 200) {
								wv.loadUrl(pageUrl);
							} else {
								Toast.makeText(getApplicationContext(), "系统繁忙，请返回重试!" + status, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "系统繁忙，请返回重试!" + ex.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onDestroy() {
		// Closes the database, removes every cookie and resets the fromPushDemo flag.
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.closeDatabase();
		}
		clearWebViewCache();
		SharedPreferencesUtils.saveBoolean(BrowserActivity.this,"fromPushDemo",false);
	}

	/**
	 * Wires the back and close buttons, the progress bar, cache settings and the WebViewClient
	 * that tracks history and routes special links. onCreate calls it once, before any page loads.
	 */
	public void init() {
		browesBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Pops urlList: loads its last URL, makes it lastUrl and removes it, hiding the
				// close button once the list is empty. With an empty list the activity finishes,
				// posting EventIdentify first for notice pages.
				if (urlList.size() > 0) {
					wv.loadUrl(urlList.get(urlList.size() - 1));
					lastUrl = urlList.get(urlList.size() - 1);
					urlList.remove(urlList.size() - 1);

					if (urlList.size() == 0) {
						browser_shutdown.setVisibility(View.GONE);
					}
				} else {
					if (isNoticeRefresh) {
						EventBus.getDefault().post(new EventIdentify());
					}
					finish();
				}
			}
		});

		browser_shutdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the activity however many pages are stacked.
				if (isNoticeRefresh) {
					EventBus.getDefault().post(new EventIdentify());
				}
				BrowserActivity.this.finish();
			}
		});

		wv = (WebView) findViewById(R.id.wv);
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 hides the bar; any lower value shows it again and sets it, so each
				// new load brings the bar back.
				if(newProgress == 100){
					mProgressBar.setVisibility(View.GONE);
				}else {
					if(View.GONE == mProgressBar.getVisibility()){
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			};
		});

		String appCachePath = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		// Enables DOM storage and an app cache of 8*1024*1024 bytes (8 MB), then clears the
		// existing cache at start.
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setAppCacheMaxSize(8*1024*1024);
		// The path given to setAppCachePath is the app cache directory; the files-dir path built
		// above is replaced before use.
		appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		wv.getSettings().setAppCachePath(appCachePath);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.clearCache(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The title bar shows the page's title after each load.
				browser_title.setText(view.getTitle());
			}

			public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
				// 拦截广告请求，返回空响应
				if (ADFilterTool.hasAd(BrowserActivity.this, url.toLowerCase())) {
				    return new WebResourceResponse(null, null, null);
				} else
					return super.shouldInterceptRequest(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A page that failed hid the web view; the next page shows it again.
				wv.setVisibility(View.VISIBLE);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Hides the failed page instead of showing the error page; stopping and clearing
				// keep its content from remaining.
				wv.setVisibility(View.GONE);
				wv.stopLoading();
				wv.clearView();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Handles every navigation and always returns true, so the WebView never loads a link
			// on its own; ordinary pages are loaded by the final wv.loadUrl call.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open a confirm dialog showing the number after the 4-character
				// prefix; confirming starts ACTION_CALL with the saved dialUrl.
				if (url.startsWith("tel:")) {
					dialog = new AlertDialog.Builder(BrowserActivity.this).create();
					dialog.setCancelable(true);
					dialog.show();
					dialog.getWindow().setContentView(R.layout.dial_dialog);
					TextView dial_dialog_content = (TextView)dialog.getWindow().findViewById(R.id.dial_dialog_content);
					Button dial_cancel = (Button)dialog.getWindow().findViewById(R.id.dial_cancel);
					Button dial_correct = (Button)dialog.getWindow().findViewById(R.id.dial_correct);
					dialUrl = url;
					dial_dialog_content.setText("您将拨打的电话："+url.substring(4));
					dial_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dial_correct.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(dialUrl));
							startActivity(intent);
						}
					});
				}
				else {
					try {
						// Native-action links and the listed external hosts get no cdata and are
						// not stacked, except /pdf links, which push lastUrl. Every other link,
						// including back and the map links, gets cdata unless isExtra and is
						// pushed.
						if (url.contains("http://ywandroid/photograph") || url.contains("http://ywandroid/upload")
								|| url.contains("http://ywandroid/see") || url.contains("http://ywandroid/LocalPicture")
								|| url.contains("http://ywandroid/photoviewer") || url.contains("http://ywandroid/event?flag=1")
								|| url.contains("http://ywandroid/ServicePictures") || url.contains("http://ywandroid/event?flag=2")
								|| url.contains("http://ywandroid/CheckServicePicture") || url.contains("http://ywandroid/viewphoto")
								|| url.contains("http://ywandroid/ServiceUpload") || url.contains("http://ywandroid/carnum")
								|| url.contains("http://ywandroid/GetUsedNoForUpdate") || url.contains("http://ow365.cn")
								|| url.contains("http://ywandroid/GetUsedNoForAdd") || url.contains("http://web.vendor.example/cu.html?")) {
							if (url.contains("http://ow365.cn/pdf")) {
								urlList.add(lastUrl);
								lastUrl = url;
							}
						} else if (!isExtra) {
							if(url.contains("?")) {
								url += "&cdata=" + DESUtils.DESEncrypt(cdata, "YOUR_DES_KEY");
							} else {
								if(url.endsWith("/")) {
									url = url.substring(0,url.length()-1);
								}
								url += "?cdata=" + DESUtils.DESEncrypt(cdata, "YOUR_DES_KEY");
							}
							// tplogin: links and the office document viewer are loaded without
							// being pushed onto urlList.
							if (!url.startsWith("tplogin:") && !url.contains("view.officeapps.live.com/op/view.aspx")) {
								urlList.add(lastUrl);
								lastUrl = url;
							}
						}
					} catch (Exception e) {
						// If encryption fails, the error is printed and the link is still routed
						// below with whatever url holds.
						e.printStackTrace();
					}
					// A checkoutlist page, matched in any case, clears the whole history, so back
					// from it leaves the activity.
					if (url.toLowerCase().contains("checkoutlist")) {
						if (urlList.size() > 0) {
							urlList.removeAll(urlList);
							browser_shutdown.setVisibility(View.GONE);
						}
					}

					// The close button shows whenever at least one earlier page is stacked.
					if (urlList.size() >= 1) {
						browser_shutdown.setVisibility(View.VISIBLE);
					}
					// tplogin: becomes http: plus ID (DESEncrypt of userInfo[2], with '+' written
					// as %2B so it survives the query string) and UserLoginState=1. Unless
					// isExtra, cdata was added above, so the URL already has '?' and the & form is
					// used.
					if (url.startsWith("tplogin:")) {
						try {
							String newUrl ;
							if(url.contains("?")) {
								newUrl = url.replace("tplogin:", "http:")
										+ "&ID="
										+ DESUtils.DESEncrypt(
										userInfo[2], "YOUR_DES_KEY")
										.replace("+", "%2B")
										+ "&UserLoginState=1";
							} else {
								newUrl = url.replace("tplogin:", "http:")
										+ "?ID="
										+ DESUtils.DESEncrypt(
										userInfo[2], "YOUR_DES_KEY")
										.replace("+", "%2B")
										+ "&UserLoginState=1";
							}
							wv.loadUrl(newUrl);
						} catch (Exception e) {
							Log.d("SumActivity", e.getMessage());
						}

					} else if (url.contains("http://ywandroid/back")) {
						// Lets the page close the activity, posting EventIdentify first for notice
						// pages.
						if (isNoticeRefresh) {
							EventBus.getDefault().post(new EventIdentify());
						}
						BrowserActivity.this.finish();
					} else if (url.contains("http://ywandroid/photograph")) {
						// Parameters are read by position, not by name: splitting on '=' puts each
						// value at the start of the next piece, which is cut at '&'. So a=1&b=2
						// splits to [a, 1&b, 2] and gives 1 and 2. Eight values are needed, and
						// the last, Repair, is taken to the end of the URL.
						String[] spStr = url.split("=");
						String itemid = spStr[1].split("&")[0];
						String CheckID = spStr[2].split("&")[0];
						String ItemName = spStr[3].split("&")[0];
						String checkStep = spStr[4].split("&")[0];
						String CarNO = spStr[5].split("&")[0];
						String ProductType = spStr[6].split("&")[0];
						String brandID = spStr[7].split("&")[0];
						String Repair = spStr[8];
						try {
							ItemName = URLDecoder.decode(ItemName, "UTF-8");
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent1 = new Intent(BrowserActivity.this,
								CameraTakeActivity.class);
						intent1.putExtra("itemid", itemid);
						intent1.putExtra("CheckID", CheckID);
						intent1.putExtra("ItemName", ItemName);
						intent1.putExtra("checkStep", checkStep);
						intent1.putExtra("CarNO", CarNO);
						intent1.putExtra("ProductType", ProductType);
						intent1.putExtra("brandID", brandID);
						intent1.putExtra("Repair", Repair);
						intent1.putExtra("isFirstTake", true);
						// A progress dialog covers the camera start; onActivityResult dismisses it
						// when the camera returns with request code 1.
						proDialog = ProgressDialog.show(BrowserActivity.this,
								"提示", "正在启动摄像头...", false, false);
						proDialog.setCanceledOnTouchOutside(true);
						proDialog.show();
						BrowserActivity.this.startActivityForResult(intent1, 1);
					} else if (url.contains("http://ywandroid/upload")) {
						// Same positional parsing: CheckID, then CarNO, with CarNO URL-decoded;
						// the result comes back with request code 0.
						String[] spStr = url.split("=");
						String CheckID = spStr[1].split("&")[0];
						String CarNO = spStr[2].split("&")[0];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BrowserActivity.this, MyActivity.class);
						intent.putExtra("CheckID", CheckID);
						intent.putExtra("CarNO", CarNO);
						BrowserActivity.this.startActivityForResult(intent, 0);
					} else if (url.contains("http://ywandroid/see")) {
						// Same CheckID and CarNO parsing as the upload link, but the viewer is
						// started without expecting a result.
						String[] spStr = url.split("=");
						String CheckID = spStr[1].split("&")[0];
						String CarNO = spStr[2].split("&")[0];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BrowserActivity.this, SeeActivity.class);
						intent.putExtra("CheckID", CheckID);
						intent.putExtra("CarNO", CarNO);
						BrowserActivity.this.startActivity(intent);
					} else if(url.contains("http://ywandroid/LocalPicture")) {
						// Opens the local folder rootUrl/huaaocheck/CheckID-CarNO, the same folder
						// that refreshPhoto reads.
						String[] spStr = url.split("=");
						String CheckID = spStr[1].split("&")[0];
						String CarNO = spStr[2].split("&")[0];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BrowserActivity.this,LocalPictureActivity.class);
						intent.putExtra("file", rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO);
						BrowserActivity.this.startActivity(intent);
					} else if(url.contains("http://ywandroid/photoviewer")) {
						// CheckID is the text after the first '=', up to the next '=' if there is
						// one.
						String CheckID = url.split("=")[1];
						Intent intent = new Intent(BrowserActivity.this,PhotoViewerActivity.class);
						intent.putExtra("CheckID", CheckID);
						BrowserActivity.this.startActivity(intent);
					} else if (url.contains("http://ywandroid/event?flag=1")) {
						String[] spStr = url.split("=");
						// Piece 1 holds the flag value, so CheckID and CarNO are pieces 2 and 3;
						// refreshPhoto decodes CarNO.
						String CheckID = spStr[2].split("&")[0];
						String CarNO = spStr[3].split("&")[0];
						refreshPhoto(CarNO,CheckID);
					} else if (url.contains("http://ywandroid/ServicePictures")) {
						String[] spStr = url.split("=");
						String picID = spStr[1].split("&")[0];
						String picName = spStr[2].split("&")[0];
						String CarNO = spStr[3].split("&")[0];
						String isUniqueness = spStr[4].split("&")[0];
						String taskID = spStr[5].split("&")[0];
						String PicType = spStr[6].split("&")[0];
						// ProductType is read only when PicType is 3; isFirstTake is false here,
						// whereas the photograph link sends true.
						String ProductType="";
						if("3".equals(PicType)){
							ProductType = spStr[7];
						}
						boolean isFirstTake = false;
						try {
							picName = URLDecoder.decode(picName, "UTF-8");
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent1 = new Intent(BrowserActivity.this,
								CameraTakeActivity.class);
						intent1.putExtra("picID", picID);
						intent1.putExtra("picName", picName);
						intent1.putExtra("CarNO", CarNO);
						intent1.putExtra("isUniqueness", isUniqueness);
						intent1.putExtra("taskID", taskID);
						intent1.putExtra("PicType", PicType);
						intent1.putExtra("ProductType", ProductType);
						intent1.putExtra("isFirstTake", isFirstTake);
						proDialog = ProgressDialog.show(BrowserActivity.this,
								"提示", "正在启动摄像头...", false, false);
						proDialog.setCanceledOnTouchOutside(true);
						proDialog.show();
						BrowserActivity.this.startActivityForResult(intent1, 1);
					} else if (url.contains("http://ywandroid/event?flag=2")) {
						String[] spStr = url.split("=");
						String taskID = spStr[2].split("&")[0];
						String CarNO = spStr[3].split("&")[0];
						// A one-character piece is used whole; a longer one is cut at '&', so 12&x
						// gives 12.
						String PicType = spStr[4].length() != 1 ? spStr[4].split("&")[0] : spStr[4];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String photos = "";
						// Lists the files FileFilterTest(".jpg") accepts under
						// huaaoservice/taskID-CarNO/PicType/ and joins the second '-' field of
						// each name with '|', so t1-p7-a.jpg gives p7|. initPhtoService runs with
						// an empty string if no files match, and does not run if either folder is
						// missing.
						File rootCheck = new File(rootUrl+"/huaaoservice/");
						File root = new File(rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/");
						if (rootCheck.exists() && root.exists()) {
							File[] files = null;
							files = root.listFiles(new FileFilterTest(".jpg"));
							if(files.length != 0)
							{
								for (int i = 0; i < files.length; i++) {
									String fileName = files[i].getName();
									String photo = fileName.split("-")[1];
									photos += photo + "|";
								}
								System.out.println("photos:"+photos);
							}
							wv.loadUrl("javascript:initPhtoService('"+photos+"')");
						}
					} else if (url.contains("http://ywandroid/CheckServicePicture")) {
						String[] spStr = url.split("=");
						String taskID = spStr[1].split("&")[0];
						String CarNO = spStr[2].split("&")[0];
						// Same one-character rule for PicType as the flag=2 link, here at piece 3.
						String PicType = spStr[3].length() != 1 ? spStr[3].split("&")[0] : spStr[3];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BrowserActivity.this,ServiceViewImageActivity.class);
						intent.putExtra("taskID", taskID);
						intent.putExtra("CarNO", CarNO);
						intent.putExtra("PicType", PicType);
						BrowserActivity.this.startActivity(intent);
					}else if(url.contains("http://ywandroid/viewphoto")){
						String[] spStr = url.split("=");
						String picID = spStr[1].split("&")[0];
						String picName = spStr[2].split("&")[0];
						String CarNO = spStr[3].split("&")[0];
						String isUniqueness = spStr[4].split("&")[0];
						String taskID = spStr[5].split("&")[0];
						String PicType = spStr[6];
						try {
							picName = URLDecoder.decode(picName, "UTF-8");
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						File mImgDir = new File(rootUrl+"/huaaoservice/"+taskID+"-"+CarNO+"/"+PicType+"/");
						// isUniqueness "0" opens ServiceIMageView with the name without extension;
						// any other value opens iImageView with the full path of
						// taskID-picID-picName.jpg in the service folder.
						if("0".equals(isUniqueness)){
							String name = taskID+"-"+picID+"-"+picName;
							Intent intent = new Intent(BrowserActivity.this,ServiceIMageView.class);
							intent.putExtra("taskID", taskID);
							intent.putExtra("CarNO", CarNO);
							intent.putExtra("PicType", PicType);
							intent.putExtra("m", name);
							BrowserActivity.this.startActivity(intent);
						}else{
						String mImg=mImgDir+"/"+taskID+"-"+picID+"-"+picName+".jpg";
						String name = taskID+"-"+picID+"-"+picName+".jpg";
						Intent intent = new Intent(BrowserActivity.this,iImageView.class);
						intent.putExtra("mImg", mImg);
						intent.putExtra("m", name);
						BrowserActivity.this.startActivity(intent);
						}
					}else if(url.contains("http://ywandroid/ServiceUpload")){
						String[] spStr = url.split("=");
						String taskID = spStr[1].split("&")[0];
						String CarNO = spStr[2].split("&")[0];
						// Same one-character rule for PicType; the upload screen gets taskID,
						// decoded CarNO and PicType.
						String PicType=spStr[3].length() != 1 ? spStr[3].split("&")[0] : spStr[3];
						try {
							CarNO = URLDecoder.decode(CarNO, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(BrowserActivity.this,ServiceImageUploadActivity.class);
						intent.putExtra("taskID", taskID);
						intent.putExtra("CarNO", CarNO);
						intent.putExtra("PicType", PicType);
						BrowserActivity.this.startActivity(intent);
					} else if(url.contains("CheckOutList")) {
						// Only the exact-case CheckOutList reaches this branch, and it loads like
						// an ordinary page.
						wv.loadUrl(url);
					} else if (url.contains("http://ywandroid/carnum")) {
						// Each scan link records which page field the scan fills, then asks for
						// the camera; doLogin starts the scanner only once permission is granted.
						scanflag = 1;
						requestPermission();
					} else if (url.contains("http://ywandroid/GetUsedNoForAdd")) {
						scanflag = 2;
						requestPermission();
					} else if (url.contains("http://ywandroid/GetUsedNoForUpdate")) {
						scanflag = 3;
						thirdUrl = url;
						// The value of the first query parameter, up to the next '=': ...?oid=9
						// gives 9.
						usedOID = thirdUrl.split("\\?")[1].split("=")[1];
						requestPermission();
					} else if(url.contains("http://ywandroid/TaskMapDisplay")) {
						// Query parameters are read by position: userLng, userLat, lng, lat, addr,
						// userId. Any cdata added above comes after the sixth and is ignored.
						// routeShow is false here and true for MapDisplay, which is otherwise
						// identical.
						String[] locationMsg = url.split("\\?")[1].split("&");
						double userLng = Double.parseDouble(locationMsg[0].split("=")[1]);
						double userLat = Double.parseDouble(locationMsg[1].split("=")[1]);
						double lng = Double.parseDouble(locationMsg[2].split("=")[1]);
						double lat = Double.parseDouble(locationMsg[3].split("=")[1]);
						String addr = locationMsg[4].split("=")[1];
						String userId = locationMsg[5].split("=")[1];
						Intent intent = new Intent(BrowserActivity.this,ServiceCommonMap.class);
						intent.putExtra("lat",lat);
						intent.putExtra("lng",lng);
						intent.putExtra("userLat",userLat);
						intent.putExtra("userLng",userLng);
						intent.putExtra("userId",userId);
						intent.putExtra("routeShow",false);
						try {
							intent.putExtra("addr", URLDecoder.decode(addr,"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					} else if(url.contains("http://ywandroid/MapDisplay")) {
						String[] locationMsg = url.split("\\?")[1].split("&");
						double userLng = Double.parseDouble(locationMsg[0].split("=")[1]);
						double userLat = Double.parseDouble(locationMsg[1].split("=")[1]);
						double lng = Double.parseDouble(locationMsg[2].split("=")[1]);
						double lat = Double.parseDouble(locationMsg[3].split("=")[1]);
						String addr = locationMsg[4].split("=")[1];
						String userId = locationMsg[5].split("=")[1];
						Intent intent = new Intent(BrowserActivity.this,ServiceCommonMap.class);
						intent.putExtra("lat",lat);
						intent.putExtra("lng",lng);
						intent.putExtra("userLat",userLat);
						intent.putExtra("userLng",userLng);
						intent.putExtra("userId",userId);
						intent.putExtra("routeShow",true);
						try {
							intent.putExtra("addr", URLDecoder.decode(addr,"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					} else {
						// Any other link, with cdata already added, loads in the same WebView.
						wv.loadUrl(url);
					}

				}
				return true;
			}
		});
		getParent();
	}

	/**
	 * 确定退出程序
	 */
	public void ConfirmExit(){
		// Asks before exiting; yes calls MyApplication.getInstance().exit(), no just closes the
		// dialog.
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				MyApplication.getInstance().exit();
			}
		});
		ad.setNegativeButton("否",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	public void loadurl(final WebView view, final String url) {
		// The worker thread only hands the load to the UI thread, where the URL passes through
		// CommonFunction.CyrptUrl. The handler below covers errors of the worker thread itself,
		// not of the posted runnable.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A web view is driven from the UI thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(CommonFunction.CyrptUrl(url));
					}
				});
			}
		});
		//设置捕获异常信息
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				Toast.makeText(BrowserActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				System.out.println(ex.getLocalizedMessage());
			}
		});
		// 启动线程
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two dispatches run on the same result: first by resultCode, which the camera and scan
		// screens set, then by requestCode for scanner results carrying result_string. Every
		// result dismisses the camera progress dialog, and a null data does nothing more.
		super.onActivityResult(requestCode, resultCode, data);
		if (proDialog != null) {
			proDialog.dismiss();
		}
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				// st "1" marks a check-item photo (itemid and checkStep); any other st marks a
				// service picture (picID).
				String st = data.getStringExtra("st");
				if ("1".equals(st)) {
					String itemID = data.getStringExtra("itemid");
					String checkStep = data.getStringExtra("checkStep");
					wv.loadUrl("javascript:SetMustPhotoStr('" + itemID + "','" + checkStep + "')");
				} else {
					String picID = data.getStringExtra("picID");
					wv.loadUrl("javascript:SetMustPhotoStr1('" + picID + "')");
				}
				Toast.makeText(BrowserActivity.this, "拍照保存成功", Toast.LENGTH_LONG).show();
			} else if (resultCode == 2) {
				// resultCode 2 carries lists, and each entry gets its own javascript: call in list
				// order. Empty lists return at once, which also skips the requestCode branch
				// below.
				Bundle bundle = data.getExtras();
				String st = bundle.getString("st");
				if ("1".equals(st)) {
					ArrayList<String> itemIds = bundle.getStringArrayList("itemIds");
					ArrayList<String> checkSteps = bundle.getStringArrayList("checkSteps");
					// checkSteps is read at the same index, so it must be at least as long as
					// itemIds.
					if (itemIds.size() == 0) {
						return;
					}
					for (int i = 0; i < itemIds.size(); i++) {
						wv.loadUrl("javascript:SetMustPhotoStr('" + itemIds.get(i) + "','" + checkSteps.get(i)
								+ "')");
					}
				} else {
					ArrayList<String> picIds = bundle.getStringArrayList("picIds");
					if (picIds.size() == 0) {
						return;
					}
					for (int i = 0; i < picIds.size(); i++) {
						wv.loadUrl("javascript:SetMustPhotoStr1('" + picIds.get(i) + "')");
					}
				}

			} else if(resultCode == 4) {
				// Codes 4 to 7 map to one page function each: refresh, car number, used number to
				// add, and used number with its id to update.
				wv.loadUrl("javascript:Refresh()");
			} else if (resultCode == 5) {
				wv.loadUrl("javascript:GetCarNum('" + data.getStringExtra("carnum") + "')");
			} else if (resultCode == 6) {
				wv.loadUrl("javascript:GetUsedNoForAdd('" + data.getStringExtra("usedNo") + "')");
			} else if (resultCode == 7) {
				wv.loadUrl("javascript:GetUsedNoForUpdate('" + data.getStringExtra("usedOID") + "','" + data.getStringExtra("usedNo") + "')");
			}
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Request codes 2, 3 and 4 are the scans doLogin starts for scanflag 1, 2 and 3;
				// the scanned text is escaped before it is put inside the JS string.
				if (requestCode == 2) {
					wv.loadUrl("javascript:GetCarNum('" + escapeJs(data.getExtras().getString("result_string")) + "')");
				} else if (requestCode == 3) {
					wv.loadUrl("javascript:GetUsedNoForAdd('" + escapeJs(data.getExtras().getString("result_string")) + "')");
				}
				else if (requestCode == 4) {
					// usedOID is the value saved when the GetUsedNoForUpdate link was tapped.
					wv.loadUrl("javascript:GetUsedNoForUpdate('" + usedOID + "','" + escapeJs(data.getExtras().getString("result_string")) + "')");
				}
			}
		}
	}

	/**
	 * 转义扫码结果，使其可安全地放入 JS 单引号字符串中
	 */
	private static String escapeJs(String value) {
		// A null value stays null and ends up as the text null in the script.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 *  清除Cookie
	 */
	public void clearWebViewCache(){
		/*清理Cookie*/
		CookieSyncManager.createInstance(getApplicationContext());
		// Removes every cookie, so later web pages do not receive this session's cookies.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Reads rootUrl/huaaocheck/CheckID-CarNO/ twice: files that FileFilterTest("[must].jpg")
	 * accepts give the required list, and files that ".jpg" accepts give all photos. For each
	 * file, the second '-' field of its name is joined with '|', so C1-42-x.jpg adds 42|. Both
	 * strings go to initPhtoStr, and nothing is sent if either folder is missing.
	 */
	public void refreshPhoto(String CarNO,String CheckID) {
		String strs = "";
		String photos = "";
		try {
			// CarNO arrives still URL-encoded from the link, so it is decoded here before it
			// becomes part of the folder name.
			CarNO = URLDecoder.decode(CarNO, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File rootCheck = new File(rootUrl + "/huaaocheck/");
		File root = new File(rootUrl + "/huaaocheck/" + CheckID + "-" + CarNO + "/");
		if (rootCheck.exists() && root.exists()) {
			File[] files = null;
			files = root.listFiles(new FileFilterTest("[must].jpg"));
			if (files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					String str = files[i].getName().split("-")[1];
					strs += str + "|";
				}
				System.out.println("strs:" + strs);
			}
			File[] files1 = root.listFiles(new FileFilterTest(".jpg"));

			if (files1.length != 0) {
				for (int i = 0; i < files1.length; i++) {
					String photo = files1[i].getName().split("-")[1];
					photos += photo + "|";
				}
				System.out.println("photos:" + photos);
			}
			wv.loadUrl("javascript:initPhtoStr('" + strs + "','" + photos + "')");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back key walks urlList in the same way as the title-bar back button.
				if (urlList.size() > 0) {
					wv.loadUrl(urlList.get(urlList.size() - 1));
					lastUrl = urlList.get(urlList.size() - 1);
					urlList.remove(urlList.size() - 1);

					if (urlList.size() == 0) {
						browser_shutdown.setVisibility(View.GONE);
					}
				} else {
					if (isNoticeRefresh) {
						EventBus.getDefault().post(new EventIdentify());
					}
					finish();
				}
		}

		// Returning true for every key means no key, back included, reaches the default handling.
		return true;
	}

	private int getRespStatus(String url) {
		// Sends a HEAD request through the system default proxy selector and returns its status
		// code, or -1 when execute throws IOException.
		int status = -1;
		try {
			HttpHead head = new HttpHead(url);
			DefaultHttpClient client = new DefaultHttpClient();
			client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
					ProxySelector.getDefault()));
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			return status;
		}
		return status;
	}

	private void requestPermission() {
		// Request code 110 ties this request to doLogin and notice through the PermissionGen
		// annotations.
		PermissionGen.needPermission(this,110, new String[]{Manifest.permission.CAMERA});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 110)
	public void doLogin() {
		// Runs once camera permission is granted and starts the scanner with request code 2, 3 or
		// 4 for scanflag 1, 2 or 3; any other value starts nothing.
		if (scanflag == 1) {
			Intent scanIntent = new Intent(this, MyCaptureActivity.class);
			startActivityForResult(scanIntent, 2);
		} else if (scanflag == 2) {
			Intent scanIntent = new Intent(this, MyCaptureActivity.class);
			startActivityForResult(scanIntent, 3);
		} else if (scanflag == 3) {
			Intent scanIntent = new Intent(this, MyCaptureActivity.class);
			startActivityForResult(scanIntent, 4);
		}
	}

	@PermissionFail(requestCode = 110)
	public void notice() {
		// When permission is refused, only a toast is shown, and the pending scan does not start.
		Toast.makeText(this, "未授权无法使用某些功能，请授权", Toast.LENGTH_LONG).show();
	}

}
