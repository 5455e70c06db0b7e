/*
 * Holds an int total alongside a list of UserListBean entries, each with a long joinTime, a name,
 * a nickname and an int userId.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class CircleMember {
    /**
     * total is set on its own and is not derived from userList, so the two can differ, for example
     * total 40 with a list of 20 entries.
     */
    private int total;
    private List<CircleMember.UserListBean> userList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CircleMember.UserListBean> getUserList() {
        return userList;
    }

    public void setUserList(List<CircleMember.UserListBean> userList) {
        this.userList = userList;
    }

    public static class UserListBean {
        private long joinTime;
        private String name;
        /**
         * name and nickname are separate fields; neither falls back to the other when null.
         */
        private String nickname;
        private int userId;

        public long getJoinTime() {
            return joinTime;
        }

        public void setJoinTime(long joinTime) {
            this.joinTime = joinTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
