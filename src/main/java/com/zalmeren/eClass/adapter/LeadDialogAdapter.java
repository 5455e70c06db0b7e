/*
 * Serves a list of prepared views as ViewPager pages. Each page's key is the view itself, so
 * isViewFromObject compares identity. The list starts empty, so there are no pages until setViews
 * is called.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the recording guide dialog: the views given by setViews, in order.
 */
public class LeadDialogAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mViews = new ArrayList<>();

    public LeadDialogAdapter(Context context) {
        mContext = context;
    }

    public void setViews(List<View> views) {
        // The given list replaces the old one by reference, and then the pager is told to recount.
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so destroyItem must remove it before it is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
