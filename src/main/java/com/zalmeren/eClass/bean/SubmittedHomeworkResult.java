package com.zalmeren.eClass.bean;

public class SubmittedHomeworkResult {
    public static class CorrectBean {
    }
    public static class UnCorrectBean {
    }
}
