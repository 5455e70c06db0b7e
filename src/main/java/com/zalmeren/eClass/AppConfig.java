/*
 * Builds the app's server settings. initConfig picks each base address from a ConfigBean, falling
 * back to values saved in the private "app_config" preferences and then to built-in defaults. It
 * saves what it chose and copies the results into a new AppConfig. It then calls initApiUrls and
 * initOthersUrls, which join those bases with fixed paths to fill the endpoint fields, so the
 * bases must be set before either runs. An AppConfig made with new keeps its endpoint strings
 * null. isApiServer lets callers check whether a URL names the same host as apiUrl.
 */
package com.zalmeren.eClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalmeren.eClass.bean.ConfigBean;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Application setting
 */
public class AppConfig {
    public static final boolean DEBUG = true;

    public static final String TAG = "appdev";

    // app config url
    public static final String CONFIG_URL = "https://www.appconfig.example/config";

    public static final int PAGE_SIZE = 50;
    public static final String DEFAULT_URL = "http://www.appserver.example/";

    /**
     * Base for most endpoint URLs. initConfig sets it from getNewApiUrl, then getApiUrl, then the
     * saved "apiUrl" entry, then DEFAULT_URL. initApiUrls appends paths without adding a
     * separator, so the value needs its trailing slash. isApiServer also parses it with
     * java.net.URI to get the host it compares against.
     */
    public String apiUrl;
    /**
     * Copied from the bean on every initConfig call and saved under "NetEasyTimeSyn". initConfig
     * never reads the saved value back, so unlike the string bases it has no fallback when the
     * bean is empty.
     */
    public int NetEasyTimeSyn;

    /**
     * Resolved like uploadUrl: a non-empty bean value is used and saved, otherwise the saved
     * "apiVersion" entry is used, otherwise "1.2". No URL built in this class reads it.
     */
    public String apiVersion;
    /**
     * Base for UPLOAD_URL and AVATAR_UPLOAD_URL only. When the bean leaves it empty, the saved
     * entry or DEFAULT_URL is used, and that fallback is not written back.
     */
    public String uploadUrl;
    public String downloadAvatarUrl;
    /**
     * Resolved the same way as downloadAvatarUrl and with the same default, but no URL built in
     * this class reads it.
     */
    public String downloadUrl;
    /**
     * Chat server host: the bean value if non-empty, else the saved "XMPPHost" entry, else the
     * literal address written in initConfig. XMPPDomain follows the same rule with its own literal
     * default.
     */
    public String XMPPHost;
    /**
     * initConfig never assigns it, so every AppConfig carries 5222 whatever the bean holds.
     */
    public int XMPP_PORT = 5222;
    public String XMPPDomain;
    /**
     * Like convert below, taken straight from the bean and saved on every call, with no fallback
     * to the saved value.
     */
    public int show1clickbtn;
    public int convert;
    /**
     * Copied from getHelpURL with no fallback and never saved, so it holds whatever the bean
     * returns, including null or empty.
     */
    public String help_url;
    /**
     * Handled the same way as help_url: read from getMeetingHost only, never saved or defaulted.
     */
    public String MeetingHost;
    /**
     * Second base, resolved in the same order as apiUrl (getNewExamSystemUrl, getExamSystemUrl,
     * saved entry, DEFAULT_URL), except that a fallback value is not written back. The exam, naire
     * and discussion pages in initOthersUrls are built on it, as are a few endpoints in
     * initApiUrls such as SIGN_QR and INVOICE.
     */
    public String examSystemUrl;
    /**
     * Base for the share and payment page links built in initOthersUrls, such as
     * LECTURE_SHARE_URL_PREFIX and H5_PAY. It takes the bean value, else the saved entry, else
     * DEFAULT_URL.
     */
    public String shareUrl;
    /**
     * Unlike the other bases, it is never read from preferences. An empty bean value becomes
     * DEFAULT_URL, and the result is saved either way. Only SHARE_FORUM is built on it.
     */
    public String forumUrl;
    //定义广告栏图片下载的地址
    public String adCover;
    /**
     * adCircle, adType and cdnMode are taken from the bean and saved on every call with no
     * fallback, like the other integer flags.
     */
    public int adCircle;
    public int adType;
    public int cdnMode;
    /**
     * String copied from the bean and saved under "telephone" with no empty check; no URL here
     * depends on it.
     */
    public String telephone;



    // 用户
    public String USER_REGISTER;
    /**
     * Like the other endpoint fields, these user endpoint strings are assigned only by initApiUrls
     * or initOthersUrls during initConfig. On an AppConfig that did not come from initConfig they
     * read as null.
     */
    public String VERIFY_TELEPHONE;
    public String USER_LOGIN;
    public String WX_USER_LOGIN;         //微信用户登录接口
    public String LOGIN_BIND;         //登录并绑定接口
    public String CANCEL_ACCOUNT;
    public String SEND_AUTH_CODE;
    public String CHECK_MESSAGE;
    public String USER_LOG_OUT;
    public String USER_QUIT;
    public String USER_UPDATE;
    public String USER_QUERY;
    public String USER_GET_URL;
    public String USER_PHOTO_LIST;
    public String USER_LOGIN_AUTO;
    public String USER_PASSWORD_RESET;
    public String USER_THIRD_LOGIN;
    public String USER_ACCOUNT_LOGIN;  // 账号登录接口
    public String JUDGE_ACCOUNT_OR_PHONE;  // 判断手机账号和第三方账号是否存在
    public String REGISTER_USER;
    public String RESET_PASSWORD;
    public String MODIFY_PASSWORD;
    public String BIND_LOGINNAME;
    public String WX_BINDPHONE;
    public String ONE_CLICK_LOGIN;
    public String USER_NEAR;
    /**
     * Although it is declared with the user endpoints, initApiUrls points it at the
     * "lecture/updateUsersDescription" path.
     */
    public String UPDATE_USERS_DESCRIPTION;
    public String NEARBY_USER;
    public String USER_CIRCLE_MESSAGE;
    /**
     * Like USER_CIRCLE_MESSAGE above, built under "b/circle/msg/", the same prefix the circle
     * message endpoints use.
     */
    public String DOWNLOAD_CIRCLE_MESSAGE;

    // 好友
    public String FRIENDS_ATTENTION_LIST;
    public String FRIENDS_REMARK;
    public String FRIENDS_BLACKLIST_ADD;
    public String FRIENDS_ATTENTION_DELETE;
    public String FRIENDS_DELETE;
    public String FRIENDS_ATTENTION_ADD;
    public String FRIENDS_BLACKLIST_DELETE;

    // 群房间
    public String ROOM_ADD;
    public String ROOM_DELETE;
    public String ROOM_UPDATE;
    public String ROOM_GET;
    public String ROOM_LIST;
    public String ROOM_MEMBER_UPDATE;
    public String ROOM_MEMBER_DELETE;
    public String ROOM_MEMBER_GET;
    public String ROOM_MEMBER_LIST;
    public String ROOM_LIST_HIS;
    public String ROOM_JOIN;

    // 圈子消息
    public String MSG_ADD_URL;
    public String MSG_LIST;
    public String MSG_USER_LIST;
    public String MSG_GETS;
    public String MSG_GET;
    public String CIRCLE_MSG_DELETE;
    public String MSG_PRAISE_ADD;
    public String MSG_PRAISE_DELETE;
    public String CIRCLE_MSG_LATEST;
    public String CIRCLE_MSG_HOT;
    public String MSG_COMMENT_ADD;
    public String MSG_COMMENT_DELETE;
    public String MSG_COMMENT_LIST;


    // 讲座
    public String LIVE_INFO_URL;
    public String LIVE_INFO_EX_URL;
    public String QUESTION_URL;
    public String LECTURE_QUESTION_ASK;   //发起提问的接口
    public String CURRENT_QUESTION_URL;
    public String TEACHER_CURRENT_QUESTION;
    public String TEACHER_IGNORE_QUESTION;
    public String TEACHER_QUESTION_LOCK;
    public String SUBMIT_LOCAL_RECORD;
    public String RECORD_INFO;
    public String LECTURE_TEST;
    public String PULISH_TEST;
    public String TEST_STATISTICS_INFO;

    /**
     * initApiUrls points this at "live/restLive" and LIVING_BREAK_END at "live/resumeLive", both
     * on apiUrl.
     */
    public String LIVING_BREAKING;
    public String LIVING_BREAK_END;

    public String GET_MY_FACE_ARCHIVE;
    public String SET_MY_FACE_ARCHIVE;
    public String CHECK_MY_FACE_ARCHIVE;

    public String RESET_TIME;

    //直播课程静态地址
    public String LECTURE_DETAIL_WEBURL;

    // 自身讲座相关的URL
    public String LECTURE_FAVORITE;
    public String LECTURE_CANCEL_FAVORITE;

    //获取我的讲座列表
    public String LECTURE_MY;
    public String LECTURE_DELETE;
    public String LECTURE_UPDATE;
    //获取讲座列表
    public String LECTURE_LIST;
    public String LECTURE_LIST_EX;
    /**
     * Built from "lecture/getLectureClassify", while GET_LECTURE_CLASSIFY further down uses
     * "lecture/getClassify", so the two classify fields hold different URLs.
     */
    public String LECTURE_SORT;

