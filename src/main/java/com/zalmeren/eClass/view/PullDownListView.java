/*
 * Adds a zero-height header to the list. While the first row is showing, the header grows at half
 * the finger's speed as the user drags down. Releasing past the threshold pins the header at that
 * height, sets mRefreshing and calls the listener. Touch tracking then stays off until
 * headerRefreshingCompleted clears the flag and collapses the header. Every event still reaches
 * the normal ListView handling, so the list scrolls as usual.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉加载更早内容的列表(聊天记录)：在顶部往下拉超过头部高度松手，头部显示“正在加载...”
 * 并回调 onHeaderRefreshing，直到 headerRefreshingCompleted；setNeedRefresh(false) 后不再下拉加载
 */
public class PullDownListView extends ListView {
    private TextView mHeaderView;
    private final int mHeaderHeight;
    private boolean mNeedRefresh = true;
    private boolean mRefreshing = false;
    private float mLastY = -1;
    private RefreshingListener mRefreshListener;

    public PullDownListView(Context context) {
        this(context, null);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp serves as both the release threshold and the pinned height, e.g. 120 px at density
        // 3.
        mHeaderHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderView.setTextColor(0xFF939393);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so tapping it does not count as clicking a row.
        addHeaderView(mHeaderView, null, false);
    }

    public void setRefreshListener(RefreshingListener listener) {
        mRefreshListener = listener;
    }

    /**
     * false: 没有更早的内容了，不再下拉加载
     */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
        if (!needRefresh) {
            setHeaderHeight(0);
        }
    }

    public void headerRefreshingCompleted() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        // Negative heights from an upward drag are clamped to zero.
        lp.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mNeedRefresh && !mRefreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // -1 marks that no start point is known, e.g. after a release. The first move
                    // then only records its position.
                    if (mLastY == -1) {
                        mLastY = ev.getRawY();
                    }
                    float deltaY = ev.getRawY() - mLastY;
                    mLastY = ev.getRawY();
                    int current = mHeaderView.getLayoutParams().height;
                    // The header grows only when pulling down at the top, but once it is open,
                    // upward moves shrink it too. With a 120 px threshold, pulling 300 px down
                    // gives a 150 px header, which is past the threshold, so the hint says to
                    // release.
                    if (getFirstVisiblePosition() == 0 && (current > 0 || deltaY > 0)) {
                        setHeaderHeight((int) (current + deltaY / 2));
                        mHeaderView.setText(mHeaderView.getLayoutParams().height > mHeaderHeight ? "松开加载更多" : "下拉加载更多");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mLastY = -1;
                    if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderView.setText("正在加载...");
                        if (mRefreshListener != null) {
                            mRefreshListener.onHeaderRefreshing();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface RefreshingListener {
        void onHeaderRefreshing();
    }
}
