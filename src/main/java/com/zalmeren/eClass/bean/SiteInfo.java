package com.zalmeren.eClass.bean;

public class SiteInfo {
    public static class SignInBean {
    }
}
