/*
 * A ListView that shows a tappable footer row and asks its listener for the next page. Scroll
 * events reach this class first, through the listener it installs on the superclass: it records
 * the item count, checks for a stop at the bottom row, then forwards each event to the caller's
 * own listener. Both the scroll stop and the footer tap go through startLoadMore. The mPullLoading
 * flag it sets stays up until stopLoadMore, so the listener has to call stopLoadMore after each
 * onLoadMore before another load can start.
 */
package com.zalmeren.eClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;

/**
 * 只有上拉加载更多的列表(没有下拉刷新头部)，头部由页面自己 addHeaderView
 * <p>
 * The footer is added once, with the first setAdapter. Coming to rest at the bottom, or tapping
 * the footer, starts a load once load-more is enabled; it runs until stopLoadMore, and no second
 * load starts meanwhile.
 */
public class PullUpXListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOADING = 2;

    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private LinearLayout mFooterView;
    private TextView mFooterHintTv;
    /**
     * Records whether the footer shows the loading text, so resetFooterContent knows whether it
     * may replace the visible text right away.
     */
    private int mFooterState = STATE_NORMAL;
    private String mFooterContent;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * The total from the last onScroll, counting header and footer rows, so with the footer in
     * place the last position is the footer row itself.
     */
    private int mTotalItemCount;

    public PullUpXListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public PullUpXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public PullUpXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registers this class with the superclass; the overridden setOnScrollListener only stores
        // the caller's listener, and without this call no scroll events would arrive here.
        super.setOnScrollListener(this);
        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        // Converts 45 dp to pixels with rounding, e.g. density 1.5 gives 67.5 + 0.5 = 68.
        mFooterView.setMinimumHeight((int) (45 * context.getResources().getDisplayMetrics().density + 0.5f));
        mFooterHintTv = new TextView(context);
        mFooterHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Kept apart from the TextView so setFooterState can put the normal text back after a
        // load.
        mFooterContent = context.getString(R.string.xlistview_footer_hint_normal);
        mFooterHintTv.setText(mFooterContent);
        mFooterView.addView(mFooterHintTv);
        // 默认不开启加载更多
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // With null data and selectable false, the footer is not picked as a list item.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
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
            // Turning load-more on during a running load keeps the loading text instead of the
            // normal one.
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
     * 没有下拉刷新，只是与 XListView 调用一致
     */
    public void stopRefresh() {
    }

    /**
     * 停止加载更多，底部回到平常状态
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        // Runs even when no load was running, so the call then only restores the normal text.
        setFooterState(STATE_NORMAL);
    }

    /**
     * 设置底部平常状态显示的文字，如“已经全部加载完毕”
     */
    public void resetFooterContent(String content) {
        mFooterContent = content;
        // While loading, the new text is only stored, and stopLoadMore shows it later.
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
        // A second trigger during a load, from a tap or a scroll stop, returns here, so onLoadMore
        // is not called twice.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        // The flag and text are set before the callback, so a listener that calls stopLoadMore
        // inside onLoadMore leaves the footer in its normal state.
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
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

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not call super, which would replace this class as the real scroll listener.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && mTotalItemCount > 0
                && getLastVisiblePosition() == mTotalItemCount - 1) {
            // E.g. 20 rows plus the footer give 21 items, and coming to rest with position 20
            // visible starts a load; a count of 0 means no onScroll has arrived yet.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 加载更多的回调
     */
    public interface IXListViewListener {
        void onLoadMore();
    }
}
