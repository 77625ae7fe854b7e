/*
 * Shows a fixed web page in a WebView below a back button that closes the screen; other screens
 * open it through actionStart with no extras.
 */
package cn.daltara.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{  

	private TextView aboutUsBackBtn;
	private WebView about_us_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		aboutUsBackBtn = (TextView) findViewById(R.id.aboutUsBackBtn);
		about_us_webview = (WebView) findViewById(R.id.about_us_webview);
		aboutUsBackBtn.setOnClickListener(this);

		// The page is fetched again on each creation; the single-column layout reflows wide
		// content to the screen width, and the vertical bar is hidden while other scrollbars
		// overlay the content.
		about_us_webview.setVerticalScrollBarEnabled(false);
		about_us_webview.loadUrl("http://web.service.example/hmservice/About.aspx");   //加载页面 
		WebSettings settings=about_us_webview.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		about_us_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back only closes this screen, returning to whatever started it.
		case R.id.aboutUsBackBtn:
			finish();
			break;
		default:
			break;
		}
	}

	public static void actionStart(Context context) {
		Intent i = new Intent(context, AboutUsActivity.class);
		context.startActivity(i);
	}
}
