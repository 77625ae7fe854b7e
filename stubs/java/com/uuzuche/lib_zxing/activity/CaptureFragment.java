// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served by any registry). The camera is
// a device and is not rebuilt: this fragment shows a note in place of the camera preview, and the picture
// to scan is handed to it instead, by CaptureFragment.scanFile(path) (a test or the app's start answering a
// camera request with a file). The picture is decoded with CodeUtils (zxing core) and the shown fragment's
// AnalyzeCallback gets onAnalyzeSuccess(bitmap, text) or onAnalyzeFailed().
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CaptureFragment extends Fragment {

    private static CaptureFragment shown;
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** Scans the picture at path with the capture screen now shown; false when none is shown. */
    public static boolean scanFile(String path) {
        CaptureFragment f = shown;
        if (f == null || f.analyzeCallback == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        String text = bitmap == null ? null : CodeUtils.decode(bitmap);
        if (text == null) {
            f.analyzeCallback.onAnalyzeFailed();
        } else {
            f.analyzeCallback.onAnalyzeSuccess(bitmap, text);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("Camera: hand a QR code picture to scan");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shown == this) {
            shown = null;
        }
    }
}
