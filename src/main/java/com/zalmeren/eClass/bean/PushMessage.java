/*
 * Describes one push message and maps it to the ORMLite table tb_pushMessage. Each persisted field
 * carries a @DatabaseField whose column name comes from one of the public String constants, so
 * code that builds queries can name columns through those constants. messageId is the id column,
 * so two messages with the same messageId address the same row. appId and isSelect have no
 * annotation: they live only in memory and come back at 0 and false for loaded objects. Accessors
 * read and write fields directly.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息
 */
@DatabaseTable(tableName = "tb_pushMessage")
public class PushMessage
{
    public static final String ID = "messageId";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String FROMUSERID = "fromUserId";
    public static final String FROMUSERNAME = "fromUserName";
    /**
     * TOUSERID and TOUSERNAME are bound to fields named userId and userName, so for these two the
     * Java name and the column name differ.
     */
    public static final String TOUSERID = "toUserId";
    public static final String TOUSERNAME = "toUserName";
    public static final String ISREAD = "isRead";
    public static final String DEADTIME = "deadTime";
    public static final String TIMESEND = "timeSend";
    public static final String XID = "xId";

    /**
     * id = true makes messageId the primary key. It is a long, so an object whose key was never
     * set carries 0.
     */
    @DatabaseField(columnName = ID, id = true)
    private long messageId;// 主键ID
    @DatabaseField(columnName = TYPE)
    private int type;
    @DatabaseField(columnName = CONTENT)
    private String content;// 推送消息内容
    @DatabaseField(columnName = FROMUSERID)
    private String fromUserId;// 发送者id
    @DatabaseField(columnName = FROMUSERNAME)
    private String fromUserName;// 发送者用户名
    @DatabaseField(columnName = TOUSERID)
    private String userId;
    @DatabaseField(columnName = TOUSERNAME)
    private String userName;
    /**
     * isRead starts false. Its accessors use a get prefix (getIsRead, setIsRead) rather than is.
     */
    @DatabaseField(columnName = ISREAD)
    private boolean isRead = false;// 是否已读
    @DatabaseField(columnName = TIMESEND)
    private long timeSend;// 消息发送时间
    @DatabaseField(columnName = DEADTIME)
    private long deadTime;// 过期时间
    @DatabaseField(columnName = XID)
    private long xId;
    private int appId;
    /**
     * Also held only in memory; it starts false.
     */
    private boolean isSelect = false;

    public int getAppId()
    {
        return appId;
    }

    public String getContent()
    {
        return content;
    }

    public long getDeadTime()
    {
        return deadTime;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }

    public String getFromUserName()
    {
        return fromUserName;
    }

    public boolean getIsRead()
    {
        return isRead;
    }

    public boolean getIsSelect()
    {
        return isSelect;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public long getTimeSend()
    {
        return timeSend;
    }

    public int getType()
    {
        return type;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public long getxId()
    {
        return xId;
    }

    public void setAppId(int appId)
    {
        this.appId = appId;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setDeadTime(long deadTime)
    {
        this.deadTime = deadTime;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName)
    {
        this.fromUserName = fromUserName;
    }

    public void setIsRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    /**
     * The parameter is named select, so the field is assigned without this.
     */
    public void setIsSelect(boolean select)
    {
        isSelect = select;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    public void setTimeSend(long timeSend)
    {
        this.timeSend = timeSend;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setxId(long xId)
    {
        this.xId = xId;
    }

    /**
     * Builds the text by concatenation. String fields are wrapped in single quotes, so null prints
     * as 'null' and an empty value as ''. Numbers and booleans print bare. For example, messageId
     * 5 with content "hi" and everything else unset gives PushMessage{messageId=5, type=0,
     * content='hi', fromUserId='null', ...}.
     */
    @Override
    public String toString()
    {
        return "PushMessage{" +
                "messageId=" + messageId +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", isRead=" + isRead +
                ", timeSend=" + timeSend +
                ", deadTime=" + deadTime +
                ", xId=" + xId +
                ", appId=" + appId +
                ", isSelect=" + isSelect +
                '}';
    }
}
