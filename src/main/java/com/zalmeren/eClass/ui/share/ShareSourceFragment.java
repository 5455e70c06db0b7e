/*
 * Shows a paged, pull-to-refresh list of shared items for one circle and, optionally, one type,
 * both read from the fragment arguments. loadData requests page mStartPageNo and appends the reply
 * to mShareSourceList, which the adapter displays. onRefresh resets the page to 1 and sets
 * mIsDownUpdate, so the reply replaces the list instead of extending it. mIsLoadingData keeps at
 * most one request in flight, and onLoad stops the list's refresh indicators and shows the
 * previous refresh time. Tapping a row opens ShareSourceDetailActivity for that item.
 */
package com.zalmeren.eClass.ui.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 分享课件列表
 */
@SuppressLint("ValidFragment")
public class ShareSourceFragment extends EasyFragment implements XListView.IXListViewListener {
    private BaseActivity mBaseActivity;
    private AppConfig mConfig;
    /**
     * Set by each newly created view and cleared in onDestroy only if it still points to this
     * fragment, so destroying an older instance does not clear a newer one.
     */
    private static ShareSourceFragment INSTANCE;

    private XListView mSharingSourceLv;
    private ShareSourceAdapter<ShareSource> mShareSourceAdapter;
    private List<ShareSource> mShareSourceList;
    private SimpleDateFormat mDateFormat;
    private Handler mLoadHandler;

    /**
     * 1-based page sent as "index"; set back to 1 by a refresh and advanced only after a
     * successful reply whose data list is non-null.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoadingData = false;
    /**
     * Set by onRefresh just before loading so the success callback clears the old rows before
     * adding page 1; every callback path resets it so a later load-more does not wipe the list.
     */
    private boolean mIsDownUpdate = false;
    private int mCircleId = 0;
    /**
     * Zero, which is also what getInt returns for an absent key, leaves typeId out of the request.
     */
    private int mTypeId = 0;

    /**
     * Filled from the display metrics before initView so the adapter is built with the real width.
     */
    private int mScreenWidth = 0;

    public ShareSourceFragment() {
    }

    // 初始化组件
    private void initView() {
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mShareSourceList = new ArrayList<ShareSource>();

        mShareSourceAdapter = new ShareSourceAdapter<ShareSource>(
                mBaseActivity, mShareSourceList, mScreenWidth);
        mSharingSourceLv = (XListView) findViewById(R.id.lv_sharing_source);
        mSharingSourceLv.setAdapter(mShareSourceAdapter);
        mSharingSourceLv.setPullLoadEnable(true);
        mSharingSourceLv.setXListViewListener(this);

        mSharingSourceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the list header, so rows are offset by one: tapping position 3
                // opens the item at index 2.
                if (position == 0) {
                    return;
                }

                ShareSource source = mShareSourceList.get(position - 1);
                if (source != null) {
                    Intent intent = new Intent(mBaseActivity,
                            ShareSourceDetailActivity.class);
                    intent.putExtra("shareTime", source.getSharTime());
                    intent.putExtra("sourceId", source.getId());
                    startActivity(intent);
                }
            }
        });
    }

    // 加载数据
    private void loadData() {
        // Only one request runs at a time; load-more triggers that arrive meanwhile are dropped,
        // and a refresh waits in onRefresh until the load is done.
        if (mIsLoadingData) {
            return;
        }
        // Set before the request is queued; the error path, the null-result path and the normal
        // reply path each clear it.
        mIsLoadingData = true;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", mBaseActivity.mAccessToken);
        map.put("circleId", String.valueOf(mCircleId));
        if (mTypeId > 0) {
            map.put("typeId", String.valueOf(mTypeId));
        }
        map.put("index", String.valueOf(mStartPageNo));
        // The page size doubles as the end-of-data test in the reply handler.
        map.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));

        StringJsonArrayRequest<ShareSource> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_SOURCE_SHARE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mIsDownUpdate) {
                            mIsDownUpdate = false;
                        }
                        mIsLoadingData = false;
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonArrayRequest.Listener<ShareSource>() {
            @Override
            public void onResponse(ArrayResult<ShareSource> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mBaseActivity);
                    mIsDownUpdate = false;
                    mIsLoadingData = false;
                    return;
                }
                // Only a result accepted here changes the list; otherwise the flags are still
                // cleared below.
                boolean isValid = Result.defaultParser(mBaseActivity,
                        result, true);
                if (isValid) {
                    if (mIsDownUpdate) {
                        mShareSourceList.clear();
                    }
                    List<ShareSource> list = result.getData();
                    if (list != null) {
                        mShareSourceList.addAll(list);
                        // With a page size of N, a reply of fewer than N items shows the
                        // no-more-data footer, while exactly N keeps the normal hint so another
                        // load-more can fetch the next page.
                        if (list.size() < HomeFragment.PAGE_SIZE) {
                            mSharingSourceLv
                                    .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        } else {
                            mSharingSourceLv
                                    .resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        // Not advanced when data is null, so the next load-more asks for the same
                        // page again.
                        mStartPageNo++;
                    } else {
                        mSharingSourceLv
                                .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }

                    mShareSourceAdapter.notifyDataSetChanged();
                }
                if (mIsDownUpdate) {
                    mIsDownUpdate = false;
                }
                mIsLoadingData = false;
            }
        }, ShareSource.class, map);

        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Runs right after loadData queues its request, not after the reply, so the indicators stop
     * before data arrives. It shows the time saved by the previous call, or the current time on
     * the first call when nothing is stored, and then saves the current time for next time.
     */
    private void onLoad() {
        mSharingSourceLv.stopRefresh();
        mSharingSourceLv.stopLoadMore();

        String update = SPUtils.get("share_course_update_time", "");
        if (update == null || update.isEmpty()) {
            mSharingSourceLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mSharingSourceLv.setRefreshTime(update);
        }
        SPUtils.put("share_course_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fr_source_share;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isNewCreate) {
        Bundle args = getArguments();
        // getArguments must be non-null here; missing keys read as 0.
        mCircleId = args.getInt("circleId");
        mTypeId = args.getInt("typeId");

        // Views are built and the first page loaded only on a new creation; a recreated view keeps
        // its list and page state.
        if (isNewCreate) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            mConfig = MyApplication.getInstance().getConfig();

            DisplayMetrics dm = new DisplayMetrics();
            mBaseActivity.getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            mScreenWidth = dm.widthPixels;

            initView();
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending delayed load and refresh runnables so they do not run after the fragment
        // is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    @Override
    public void onLoadMore() {
        // Waits one second, then loads the next page and stops the footer indicator.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh made while a load is in flight waits for it instead of being dropped.
                if (mIsLoadingData) {
                    // Re-posts itself every second until the running load clears the flag.
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mSharingSourceLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // The page reset and flag must be set before loadData so the request asks for page
                // 1 and its reply replaces the list.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadData();
                onLoad();
            }
        }, 1000);
    }

}
