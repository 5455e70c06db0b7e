/*
 * Lists lecture attachments. Each row shows a file name built from the item's name, postfix and
 * source URL, plus an open label. A tap on the label is passed to a SourceAdapterListener
 * registered with setmListener, carrying the row's position so the caller can index its own list.
 * Items that are not LectureSource get an unfilled row.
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
 * Attachments of a lecture (LectureSource items) with an open button that reports the row's
 * position to the listener.
 */
public class SourceAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Null until setmListener is called, and taps are ignored while it stays null.
     */
    private SourceAdapterListener mListener;

    public SourceAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_enclosure, parent, false);
        }
        // Non-LectureSource items skip binding entirely.
        if (getItem(position) instanceof LectureSource) {
            LectureSource source = (LectureSource) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_lecture_enclosure_name);
            TextView openTv = ViewHolder.get(convertView, R.id.tv_lecture_enclosure_open);
            nameTv.setText(StringUtils.getFileName(source.getName(), source.getPostfix(), source.getSourceurl()));
            // The position is read from the tag, because a recycled row keeps its listener.
            openTv.setTag(position);
            // A fresh listener is attached on each bind. It checks mListener at tap time, so a
            // listener set after the rows were drawn still receives taps.
            openTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOpenSource((int) v.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    public void setmListener(SourceAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Positions passed here are adapter positions, which are the indexes into the list given to
     * the constructor.
     */
    public interface SourceAdapterListener {
        void onOpenSource(int position);
    }
}
