/*
 * Holds the data describing a shared item: a name, a description, a URL, an int state and a
 * goodsId kept in a long. Each value is stored and returned as given, with no check on the URL or
 * the id.
 */
package com.zalmeren.eClass.bean.message;

public class SharedJumpInfo {
    private String description;
    private long goodsId;
    private String name;
    private int state;
    private String url;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
