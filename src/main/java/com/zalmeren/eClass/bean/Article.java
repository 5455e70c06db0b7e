package com.zalmeren.eClass.bean;

public class Article {
    public static class ArticleListBean {
    }
}
