/*
 * Shows a centred load state built in code: a spinner above a hint line. showLoading, showFailed
 * and showSuccess switch between spinner plus text, text alone, and hiding the whole view, and
 * mIsFailed records whether failure is the current state. A tap calls the LoadingEvent set by
 * setLoadingEvent without changing state, so the callback has to call showLoading itself.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 数据加载状态：加载中(转圈)、加载失败(点击重试)、加载成功(隐藏)
 */
public class DataLoadView extends LinearLayout {
    private ProgressBar mProgressBar;
    private TextView mHintTv;
    private LoadingEvent mLoadingEvent;
    private boolean mIsFailed;

    public DataLoadView(Context context) {
        super(context);
        init(context);
    }

    public DataLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHintTv = new TextView(context);
        mHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintTv.setGravity(Gravity.CENTER);
        addView(mHintTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed load is retried by a tap.
                if (mIsFailed && mLoadingEvent != null) {
                    mLoadingEvent.load();
                }
            }
        });
        // A new view starts in the loading state and stays visible until showSuccess or showFailed
        // is called.
        showLoading();
    }

    public void setLoadingEvent(LoadingEvent loadingEvent) {
        mLoadingEvent = loadingEvent;
    }

    public void showLoading() {
        mIsFailed = false;
        // Visibility is set again because showSuccess hides the whole view, and the spinner again
        // because showFailed hides it.
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTv.setText("正在加载...");
    }

    public void showFailed() {
        mIsFailed = true;
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mHintTv.setText("加载失败，点击重试");
    }

    public void showSuccess() {
        // Clearing the flag means a tap on a hidden view after success can never trigger a reload.
        mIsFailed = false;
        setVisibility(View.GONE);
    }

    public interface LoadingEvent {
        void load();
    }
}
