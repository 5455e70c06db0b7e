package com.alipay.sdk.app;

import o0.a_2;

/**
 * Stand-in for the Alipay SDK's callback of a payment taken over from a web page.
 */
public interface H5PayCallback {
    void onPayResult(a_2 result);
}
