/*
 * Models a server reply as a result code, a message and an extra data string, with shared
 * constants for the reply keys and the known codes. defaultParser is the common check callers run
 * on a parsed Result. Code 1 passes. Both token codes log the message and broadcast a login
 * conflict through LoginHelper. Any other code, or a null result, fails, showing a toast only when
 * asked. toString serialises the object to JSON with fastjson.
 */
package com.zalmeren.eClass.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.LoginHelper;

public class Result {
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_MSG = "resultMsg";
    public static final String DATA = "data";
    public static final String DATAEX = "data2";

    public static final int CODE_ERROE = 0;
    public static final int CODE_SUCCESS = 1;

    public static final int CODE_ARGUMENT_ERROR1 = 1010101;
    public static final int CODE_ARGUMENT_ERROR2 = 1010102;

    public static final int CODE_ACCOUNT_INEXISTENCE = 1040101;//用户不存在
    public static final int CODE_ACCOUNT_ERROE = 1040102;

    public static final int CODE_INTERNAL_ERROR = 1020101;//服务器异常

    public static final int CODE_NO_TOKEN = 1030101;//token为空
    public static final int CODE_TOKEN_ERROR = 1030102;//token不正确

    /**
     * Defaults to 0, which equals CODE_ERROE, so a Result whose code was never set fails
     * defaultParser.
     */
    private int resultCode;
    private String resultMsg;
    private String dataEx = "";

    /**
     * Returns true only for CODE_SUCCESS. A null result or any other code returns false. Token
     * errors notify LoginHelper even when showTip is false, and a null context would throw as soon
     * as a toast or broadcast is attempted.
     */
    public static boolean defaultParser(Context context, Result result, boolean showTip) {
        if (result == null) {
            if (showTip) {
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        int resultCode = result.getResultCode();
        if (resultCode == Result.CODE_SUCCESS) {
            return true;
        } else if (resultCode == Result.CODE_NO_TOKEN) {
            Log.i("aaaa", "CODE_NO_TOKEN:" + result.getResultMsg());
            LoginHelper.broadcastConflict(context);
            return false;
        } else if (resultCode == Result.CODE_TOKEN_ERROR) {
            Log.i("aaaa", "CODE_TOKEN_ERROR:" + result.getResultMsg());
            LoginHelper.broadcastConflict(context);
            return false;
        } else if (showTip) {
            showResultToast(context, result);
            return false;
        } else {
            return false;
        }
    }

    private static void showResultToast(Context context, Result result) {
        // An empty or null message falls back to the data_exception string as a short toast. A
        // real message is shown as a long toast.
        if (TextUtils.isEmpty(result.resultMsg)) {
            Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, result.resultMsg, Toast.LENGTH_LONG).show();
        }
    }

    public String getDataEx() {
        return dataEx;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }


    public void setDataEx(String dataEx) {
        this.dataEx = dataEx;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the getters, so resultCode, resultMsg and dataEx appear in
        // the output.
        return JSON.toJSON(this).toString();
    }
}
