package com.zalmeren.eClass.adapter;

/**
 * 已用通券和优惠券列表
 */
public class MyCouponUsedAdapter {
}
