/*
 * Shows the user's orders in three pager tabs, each an AllOrdersFragment told which orders to show
 * through an int "payState" argument. initView fills mTab in display order, All, Pending payment,
 * Completed, with payState values 2, 0 and 1, so a tab's position is not its payState. The inner
 * ViewPagerAdapter reads each page's fragment and title from mTab, so the order of the adds sets
 * the tab order and the page count.
 */
package com.zalmeren.eClass.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 *
 *     部分说明
 *         1.默认显示用户的所有订单
 *         2.按照未付款，已完成进行分类
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener {

    // 定义3种类型
    public static final int NO_PAY = 0;
    /**
     * These values are passed to the fragments as "payState", one per tab.
     */
    public static final int PAY_FINISH = 1;
    public static final int ALL_ORDERS = 2;

    private TextView mTitleTv;

    private MyViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;

    // 对应各个页面之间的切换
    private AllOrdersFragment mAllFragment, mNoPayFragment, mFinishFragment;

    // 定义当前界面的页面数
    private List<PagerItem> mTab = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        initView();

    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("我的订单");

        mViewPager = (MyViewPager) findViewById(R.id.vp_order);
        mViewPager.setScanScroll(false);

        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_order_tabbar);

        mAllFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("全部", mAllFragment));
        Bundle allBundle = new Bundle();
        allBundle.putInt("payState", ALL_ORDERS);
        // Arguments are set on each fragment before the adapter is created and hands the fragments
        // to the pager.
        mAllFragment.setArguments(allBundle);

        mNoPayFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("待付款", mNoPayFragment));
        Bundle eventBundle = new Bundle();
        eventBundle.putInt("payState", NO_PAY);
        mNoPayFragment.setArguments(eventBundle);

        mFinishFragment = new AllOrdersFragment();
        mTab.add(new PagerItem("已完成", mFinishFragment));
        Bundle discussBundle = new Bundle();
        discussBundle.putInt("payState", PAY_FINISH);
        mFinishFragment.setArguments(discussBundle);

        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab layout is attached after the adapter is set, so the pager it receives already
        // has its pages and its tab names.
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left :
                finish();
                break;
        }
    }

    /**
     * Serves pages and tab titles from mTab by position; it also implements the tab layout's
     * TabItemName so titles come from the same PagerItem as the fragment.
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
            return mTab.get(position).getTitle();
        }
    }
}