    //获取讲座简要信息，包括userId和roomId等
    public String LECTURE_SIMPLE;

    //将房间更改为全员禁言
    public String ROOM_FORBID_CHAT_STATE;

    //获取讲座资源列表
    public String LECTURE_SOURCE;

    //提交作业
    public String HOMEWORK_LIST;
    public String ONE_HOMEWORK;
    public String SUBMIT_ANSWER;

    //判断能否答题logic
    public String JUDGE_HOMEWORK;
    //老师获取作业列表
    public String TEACHER_GET_HOMEWORK_LIST;
    public String ONE_HOMEWORK_SUBMIT_LIST;
    public String ONE_HOMEWORK_DETAIL;
    public String CORRECT_ONE_HOMEWORK;

    // 广告栏URL
    public String LECTURE_AD;

    //获取多张广告栏图片
    public String APP_ADV_LIST;

    /**
     * An API call on apiUrl ("lecture/shareOneLectureEX"), unlike LECTURE_SHARE_URL_PREFIX, which
     * is a page link on shareUrl.
     */
    public String LECTURE_SHARE_JUMP_INFO;

    // 报名信息
    public String SIGN_UP_LIVE;

    //更新老师动态讲座id
    public String TEACHER_CURRENT_SOURCE;

    //置直播课状态
    public String CLOSE_LIVE;

    //课程开始直播
    public String START_LIVE;

    //修改讲座状态
    public String UPDATE_LIVE;

    //退出自习
    public String QUIT_SELFSTUDY;

    //退与直播
    public String QUIT_LIVE;

    //更新用户与某次签到的状态（登录，退出）
    public String UPDATE_USER_EVENT_STATE;

    //添加一次签到事件
    public String ADD_ROLL_EVENT;


    //修改讲座资源的状态
    public String SELECT_SOURCE_STATE;

    // check version info
    public String CHECK_VERSION;

    // get new version info
    public String GET_VERSION;

    /**
     * The three version endpoints differ only in path: CHECK_VERSION uses "app/checkVersion",
     * GET_VERSION uses "app/getVersion" and this one uses "app/getNewVersion".
     */
    public String CHECK_NEW_VERSION;

    //名师堂列表
    public String SPECIALIST_LIST;

    //单个名师
    public String ONE_SPECIALIST;

    //点赞直播课程
    public String LIKE_LIVE;

    // 讲座广场
    public String LEARNING_CIRCLE_LIST;
    // 单个讲座圈详情
    public String LEARNING_CIRCLE_DETAIL;
    //申请加入讲座圈
    public String APPLY_JOIN_CIRCLE;
    //同意加入讲座圈
    public String ACCEPT_JOIN_CIRCLE;
    //拒绝邀请加入圈子的接口
    public String REFUSE_JOIN_CIRCLE;
    //退出讲座圈
    public String LEAVE_CIRCLE;
    //获取讲座圈下的讲座
    public String CIRCLE_LECTURE_LIST;

    /**
     * Built from "circle/getLectureCircleList" on apiUrl.
     */
    public String GET_CIRCLEID;
    //邀请加入讲座圈
    public String INVITATION_FROM_CIRCLE;
    //开启或关闭自动同意邀请接口
    public String AUTO_ACCEPT_INVITE;
    //获取讲座圈下的考试列表
    public String GET_EXAM_LIST;

    /**
     * Resolves to the same URL as GET_CIRCLE_LISTEX, since both append "circle/getCircleListEx" to
     * apiUrl.
     */
    public String ALL_LEARNINGCIRCLE_LIST;

    // 提交申请圈子信息
    public String SUPMIT_APPLY;

    public String MY_CIRCLE_LIST;
    //获取笔记列表
    public String GET_NOTE_LIST;
    //获取笔记详情
    public String GET_NOTE_DETAIL;
    //邀请他人加入讲座圈(邀请二维码)
    public String INVITE_JOIN_CIRCLE_QR;

    public String GENERATE_QR_CODE;

    //   通过扫描二维码加入讲座圈接口
    public String JOIN_CIRCLE_BY_QRCODE;

    //获取签到数
    public String CHECK_SITE;
    //获取签到列表
    public String GET_SITE_LIST;
    //更新签到记录
    public String UPDATE_SITE;
    //获取签到列表EX，包括按组查询和按人查询
    public String GET_SIGN_IN_LISTEX;

    //扫码签到url
    public String SIGN_QR;

    public String GET_EXAMPOOL_LIST;
    public String EXAM_RECORD_LIST;

    /**
     * Same URL as LECTURE_FAVORITE, since both append "lecture/sortCollectLecture" to apiUrl.
     */
    public String SORT_COLLECT_LECTURE;
    public String HISTORY_LECTURE;

    public String THEME_LIST;
    public String ONE_THEME;
    public String THEME_LECTURE;
    public String ONE_THEME_LECTUREID;

    public String GET_CIRCLE_THEME_GROUP;
    public String GET_GROUPS_THEMES;

    public String CREATE_LECTURE;
    public String SOURCE_BY_FOLDER;
    public String CREATE_SOURCE_BY_FOLDER;
    public String MOVE_SOURCE_OR_FOLDER;
    public String DELETE_SOURCE;
    public String RENAME_SOURCE;
    public String EMBODY_SHARED_SOURCE;
    public String ADD_SOURCE;
    public String LECTURE_TAG;

    //发布直播课程
    public String PUBLISH_LIVING;
    //发布录播课程
    public String PUBLISH_RECORD;
    //删除正在发布的直播课程
    public String DELETE_PUBLISH;
    //取消正在审核的讲座
    public String CANCEL_PUBLISH;
    //我的讲座列表（被退回，正在审核的讲座）
    public String MY_LECTUREEX;

    public String RETURN_LECTURE;
    //查看讲座圈内讲座的状态
    public String LECTURE_STATE_IN_CIRCLE;
    //删除退回的讲座
    public String DELETE_LECTURE;
    //删除退回讲座列表的单个讲座
    public String DELETE_ONE_REQUEST;

    //删除多余的PPT
    public String DELETE_PICTURE_OF_PPT;
    //更新ppt翻页总数
    public String UPDATE_SOURCE_PAGE;

    //获取所属组织
    public String GET_ORGANIZATION;
    public String GET_JOBOROFFICE;

    //绑定微信
    public String BIND_WX;
    //绑定真实姓名
    public String BIND_TELEPHONE_NUM;

    //检测第三方登录手机号绑定状态
    public String ACCOUNT_BINDING_STATE;
    //三方第三方同微信一个账号合并
    public String MERGE_ACCOUNT;

    //获取分院/系
    public String GET_OFFICE;
    //获取申请列表
    public String JOIN_CIRCLE_REQUEST_LIST;
    //审核单个申请
    public String CHECK_ONE_JOIN_REQUEST;
    //获取我管理的讲座
    public String MY_MANAGE_LECTURE_LIST;
    //审核讲座
    public String CHECK_LECTURE;
    //审核我被退回的讲座
    public String CHECK_MYLECTURE;
    //获取讲座人员列表
    public String GET_CIRCLE_MEMBER;

    public String GET_CIRCLE_ORGANIZATION_ADMIN;

    /**
     * This field and the five after it all point into the "learningLog/" path of apiUrl.
     */
    public String GET_LECTURE_STATISTICS;
    public String GET_LECTURE_ATTENDIFRAME_STATISTICS;
    public String GET_LECTURE_ABSENTIFRAME_STATISTICS;
    public String GET_EXAM_STATISTICS;
    public String GET_COMPLETED_USERINFO;
    public String GET_UNCOMPLETED_USER;

    // 搜索相关
    public String SEARCH_HOT;
    public String SEARCH_HISTORY;
    public String SEACRCH_ALL;

    public String ADD_LOG;
    public String GET_LOG;

    public String LECTURE_RECORD_INFO;

    public String EDIT_RECORD;

    public String UPDATE_RECORD_ORDER;

    public String LIST_BGM;

    public String BIND_CID;

    //获取未读消息
    public String GET_UNSEND_MESSAGE;
    //设置消息是否已读
    public String MESSAGE_IS_READ;
    //删除推送消息
    public String DELETE_PUSH_MESSAGE;
    //获取我的消息列表
    public String GET_MY_MESSAGES;
    //获取某一类消息数量
    public String GET_MESSAGE_COUNT;

    //获取直播课当前状态
    public String GET_LIVE_STATE;

    //同意加入组织
    public String ACCEPT_JOIN_ORGANIZATION;
    //拒绝加入组织
    public String REFUSE_JOIN_ORGANIZATION;

    //收藏
    public String ADD_FAVORITE;
    public String DELETE_FAVORITE;
    public String GET_FAVORITES;

    //评论
    public String ADD_COMMENT;
    public String DELETE_COMMENT;
    public String DELETE_ONE_REPLAY;
    public String GET_COMMENTS;
    public String GET_LIVE_COMMENT_INFO;

