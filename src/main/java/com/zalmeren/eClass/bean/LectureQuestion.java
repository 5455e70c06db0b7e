/*
 * Holds one question's text, image url list, lock flag, ids and asker fields; each getter returns
 * its field and each setter replaces it, with no checks.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class LectureQuestion {
    /**
     * answertime is an int while asktime is a long; nothing here converts between them or checks
     * their order.
     */
    private int answertime;
    private long asktime;
    private String content;
    /**
     * The list reference is stored and returned as is, so a caller editing the returned list edits
     * this object's list; it is null until set.
     */
    private List<String> imgurl;
    private boolean islock;
    private int questionId;
    private String title;
    /**
     * userId is a String here, unlike the int questionId in this class.
     */
    private String userId;
    private String username;

    public int getAnswertime() {
        return answertime;
    }

    public void setAnswertime(int answertime) {
        this.answertime = answertime;
    }

    public long getAsktime() {
        return asktime;
    }

    public void setAsktime(long asktime) {
        this.asktime = asktime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgurl() {
        return imgurl;
    }

    public void setImgurl(List<String> imgurl) {
        this.imgurl = imgurl;
    }

    public boolean getIslock() {
        return islock;
    }

    public void setIslock(boolean islock) {
        this.islock = islock;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
