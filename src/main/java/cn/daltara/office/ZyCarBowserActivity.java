/*
 * Hosts a web page in a WebView with JavaScript enabled. It exposes a ZyInterface instance to the
 * page's scripts under the name android, so page code can call its methods.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class ZyCarBowserActivity extends BaseActivity {
    private WebView zy_wv;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_car_bowser);
        zy_wv = (WebView) findViewById(R.id.zy_wv);
        zy_wv.getSettings().setJavaScriptEnabled(true);
        // On newer API levels, page scripts can call only the methods marked with
        // @JavascriptInterface; ViewPhoto carries no such annotation.
        zy_wv.addJavascriptInterface(new ZyInterface(this), "android");
        zy_wv.loadUrl("http://172.16.10.38/uce/test/detectiontest2.html");
        zy_wv.setWebChromeClient(new WebChromeClient());
    }


    public class ZyInterface {
        Context mContxt;

        public ZyInterface(Context mContxt) {
            this.mContxt = mContxt;
        }

        /**
         * 照相功能
         * @param filename
         */
        @JavascriptInterface
        public void TakePhoto(String filename) {
            // When the page calls this, it shows a toast and logs the given file name under the
            // tag filename.
            Toast.makeText(ZyCarBowserActivity.this, "test", Toast.LENGTH_LONG).show();
            Log.e("filename", filename);
        }

        /**
         * 看相功能
         * @param filename
         */
        public void ViewPhoto(String filename) {

        }

        @JavascriptInterface
        public void TakePhotos(String filename) {

        }
    }
}
