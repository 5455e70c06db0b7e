/*
 * Shows CloudCourseware folders as name-only rows of item_target_folder, for picking a destination
 * folder. The list is stored as given and position serves as the row id. getItem returns the
 * stored object for the caller to cast. Items that are not CloudCourseware return the inflated row
 * without setting its name.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Folders courseware can be moved into (CloudCourseware folder items), by name.
 */
public class TargetFolderAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public TargetFolderAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returned as Object, so callers cast it back to CloudCourseware.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_target_folder, parent, false);
        }
        // The name view is looked up only inside this branch, so other item types never touch it.
        if (getItem(position) instanceof CloudCourseware) {
            CloudCourseware folder = (CloudCourseware) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_target_folder_name);
            nameTv.setText(folder.getName());
        }
        return convertView;
    }
}
