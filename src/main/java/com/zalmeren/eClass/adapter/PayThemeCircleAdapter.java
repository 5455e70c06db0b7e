/*
 * Binds each learning circle in the list to a row showing its logo and name. The logo url is built
 * by StringUtils from the circle's icon with ICON_STATE_CIRCLE and loaded by ImageLoader using the
 * circle default options that MyApplication holds in a static field.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PayThemeCircleAdapter<T> extends BaseAdapter
{
    /**
     * Kept as the caller's own reference, not a copy; every element must be a LearningCircle,
     * because getView casts to that type.
     */
    private List<T> mDataList;
    private Context mContext;

    public PayThemeCircleAdapter(Context context, List<T> dataList)
    {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when circles are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LearningCircle circle = (LearningCircle) getItem(position);

        if (convertView == null)
        {
            // Inflated only when no recycled row is given; the name and logo below are set on
            // every call, so reused rows never show the previous circle.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_circle, parent, false);
        }

        CircleImageView circleImageView = (CircleImageView) ViewHolder.get(convertView, R.id.civ_theme_circle_logo);
        TextView themeCircleNameTextView=(TextView)ViewHolder.get(convertView,R.id.tv_circle_name);

        String fullUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, circle.getIcon(), true));
        ImageLoader imageLoader = ImageLoader.getInstance();
        MyApplication.getInstance();
        // The options are read from the static MyApplication.mCircleDefaultLogoOptions field; the
        // value returned by the getInstance() call just above is not kept.
        imageLoader.displayImage(fullUrl, circleImageView, MyApplication.mCircleDefaultLogoOptions);
        themeCircleNameTextView.setText(circle.getName());
        return convertView;
    }
}
