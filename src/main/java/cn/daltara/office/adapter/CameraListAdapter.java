/*
 * Binds photo entries for a CommonAdapter list. Each item is a full path, compared with mDirPath
 * plus "/" plus each taken file name in imgs. A match shows that image; otherwise the item shows a
 * placeholder with the 未拍摄 label. The caption is the fourth dash-separated part of the item. Every
 * bound item is also added to mSelectedImage, which is static and shared by all instances.
 */
package cn.daltara.office.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daltara.office.R;
import cn.daltara.util.CommonAdapter;
import cn.daltara.util.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CameraListAdapter extends CommonAdapter<String> {
	public static List<String> mSelectedImage = new LinkedList<String>();
	public List<ViewHolder> viewList = new LinkedList<ViewHolder>();
	/**
	 * 用于查询
	 */
	public List<String> mItems = new LinkedList<String>();
	public List<String> imgs = new ArrayList<String>();
	/**
	 * 图片的文件夹路径
	 */
	private String mDirPath;
	
	public CameraListAdapter(Context context, List<String> mDatas,
			int itemLayoutId, String dirPath,List<String> imgs) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mItems = mDatas;
		this.imgs = imgs; 
	}

	@Override
	public void convert(ViewHolder helper, final String item) {
		
		// Each distinct holder is kept only once in viewList.
		if (!viewList.contains(helper)) {
			viewList.add(helper);
		}
		final ImageView mImageView = helper.getView(R.id.photo_img);
		final TextView mText = helper.getView(R.id.photo_describe);
		final TextView no_photo = helper.getView(R.id.no_photo);
		if(imgs.size()==0){
			helper.setImageResource(R.id.photo_img, R.drawable.pictures_no);
			no_photo.setText("未拍摄");
		}
		// 获取已经拍摄的数据路径
		for(int i=0;i<imgs.size();i++){
			// The first match stops the loop, and each non-matching name before it resets the
			// placeholder. The item therefore shows its image only if some name matches.
			if(item.equals(mDirPath + "/" + imgs.get(i))){
				helper.setImageByUrl(R.id.photo_img, item);
				no_photo.setText("");
				break;
			}else{
				helper.setImageResource(R.id.photo_img, R.drawable.pictures_no);
				no_photo.setText("未拍摄");
				continue;
			}
		}
	
		// Example: a-b-c-front yields front. An item with fewer than four dash-separated parts
		// throws here.
		mText.setText(item.split("-")[3]);
		// 设置的图片未变灰
		mImageView.setColorFilter(null);

		if (!mSelectedImage.contains(mDirPath + "/" + item)) {
			mSelectedImage.add(mDirPath + "/" + item);
		}
	}
	@Override
	public int getCount() {
			// mItems is the same list the constructor received as mDatas.
			return mItems.size();
	}
	
	@Override
	public void AllSelected(int type) {

	}
}
