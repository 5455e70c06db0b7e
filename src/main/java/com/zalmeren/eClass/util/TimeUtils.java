package com.zalmeren.eClass.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static long get_time_current_time() {
        return System.currentTimeMillis();
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int minute = time / 60;
        int second = time % 60;
        if (minute < 60) {
            return unitFormat(minute) + ":" + unitFormat(second);
        }
        int hour = minute / 60;
        minute = minute % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        if (i >= 0 && i < 10) {
            return "0" + i;
        }
        return String.valueOf(i);
    }

    /**
     * Seconds as "mm:ss" (minutes keep counting past 59).
     */
    public static String getTimeStr(long seconds) {
        return unitFormat((int) (seconds / 60)) + ":" + unitFormat((int) (seconds % 60));
    }

    /**
     * Whether the home screen wears its Spring Festival look: from 25 January to 15 February.
     */
    public static boolean isShowNewYear() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return (month == Calendar.JANUARY && day >= 25) || (month == Calendar.FEBRUARY && day <= 15);
    }

    public static String s_long_2_str(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String f_long_2_str(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String ff_long_2_str(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time));
    }

    public static String fff_long_2_str(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(time));
    }

    public static String ffff_long_2_str(long time) {
        return new SimpleDateFormat("MM月dd日HH:mm").format(new Date(time));
    }

    public static String long_to_yMdHm_str(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String getHourMin(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * The time of day of the instant as "HH:mm:ss" in GMT+08:00 (callers take 8 hours off a
     * duration to show it as hours, minutes and seconds).
     */
    public static String time_long_to_hms_str(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * How long ago the time was: "刚刚", "N分钟前", "N小时前", "N天前", or the date.
     */
    public static String getElapsedTimeDesc(long time) {
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < 60 * 1000L) {
            return "刚刚";
        } else if (elapsed < 60 * 60 * 1000L) {
            return elapsed / (60 * 1000L) + "分钟前";
        } else if (elapsed < 24 * 60 * 60 * 1000L) {
            return elapsed / (60 * 60 * 1000L) + "小时前";
        } else if (elapsed < 30 * 24 * 60 * 60 * 1000L) {
            return elapsed / (24 * 60 * 60 * 1000L) + "天前";
        }
        return s_long_2_str(time);
    }
}
