/*
 * Bean pairing an advertisement's path with a url, both strings that stay null until their setters
 * run.
 */
package com.zalmeren.eClass.bean;

public class Advertisement {
    private String path;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
