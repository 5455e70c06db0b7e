package com.zalmeren.eClass.IM;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A chat message of a live room, as ChatPresenter hands it to the screens in a broadcast.
 * Custom messages carry type "tp", content "ct", media time "mt" and send time "st" in their JSON.
 */
public class IMMessgeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String content;
    private String msgId;
    // 1 发送中, 2 发送成功, 3 发送失败
    private int messageState;
    private String fromUserName;
    private String fromUserId;
    private long timeSend;
    private long mediaTime;

    /**
     * The int under key, or 0 when it is missing.
     */
    public static int getIntValueFromJSONObject(JSONObject object, String key) {
        if (object == null || !object.containsKey(key)) {
            return 0;
        }
        return object.getIntValue(key);
    }

    /**
     * The string under key, or "" when it is missing.
     */
    public static String getStringValueFromJSONObject(JSONObject object, String key) {
        if (object == null || !object.containsKey(key)) {
            return "";
        }
        return object.getString(key);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public void setMediaTime(long mediaTime) {
        this.mediaTime = mediaTime;
    }
}
