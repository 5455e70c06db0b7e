/*
 * Binds exam statistics to list rows that show the exam name, the publisher and several counts.
 * Two of the counts, not handed in and not passed, are worked out here from the totals. getView
 * casts each element to ExamStatistics.ExamListBean, so the list must hold only that type whatever
 * T is. A tap on the not-handed-in count puts the row position in the view tag and goes through
 * onClick to the listener from setListener, if one is set.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ExamStatistics;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class ExamStatisticsAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private ExamStatisticsClickListener mListener;

    public ExamStatisticsAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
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
        ExamStatistics.ExamListBean item = (ExamStatistics.ExamListBean) getItem(position);
        if (convertView == null) {
            // Inflated against parent with attachToRoot false so the list adds the row itself;
            // recycled rows skip this and are fully rebound below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_statistics, parent, false);
        }
        TextView examTv = ViewHolder.get(convertView, R.id.tv_name_exam);
        TextView publisherTv = ViewHolder.get(convertView, R.id.tv_publish_name);
        TextView handpaperTv = ViewHolder.get(convertView, R.id.tv_hand_paper);
        TextView passTv = ViewHolder.get(convertView, R.id.tv_pass_num);
        TextView unhandTv = ViewHolder.get(convertView, R.id.tv_no_hand_paper_num);
        TextView unpassTv = ViewHolder.get(convertView, R.id.tv_no_pass_num);
        TextView uncorrectTv = ViewHolder.get(convertView, R.id.tv_no_correct_num);
        examTv.setText(item.getExamName());
        publisherTv.setText(item.getUsername());
        handpaperTv.setText(String.valueOf(item.getCompleteNum()));
        passTv.setText(String.valueOf(item.getPassedNum()));
        // Not handed in is total minus completed: totalNum 30 with completeNum 24 shows 6.
        unhandTv.setText(String.valueOf(item.getTotalNum() - item.getCompleteNum()));
        // Not passed counts only handed-in papers: completeNum 24 with passedNum 20 shows 4.
        unpassTv.setText(String.valueOf(item.getCompleteNum() - item.getPassedNum()));
        uncorrectTv.setText(String.valueOf(item.getUncorrectNum()));

        // The tag is rewritten on every bind, so a recycled row reports its current position;
        // onClick unboxes it as int.
        unhandTv.setTag(position);
        unhandTv.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the not-handed-in count registers this listener, so the id check ignores any other
        // view.
        if (v.getId() == R.id.tv_no_hand_paper_num) {
            if (mListener != null) {
                mListener.onUnHandNum((int) v.getTag());
            }
        }
    }

    public void setListener(ExamStatisticsClickListener listener) {
        mListener = listener;
    }

    public interface ExamStatisticsClickListener {
        void onUnHandNum(int position);
    }
}
