// Stand-in for the NetEase IM UI kit's HeadImageView (com.netease.nim.uikit, never published as a package):
// the avatar view, an ImageView.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
