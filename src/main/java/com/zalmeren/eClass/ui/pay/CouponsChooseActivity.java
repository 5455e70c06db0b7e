/*
 * Lets the user pick one coupon for a purchase, or choose to use none, and returns that choice to
 * the calling screen. Coupons for the goods id and quantity from the intent are fetched page by
 * page into mCoupons, which is shared with the adapter and listed in the XListView. The selection
 * lives in mChoosePosition and isNoUseCoupons; adapter callbacks and the no-coupon toggle keep the
 * two consistent. Back or the return button packs the choice into the result intent.
 * Pull-to-refresh and load-more run on a delayed Handler and are kept serial by the mIsLoadingDate
 * flag.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ChooseCouponAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.MyClickableSpan;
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

public class CouponsChooseActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, ChooseCouponAdapter.ChooseCouponAdapterListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;
    private ImageView mChooseUseIv; // 不使用优惠卷选择框
    private boolean isNoUseCoupons; // 是否选择的不使用优惠卷
    private TextView mUseNumTv; // 显示可用优惠卷数量
    private XListView mCouponLv;
    private List<Coupon> mCoupons;
    private ChooseCouponAdapter<Coupon> mCouponAdapter;
    /**
     * 1-based page index sent as "index"; it only advances after a page with data arrives.
     */
    private int mStartPageNo = 1;
    /**
     * Guards getCoupons so that only one request is in flight; it is cleared on every response or
     * error path.
     */
    private boolean mIsLoadingDate = false;
    /**
     * Set by onRefresh so the next non-empty page replaces the list instead of appending to it.
     */
    private boolean mIsDownUpdate = false;
    /**
     * The "could use" count header is built only from the first successful response.
     */
    private boolean isFirstLoadDate = true;
    private int mChoosePosition = -1; // 选中的优惠券位置,没有选中时为-1
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    private long mGoodsId;   // 购买商品id
    private int mOrderNums;   // 购买商品数量
    private String mChooseCouponId; // 选中的优惠券id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_choose);
        // Defaults: goods id 0, quantity 1, and a null coupon id when no prior choice was passed
        // in.
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mOrderNums = getIntent().getIntExtra("orderNum", 1);
        // A previously chosen coupon id; matching rows in loaded pages are pre-selected.
        mChooseCouponId = getIntent().getStringExtra("couponId");
        initView();
        // getCoupons needs the adapter and list from initView, so the order of these calls
        // matters.
        getCoupons();
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = SPUtils.get("choose_coupon_update_time", "");
        if (time != null && !time.isEmpty()) {
            mCouponLv.setRefreshTime(time);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed refresh or load runnables so they cannot run after the
        // activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller receives none.
        backData();
        super.onBackPressed();
    }

    /**
     * Builds the result intent from the current selection; the no-coupon flag takes precedence
     * over any position.
     */
    private void backData() {
        Intent intent = new Intent();
        if (isNoUseCoupons || mChoosePosition < 0) {  // 没有选择优惠券 ，或选择的不使用优惠券时 id为空， 折扣为0，付起点为0
            intent.putExtra("couponId", "");
            intent.putExtra("discount", 0);
            intent.putExtra("minRequire", 0);
        } else {
            // mChoosePosition indexes mCoupons, so it must stay in range whenever it is not
            // negative.
            intent.putExtra("couponId", mCoupons.get(mChoosePosition).getCouponId());
            intent.putExtra("discount", mCoupons.get(mChoosePosition).getDiscount());
            intent.putExtra("minRequire", mCoupons.get(mChoosePosition).getMinRequire());
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * 获取优惠券数据
     */
    private void getCoupons() {
        // A second call while a page is loading is dropped, not queued.
        if (mIsLoadingDate) {
            return;
        }
        mIsLoadingDate = true;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", mAccessToken);
        paramsMap.put("index", String.valueOf(mStartPageNo));
        paramsMap.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        paramsMap.put("goodsId", String.valueOf(mGoodsId));
        paramsMap.put("num", String.valueOf(mOrderNums));
        StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().COUPONS_FOR_GOODS,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingDate = false;
                    }
                }, new StringJsonArrayRequest.Listener<Coupon>() {
            @Override
            public void onResponse(ArrayResult<Coupon> response) {
                // A null response clears the loading flag so later refreshes are not blocked.
                if (response == null) {
                    ToastUtil.showErrorData(CouponsChooseActivity.this);
                    mIsLoadingDate = false;
                    return;
                }
                // Only parsed-as-success responses touch the list; other outcomes just clear the
                // loading flag below.
                if (Result.defaultParser(mContext, response, true)) {
                    if (isFirstLoadDate) {
                        String couponNumStr;
                        // getDataEx carries the usable coupon count; an empty value is shown as
                        // "0".
                        if (TextUtils.isEmpty(response.getDataEx())) {
                            couponNumStr = "0";
                        } else {
                            couponNumStr = response.getDataEx();
                        }
                        String useCouponStr = String.format(mContext.getString(R.string.could_use_coupon), couponNumStr);
                        // The red span covers the first occurrence of the count text in the
                        // formatted string, e.g. "3" spans one character starting where "3" first
                        // appears.
                        int couponNumStart = useCouponStr.indexOf(couponNumStr);
                        SpannableString spannableString = new SpannableString(useCouponStr);
                        MyClickableSpan couponNumSpanned = new MyClickableSpan(mContext, R.color.time_text_red_ef);
                        spannableString.setSpan(couponNumSpanned, couponNumStart, couponNumStart + couponNumStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mUseNumTv.setText(spannableString);
                        mUseNumTv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    isFirstLoadDate = false;
                    if (response.getData() != null && response.getData().size() > 0) {
                        // On refresh the old rows and the old selection are discarded only once
                        // new data exists.
                        if (mIsDownUpdate) {
                            mCoupons.clear();
                            mChoosePosition = -1;
                            mIsDownUpdate = false;
                        }

                        List<Coupon> coupons = response.getData();
                        if (!TextUtils.isEmpty(mChooseCouponId)) {
                            for (int i = 0; i < coupons.size(); i++) {
                                if (coupons.get(i).getCouponId().equals(mChooseCouponId)) {
                                    coupons.get(i).setChoose(true);
                                    // Converts the index within this page to an index into
                                    // mCoupons; for example, if PAGE_SIZE were 10, page 2 with i =
                                    // 3 gives 13. If several rows match, the last one wins.
                                    mChoosePosition = (mStartPageNo - 1) * HomeFragment.PAGE_SIZE + i;
                                }
                            }
                        }
                        mCoupons.addAll(response.getData());
                        mCouponAdapter.notifyDataSetChanged();
                        // A page shorter than PAGE_SIZE marks the end of the data; a full page
                        // leaves load-more available.
                        if (response.getData().size() < HomeFragment.PAGE_SIZE) {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        } else {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        mStartPageNo++;
                    } else {
                        mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                }
                // Reached after both the success and the non-success parse results.
                mIsLoadingDate = false;
            }
        }, Coupon.class, paramsMap);
        addDefaultRequest(request);
    }

    private void initView() {
        mReturnBtn = (LinearLayout)findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.choose_coupon);
        mChooseUseIv = (ImageView)findViewById(R.id.iv_choose_use);
        mChooseUseIv.setOnClickListener(this);
        mUseNumTv = (TextView)findViewById(R.id.tv_use_num);

        mCouponLv = (XListView)findViewById(R.id.xlv_coupons);

        mCoupons = new ArrayList<>();
        mCouponAdapter = new ChooseCouponAdapter<>(mContext, mCoupons);
        mCouponAdapter.setChooseCouponAdapterListener(this);
        mCouponLv.setAdapter(mCouponAdapter);
        // Enables the footer that drives onLoadMore.
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
    }

    /**
     * Stops both list spinners and shows the previous saved refresh time, or now if none was
     * saved, then stores now for the next time.
     */
    private void onLoad() {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        String str = SPUtils.get("choose_coupon_update_time", "");
        if (str == null || str.isEmpty()) {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponLv.setRefreshTime(str);
        }
        SPUtils.put("choose_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returning via the button sets the same result as the back key.
            case R.id.lv_img_btn_left:
                backData();
                finish();
                break;
            case R.id.iv_choose_use:
                // Toggles the no-coupon choice; turning it on also clears any selected coupon row.
                if (isNoUseCoupons) {
                    isNoUseCoupons = false;
                    mChooseUseIv.setImageResource(R.drawable.res_unchecked);
                } else {
                    isNoUseCoupons = true;
                    mChooseUseIv.setImageResource(R.drawable.res_checked);
                    if (mChoosePosition >= 0) {
                        Coupon coupon = mCoupons.get(mChoosePosition);
                        coupon.setChoose(false);
                        // Updates the checkbox image of that one row directly instead of notifying
                        // the adapter.
                        refreshView(mChoosePosition, mCouponLv, coupon);
                    }
                    mChoosePosition = -1;
                }
                break;
        }
    }

    /**
     * Sets the check image of the row for position to match data.isChoose().
     */
    private static void refreshView(int position, ListView listView, Coupon data) {
        int visibleFirst = listView.getFirstVisiblePosition();
        // Example: first visible 3 with 4 children gives a visible range of 3 to 6.
        int visibleLast = listView.getChildCount() + visibleFirst - 1;
        // The coupon index is shifted by one to a list position, treating one row as sitting
        // before the first coupon; coupon 4 becomes item 5, which is child 2 in the example above.
        int itemPosition = position + 1;
        View view;
        if (itemPosition >= visibleFirst && itemPosition <= visibleLast ) {
            view = listView.getChildAt(itemPosition - visibleFirst);
        } else {
            // A row outside the visible range is obtained from the adapter with no recycled view.
            Adapter adapter = listView.getAdapter();
            view = adapter.getView(itemPosition, null, listView);
        }
        ImageView chooseBtn = (ImageView) view.findViewById(R.id.iv_choose);
        if (data.isChoose()) {
            chooseBtn.setImageResource(R.drawable.res_checked);
        } else {
            chooseBtn.setImageResource(R.drawable.res_unchecked);
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second, then retries every second while a load is running, so a refresh never
        // overlaps a page request.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                // Restarting at page 1 with mIsDownUpdate makes the next page replace the current
                // list.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                // onLoad runs as soon as the request is queued, not when its response arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, this does not wait for a running load; getCoupons itself drops the
        // call in that case.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onChoose(int position) {
        // Choosing a coupon cancels the no-coupon choice.
        if (isNoUseCoupons) {
            isNoUseCoupons = false;
            mChooseUseIv.setImageResource(R.drawable.res_unchecked);
        }
        // Unchecks the previously chosen coupon so that only one stays checked; the adapter's own
        // handling of the new row is not repeated here.
        if (mChoosePosition >= 0) {
            Coupon coupon = mCoupons.get(mChoosePosition);
            coupon.setChoose(false);
            refreshView(mChoosePosition, mCouponLv, coupon);
        }
        mChoosePosition = position;
    }

    @Override
    public void onCancelChoose() {
        // Deselecting leaves no coupon chosen, so backData returns an empty id.
        mChoosePosition = -1;
    }
}
