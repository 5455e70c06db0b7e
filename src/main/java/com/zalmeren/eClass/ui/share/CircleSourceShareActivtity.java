/*
 * Builds a tabbed list of shared resources for one circle. onCreate reads the circle id from the
 * intent, wires the action bar and pager, then asks the server for the circle's resource types. A
 * valid, non-empty reply fills the type list and posts a message, so the tabs are built on the
 * handler's queue. Each tab is a ShareSourceFragment that carries the circle id and a type id. The
 * pager adapter reads the same fragment and title lists that the tab-building step fills. The back
 * button closes the screen, and the find entry opens SearchSourceActivity.
 */
package com.zalmeren.eClass.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleSlidingTabLayout;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleSourceShareActivtity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that tells the handler to build the tabs once the resource types have arrived.
     */
    private static final int MSG_INIT_TYPE_TAB = 100000;

    private CircleSlidingTabLayout mSlidingTabLayout;
    private ViewPager mShareListVp;
    private MyPagerAdapter mAdapter;

    /**
     * The adapter matches fragments and titles by index. Until initTab fills the list it is empty,
     * so the pager has no pages even though one default title exists.
     */
    private ArrayList<Fragment> mFragments = new ArrayList();
    private String[] mTitles = {"全部"};
    /**
     * Created in onCreate before the request is sent, so the response listener can append to it.
     */
    private List<SourceType> mSourceTypeList;
    /**
     * Set to -1 when the launching intent carries no circle id. It is forwarded unchanged to the
     * request and to every fragment.
     */
    private int mCircleId;

    /**
     * Runs tab building from the activity's message queue instead of directly inside the network
     * callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_TYPE_TAB:
                    initTab();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the access token and circle id to the resource-type endpoint. A network error shows
     * the network toast and a null result shows the data toast. A result that defaultParser
     * rejects, or a null or empty type list, leaves the tabs unbuilt. Valid types are appended to
     * mSourceTypeList, not swapped in.
     */
    private void getSourceType() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("circleId", String.valueOf(mCircleId));
        StringJsonArrayRequest<SourceType> stringJsonArrayRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_SOURCE_TYPE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<SourceType>() {
            @Override
            public void onResponse(ArrayResult<SourceType> rs) {
                if (rs == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean available = Result.defaultParser(mContext, rs, true);
                List<SourceType> sourceTypeList = rs.getData();
                if (available && sourceTypeList != null && sourceTypeList.size() > 0) {
                    mSourceTypeList.addAll(sourceTypeList);
                    mHandler.sendEmptyMessage(MSG_INIT_TYPE_TAB);
                }
            }
        }, SourceType.class, map);
        addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Makes one fragment per type, using the type's id as typeId and its name as the tab title.
     * With no types it falls back to a single "all" tab whose typeId is -1. For example, three
     * types give three fragments and three titles, and the tab strip is shown.
     */
    private void initTab() {
        Fragment fragment;
        Bundle bundle;
        int count = mSourceTypeList.size();
        if (count == 0) {
            fragment = new ShareSourceFragment();
            bundle = new Bundle();
            bundle.putInt("circleId", mCircleId);
            //全部tab请求typeId设置为-1
            bundle.putInt("typeId", -1);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            mTitles = new String[1];
            mTitles[0] = "全部";
        } else {
            mTitles = new String[mSourceTypeList.size()];
            for (int i = 0; i < count; i++) {
                SourceType sourceType = mSourceTypeList.get(i);
                fragment = new ShareSourceFragment();
                bundle = new Bundle();
                bundle.putInt("circleId", mCircleId);
                bundle.putInt("typeId", sourceType.getId());
                fragment.setArguments(bundle);
                mFragments.add(fragment);
                mTitles[i] = sourceType.getTypeName();
            }
        }
        mSlidingTabLayout.setViewPager(mShareListVp, mTitles, this, mFragments);
        mShareListVp.setCurrentItem(0);
        // A single tab leaves nothing to switch between, so the strip is hidden and only the pager
        // stays visible.
        if (mTitles.length > 1) {
            mSlidingTabLayout.setVisibility(View.VISIBLE);
        } else {
            mSlidingTabLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        View backLeftLl = findViewById(R.id.lv_img_btn_left);
        backLeftLl.setOnClickListener(this);

        TextView actionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        actionbarTitleTv.setText(getString(R.string.source_share));

        LinearLayout findCircleLL = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        findCircleLL.setVisibility(View.VISIBLE);
        findCircleLL.setOnClickListener(this);

        mSlidingTabLayout = (CircleSlidingTabLayout) findViewById(R.id.tl_share_title);
        mShareListVp = (ViewPager) findViewById(R.id.vp_share_list);

        // The adapter is attached while the fragment list is still empty. initTab fills that list
        // later, after the reply arrives.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mShareListVp.setAdapter(mAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_source_share);

        // The extra is read before getSourceType runs, because the request and every fragment
        // depend on it.
        mCircleId = getIntent().getIntExtra("circleId", -1);
        // Must exist before getSourceType, whose response listener appends to this list.
        mSourceTypeList = new ArrayList<>();

        initView();
        getSourceType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                startActivity(new Intent(this, SearchSourceActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Serves pages straight from mFragments and mTitles, so the page count and titles follow
     * whatever initTab stored. initTab keeps both arrays the same length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
