package com.zalmeren.eClass.volley;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts its parameters as a form and reads the answer as text. The text, an envelope
 * {resultCode, resultMsg, data, data2}, is parsed into an ObjectResult whose data is of the class given, and handed to the listener;
 * an answer that is no such envelope reaches the listener as null (Result.defaultParser reports
 * it as a data error).
 */
public class StringJsonObjectRequest<T> extends Request<String> {
    private final Listener<T> mListener;
    private final Class<T> mClazz;
    private final Map<String, String> mParams;

    public StringJsonObjectRequest(String url, ErrorListener errorListener, Listener<T> listener, Class<T> clazz,
                                   Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mClazz = clazz;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(parse(response));
    }

    /**
     * The answer as a result, or null when it is not an envelope or its data is not of the class.
     */
    ObjectResult<T> parse(String response) {
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            ObjectResult<T> result = new ObjectResult<T>();
            result.setResultCode(jsonObject.getIntValue(Result.RESULT_CODE));
            result.setResultMsg(jsonObject.getString(Result.RESULT_MSG));
            if (jsonObject.containsKey(Result.DATAEX)) {
                result.setDataEx(jsonObject.getString(Result.DATAEX));
            }
            String data = jsonObject.getString(Result.DATA);
            if (mClazz != Void.class && !TextUtils.isEmpty(data)) {
                if (mClazz == String.class) {
                    result.setData(mClazz.cast(data));
                } else {
                    result.setData(JSON.parseObject(data, mClazz));
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public interface Listener<T> {
        void onResponse(ObjectResult<T> result);
    }
}
