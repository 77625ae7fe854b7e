/*
 * Shows a small centred dialog with an animated frame image and an optional caption. The
 * constructor inflates the layout, hides the caption, sizes the window and takes the image's
 * animation. show starts that animation before displaying the dialog, and setText makes the
 * caption visible with new text.
 */
package cn.daltara.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltara.office.R;

/**
 * 加载界面dialog
 */
public class LoadingDialog extends Dialog {

	private ImageView mImageView;
	private TextView mTextView;
	private AnimationDrawable mAnimation;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading,
				null);
		mImageView = (ImageView) v.findViewById(R.id.loading_dialog_image);
		mTextView = (TextView) v.findViewById(R.id.loading_dialog_text);
		
		mTextView.setText("加载中");
		mTextView.setVisibility(View.GONE);
		mTextView.setTextColor(Color.parseColor("#ffffff"));
		
		
		setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 80 dp to pixels and rounds, e.g. density 1.33 gives (int)(106.4 + 0.5) = 106.
		params.height = (int) (80 * scale + 0.5f);
		params.width = (int) (80 * scale + 0.5f);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		
		mImageView.setImageResource(R.drawable.progress_round);
		// The cast requires progress_round to be an animation-list drawable; any other drawable
		// makes construction fail with ClassCastException.
		mAnimation = (AnimationDrawable) mImageView.getDrawable();
	}
	
	public void setText(String text) {
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(text);
	}
	
	public static LoadingDialog getLoadingDialog(Context context) {
		return new LoadingDialog(context);
	}
	
	@Override
	public void show() {
		mAnimation.start();
		super.show();
	}
	
}
