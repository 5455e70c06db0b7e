package com.zalmeren.eClass.bean.message;

public class WorkContent {
    public static class ItemsBean {
        public static class OptionsBean {
        }
    }
}
