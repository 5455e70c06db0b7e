package com.zalmeren.eClass.bean;

public class CircleGroup {
    public static class SecondLevelCirclesBean {
        public static class ChildrenListBean {
        }
    }
}
