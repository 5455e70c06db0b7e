/*
 * Binds ExamBean rows to a status card and marks exams that have a matching new-exam push message
 * with a badge. getView picks one of five layouts from the submit, grade, pass-line and timeout
 * flags. It then checks the push list given to setPushMessageList: a matching exam message shows
 * the badge, records the exam id in examIdJson, and sends a DELETE_MESSAGES_3 message carrying
 * message ids to the application handler. Once an id is in examIdJson, later binds show the badge
 * until the exam matches removeExamId or mShowExamId, and then the id is dropped. The push list is
 * edited in place while rows are drawn, so the caller's list shrinks as rows bind.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Push messages supplied by the caller; getView removes entries from this same list as it
     * matches or skips them.
     */
    private List<PushMessage> pushMessageList;
    /**
     * Exam id whose badge is cleared on its next bind; 0 until setRemoveExamId is called.
     */
    private int removeExamId = 0;
    /**
     * Exam ids, as string keys with an unused value, that already earned a badge, so later binds
     * skip the push scan for them.
     */
    private JSONObject examIdJson = new JSONObject();
    /**
     * Exam id treated like removeExamId when clearing badges; an exam with this id is also kept
     * out of the push scan.
     */
    private int mShowExamId;

    public ExamAdapter(Context context, List<T> list) {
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
        // Items are cast to ExamBean, so the list must hold only ExamBean objects.
        ExamBean exam = (ExamBean) getItem(position);


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam, viewGroup, false);
        }

        ImageView isSubmitIv = ViewHolder.get(convertView, R.id.iv_exam_is_submit);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_exam_title);
        TextView timeTv = ViewHolder.get(convertView, R.id.tv_exam_time);
        TextView endTimeTv = ViewHolder.get(convertView, R.id.tv_exam_endTime);
        View lineView = ViewHolder.get(convertView, R.id.v_line_exam);
        ImageView examrIv = ViewHolder.get(convertView, R.id.iv_new_one_exam);

        FrameLayout isOuttime = ViewHolder.get(convertView, R.id.fl_exam_status);
        TextView examStatusTv = ViewHolder.get(convertView, R.id.tv_exam_status);
        TextView examResultTv = ViewHolder.get(convertView, R.id.tv_exam_result);

        titleTv.setText(exam.getExamName());
        // Defaults for a recycled row: both time lines hidden and the status frame shown; only the
        // open, unsubmitted case below changes them.
        timeTv.setVisibility(View.GONE);
        endTimeTv.setVisibility(View.GONE);
        isOuttime.setVisibility(View.VISIBLE);
        // Submitted exams: corrected ones show passed or failed by comparing goal with passLine,
        // so a goal equal to the pass line passes; uncorrected ones show completed with the
        // homework_correcting text.
        if (exam.getSubmitFlag() == Constants.HAVE_SUBMITTED) {
            isSubmitIv.setBackgroundResource(R.drawable.exam_not_submit);
            if (exam.getGradeFlag() == Constants.HAVE_CORRECTED) {
                if (exam.getGoal() >= exam.getPassLine()) {
                    examStatusTv.setText("已通过");
                    examStatusTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
                    examResultTv.setText("得分：" + exam.getGoal() + "分");
                    examResultTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
                } else {
                    examStatusTv.setText("未通过");
                    examStatusTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                    examResultTv.setText("得分：" + exam.getGoal() + "分");
                    examResultTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                    //如果允许继续考试
                    if (exam.isSubmitAgain()) {
                        endTimeTv.setVisibility(View.VISIBLE);
                        isSubmitIv.setBackgroundResource(R.drawable.exam_not_submit);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        String startTimeStr = simpleDateFormat.format(new Date(exam.getStartTime()));
                        String endTimeStr = simpleDateFormat.format(new Date(exam.getEndTime()));
                        endTimeTv.setText(mContext.getString(R.string.exam_agian_time) + startTimeStr + "—" + endTimeStr);
                    }
                }
            } else {
                examStatusTv.setText("已完成");
                examStatusTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
                examResultTv.setText(mContext.getString(R.string.homework_correcting));
                examResultTv.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
            }
        } else {
            // Not submitted: timed-out exams show the deadline with its year, while open exams
            // hide the status frame and show the exam window and total duration instead.
            if (exam.getOuttimeFlag() == Constants.OUT_TIME) {
                isSubmitIv.setBackgroundResource(R.drawable.exam_submit);
                examStatusTv.setText("已超时");
                examStatusTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                examResultTv.setText("截止时间：" + simpleDateFormat.format(new Date(exam.getEndTime())));
                examResultTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
            } else {
                timeTv.setVisibility(View.VISIBLE);
                endTimeTv.setVisibility(View.VISIBLE);
                isOuttime.setVisibility(View.GONE);
                isSubmitIv.setBackgroundResource(R.drawable.exam_not_submit);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                String startTimeStr = simpleDateFormat.format(new Date(exam.getStartTime()));
                String endTimeStr = simpleDateFormat.format(new Date(exam.getEndTime()));
                endTimeTv.setText(mContext.getString(R.string.exam_time) + startTimeStr + "—" + endTimeStr);
                int allTimeSeconds = exam.getExamDuration();
                // A zero duration uses the time_zero_second string, since the unit steps below
                // would append nothing.
                if (allTimeSeconds == 0) {
                    timeTv.setText(mContext.getString(R.string.exam_total_time) + mContext.getString(R.string.time_zero_second));
                } else {
                    // Splits seconds into hours, minutes and seconds and skips zero units; e.g.
                    // 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 125 - 120 = 5 seconds,
                    // while 120 gives only 2 minutes.
                    int hour = allTimeSeconds / 3600;
                    int minute = (allTimeSeconds - hour * 3600) / 60;
                    int second = allTimeSeconds - hour * 3600 - minute * 60;
                    StringBuffer sb = new StringBuffer();
                    if (hour > 0) {
                        sb.append(hour + mContext.getString(R.string.time_hour));
                    }
                    if (minute > 0) {
                        sb.append(minute + mContext.getString(R.string.time_minute));
                    }
                    if (second > 0) {
                        sb.append(second + mContext.getString(R.string.time_second));
                    }
                    timeTv.setText(mContext.getString(R.string.exam_total_time) + sb.toString());
                }
            }

        }

        // The divider under the last row is hidden.
        if (position == mDataList.size() - 1) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);

        }

        //new标记
        examrIv.setTag(position);
        // Hidden by default so a recycled row never keeps the badge of the exam it showed before.
        examrIv.setVisibility(View.GONE);

        // isNull is true when the id has no key yet, so the push list is scanned only for exams
        // not yet badged.
        if (examIdJson == null || examIdJson.isNull(String.valueOf(exam.getExamId()))) {

            if (exam.getExamId() != mShowExamId) {
                // Walks the push list from the front; exam messages for this exam set the badge,
                // and the first non-exam message met is removed and ends the scan.
                if (null != pushMessageList && pushMessageList.size() > 0) {
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        //判断是否是考试的消息
                        if (pushMessageList.get(i).getType() == PushType.TYPE_NEW_EXAM) {
                            if (pushMessageList.get(i).getxId() == (exam.getExamId())) {
                                examrIv.setVisibility(View.VISIBLE);

                                try {
                                    // Recording the id sends later binds of this exam to the else
                                    // branch below, which skips the scan while the key stays.
                                    examIdJson.put(String.valueOf(exam.getExamId()), "examId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                int outtime = exam.getOuttimeFlag();
                                //已超时：移除当前及之前的消息，一并发送
                                if (outtime == 1) {
                                    // Collects message ids and exam ids from index i down to 0,
                                    // removing each message, then strips the trailing comma; e.g.
                                    // message ids 7 at index 1 and 5 at index 0 give obj "7,5".
                                    // After this loop i is -1, so the outer loop resumes at index
                                    // 0 of the shortened list.
                                    String ids = "";
                                    String examIds = "";
                                    for (; i >= 0; i--) {
                                        ids = ids + pushMessageList.get(i).getMessageId() + ",";
                                        examIds = examIds + pushMessageList.get(i).getxId() + ",";
                                        pushMessageList.remove(i);
                                    }
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("examId", examIds.substring(0, examIds.length() - 1));
                                    message.setData(bundle);
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.obj = ids.substring(0, ids.length() - 1);
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);

                                } else {
                                    // Otherwise only this message's id is sent, as a string, and
                                    // the message stays in the list.
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.obj = pushMessageList.get(i).getMessageId() + "";
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                }
                            }
                        } else {
                            //将不是考试的消息移除出去
                            pushMessageList.remove(i);
                            break;
                        }
                    }
                }
            }

        } else {
            // Already badged: once the exam matches removeExamId or mShowExamId, the badge clears
            // and the id is dropped from examIdJson; otherwise the badge stays shown.
            if (exam.getExamId() == removeExamId || exam.getExamId() == mShowExamId) {
                examrIv.setVisibility(View.GONE);
                examIdJson.remove(String.valueOf(exam.getExamId()));
            } else {
                examrIv.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    public void setRemoveExamId(int removeExamId) {
        this.removeExamId = removeExamId;
    }

    public void setmShowExamId(int mShowExamId) {
        this.mShowExamId = mShowExamId;
    }

    /**
     * Stores the caller's list itself, not a copy; getView will remove items from it.
     */
    public void setPushMessageList(List<PushMessage> pushMessageList) {
        this.pushMessageList = pushMessageList;
    }
}
