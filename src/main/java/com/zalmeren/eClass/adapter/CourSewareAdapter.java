/*
 * Shows a list whose elements are either CloudCourseware items, with up, down and delete buttons,
 * or RecordLectureActivity.SourceInfo items, with only a delete button. Each button is tagged with
 * its row position and handled by this adapter's onClick, which forwards the position to a
 * registered listener. The hide flag is read during binding, so changing it affects rows only when
 * they are next bound.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * 课件
 */

public class CourSewareAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Used to inflate both row layouts.
     */
    private Context mContext;
    /**
     * Shared with the caller and not copied; moving or deleting elements in response to the
     * callbacks has to be done on this list.
     */
    private List<T> mDataList;
    /**
     * Defaults to false, so CloudCourseware rows show their tool buttons until
     * setHideToolView(true) is called.
     */
    private boolean isHideToolView;
    /**
     * Null until set; clicks are dropped while it is null.
     */
    private CourSewareAdapterListener mCourSewareAdapterListener;

    public CourSewareAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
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

    /**
     * Picks the layout from each element's class and reuses any recycled view passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof CloudCourseware) {
            View view = convertView;
            CloudCourseware cloudCourseware = (CloudCourseware) getItem(position);
            if (view == null) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_lecture_courseware, parent, false);
            }
            TextView tvCourSeware = (TextView) ViewHolder.get(view, R.id.tv_courseware_name);
            ImageView ivUpLecture = (ImageView) ViewHolder.get(view, R.id.iv_up_lecture);
            //上移课件
            ivUpLecture.setOnClickListener(this);
            // The boxed position tag is what onClick unboxes to report which row was clicked; it
            // is refreshed on each bind so recycled views stay correct.
            ivUpLecture.setTag(position);
            ImageView ivDownLecture = (ImageView) ViewHolder.get(view, R.id.iv_down_lecture);
            //下移课件
            ivDownLecture.setOnClickListener(this);
            ivDownLecture.setTag(position);
            ImageView ivDeleteLecture = (ImageView) ViewHolder.get(view, R.id.iv_delete_lecture);
            //删除课件
            ivDeleteLecture.setOnClickListener(this);
            ivDeleteLecture.setTag(position);

            // When the flag is set, the move and delete buttons are hidden for CloudCourseware
            // rows. Otherwise they are shown again.
            if (isHideToolView) {
                ivUpLecture.setVisibility(View.GONE);
                ivDownLecture.setVisibility(View.GONE);
                ivDeleteLecture.setVisibility(View.GONE);
            } else {
                ivUpLecture.setVisibility(View.VISIBLE);
                ivDownLecture.setVisibility(View.VISIBLE);
                ivDeleteLecture.setVisibility(View.VISIBLE);
            }

            // The shown name is built by StringUtils.getFileName from the name, extension and
            // source URL together.
            tvCourSeware.setText(StringUtils.getFileName(cloudCourseware.getName(),
                    cloudCourseware.getPostfix(), cloudCourseware.getSourceurl()));
            return view;
        } else if (getItem(position) instanceof RecordLectureActivity.SourceInfo) {
            View view = convertView;
            RecordLectureActivity.SourceInfo sourceInfo = (RecordLectureActivity.SourceInfo) getItem(position);
            if (view == null) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.item_delete_source, parent, false);
            }
            TextView tvSouName = (TextView) ViewHolder.get(view, R.id.tv_courseware_name);
            // This layout reuses the iv_delete_lecture id, so its delete clicks take the same
            // onClick case as CloudCourseware rows.
            ImageView ivDeleteLecture = (ImageView) ViewHolder.get(view, R.id.iv_delete_lecture);
            ivDeleteLecture.setOnClickListener(this);
            ivDeleteLecture.setTag(position);
            tvSouName.setText(StringUtils.getFileName(sourceInfo.getName(),
                    sourceInfo.getPostfix(), sourceInfo.getSourceurl()));
            return view;
        }
        // Elements of any other type return the recycled view, which is null when none was passed
        // in.
        return convertView;
    }

    /**
     * Maps the clicked view id to a callback, passing along the position stored in the tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_up_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onUpCourSeware((int) v.getTag());
                }
                break;
            case R.id.iv_down_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onDownCourSeware((int) v.getTag());
                }
                break;
            case R.id.iv_delete_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onDeleteCourSeware((int) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the flag; visible rows change on their next bind, e.g. after
     * notifyDataSetChanged.
     */
    public void setHideToolView(boolean hideToolView) {
        isHideToolView = hideToolView;
    }

    public void setCourSewareAdapterListener(
            CourSewareAdapterListener courSewareAdapterListener) {
        this.mCourSewareAdapterListener = courSewareAdapterListener;
    }

    /**
     * Positions passed to these callbacks index the list given to the constructor.
     */
    public interface CourSewareAdapterListener {
        void onUpCourSeware(int position);

        void onDownCourSeware(int position);

        void onDeleteCourSeware(int position);
    }
}
