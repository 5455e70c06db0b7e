/*
 * Pairs an int resource id with a url string through plain getters and setters that store values
 * unchanged.
 */
package com.zalmeren.eClass.bean;

public class LectureCover {
    private int resId;
    private String url;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
