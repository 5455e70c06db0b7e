/*
 * Holds app-wide constants: string keys for intents, broadcasts and preferences, integer codes for
 * login, share, lecture, live and exam-pool types, input length limits, runtime permission names,
 * and one storage path. Most fields are plain keys and codes with no behaviour. Many string fields
 * are public static but not final, so any code can reassign them at runtime and every reader sees
 * the change. The path field alone runs code when the class is first initialised.
 */
package com.zalmeren.eClass.util;

import java.io.File;

public class Constants {

    /**
     * This is not a compile-time constant, so it is computed during class initialisation by
     * calling getDownloadsDir, which needs the application instance and may create or rename
     * folders. Reading any non-constant field here, such as the non-final string keys, triggers
     * that initialisation. Reading only static final primitives or literal strings does not,
     * because those are inlined at compile time.
     */
    public static final String RECORD_BG_MUSIC_PATH = AppDirsUtil.getDownloadsDir() + File.separator + "BgMusic";

    //微博回调地址
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * These keys are non-final, so they are not inlined where they are used and each use reads the
     * current field value.
     */
    public static String AUDIO_PHONENUMBER = "audio_phonenumber";
    //离线时间
    public static String OFFLINE_TIME = "offline_time";
    public static String LAST_OFFLINE_TIME = "last_offline_time";
    //Dialog时间间隔
    public static int OUT_TIME = 1;
    //Activity跳转界面
    public static String INSTANT_MESSAGE = "instant_message";
    public static String INSTANT_MESSAGE_FILE = "instant_message_file";
    public static String INSTANT_SEND = "instant_send";
    public static String IS_AUDIO_OR_VIDEO = "is_audio_or_video";
    public static String IS_NOTIFICATION = "is_notification";
    public static String RES_SUB_PATH = "res_sub_path";
    public static String RESOURCE_DOWNLOAD_ACTION = "resource_download_action";
    public static String RESOURCE_DOWNLOAD_PROGRESS = "resource_download_progress";
    public static String RESOURCE_PATH_NO_EXIST = "resource_path_no_exist";
    public static String RESOURCE_EXIST = "resource_exist";
    public static String RESOURCE_NO_EXIST = "resource_no_exist";
    public static String GROUP_JOIN_NOTICE = "group_join_notice";
    public static String GROUP_JOIN_NOTICE_ACTION = "group_join_notice_action";
    public static String GROUP_JOIN_NOTICE_FRIEND_ID = "group_join_notice_friend_id";
    public static String CHAT_MESSAGE_DELETE_ACTION = "chat_message_delete";
    public static String CHAT_MESSAGE_DELETE_FRIENDID = "chat_message_delete_friendid";
    public static String APPLY_JOIN_CIRCLE_SUCCESS = "apply_join_circle_success";
    public static String HIDE_LOGIN_WAITING_DIALOG = "hide_login_waiting_dialog";
    public static String SHOW_LOGIN_WAITING_DIALOG = "show_login_waiting_dialog";
    public static String CHAT_REMOVE_MESSAGE_POSITION = "CHAT_REMOVE_MESSAGE_POSITION";
    public static String BIND_WX = "bind_wx";
    /**
     * 登录请求类型
     */
    public static final int TYPE_WX_WX_LOGIN = 1;
    /**
     * Login request types; the values 1 and 2 also appear among the share, lecture and live codes
     * below, so a receiver must know which family a value belongs to.
     */
    public static final int TYPE_BIND_WX = 2;

    /**
     * 目标分享类型
     */
    public static final int TYPE_LECTURE = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_CIRCLE = 3;
    public static final int TYPE_SEND = 4;
    public static final int TYPE_EXAM_POOL = 5;
    public static final int TYPE_EXAM_POOL_REPORT = 6;

    /**
     * 标识应用的字符串
     */
    public static String IdentificationSecretOfApp = "YOUR_APP_SECRET";

    //资源下载
    public static String DOWNLOAD_WIFI_START = "download_wifi_start";
    public static String DOWNLOAD_AUTO_STOP = "download_auto_stop";

    public static String ONRECORDSTART = "onrecordstart";

