/*
 * Holds a tree of content entries plus a trade flag and a source string. Each ContentListBean can
 * carry its own contentList of the same type, so entries nest to any depth. Code that walks the
 * tree has to recurse and handle a null list wherever none was set.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class Programme {
    private List<ContentListBean> contentList;
    private boolean isTrade;
    private String source;

    public List<ContentListBean> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentListBean> contentList) {
        this.contentList = contentList;
    }

    /**
     * The getter is named getIsTrade, so bean-style introspection sees a property called isTrade,
     * matching setIsTrade, rather than trade.
     */
    public boolean getIsTrade() {
        return isTrade;
    }

    public void setIsTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * One node of the tree; its children, its flag ints and its two id arrays are independent
     * fields, and nothing here ties liveIds to passLiveIds or to the children.
     */
    public static class ContentListBean {
        private String color;
        private String content;
        private List<ContentListBean> contentList;
        private int exitFlag;
        private int expandFlag;
        /**
         * Both id arrays are stored and returned by reference, so changing an element after
         * setLiveIds or getLiveIds changes the array this node holds.
         */
        private long[] liveIds;
        private long[] passLiveIds;
        private int searchFlag;
        private String title;
        /**
         * Written by both setOpen and setIsOpen, so a property named either open or isOpen ends up
         * in this one field, which isOpen reads.
         */
        private boolean open;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<ContentListBean> getContentList() {
            return contentList;
        }

        public void setContentList(List<ContentListBean> contentList) {
            this.contentList = contentList;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public int getExpandFlag() {
            return expandFlag;
        }

        public void setExpandFlag(int expandFlag) {
            this.expandFlag = expandFlag;
        }

        public long[] getLiveIds() {
            return liveIds;
        }

        public void setLiveIds(long[] liveIds) {
            this.liveIds = liveIds;
        }

        public long[] getPassLiveIds() {
            return passLiveIds;
        }

        public void setPassLiveIds(long[] passLiveIds) {
            this.passLiveIds = passLiveIds;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public void setIsOpen(boolean isOpen) {
            this.open = isOpen;
        }
    }
}
