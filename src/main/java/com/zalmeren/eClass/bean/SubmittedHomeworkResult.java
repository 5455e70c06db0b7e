/*
 * Splits submitted homework into two lists of entries, each with its own count beside it. The
 * counts are fields separate from the lists, so nothing here keeps correctNum equal to
 * correctList.size(), and both must be set to keep them in step. The entry types differ: one
 * carries a double score, the other an int objScore plus a submission id and a user id.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class SubmittedHomeworkResult {
    private List<CorrectBean> correctList;
    /**
     * Starts at 0 and does not change when setCorrectList is called.
     */
    private int correctNum;
    private List<UnCorrectBean> unCorrectList;
    private int unCorrectNum;

    public List<CorrectBean> getCorrectList() {
        return correctList;
    }

    public void setCorrectList(List<CorrectBean> correctList) {
        this.correctList = correctList;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public List<UnCorrectBean> getUnCorrectList() {
        return unCorrectList;
    }

    public void setUnCorrectList(List<UnCorrectBean> unCorrectList) {
        this.unCorrectList = unCorrectList;
    }

    public int getUnCorrectNum() {
        return unCorrectNum;
    }

    public void setUnCorrectNum(int unCorrectNum) {
        this.unCorrectNum = unCorrectNum;
    }

    /**
     * score is a double, so a fractional value such as 7.5 is kept exactly; submitTime is a long.
     */
    public static class CorrectBean {
        private double score;
        private long submitTime;
        private String userName;

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * objScore is an int, so it holds only whole numbers, and casting 7.5 to int gives 7. Only
     * this entry type has submitId and userId.
     */
    public static class UnCorrectBean {
        private int objScore;
        private int submitId;
        private long submitTime;
        private int userId;
        private String userName;

        public int getObjScore() {
            return objScore;
        }

        public void setObjScore(int objScore) {
            this.objScore = objScore;
        }

        public int getSubmitId() {
            return submitId;
        }

        public void setSubmitId(int submitId) {
            this.submitId = submitId;
        }

        public long getSubmitTime() {
            return submitTime;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
