/*
 * Builds item_enclosure rows from a generic list, inflating a row only when the list view has none
 * to recycle. For each LectureSource, the name, postfix and source URL are passed to
 * StringUtils.getFileName, and its result is shown.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Attachments of a lecture (LectureSource items) in the attachment dialog: the file name with its
 * extension. Rows are 58dp tall, which the dialog relies on to size the list.
 */
public class EnclosureAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public EnclosureAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is the row count.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_enclosure, parent, false);
        }
        // Items of another type leave the name view as it was, which on a recycled row is the
        // previous attachment's name.
        if (getItem(position) instanceof LectureSource) {
            LectureSource source = (LectureSource) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_enclosure_name);
            nameTv.setText(StringUtils.getFileName(source.getName(), source.getPostfix(), source.getSourceurl()));
        }
        return convertView;
    }
}
