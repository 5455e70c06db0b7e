/*
 * Lists the user's sign-in sites page by page and lets each row open its QR code, open its sign-in
 * records or toggle its sign-in state. Paging works as in SiteInfoActivity: getSiteList is guarded
 * by isLoadingLectures, mStartPageNo advances only on non-empty pages, and isDownUpdate makes a
 * refresh replace the list. Pull-to-refresh and load-more run through delayed runnables on
 * mLoadHandler. Row actions arrive by position in mSiteList through the SiteAdapter.SiteListener
 * callbacks, and state toggles go through updateSite, which has its own in-flight flag.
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
import com.zalmeren.eClass.bean.SiteBean;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, SiteAdapter.SiteListener {

    private TextView mTitle;
    private SiteAdapter<SiteBean> mSiteAdapter;
    private XListView mSiteXLV;

    private Handler mLoadHandler;
    private List<SiteBean> mSiteList;

    private int mStartPageNo = 1;// 当前页编号
    private boolean isLoadingLectures = false;// 是否正在加载数据
    private boolean isDownUpdate = false;
    private SimpleDateFormat mDateFormat;
    /**
     * True while a state toggle request is pending; updateSite ignores further toggles until the
     * error or response listener clears it.
     */
    private boolean isSetSateting = false;

    /**
     * Same paging scheme as SiteInfoActivity. The "rows" sent must match the
     * full-page check in the response listener.
     */
    private void getSiteList() {
        if (isLoadingLectures) {
            return;
        }
        isLoadingLectures = true;

        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("index", String.valueOf(mStartPageNo));
        map.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonArrayRequest<SiteBean> request =
                new StringJsonArrayRequest<>(
                        MyApplication.getInstance().getConfig().GET_SITE_LIST,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                isLoadingLectures = false;
                            }
                        },
                        new StringJsonArrayRequest.Listener<SiteBean>() {

                            @Override
                            public void onResponse(ArrayResult<SiteBean> response) {
                                if (response == null) {
                                    ToastUtil.showErrorData(mContext);
                                    isLoadingLectures = false;
                                    return;
                                }
                                boolean success = Result.defaultParser(mContext, response, true);
                                List<SiteBean> users = response.getData();
                                // A failed or empty page leaves the list and page number alone and
                                // only shows the no-more-data footer.
                                if (success && users != null && users.size() > 0) {
                                    if (isDownUpdate) {
                                        mSiteList.clear();
                                        isDownUpdate = false;
                                    }
                                    mSiteList.addAll(users);
                                    if (users.size() == HomeFragment.PAGE_SIZE) {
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

                        }, SiteBean.class, map);
        addDefaultRequest(request);
    }

    private void initView() {

        // The activity is its own click listener; onClick closes the screen for the back button
        // and ignores other ids.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.session_list);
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
     * Stops both indicators, shows the time saved by the previous load (or now if none was saved)
     * and then saves now. The preference key is the one SiteInfoActivity uses, so the two screens
     * share one refresh time.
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
        SiteBean bean = mSiteList.get(position);
        // The QR screen opens only for a site whose state is 1; any other state shows a toast
        // asking to start sign-in first. SiteQRCodeActivity reads the circleId, id and siteNumber
        // extras with 0 as default.
        if (bean.getSiteState() == 1) {
            startActivity(new Intent(this, SiteQRCodeActivity.class)
                    .putExtra("circleId", bean.getCircleId())
                    .putExtra("id", bean.getId())
                    .putExtra("siteNumber", bean.getSiteNumber()));
        } else {
            ToastUtil.showToast(mContext, "请先开启签到！");
        }
    }

    @Override
    public void onIntoInfo(int position) {
        // The site id goes in the "id" extra, which SiteInfoActivity reads and sends as siteId.
        startActivity(new Intent(this, SiteInfoActivity.class).putExtra("id", mSiteList.get(position).getId()));
    }

    @Override
    public void onChangeState(int position) {
        updateSite(mSiteList.get(position));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The listeners of this request use mSiteList and mSiteXLV, which initView creates on the
        // next line.
        getSiteList();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued refresh and load-more runnables so none runs after the activity is
        // destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // After 1000 ms, once no load is in flight, this restarts from page 1 and marks the next
        // accepted page as a replacement for the list.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadingLectures) {
                    // Re-posts itself each second until the pending page request finishes, then
                    // restarts paging from page 1.
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mSiteXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                isDownUpdate = true;
                getSiteList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No page reset here. A call made while a request is pending is dropped by getSiteList,
        // though onLoad still stops the indicator.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSiteList();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Asks the server to flip one site's state and mirrors the flip locally only on success. The
     * request sends the opposite of the current state: 0 becomes 1 and any other value becomes 0.
     * A site at state 1 is sent with siteState 0, along with its id and circleId.
     */
    private void updateSite(final SiteBean site) {
        if (isSetSateting)
            return;
        isSetSateting = true;

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", mAccessToken);

        map.put("siteState", String.valueOf(site.getSiteState()==0?1:0));
        map.put("id", String.valueOf(site.getId()));
        map.put("circleId", String.valueOf(site.getCircleId()));

        StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(
                MyApplication.getInstance().getConfig().UPDATE_SITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        isSetSateting = false;
                    }
                },
                new StringJsonObjectRequest.Listener<String>() {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        if (Result.defaultParser(mContext, response, true)) {
                            // The local flip follows the same rule as the request and happens only
                            // when the parsed result succeeded and carries data; otherwise the row
                            // keeps its old state.
                            if (response.getData() != null) {
                                if (site.getSiteState()==0)
                                    site.setSiteState(1);
                                else
                                    site.setSiteState(0);
                                mSiteAdapter.notifyDataSetChanged();
                            }
                        }
                        // Cleared on every response, success or not, so the next toggle can
                        // proceed; the error listener does the same.
                        isSetSateting = false;
                    }
                }, String.class, map);
        addDefaultRequest(request);
    }

}
