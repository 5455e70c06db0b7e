package com.zalmeren.eClass.bean;

public class MemberStatistice {
    public static class LogListBean {
    }
    public static class UserListBean {
    }
}
