/*
 * Binds each questionnaire in a caller-owned list to a row showing its name, a deadline line, its
 * circle's logo and its circle name. getView inflates item_my_questionnaire only when no recycled
 * row is passed in, then sets every shown field on each call, so no text or image from the row's
 * previous item remains.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyQuestionnaireAdapter<T> extends BaseAdapter
{
    /**
     * Kept as the reference the caller passed in, not a copy, so the caller's later edits show
     * once the adapter is notified. Every element must be a Questionnaire, because getView casts
     * to that type.
     */
    private List<T> mDataList;
    private Context mContext;

    public MyQuestionnaireAdapter(Context context, List<T> dataList)
    {
        mContext = context;
        mDataList=dataList;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Questionnaire questionnaire = (Questionnaire) getItem(position);

        if (convertView == null)
        {
            // Passing parent with false sizes the row from the ListView's layout params without
            // attaching it, which the adapter contract requires.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_questionnaire, parent, false);
        }

        TextView nameTextView = (TextView) ViewHolder.get(convertView, R.id.tv_naire_name);

        TextView timeTextView = (TextView) ViewHolder.get(convertView, R.id.tv_questionnaire_endtime);
        CircleImageView circleImageView = (CircleImageView) ViewHolder.get(convertView, R.id.lv_naire_circle_logo);
        TextView circleNameTextView = (TextView) ViewHolder.get(convertView, R.id.tv_naire_circle_name);
        nameTextView.setText(questionnaire.getExamName());

        // The prefix means "Deadline:" and is followed by the end time as formatted by TimeUtils.
        timeTextView.setText("截止日期：" + TimeUtils.ff_long_2_str(questionnaire.getEndTime()));

        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(questionnaire.getIcon()), circleImageView);

        circleNameTextView.setText(questionnaire.getCircleName());

        return convertView;
    }
}
