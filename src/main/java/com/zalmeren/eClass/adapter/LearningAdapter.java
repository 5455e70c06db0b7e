/*
 * Lists courseware files, each row with up, down and delete buttons. The adapter itself is the
 * click listener for all three buttons in every row. Each button carries its row position as a
 * tag, and onClick sends it to the LearningAdapterListener method that matches the view id. The
 * listener does the actual move or delete. Every item is cast to CloudCourseware without a check,
 * so the list may hold only that type.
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
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class LearningAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private LearningAdapterListener mLearningAdapterListener;

    public LearningAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CloudCourseware cloudCourseware = (CloudCourseware) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_courseware, parent, false);
        }
        TextView tvCoursewareName = ViewHolder.get(convertView, R.id.tv_courseware_name);

        ImageView ivUpLearning = ViewHolder.get(convertView, R.id.iv_up_lecture);
        // Listener and tag are set again on every bind, so a recycled row reports the position it
        // shows now, not the one it was inflated for.
        ivUpLearning.setOnClickListener(this);
        ivUpLearning.setTag(position);

        ImageView ivDownLearning = ViewHolder.get(convertView, R.id.iv_down_lecture);
        ivDownLearning.setOnClickListener(this);
        ivDownLearning.setTag(position);

        ImageView ivDeleteLearning = ViewHolder.get(convertView, R.id.iv_delete_lecture);
        ivDeleteLearning.setOnClickListener(this);
        ivDeleteLearning.setTag(position);

        // The label is built by StringUtils.getFileName from the name, postfix and source URL
        // together.
        String name = StringUtils.getFileName(cloudCourseware.getName(), cloudCourseware.getPostfix(),
                cloudCourseware.getSourceurl());
        tvCoursewareName.setText(name);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer position set in getView; the casts below depend on that.
        int id = v.getId();
        // An id not listed here does nothing. A click is also dropped while no listener is set.
        switch (id) {
            case R.id.iv_delete_lecture:
                if (mLearningAdapterListener != null) {
                    mLearningAdapterListener.onDeleteLearning((Integer) v.getTag());
                }
                break;
            case R.id.iv_down_lecture:
                if (mLearningAdapterListener != null) {
                    mLearningAdapterListener.onDownLearning((Integer) v.getTag());
                }
                break;
            case R.id.iv_up_lecture:
                if (mLearningAdapterListener != null) {
                    mLearningAdapterListener.onUpLearning((Integer) v.getTag());
                }
                break;
        }
    }

    /**
     * Each position is the list index at the last bind. After changing the list, the caller must
     * call notifyDataSetChanged so the tags match again.
     */
    public interface LearningAdapterListener {
        void onDeleteLearning(int position);

        void onDownLearning(int position);

        void onUpLearning(int position);
    }

    public void setLearningAdapterListener(LearningAdapterListener listener) {
        mLearningAdapterListener = listener;
    }
}
