package com.zalmeren.eClass.bean.message;

public class TestDetailsBean {
    public static class ItemListBean {
        public static class OptionsBean {
        }
    }
}
