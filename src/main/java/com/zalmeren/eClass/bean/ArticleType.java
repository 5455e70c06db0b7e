/*
 * Wraps a list of ArticleTypeListBean entries, each pairing an int id with a name; the outer class
 * does nothing beyond holding the list.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class ArticleType {
    private List<ArticleTypeListBean> typeList;

    public List<ArticleTypeListBean> getTypeList() {
        return typeList;
    }

    /**
     * Keeps the given list by reference; a null argument is stored as is and returned by
     * getTypeList.
     */
    public void setTypeList(List<ArticleTypeListBean> typeList) {
        this.typeList = typeList;
    }

    public static class ArticleTypeListBean {
        private int id;
        private String name;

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
    }
}
