package com.zalmeren.eClass.bean;

public class MyJoinedCircles {
    public static class SimpleCircle {
    }
}
