/*
 * Shows a user-specific web page in a WebView, with a spinner dialog covering the load. init must
 * run first, because it creates the WebView settings, both clients and the dialog. After init,
 * onCreate reads the user record from the database, builds the page address with the record's
 * third field, passes it through CommonFunction.CyrptUrl and loads it. The WebViewClient decides
 * every tapped link: phone links, a custom login scheme, one fixed exit address, or a plain
 * reload. Both page completion and a load error post message 1 to the handler, which hides the
 * dialog.
 */
package cn.daltara.office;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.daltara.db.DBHelper;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.DESUtils;
import cn.daltara.util.MyApplication;

public class SumActivity extends BaseActivity {
	private String[] userInfo;
	WebView wv;
	ProgressDialog pd;
	Handler handler;
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.browser);	
		getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		init();
		// 获取网页源地址
		DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
		userInfo = dbHelper.queryAllInfo();
		// The handler is assigned after init, but the clients built there only read it when a
		// callback fires, and that happens after loadUrl below. Message 0 shows the dialog;
		// message 1 hides it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		// userInfo[2] is the same value that gets DES-encrypted into login links. queryAllInfo
		// must return at least three entries, or this line throws.
		wv.loadUrl(CommonFunction.CyrptUrl(String.format("http://web.portal.example/hmservice/sum/default.aspx?id=%s", userInfo[2])));
		
		pd.show();
		handler.sendEmptyMessage(0);
		MyApplication.getInstance().addActivity(this);
	}

	@SuppressWarnings("deprecation")
	public void init() {
		// 获取webview 控件
		wv = (WebView) findViewById(R.id.wv);
		// 获取缓存路径
		String cacheDirPath = this.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		// 启用应用缓存
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
		wv.getSettings().setAppCachePath("\u00b7\ufffd\ufffd");
		// 允许js代码
		wv.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条隐藏
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 拦截打电话事件
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch ends in return true, so the WebView never follows a link on its
				// own; each case here chooses what happens.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(url));
					startActivity(intent);
				} else {
					if (url.startsWith("tplogin:")) {
						try {
							wv.loadUrl(url
									.replace("tplogin:", "http:")
									+ "?ID="
									+ DESUtils.DESEncrypt(userInfo[2],
											"12345678")
									+ "&UserLoginState=1");
						} catch (Exception e) {
							Log.d("SumActivity", e.getMessage());
						}
					}else if(url.equalsIgnoreCase("http://ywandroid/back")){
						SumActivity.this.finish();
					} else {
						wv.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Loading stops and the view is blanked, then message 1 hides the dialog so it
				// does not stay on screen.
				view.stopLoading();
				view.clearView();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		getParent();
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the final report at 100 hides the dialog; intermediate progress values are
				// ignored.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

}
