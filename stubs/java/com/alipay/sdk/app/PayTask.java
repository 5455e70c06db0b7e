package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import o0.a_2;

/**
 * Stand-in for the Alipay SDK's payment task. There is no Alipay here: it answers unpaid. payV2
 * answers resultStatus "6001" (not paid), and payInterceptorWithUrl takes over no page, so the web
 * view goes on loading it itself. Only a test's own calls to setPayV2ResultForTest and
 * setAnswerForTest make it answer otherwise.
 */
public class PayTask {

    private static Map<String, String> sPayV2ResultForTest;
    private static a_2 sAnswerForTest;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (sPayV2ResultForTest != null) {
            return new HashMap<>(sPayV2ResultForTest);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        if (sAnswerForTest == null) {
            return false;
        }
        callback.onPayResult(sAnswerForTest);
        return true;
    }

    /** For tests only: what every later payV2 answers; null answers unpaid again. */
    public static void setPayV2ResultForTest(Map<String, String> result) {
        sPayV2ResultForTest = result;
    }

    /** For tests only: the result every later web page payment answers with; null answers unpaid again. */
    public static void setAnswerForTest(a_2 answer) {
        sAnswerForTest = answer;
    }
}
