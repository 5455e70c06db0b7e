/*
 * Builds a two-tab guide screen. Two UploadGuideFragment instances, one created with type
 * PHONE_GUIDE and one with PC_GUIDE, are stored with their titles in mTab. An inner
 * FragmentPagerAdapter reads mTab by position to supply pages and tab names to the ViewPager and
 * the sliding tab layout. Tab order follows insertion order, so the phone guide is index 0 and the
 * PC guide is index 1.
 */
package com.zalmeren.eClass.ui.createlive;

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

public class UploadGuideActivity extends BaseActivity {
    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<>();
    private UploadGuideFragment mPhoneGuideFragment;
    private UploadGuideFragment mPcGuideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_guide);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.doc_guide));
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.vp_guide);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_guide_tabbar);
        // Arguments are attached right after construction and before the adapter is set, so each
        // fragment already has its type when the pager first shows it.
        mPhoneGuideFragment = new UploadGuideFragment();
        mTab.add(new PagerItem(getString(R.string.use_phone_upload), mPhoneGuideFragment));
        Bundle phoneBundle = new Bundle();
        phoneBundle.putInt("type", UploadGuideFragment.PHONE_GUIDE);
        mPhoneGuideFragment.setArguments(phoneBundle);
        mPcGuideFragment = new UploadGuideFragment();
        mTab.add(new PagerItem(getString(R.string.use_pc_upload), mPcGuideFragment));
        Bundle pcBundle = new Bundle();
        pcBundle.putInt("type", UploadGuideFragment.PC_GUIDE);
        mPcGuideFragment.setArguments(pcBundle);
        // The adapter is built after both entries are added, so getCount reports 2 from the start.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

    }

    /**
     * Every method indexes mTab, so titles, fragments and page count always come from the same
     * list.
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
            // Returns the instances created in initView rather than new ones; FragmentPagerAdapter
            // calls this only when it has no fragment for that position yet.
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }
}
