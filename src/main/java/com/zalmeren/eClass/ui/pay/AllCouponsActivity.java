/*
 * Shows the user's coupons in three swipeable tabs, unused, used and expired. Each tab is a
 * CouponUseStateFragment, and its "useType" argument of 1, 2 or 3 tells it which group to show.
 * mTab holds each tab's title and fragment in order, and the inner ViewPagerAdapter gives both the
 * pages and the tab names to the ViewPager and the OrderSlidingTabLayout. The footer link opens
 * CouponCenterActivity to get more coupons.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AllCouponsActivity extends BaseActivity implements View.OnClickListener {
    private CouponUseStateFragment mUnusedFragment;
    private CouponUseStateFragment mAlreadyUseFragment;
    private CouponUseStateFragment mOverdueFragment;
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    /**
     * The order of the adds in initView sets the tab order; the adapter reads the count, the pages
     * and the titles directly from this list.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_coupons);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.coupon);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.vp_all_coupon);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_coupon_tabbar);
        //未使用
        mUnusedFragment = new CouponUseStateFragment();
        // The unused tab gets "useType" 1, used gets 2 and expired gets 3, each set before the
        // pager attaches the fragment.
        mTab.add(new PagerItem("未使用", mUnusedFragment));
        Bundle unusedBundle = new Bundle();
        unusedBundle.putInt("useType", 1);
        mUnusedFragment.setArguments(unusedBundle);
        //已使用
        mAlreadyUseFragment = new CouponUseStateFragment();
        mTab.add(new PagerItem("已使用", mAlreadyUseFragment));
        Bundle alreadyUseBundle = new Bundle();
        alreadyUseBundle.putInt("useType", 2);
        mAlreadyUseFragment.setArguments(alreadyUseBundle);
        //已过期
        mOverdueFragment = new CouponUseStateFragment();
        mTab.add(new PagerItem("已过期", mOverdueFragment));
        Bundle overdueBundle = new Bundle();
        overdueBundle.putInt("useType", 3);
        mOverdueFragment.setArguments(overdueBundle);
        // The pager gets its adapter only after all three tabs are in mTab, and before the tab
        // layout is bound to it.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        findViewById(R.id.tv_get_more_coupons).setOnClickListener(this);
    }

    /**
     * 响应与用户交互的事件
     *
     * @param v 响应事件的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_get_more_coupons:
                startActivity(new Intent(this, CouponCenterActivity.class));
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps each page it creates in the FragmentManager, so getItem is called
     * for a position only when no fragment exists for it yet.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            // Each tab title comes from the same PagerItem as its page, so title and content stay
            // paired.
            return mTab.get(position).getTitle();
        }
    }
}
