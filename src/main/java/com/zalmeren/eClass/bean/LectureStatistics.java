/*
 * Holds a statistics result as plain state: a list of LogListBean rows plus one TotalBean with two
 * aggregate counts. No method computes or checks anything, and each getter returns the field as
 * last set. The two nested static classes can be built on their own, without an outer instance. A
 * new instance reports a null list and a null total until both setters run, so callers reading
 * getTotal() before setTotal() must handle null.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class LectureStatistics {

    /**
     * Starts null and has no empty-list default, so iterating it before setLogList has run throws
     * NullPointerException.
     */
    private List<LogListBean> logList;
    private TotalBean total;

    /**
     * Returns the stored reference itself, so adding to or removing from the returned list changes
     * this object's contents.
     */
    public List<LogListBean> getLogList() {
        return logList;
    }

    public TotalBean getTotal() {
        return total;
    }

    public void setLogList(List<LogListBean> logList) {
        this.logList = logList;
    }

    public void setTotal(TotalBean total) {
        this.total = total;
    }

    /**
     * One row of the list. Every int field starts at 0 and each String at null, so an unset count
     * cannot be told apart from a real zero.
     */
    public static class LogListBean {
        /**
         * An int, not a boolean, so any value may be stored here; nothing limits it to 0 or 1.
         */
        private int isDelete;
        private int joinTotal;
        private int lectureId;
        private int liveId;
        private int liveNum;
        private int livePass;
        private String name;
        private int pass;
        private int regNum;
        private int replayNum;
        private int replayPass;
        /**
         * The only long field in the row, so it can hold values beyond the int maximum of
         * 2147483647, which would overflow the neighbouring int counts.
         */
        private long startTime;
        private int type;
        private int userId;
        private String username;

        public int getIsDelete() {
            return isDelete;
        }

        public int getJoinTotal() {
            return joinTotal;
        }

        public int getLectureId() {
            return lectureId;
        }

        public int getLiveId() {
            return liveId;
        }

        public int getLiveNum() {
            return liveNum;
        }

        public int getLivePass() {
            return livePass;
        }

        public String getName() {
            return name;
        }

        public int getPass() {
            return pass;
        }

        public int getRegNum() {
            return regNum;
        }

        public int getReplayNum() {
            return replayNum;
        }

        public int getReplayPass() {
            return replayPass;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getType() {
            return type;
        }

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setJoinTotal(int joinTotal) {
            this.joinTotal = joinTotal;
        }

        public void setLectureId(int lectureId) {
            this.lectureId = lectureId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public void setLiveNum(int liveNum) {
            this.liveNum = liveNum;
        }

        public void setLivePass(int livePass) {
            this.livePass = livePass;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPass(int pass) {
            this.pass = pass;
        }

        public void setRegNum(int regNum) {
            this.regNum = regNum;
        }

        public void setReplayNum(int replayNum) {
            this.replayNum = replayNum;
        }

        public void setReplayPass(int replayPass) {
            this.replayPass = replayPass;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * The totals are kept apart from the rows, and nothing here sums logList, so these two numbers
     * need not match the list's contents.
     */
    public static class TotalBean {
        private int lectureTotal;
        private int userTotal;

        public int getLectureTotal() {
            return lectureTotal;
        }

        public int getUserTotal() {
            return userTotal;
        }

        public void setLectureTotal(int lectureTotal) {
            this.lectureTotal = lectureTotal;
        }

        public void setUserTotal(int userTotal) {
            this.userTotal = userTotal;
        }
    }
}
