package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.GroupApplicationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

/**
 * Stand-in for the OpenIM SDK: the default bodies of OnGroupListener's methods, as the code calls
 * them (a-d: application accepted/added/deleted/rejected, e: group dismissed, i: member info
 * changed, k: joined group deleted).
 */
public class h_2 {
    public static void a(OnGroupListener listener, GroupApplicationInfo info) {
    }

    public static void b(OnGroupListener listener, GroupApplicationInfo info) {
    }

    public static void c(OnGroupListener listener, GroupApplicationInfo info) {
    }

    public static void d(OnGroupListener listener, GroupApplicationInfo info) {
    }

    public static void e(OnGroupListener listener, GroupInfo info) {
    }

    public static void i(OnGroupListener listener, GroupMembersInfo info) {
    }

    public static void k(OnGroupListener listener, GroupInfo info) {
    }
}
