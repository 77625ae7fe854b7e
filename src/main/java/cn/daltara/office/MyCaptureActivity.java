/*
 * Hosts the lib_zxing scanner fragment on this screen and hands the decoded text back to the
 * caller. onCreate puts a CaptureFragment into the scan_fragment container. When the library
 * reports a successful decode, the text is returned under "result_string" with result code 10, and
 * the activity closes. A failed decode is ignored. The back button closes the screen without
 * setting a result, so the caller gets Activity's default RESULT_CANCELED.
 */
package cn.daltara.office;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class MyCaptureActivity extends AppCompatActivity
{
    private ImageButton scan_back;
    private LinearLayout scan_fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_capture);

        scan_back = (ImageButton) findViewById(R.id.scan_back);
        scan_fragment = (LinearLayout)findViewById(R.id.scan_fragment);

        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback()
        {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Bundle bundle = new Bundle();
                bundle.putString("result_string", result);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The code is the plain number 10, not RESULT_OK, so the caller's onActivityResult
                // must test for 10 before it reads "result_string".
                setResult(10, intent);
                finish();
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        // replace() swaps the scanner into the same container looked up above. The transaction
        // runs asynchronously after commit().
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.scan_fragment, captureFragment)
                .commit();

        scan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MyCaptureActivity.this.finish();
            }
        });

    }
}
