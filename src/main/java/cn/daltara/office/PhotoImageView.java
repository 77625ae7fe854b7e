/*
 * Shows one photo full screen. It reads "photo_name" and "photo_url" from the starting intent's
 * extras, loads the URL into imageView through ImageLoader1 and puts the name in the text view
 * below. Before that, it reads a file's pixel dimensions and derives a whole-number sample size
 * from them and the screen size, and prints both values.
 */
package cn.daltara.office;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltara.util.ImageLoader1;

public class PhotoImageView extends BaseActivity {
	public ImageLoader1 imageLoader;
	@SuppressWarnings("deprecation")
	private WindowManager wm;
	private ImageView imageView;
	private TextView imTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);
		imageView = (ImageView) findViewById(R.id.imageView);
		imTextView = (TextView) findViewById(R.id.im_textview);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		imageLoader = new ImageLoader1(getApplicationContext());

		// getExtras() is null when the intent carries no extras. Callers must pass both strings,
		// as PhotoViewerActivity does.
		Bundle bun = getIntent().getExtras();
		String photo_name = bun.getString("photo_name");
		String photo_url = bun.getString("photo_url");

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getPath() + "mIme", opts);
		int picHeight = opts.outHeight;
		int picWidth = opts.outWidth;
		System.out.println("图片宽高:" + picWidth + "--" + picHeight);

		int ScreenWidth = wm.getDefaultDisplay().getWidth();
		int ScreenHeight = wm.getDefaultDisplay().getHeight();
		System.out.println("屏幕宽高:" + ScreenWidth + "--" + ScreenHeight);

		// Integer division. A 4000x3000 picture on a 1080x1920 screen gives indexX 3 and indexY 1.
		// Each branch requires the other index to be above 1, so neither fires and the scale stays
		// 1. A 4000x4000 picture gives 3 and 2, so the first branch sets the scale to 3.
		int screenScale = 1;
		int indexX = picWidth / ScreenWidth;
		int indexY = picHeight / ScreenHeight;
		if (indexX >= indexY && indexY > 1) {
			screenScale = indexX;
		}
		if (indexY >= indexX && indexX > 1) {
			screenScale = indexY;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = screenScale;
		System.out.println("图片宽高的缩放比:" + screenScale);

		// The photo shown comes from photo_url through ImageLoader1.
		imageLoader.DisplayImage(photo_url, imageView);
		imTextView.setText(photo_name);
	}
}
