/*
 * Wraps a single search keyword string, which is null until setKeyword is called.
 */
package com.zalmeren.eClass.bean;

public class SearchBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
