/*
 * Fills item_my_course rows with the circle name of each BriefUserCircles item, reusing the row
 * view the list passes in when there is one. The element type is fixed, so getView needs no type
 * check before reading the item.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.BriefUserCircles;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * The user's courses: the circles joined (BriefUserCircles), by name.
 */
public class MyCourseAdapter extends BaseAdapter {
    private Context mContext;
    private List<BriefUserCircles> mDataList;

    public MyCourseAdapter(Context context, List<BriefUserCircles> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BriefUserCircles circle = mDataList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_course, parent, false);
        }
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_my_course_name);
        nameTv.setText(circle.getCircleName());
        return convertView;
    }
}
