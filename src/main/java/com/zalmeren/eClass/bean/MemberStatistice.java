/*
 * Holds two separate lists, logList and userList, each of its own nested bean type with name,
 * nickname or username and telephone strings. Nothing links an entry in one list to an entry in
 * the other.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class MemberStatistice {
    /**
     * Both lists are null until set, and the getters return the stored references, so a caller
     * changing a returned list changes this object.
     */
    private List<MemberStatistice.LogListBean> logList;
    private List<MemberStatistice.UserListBean> userList;

    public List<MemberStatistice.LogListBean> getLogList() {
        return logList;
    }

    public void setLogList(List<MemberStatistice.LogListBean> logList) {
        this.logList = logList;
    }

    public List<MemberStatistice.UserListBean> getUserList() {
        return userList;
    }

    public void setUserList(List<MemberStatistice.UserListBean> userList) {
        this.userList = userList;
    }

    /**
     * Static nested types need no outer MemberStatistice instance to be created.
     */
    public static class LogListBean {
        private String name;
        private String nickname;
        private String telephone;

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

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }
    }

    /**
     * Shares telephone with LogListBean but has username in place of name and nickname.
     */
    public static class UserListBean {
        private String telephone;
        private String username;

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
