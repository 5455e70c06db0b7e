/*
 * Holds a single tag name behind a plain getter and setter.
 */
package com.zalmeren.eClass.bean;

public class Tag {
    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
