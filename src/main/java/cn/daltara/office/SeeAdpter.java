/*
 * Grid adapter for SeeActivity that binds each file name in a folder to an image cell and a
 * caption. convert first sets a placeholder and loads the real file at mDirPath + "/" + item only
 * while isIdel is true. It records each bound path once in the static mSelectedImage, which is
 * shared by every instance and never cleared here.
 */
package cn.daltara.office;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltara.util.CommonAdapter;
import cn.daltara.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class SeeAdpter extends CommonAdapter<String> {

	public List<ViewHolder> viewList = new LinkedList<ViewHolder>();
	/**
	 * Static, so paths added by one adapter remain visible to later instances.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	public List<String>mItems=new LinkedList<String>();
	private String mDirPath;
	private boolean isIdel;
	
	public SeeAdpter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		mDirPath = dirPath;
		mItems=mDatas;
	}

	public boolean isIdel() {
		return isIdel;
	}

	public void setIdel(boolean isIdel) {
		this.isIdel = isIdel;
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		// A recycled holder is bound many times, so the contains check keeps each holder in
		// viewList only once.
		if (!viewList.contains(helper)) {
			viewList.add(helper);
		}
		// Resetting to the placeholder first stops a reused cell from showing the previous file's
		// image while scrolling.
		helper.setImageResource(R.id.see_item_image,R.drawable.pictures_no);
		
		if (isIdel) {		
			helper.setImageByUrl(R.id.see_item_image,mDirPath + "/" + item);
		}
		ImageView mImageView = helper.getView(R.id.see_item_image);
		TextView mText = helper.getView(R.id.see_textview);
		mText.setText(item);
		mImageView.setColorFilter(null);

		if (!mSelectedImage.contains(mDirPath + "/" + item)) {
			mSelectedImage.add(mDirPath + "/" + item);
		}
	 }

	@Override
	public void AllSelected(int type) {
	}

}
