/*
 * Shows one row per ExamRecord with submit time, score and pass result, and badges a record
 * flagged as the maximum. getView binds only ExamRecord items. The badge position is fixed by the
 * first flagged row drawn and kept in mMaxMinPosition for the adapter's lifetime.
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
import com.zalmeren.eClass.bean.ExamRecord;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamRecordAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * One formatter shared by every bind, created in the constructor with a pattern precise to the
     * second.
     */
    private SimpleDateFormat mSdf;
    /**
     * Grade flag value that marks a record as corrected.
     */
    private static final int GRADE_FLAG_CORRECTTED = 2;
    /**
     * Position of the first row drawn with isIsMax true, or -1 before any; nothing resets it.
     */
    private int mMaxMinPosition = -1;

    public ExamRecordAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Object object = getItem(position);
        if (object instanceof ExamRecord) {
            ExamRecord record = (ExamRecord) getItem(position);


            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_record, viewGroup, false);
            }

            TextView timeTv = ViewHolder.get(convertView, R.id.tv_exam_record_time);
            TextView scoreTv = ViewHolder.get(convertView, R.id.tv_exam_record_score);
            TextView resultTv = ViewHolder.get(convertView, R.id.tv_exam_record_result);
            ImageView ivMax = ViewHolder.get(convertView, R.id.iv_exam_record_max_img);

            timeTv.setText(mSdf.format(new Date(record.getSubmitTime())));
            // Only corrected records show the score and a passed or failed result; others show "-"
            // and the awaiting-review text.
            if (record.getGradeFlag() == GRADE_FLAG_CORRECTTED) {
                scoreTv.setText(String.valueOf(record.getScore()));
                if (record.isPassFlag()) {
                    resultTv.setText("通过");
                } else {
                    resultTv.setText("未通过");
                }

            } else {
                scoreTv.setText("-");
                resultTv.setText("待批阅");
            }

            // Only one row gets the badge even if several records are flagged: e.g. with rows 2
            // and 5 flagged and row 5 drawn first, mMaxMinPosition becomes 5 and row 2 stays
            // without the badge.
            if (record.isIsMax()) {
                if (mMaxMinPosition == -1) {
                    mMaxMinPosition = position;
                }
                if (mMaxMinPosition == position) {
                    ivMax.setVisibility(View.VISIBLE);
                } else {
                    ivMax.setVisibility(View.GONE);
                }
            } else {
                ivMax.setVisibility(View.GONE);
            }
        }


        return convertView;
    }


}
