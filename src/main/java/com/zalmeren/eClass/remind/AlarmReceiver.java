/*
 * Handles the broadcasts armed by AlarmController.setAlarm. It rebuilds the reminder from the
 * intent extras and posts a notification whose tap target depends on the type: SplashActivity for
 * lives, OneHomeworkActivity for homework and MoreExamActivity for exams. The reminder id is both
 * the notification id and the request code of the tap PendingIntent. After posting, the fired row
 * is deleted, and for live types so is every row with the same live id. An alarm is then armed for
 * the first row queryByRemindTime returns.
 */
package com.zalmeren.eClass.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.ui.SplashActivity;
import com.zalmeren.eClass.ui.homework.OneHomeworkActivity;
import com.zalmeren.eClass.ui.learningcircle.MoreExamActivity;

import java.util.List;

/**
 * 闹钟广播接收者 创建通知后删除数据库中的闹钟数据并更新到下一个闹钟
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * This is also the channel id that AlarmController.initAlarm creates on Android 8 and above.
     */
    public static final String PUSH_CHANNEL_ID = "com.zalmeren.eClass";
    public static final String PUSH_CHANNEL_NAME = "zalmeren";
    /**
     * Each onReceive call overwrites these fields from the extras before using them.
     */
    private int mId, mType, mCircleId, mExamId, mLectureState;
    private long mRemindTime, mStartTime;
    private String mContent, mUserId, mLiveId, mLectureId, mExamName;
    private NotificationManager notificationManager;
    private Intent intoIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // id defaults to 0 when absent; the other getInt and getLong reads default to 0, and
        // getString reads default to null.
        BaseBundle bundle = intent.getExtras();
        //提醒事件编号
        mId = bundle.getInt("id", 0);
        //提醒内容
        mContent = bundle.getString("content");
        //用户编号
        mUserId = bundle.getString("userId");
        //提醒事项开始时间
        mStartTime = bundle.getLong("startTime");
        //提醒时间
        mRemindTime = bundle.getLong("remindTime");
        //提醒类型
        mType = bundle.getInt("type");
        mLectureId = bundle.getString("lectureId");
        mCircleId = bundle.getInt("circleId");
        mLectureState = bundle.getInt("state");
        mLiveId = bundle.getString("liveId");
        mExamId = bundle.getInt("examId");
        mExamName = bundle.getString("examName");
        if (intoIntent == null) {
            intoIntent = new Intent();
        }
        // 创建一个通知并显示
        Log.i("aaa", "alarmId:" + mId);
        switch (mType) {
            case PushType.TYPE_START_LIVE:
                //直播提醒 进入直播讲座
                intoIntent.setClass(context, SplashActivity.class);
                // The start time is passed on as a String, not as the long it was received as.
                intoIntent.putExtra("startTime", String.valueOf(mStartTime));
                intoIntent.putExtra("lectureId", mLectureId);
                intoIntent.putExtra("liveId", mLiveId);
                intoIntent.putExtra("type", PushType.TYPE_START_LIVE);
                intoIntent.putExtra("userId", mUserId);
                intoIntent.putExtra("isNeedAdCover", false);
                break;
            case PushType.TYPE_WATCH_LIVE:
                //直播讲座提醒 进入直播讲座
                intoIntent.setClass(context, SplashActivity.class);
                intoIntent.putExtra("startTime", String.valueOf(mStartTime));
                intoIntent.putExtra("state", mLectureState);
                intoIntent.putExtra("lectureId", mLectureId);
                intoIntent.putExtra("liveId", mLiveId);
                intoIntent.putExtra("type", PushType.TYPE_WATCH_LIVE);
                intoIntent.putExtra("userId", mUserId);
                intoIntent.putExtra("isNeedAdCover", false);
                break;
            case PushType.TYPE_FINISH_HOMEWORK:
                //作业提醒 进入作业列表
                intoIntent.setClass(context, OneHomeworkActivity.class);
                intoIntent.putExtra("examId", mExamId);
                intoIntent.putExtra("examName", mExamName);
                break;
            case PushType.TYPE_JOIN_TEST:
                //考试提醒 进入考试列表
                intoIntent.setClass(context, MoreExamActivity.class);
                intoIntent.putExtra("circleId", mCircleId);
                break;
        }
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP drops
        // activities above an existing instance of the target.
        intoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of any pending tap intent left over from an
        // earlier reminder with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, mId, intoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setContentText(mContent)
                    .setSmallIcon(R.drawable.icon)
                    .setChannelId(PUSH_CHANNEL_ID)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            // Sets the same auto-cancel flag that setAutoCancel(true) requested, directly on the
            // built notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (notificationManager != null) {
                notificationManager.notify(mId, notification);
            }
        } else {
            // Below Android 8 there are no channels, so the builder is created without a channel
            // id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(mContent)
                    .setSmallIcon(R.drawable.icon)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            notificationManager.notify(mId, builder.build());
        }

        //更新闹钟信息
        RemindDao.getInstance().deleteById(mId);
        // For live reminders, every stored row of this user with the same live id is deleted as
        // well, not only the row that fired.
        if (mType == PushType.TYPE_START_LIVE || mType == PushType.TYPE_WATCH_LIVE) {
            List<Remind> remindList = RemindDao.getInstance().queryByLiveId(mUserId, String.valueOf(mLiveId));
            if (remindList != null && remindList.size() > 0) {
                for (int i = 0; i < remindList.size(); i++) {
                    RemindDao.getInstance().deleteById(remindList.get(i).getId());
                }
            }
        }
        // setAlarm keys on the row's id, so re-arming replaces any pending alarm with that id
        // instead of adding a second one.
        List<Remind> remindList = RemindDao.getInstance().queryByRemindTime(mUserId, mRemindTime);
        if (remindList != null && remindList.size() > 0) {
            Log.i("aaa", "AlarmReceiver:" + remindList.get(0).toString());
            AlarmController.setAlarm(context, remindList.get(0));
        }
    }
}
