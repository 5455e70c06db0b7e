/*
 * Four numeric application ids plus checks for which app is active; isApp1 returns true
 * unconditionally, and the other three checks return false unconditionally.
 */
package com.zalmeren.eClass.bean;

public class AppIds {
    public static final long APP_ID_1 = 1L;
    public static final long APP_ID_2 = 2L;
    public static final long APP_ID_3 = 3L;
    public static final long APP_ID_4 = 4L;

    public static boolean isApp1() {
        return true;
    }

    public static boolean isApp2() {
        return false;
    }

    public static boolean isApp3() {
        return false;
    }

    public static boolean isApp4() {
        return false;
    }
}
