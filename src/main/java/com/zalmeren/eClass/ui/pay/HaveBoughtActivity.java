/*
 * Shows the user's purchases in three swipeable tabs (lecture, topic and membership), each one a
 * BoughtFragment whose arguments tell it itemType 1, 2 or 3. The intent's itemId, hideCircle and
 * hideAll are passed only to the tab whose number matches the intent's itemType, so the default of
 * 0 passes them to no tab. mTab holds fragment and title pairs in tab order, and the inner adapter
 * reads both pages and tab names from it.
 */
package com.zalmeren.eClass.ui.pay;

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

public class HaveBoughtActivity extends BaseActivity implements View.OnClickListener {


    // 讲座、专题、会员的标签栏
    private OrderSlidingTabLayout mTabLayout;

    private ViewPager mViewPager;

    private BoughtFragment mLecutreFragment;

    private BoughtFragment mTopicFragment;

    private BoughtFragment mCircleFragment;

    // 用于存储fragment和对应标题的列表
    private List<PagerItem> mTab = new ArrayList<>();
    private TextView mTitleTv;

    private String mItemId;
    /**
     * Defaults to 0 when absent, which matches none of the three tabs, so no tab receives the item
     * filter.
     */
    private int mItemType;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_bought);
        mItemId = getIntent().getStringExtra("itemId");
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mItemType = getIntent().getIntExtra("itemType", 0);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("我的已购");
        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_order_tabbar);

        // The order of adding to mTab fixes the tab positions: 0 lecture, 1 topic, 2 membership.
        mLecutreFragment = new BoughtFragment();
        mTab.add(new PagerItem("讲座", mLecutreFragment));
        Bundle lBundle = new Bundle();
        lBundle.putInt("itemType", 1);
        // Example: with itemType 2, only the topic tab's bundle gets itemId and the hide flags,
        // and the lecture and membership tabs get only their own itemType.
        if (mItemType == 1) {
            lBundle.putString("itemId", mItemId);
            lBundle.putBoolean("hideCircle", mIsHideCircle);
            lBundle.putBoolean("hideAll", mIsHideAll);
        }
        mLecutreFragment.setArguments(lBundle);

        mTopicFragment = new BoughtFragment();
        mTab.add(new PagerItem("专题", mTopicFragment));
        Bundle tBundle = new Bundle();
        tBundle.putInt("itemType", 2);
        if (mItemType == 2) {
            tBundle.putString("itemId", mItemId);
            tBundle.putBoolean("hideCircle", mIsHideCircle);
            tBundle.putBoolean("hideAll", mIsHideAll);
        }
        mTopicFragment.setArguments(tBundle);

        mCircleFragment = new BoughtFragment();
        mTab.add(new PagerItem("会员", mCircleFragment));
        Bundle cBundle = new Bundle();
        cBundle.putInt("itemType", 3);
        if (mItemType == 3) {
            cBundle.putString("itemId", mItemId);
            cBundle.putBoolean("hideCircle", mIsHideCircle);
            cBundle.putBoolean("hideAll", mIsHideAll);
        }
        mCircleFragment.setArguments(cBundle);

        // The adapter serves pages straight from mTab, so all three items must be added before
        // this line.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        mTabLayout.setViewPager(mViewPager);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * Supplies pages and tab titles from the same mTab entry for each position, which keeps every
     * title matched to its fragment.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements
            OrderSlidingTabLayout.TabItemName {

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