    //分享 资源库
    public String GET_SOURCE_SHARE;
    public String GET_SOURCE_TYPE;
    public String GET_SOURCE_CONTENT;
    public String UPDATE_SOURCE_VISIT_NUM;
    public String GET_MY_CIRCLE;
    /**
     * Same URL as GET_SOURCE_TYPE ("sourceShar/getSourceType"). Likewise, SHARE_SOURCE_TAG matches
     * GET_SOURCE_TAG.
     */
    public String GET_MY_ITEM;
    public String GET_SOURCE_TAG;
    public String SHARE_SOURCE;
    public String SHARE_SOURCE_TAG;
    public String GET_SEARCH_SOURCE_SHAR;
    public String SHARE_SOURCE_REVIEW;
    public String CANCEL_SHARE;
    public String DELETE_SHARE;
    /**
     * SOURCE_DISCUSS and SOURCE_MYDISCUSS are set in initOthersUrls from examSystemUrl, while the
     * neighbouring sourceShar fields come from apiUrl in initApiUrls.
     */
    public String SOURCE_DISCUSS;
    public String SOURCE_MYDISCUSS;
    public String SOURCE_INSERT_COMMENT;
    public String SOURCE_DELETE_COMMENT;
    public String SOURCE_DELETE_ONE_REPLAY;

    //购买
    //生成订单
    public String CREATE_ORDER;
    //微信生成订单
    public String WX_CREATE_ORDER;
    //阿里生成订单
    public String ALI_CREATE_ORDER;
    //微信验证订单状态
    public String CHECK_WX_RESULT;
    //阿里验证订单状态
    public String CHECK_Ali_RESULT;
    //获取订单详情
    public String CHECK_ORDER;
    //获取购买时间
    public String CIRCLE_DURATION;
    //获取我的订单列表
    public String MY_ORDERS;
    //检查用户是否在交易中
    public String CHECK_IS_TRADE;
    // 获取主题相关圈子
    public String CIRCLE_OF_THEME;
    //获取主题相关讲座
    public String LECTURE_OF_THEME;
    //付费试学
    public String GO_TO_LEARN;
    //获取支付方式
    public String GET_PAY_TYPE;
    //获取用户已经购买的东西
    public String GET_HAVE_BOUGHT;
    //获取相关提醒购买
    public String GET_CIRCLE_AND_THEME;
    //优惠券购买
    public String BUY_GOODS_COUPON;
    //选择我的优惠券
    public String SELECT_MY_COUPON;
    //查看优惠券详情
    public String SELECT_COUPON_INFO;
    //水票码激活
    public String ACTIVATE_CODE;

    //获取能使用优惠券的商品列表
    public String COUPONS_FOR_GOODS;
    //取消订单
    public String CANCEL_ORDER;
    //判断是否有未支付的
    public String CHECK_IS_HAVE_ORDER;
    //检查优惠券是否可用
    public String CAN_USE_PROMOTIONAL_TOOL;
    //显示购买的列表
    public String SIMPLE_GOODS_LIST;

    //优惠券管理
    public String LIST_USER_MANAGE_CIRCLE;
    public String ADD_COUPON_TEMPLET;

    public String LIST_USER_MANAGE_COUPON;
    public String DELETE_COUPON_TEMPLET;
    public String UPDATE_COUPON_TEMPLET;
    public String EDIT_COUPON_TEMPLET;

    // 优惠券领取記錄 相关
    public String LIST_CIRCLE_COUPON;
    public String ACCEPT_COUPON;
    public String LIST_COUPON_FOR_USER;
    public String COUPON_CENTER;
    public String LIST_COUPON_GET_USER;
    /**
     * Built in initApiUrls, but on examSystemUrl rather than apiUrl, giving examSystemUrl +
     * "medu/couponStatis".
     */
    public String COUPON_STATIS;

    //获取用户发现主题
    public String GET_FIND_THEME;
    //获取热门圈子
    public String GET_FAMOUS_CIRCLE;
    //获取推荐讲座
    public String GET_GOOD_LECTURE;
    //获取所有收藏
    public String GET_ALL_FAVORITE;
    //添加或取消收藏
    public String ADD_USERS_FAVORITE;
    //获取讲座目录
    public String GET_LECTURE_CLASSIFY;
    //获取讲座所属目录
    public String GET_LECTURE_ORIGIN;

    public String GET_DEFAULT_IMAGE;

    //编辑讲座圈接口
    public String GET_CIRCLE_BY_NAME;
    public String EDIT_CIRCLE;

    // 提交修改圈子信息
    public String EDIT_PUBLISH;

    public String ASSOCIATE_CIRCLE;

    public String GET_CIRCLE_LISTEX;
    //删除圈子
    public String DELETE_CIRCLE;

    //获取下级管理员
    public String GET_LOW_LEVEL_CIRCLE;
    //同意申请(圈子)
    public String HANDLE_CIRCLE_REQUEST;

    public String GET_CHECK_CIRCLE;

    public String GET_NAME_ISREPEAT;

    public String LIST_CIRCLE_TREE;

    public String ADD_SUGGEST;

    public String GET_LECTURE_INFO;

    public String GET_THEME_INFO;

    public String GET_NAIRE_LIST;
    public String GET_CIRCLE_NAIRE_LIST;

    //删除和修改卷库
    public String UPDATE_PAPER_STATE;
    public String DELETE_BY_PAPERID;

    //卷库
    public String GET_PAPER_POOL;
    /**
     * INVOICE and EDIT_INVOICE are likewise built on examSystemUrl, under "medu/".
     */
    public String INVOICE;  //申请发票
    public String EDIT_INVOICE;  //编辑申请发票
    public String GET_PRIVAT_ELCTURE_LIMIT;
    //zju 登录接口
    public String ZJU_LOGIN;
    //获取讲座圈和部门
    public String LIST_BRIEF_USER_CIRCLES;
    //获取文章列表
    public String GET_CIRCLE_ARTICLE;
    public String GET_ONE_ARTICLE;
    //获取我的学习讲座圈（包括考试和视频信息）
    public String GET_CIRCLE_STUDY;
    //获取数字证书
    public String GET_ALL_CERT;
    //文章完成接口
    public String COMPLETE_ONE_ARTICLE;

    //获取圈子切换列表
    public String GET_CIRCLE_ARTICLE_TYPE;

    /**
     * The four credit endpoints share the "credit/" path of apiUrl.
     */
    public String GET_ONE_USER_TEACH_CREDIT;
    public String GET_ONE_USER_LECTURE_CREDIT;
    public String GET_ONE_USER_SIGN_CREDIT;
    public String GET_ONE_USER_OTHER_CREDIT;

    public String UPDATE_COMPLETE_TIME;

    public String COPY_LECTURE;

    public String ADD_EXTEND_SOURCE_DOWNLOAD;

    public String IS_DEPARTMENT_CHOOSEEX;

    // 上传、下载及网页相关地址
    public String UPLOAD_URL;
    /**
     * Set by initOthersUrls from uploadUrl, not apiUrl, as is UPLOAD_URL above.
     */
    public String AVATAR_UPLOAD_URL;
    public String AVATAR_ORIGINAL_PREFIX;
    public String AVATAR_THUMB_PREFIX;
    public String EXAM_URL;
    public String TEST_URL;
    public String HOMEWORK_URL;
    public String EXAM_POOL_URL;
    public String EXAM_POOL_SHARE;
    public String EXAM_NAIRE;
    public String EXAM_CERT;
    public String ASSESSMENT_ALL;
    /**
     * Grouped with the page links, but built from apiUrl ("exam/getExamInfo").
     */
    public String EXAM_INFO;
    public String LECTURE_SHARE_URL_PREFIX;
    public String SHARE_CIRCLE;
    public String SHARE_THEME;
    public String SHARE_SEND;
    public String SHARE_COUPON;
    public String DISCUSS;
    public String MYDISCUSS;
    public String SHARE_FORUM;
    public String NAIRE_SHARE;
    public String CHECK_NAIRE_STATICS;
    public String PURVIEW_SOURCE;
    /**
     * Plain page URL on shareUrl with no query string.
     */
    public String H5_PAY;
    public String EXTRA_DEPARTMENT_PAGE;

