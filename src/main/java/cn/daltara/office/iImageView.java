/*
 * Shows one image file at reduced resolution and closes on tap. The path and the caption come from
 * the intent extras mImg and m. The file is first decoded for its bounds only. A whole-number
 * sample size is then derived from the image-to-screen ratio, and the second decode uses that size
 * with the RGB_565 format.
 */
package cn.daltara.office;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class iImageView extends BaseActivity {
	private ImageView imageView ;
	private TextView imTextView;
	private WindowManager wm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);
		imageView = (ImageView)findViewById(R.id.imageView);
		imTextView = (TextView)findViewById(R.id.im_textview);
	
		//WindowManager 需要使用传递一个字符串
		wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE); 
		 Bundle bundle = getIntent().getExtras();
		 String mImg = bundle.getString("mImg");
		 String m=bundle.getString("m");
		//不去真正加载图片 只是获取图片的宽高
		 BitmapFactory.Options opts=new BitmapFactory.Options();   
		   opts.inJustDecodeBounds=true;   
		   BitmapFactory.decodeFile(mImg, opts);   				      
		   //拿到图片的宽和高   
		   int height=opts.outHeight;   
		   int width=opts.outWidth;   
		   System.out.println("图片宽高:"+width+"--"+height);
		   //得到图片要压缩的倍数,首先获取屏幕的宽和高
		   int screenwidth = wm.getDefaultDisplay().getWidth(); 
		   int screenheight = wm.getDefaultDisplay().getHeight(); 
		   System.out.println("屏幕宽高:"+screenwidth+"--"+screenheight);
		   //计算压缩的比率
		   int be=1;
		   // Integer division per axis; a ratio is used only when both axes are at least twice the
		   // screen, and then the larger one wins. Example: a 3000x4000 image on a 1080x1920
		   // screen gives bew 2 and beh 2, so be is 2. A 5000x2000 image gives bew 4 and beh 1, so
		   // be stays 1.
		   int bew=width/screenwidth;
		   int beh=height/screenheight;
		   if(bew>=beh && beh>1){
			   be=bew;
		   }
		   if(beh>=bew && bew>1){
			   be=beh;
		   }
		   opts.inJustDecodeBounds=false;   
		   // inSampleSize 2 keeps every second pixel on each axis, which is about a quarter of the
		   // pixels.
		   opts.inSampleSize=be;   
		   //设置加载图片的颜色数为16bit，默认是ARGB_8888，表示24bit颜色和透明通道，但一般用不上  
		   opts.inPreferredConfig=Bitmap.Config.RGB_565;   
		   System.out.println("图片宽高的缩放比:"+be);
		   Bitmap bitmap = BitmapFactory.decodeFile(mImg, opts);
		imageView.setImageBitmap(bitmap);
		imTextView.setText(m);
		// Tapping the image ends the activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
