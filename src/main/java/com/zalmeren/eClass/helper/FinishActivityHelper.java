/*
 * Holds the action names of app broadcasts and builds one filter that listens for all of them.
 */
package com.zalmeren.eClass.helper;

import android.content.IntentFilter;

public class FinishActivityHelper {

    /**
     * Action strings must match exactly between sender and filter, so changing a value here
     * changes which broadcasts are received.
     */
    public static final String ACTION_FINISH_EXTRA_ACTIVITY = "action.finish.topic.activity";

    public static final String ACTION_ORDER_PAY_RESULT = "action.myorder.pay.result";

    public static final String ACTION_RENEW_SUCCESS_RESULT = "action.renew.success.result";

    public static final String ACTION_TOPIC_LECTURE_RENEW = "action.topic.lecture.renew";

    public static final String ACTION_TOPIC_LECTURE_EXIT_CIRCLE = "action.topic.lecture.exit.circle";

    public static final String ACTION_UPDATE_CLASSIFY = "action.update.classify";

    public static final String ACTION_MARK_LOAD_FINISH = "action.mark.load.finish";

    public static final String ACTION_UNMARK_LOAD_FINISH = "action.unmark.load.finish";

    public static final String ACTION_SUBMIT_HOMEWORK_SUCCESS = "ationn.submit.homework.success";

    /**
     * Returns a new IntentFilter on each call with all nine actions added, so a receiver
     * registered with it gets every one of these broadcasts and must tell them apart by the
     * intent's action.
     */
    public static IntentFilter getFinishFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_EXTRA_ACTIVITY);
        filter.addAction(ACTION_ORDER_PAY_RESULT);
        filter.addAction(ACTION_RENEW_SUCCESS_RESULT);
        filter.addAction(ACTION_TOPIC_LECTURE_RENEW);
        filter.addAction(ACTION_TOPIC_LECTURE_EXIT_CIRCLE);
        filter.addAction(ACTION_UPDATE_CLASSIFY);
        filter.addAction(ACTION_MARK_LOAD_FINISH);
        filter.addAction(ACTION_UNMARK_LOAD_FINISH);
        filter.addAction(ACTION_SUBMIT_HOMEWORK_SUCCESS);
        return filter;
    }

}
