/*
 * Keeps the reminders stored through RemindDao in step with their AlarmManager broadcasts.
 * addAlarm derives one or more reminder times from a reminder's type and its start or end time.
 * Each goes through setRemind, which saves the row, reads it back and arms it via setAlarm. Alarms
 * are PendingIntents for AlarmReceiver keyed by the reminder id as request code, so the deletion
 * methods cancel them by rebuilding an intent with the same receiver and that id. initAlarm
 * cancels the alarms of all stored reminders and then re-arms the logged-in user's future ones.
 */
package com.zalmeren.eClass.remind;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.util.TimeUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 主要完成设置和删除闹钟
 */
public class AlarmController {
    /**
     * 进入程序后遍历数据库设置闹钟
     */
    public static void initAlarm(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and above the channel AlarmReceiver posts to is created here at startup,
        // ahead of any alarm that uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AlarmReceiver.PUSH_CHANNEL_ID,
                    AlarmReceiver.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        //先删除所有闹钟
        deleteAlarm(context);
        // Only the logged-in user's reminders are re-armed, while deleteAlarm cancelled the alarms
        // of every stored reminder.
        List<Remind> remindList = RemindDao.getInstance().queryByUserId(LoginHelper.getLoginUserId());
        if (remindList == null) return;
        for (int i = 0; i < remindList.size(); i++) {
            // A reminder whose time has passed is removed instead of armed; for example, one due a
            // minute ago is deleted without firing.
            if (remindList.get(i).getRemindTime() < System.currentTimeMillis()) {
                RemindDao.getInstance().deleteById(remindList.get(i).getId());
            } else {
                setAlarm(context, remindList.get(i));
            }
        }
    }


    /**
     * 设置闹钟
     *
     * @param context
     * @param remind
     */
    public static void setAlarm(Context context, Remind remind) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Lets the broadcast reach the app even while it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The extras carry the whole reminder because AlarmReceiver rebuilds it from them rather
        // than from the database.
        intent.putExtra("id", remind.getId());
        intent.putExtra("type", remind.getType());
        intent.putExtra("content", remind.getContent());
        intent.putExtra("userId", remind.getUserId());
        intent.putExtra("startTime", remind.getStartTime());
        intent.putExtra("remindTime", remind.getRemindTime());
        intent.putExtra("lectureId", remind.getLectureId());
        intent.putExtra("liveId", remind.getLiveId());
        intent.putExtra("state", remind.getState());
        intent.putExtra("circleId", remind.getCircleId());
        intent.putExtra("examId", remind.getExamId());
        intent.putExtra("examName", remind.getTitleName());
        // PendingIntent matching ignores extras, so with the reminder id as request code
        // FLAG_UPDATE_CURRENT replaces an earlier alarm for that id, and the delete methods can
        // find it with a bare intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, remind.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("aaa", "id:" + remind.getId());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(remind.getRemindTime());
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the Calendar round trip
        // leaves remindTime unchanged.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * 添加到提醒表
     *
     * @param context
     * @param remind
     */
    public static void setRemind(Context context, Remind remind) {
        RemindDao.getInstance().save(remind);
        // The row is read back by user, type and remind time so the alarm uses the id stored in
        // the database; if several match, the first is armed.
        List<Remind> remindList = RemindDao.getInstance().queryByTypeAndTime(remind.getUserId(), remind.getType(), remind.getRemindTime());
        // An empty result leaves the row saved but without an alarm.
        if (remindList.size() > 0) {
            Remind newRemind = remindList.get(0);
            Log.i("aaa", "remind:" + newRemind.toString());
            setAlarm(context, newRemind);
        }
    }

