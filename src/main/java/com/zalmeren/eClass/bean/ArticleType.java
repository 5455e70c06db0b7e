package com.zalmeren.eClass.bean;

public class ArticleType {
    public static class ArticleTypeListBean {
    }
}
