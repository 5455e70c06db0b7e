/*
 * Supplies temporary credentials to the OSS SDK. fetchToken POSTs the logged-in user's id and
 * access token to the STS URL, and parseToken turns the JSON reply into an OSSFederationToken
 * whose expiration is in epoch seconds. The result is cached with the user it was fetched for.
 * getFederationToken and ensureRemainingValidity test the cache without locking and, on a miss,
 * test again under the instance lock before fetching. A cached token is replaced when too little
 * lifetime remains or when another user is logged in.
 */
package com.zalmeren.eClass.oss;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.zalmeren.eClass.helper.LoginHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StsCredentialProvider extends OSSFederationCredentialProvider {

    private static final String TAG = "StsToken";

    // 过期前留出的缓冲时间(秒)
    private static final long REFRESH_AHEAD_SECONDS = 10 * 60;
    /**
     * Used for both the connect and the read phase; a timeout surfaces as an IOException that
     * fetchToken wraps in a ClientException.
     */
    private static final int HTTP_TIMEOUT_SECONDS = 15;

    private final OkHttpClient mHttpClient;
    private final String mStsServerUrl;

    /**
     * These are volatile so that the unlocked fast path sees a token another thread stored under
     * the lock. fetchToken stores the token first and mTokenUserId after it.
     */
    private volatile OSSFederationToken mCachedToken;
    private volatile String mTokenUserId;

    public StsCredentialProvider(String stsServerUrl) {
        mStsServerUrl = stsServerUrl;
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Fixed-margin check for the SDK-facing getters, so a token with under ten minutes left is
     * refetched early.
     */
    private boolean isValid(OSSFederationToken token) {
        return isUsable(token, REFRESH_AHEAD_SECONDS);
    }

    /**
     * A token is usable only if all four hold: its expiration is positive, at least
     * remainingSeconds are left, it was fetched for the user now logged in, and it is still the
     * cached token. For example, with
     * 500 s left and a margin of 600 s, it counts as unusable.
     */
    private boolean isUsable(OSSFederationToken token, long remainingSeconds) {
        if (token == null || token.getExpiration() <= 0) {
            return false;
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        // A difference exactly equal to the margin still passes, because only a strictly smaller
        // one is rejected.
        if (token.getExpiration() - nowSeconds < remainingSeconds) {
            return false;
        }
        // token 绑定了登录用户, 账号切换后旧 token 不可复用
        return TextUtils.equals(mTokenUserId, LoginHelper.getLoginUserId()) && token == mCachedToken;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        // The volatile is read once into a local, so the check and the returned value refer to the
        // same token even if another thread replaces the cache meanwhile.
        OSSFederationToken token = mCachedToken;
        if (isValid(token)) {
            return token;
        }
        // The second check under the lock lets a thread that waited while another one fetched
        // return that fresh token instead of fetching again.
        synchronized (this) {
            if (!isValid(mCachedToken)) {
                mCachedToken = fetchToken();
            }
            return mCachedToken;
        }
    }

    /**
     * Takes the same monitor that getFederationToken locks on a miss; Java monitors are reentrant,
     * so the nested lock does not block.
     */
    @Override
    public synchronized OSSFederationToken getValidFederationToken() throws ClientException {
        // 与 getFederationToken 相同: 用缓冲时间判断有效性
        return getFederationToken();
    }

    /**
     * 确保 token 的剩余有效期不少于 minRemainingSeconds
     */
    public void ensureRemainingValidity(long minRemainingSeconds) throws ClientException {
        // The margin comes from the caller: with 1200 s left and minRemainingSeconds of 1800, a
        // new token is fetched here, although getFederationToken with its 600 s margin would still
        // return the old one.
        if (isUsable(mCachedToken, minRemainingSeconds)) {
            return;
        }
        synchronized (this) {
            if (!isUsable(mCachedToken, minRemainingSeconds)) {
                mCachedToken = fetchToken();
            }
        }
    }

    private OSSFederationToken fetchToken() throws ClientException {
        // The user id is captured before the request and recorded with the token, so isUsable can
        // later detect an account switch.
        String userId = LoginHelper.getLoginUserId();
        String accessToken = LoginHelper.getAccessToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            throw new ClientException("STS: user not logged in");
        }
        FormBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("token", accessToken)
                .build();
        Request request = new Request.Builder()
                .url(mStsServerUrl)
                .post(body)
                .build();
        Response response = null;
        try {
            response = mHttpClient.newCall(request).execute();
            // A non-2xx status becomes a ClientException carrying the code; the finally block
            // still closes the response.
            if (!response.isSuccessful()) {
                throw new ClientException("STS: server http code " + response.code());
            }
            String json = response.body().string();
            OSSFederationToken token = parseToken(json);
            mCachedToken = token;
            mTokenUserId = userId;
            long expiresIn = token.getExpiration() - System.currentTimeMillis() / 1000;
            Log.d(TAG, "fetch token ok, expires in " + expiresIn + "s");
            return token;
        } catch (IOException e) {
            // Only transport and body-read failures land here; parseToken already raises
            // ClientException, which passes through unchanged.
            throw new ClientException("STS: request failed", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private OSSFederationToken parseToken(String json) throws ClientException {
        try {
            JSONObject root = JSON.parseObject(json);
            // 兼容 { "data": {...} } 与 { ... } 两种返回结构
            JSONObject data = root.getJSONObject("data");
            // A data object that lacks AccessKeyId also falls back to the root, so the fields are
            // then read from the top level.
            if (data == null || data.getString("AccessKeyId") == null) {
                data = root;
            }
            String accessKeyId = data.getString("AccessKeyId");
            String accessKeySecret = data.getString("AccessKeySecret");
            String securityToken = data.getString("SecurityToken");
            String expiration = data.getString("Expiration");
            if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)
                    || TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(expiration)) {
                throw new ClientException("STS: response missing fields");
            }
            long expirationSeconds = parseExpirationSeconds(expiration);
            return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expirationSeconds);
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException("STS: parse response failed", e);
        }
    }

    private static long parseExpirationSeconds(String expiration) throws ParseException {
        // ISO-8601 UTC: yyyy-MM-ddTHH:mm:ssZ, 兼容可能存在的毫秒部分
        String expr = expiration.trim();
        if (expr.endsWith("Z")) {
            expr = expr.substring(0, expr.length() - 1);
        }
        // Strips a trailing fraction of one to three digits, e.g. "…T08:30:15.250" becomes
        // "…T08:30:15".
        expr = expr.replaceAll("\\.\\d{1,3}$", "");
        // A new formatter is built per call because SimpleDateFormat instances are not
        // thread-safe; Locale.US keeps parsing independent of the device locale.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = format.parse(expr);
        return date.getTime() / 1000;
    }
}
