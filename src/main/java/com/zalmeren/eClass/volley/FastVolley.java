package com.zalmeren.eClass.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. Requests are sent once (no retry, so a write is never repeated);
 * a default request may take 10 s, a short one 3 s. A request added with a tag can be cancelled
 * with all others of its tag.
 */
public class FastVolley {
    private static final int DEFAULT_TIMEOUT_MS = 10000;
    private static final int SHORT_TIMEOUT_MS = 3000;

    private final RequestQueue mRequestQueue;

    public FastVolley(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void addDefaultRequest(String tag, Request<?> request) {
        addRequest(tag, request, DEFAULT_TIMEOUT_MS);
    }

    public void addShortRequest(String tag, Request<?> request) {
        addRequest(tag, request, SHORT_TIMEOUT_MS);
    }

    private void addRequest(String tag, Request<?> request, int timeoutMs) {
        if (tag != null) {
            request.setTag(tag);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