    //校验手机号长度
    public static final int PHONE_MIN_LENGTH = 11;
    //验证邮箱长度
    public static final int ACCOUNT_MIN_LENGTH = 6;
    //验证海外手机号长度
    public static final int FOREIGN_PHONE_MIN_LENGTH = 4;
    //验证密码长度
    public static final int PASSWORD_LENGTH = 8;
    //验证密码长度
    public static final int PASSWORD_OLD_LENGTH = 6;

    public static final String ACCOUNT_COLUMNVALUE = "loginName";

    public static final int ACCOUNT_OR_PHONE_NOT_USED = 0;

    public static final int ACCOUNT_OR_PHONE_IS_USED = 1;

    public static final String LOCAL_SCRIPT_VERSION = "2.0";

    public static final String LIVING_SCRIPT_VERSION = "2.1";

    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 需要进行检测的权限id
     */
    public final static String CAMERA_PERMISSION = android.Manifest.permission.CAMERA;
    /**
     * Each permission field is aliased to the platform manifest constant, so its value is the full
     * permission name string that the runtime permission APIs expect.
     */
    public final static String RECORD_AUDIO = android.Manifest.permission.RECORD_AUDIO;
    public final static String EXTERNAL_READ_STORAGE_PERMISSION = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public final static String EXTERNAL_WRITE_STORAGE_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * 排课类型
     */
    public final static int LECTURE_TYPE_CLASSIC = 1;
    public final static int LECTURE_TYPE_SPECIAL = 2;
    public final static int LECTURE_TYPE_RECORD = 3;

    /**
     * 直播模式
     */
    public final static int LIVE_STYLE_CLASSIC = 1;
    public final static int LIVE_STYLE_MAJOR = 2;


    /**
     * 是否在测试期
     */
    public final static String TEST_FIRST_FLAG_TRUE = "1";
    /**
     * The test-period flag is the text "1" or "0", so it must be compared with equals rather than
     * with == or as a boolean.
     */
    public final static String TEST_FIRST_FLAG_FALSE = "0";

    /**
     * 图片来源
     */
    public static final int ORIGIN_TYPE_NET = 0;
    public static final int ORIGIN_TYPE_LOCAL = 1;


    /**
     * 获取地区码
     */
    public static final int REQUEST_GET_NATION_CODE = 1;

    /**
     * These request codes are distinct from REQUEST_GET_NATION_CODE's 1, which keeps the three
     * results separable when one result handler receives them.
     */
    public static final int REQUEST_GET_FILE_PATH = 2001;
    public static final int REQUEST_LOCAL_FILE_PATH = 2002;

    /**
     * 信箱订单状态
     */
    public static final int ORDER_TYPE_NEGATIVE = 0;
    public static final int ORDER_TYPE_POSITIVE = 1;

    /**
     * A comma-separated list of scope names joined from four literals. Each of the first three
     * pieces ends with its own comma, so a new scope must be joined with a comma on the correct
     * side.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                    "follow_app_official_microblog," + "invitation_write";

    public static final int HTTP_ERROR_RETRY_NUM = 1;
    // 考试池状态
    final public static int EXAM_POOL_STATE_NO_FINISH = 0; // 未完成
    final public static int EXAM_POOL_STATE_INVALID = 1;   // 失效
    final public static int EXAM_POOL_STATE_GENERATING = 2;// 发布中
    final public static int EXAM_POOL_STATE_GENERATED = 3; // 已发布

    public static int HAVE_SUBMITTED = 1; // 已提交
    public static int HAVE_CORRECTED = 2; // 已批改
    public static int NO_CORRECT = 1;   // 未批改

    public static String IM_TEXT_MESSAGE = "im_text_message";
    public static String IM_CUSTOM_MESSAGE = "im_custom_message";
    public static String IM_MESSAGE_STATE_UPDATE = "im_message_state_uptate";
    public static String IM_ON_FORCE_OFFLINE = "im_on_force_offline";
    public static String IM_ON_USER_SIGEXPIRED = "im_on_user_sigexpired";
    public static String IM_ON_CONNECT_SUCCESS = "im_on_connect_success";
    public static String CLOSE_LIVE_ROOM_COVER = "close_live_room_cover";
}
