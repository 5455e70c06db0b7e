package com.zalmeren.eClass.bean;

/**
 * 推送消息类型
 */
public class PushType
{
    // 圈子相关
    public static final int TYPE_INVITE_CIRCLE = 1002;// 邀请加入圈子
    /**
     * Codes are not declared in numeric order (1002 comes before 1001), so pick a new number by
     * value, not position. These are plain ints, so a duplicate compiles and two types become
     * indistinguishable.
     */
    public static final int TYPE_IN_CIRCLE = 1001;// 成功加入圈子
    public static final int TYPE_REFUSE_CIRCLE = 1003;// 拒绝加入圈子
    public static final int TYPE_NOT_IN_CIRCLE = 1004;// 不允许加入圈子
    public static final int TYPE_APPLY_CIRCLE = 1005;// 申请加入圈子
    public static final int TYPE_CIRCLE_OWNER = 1006;// 设置为所有者
    public static final int TYPE_CIRCLE_MANAGER = 1007;// 设置为管理员
    // 机构相关
    public static final int TYPE_INVITE_ORGANIZATION = 1008;// 邀请加入机构
    public static final int TYPE_ORGANIZATION_AUTHENTICATION = 1009;// 机构认证
    // 直播/回放
    public static final int TYPE_START_LIVE = 2001;// 直播课开讲
    public static final int TYPE_WATCH_LIVE = 2002;// 观看直播/回放
    // 作业/课堂
    public static final int TYPE_FINISH_HOMEWORK = 2003;// 完成作业
    public static final int TYPE_JOIN_TEST = 2004;// 参加测验
    // 系统推送消息(公告等)
    public static final int TYPE_PLATFORM_MESSAGES = 1099;// 系统推送消息(公告等)

    // 审核讲座消息
    public static final int TYPE_PUBLISH_LECTURE = 1021;// 发布讲座
    /**
     * 1021 to 1024 are also out of order, so 1024 is the cancel code.
     */
    public static final int TYPE_CANCLE_PUBLISH_LECTURE = 1024;// 取消发布
    public static final int TYPE_DELETE_LECTURE = 1023;// 删除
    public static final int TYPE_REVIEW_LECTURE_RESULT = 1022;// 审核结果

    /**
     * No constant here uses 1037 to 1040.
     */
    public static final int TYPE_NEW_TOPIC = 1031;// 新增话题
    public static final int TYPE_NEW_LIVING = 1032;// 新增直播
    public static final int TYPE_NEW_SELFLEARNING = 1033;// 新增自学课程
    public static final int TYPE_NEW_HOMEWORK = 1034;// 新增作业
    public static final int TYPE_NEW_EXAM = 1035;// 新增测验
    public static final int TYPE_NEW_ANNOUNCEMENT = 1036;// 新增公告
    public static final int TYPE_SUBMIT_HOMEWORK = 1041;// 提交作业
    public static final int TYPE_SUBMIT_EXAM = 1042;// 提交测验
    // 转码结果
    public static final int TYPE_TRANSCODING_RESULT = 1051;// 结果
}
