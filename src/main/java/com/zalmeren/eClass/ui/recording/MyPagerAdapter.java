/*
 * Supplies pages to a CanotSlidingViewpager from two parallel lists. mListViews gives the page
 * count and the prebuilt views, and mSourceList gives each page's RecordSource. Sources of type 1,
 * 3 or 5 get a new ImageView showing a local bitmap loaded at the size given in setPara. Type 2
 * uses the view at the same index in mListViews, and any other type gets an empty ImageView.
 * setViews, setmSourceList and setPara must be called before the pager builds pages.
 */
package com.zalmeren.eClass.ui.recording;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mListViews;
    private String[] mTitles;
    List<RecordSource> mSourceList;
    private ViewGroup.LayoutParams sp_params;
    private int mImgWidth;
    private int mImgHeight;
    private String mSavePath;

    public MyPagerAdapter(Context context) {
        mContext = context;
    }



    /**
     * object is the View returned by instantiateItem, so the cast holds.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((CanotSlidingViewpager) container).removeView((View) object);
    }



    /**
     * The count comes from mListViews, so mSourceList needs at least as many entries, or
     * instantiateItem's get(position) throws IndexOutOfBoundsException.
     */
    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    /**
     * The container must be a CanotSlidingViewpager, because each branch casts it before adding
     * the page at child index 0.
     */
    @Override
    public Object instantiateItem(View container, final int position) {
        RecordSource mSource = mSourceList.get(position);
        sp_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView mImageView = new ImageView(mContext);
        // Types 3 and 5 take the same path as type 1. mImgWidth and mImgHeight are 0 until setPara
        // is called.
        if(mSource.getType() == 3 || mSource.getType() == 5) {
            mImageView.setLayoutParams(sp_params);
            mImageView.setImageBitmap(BitmapUtil.getLocalBitmap(mSource.getSourceurl(),mImgWidth,mImgHeight,mContext));
            ((CanotSlidingViewpager) container).addView(mImageView, 0);
            return mImageView;
        }else if(mSource.getType() == 1){
            mImageView.setLayoutParams(sp_params);
            mImageView.setImageBitmap(BitmapUtil.getLocalBitmap(mSource.getSourceurl(),mImgWidth,mImgHeight,mContext));
            ((CanotSlidingViewpager) container).addView(mImageView, 0);
            return mImageView;
        }else if(mSource.getType() == 2){
            // Only type 2 reads mListViews by position; the other types ignore the view list
            // entry.
            View view2 = mListViews.get(position);
            ((CanotSlidingViewpager) container).addView(view2, 0);//添加页卡
            return view2;
        }
        ((CanotSlidingViewpager) container).addView(mImageView, 0);
        return mImageView;
    }

    /**
     * Identity works because instantiateItem returns the page view itself as the key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    public void setViews(List<View> link){
        mListViews = link;
    }
    public void setmSourceList(List<RecordSource> list){
        mSourceList = list;
    }
    /**
     * Recycles the drawing cache bitmap if there is one, clears the image, and then requests
     * garbage collection.
     */
    private void releaseImg(ImageView image)//释放图片的方法
    {
        image.setDrawingCacheEnabled(true);
        if (image.getDrawingCache()!=null) {
            image.getDrawingCache().recycle();
        }
        image.setImageBitmap(null);
        System.gc();
    }
    /**
     * The width and height are passed to BitmapUtil.getLocalBitmap for each image page.
     */
    public void setPara(int width,int height,String savePath){
        mImgWidth = width;
        mImgHeight = height;
        mSavePath = savePath;
    }
}
