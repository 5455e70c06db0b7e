/*
 * Holds a name and a sourceurl string; neither setter checks its value, so null or empty strings
 * are kept as given.
 */
package com.zalmeren.eClass.bean;

public class BgMusic {
    private String name;
    private String sourceurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }
}
