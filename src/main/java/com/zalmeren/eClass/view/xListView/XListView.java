/*
 * A ListView with a pull-down refresh header above its rows and the same bottom footer as the
 * load-more list. onTouchEvent turns each finger move into a change of the header's layout height,
 * damped by OFFSET_RADIO, and on release either starts a refresh or collapses the header; the
 * header's hint text follows that height. Scroll events are taken by the class itself and passed
 * on to the caller's listener after the bottom check. mPullRefreshing and mPullLoading are set
 * when a callback fires and cleared only by stopRefresh and stopLoadMore, which the listener must
 * call before the next one can start.
 */
package com.zalmeren.eClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * <p>
 * The refresh header is the list's first header, so rows start at position 1 (headers added with
 * addHeaderView come after it). The load-more footer is added once, with the first setAdapter.
 * Pulling the header down past its content height and letting go starts a refresh; coming to rest
 * at the bottom, or tapping the footer, starts a load once load-more is enabled. Each runs until
 * stopRefresh / stopLoadMore; while one runs, no second one starts.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_NORMAL = 0;
    /**
     * Used only for the header hint, never for the footer.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    // 下拉的阻尼
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 marks that no gesture is being tracked; it is set back to -1 on release or cancel.
     */
    private float mLastY = -1;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    // header
    private LinearLayout mHeaderView;
    private TextView mHeaderHintTv;
    private TextView mHeaderTimeTv;
    /**
     * In pixels, both the pull distance needed to refresh and the height the header keeps while
     * refreshing.
     */
    private int mHeaderHeight;
    /**
     * On by default, unlike load-more, which stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // footer
    private LinearLayout mFooterView;
    private TextView mFooterHintTv;
    private int mFooterState = STATE_NORMAL;
    private String mFooterContent;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        super.setOnScrollListener(this);
        mHeaderHeight = dp(60);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHintTv = new TextView(context);
        mHeaderHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHintTv.setText("下拉刷新");
        mHeaderTimeTv = new TextView(context);
        mHeaderTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderView.addView(mHeaderHintTv);
        mHeaderView.addView(mHeaderTimeTv);
        // 头部初始高度为0
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added in the constructor, before any adapter, with selectable false; its layout height
        // of 0 hides it until a pull.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinimumHeight(dp(45));
        mFooterHintTv = new TextView(context);
        mFooterHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterContent = context.getString(R.string.xlistview_footer_hint_normal);
        mFooterHintTv.setText(mFooterContent);
        mFooterView.addView(mFooterHintTv);
        // setPullLoadEnable replaces or removes this listener, and startLoadMore still checks
        // mEnablePullLoad.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // 默认不开启加载更多
        mFooterView.setVisibility(View.GONE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 60 dp at density 2.0 gives 120.5, which truncates to
        // 120.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses the header at once, so a half-pulled header does not stay open.
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 开启或关闭上拉加载更多；关闭时底部隐藏
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            // Re-enabling during a running load keeps the loading text.
            setFooterState(mPullLoading ? STATE_LOADING : STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        setHeaderState(STATE_NORMAL);
        // The header collapses at once, with no animation.
        setHeaderVisibleHeight(0);
    }

    /**
     * 停止加载更多，底部回到平常状态
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        setFooterState(STATE_NORMAL);
    }

    /**
     * 设置上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTimeTv.setText("最近更新：" + time);
    }

    /**
     * 设置底部平常状态显示的文字，如“已经全部加载完毕”
     */
    public void resetFooterContent(String content) {
        mFooterContent = content;
        if (mFooterState == STATE_NORMAL) {
            mFooterHintTv.setText(content);
        }
    }

    public void hideFooterHint() {
        mFooterHintTv.setVisibility(View.GONE);
    }

    public void showFooterHint() {
        mFooterHintTv.setVisibility(View.VISIBLE);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        // Its only caller, onTouchEvent, has already checked mEnablePullRefresh and
        // mPullRefreshing.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // The header stays at exactly mHeaderHeight while refreshing, because onTouchEvent skips
        // all resizing until stopRefresh.
        setHeaderVisibleHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void setHeaderState(int state) {
        if (state == STATE_READY) {
            mHeaderHintTv.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            mHeaderHintTv.setText("正在加载...");
        } else {
            mHeaderHintTv.setText("下拉刷新");
        }
    }

    private void setFooterState(int state) {
        mFooterState = state;
        if (state == STATE_LOADING) {
            mFooterHintTv.setText("正在加载...");
        } else {
            mFooterHintTv.setText(mFooterContent);
        }
    }

    private int getHeaderVisibleHeight() {
        // Always a pixel count of 0 or more, since every write goes through
        // setHeaderVisibleHeight.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // E.g. a header of 20 px moved by -30 would be -10 and is held at 0.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates toward zero, so with the 1.8 damping a 1 px move gives 0.55 and does
        // not change the height.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // With mHeaderHeight 120, a height of 121 shows the release hint and 120 the pull
            // hint.
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its first position, so a growing header pushes the rows down instead
        // of scrolling them away.
        setSelection(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A stream whose DOWN this method never saw then starts with a delta of 0 instead of one
        // measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls down only with the first position visible; once the header is open, upward
                // moves shrink it too.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项在顶部，头部下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    // E.g. released at 150 px with a threshold of 120, it refreshes; released at
                    // 100, the header collapses.
                    if (getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        // Every event still reaches the superclass, so normal scrolling and item clicks go on
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mTotalItemCount > 0
                && getLastVisiblePosition() == mTotalItemCount - 1) {
            // The total counts the refresh header and the footer, e.g. 10 rows give 12 items and
            // position 11, the footer, must be visible.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 记录总项数，用于判断是否到了底部
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called after the header has locked at its full height; stopRefresh ends the refresh.
         */
        void onRefresh();

        /**
         * stopLoadMore ends the load and lets the next one start.
         */
        void onLoadMore();
    }
}
