/*
 * Shows the details of one coupon template in two pager tabs, each a CouponDetailsFragment. Both
 * get the same templetId and differ only in their "type" argument: the first tab gets 2 and the
 * second gets 1. The share action opens a WxShareWindow built from the circle name, the circle
 * logo and the templetId passed in the launching intent.
 */
package com.zalmeren.eClass.ui.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailsActivity extends BaseActivity implements View.OnClickListener {
    private int mTempletId;

    private CouponDetailsFragment mStatisFragment;
    private CouponDetailsFragment mTableFragment;
    private String mCircleName;
    private String mCircleLogo;
    private MyViewPager mDetailsVp;
    private OrderSlidingTabLayout mTabLayout;

    private List<PagerItem> mTab =  new ArrayList<>();
    private WxShareWindow mWxShareWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);

        // templetId falls back to 0 when the extra is missing and is passed unchanged to both
        // fragments and to the share window. circleName and circleLogo are null if they are not
        // supplied.
        mTempletId = getIntent().getIntExtra("templetId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mCircleLogo = getIntent().getStringExtra("circleLogo");
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        titleTV.setText(R.string.coupon_details);

        // The rl_check_state area is made visible and relabelled so it works as the share button
        // handled in onClick.
        RelativeLayout shareRL = (RelativeLayout) findViewById(R.id.rl_check_state);
        shareRL.setVisibility(View.VISIBLE);
        shareRL.setOnClickListener(this);
        TextView shareTV = (TextView) findViewById(R.id.tv_check_state);
        shareTV.setText(R.string.coupon_share);

        mDetailsVp = (MyViewPager) findViewById(R.id.vp_details);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_details_tabbar);

        // Tab order follows insertion into mTab. Each fragment's arguments are set before the
        // adapter hands it to the pager.
        mStatisFragment = new CouponDetailsFragment();
        mTab.add(new PagerItem("图表", mStatisFragment));
        Bundle statisBundle = new Bundle();
        statisBundle.putInt("type", 2);
        statisBundle.putInt("templetId", mTempletId);
        mStatisFragment.setArguments(statisBundle);

        mTableFragment = new CouponDetailsFragment();
        mTab.add(new PagerItem("表格", mTableFragment));
        Bundle tableBundle = new Bundle();
        tableBundle.putInt("type", 1);
        tableBundle.putInt("templetId", mTempletId);
        mTableFragment.setArguments(tableBundle);

        mDetailsVp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Tabs are bound after the pager has its adapter, whose getTabName supplies their titles
        // from mTab.
        mTabLayout.setViewPager(mDetailsVp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;

            case R.id.rl_check_state:
                showWxShareWindow(v);
                break;

            default:
                break;
        }
    }

    /**
     * A new share window is built on every tap. It uses share type 5 and expands the logo path
     * into a full URL through StringUtils.getFullUrl.
     */
    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(5);
        mWxShareWindow.setShareNewCoupon(mCircleName, StringUtils.getFullUrl(mCircleLogo), mTempletId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Serves fragments and tab titles by position from mTab. Its count therefore matches the
     * number of PagerItems added in initView.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName{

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