    /**
     * 遍历数据库删除所有闹钟
     *
     * @param context
     */
    public static void deleteAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        List<Remind> remindList = RemindDao.getInstance().queryAll();
        if (remindList != null && remindList.size() > 0) {
            for (int i = 0; i < remindList.size(); i++) {
                // Flags 0 with the same receiver and request code resolve to the PendingIntent
                // that setAlarm created, which cancel then removes.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, remindList.get(i).getId(), intent, 0);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * 取消(删除)指定id的闹钟
     *
     * @param context
     */
    public static void deleteAlarmById(Context context, int alarmId) {
        // The row is deleted first; cancelling an id that was never armed has no effect.
        RemindDao.getInstance().deleteById(alarmId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 删除指定课程id的闹钟
     *
     * @param context
     * @param circleId 课程圈id
     */
    public static void deleteAlarmByCicleId(Context context, int circleId) {
        // Limited to the logged-in user; each match goes through deleteAlarmById, which removes
        // both the row and its alarm.
        List<Remind> remindList = RemindDao.getInstance().queryByCircleId(LoginHelper.getLoginUserId(), circleId);
        if (remindList != null && remindList.size() > 0) {
            for (int i = 0; i < remindList.size(); i++) {
                deleteAlarmById(context, remindList.get(i).getId());
            }
        }
    }

    /**
     * 添加闹钟  分类为直播开课时间,讲座开讲时间,作业截止时间等
     *
     * @param context
     * @param remind
     */
    public static void addAlarm(Context context, Remind remind) {
        // One Remind object is mutated and passed to setRemind repeatedly, each call saving it
        // with the content and remind time set just before.
        long nowTime = System.currentTimeMillis();
        int type = remind.getType();
        long startTime = remind.getStartTime();

        //直播提醒
        if (type == PushType.TYPE_START_LIVE) {
            // Example: a live starting in 3 h gives disTime 10800000, which skips the one-day
            // reminder and creates reminders at start minus 1 h and at start minus 5 min.
            long disTime = startTime - nowTime;
            //若距离讲座开始时间大于1天，创建提醒
            if (disTime >= 86400000L) {
                remind.setContent("您的预约直播讲座\"" + remind.getTitleName() + "\"在明天" + TimeUtils.getHourMin(startTime) + "开始，请提前做好准备。");
                // 86400000 ms is 24 h, so this reminder fires exactly one day before start.
                remind.setRemindTime(startTime - 86400000L);
                setRemind(context, remind);
            }
            //若距离讲座开始时间大于1小时，创建提醒
            if (disTime >= 3600000L) {
                remind.setContent("您的直播讲座\"" + remind.getTitleName() + "\"还有1个小时即将开始（" + TimeUtils.getHourMin(startTime) + "），请及时做好准备。");
                remind.setRemindTime(startTime - 3600000L);
                setRemind(context, remind);
            }
            //若距离讲座开始时间大于5分钟，创建提醒
            if (disTime >= 300000L) {
                remind.setContent("您的直播讲座\"" + remind.getTitleName() + "\"还有5分钟即将开始");
                remind.setRemindTime(startTime - 300000L);
                setRemind(context, remind);
            }
        } else if (type == PushType.TYPE_WATCH_LIVE) {
            //直播讲座开播提醒
            long disTime = startTime - nowTime;
            //若距离讲座开始时间大于5分钟，创建提醒
            if (disTime >= 300000L) {
                remind.setContent("您报名的直播讲座\"" + remind.getTitleName() + "\"还有5分钟即将开播，请及时收看。");
                remind.setRemindTime(startTime - 300000L);
                setRemind(context, remind);
            }
            //若距离讲座开始时间小于5分钟且尚未开始，立即创建提醒
            if (disTime < 300000L && disTime > 0L) {
                remind.setContent("您报名的直播讲座\"" + remind.getTitleName() + "\"即将开始");
                // A live 3 min away gets a reminder due now; once the start has passed, nothing is
                // created.
                remind.setRemindTime(nowTime);
                setRemind(context, remind);
            }
        } else if (type == PushType.TYPE_FINISH_HOMEWORK) {
            //作业截止提醒
            long disTime = startTime - nowTime;
            //若距离作业截止时间大于1天，创建提醒
            if (disTime >= 86400000L) {
                // Homework uses startTime as its deadline: one due in 30 min gives disTime
                // 1800000, below both thresholds, so no reminder is created.
                remind.setContent("您的作业\"" + remind.getTitleName() + "\"还有1天即将截止，请及时完成。");
                remind.setRemindTime(startTime - 86400000L);
                setRemind(context, remind);
            }
            //若距离作业截止时间大于1小时，创建提醒
            if (disTime >= 3600000L) {
                remind.setContent("您的作业\"" + remind.getTitleName() + "\"还有1小时即将截止，请及时完成。");
                remind.setRemindTime(startTime - 3600000L);
                setRemind(context, remind);
            }
        } else if (type == PushType.TYPE_JOIN_TEST) {
            //考试开始提醒
            long disTime = startTime - nowTime;
            //若距离考试开始时间大于5分钟，创建提醒
            if (disTime >= 300000L) {
                remind.setContent("您的考试\"" + remind.getTitleName() + "\"还有5分钟即将开始，请及时参加。");
                remind.setRemindTime(startTime - 300000L);
                setRemind(context, remind);
            }
            //若考试时长大于一小时,距离考试截止时间三十分钟时创建提醒
            long endTime = remind.getEndTime();
            // disTime is reused here as the exam's length rather than as the time until start.
            disTime = endTime - startTime;
            long endDistance = endTime - nowTime;
            // Example: a two-hour exam that started 20 min ago has length 7200000 and endDistance
            // 6000000, so a reminder is set for end minus 30 min while the start reminder was
            // skipped.
            if (disTime >= 3600000L && endDistance > 1800000L) {
                remind.setContent("您的考试\"" + remind.getTitleName() + "\"还有30分钟即将截止，请及时参加。");
                remind.setRemindTime(endTime - 1800000L);
                setRemind(context, remind);
            }
        }
    }
}
