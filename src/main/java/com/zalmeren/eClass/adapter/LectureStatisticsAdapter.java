/*
 * Shows one statistics row per LectureStatistics.LogListBean: name, presenter, joined, not joined,
 * passed, total and pass rate. The total is mAllNum, set through setAllNum, and is not read from
 * the items. So setAllNum must come before the list is drawn, and a later change needs
 * notifyDataSetChanged. The joined and not-joined counts are clickable. The adapter is their click
 * listener and passes the row position stored in the tag to LectureStatisticsClickListener,
 * picking the method by view id.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureStatistics;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class LectureStatisticsAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private LectureStatisticsClickListener mListener;
    /**
     * One total is shared by all rows; it is 0 until setAllNum is called.
     */
    private int mAllNum;

    public LectureStatisticsAdapter(Context context, List<T> list) {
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
        LectureStatistics.LogListBean logListBean = (LectureStatistics.LogListBean) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_statistics, parent, false);
        }

        TextView tvNameCircle = ViewHolder.get(convertView, R.id.tv_name_circle);
        TextView tvPublishName = ViewHolder.get(convertView, R.id.tv_publish_name);
        TextView tvJoinNum = ViewHolder.get(convertView, R.id.tv_join_num);

        TextView tvPassNum = ViewHolder.get(convertView, R.id.tv_pass_num);
        TextView tvNoJoinNum = ViewHolder.get(convertView, R.id.tv_no_join_num);
        TextView tvAllNum = ViewHolder.get(convertView, R.id.tv_all_num);
        TextView tvPassRate = ViewHolder.get(convertView, R.id.tv_pass_rate);

        tvNameCircle.setText(logListBean.getName());
        tvPublishName.setText("主讲人：" + logListBean.getUsername());

        tvJoinNum.setText(String.valueOf(logListBean.getJoinTotal()));
        // The tag is refreshed on every bind so a recycled row reports its current position when
        // clicked.
        tvJoinNum.setTag(position);
        tvJoinNum.setOnClickListener(this);
        // Not joined is the total minus this entry's joinTotal; for example, a total of 40 and 32
        // joined shows 8.
        tvNoJoinNum.setText(String.valueOf(mAllNum - logListBean.getJoinTotal()));
        tvNoJoinNum.setTag(position);
        tvNoJoinNum.setOnClickListener(this);

        tvPassNum.setText(String.valueOf(logListBean.getPass()));
        tvAllNum.setText(String.valueOf(mAllNum));
        // The pattern "0.0" keeps one decimal place and drops no leading zero, so 0.5 prints as
        // "0.5".
        DecimalFormat df = new DecimalFormat("0.0");
        // Multiplying by 100.0 first makes the division floating point, so 30 passed of 40 gives
        // 75.0 and shows "75.0%" instead of truncating to 0.
        double passRate = logListBean.getPass() * 100.0 / mAllNum;
        tvPassRate.setText(df.format(passRate) + "%");
        return convertView;
    }

    public void setAllNum(int allNum) {
        mAllNum = allNum;
    }

    public interface LectureStatisticsClickListener {
        void onJoinNum(int position);

        void onUnJoinNum(int position);
    }

    public void setListener(LectureStatisticsClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two count views are routed here; any other id does nothing. A click is also
        // dropped while no listener is set.
        switch (id) {
            case R.id.tv_join_num:
                if (mListener != null) {
                    mListener.onJoinNum((Integer) v.getTag());
                }
                break;
            case R.id.tv_no_join_num:
                if (mListener != null) {
                    mListener.onUnJoinNum((Integer) v.getTag());
                }
                break;
        }
    }
}
