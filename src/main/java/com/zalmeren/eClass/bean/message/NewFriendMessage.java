package com.zalmeren.eClass.bean.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalmeren.eClass.bean.User;

/**
 * 新朋友消息：打招呼（500）、请求关注（503）、同意关注（508）... It is sent over XMPP and kept in
 * the local table, one row per request.
 */
@DatabaseTable(tableName = "tb_new_friend")
public class NewFriendMessage {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int type;
    @DatabaseField
    private String content;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String toUserName;
    @DatabaseField
    private long timeSend;
    /**
     * 1 等待对方确认, 2 已同意
     */
    @DatabaseField
    private int state;

    /**
     * A message from loginUser to toUser, stamped with the current time.
     */
    public static NewFriendMessage createWillSendMessage(User loginUser, int type, String content, User toUser) {
        NewFriendMessage message = new NewFriendMessage();
        message.type = type;
        message.content = content;
        message.fromUserId = loginUser.getUserId();
        message.fromUserName = loginUser.getNickName();
        message.toUserId = toUser.getUserId();
        message.toUserName = toUser.getNickName();
        message.timeSend = System.currentTimeMillis();
        return message;
    }

    public void setState(int state) {
        this.state = state;
    }
}
