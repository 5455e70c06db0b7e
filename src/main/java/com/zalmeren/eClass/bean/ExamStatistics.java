package com.zalmeren.eClass.bean;

public class ExamStatistics {
    public static class ExamListBean {
    }
}
