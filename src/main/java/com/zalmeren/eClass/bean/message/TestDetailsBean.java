/*
 * Models a test summary in three nested levels. TestDetailsBean holds two long time figures and
 * the join and submit counts. Each ItemListBean in itemList is one question with its title, type
 * and correct-answer string. Each OptionsBean is one choice with its text, item, id, position and
 * an int percent. A caller walks itemList, then each item's options. Nothing here is computed;
 * every count and percent arrives already filled.
 */
package com.zalmeren.eClass.bean.message;

import java.util.List;

public class TestDetailsBean {
    private long examDuration;
    private List<ItemListBean> itemList;
    /**
     * joinNum and submitNum are separate counts, and nothing makes submitNum at most joinNum. A
     * ratio such as 8 of 10 submitted (80%) must be computed and bounded by the caller. A joinNum
     * of 0 must be handled first, since int division by zero throws ArithmeticException.
     */
    private int joinNum;
    private int submitNum;
    private long testTotalTime;

    public long getExamDuration() {
        return examDuration;
    }

    public void setExamDuration(long examDuration) {
        this.examDuration = examDuration;
    }

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemListBean> itemList) {
        this.itemList = itemList;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public long getTestTotalTime() {
        return testTotalTime;
    }

    public void setTestTotalTime(long testTotalTime) {
        this.testTotalTime = testTotalTime;
    }

    public static class ItemListBean {
        /**
         * A single String rather than a list, so callers must split or parse it before comparing
         * it against the options.
         */
        private String correctList;
        private String itemTitle;
        private String itemType;
        private List<OptionsBean> options;

        public String getCorrectList() {
            return correctList;
        }

        public void setCorrectList(String correctList) {
            this.correctList = correctList;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public static class OptionsBean {
            private String content;
            private String item;
            private String optionId;
            /**
             * An int, so fractional shares cannot be held, and nothing here makes one item's
             * option percents sum to 100.
             */
            private int percent;
            private int position;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getItem() {
                return item;
            }

            public void setItem(String item) {
                this.item = item;
            }

            public String getOptionId() {
                return optionId;
            }

            public void setOptionId(String optionId) {
                this.optionId = optionId;
            }

            public int getPercent() {
                return percent;
            }

            public void setPercent(int percent) {
                this.percent = percent;
            }

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }
    }
}
