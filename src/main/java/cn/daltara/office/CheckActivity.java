/*
 * Hosts a WebView that opens a check-list web page for the logged-in employee and keeps further
 * navigation inside it. onCreate builds the WebView and progress dialog in init, reads the
 * employee ID from the local database and loads the page through loadurl. loadurl passes each URL
 * through CommonFunction.CyrptUrl before loading it. A main-thread Handler shows the progress
 * dialog on message 0, sent by loadurl, and hides it on message 1, sent when page progress reaches
 * 100. ConfirmExit asks the user before calling the application-wide exit.
 */
package cn.daltara.office;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.MyApplication;

public class CheckActivity extends BaseActivity{
	  WebView wv;
	  ProgressDialog pd;
	  Handler handler;
	  private String[] userInfo;
	  @Override
	  public void onCreate(Bundle savedInstanceState){
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.browser);    
		  // Turns the window's progress indicator visible.
		  getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON); 
		  init();
		  DBHelper dbHelper = DBHelper.getDBHelperInstance(this);
		  // Element 2 of the stored user info array is used as the employee ID in the query
		  // string.
		  userInfo = dbHelper.queryAllInfo();
		  loadurl(wv,String.format("http://web.portal.example/hmservice/CheckList.aspx?employeeID=%s",userInfo[2]));
		  // Message 0 shows the dialog and 1 hides it; other codes are ignored. The handler is
		  // created on the main thread, so these calls run there.
		  handler = new Handler(){
		    	  @Override
		    	  public void handleMessage(Message msg){
		    	   if(!Thread.currentThread().isInterrupted()){
		    	    switch(msg.what){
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
	  }
	  	  
	 public void init(){
		wv=(WebView)findViewById(R.id.wv);
		WebSettings web=wv.getSettings();
		web.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 wv.setWebViewClient(new WebViewClient(){
	    	   // Returning true for every URL takes over the WebView's own handling. tel: links
	    	   // open the dialer with the number. Any other link is loaded again through loadurl,
	    	   // so it gets the same URL transformation and progress dialog.
	    	   public boolean shouldOverrideUrlLoading(WebView view,String url){
	    		   //强制使用系统应用启动模式
	    		   if(url.startsWith("tel:")){
	    		     Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
	    		     startActivity(intent);
	    		   }else{
	    		     loadurl(view,url);//使用自己的WebView组件来响应Url加载事件
	    		   }
	    		   return true;
	    		}
	    		});
	    		getParent();
	    		wv.setWebChromeClient(new WebChromeClient(){  
	    			  public void onProgressChanged(WebView view,int progress){
	    				 // Only the final progress value hides the dialog; intermediate values are
	    				 // ignored.
	    				 if(progress==100){
	    				  handler.sendEmptyMessage(1);//发Message给主线程  
	    				 }
	    				}
	    			  });  
	    			    // The spinner dialog is created here but only appears when message 0
	    			    // arrives.
	    			    pd = new ProgressDialog(this);//实例化对象  
	    			    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条样式风格  
	    			    pd.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");//设置进度条提示信息  

	 }
	    /**
	     * The positive button calls MyApplication's exit; the negative button does nothing beyond
	     * closing the dialog.
	     */
	    public void ConfirmExit(){
	    		
	    		AlertDialog.Builder ad=new AlertDialog.Builder(this);

	    		ad.setTitle("\ufffd\u02f3\ufffd");

	    		ad.setMessage("\ufffd\u01f7\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd?");

	    		ad.setPositiveButton("\ufffd\ufffd", new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int i) {

	    		MyApplication.getInstance().exit();

	    		}

	    		});

	    		ad.setNegativeButton("\ufffd\ufffd",new DialogInterface.OnClickListener() {

	    		public void onClick(DialogInterface dialog, int i) {

	    		}

	    		});

	    		ad.show();

	    		}

	    
	    
	/**
	 * Runs a worker thread that posts the actual load to the UI thread and then sends message 0 to
	 * show the progress dialog. Both calls are asynchronous, so the worker ends at once.
	 */
	public void loadurl(final WebView view, final String url) {
	
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A web view is driven from the UI thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every load, initial or followed link, goes through CyrptUrl, and the
						// WebView receives its result.
						view.loadUrl(CommonFunction.CyrptUrl(url));
					}
				});
				handler.sendEmptyMessage(0);
			}
		});
		
		// An exception escaping the worker thread is handled here, as a toast plus a line on
		// standard output, instead of by the default handler.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Toast.makeText(CheckActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				System.out.println(ex.getLocalizedMessage());				
			}
		});
		
		thread.start();
		
	}
	
}
