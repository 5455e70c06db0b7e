/*
 * A ViewPager whose dragging can be limited: with scrolling turned off, touch moves going right
 * are swallowed before the pager sees them, while leftward moves and other events still reach it.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager不可以滑动切换
 *
 */
public class CanotSlidingViewpager extends ViewPager {
    /**
     * True by default, so it acts as a normal ViewPager until setScrollble(false) is called.
     */
    private boolean isCanScroll = true;

    public CanotSlidingViewpager(Context context) {
        super(context);
    }

    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.isCanScroll = scrollble;
    }

    public boolean isScrollble() {
        return this.isCanScroll;
    }

    private float beforeX;

    //滑动只允许向右切换
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currX = ev.getX() - beforeX;
                    // beforeX is not updated on a swallowed move. After a down at x=100, moves to
                    // 130 and then 110 are both swallowed, and only a move to 100 or less passes
                    // through and resets the reference.
                    if (currX > 0) {
                        return true;
                    } else {
                        beforeX = ev.getX();
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

    }
}
