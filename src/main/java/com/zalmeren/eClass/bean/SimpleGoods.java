package com.zalmeren.eClass.bean;

public class SimpleGoods {
    public static class RowsBean {
    }
}
