/*
 * Binds StudyCredit items to item_study_credit rows. Each row shows the lecture name, a passed or
 * not-passed label, and the passed class hours and credits. Both numbers go through a "0.##"
 * DecimalFormat, so whole values drop their decimals. Items of any other type are returned without
 * binding.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.StudyCredit;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A user's lecture results in one circle (StudyCredit items): lecture name, whether it was
 * passed, and the hours and credits earned.
 */
public class StudyCreditAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public StudyCreditAdapter(Context context, List<T> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_study_credit, parent, false);
        }
        // Any other item type leaves the row's views untouched.
        if (getItem(position) instanceof StudyCredit) {
            StudyCredit credit = (StudyCredit) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_study_lecture_name);
            TextView passTv = ViewHolder.get(convertView, R.id.tv_study_lecture_pass);
            TextView hourTv = ViewHolder.get(convertView, R.id.tv_study_hour);
            TextView creditTv = ViewHolder.get(convertView, R.id.tv_study_credit);
            // "0.##" keeps at most two decimals: 2.50 shows "2.5", 3.0 shows "3".
            DecimalFormat df = new DecimalFormat("0.##");
            nameTv.setText(credit.getLectureName());
            // lecturePass 1: passed
            passTv.setText(credit.getLecturePass() == 1 ? "已通过" : "未通过");
            // These are the passed hours and credit. Through df, 1.25 stays "1.25" and 0.0 shows
            // "0".
            hourTv.setText(df.format(credit.getClassHoursPass()));
            creditTv.setText(df.format(credit.getClassCreditPass()));
        }
        return convertView;
    }
}
