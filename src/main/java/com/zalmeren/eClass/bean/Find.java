package com.zalmeren.eClass.bean;

public class Find {
    public static class Circle {
    }
    public static class Lecture {
        public static class ClassifyListBean {
        }
    }
    public static class Theme {
    }
}
