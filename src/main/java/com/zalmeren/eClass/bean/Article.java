/*
 * Holds a list of ArticleListBean entries; the outer class only wraps the list, and each nested
 * entry carries an int id, a name and two long values, createTime and viewTime.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class Article {
    /**
     * Null until setArticleList runs, and the getter returns this same reference, so every caller
     * shares one list.
     */
    private List<ArticleListBean> articleList;

    public List<ArticleListBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleListBean> articleList) {
        this.articleList = articleList;
    }

    public static class ArticleListBean {
        /**
         * Primitive fields start at 0, so an entry never given a value cannot be told apart from
         * one set to 0.
         */
        private long createTime;
        private int id;
        private String name;
        private long viewTime;

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getViewTime() {
            return viewTime;
        }

        public void setViewTime(long viewTime) {
            this.viewTime = viewTime;
        }
    }
}