    /**
     * Fills the API endpoint fields by appending fixed paths to config.apiUrl; SIGN_QR,
     * COUPON_STATIS, INVOICE and EDIT_INVOICE are built on config.examSystemUrl instead. It reads
     * only those two bases, so initConfig must set them first. A null base is concatenated as the
     * text "null", e.g. "nulluser/register". Each call overwrites the fields, so running it again
     * after changing apiUrl rebuilds them.
     */
    private static void initApiUrls(AppConfig config) {

        // Read once into a local variable; the four examSystemUrl-based fields read
        // config.examSystemUrl directly.
        String apiUrl = config.apiUrl;
        config.USER_REGISTER = apiUrl + "user/register";

        config.CANCEL_ACCOUNT = apiUrl + "user/cancelAccountEx";
        config.VERIFY_TELEPHONE = apiUrl + "verify/telephone";
        config.USER_LOGIN = apiUrl + "user/login";
        config.WX_USER_LOGIN = apiUrl + "user/loginwx";
        config.LOGIN_BIND = apiUrl + "user/loginAndBind";
        config.SEND_AUTH_CODE = apiUrl + "user/message";
        config.CHECK_MESSAGE = apiUrl + "user/checkMessage";
        config.USER_LOGIN_AUTO = apiUrl + "user/login/auto";
        config.USER_PASSWORD_RESET = apiUrl + "user/password/reset";
        config.USER_THIRD_LOGIN = apiUrl + "user/loginWithThirdParty";
        config.USER_ACCOUNT_LOGIN = apiUrl + "user/loginByLoginName";
        config.JUDGE_ACCOUNT_OR_PHONE = apiUrl + "user/judgeLoginNameOrPhoneExist";
        config.REGISTER_USER = apiUrl + "user/registerUser";
        config.RESET_PASSWORD = apiUrl + "user/forgetPassword";
        config.MODIFY_PASSWORD = apiUrl + "user/updateLoginPassword";
        config.BIND_LOGINNAME = apiUrl + "user/bindLoginName";
        config.WX_BINDPHONE = apiUrl + "weixin/wx_bindphone";
        config.ONE_CLICK_LOGIN = apiUrl + "user/oneClickLoginJG";
        config.USER_LOG_OUT = apiUrl + "user/logout";
        config.USER_QUIT = apiUrl + "user/quit";
        config.USER_UPDATE = apiUrl + "user/update";
        // 查询用户
        config.USER_GET_URL = apiUrl + "user/get";
        // 头像列表
        config.USER_PHOTO_LIST = apiUrl + "user/photo/list";
        // 查询某些用户的个人信息
        config.USER_QUERY = apiUrl + "user/query";
        // 附近的人
        config.USER_NEAR = apiUrl + "nearby/user";

        //更新修改用户的描述接口
        config.UPDATE_USERS_DESCRIPTION = apiUrl + "lecture/updateUsersDescription";
        // Same path as USER_NEAR a few lines up, so the two fields hold equal strings.
        config.NEARBY_USER = apiUrl + "nearby/user";

        //下载圈子信息，私信等
        config.USER_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/user/ids";
        config.DOWNLOAD_CIRCLE_MESSAGE = apiUrl + "b/circle/msg/ids";

        // 关注列表
        config.FRIENDS_ATTENTION_LIST = apiUrl + "friends/attention/list";
        // 备注
        config.FRIENDS_REMARK = apiUrl + "friends/remark";
        // 加入黑名单
        config.FRIENDS_BLACKLIST_ADD = apiUrl + "friends/blacklist/add";
        // 删除关注
        config.FRIENDS_ATTENTION_DELETE = apiUrl + "friends/attention/delete";
        // 删除朋友
        config.FRIENDS_DELETE = apiUrl + "friends/delete";
        // 添加关注
        config.FRIENDS_ATTENTION_ADD = apiUrl + "friends/attention/add";
        // 删除黑名单
        config.FRIENDS_BLACKLIST_DELETE = apiUrl + "friends/blacklist/delete";

        // 创建群房间
        config.ROOM_ADD = apiUrl + "room/add";
        // 删除群房间
        config.ROOM_DELETE = apiUrl + "room/delete";
        // 更改房间信息，群名字
        config.ROOM_UPDATE = apiUrl + "room/update";
        // 获取某个房间的信息
        config.ROOM_GET = apiUrl + "room/get";
        // 房间列表（我创建的）
        config.ROOM_LIST = apiUrl + "room/list";
        // 更改房间成员信息，group名字
        config.ROOM_MEMBER_UPDATE = apiUrl + "room/member/update";
        // 从房间中去除指定成员
        config.ROOM_MEMBER_DELETE = apiUrl + "room/member/delete";
        // 获取某个房间的成员的信息
        config.ROOM_MEMBER_GET = apiUrl + "room/member/get";
        // 房间成员列表（我参与的）
        config.ROOM_MEMBER_LIST = apiUrl + "room/member/list";
        // 我的群房间（我参与的）
        config.ROOM_LIST_HIS = apiUrl + "/room/list/his";
        // 房间成员加入群房间
        config.ROOM_JOIN = apiUrl + "/room/join";

        // 上传圈子消息
        config.MSG_ADD_URL = apiUrl + "b/circle/msg/add";
        // 查询圈子消息
        config.MSG_LIST = apiUrl + "b/circle/msg/list";
        // 查询某个人的圈子消息
        config.MSG_USER_LIST = apiUrl + "b/circle/msg/user";
        // 根据圈子id查询圈子信息
        config.MSG_GETS = apiUrl + "b/circle/msg/gets";
        // 根据圈子id查询圈子信息
        config.MSG_GET = apiUrl + "b/circle/msg/get";
        // 删除圈子消息
        config.CIRCLE_MSG_DELETE = apiUrl + "b/circle/msg/delete";
        // 点赞消息
        config.MSG_PRAISE_ADD = apiUrl + "b/circle/msg/praise/add";
        // 取消点赞
        config.MSG_PRAISE_DELETE = apiUrl + "b/circle/msg/praise/delete";
        // 最新圈子消息，老的在前
        config.CIRCLE_MSG_LATEST = apiUrl + "b/circle/msg/latest";
        // 热门圈子消息，赞多的在前
        config.CIRCLE_MSG_HOT = apiUrl + "b/circle/msg/hot";
        // 评论圈子消息
        config.MSG_COMMENT_ADD = apiUrl + "b/circle/msg/comment/add";
        // 删除评论圈子消息
        config.MSG_COMMENT_DELETE = apiUrl + "b/circle/msg/comment/delete";
        // 查询圈子消息评论
        config.MSG_COMMENT_LIST = apiUrl + "b/circle/msg/comment/list";

        // 讲座收藏
        config.LECTURE_FAVORITE = apiUrl + "lecture/sortCollectLecture";
        // 取消讲座收藏
        config.LECTURE_CANCEL_FAVORITE = apiUrl + "lecture/cancelCollectLecture";
        // 自身讲座相关的URL
        config.LECTURE_MY = apiUrl + "lecture/myLecture";
        // 更新讲座信息
        config.LECTURE_UPDATE = apiUrl + "lecture/updateLecture";
        // 删除讲座信息
        config.LECTURE_DELETE = apiUrl + "lecture/deleteLecture";
        // 获取讲座列表
        config.LECTURE_LIST = apiUrl + "lecture/getLectureList";
        //获取讲座目录
        config.LECTURE_SORT = apiUrl + "lecture/getLectureClassify";
        //获取讲座列表
        config.LECTURE_LIST_EX = apiUrl + "lecture/getLectureListEX";
        //获取讲座简单信息
        config.LECTURE_SIMPLE = apiUrl + "live/getLectureSimple";
        //将房间改为全员禁言状态
        config.ROOM_FORBID_CHAT_STATE = apiUrl + "live/setRoomForbidChatState";

        //获取讲座资源
        config.LECTURE_SOURCE = apiUrl + "source/getLectureSource";

        //获取测验
        config.LECTURE_TEST = apiUrl + "live/getLiveExam";
        //发布测验
        config.PULISH_TEST = apiUrl + "live/publishExam";
        //查看测验统计信息
        config.TEST_STATISTICS_INFO = apiUrl + "exam/getExamStatisticalInfo";
        //正在直播课程的中断和恢复
        config.LIVING_BREAKING = apiUrl + "live/restLive";
        config.LIVING_BREAK_END = apiUrl + "live/resumeLive";

        //获取我的作业
        config.HOMEWORK_LIST = apiUrl + "live/getMyHomework";
        config.ONE_HOMEWORK = apiUrl + "live/getOneHomework";
        config.SUBMIT_ANSWER = apiUrl + "live/submitHomework";

        //判断能否答题logic
        config.JUDGE_HOMEWORK = apiUrl + "exam/canTakeExam";
        //老师获取作业列表
        config.TEACHER_GET_HOMEWORK_LIST = apiUrl + "exam/getHomeworkList";
        //老师获取某道作业的列表
        config.ONE_HOMEWORK_SUBMIT_LIST = apiUrl + "exam/getOneHomeworkSubmitList";
        //老师获取某个学生一道作业的详情
        config.ONE_HOMEWORK_DETAIL = apiUrl + "exam/getOneHomeworkDetail";
        //老师批改作业
        config.CORRECT_ONE_HOMEWORK = apiUrl + "exam/correctOneHomework";

        // 查询讲座相关信息
        config.LIVE_INFO_URL = apiUrl + "lecture/joinLive";
        // 查询讲座相关信息EX
        config.LIVE_INFO_EX_URL = apiUrl + "lecture/joinLiveEX";
        // 查询提问列表
        config.QUESTION_URL = apiUrl + "question/getQuestionList";

        //提问列表新增接口
        config.LECTURE_QUESTION_ASK = apiUrl + "question/addQuestion";

        // 查询问题
        config.CURRENT_QUESTION_URL = apiUrl + "question/getQuestion";

        config.TEACHER_CURRENT_QUESTION = apiUrl + "question/answerQuestion";

        config.TEACHER_IGNORE_QUESTION = apiUrl + "question/ignoreQuestion";
        config.TEACHER_QUESTION_LOCK = apiUrl + "question/lockQuestion";

        // 查询广告栏
        config.LECTURE_AD = apiUrl + "adv/getAdv";

        // Keeps a query string whose last parameter is empty, so the caller appends the id.
        // Appending 42 gives apiUrl + "lecture/getOneLecture?hideCover=true&lectureId=42".
        config.LECTURE_DETAIL_WEBURL = apiUrl + "lecture/getOneLecture?hideCover=true&lectureId=";

        // 报名接口
        config.SIGN_UP_LIVE = apiUrl + "live/signUpLive";

        config.LECTURE_SHARE_JUMP_INFO = apiUrl + "lecture/shareOneLectureEX";

        //查询多张广告栏图片
        config.APP_ADV_LIST = apiUrl + "adv/getAdvList";

        //更新老师当前讲座的id
        config.TEACHER_CURRENT_SOURCE = apiUrl + "lecture/updateDynamicLecture";
        //修改直播课程获取状态
        config.CLOSE_LIVE = apiUrl + "live/closeLive";

        //提交本地录制
        config.SUBMIT_LOCAL_RECORD = apiUrl + "live/submitLocalRecord";

        //获取录播信息
        config.RECORD_INFO = apiUrl + "live/joinSelfstudy";

        //课程开始直播
        config.START_LIVE = apiUrl + "lecture/startLive";

        //退出自习
        config.QUIT_SELFSTUDY = apiUrl + "live/quitSelfstudy";

        //退出直播
        config.QUIT_LIVE = apiUrl + "live/exitLive";

        //更新用户与某次签到状态（登录，退出）
        config.UPDATE_USER_EVENT_STATE = apiUrl + "live/updateUserEventState";

        //增加一次签到事件
        config.ADD_ROLL_EVENT = apiUrl + "live/addRollCallEvent";

        config.RESET_TIME = apiUrl + "live/resetLearningTime";

        //修改讲座资源的状态
        config.SELECT_SOURCE_STATE = apiUrl + "lecture/selectSourceState";

        // 查询版本
        config.CHECK_VERSION = apiUrl + "app/checkVersion";

        // 获取版本
        config.GET_VERSION = apiUrl + "app/getVersion";

        // 查询新版本
        config.CHECK_NEW_VERSION = apiUrl + "app/getNewVersion";

        //名师堂列表接口
        config.SPECIALIST_LIST = apiUrl + "/specialist/getSpecialistList";

        //单个名师讲座
        config.ONE_SPECIALIST = apiUrl + "/specialist/getOneSpecialist";
        //点赞直播课程
        config.LIKE_LIVE = apiUrl + "live/likeLive";

        //讲座圈列表
        config.LEARNING_CIRCLE_LIST = apiUrl + "circle/getCircleList";
        //讲座圈详情
        config.LEARNING_CIRCLE_DETAIL = apiUrl + "circle/getOneCircle";
        //申请加入讲座圈
        config.APPLY_JOIN_CIRCLE = apiUrl + "circle/applyJoinCircle";
        //同意加入讲座圈
        config.ACCEPT_JOIN_CIRCLE = apiUrl + "circle/acceptJoinCircle";
        //退出讲座圈
        config.LEAVE_CIRCLE = apiUrl + "circle/leaveCircle";
        //获取讲座圈下的讲座
        config.CIRCLE_LECTURE_LIST = apiUrl + "lecture/getCircleLecture";

        config.GET_CIRCLEID = apiUrl + "circle/getLectureCircleList";

        //邀请加入讲座圈接口
        config.INVITATION_FROM_CIRCLE = apiUrl + "circle/invitationFromCircle";
        //自动同意邀请接口
        config.AUTO_ACCEPT_INVITE = apiUrl + "circle/autoAcceptJoinCircle";
        //拒绝邀请加入讲座圈
        config.REFUSE_JOIN_CIRCLE = apiUrl + "circle/refuseJoinCircle";
        //获取讲座圈下的考试
        config.GET_EXAM_LIST = apiUrl + "circle/getCircleExam";

        config.ALL_LEARNINGCIRCLE_LIST = apiUrl + "circle/getCircleListEx";
        //申请开课
        config.SUPMIT_APPLY = apiUrl + "circle/addCreateCircleRequest";

        config.MY_CIRCLE_LIST = apiUrl + "circle/getMyCircle";

        //获取笔记列表
        config.GET_NOTE_LIST = apiUrl + "note/getNoteList";
        //获取笔记详情
        config.GET_NOTE_DETAIL = apiUrl + "note/getOneNote";
        //邀请加入讲座圈二维码
        config.INVITE_JOIN_CIRCLE_QR = apiUrl + "QRcode/inviteJoinCircleQR";

        config.GENERATE_QR_CODE = apiUrl + "QRcode/generateQRCode";

        // 通过扫描二维码加入讲座圈接口
        config.JOIN_CIRCLE_BY_QRCODE = apiUrl + "circle/joinCircleByQRcode";
        config.CHECK_SITE = apiUrl + "site/checkSite";
        config.GET_SITE_LIST = apiUrl + "site/getSiteList";
        config.UPDATE_SITE = apiUrl + "site/updateSite";
        config.GET_SIGN_IN_LISTEX = apiUrl + "site/getSignInListEx";

        config.SIGN_QR = config.examSystemUrl + "backstage/sign/signQr";

        config.GET_EXAMPOOL_LIST = apiUrl + "examPool/selectCieclePaper";

        config.EXAM_RECORD_LIST = apiUrl + "exam/getUserExamPlans";

        config.SORT_COLLECT_LECTURE = apiUrl + "lecture/sortCollectLecture";

        //获取历史讲座
        config.HISTORY_LECTURE = apiUrl + "user/getUserLearningHistory";

        //课程接口
        //获取主题列表
        config.THEME_LIST = apiUrl + "theme/getThemeList";
        //获取单个主题详情
        config.ONE_THEME = apiUrl + "theme/getOneTheme";
        //获取主题内讲座列表
        config.THEME_LECTURE = apiUrl + "lecture/getThemeLecture";
        //通过主题id，获取单个主题讲座信息
        config.ONE_THEME_LECTUREID = apiUrl + "theme/getOneThemeLectureId";

        //获取圈子下主题数
        config.GET_CIRCLE_THEME_GROUP = apiUrl + "theme/getCircleThemeGroup";
        //圈子修改所属课程获取主题接口
        config.GET_GROUPS_THEMES = apiUrl + "theme/getGroupsThemes";

        // 创建讲座
        config.CREATE_LECTURE = apiUrl + "lecture/createLecture";
        //通过文件夹id获取列表
        config.SOURCE_BY_FOLDER = apiUrl + "source/getSourceByFolder";
        //创建文件夹
        config.CREATE_SOURCE_BY_FOLDER = apiUrl + "source/createSourceByFolder";
        //移动文件或者文件夹
        config.MOVE_SOURCE_OR_FOLDER = apiUrl + "source/moveSourceOrFolder";
        //删除资源库
        config.DELETE_SOURCE = apiUrl + "source/deleteSource";
        //重命名资源库
        config.RENAME_SOURCE = apiUrl + "source/renameSource";
        //直接引用到某个文件下
        config.EMBODY_SHARED_SOURCE = apiUrl + "source/embodySharedSource";
        //新资源库保存是接口
        config.ADD_SOURCE = apiUrl + "source/addSource";
        //获取讲座标签内容
        config.LECTURE_TAG = apiUrl + "lecture/getTag";

        //发布直播课程
        config.PUBLISH_LIVING = apiUrl + "lecture/createLive";

        //发布录播课程
        config.PUBLISH_RECORD = apiUrl + "lecture/checkMyLecture";
        //删除未发布的退回的讲座
        config.DELETE_PUBLISH = apiUrl + "lecture/returnLectureRequest";
        //申请发布的讲座
        config.CANCEL_PUBLISH = apiUrl + "lecture/deleteLectureRequest";
        //删除单个申请讲座圈的讲座
        config.DELETE_ONE_REQUEST = apiUrl + "lecture/deleteLectureRequestById";
        //编辑讲座
        config.MY_LECTUREEX = apiUrl + "lecture/myLectureEX";
        //获取待审批的列表(编辑讲座)
        config.RETURN_LECTURE = apiUrl + "lecture/returnLecture";
        //查看讲座圈内讲座的状态
        config.LECTURE_STATE_IN_CIRCLE = apiUrl + "lecture/getLectureStateInCircle";
        //删除讲座
        config.DELETE_LECTURE = apiUrl + "lecture/deleteLecture";
        //修改直播时间修改直播讲座信息
        config.UPDATE_LIVE = apiUrl + "live/updateLive";
        //删除多余的页面ppt
        config.DELETE_PICTURE_OF_PPT = apiUrl + "source/deletePictureOfPPT";
        //修改ppt总页数
        config.UPDATE_SOURCE_PAGE = apiUrl + "source/updateSourcePage";
        //获取所属组织
        config.GET_ORGANIZATION = apiUrl + "organization/getOrganization";
        //获取职称依据
        config.GET_JOBOROFFICE = apiUrl + "organization/getJobOrOffice";
        //绑定微信
        config.BIND_WX = apiUrl + "user/bindWX";
        //绑定真实姓名
        config.BIND_TELEPHONE_NUM = apiUrl + "user/realName";
        //检测第三方登录手机号绑定状态
        config.ACCOUNT_BINDING_STATE = apiUrl + "user/accountBindingState";
        //三方第三方同微信一个账号合并
        config.MERGE_ACCOUNT = apiUrl + "user/mergeAccount";
        //获取分院系
        config.GET_OFFICE = apiUrl + "organization/getOffice";
        //获取申请列表
        config.JOIN_CIRCLE_REQUEST_LIST = apiUrl + "user/getCircleMemberForApp";
        //审核单个申请
        config.CHECK_ONE_JOIN_REQUEST = apiUrl + "user/checkCircleMember";
        //获取我管理的讲座（获取审核列表）
        config.MY_MANAGE_LECTURE_LIST = apiUrl + "lecture/findLectureByAdminEX";
        //审核讲座
        config.CHECK_LECTURE = apiUrl + "lecture/checkLecture";
        //审核被退回讲座
        config.CHECK_MYLECTURE = apiUrl + "lecture/checkMyLecture";
        //获取讲座圈人员列表
        config.GET_CIRCLE_MEMBER = apiUrl + "user/getCircleMember";
        //获取属性结构信息和圈子信息，判断用户是管理员还是教师，或者是分院/系管理员
        config.GET_CIRCLE_ORGANIZATION_ADMIN = apiUrl + "circle/getCircleOrOrganizationByAdmin";
        //获取讲座统计信息
        config.GET_LECTURE_STATISTICS = apiUrl + "learningLog/getLectureStatistics";
        //获取组成绩统计
        config.GET_LECTURE_ATTENDIFRAME_STATISTICS = apiUrl + "learningLog/getLectureAttendIFrameStatistics";
        config.GET_LECTURE_ABSENTIFRAME_STATISTICS = apiUrl + "learningLog/getLectureAbsentIFrameStatistics";
        //获取考试详细统计信息
        config.GET_EXAM_STATISTICS = apiUrl + "learningLog/getExamStatisticsDetailInfo";
        //获取完成人信息
        config.GET_COMPLETED_USERINFO = apiUrl + "learningLog/getCompletedUserInfo";
        //获取未完成人信息
        config.GET_UNCOMPLETED_USER = apiUrl + "learningLog/getUncompletedUser";

        // 搜索相关
        config.SEARCH_HOT = apiUrl + "keyword/getHot";
        config.SEARCH_HISTORY = apiUrl + "keyword/getHistory";
        config.SEACRCH_ALL = apiUrl + "lecture/getSearchAll";

        config.ADD_LOG = apiUrl + "log/addlog";
        config.GET_LOG = apiUrl + "log/getlog";

        //获取录播基本信息
        config.LECTURE_RECORD_INFO = apiUrl + "live/getRecordInfo";

        //编辑录播内容
        config.EDIT_RECORD = apiUrl + "live/editRecordForApp";

        //更新录播课顺序
        config.UPDATE_RECORD_ORDER = apiUrl + "live/updateRecordOrder";

        //获取背景音乐列表
        config.LIST_BGM = apiUrl + "source/listBGM";

        //上传个推CID值
        config.BIND_CID = apiUrl + "message/bindClientId";
        //获取未读消息(个推新消息)
        config.GET_UNSEND_MESSAGE = apiUrl + "message/getUnSendMessage";
        //设置消息是否已读
        config.MESSAGE_IS_READ = apiUrl + "message/readMessage";
        //删除推送的消息
        config.DELETE_PUSH_MESSAGE = apiUrl + "message/deleteMessage";
        // 获取所有类型的不同个数
        config.GET_MESSAGE_COUNT = apiUrl + "message/getSystemMsgByType";
        // 获取个人的所有消息
        config.GET_MY_MESSAGES = apiUrl + "message/getSystemMsg";

        //获取直播课当前状态
        config.GET_LIVE_STATE = apiUrl + "live/getLiveState";

        //同意加入组织
        config.ACCEPT_JOIN_ORGANIZATION = apiUrl + "organization/acceptJoinOrganization";
        //拒绝加入组织
        config.REFUSE_JOIN_ORGANIZATION = apiUrl + "organization/refuseJoinOrganization";

        //收藏
        config.ADD_FAVORITE = apiUrl + "favorite/addFavorite";
        config.DELETE_FAVORITE = apiUrl + "favorite/deleteFavorite";
        config.GET_FAVORITES = apiUrl + "favorite/getFavorites";

        //评论
        config.ADD_COMMENT = apiUrl + "comment/addComment";
        config.DELETE_COMMENT = apiUrl + "comment/deleteComment";
        //删除某一楼层的评论
        config.DELETE_ONE_REPLAY = apiUrl + "comment/deleteOneReplay";
        config.GET_COMMENTS = apiUrl + "comment/getComments";
        //获取评论简单信息
        config.GET_LIVE_COMMENT_INFO = apiUrl + "comment/getLiveCommentInfo";

        //获取资源库内容
        //获取分享资源
        config.GET_SOURCE_SHARE = apiUrl + "sourceShar/getSourceShar";
        //获取资源类型
        config.GET_SOURCE_TYPE = apiUrl + "sourceShar/getSourceType";
        config.GET_SOURCE_CONTENT = apiUrl + "sourceShar/getSourceContent";
        config.UPDATE_SOURCE_VISIT_NUM = apiUrl + "sourceShar/updateVisitNum";
        //获取分享资源，自己的分享，圈子分享列表
        config.GET_MY_CIRCLE = apiUrl + "sourceShar/getCircleList";
        config.GET_MY_ITEM = apiUrl + "sourceShar/getSourceType";
        //获取分享资源标签
        config.GET_SOURCE_TAG = apiUrl + "sourceShar/getTag";
        config.SHARE_SOURCE = apiUrl + "sourceShar/insertSourceShar";
        config.SHARE_SOURCE_TAG = apiUrl + "sourceShar/getTag";
        //搜索分享资源标题
        config.GET_SEARCH_SOURCE_SHAR = apiUrl + "sourceShar/getSearchSourceShar";
        config.SHARE_SOURCE_REVIEW = apiUrl + "sourceShar/selectSourceRequest";
        //取消分享
        config.CANCEL_SHARE = apiUrl + "sourceShar/returnSourceShar";
        //彻底删除分享资源
        config.DELETE_SHARE = apiUrl + "sourceShar/deleteSourceRequest";
        config.SOURCE_INSERT_COMMENT = apiUrl + "sourceShar/insertComment";
        config.SOURCE_DELETE_COMMENT = apiUrl + "sourceShar/deleteComment";
        config.SOURCE_DELETE_ONE_REPLAY = apiUrl + "sourceShar/deleteOneReplay";

        //购买生成订单
        config.CREATE_ORDER = apiUrl + "trade/createOdrer";
        //微信生成订单
        config.WX_CREATE_ORDER = apiUrl + "weChatPay/order";
        //阿里生成订单
        config.ALI_CREATE_ORDER = apiUrl + "trade/payOrder";
        //微信验证订单状态
        config.CHECK_WX_RESULT = apiUrl + "weChatPay/queryOrder";
        //阿里验证订单状态
        config.CHECK_Ali_RESULT = apiUrl + "trade/queryOrder";
        //获取订单详情
        config.CHECK_ORDER = apiUrl + "trade/getOrderInfo";
        //获取购买时间
        config.CIRCLE_DURATION = apiUrl + "trade/getCircleDuration";
        //获取我的订单列表
        config.MY_ORDERS = apiUrl + "trade/getMyOrders";
        //检查用户是否在交易中
        config.CHECK_IS_TRADE = apiUrl + "trade/userIsTrade";
        // 圈子主题接口
        config.CIRCLE_OF_THEME = apiUrl + "theme/getThemeCircle";
        // 讲座主题接口
        config.LECTURE_OF_THEME = apiUrl + "theme/getlectureTheme";
        // 点击立即学习
        config.GO_TO_LEARN = apiUrl + "trade/getThemeAndLecture";
        //获取支付方式
        config.GET_PAY_TYPE = apiUrl + "trade/getPayType";
        //获取用户已经购买的商品
        config.GET_HAVE_BOUGHT = apiUrl + "trade/myGoods";
        // 相关提醒接口
        config.GET_CIRCLE_AND_THEME = apiUrl + "trade/selectReminding";
        //优惠券模板购买
        config.BUY_GOODS_COUPON = apiUrl + "trade/buyGoodsCoupon";
        // 选择我的优惠券
        config.SELECT_MY_COUPON = apiUrl + "trade/selectMyCoupon";
        // 查看优惠券详情
        config.SELECT_COUPON_INFO = apiUrl + "trade/selectCouponInfo";
        //水票码激活
        config.ACTIVATE_CODE = apiUrl + "trade/telephoneActivate";
        //获取可用优惠券
        config.COUPONS_FOR_GOODS = apiUrl + "circleSale/couponsForGoods";
        //取消订单
        config.CANCEL_ORDER = apiUrl + "trade/cancelOrder";
        //判断是否有未支付的
        config.CHECK_IS_HAVE_ORDER = apiUrl + "trade/unpayOrderForItem";
        //显示购买的列表
        config.SIMPLE_GOODS_LIST = apiUrl + "circleSale/simpleGoodsList";

        //优惠券管理
        config.LIST_USER_MANAGE_CIRCLE = apiUrl + "circle/listUserManageCircle";

        config.ADD_COUPON_TEMPLET = apiUrl + "circleSale/addCouponTemplet";

        config.LIST_USER_MANAGE_COUPON = apiUrl + "circleSale/listUserManageCoupon";

        config.DELETE_COUPON_TEMPLET = apiUrl + "circleSale/deleteCouponTemplet";

        config.UPDATE_COUPON_TEMPLET = apiUrl + "circleSale/updateCouponTemplet";

        config.EDIT_COUPON_TEMPLET = apiUrl + "circleSale/editCouponTemplet";

        //检查优惠券是否可用
        config.CAN_USE_PROMOTIONAL_TOOL = apiUrl + "menu/canUsePromotionalTool";

        // 优惠券領取記錄
        config.LIST_CIRCLE_COUPON = apiUrl + "circleSale/listCircleCoupon";

        config.ACCEPT_COUPON = apiUrl + "circleSale/acceptCoupon";

        config.LIST_COUPON_FOR_USER = apiUrl + "circleSale/listCouponForUser";

        config.COUPON_CENTER = apiUrl + "circleSale/couponCenter";

        config.LIST_COUPON_GET_USER = apiUrl + "circleSale/listCouponGetUser";

        config.COUPON_STATIS = config.examSystemUrl + "medu/couponStatis";

        //获取主题接口
        config.GET_FIND_THEME = apiUrl + "theme/getFindThemeList";
        //获取推荐热门圈子
        config.GET_FAMOUS_CIRCLE = apiUrl + "circle/getFamousCircle";
        //获取讲座推荐
        config.GET_GOOD_LECTURE = apiUrl + "lecture/getGoodLecture";
        //获取收藏信息
        config.GET_ALL_FAVORITE = apiUrl + "lecture/getALLFavorite";
        //添加或取消收藏
        config.ADD_USERS_FAVORITE = apiUrl + "lecture/addUsersFavorite";
        //讲座列表分类接口
        config.GET_LECTURE_CLASSIFY = apiUrl + "lecture/getClassify";

        config.GET_LECTURE_ORIGIN = apiUrl + "lecture/circlesByLecture";

        config.GET_DEFAULT_IMAGE = apiUrl + "image/getDefaultImage";

        //圈子编辑接口
        //通过名字获取圈子接口
        config.GET_CIRCLE_BY_NAME = apiUrl + "circle/getCircleByName";

        config.EDIT_CIRCLE = apiUrl + "circle/editCircle";

        //编辑提交申请
        config.EDIT_PUBLISH = apiUrl + "circle/editPublish";

        // 关联讲座圈
        config.ASSOCIATE_CIRCLE = apiUrl + "circle/associateCircle";

        //加入组织，分院/系获取圈子列表
        config.GET_CIRCLE_LISTEX = apiUrl + "circle/getCircleListEx";
        //删除讲座圈
        config.DELETE_CIRCLE = apiUrl + "circle/deleteCircleById";

        //获取下级管理员列表
        config.GET_LOW_LEVEL_CIRCLE = apiUrl + "circle/getLowLevelCircle";
        //同意申请(圈子)
        config.HANDLE_CIRCLE_REQUEST = apiUrl + "circle/handleCircleRequest";
        //判断用户是否讲座圈跨组织管理员
        config.GET_CHECK_CIRCLE = apiUrl + "circle/getCheckCircle";
        //编辑组名重复性
        config.GET_NAME_ISREPEAT = apiUrl + "circle/getNameIsRepeat";
        config.LIST_CIRCLE_TREE = apiUrl + "circle/listCircleTreeForApp";

        //获取直播，目录，课件列表数量，讲座的名称，以及讲座的描述
        config.GET_LECTURE_INFO = apiUrl + "lecture/getLectureInfo";
        //获取课程选择主题后的列表
        config.GET_THEME_INFO = apiUrl + "theme/getThemeInfo";

        //获取讲座问卷列表
        config.GET_NAIRE_LIST = apiUrl + "live/getNaireList";
        config.GET_CIRCLE_NAIRE_LIST = apiUrl + "live/getCircleNaireList";
        //删除和修改卷库
        config.UPDATE_PAPER_STATE = apiUrl + "examPool/updatePaperState";
        config.DELETE_BY_PAPERID = apiUrl + "examPool/deleteBypaperId";

        //卷库接口
        config.GET_PAPER_POOL = apiUrl + "QRcode/getPaperPool";
        config.INVOICE = config.examSystemUrl + "medu/invoice";
        config.EDIT_INVOICE = config.examSystemUrl + "medu/editInvoice";

        //老师留言
        config.ADD_SUGGEST = apiUrl + "comment/addSuggest";

        config.GET_PRIVAT_ELCTURE_LIMIT = apiUrl + "lecture/getPrivateLectureLimit";
        //zju 登录接口
        config.ZJU_LOGIN = apiUrl + "zju/login";
        //获取讲座圈和部门
        config.LIST_BRIEF_USER_CIRCLES = apiUrl + "zju/listBriefUserCircles";
        //获取文章列表
        config.GET_CIRCLE_ARTICLE = apiUrl + "lecture/getCircleArticle";
        config.GET_ONE_ARTICLE = apiUrl + "lecture/getOneArticle";
        //获取用户的讲座圈学习情况
        config.GET_CIRCLE_STUDY = apiUrl + "circle/getMyCircleStudy";
        //查看数字证书
        config.GET_ALL_CERT = apiUrl + "cert/getAllCertList";
        //讲座完成接口
        config.COMPLETE_ONE_ARTICLE = apiUrl + "lecture/completeOneArticle";
        //获取讲座圈内讲座类型的列表
        config.GET_CIRCLE_ARTICLE_TYPE = apiUrl + "lecture/getCircleArticleType";

        config.GET_ONE_USER_TEACH_CREDIT = apiUrl + "credit/getOneUserTeachCredit";

        config.GET_ONE_USER_LECTURE_CREDIT = apiUrl + "credit/getOneUserLectureCredit";

        config.GET_ONE_USER_SIGN_CREDIT = apiUrl + "credit/getOneUserSignCredit";

        config.GET_ONE_USER_OTHER_CREDIT = apiUrl + "credit/getOneUserOtherCredit";

        //建立人脸档案
        config.SET_MY_FACE_ARCHIVE = apiUrl + "face/setMyFaceArchive";
        config.GET_MY_FACE_ARCHIVE = apiUrl + "face/getMyFaceArchive";
        config.CHECK_MY_FACE_ARCHIVE = apiUrl + "face/checkMyFaceArchive";

        config.UPDATE_COMPLETE_TIME = apiUrl + "user/updateCompleteTime";

        //课程复制接口
        config.COPY_LECTURE = apiUrl + "lecture/copyLecture";

        //下载量统计
        config.ADD_EXTEND_SOURCE_DOWNLOAD = apiUrl + "source/addExtendSourceDownload";

        //判断用户是是否在推荐列表中
        config.IS_DEPARTMENT_CHOOSEEX = apiUrl + "user/isDepartmentchooseEx";
    }

