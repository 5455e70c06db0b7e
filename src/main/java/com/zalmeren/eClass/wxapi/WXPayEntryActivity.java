/*
 * Receives the intents that the WeChat SDK delivers to this activity and routes them to the shared
 * IWXAPI, with this activity as the event handler. Both the launch intent in onCreate and later
 * ones in onNewIntent go through handleIntent. The SDK then calls onResp. Only a type-5 response,
 * marked as a pay response, is acted on: it broadcasts a boolean pay result and closes the
 * activity.
 */
package com.zalmeren.eClass.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "mjnMicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    /**
     * Sends action "action.pay.result" with extra "payResult" to any registered receiver, then
     * finishes, so each handled pay response ends this screen.
     */
    private void broadcastPayResult(boolean result) {

        Intent intent = new Intent("action.pay.result");
        intent.putExtra("payResult", result);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The api field is set only here. onNewIntent relies on onCreate having run first.
        api = MyApplication.getInstance().getWxApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this delivery rather than
        // the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ",errStr:" + resp.errStr);

        // 5: WeChat pay response
        if (resp.getType() == 5) {
            // errCode 0 reports true. Any other value reports false. Responses of other types send
            // nothing and leave the activity open.
            if (resp.errCode == 0) {
                broadcastPayResult(true);
            } else {
                broadcastPayResult(false);
            }
        }
    }
}
