package com.zalmeren.eClass.bean;

public class Voucher {
    public static class GoodBean {
    }
    public static class ListBean {
    }
}
