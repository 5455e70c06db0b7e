/*
 * Lists the submissions for one homework, and the list may mix marked (CorrectBean) and unmarked
 * (UnCorrectBean) entries. Both kinds show the student name and a submit time formatted as
 * yyyy-MM-dd HH:mm. A marked entry shows its total score, while an unmarked one shows only its
 * objective-question score. Entries of any other type keep whatever the reused row last showed.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.SubmittedHomeworkResult;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Submissions of one homework: marked ones (CorrectBean) with their score, unmarked ones
 * (UnCorrectBean) with their objective-question score; each with the student and submit time.
 */
public class SubmittedHomeworkAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public SubmittedHomeworkAdapter(Context context, List<T> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submitted_homework, parent, false);
        }
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_submit_user_name);
        TextView timeTv = ViewHolder.get(convertView, R.id.tv_submit_time);
        TextView scoreTv = ViewHolder.get(convertView, R.id.tv_submit_score);
        // submitTime is epoch milliseconds, shown in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The two branches differ only in the score text. A score of 85 gives "85分", and an
        // objective score of 40 gives "客观题：40分".
        if (getItem(position) instanceof SubmittedHomeworkResult.CorrectBean) {
            SubmittedHomeworkResult.CorrectBean bean = (SubmittedHomeworkResult.CorrectBean) getItem(position);
            nameTv.setText(bean.getUserName());
            // new Date takes the millisecond value directly, so 0 formats as 1970-01-01 00:00 in
            // UTC, shifted by the device's offset elsewhere.
            timeTv.setText(sdf.format(new Date(bean.getSubmitTime())));
            scoreTv.setText(bean.getScore() + "分");
        } else if (getItem(position) instanceof SubmittedHomeworkResult.UnCorrectBean) {
            SubmittedHomeworkResult.UnCorrectBean bean = (SubmittedHomeworkResult.UnCorrectBean) getItem(position);
            nameTv.setText(bean.getUserName());
            timeTv.setText(sdf.format(new Date(bean.getSubmitTime())));
            scoreTv.setText("客观题：" + bean.getObjScore() + "分");
        }
        return convertView;
    }
}
