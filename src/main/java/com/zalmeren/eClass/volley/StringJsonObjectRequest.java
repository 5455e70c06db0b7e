package com.zalmeren.eClass.volley;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Posts its parameters as a form and parses the answer {resultCode, resultMsg, data, data2}
 * into an ObjectResult whose data is of the class given.
 */
public class StringJsonObjectRequest<T> extends Request<ObjectResult<T>> {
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
    protected Response<ObjectResult<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject jsonObject = JSON.parseObject(jsonString);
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
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ObjectResult<T> response) {
        mListener.onResponse(response);
    }

    public interface Listener<T> {
        void onResponse(ObjectResult<T> result);
    }
}
