/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more. The "type" extra
 * picks the title, decides whether the exchange button shows, and is sent to the server; type 0
 * shows the redeem-code title and the button. getMyCoupons asks for page mStartPageNo with
 * PAGE_SIZE rows, appends what arrives and moves to the next page. onRefresh first resets the page
 * to 1 and sets mIsDownUpdate, so the next non-empty page replaces the list. Both gestures run
 * through mLoadHandler after a one-second delay. onLoad then stops the indicators and stores the
 * refresh time in SPUtils under "my_coupon_update_time", and mIsLoadingDate keeps at most one
 * request in flight.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyCouponAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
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

/**
 * 我的优惠券页面
 */

public class MyCouponsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private int mType;

    private LinearLayout mReturnBtn;
    private TextView mExchangeCouponTv;
    private TextView mTitle;

    private RelativeLayout mRightRl;
    private XListView mCouponLv;
    private List<Coupon> mCoupons;
    private MyCouponAdapter<Coupon> mMyCouponAdapter;

    /**
     * Next page to request, starting at 1; it only advances when a non-empty page arrives, so an
     * empty page is asked for again on the next load-more.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoadingDate = false;         // 是否正在加载数据
    /**
     * Set by onRefresh and cleared by the first non-empty response, which empties the list before
     * appending; an empty refresh response leaves the old rows and the flag set.
     */
    private boolean mIsDownUpdate = false;          // 是否下拉更新

    private Handler mLoadHandler;

    /**
     * 刷新时间格式
     */
    private SimpleDateFormat mDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        mType = getIntent().getIntExtra("type", 0);

        initView();

        getMyCoupons();

        // Created after the first request starts, but it is only used by the refresh and load-more
        // callbacks, which come after onCreate.
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);

        mRightRl = (RelativeLayout) findViewById(R.id.rl_check_state);
        mExchangeCouponTv = (TextView) findViewById(R.id.tv_check_state);
        mExchangeCouponTv.setText(R.string.exchange_coupon);
        mExchangeCouponTv.setOnClickListener(this);
        // Only type 0 makes the right-hand exchange button visible and uses the redeem-code title.
        if (0 == mType) {
            mRightRl.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.redeem_code);
        } else {
            mTitle.setText(R.string.coupon);
        }

        mCouponLv = (XListView) findViewById(R.id.lv_my_coupons);
        mCoupons = new ArrayList<>();
        mMyCouponAdapter = new MyCouponAdapter<>(mContext, mCoupons);
        mCouponLv.setAdapter(mMyCouponAdapter);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
        mCouponLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第0项为列表头部
                if (position == 0) {
                    return;
                }
                Coupon coupon = mCoupons.get(position - 1);
                // Template type 1 opens the learning circle, type 2 opens coupon info with the
                // template id as a string, and any other type does nothing.
                if (coupon.getTempletType() == 1) {
                    startActivity(new Intent(MyCouponsActivity.this, LearningCircleDetailActivity.class).putExtra("circleId", coupon.getCircleId()));
                } else if (coupon.getTempletType() == 2) {
                    Intent intent = new Intent(MyCouponsActivity.this, CouponInfoActivity.class);
                    intent.putExtra("templetId", String.valueOf(coupon.getTempletId()));
                    intent.putExtra("circleId", coupon.getCircleId());
                    startActivity(intent);
                }
            }

        });
        // Shows the last stored refresh time, if there is one, before any refresh happens.
        String time = SPUtils.get("my_coupon_update_time", "");
        if (time != null && !time.isEmpty()) {
            mCouponLv.setRefreshTime(time);
        }
    }

    /**
     * 获取我的优惠券列表
     */
    private void getMyCoupons() {

        // If a request is already pending, a load-more request is dropped, not queued.
        if (mIsLoadingDate) {
            return;
        }
        mIsLoadingDate = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("type", String.valueOf(mType));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().
                        getConfig().SELECT_MY_COUPON,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingDate = false;
                    }
                },
                new StringJsonArrayRequest.Listener<Coupon>() {
                    @Override
                    public void onResponse(ArrayResult<Coupon> result) {
                        // A null result gets a data-error toast and clears the loading flag before
                        // returning.
                        if (result == null) {
                            ToastUtil.showErrorData(MyCouponsActivity.this);
                            mIsLoadingDate = false;
                            return;
                        }
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null && result.getData().size() > 0) {
                                if (mIsDownUpdate) {
                                    mCoupons.clear();
                                    mIsDownUpdate = false;
                                }
                                mCoupons.addAll(result.getData());
                                mMyCouponAdapter.notifyDataSetChanged();
                                // A page shorter than PAGE_SIZE means the end; a full page shows
                                // the normal footer, and if the following page is empty the else
                                // branch then shows no-more-data.
                                if (result.getData().size() < HomeFragment.PAGE_SIZE) {
                                    mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                } else {
                                    mCouponLv.resetFooterContent(
                                            getString(R.string.xlistview_footer_hint_normal));
                                }
                                mStartPageNo++;
                            } else {
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                        }
                        mIsLoadingDate = false;
                    }
                },
                Coupon.class,
                params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_check_state:
                startActivity(new Intent(this, RedeemCodeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // If a load is still running, the runnable posts itself again every second until it
        // finishes, so the page reset never overlaps a pending request.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getMyCoupons();
                // onLoad runs as soon as the request is sent, so the indicators stop and the time
                // is stored before the response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more does not wait like refresh does; if a request is pending, getMyCoupons returns
        // at once and nothing is fetched.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyCoupons();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mCouponLv.stopRefresh(); //停止刷新
        mCouponLv.stopLoadMore(); //停止加载
        // The header shows the previously stored time, and then the current time is saved; so the
        // first refresh shows now, and each later one shows when the one before it ran.
        String time = SPUtils.get("my_coupon_update_time", "");
        if (time == null || time.isEmpty()) {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponLv.setRefreshTime(time);
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all pending runnables, including the self-reposting refresh loop, so none run
        // after the activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
