/*
 * Wraps a list of per-exam counts; each ExamListBean carries an exam id and name, a username and
 * four int counts: completeNum, passedNum, totalNum and uncorrectNum.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class ExamStatistics {
    /**
     * Null until setExamList runs; the stored reference is the caller's own list.
     */
    private List<ExamListBean> examList;

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public void setExamList(List<ExamListBean> examList) {
        this.examList = examList;
    }

    public static class ExamListBean {
        /**
         * The four counts are set one by one and nothing here keeps them consistent, so totalNum
         * is not checked against completeNum or passedNum.
         */
        private int completeNum;
        private int examId;
        private String examName;
        /**
         * A rate computed from these counts needs a cast before dividing: 12 passed of 30 total
         * gives 12 / 30 = 0 in int arithmetic, but 0.4 once one side is a double.
         */
        private int passedNum;
        private int totalNum;
        private int uncorrectNum;
        private String username;

        public int getCompleteNum() {
            return completeNum;
        }

        public void setCompleteNum(int completeNum) {
            this.completeNum = completeNum;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public int getPassedNum() {
            return passedNum;
        }

        public void setPassedNum(int passedNum) {
            this.passedNum = passedNum;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getUncorrectNum() {
            return uncorrectNum;
        }

        public void setUncorrectNum(int uncorrectNum) {
            this.uncorrectNum = uncorrectNum;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
