/*
 * Callbacks shared by the JSON and raw response handlers: progress and failure.
 */
package com.zalmeren.eClass.myokhttp.response;

public interface IResponseHandler {

    void onProgress(long currentBytes, long totalBytes);

    void onFailure(int statusCode, String error_msg);
}
