/*
 * Shows coupon details for one template in one of two modes, chosen by the "type" argument: 1
 * shows a paged, sortable list fetched with Volley, and 2 loads a statistics page into a WebView.
 * Setup runs only when onCreateView reports the fragment as visible. In list mode, getCoupons
 * builds the request from the next page number and the current sort state, and its response either
 * appends to or replaces the shared mCoupons list behind the adapter. mIsLoadingDate keeps
 * requests from overlapping, so header taps, pull-to-refresh and load-more either fetch directly
 * or wait on mLoadHandler until the pending request ends.
 */
package com.zalmeren.eClass.ui.pay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponsManageAdapter;
import com.zalmeren.eClass.bean.CouponData;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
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

public class CouponDetailsFragment extends EasyFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * 1 selects the list mode and 2 the WebView mode; when the argument is missing it stays 0 and
     * neither view is set up.
     */
    private int mType;
    private int mTempletId;
    private BaseActivity mBaseActivity;
    private WebView mDetailsWv;
    private XListView mCouponLv;
    private View mHeaderView;
    private TextView mGetTimeOrderTv;
    private TextView mUsedTimeOrderTv;
    private LinearLayout mDetailsTableLl;

    private Handler mLoadHandler;
    private List<CouponData> mCoupons;
    private SimpleDateFormat mDateFormat;

    /**
     * One-based number of the next page to request; it goes back to 1 on refresh or re-sort and
     * rises only after a non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * True from the moment getCoupons sends a request until its response or error arrives.
     */
    private boolean mIsLoadingDate = false;
    /**
     * When true, the next accepted response clears mCoupons before adding, so page 1 replaces the
     * old rows instead of being appended to them.
     */
    private boolean mIsDownUpdate = false;

    /**
     * Sort state per header column: 0 means the column is inactive, and 1 or 2 is its direction; a
     * header tap zeroes the other column, so only one of the two is nonzero after any tap.
     */
    private int mGetTimeOrder = 0;
    private int mUsedTimeOrder = 0;

    private CouponsManageAdapter mManageAdapter;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_coupon_details;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isVisibleToUser) {
        // When this returns early nothing is initialised and mType stays 0, which also keeps
        // onDestroy away from the null handler.
        if (!isVisibleToUser) return;
        mBaseActivity = (BaseActivity) getActivity();

        Bundle bundle = getArguments();
        mType = bundle.getInt("type", 0);
        mTempletId = bundle.getInt("templetId", 0);

        if (mType ==1){
            initView1();
            mLoadHandler = new Handler();
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The list starts sorted by the get-time column in state 2, so the first request sends
            // sort=2.
            mGetTimeOrder = 2;
            getCoupons();
        }else if (mType==2){
            initView2();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLoadHandler exists only in list mode; clearing it stops delayed refresh, load-more and
        // polling runnables from running after the fragment is gone.
        if (mType ==1){
            mLoadHandler.removeCallbacksAndMessages(null);
        }

    }

    private void initView1() {
        mDetailsTableLl = (LinearLayout) findViewById(R.id.ll_details_table);
        mDetailsTableLl.setVisibility(View.VISIBLE);
        mCouponLv = (XListView) findViewById(R.id.xlv_coupon_data);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);

        // The header view is inflated once and reused if this runs again.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mBaseActivity).inflate(R.layout.header_coupon_data, null);
        }
        // Added as a non-selectable row so taps go only to its two sort labels.
        mCouponLv.addHeaderView(mHeaderView, null, false);
        mGetTimeOrderTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_get_time_tv);
        mGetTimeOrderTv.setOnClickListener(this);
        mUsedTimeOrderTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_used_time);
        mUsedTimeOrderTv.setOnClickListener(this);

        mCoupons = new ArrayList<>();
        mManageAdapter = new CouponsManageAdapter<>(mBaseActivity, mCoupons);
        mCouponLv.setAdapter(mManageAdapter);
        // Shows the last saved refresh time, if any, before the first load.
        String time = SPUtils.get("coupon_details_data_time", "");
        if (time != null && !time.isEmpty()) {
            mCouponLv.setRefreshTime(time);
        }
    }

    private void initView2(){
        mDetailsWv = (WebView) findViewById(R.id.wv_details);
        mDetailsWv.setVisibility(View.VISIBLE);

        WebSettings settings = mDetailsWv.getSettings();
        // JavaScript and zoom are on, and the page is laid out as a single column.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // The access token and template id are passed to the configured address as query
        // parameters.
        String url = MyApplication.getInstance().getConfig().COUPON_STATIS + "?access_token=" + mBaseActivity.mAccessToken +"&templetId="+mTempletId;
        mDetailsWv.loadUrl(url);
    }

    /**
     * Stops both list animations and labels the list with the previously saved time, or with now
     * if none was saved, then saves now. For example, after loads at 10:00 and 10:05, the label
     * reads 10:00 following the second load.
     */
    private void onLoad() {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        String time = SPUtils.get("coupon_details_data_time", "");
        if (time == null || time.isEmpty()) {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponLv.setRefreshTime(time);
        }
        SPUtils.put("coupon_details_data_time", mDateFormat.format(new Date()));
    }

    private void getCoupons() {
        // Skips the call while a request is pending; a refresh or re-sort then waits for it in
        // onRefresh.
        if (mIsLoadingDate) return;
        mIsLoadingDate = true;
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // The page size of 25 is also the threshold used in the response handler below.
        params.put("rows", "25");
        params.put("templetId", String.valueOf(mTempletId));
        // The column states map to the sort values: get-time 1→1 and 2→2, used-time 1→3 and 2→4,
        // with 0 when neither column is active. The used-time check comes second, so it would win
        // if both columns were set.
        int sort = 0;
        if (mGetTimeOrder > 0) {
            if (mGetTimeOrder == 1) {
                sort = 1;
            } else if (mGetTimeOrder == 2) {
                sort = 2;
            }
        }
        if (mUsedTimeOrder > 0) {
            if (mUsedTimeOrder == 1) {
                sort = 3;
            } else if (mUsedTimeOrder == 2) {
                sort = 4;
            }
        }
        params.put("sort", String.valueOf(sort));
        StringJsonArrayRequest<CouponData> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_COUPON_GET_USER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(mBaseActivity);
                        // Clearing the flag lets the next call send again; mIsDownUpdate stays
                        // set, so the next accepted response still replaces the list.
                        mIsLoadingDate = false;
                    }
                },
                new StringJsonArrayRequest.Listener<CouponData>() {
                    @Override
                    public void onResponse(ArrayResult<CouponData> result) {
                        // The list and page number change only when defaultParser accepts the
                        // result; either way the loading flag is cleared afterwards.
                        if (Result.defaultParser(mBaseActivity, result, true)) {
                            if (mIsDownUpdate) {
                                mCoupons.clear();
                                mIsDownUpdate = false;
                            }
                            if (result.getData() != null && result.getData().size() > 0) {
                                mCoupons.addAll(result.getData());
                                // A page with fewer than 25 items (the rows asked for) is taken as
                                // the last one, so the footer switches to the no-more-data hint;
                                // 25 keeps the normal hint.
                                if (result.getData().size() < 25) {
                                    mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                } else {
                                    mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                }
                                // For example, page 1 with 25 items moves to page 2, and a page 2
                                // with 10 items shows the no-more hint and moves to 3.
                                mStartPageNo++;
                            } else {
                                // An empty page leaves mStartPageNo unchanged, so a later
                                // load-more asks for the same page again.
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mManageAdapter.notifyDataSetChanged();
                        }
                        mIsLoadingDate = false;
                    }
                },
                CouponData.class,
                params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_time_tv:
                mUsedTimeOrder = 0;
                Drawable orderNormal = getResources().getDrawable(R.drawable.order_normal);
                // setCompoundDrawables draws using the drawable's existing bounds, so the bounds
                // are set to its minimum size first.
                orderNormal.setBounds(0, 0, orderNormal.getMinimumWidth(), orderNormal.getMinimumHeight());
                mUsedTimeOrderTv.setCompoundDrawables(null, null, orderNormal, null);
                mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                // Tapping cycles the column 0→2 (inverted_order icon), then toggles it between 2
                // and 1 (in_order icon) on each further tap.
                if (mGetTimeOrder == 0) {
                    mGetTimeOrder = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.inverted_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mGetTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mGetTimeOrder == 1) {
                    mGetTimeOrder = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.inverted_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mGetTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mGetTimeOrder == 2) {
                    mGetTimeOrder = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.in_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mGetTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                }
                // While a request is in flight getCoupons would return without sending, so
                // onRefresh waits for it to end and then reloads page 1, which picks up the sort
                // state just set.
                if (mIsLoadingDate) {
                    onRefresh();
                    break;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                break;
            case R.id.tv_used_time:
                // Mirrors the get-time branch for the used-time column, resetting the get-time
                // column to its inactive look.
                mGetTimeOrder = 0;
                Drawable orderNormal1 = getResources().getDrawable(R.drawable.order_normal);
                orderNormal1.setBounds(0, 0, orderNormal1.getMinimumWidth(), orderNormal1.getMinimumHeight());
                mGetTimeOrderTv.setCompoundDrawables(null, null, orderNormal1, null);
                mGetTimeOrderTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                if (mUsedTimeOrder == 0) {
                    mUsedTimeOrder = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.inverted_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUsedTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mUsedTimeOrder == 1) {
                    mUsedTimeOrder = 2;
                    Drawable drawable = getResources().getDrawable(R.drawable.inverted_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUsedTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                } else if (mUsedTimeOrder == 2) {
                    mUsedTimeOrder = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.in_order);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUsedTimeOrderTv.setCompoundDrawables(null, null, drawable, null);
                    mUsedTimeOrderTv.setTextColor(getResources().getColor(R.color.app_default_green));
                }
                if (mIsLoadingDate) {
                    onRefresh();
                    break;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Polls every 1000 ms until no request is pending, then restarts from page 1 with
        // replacement.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                // Runs right after the request is sent, not when its response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Asks for mStartPageNo after 1000 ms; if a request is still pending, getCoupons returns
        // without sending, but onLoad still stops the footer animation.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoupons();
                onLoad();
            }
        }, 1000);
    }
}
