/*
 * Holds a single url string, null until setUrl is called.
 */
package com.zalmeren.eClass.bean;

public class FaceBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
