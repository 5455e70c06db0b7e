/*
 * Lists LectureQuestion items under the logged-in user's identity. Each row shows the stored login
 * name and avatar together with the question's title and elapsed ask time. The teacher-answer area
 * appears only when the question has an answer time.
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
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class MyQuestionAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * The name and id are fixed at construction and shown on every row; they are not read from the
     * question.
     */
    private String mLoginUserName;
    private String mLoginUserId;

    public MyQuestionAdapter(Context mContext, List<T> mDataList, String mLoginUserId, String mLoginUserName) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mLoginUserId = mLoginUserId;
        this.mLoginUserName = mLoginUserName;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item is cast to LectureQuestion, so the list may hold only that type.
        final LectureQuestion question = (LectureQuestion) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_question, parent, false);
        }
        TextView nicknameTv = ViewHolder.get(convertView, R.id.tv_nickname);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_question_title);
        TextView timeTv = ViewHolder.get(convertView, R.id.tv_time);
        ImageView avatarIv = ViewHolder.get(convertView, R.id.iv_my_avator);
        LinearLayout teacherAnswerLayout = ViewHolder.get(convertView, R.id.ll_teacher_answer);

        nicknameTv.setText(mLoginUserName);
        titleTv.setText(question.getTitle());
        // The ask time goes through TimeUtils.getElapsedTimeDesc, so the text is relative to the
        // moment of binding and changes only when the row is rebound.
        timeTv.setText(TimeUtils.getElapsedTimeDesc(question.getAsktime()));
        AvatarHelper.getInstance().displayAvatar(mLoginUserId, avatarIv, true);
        // A non-zero answer time marks the question as answered; zero hides the teacher-answer
        // area, which also clears the state a recycled row may carry.
        if (question.getAnswertime() != 0) {
            teacherAnswerLayout.setVisibility(View.VISIBLE);
        } else {
            teacherAnswerLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
