/*
 * Carries one request record: icon, name and replyName strings, an int requestId, a long
 * requestTime and an int result, each stored and returned without checks.
 */
package com.zalmeren.eClass.bean;

public class CircleCheckInfo {
    private String icon;
    private String name;
    private String replyName;
    private int requestId;
    private long requestTime;
    /**
     * Stored as a plain int, so any value is accepted; it is 0 before setResult runs.
     */
    private int result;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
