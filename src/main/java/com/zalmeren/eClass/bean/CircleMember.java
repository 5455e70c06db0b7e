package com.zalmeren.eClass.bean;

public class CircleMember {
    public static class UserListBean {
    }
}
