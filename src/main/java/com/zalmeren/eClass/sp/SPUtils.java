/*
 * Gives the app one SharedPreferences file, "eClass", opened in private mode from the application
 * object, together with the string keys callers use in it. Whichever typed get or put runs first
 * opens the file into the static sp field, and every later call reuses it. The String, int, long
 * and boolean overloads are picked by the type of the default or value argument, and every put
 * writes with commit, so the call blocks until the change is saved. All constants share one key
 * space in the single file, so two constants with equal strings read and write the same entry.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmeren.eClass.MyApplication;

public class SPUtils {
    /**
     * The string ends with a space, and that space is part of the stored key; "cache_floor"
     * without it is a different entry.
     */
    public static final String KEY_CACHE_FLOOR = "cache_floor ";
    public static final String KEY_CACHE_UPPER = "cache_upper";
    public static final String KEY_MY_COURSE_UPDATE_TIME = "my_course_update_time";
    public static final String KEY_SHARE_COURSE_UPDATE_TIME = "share_course_update_time";
    public static final String KEY_LIVE_UPDATE_TIME = "live_update_time";

    // 定义基本键
    public static final String KEY_RECORD_LAST_CIRCLE = "record_last_circle";
    public static final String KEY_CLOSE_CREATE_CIRCLE = "close_create_circle";
    public static final String KEY_SEARCH_LIST_UPDATE_TIME = "search_list_update_time";
    public static final String KEY_CIRCLE_UPDATE_TIME = "circle_update_time";
    /**
     * The leading space belongs to the key, so the same text without it names a different entry.
     */
    public static final String KEY_CIRCLE_MEMBER_UPDATE_TIME = " circle_member_update_time";
    public static final String KEY_REVIEWING_MEMBER_UPDATE_TIME = "reviewing_member_update_time";
    public static final String KEY_REVIEWED_MEMBER_UPDATE_TIME = "reviewed_member_update_time";
    public static final String KEY_REVIEWING_CIRCLE_UPDATE_TIME = "reviewing_circle_update_time";
    public static final String KEY_REVIEWING_LECTURE_UPDATE_TIME = "reviewing_lecture_update_time";
    public static final String KEY_REVIEWED_CIRCLE_UPDATE_TIME = "reviewed_circle_update_time";
    public static final String KEY_REVIEWED_LECTURE_UPDATE_TIME = "reviewed_lecture_update_time";
    public static final String KEY_CIRCLE_LIST_UPDATE_TIME = "circle_list_update_time";
    public static final String KEY_CIRCLE_INVITATION_LIST_UPDATE_TIME = "circle_invitation_list_update_time";
    public static final String KEY_MY_CIRCLE_LIST_UPDATE_TIME = "my_circle_list_update_time";
    public static final String KEY_PUBLISH_MY_CIRCLES_UPDATE_TIME = "publish_circles_update_time";
    public static final String KEY_FAVORITE_LECTURE_UPDATE_TIME = "favorite_lecture_update_time";
    public static final String KEY_EXAM_POOL_UPDATE_TIME = "exam_pool_update_time";
    public static final String KEY_EXAM_RECORD_UPDATE_TIME = "exam_record_update_time";
    public static final String KEY_HOMEWORK_UPDATE_TIME = "work_update_time";
    /**
     * Equal to KEY_ALL_CLASSIFY_UPDATE_TIME, so both constants address one stored value.
     */
    public static final String KEY_MARK_HOMEWORK_UPDATE_TIME = "all_topic_time";
    /**
     * Equal to KEY_FREE_CLASSIFY_UPDATE_TIME; writing through one changes what the other reads.
     */
    public static final String KEY_UNMARK_HOMEWORK_UPDATE_TIME = "free_topic_time";
    public static final String KEY_TOPIC_LECTURE_LIST_UPDATE_TIME = "topic_lecture_list_update_time";
    public static final String KEY_CIRCLE_LECTURE_LIST_UPDATE_TIME = "circle_lecture_list_update_time";
    public static final String KEY_BG_MUSIC_ID = "bg_music_id_";
    public static final String KEY_BG_MUSIC_VOLUME_PROGRESS = "bg_music_volume_progress_";
    public static final String KEY_USER_ACCOUNT = "user_account";
    public static final String KEY_USER_TELEPHONE = "user_telephone";
    public static final String KEY_MY_MESSAGES_UPDATE_TIME = "my_message_update_time";
    public static final String KEY_MY_LECTURE_UPDATE_TIME = "my_lecture_update_time";
    public static final String KEY_CLOUD_COURSEWARE_PREVIEW_UPDATE_TIME = "cloud_courseware_preview_update_time";
    public static final String KEY_EXIT_DOWNLOAD_STATE = "exit_download_state";
    public static final String KEY_LOGIN_CHAT_TYPE = "login_chat_type";
    public static final String KEY_NE_PULL_SDK_INUSE = "ne_pull_sdk_inuse";
    public static final String KEY_NE_PUSH_SDK_INUSE = "ne_push_sdk_inuse";
    public static final String KEY_FIRST_CHECK_VERSION = "first_check_version";
    public static final String KEY_IS_FIRST_HINT_PERMISSION = "is_first_hint_permission"; //首次提示权限申请
    public static final String KEY_IS_FIRST_WRITE_SELF = "us_first_write_self"; //首次自己编写无题干选择题
    public static final String KEY_WX_LOGIN_TYPE = "wx_login_type";
    public static final String KEY_WX_COULD_LOGIN = "wx_could_login";
    public static final String KEY_IS_AGREE_CONCEAL = "is_agree_conceal";
    public static final String KEY_IS_FIRST_WRITE_STORAGE = "is_first_write_storage";
    public static final String KEY_WX_START_SEND_AUTH = "wx_start_send_auth";
    public static final String KEY_IS_ALLOW_USE_MOBILE_NETWORK = "is_allow_use_mobile_network";

    public static final String KEY_FIRST_START = "first_start";
    public static final String KEY_FIRST_START_PRIVACY = "first_start_privacy";
    public static final String KEY_LEAD_IS_SHOW = "lead_is_show";

    public static final String KEY_TELEPHONY_SERVICE_DEVICEID = "telephony_service_deviceid";

    public static final String KEY_COUPON_SEARCH_CIRCLE_KEYWORD = "coupon_search_circle_keyword";
    public static final String KEY_COUPON_DETAILS_DATA_TIME = "coupon_details_data_time"; //学圈详情界面优惠券列表刷新时间
    public static final String KEY_FREE_CLASSIFY_UPDATE_TIME = "free_topic_time"; //免费讲义分类刷新时间
    public static final String KEY_EXCLUSIVE_CLASSIFY_UPDATE_TIME = "exclusive_topic_time"; //独家讲义分类刷新时间
    public static final String KEY_CHARGE_CLASSIFY_UPDATE_TIME = "charge_topic_time"; //收费讲义分类刷新时间
    public static final String KEY_ALL_CLASSIFY_UPDATE_TIME = "all_topic_time"; //全部讲义分类刷新时间
    public static final String KEY_MY_ATTENTION_LECTURE_UPDATE_TIME = "my_attention_lecture_update_time"; //我的关注讲义分类刷新时间
    public static final String KEY_HOME_LECTURE_UPDATE_TIME = "home_lecture_update_time"; //首页讲义界面分类刷新时间
    public static final String KEY_ALL_LECTURE_UPDATE_TIME = "all_lecture_update_time"; //讲义界面全部讲义刷新时间
    public static final String KEY_MY_COUPON_UPDATE_TIME = "my_coupon_update_time"; //我的优惠券界面刷新时间
    public static final String KEY_CHOOSE_COUPON_UPDATE_TIME = "choose_coupon_update_time"; //选择优惠券界面刷新时间
    public static final String KEY_CIRCLE_GET_COUPON_TIME = "circle_get_coupon_time"; //学圈获取优惠券时间
    public static final String KEY_LECTURE_ID = "lecture_id";//讲义id
    public static final String KEY_BOUGHT_TOPIC_UPDATE_TIME = "bought_topic_time";//已购课程刷新时间
    public static final String KEY_BOUGHT_CIRCLE_UPDATE_TIME = "bought_circle_time";//已购学圈刷新时间
    public static final String KEY_BOUGHT_LECTURE_UPDATE_TIME = "bought_lecture_time";//已购讲义刷新时间
    public static final String KEY_ALL_MY_ORDERS_UPDATE_TIME = "my_orders_update_time";//我的订单-全部-刷新时间
    /**
     * The all, finish and no-pay order keys all hold "my_orders_update_time", so the three name a
     * single entry, and a write through any of them is read back by the others.
     */
    public static final String KEY_FINISH_MY_ORDERS_UPDATE_TIME = "my_orders_update_time";       //我的订单-完成-刷新时间
    public static final String KEY_NO_PAY_MY_ORDERS_UPDATE_TIME = "my_orders_update_time";      //我的订单-未支付-刷新时间

    public static final String KEY_LIVE_ID = "live_id"; //直播间id
    public static final String KEY_LAST_LECTURE_NAME = "last_lecture_name";
    public static final String KEY_LEARNING_UPDATE_TIME = "learning_update_time";
    public static final String KEY_ISHINT_USER_INTEREST = "ishint_user_interest_";
    public static final String KEY_IS_NEED_UPDATE_PASSWORD = "is_need_upadte_password";
    public static final String KEY_ONECLILK_TIME = "oneclick_time";
    public static final String KEY_ONECLILK_NUMBER = "oneclick_number";

    public static final String KEY_LECTURE_QUESTION_UPDATE = "KEY_LECTURE_QUESTION_UPDATE";
    public static final String KEY_CHAIR_SORT_UPDATE_TIME = "chair_sort_update_time";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_NOT_READ_MESSAGE_NUM = "not_read_msg_num";
    // 定义Intent键
    public static final String INTENT_ADTYPE = "intent_type";

    /**
     * These intent-named keys are plain strings like the rest; nothing in this class separates
     * them from preference keys.
     */
    public static final String INTENT_ADCIRCIEID = "intent_circleId";
    public static final String KEY_RECOMMEND_LIST_UPDATE_TIME = "recommend_list_update_time";
    public static final String KEY_UPDATE_LECTURE_DATA = "update_lecture_date";
    public static final String KEY_APP_UNNORMAL_EXIT = "app_unnormal_exit";
    public static final String KEY_LECTURE_UPDATE_TIME = "lecture_update_time_";
    public static final String KEY_ACTIVITY_TYPE = "activity_type";
    public static final String KEY_LEARNING_TIME = "learning_time";
    public static final String KEY_SAVE_LECTURE_INFO_TYPE = "save_lecture_info_type";//讲义分类

    /**
     * Cached handle to the "eClass" file; it is null until the first get or put opens it, after
     * which all methods share it.
     */
    private static SharedPreferences sp;

    /**
     * Reads a String entry; if the key was written with another type, SharedPreferences throws
     * ClassCastException rather than returning the default, so each key must be read with the type
     * it was stored with.
     */
    public static String get(String key, String defaultValue) {
        if (sp == null) {
            // getSharedPreferences returns the same object for the same name within the process,
            // so opening it again would not create a second store; the null check only avoids the
            // repeated lookup.
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        return sp.getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is dropped here.
        sp.edit().putString(key, value).commit();
    }

    /**
     * Chosen when the default is an int literal: get(key, 0) on an entry saved by put(key, 5L)
     * calls getInt on a long and throws ClassCastException, whereas get(key, 0L) returns 5.
     */
    public static int get(String key, int defaultValue) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defaultValue);
    }

    public static void put(String key, int value) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        // Stores an int; reading it later with the long overload throws ClassCastException, as
        // getLong does not widen.
        sp.edit().putInt(key, value).commit();
    }

    /**
     * The long overload; a value above Integer.MAX_VALUE (2,147,483,647) can only round-trip
     * through this pair, since the int pair would need a narrowing cast.
     */
    public static long get(String key, long defaultValue) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        return sp.getLong(key, defaultValue);
    }

    public static void put(String key, long value) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key, value).commit();
    }

    /**
     * Returns defaultValue only when the key is absent; a key stored as the String "true" is not
     * converted and throws ClassCastException.
     */
    public static boolean get(String key, boolean defaultValue) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defaultValue);
    }

    public static void put(String key, boolean value) {
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences("eClass",
                    Context.MODE_PRIVATE);
        }
        // Each put opens a fresh editor and commits a single key, so setting several keys means
        // several separate disk writes.
        sp.edit().putBoolean(key, value).commit();
    }
}
