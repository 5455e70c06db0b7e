/*
 * Binds ExamPool items to rows showing the name, an expiry date and a colored state label; getView
 * reads everything from the item and keeps no per-row state.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ExamPool;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamPoolAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    private int removeExamId = 0;
    private int mShowExamId;
    public ExamPoolAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        // Items are cast to ExamPool, so the list must hold only that type.
        ExamPool examPool = (ExamPool) getItem(position);


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_pool, viewGroup, false);
        }

        TextView titleTv = ViewHolder.get(convertView, R.id.tv_exam_pool_title);
        TextView timeTv = ViewHolder.get(convertView, R.id.tv_exam_pool_time);
        TextView stateTv = ViewHolder.get(convertView, R.id.tv_exam_pool_status);
        ViewHolder.get(convertView, R.id.v_line_exam_pool);
        titleTv.setText(examPool.getExamName());
        // A new formatter is made on each bind, and endTime is read as epoch milliseconds by Date.
        SimpleDateFormat endTimeSdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        timeTv.setText("有效期至："+endTimeSdf.format(new Date(examPool.getEndTime())));
        // Every label is set on every bind, so recycled rows need no reset. States 0, 1 and 2 pick
        // the no_finish, invalid and generating strings with their own colors; any other value,
        // negatives included, falls through to generated in green.
        if(examPool.getState() == 0){
            stateTv.setText(mContext.getString(R.string.exam_pool_no_finish));
            stateTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
        }else if(examPool.getState() == 1){
            stateTv.setText(mContext.getString(R.string.exam_pool_invalid));
            stateTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_c9));
        }else if(examPool.getState() == 2){
            stateTv.setText(mContext.getString(R.string.exam_pool_generating));
            stateTv.setTextColor(mContext.getResources().getColor(R.color.orange_c817));
        }else{
            stateTv.setText(mContext.getString(R.string.exam_pool_generated));
            stateTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
        }


        return convertView;
    }


}
