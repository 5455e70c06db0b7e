/*
 * Binds lecture entries to rows of the home_hot_lecture layout. getView reuses a recycled row when
 * one is passed and looks up child views through ViewHolder.get. It loads the cover through
 * ImageLoader and switches two overlays on the entry's state. An item that is not a
 * NewChairs.LectureListEntity is skipped and convertView is returned as passed, so it can be null.
 * The list is held by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HotLectureAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public HotLectureAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public int getCount() {
        // The size is read on every call, so the count always follows the shared list.
        return mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof NewChairs.LectureListEntity) {
            final NewChairs.LectureListEntity bean = (NewChairs.LectureListEntity) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_hot_lecture, parent, false);
            }
            ImageView ivItem = ViewHolder.get(convertView, R.id.iv_item);
            ImageView ivItemLive = ViewHolder.get(convertView, R.id.iv_item_live);
            LinearLayout llItemHome = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tvItemHomeTime = ViewHolder.get(convertView, R.id.tv_item_home_time);
            // The stored cover path goes through StringUtils.getFullUrl before ImageLoader fetches
            // it into ivItem.
            String url = StringUtils.getFullUrl(bean.getCoverurl());
            ImageLoader.getInstance().displayImage(url, ivItem);

            TextView tvHotIntroduce = ViewHolder.get(convertView, R.id.tv_hot_introduce);
            // Both branches set the visibility because rows are recycled: a row that showed this
            // overlay for one entry must hide it again for the next. Within state 2,
            // isTeacherExist picks which of the two drawables is shown.
            if (bean.getState() == 2) {
                if (bean.isTeacherExist()) {
                    ivItemLive.setImageResource(R.drawable.living_bj);
                } else {
                    ivItemLive.setImageResource(R.drawable.living_teacher_not_in);
                }
                ivItemLive.setVisibility(View.VISIBLE);
            } else {
                ivItemLive.setVisibility(View.GONE);
            }

            // Only state 3 shows the time block, filled from getStarttime through
            // DateFormatUtil.getNoticeStartTime. Every other state hides it, so a recycled row
            // never keeps an old time.
            if (bean.getState() == 3) {
                llItemHome.setVisibility(View.VISIBLE);
                tvItemHomeTime.setText(DateFormatUtil.getNoticeStartTime(bean.getStarttime()));
            } else {
                llItemHome.setVisibility(View.GONE);
            }
            tvHotIntroduce.setText(bean.getName());
        }
        return convertView;
    }

}
