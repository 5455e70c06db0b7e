package com.zalmeren.eClass.util;

import com.zalmeren.eClass.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    private static final String LIVING_START_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * The start time of a lecture as handed between screens ("yyyy-MM-dd HH:mm").
     */
    public static String getLivingStartTime(long time) {
        return new SimpleDateFormat(LIVING_START_TIME_FORMAT).format(new Date(time));
    }

    /**
     * Reads back a time written by getLivingStartTime; 0 when the text is no such time.
     */
    public static long getSimpleTime(String time) {
        try {
            return new SimpleDateFormat(LIVING_START_TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * The start time of a coming lecture, as shown in its list entry.
     */
    public static String getNoticeStartTime(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time)) + " 开播";
    }

    public static String getFormatDateYMD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String getCheckTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The time of the app's server (its Date header); the device's time when the server gives
     * none. Runs on a worker thread.
     */
    public static long getNetTime() {
        URLConnection connection = null;
        try {
            connection = new URL(MyApplication.getInstance().getConfig().apiUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            long date = connection.getDate();
            if (date > 0) {
                return date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return System.currentTimeMillis();
    }
}
