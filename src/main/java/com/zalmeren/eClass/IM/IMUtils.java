/*
 * Builds OpenIM messages through the shared client. One kind is a custom message whose data is a
 * JSON object with keys tp, ct, mt and st, which ChatPresenter parses back into an IMMessgeBean.
 * The other is a plain text message.
 */
package com.zalmeren.eClass.IM;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUtils {

    public static Message getCustomMessage(int type, String message, long mediaTime, long sendTime) {
        // If a put fails, the exception is printed and the message is still built from the keys
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tp", type); //通信方式
            jsonObject.put("ct", message); //通信内容
            jsonObject.put("mt", mediaTime); //多媒体时间
            jsonObject.put("st", sendTime); //发送时间
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text becomes the custom data, and the two other arguments are empty strings.
        Message msg = OpenIMClient.getInstance().messageManager.createCustomMessage(jsonObject.toString(),"","");
        return msg;
    }

    public static Message getTextMessage(String content) {
        Message msg = OpenIMClient.getInstance().messageManager.createTextMessage(content);
        return msg;
    }

}
