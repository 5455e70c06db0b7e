/*
 * Shows a horizontally scrolling row of text tabs bound to a ViewPager. setViewPager installs an
 * adapter over the given fragments and titles, then builds one TextView per page; tapping a tab
 * sets the pager's item. The pager's page listener stores the index in mCurrentTab, which the tab
 * coloring, the centring scroll and the underline drawn in onDraw all read.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 可横向滚动的标签栏(资源分享的分类)：每个标题一个标签，
 * 点标签切换页面，选中的标签为绿色并带底部指示条，且滚动到可见处
 */
public class CircleSlidingTabLayout extends HorizontalScrollView {
    /**
     * Selected tabs and the indicator use the first color; the rest use the second.
     */
    private static final int COLOR_SELECTED = 0xFF2BB38A;
    private static final int COLOR_NORMAL = 0xFF434343;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Index of the selected page; getChildAt returns null when it lies outside the tab row, which
     * the scrolling and drawing code checks.
     */
    private int mCurrentTab;

    public CircleSlidingTabLayout(Context context) {
        this(context, null);
    }

    public CircleSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the full width when the tabs are too few to
        // scroll.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator bar would never appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives the pager its own adapter over these fragments (the titles label them, index for
     * index) and builds one tab per title.
     */
    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager不能为空");
        }
        // Titles are checked before anything is stored; an empty title list or a count mismatch
        // throws before any state changes.
        if (titles == null || titles.length == 0 || titles.length != fragments.size()) {
            throw new IllegalStateException("标题数与页面数不一致");
        }
        mViewPager = viewPager;
        // The adapter uses the activity's support fragment manager to add and attach the
        // fragments.
        mViewPager.setAdapter(new InnerPagerAdapter(fa.getSupportFragmentManager(), fragments, titles));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs whenever the page changes, from a tap or a swipe, so color, indicator and
                // scroll stay in step with the pager.
                mCurrentTab = position;
                updateTabSelection();
                scrollToCurrentTab();
            }
        });
        // Tabs are built only after the adapter is set, since their count and titles come from it.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Clearing old tabs first means a rebuild never leaves duplicates.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(15), 0, dp(15), 0);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            // A final copy is captured, so each tab jumps to its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mCurrentTab = mViewPager.getCurrentItem();
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mCurrentTab ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // invalidate makes onDraw move the indicator to the new tab.
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // Centres the tab: left 300, width 100 and a 400-wide view scroll to 150; values below 0
        // or past the end are clamped by the scroll view.
        if (tab != null) {
            // 选中的标签放在中间
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * Serves fragments and titles by the same index; their lengths match because setViewPager
     * checked them.
     */
    private static class InnerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final String[] titles;

        InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        // The bar is 2dp tall at the bottom and inset 15dp each side to match the tab padding, so
        // it spans the text; onDraw draws in scrolled content coordinates, so it moves with the
        // tab.
        canvas.drawRect(tab.getLeft() + dp(15), height - dp(2), tab.getRight() - dp(15), height, mIndicatorPaint);
    }
}
