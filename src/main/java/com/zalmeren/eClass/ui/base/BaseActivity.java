package com.zalmeren.eClass.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import java.util.HashSet;
import java.util.Set;

import com.android.volley.Request;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;

/**
 * Base of the app's screens: the logged-in user, the access token and the config, and the
 * requests that the screen sends (tagged with the screen, so they can be cancelled together).
 */
public abstract class BaseActivity extends FragmentActivity {
    public Context mContext;
    // 当前登录用户，未登录时为 null
    public User mLoginUser;
    public String mAccessToken;
    public long mExpiresIn;
    public AppConfig mConfig;
    // 日志的 tag
    protected final String TAG = getClass().getSimpleName();

    // 本界面发出的请求的 tag
    private final String mRequestTag = getClass().getName() + "@" + Integer.toHexString(hashCode());
    // 本界面发出的请求用到的所有 tag
    private final Set<String> mUsedTags = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mConfig = MyApplication.getInstance().getConfig();
        String userId = UserSp.getInstance(this).getUserId("");
        mLoginUser = UserDao.getInstance().getUserByUserId(userId);
        mAccessToken = UserSp.getInstance(this).getAccessToken("");
        mExpiresIn = UserSp.getInstance(this).getExpiresIn(0L);
    }

    @Override
    protected void onDestroy() {
        cancelAll();
        for (String tag : mUsedTags) {
            cancelAll(tag);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onHomeAsUp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action bar's up button; closes the screen unless a subclass handles it.
     */
    protected boolean onHomeAsUp() {
        finish();
        return true;
    }

    /**
     * A request that already carries a tag keeps it (so it can be cancelled by that tag);
     * otherwise it is tagged with this screen.
     */
    private String tagOf(Request<?> request) {
        String tag = request.getTag() instanceof String ? (String) request.getTag() : mRequestTag;
        mUsedTags.add(tag);
        return tag;
    }

    public void addDefaultRequest(Request<?> request) {
        MyApplication.getInstance().getFastVolley().addDefaultRequest(tagOf(request), request);
    }

    public void addShortRequest(Request<?> request) {
        MyApplication.getInstance().getFastVolley().addShortRequest(tagOf(request), request);
    }

    public void cancelAll(Object tag) {
        MyApplication.getInstance().getFastVolley().cancelAll(tag);
    }

    /**
     * Cancels the requests this screen sent under its own tag; those with a tag of their own are
     * cancelled by that tag, and all of them when the screen is destroyed.
     */
    public void cancelAll() {
        cancelAll(mRequestTag);
    }
}
