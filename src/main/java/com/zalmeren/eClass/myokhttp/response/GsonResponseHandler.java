/*
 * Captures the response class of a handler subclass so that MyOkHttp can have Gson parse the body
 * into it and pass the object to onSuccess. Progress is ignored unless a subclass overrides
 * onProgress.
 */
package com.zalmeren.eClass.myokhttp.response;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 用于返回json并由Gson解析成对象的情况
 */
public abstract class GsonResponseHandler<T> implements IResponseHandler {
    private final Type mType;

    public GsonResponseHandler() {
        // Only a subclass that names a concrete type, like new
        // GsonResponseHandler<UploadFileResult>() {...}, has a parameterized superclass; a raw
        // subclass throws here.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    /**
     * 响应对象的类型
     */
    public final Type getType() {
        return mType;
    }

    /**
     * 进度回调
     *
     * @param currentBytes
     * @param totalBytes
     */
    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    /**
     * 请求成功回调
     *
     * @param statusCode 响应码
     * @param response   解析出的对象
     */
    public abstract void onSuccess(int statusCode, T response);
}
