/*
 * A ListView that listens to its own scrolling. Whenever scrolling stops, it turns the first
 * visible row's offset into the index of the item nearest the middle and reports that index.
 * setPara must be called first, because both that index and setSelection depend on item height,
 * item count and blank height.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 竖向的图片选择条(录课)：选中的项停在正中间。第一项上方和最后一项下方各有 kong 高的空白
 * (由 adapter 画出)，所以第 i 项居中时列表正好滚动了 i * itemHeight。
 * 滚动停下时，离中间最近的项回调 onSelection；setSelection 把该项滚到中间
 */
public class SelectListView extends ListView implements AbsListView.OnScrollListener {
    private int mItemHeight;
    private int mSize;
    private int mKong;
    private MyScrollListener mScrollListener;

    public SelectListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public SelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * @param itemHeight 每项的高度(像素)
     * @param size       项数
     * @param kong       首尾空白的高度(像素)
     */
    public void setPara(int itemHeight, int size, int kong) {
        mItemHeight = itemHeight;
        mSize = size;
        mKong = kong;
    }

    public void setScrollListener(MyScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // 第一项的行里包括上方的空白
        setSelectionFromTop(position, position == 0 ? 0 : mKong);
    }

    /**
     * 当前离中间最近的项
     */
    private int getCenterItem() {
        View first = getChildAt(0);
        if (first == null || mItemHeight <= 0) {
            return 0;
        }
        int p = getFirstVisiblePosition();
        // Example with itemHeight 100 and kong 200: if row 3 is the first visible row with its top
        // at -40, the scroll is 200 + 300 + 40 = 540, which rounds to item 5.
        int scrollY = (p == 0 ? 0 : mKong + p * mItemHeight) - first.getTop();
        int index = Math.round(scrollY / (float) mItemHeight);
        return Math.max(0, Math.min(index, mSize - 1));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reports only when the list goes idle, so positions passed during a drag or fling are not
        // reported.
        if (scrollState == SCROLL_STATE_IDLE && mScrollListener != null && mSize > 0) {
            mScrollListener.onSelection(getCenterItem());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface MyScrollListener {
        void onSelection(int selectItem);
    }
}
