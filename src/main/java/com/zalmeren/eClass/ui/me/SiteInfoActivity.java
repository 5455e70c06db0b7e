/*
 * Shows one site's sign-in records as a paged pull-to-refresh list and opens a detail screen for a
 * tapped record. onCreate reads the site id, builds the list and fetches page 1. onRefresh and
 * onLoadMore post delayed runnables on mLoadHandler that call getSignInListEx, which adds each
 * accepted page to mSiteList, the list the adapter shows. isLoadingLectures keeps one page request
 * in flight at a time, mStartPageNo advances only when a non-empty page arrives, and isDownUpdate
 * makes the next such page replace the list.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.SiteAdapter;
import com.zalmeren.eClass.bean.SiteInfo;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.CircleFragment;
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
import java.util.Map;

public class SiteInfoActivity extends BaseActivity implements XListView.IXListViewListener, SiteAdapter.SiteListener {

    private TextView mTitle;
    private SiteAdapter<SiteInfo> mSiteAdapter;
    private XListView mSiteXLV;
    private Handler mLoadHandler;
    private List<SiteInfo> mSiteList;

    private int mStartPageNo = 1;// 当前页编号
    private boolean isLoadingLectures = false;// 是否正在加载数据
    private boolean isDownUpdate = false;
    private SimpleDateFormat mDateFormat;
    /**
     * Site id from the "id" extra, 0 when absent, sent as siteId on every page request.
     */
    private int id;

    /**
     * Requests page mStartPageNo of the site's records and returns at once if a request is still
     * pending, so overlapping refresh and load-more triggers never fetch twice. Every listener
     * path, including the null and error ones, clears isLoadingLectures, which is what lets later
     * calls through.
     */
    private void getSignInListEx() {
        if (isLoadingLectures) {
            return;
        }
        isLoadingLectures = true;

        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("siteId", String.valueOf(id));
        map.put("index", String.valueOf(mStartPageNo));
        map.put("rows", String.valueOf(CircleFragment.DEFAULT_SHOW_LECTURE_COUNT));

        StringJsonArrayRequest<SiteInfo> request =
                new StringJsonArrayRequest<>(
                        MyApplication.getInstance().getConfig().GET_SIGN_IN_LISTEX,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                isLoadingLectures = false;
                            }
                        },
                        new StringJsonArrayRequest.Listener<SiteInfo>() {

                            @Override
                            public void onResponse(ArrayResult<SiteInfo> response) {
                                if (response == null) {
                                    ToastUtil.showErrorData(mContext);
                                    isLoadingLectures = false;
                                    return;
                                }
                                boolean success = Result.defaultParser(mContext, response, true);
                                List<SiteInfo> users = response.getData();
                                // A failed or empty page leaves the list and page number unchanged
                                // and only shows the no-more-data footer. A pending isDownUpdate
                                // also stays set, so the old rows remain until a later non-empty
                                // page.
                                if (success && users != null && users.size() > 0) {
                                    if (isDownUpdate) {
                                        mSiteList.clear();
                                        isDownUpdate = false;
                                    }
                                    mSiteList.addAll(users);
                                    // A page shorter than rows means the server has run out. If
                                    // rows were 10, a reply of 10 items keeps the normal footer
                                    // and the next call asks for page 2, while a reply of 7 items
                                    // shows the no-more-data footer.
                                    if (users.size() == CircleFragment.DEFAULT_SHOW_LECTURE_COUNT) {
                                        mSiteXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    } else {
                                        mSiteXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    }
                                    mStartPageNo++;
                                } else {
                                    mSiteXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                }
                                mSiteAdapter.notifyDataSetChanged();
                                isLoadingLectures = false;
                            }

                        }, SiteInfo.class, map);
        addDefaultRequest(request);
    }

    private void initView() {

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.site_statistics);
        mSiteList = new ArrayList<>();
        mSiteAdapter = new SiteAdapter<>(this, mSiteList);
        mSiteAdapter.setSiteListener(this);
        mSiteXLV = (XListView) findViewById(R.id.lv_person_center);
        mSiteXLV.setAdapter(mSiteAdapter);
        mSiteXLV.setPullLoadEnable(true);
        mSiteXLV.setXListViewListener(this);
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mSiteXLV.setRefreshTime(updateTime);
        }
    }

    /**
     * Stops both list indicators and shows the time stored by the previous load, or now on first
     * use, then stores now for next time. The preference key is shared with SiteListActivity, so
     * loads on either screen update it. This runs right after the request is queued, not when the
     * response arrives.
     */
    private void onLoad() {
        mSiteXLV.stopRefresh();
        mSiteXLV.stopLoadMore();
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mSiteXLV.setRefreshTime(updateTime);
        } else {
            mSiteXLV.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onQRCode(int position) {

    }

    @Override
    public void onIntoInfo(int position) {
        Bundle bundle=new Bundle();
        // SiteNumInfoActivity reads this record back under the same "signIn" key.
        bundle.putSerializable("signIn",mSiteList.get(position));
        startActivity(new Intent(this,SiteNumInfoActivity.class).putExtras(bundle));
    }

    @Override
    public void onChangeState(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mLoadHandler = new Handler();
        // Created before initView and the first load because onLoad formats with it.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        id = getIntent().getIntExtra("id", 0);
        initView();
        getSignInListEx();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed refresh or load-more runnable still queued, so none calls
        // getSignInListEx or touches the list after the screen is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // After 1000 ms, once no load is in flight, this resets to page 1 and sets isDownUpdate,
        // so the next accepted page replaces the list instead of extending it.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadingLectures) {
                    // Retries every second while a page request is pending, so the reset of the
                    // page number and isDownUpdate never lands in the middle of a load.
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mSiteXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                isDownUpdate = true;
                getSignInListEx();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Keeps the current page number. If a request is still pending the fetch is skipped, but
        // onLoad still stops the load-more indicator.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSignInListEx();
                onLoad();
            }
        }, 1000);
    }
}