    /**
     * Resolves each base address, saves the choices to the private "app_config" preferences, and
     * returns a fresh AppConfig with its endpoints built. String bases generally prefer a
     * non-empty bean value, then the saved value, then a default. The integer flags and a few
     * strings are taken from the bean with no fallback. context must be non-null; configBean may
     * be null. Each call returns a new object, so a caller holding an older AppConfig keeps its
     * old URLs.
     */
    public static AppConfig initConfig(Context context, ConfigBean configBean) {
        // A null bean is replaced by an empty one, so every lookup below goes through the same
        // empty-value fallbacks. What that yields for the integer flags depends on ConfigBean's
        // own defaults.
        if (configBean == null) {
            configBean = new ConfigBean();
        }
        // One editor collects every write, and the single commit further down saves them together.
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // getNewApiUrl takes priority over getApiUrl. The value is logged under the "cfgdev" tag
        // before any fallback is applied.
        String apiUrl = configBean.getNewApiUrl();
        Log.d("cfgdev", "apiUrl" + apiUrl);
        if (TextUtils.isEmpty(apiUrl)) {
            apiUrl = configBean.getApiUrl();
            if (TextUtils.isEmpty(apiUrl))
                apiUrl = sharedPreferences.getString("apiUrl", DEFAULT_URL);
            else
                editor.putString("apiUrl", apiUrl);
        } else {
            editor.putString("apiUrl", apiUrl);
        }
        // Writes the chosen apiUrl whichever branch ran, so a value taken from the saved entry or
        // from DEFAULT_URL is saved too and becomes what the next run falls back to.
        editor.putString("apiUrl", apiUrl);

        // The pattern used for uploadUrl and the bases after it: a non-empty bean value is used
        // and saved. An empty one falls back to the saved entry or the default, and nothing is
        // written, so the saved entry keeps its last bean-supplied value.
        String uploadUrl = configBean.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl))
            uploadUrl = sharedPreferences.getString("uploadUrl", DEFAULT_URL);
        else
            editor.putString("uploadUrl", uploadUrl);

        String downloadAvatarUrl = configBean.getDownloadAvatarUrl();
        if (TextUtils.isEmpty(downloadAvatarUrl))
            downloadAvatarUrl = sharedPreferences.getString("downloadAvatarUrl", DEFAULT_URL + "resources/");
        else
            editor.putString("downloadAvatarUrl", downloadAvatarUrl);

        String downloadUrl = configBean.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl))
            downloadUrl = sharedPreferences.getString("downloadUrl", DEFAULT_URL + "resources/");
        else
            editor.putString("downloadUrl", downloadUrl);

        // Same pattern, but the default is the literal address below, not derived from
        // DEFAULT_URL.
        String XMPPHost = configBean.getXMPPHost();
        if (TextUtils.isEmpty(XMPPHost))
            XMPPHost = sharedPreferences.getString("XMPPHost", "203.0.113.15");
        else
            editor.putString("XMPPHost", XMPPHost);

        String XMPPDomain = configBean.getXMPPDomain();
        if (TextUtils.isEmpty(XMPPDomain))
            XMPPDomain = sharedPreferences.getString("XMPPDomain", "www.xmppdomain.example");
        else
            editor.putString("XMPPDomain", XMPPDomain);

        // The default "1.2" is used only when neither the bean nor the saved entry has a version.
        String apiVersion = configBean.getApiVersion();
        if (TextUtils.isEmpty(apiVersion))
            apiVersion = sharedPreferences.getString("apiVersion", "1.2");
        else
            editor.putString("apiVersion", apiVersion);

        // Resolved in the same order as apiUrl, but without the unconditional write that follows
        // the apiUrl block, so a fallback value is not saved.
        String examSystemUrl = configBean.getNewExamSystemUrl();
        Log.d("cfgdev", "examSystemUrl" + examSystemUrl);
        if (TextUtils.isEmpty(examSystemUrl)) {
            examSystemUrl = configBean.getExamSystemUrl();
            if (TextUtils.isEmpty(examSystemUrl))
                examSystemUrl = sharedPreferences.getString("examSystemUrl", DEFAULT_URL);
            else
                editor.putString("examSystemUrl", examSystemUrl);
        } else {
            editor.putString("examSystemUrl", examSystemUrl);
        }
        String shareUrl = configBean.getShareUrl();
        if (TextUtils.isEmpty(shareUrl))
            shareUrl = sharedPreferences.getString("shareUrl", DEFAULT_URL);
        else
            editor.putString("shareUrl", shareUrl);

        // Never consults the saved "forumUrl". An empty bean value becomes DEFAULT_URL even if a
        // different forum URL was saved earlier, and that default is then saved.
        String forum = configBean.getForumUrl();
        if (TextUtils.isEmpty(forum))
            forum = DEFAULT_URL;
        editor.putString("forumUrl", forum);

        // The integer flags here are saved straight from the bean and none is read back from
        // preferences, so a null bean stores whatever an empty ConfigBean returns.
        int netEasyTimeSyn = configBean.getNetEasyTimeSyn();
        editor.putInt("NetEasyTimeSyn", netEasyTimeSyn);

        int show1clickbtn = configBean.getShow1clickbtn();
        editor.putInt("show1clickbtn", show1clickbtn);

        int convert = configBean.getConvert();
        editor.putInt("convert", convert);

        // Saved without an empty check. The log line reads adCover and adCircle from the bean
        // again, under the "ccc" tag.
        String adCover = configBean.getAdCover();
        Log.d("ccc", "configBean:" + configBean.getAdCover() + "---" + configBean.getAdCircle());
        editor.putString("adCover",adCover);

        int adCircle = configBean.getAdCircle();
        editor.putInt("adCircle",adCircle);

        int adType = configBean.getAdType();
        editor.putInt("adType",adType);

        int cdnMode = configBean.getCdnMode();
        editor.putInt("cdnMode",cdnMode);

        String telephone = configBean.getTelephone();
        editor.putString("telephone",telephone);

        // commit writes synchronously on the calling thread, so the saved values are on disk
        // before the object is built.
        editor.commit();

        // The copies below must come before the two init calls, which read apiUrl, examSystemUrl,
        // uploadUrl, downloadAvatarUrl, shareUrl and forumUrl from this object.
        AppConfig config = new AppConfig();
        config.apiUrl = apiUrl;
        config.apiVersion = apiVersion;
        config.uploadUrl = uploadUrl;
        config.downloadAvatarUrl = downloadAvatarUrl;
        config.downloadUrl = downloadUrl;
        config.XMPPHost = XMPPHost;
        config.XMPPDomain = XMPPDomain;
        config.help_url = configBean.getHelpURL();
        config.MeetingHost = configBean.getMeetingHost();
        config.examSystemUrl = examSystemUrl;
        config.shareUrl = shareUrl;
        config.NetEasyTimeSyn = netEasyTimeSyn;
        config.show1clickbtn = show1clickbtn;
        config.convert = convert;
        config.forumUrl = forum;
        config.adCover = adCover;
        config.adCircle = adCircle;
        config.adType = adType;
        config.cdnMode = cdnMode;
        config.telephone = telephone;

        // Neither builder reads a field the other sets, so their relative order does not matter;
        // both only need the base fields assigned above.
        initApiUrls(config);
        initOthersUrls(config);

        return config;
    }

    /**
     * Builds the page and file URLs from the other bases: upload URLs from uploadUrl, avatar
     * prefixes from downloadAvatarUrl, exam, naire and discussion pages from examSystemUrl, share
     * and pay pages from shareUrl, the forum link from forumUrl, and EXAM_INFO from apiUrl. Like
     * initApiUrls, it joins by plain concatenation and needs those bases set first.
     */
    private static void initOthersUrls(AppConfig config) {

        // 上传接口
        config.UPLOAD_URL = config.uploadUrl + "upload/UploadServlet";
        config.AVATAR_UPLOAD_URL = config.uploadUrl + "upload/UploadAvatarServlet";

        // 头像下载地址
        config.AVATAR_ORIGINAL_PREFIX = config.downloadAvatarUrl + "avatar/" + "o";
        // Differs from AVATAR_ORIGINAL_PREFIX only in the final "t" versus "o". Neither ends in a
        // separator, so whatever a caller appends follows the letter directly.
        config.AVATAR_THUMB_PREFIX = config.downloadAvatarUrl + "avatar/" + "t";

        // EXAM_URL maps to "ExamSystem/startTest" and TEST_URL to "ExamSystem/startExam" on
        // examSystemUrl. Go by the path, not the name, before using one in place of the other.
        config.EXAM_URL = config.examSystemUrl + "ExamSystem/startTest";
        config.TEST_URL = config.examSystemUrl + "ExamSystem/startExam";
        config.HOMEWORK_URL = config.examSystemUrl + "ExamSystem/startHomework";
        config.EXAM_POOL_URL = config.examSystemUrl + "ExamSystem/evalStartPage";
        config.EXAM_POOL_SHARE = config.examSystemUrl + "ExamSystem/evalShare";
        config.EXAM_NAIRE = config.examSystemUrl + "ExamSystem/naireStartPage";


        //证书地址
        config.EXAM_CERT = config.examSystemUrl + "ExamSystem/certificate";

        config.ASSESSMENT_ALL = config.examSystemUrl + "ExamSystem/assessmentAll";

        //考试url
        config.EXAM_INFO = config.apiUrl + "exam/getExamInfo";

        //分享课程
        config.LECTURE_SHARE_URL_PREFIX = config.shareUrl + "medu/startStudy?lectureId=";

        //分享圈子
        config.SHARE_CIRCLE = config.shareUrl + "medu/shareCircle?circleId=";

        //分享主题
        config.SHARE_THEME = config.shareUrl + "medu/shareTheme?themeId=";

        //分享领取优惠券
        config.SHARE_SEND = config.shareUrl + "medu/share/receiveVoucher?couponId=";

        // 领取商品优惠券

        config.SHARE_COUPON = config.shareUrl + "medu/share/receiveVoucher?templetId=";

        //讨论区
        config.DISCUSS = config.examSystemUrl + "medu/discuss";
        //我的讨论区
        config.MYDISCUSS = config.examSystemUrl + "medu/Mydiscuss";

        //资源讨论区
        config.SOURCE_DISCUSS = config.examSystemUrl + "medu/SourceDiscuss";
        config.SOURCE_MYDISCUSS = config.examSystemUrl + "medu/MySourcediscuss";

        //论坛接口的url
        config.SHARE_FORUM = config.forumUrl + "forum/share?";

        //问卷分享
        config.NAIRE_SHARE = config.examSystemUrl + "ExamSystem/naireShare";
        config.CHECK_NAIRE_STATICS = config.examSystemUrl + "ExamSystem/CheckNaireStatics";

        //资源预览
        config.PURVIEW_SOURCE = config.shareUrl + "medu/purviewSource?appId=";

        //vip页面
        config.H5_PAY = config.shareUrl + "medu/h5PayQr";

        //地区分院系接口
        config.EXTRA_DEPARTMENT_PAGE = config.examSystemUrl + "medu/extraDepartmentPage";
    }

    /**
     * Whether a URL taken from a scanned code names apiUrl's host, the only server that such a code
     * may have the user's token, phone or openid sent to. A URL that java.net.URI refuses (a "\"
     * that one parser ends the host at and another does not) counts as another host.
     */
    public boolean isApiServer(String url) {
        try {
            String host = new URI(url).getHost();
            // getHost returns null for a relative URL such as "/user/login" or for one with no
            // authority, which gives false. A null url argument makes the URI constructor throw
            // NullPointerException rather than return false.
            return host != null && host.equalsIgnoreCase(new URI(apiUrl).getHost());
        } catch (URISyntaxException e) {
            // Raised by either parse, so an apiUrl that URI cannot parse also makes every check
            // return false.
            return false;
        }
    }
}
