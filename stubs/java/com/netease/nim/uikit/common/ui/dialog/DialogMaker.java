// Stand-in for the NetEase IM UI kit's DialogMaker (com.netease.nim.uikit, never published as a package):
// the kit's one progress dialog; the app only dismisses it (nothing in the app shows one).
package com.netease.nim.uikit.common.ui.dialog;

import android.app.ProgressDialog;

public class DialogMaker {

    private static ProgressDialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
