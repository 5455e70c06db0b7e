package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of a ViewPager made of ready image views, one per page (banners, article pictures).
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ImageView[] mImageViews;

    public ImageViewPagerAdapter(Context context, ImageView[] imageViews) {
        mContext = context;
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews == null ? 0 : mImageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mImageViews[position];
        // A page view can still be attached from an earlier pass; it may have only one parent.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
