package com.zalmeren.eClass.bean;

public class Programme {
    public static class ContentListBean {
    }
}
