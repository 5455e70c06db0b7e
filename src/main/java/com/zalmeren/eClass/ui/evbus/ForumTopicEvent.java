/*
 * A plain mutable event for sharing a forum topic. The sender fills it through setters and the
 * receiver reads the same fields back through getters. It holds a View reference alongside string
 * details of the topic: content, block and poster names, time, image and head addresses, and two
 * ids.
 */
package com.zalmeren.eClass.ui.evbus;

import android.view.View;

/**
 * 论坛帖子分享: the forum page asks to share a topic. It carries the web view of the page and
 * the topic's details for the share window.
 */
public class ForumTopicEvent {
    private View view;
    /**
     * Every field starts as null and is set independently; nothing here requires or checks any of
     * them.
     */
    private String content;
    private String blockName;
    private String posterName;
    private String time;
    private String firstImg;
    private String headUrl;
    private String bbsId;
    private String shareId;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFirstImg() {
        return firstImg;
    }

    public void setFirstImg(String firstImg) {
        this.firstImg = firstImg;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}
