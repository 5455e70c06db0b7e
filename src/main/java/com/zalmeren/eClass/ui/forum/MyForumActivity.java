/*
 * Hosts two ForumTopicFragment tabs, one for itemType 1 and one for itemType 2, in a pager, and
 * shows a share window whenever a fragment posts a ForumTopicEvent. The back button first closes
 * an open comment panel in either fragment and finishes the activity only when neither is
 * commenting. The activity stays registered on the default EventBus from onCreate to onDestroy.
 */
package com.zalmeren.eClass.ui.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.evbus.ForumTopicEvent;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class MyForumActivity extends BaseActivity {

    private List<PagerItem> mTab;
    private LinearLayout mWholeLl;
    private TextView mTitleTv;
    private MyViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;

    private ForumTopicFragment mCreatedForumFragment;
    private ForumTopicFragment mJoinForumFragment;

    /**
     * mTab must exist before onCreate, because initView fills it and the adapter reads it for the
     * count, the pages and the tab names.
     */
    public MyForumActivity() {
        mTab = new ArrayList<>();
    }

    private void initView() {
        mWholeLl = (LinearLayout) findViewById(R.id.ll_whole);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.forum);
        mViewPager = (MyViewPager) findViewById(R.id.vp_forum);
        mViewPager.setScanScroll(false);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_forum_tabbar);
        mCreatedForumFragment = new ForumTopicFragment();
        // The order of the adds fixes the tab order: the created list is page 0 and the joined
        // list is page 1.
        mTab.add(new PagerItem("我发起的话题", mCreatedForumFragment));
        Bundle createdB = new Bundle();
        createdB.putInt("itemType", 1);
        mCreatedForumFragment.setArguments(createdB);
        mJoinForumFragment = new ForumTopicFragment();
        mTab.add(new PagerItem("我参与的话题", mJoinForumFragment));
        Bundle joinB = new Bundle();
        joinB.putInt("itemType", 2);
        mJoinForumFragment.setArguments(joinB);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The created tab is checked first, so if both tabs were commenting, only its
                // panel closes on this press.
                if (mCreatedForumFragment.isCommenting()) {
                    mCreatedForumFragment.closeComment();
                } else if (mJoinForumFragment.isCommenting()) {
                    mJoinForumFragment.closeComment();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forum);

        initView();
        // Registering after initView means events are handled only once both fragments and
        // mWholeLl exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRefreshEvent(ForumTopicEvent event) {
        WxShareWindow wxShareWindow = new WxShareWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        });

        // An empty firstImg falls back to the poster's headUrl; for example, firstImg "" with
        // headUrl h.png shares h.png. The fragment clears omitted keys to "", so this comparison
        // is not given null from that path.
        wxShareWindow.setShareForum((TbsBridgeWebView) event.getView()
                ,event.getContent()
                ,event.getBlockName()
                ,event.getPosterName()
                ,event.getTime()
                ,event.getFirstImg().equals("") ? event.getHeadUrl() : event.getFirstImg()
                ,event.getBbsId()
                ,event.getShareId());
        wxShareWindow.setShareType(6);
        // The window is anchored to the root layout at bottom centre, with no offset.
        wxShareWindow.showAtLocation(mWholeLl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reads mTab on each call, so the pages and tab names follow the list's order and size.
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
        public String getTabName(int index) {
            return mTab.get(index).getTitle();
        }

    }
}
