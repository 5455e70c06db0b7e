/*
 * Adds no behaviour of its own: each of the three standard view constructors passes its arguments
 * straight to OrderSlidingTabLayout, so inflating it from XML works as it does for the parent.
 */
package com.zalmeren.eClass.slidingtablayout.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播间和自学页底部的标签栏：就是 OrderSlidingTabLayout，换了调用处用的名字。
 * ViewPager 的 adapter 实现的 SlidingTabLayout.TabItemName 是继承来的 OrderSlidingTabLayout.TabItemName。
 */
public class SlidingTabLayout extends OrderSlidingTabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
