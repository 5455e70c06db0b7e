package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.TeacherHomework;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Homework a teacher has set (TeacherHomework items): name, who it is for, the deadline (ended or
 * not, against the time given by setmCurrentTime), and how many have submitted and been marked.
 * A "new" badge shows while a push message about the homework (xId equal to its examId) is in the
 * list given by setPushMessageList, unless it is the homework given by setRemoveExamId.
 */
public class TeacherHomeworkAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    private long mCurrentTime;
    private List<PushMessage> mPushMessageList;
    private int mRemoveExamId = 0;

    public TeacherHomeworkAdapter(Context context, List<T> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_homework, parent, false);
        }
        if (!(getItem(position) instanceof TeacherHomework)) {
            return convertView;
        }
        TeacherHomework homework = (TeacherHomework) getItem(position);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_teacher_homework_name);
        TextView objectTv = ViewHolder.get(convertView, R.id.tv_teacher_homework_object);
        TextView endTimeTv = ViewHolder.get(convertView, R.id.tv_teacher_homework_end_time);
        TextView submitTv = ViewHolder.get(convertView, R.id.tv_teacher_homework_submit);
        ImageView newIv = ViewHolder.get(convertView, R.id.iv_teacher_homework_new);

        nameTv.setText(homework.getExamName());
        objectTv.setText(homework.getObjectName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A deadline at or before the current time counts as ended.
        if (homework.getEndTime() <= mCurrentTime) {
            endTimeTv.setText("已截止：" + sdf.format(new Date(homework.getEndTime())));
        } else {
            endTimeTv.setText("截止时间：" + sdf.format(new Date(homework.getEndTime())));
        }
        submitTv.setText("已提交" + homework.getSubmitNum() + "/" + homework.getJoinNum()
                + "  已批改" + homework.getCorrectNum());

        // The badge is set on every bind so a recycled row does not keep another homework's.
        newIv.setVisibility(View.GONE);
        if (mPushMessageList != null && homework.getExamId() != mRemoveExamId) {
            for (PushMessage message : mPushMessageList) {
                if (message.getxId() == homework.getExamId()) {
                    newIv.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        return convertView;
    }

    /**
     * The time deadlines are compared with, in epoch milliseconds.
     */
    public void setmCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }

    public void setPushMessageList(List<PushMessage> pushMessageList) {
        mPushMessageList = pushMessageList;
    }

    /**
     * The homework whose badge is hidden (it has just been opened); 0 hides none.
     */
    public void setRemoveExamId(int removeExamId) {
        mRemoveExamId = removeExamId;
    }

    public interface HomewrokAdapterListener {
        void onDeleteHomework();

        void onPublishHomework();

        void onEditHomework();
    }
}
