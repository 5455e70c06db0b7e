package com.zalmeren.eClass.bean;

public class SearchAll {
    public static class CircleListBean {
    }
    public static class LectureListBean {
    }
    public static class ThemeListBean {
    }
}
