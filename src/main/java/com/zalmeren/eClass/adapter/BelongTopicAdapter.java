/*
 * Fills item_belong_topic rows from a generic list. For each Topic item it loads the cover through
 * the shared ImageLoader and sets the title and the lecture count text. A new row is inflated only
 * when no recycled view is passed in.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Topics a lecture belongs to (Topic items): cover, title and number of lectures.
 */
public class BelongTopicAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public BelongTopicAdapter(Context context, List<T> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_belong_topic, parent, false);
        }
        // Items that are not Topic leave the row's views as they are.
        if (getItem(position) instanceof Topic) {
            Topic topic = (Topic) getItem(position);
            ImageView coverIv = ViewHolder.get(convertView, R.id.iv_belong_topic_cover);
            TextView titleTv = ViewHolder.get(convertView, R.id.tv_belong_topic_title);
            TextView numTv = ViewHolder.get(convertView, R.id.tv_belong_topic_num);
            // The cover path is made full with getFullUrl. No display options are given, so the
            // loader's default options apply.
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(topic.getCoverImg()), coverIv);
            titleTv.setText(topic.getTitle());
            // The count is wrapped in the text; for example, a lecture number of 12 shows 共12讲.
            numTv.setText("共" + topic.getLectureNum() + "讲");
        }
        return convertView;
    }
}
