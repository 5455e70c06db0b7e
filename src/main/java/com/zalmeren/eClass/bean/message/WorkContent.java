/*
 * Models a graded piece of work. WorkContent carries the totals: correct and error counts, a
 * double score, an int total score and pass line, a showAnalysis int and a rights string. It also
 * holds a list of ItemsBean. Each item is one question with its correct answers, a myAnswer text,
 * a myAnswerJSON text, int per-item scores and its options. This OptionsBean keeps only an option
 * id and its text. The totals and the per-item values are stored side by side and not derived from
 * one another, so callers must keep them consistent.
 */
package com.zalmeren.eClass.bean.message;

import java.util.List;

public class WorkContent {
    /**
     * correctCount and errorCount are independent and are not checked against the size of items.
     */
    private int correctCount;
    private int errorCount;
    private List<ItemsBean> items;
    /**
     * passLine is an int and score a double, and nothing here rounds score, so a test such as 59.5
     * >= 60 is false.
     */
    private int passLine;
    private String rights;
    /**
     * The only fractional value: per-item itemScore and myScore are ints, so summing item scores
     * cannot yield a half-point total.
     */
    private double score;
    /**
     * An int flag, not a boolean, defaulting to 0.
     */
    private int showAnalysis;
    private int totalScore;

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public int getPassLine() {
        return passLine;
    }

    public void setPassLine(int passLine) {
        this.passLine = passLine;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getShowAnalysis() {
        return showAnalysis;
    }

    public void setShowAnalysis(int showAnalysis) {
        this.showAnalysis = showAnalysis;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public static class ItemsBean {
        private String analysis;
        private String answer;
        private String correctList;
        private int itemId;
        private int itemScore;
        private String itemTitle;
        private String itemType;
        private String myAnswer;
        /**
         * Kept beside myAnswer as a separate String; setting one does not update the other.
         */
        private String myAnswerJSON;
        private int myScore;
        /**
         * Uses the OptionsBean nested below, not the option type in TestDetailsBean, so option
         * objects cannot be shared between the two.
         */
        private List<WorkContent.ItemsBean.OptionsBean> options;
        private String remark;
        private int smallItemNum;
        /**
         * Shares its name with the outer totalScore but is a separate field for each item; no code
         * here makes the outer value their sum.
         */
        private int totalScore;
        private String upperTitle;

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getCorrectList() {
            return correctList;
        }

        public void setCorrectList(String correctList) {
            this.correctList = correctList;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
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

        public String getItemType() {
            return itemType;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public String getMyAnswer() {
            return myAnswer;
        }

        public void setMyAnswer(String myAnswer) {
            this.myAnswer = myAnswer;
        }

        public String getMyAnswerJSON() {
            return myAnswerJSON;
        }

        public void setMyAnswerJSON(String myAnswerJSON) {
            this.myAnswerJSON = myAnswerJSON;
        }

        public int getMyScore() {
            return myScore;
        }

        public void setMyScore(int myScore) {
            this.myScore = myScore;
        }

        public List<WorkContent.ItemsBean.OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<WorkContent.ItemsBean.OptionsBean> options) {
            this.options = options;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getSmallItemNum() {
            return smallItemNum;
        }

        public void setSmallItemNum(int smallItemNum) {
            this.smallItemNum = smallItemNum;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public String getUpperTitle() {
            return upperTitle;
        }

        public void setUpperTitle(String upperTitle) {
            this.upperTitle = upperTitle;
        }

        /**
         * Holds only optionId and content, with no percent or position.
         */
        public static class OptionsBean {
            private String content;
            private String optionId;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getOptionId() {
                return optionId;
            }

            public void setOptionId(String optionId) {
                this.optionId = optionId;
            }
        }
    }
}
