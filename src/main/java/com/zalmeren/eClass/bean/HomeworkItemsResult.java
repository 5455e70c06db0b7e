package com.zalmeren.eClass.bean;

public class HomeworkItemsResult {
    public static class ItemBean {
    }
}
