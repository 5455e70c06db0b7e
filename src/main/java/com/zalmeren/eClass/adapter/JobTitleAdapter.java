/*
 * Maps a generic list to item_job_title rows and sets each JobTitle's name. A recycled convertView
 * is reused instead of inflating a new one. The caller's list is stored, not copied.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.JobTitle;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Job titles to pick from (JobTitle items), by name.
 */
public class JobTitleAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public JobTitleAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_job_title, parent, false);
        }
        // Only JobTitle items set the text; other items return the row unchanged.
        if (getItem(position) instanceof JobTitle) {
            JobTitle jobTitle = (JobTitle) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_job_title_name);
            nameTv.setText(jobTitle.getName());
        }
        return convertView;
    }
}
