/*
 * Wraps a list of per-item records: the outer object holds only the list, and each nested ItemBean
 * carries one item's ids, index, scores, titles, answer text and remark through plain getters and
 * setters.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class HomeworkItemsResult {
    /**
     * Null until setItemList runs; the getter hands back the same list reference, so changes a
     * caller makes to it show up in this object.
     */
    private List<ItemBean> itemList;

    public List<ItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemBean> itemList) {
        this.itemList = itemList;
    }

    /**
     * Static, so items can be created without an outer result object.
     */
    public static class ItemBean {
        private int itemId;
        /**
         * Nothing here keeps itemIndex unique or in step with itemId.
         */
        private int itemIndex;
        private int itemScore;
        private String itemTitle;
        private String myAnswer;
        /**
         * itemScore and myScore are separate ints; nothing here keeps myScore between 0 and
         * itemScore.
         */
        private int myScore;
        private String remark;
        private String upperTitle;

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemScore() {
            return itemScore;
        }

        public void setItemScore(int itemScore) {
            this.itemScore = itemScore;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public String getMyAnswer() {
            return myAnswer;
        }

        public void setMyAnswer(String myAnswer) {
            this.myAnswer = myAnswer;
        }

        public int getMyScore() {
            return myScore;
        }

        public void setMyScore(int myScore) {
            this.myScore = myScore;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUpperTitle() {
            return upperTitle;
        }

        public void setUpperTitle(String upperTitle) {
            this.upperTitle = upperTitle;
        }
    }
}
