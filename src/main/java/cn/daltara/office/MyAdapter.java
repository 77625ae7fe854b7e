package cn.daltara.office;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.daltara.util.CommonAdapter;
import cn.daltara.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for image file names inside mDirPath. A bind records the full path, once, in the static
 * mSelectedImage, which is shared by all instances.
 */
public class MyAdapter extends CommonAdapter<String>
{
    public static List<String> mSelectedImage = new LinkedList<String>();
    private String mDirPath;
    private boolean isIdel;
    /**
     * Holds each bound ViewHolder once, in the order first bound. SetViewProgress indexes it by item
     * position; AllSelected binds each holder to the item it now shows.
     */
    public List<ViewHolder> viewList = new LinkedList<ViewHolder>();
    public List<String> mItems=new LinkedList<String>();
    public boolean isIdel() {
        return isIdel;
    }

    public void setIdel(boolean isIdel) {
        this.isIdel = isIdel;
    }

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,String dirPath)
    {
        super(context, mDatas, itemLayoutId);
        mDirPath=dirPath;
        this.mItems = mDatas;
    }

    @Override
    public void convert(final ViewHolder helper, final String item)
    {
        if(!viewList.contains(helper)){
            viewList.add(helper);
        }
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        if(isIdel){
            helper.setImageByUrl(R.id.id_item_image,mDirPath + "/" + item);
        }
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final TextView mText = helper.getView(R.id.upload_textview);
        mText.setText(item);
        mImageView.setColorFilter(null);
        //添加到已上传图片集合中
        if (!mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelectedImage.add(mDirPath + "/" + item);
        }

    }
    /**
     * position indexes viewList and must be below its size.
     */
    public void SetViewProgress(int position,int progress){
        ProgressBar progressBar=viewList.get(position).getView(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }
    @Override
    public void AllSelected(final int type){
        // Loads the image of every bound holder whatever isIdel is.
        for(int i = 0 ; i < viewList.size() ; i++){
            final ViewHolder helper = viewList.get(i);
            final String item = mItems.get(helper.getPosition());
            helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
            helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
            final ImageView mImageView = helper.getView(R.id.id_item_image);
            final TextView mText = helper.getView(R.id.upload_textview);
            mText.setText(item);
            mImageView.setColorFilter(null);
        }
    }

}
