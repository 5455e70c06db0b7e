package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's message: id, type (101 text, 110 custom), status (1 sending,
 * 2 sent, 3 failed), sender, group, time and body.
 */
public class Message {
    /**
     * The SDK's message carries more fields than these, such as recvID and sessionType; this stub
     * keeps only the ones its managers set or read.
     */
    private String clientMsgID;
    private int contentType;
    private int status;
    private String sendID;
    private String senderNickname;
    private String groupID;
    private long sendTime;
    private TextElem textElem;
    private CustomElem customElem;

    Message(String clientMsgID, int contentType, TextElem textElem, CustomElem customElem) {
        this.clientMsgID = clientMsgID;
        this.contentType = contentType;
        this.textElem = textElem;
        this.customElem = customElem;
        this.status = 1;
    }

    public static Message text(String clientMsgID, String content) {
        return new Message(clientMsgID, 101, new TextElem(content), null);
    }

    public static Message custom(String clientMsgID, String data, String extension, String description) {
        return new Message(clientMsgID, 110, null, new CustomElem(data, extension, description));
    }

    public String getClientMsgID() {
        return clientMsgID;
    }

    public int getContentType() {
        return contentType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSendID() {
        return sendID;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public TextElem getTextElem() {
        return textElem;
    }

    public CustomElem getCustomElem() {
        return customElem;
    }

    @Override
    public String toString() {
        return "Message{clientMsgID=" + clientMsgID + ", contentType=" + contentType + ", status=" + status
                + ", sendID=" + sendID + ", groupID=" + groupID + "}";
    }
}
