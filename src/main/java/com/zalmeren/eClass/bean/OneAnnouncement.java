/*
 * Holds a title, content and publish time through plain getters and setters; publishTime is a long
 * and the strings stay null until set.
 */
package com.zalmeren.eClass.bean;

public class OneAnnouncement {
    private String content;
    private long publishTime;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
