package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CIrcleDurationAdapter;
import com.zalmeren.eClass.bean.CirclePayDetail;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checkout for a membership of a learning circle (type 3), on OrderBaseActivity: state 1 buys it
 * (isRenew: renews it, and a paid renewal is also broadcast as "action.renew.success.result"),
 * state 2 buys exchange coupons of it to give away. The membership's durations come from
 * CIRCLE_DURATION, each one its own goods with its price and best coupon. Started from
 * OrderDetailActivity ("orderDetail") the existing order keeps its duration ("cycle").
 */
public class CircleOrderActivity extends OrderBaseActivity {

    private String mCircleId;
    private boolean mIsRenew;
    private String mCycle;
    private GridView mDurationGv;
    private List<CirclePayDetail> mDurationList;
    private CIrcleDurationAdapter<CirclePayDetail> mDurationAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_order;
    }

    @Override
    protected void initItemExtras(Intent intent) {
        mLogo = intent.getStringExtra("circleLogo");
        mCircleId = intent.getStringExtra("circleId");
        mIsRenew = intent.getBooleanExtra("isRenew", false);
        mCycle = intent.getStringExtra("cycle");
    }

    @Override
    protected void showLogo(ImageView logoIv) {
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, mLogo, true)), logoIv,
                MyApplication.mCircleDefaultLogoOptions);
    }

    @Override
    protected void initItemView() {
        mDurationGv = (GridView) findViewById(R.id.gv_circle_duration);
        mDurationList = new ArrayList<>();
        // Type 0 labels the durations as memberships; a gift's coupons are labelled by time only.
        mDurationAdapter = new CIrcleDurationAdapter<>(mContext, mDurationList, mState == 2 ? 1 : 0);
        mDurationGv.setAdapter(mDurationAdapter);
        mDurationGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The duration of an order that exists already cannot be changed.
                if (!TextUtils.isEmpty(mOrderId)) {
                    return;
                }
                selectDuration(position);
            }
        });
    }

    /**
     * Lists the membership's durations. An existing order shows the duration it was created with;
     * otherwise the one of the caller's goods, or the first, is chosen.
     */
    @Override
    protected void loadItem() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", mCircleId);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().CIRCLE_DURATION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<CirclePayDetail>() {
            @Override
            public void onResponse(ArrayResult<CirclePayDetail> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null
                        && result.getData().size() > 0) {
                    mDurationList.clear();
                    mDurationList.addAll(result.getData());
                    // The duration of the order ("cycle"), else the goods the caller named.
                    int position = 0;
                    for (int i = 0; i < mDurationList.size(); i++) {
                        CirclePayDetail detail = mDurationList.get(i);
                        if (mCycle != null ? mCycle.equals(detail.getDuration())
                                : detail.getGoodsId() == mGoodsId) {
                            position = i;
                        }
                    }
                    if (TextUtils.isEmpty(mOrderId)) {
                        selectDuration(position);
                    } else {
                        mDurationAdapter.setSelectPosition(position);
                        mDurationAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.order_no_duration);
                }
            }
        }, CirclePayDetail.class, params));
    }

    /**
     * A duration is its own goods: its price, and the coupon the server found best for it.
     */
    private void selectDuration(int position) {
        CirclePayDetail detail = mDurationList.get(position);
        mDurationAdapter.setSelectPosition(position);
        mDurationAdapter.notifyDataSetChanged();
        mCycle = detail.getDuration();
        mGoodsId = detail.getGoodsId();
        mPrice = detail.getPrice();
        mPromotionPrice = detail.getPromotionPrice();
        mCouponId = detail.getCouponId() == null ? "" : detail.getCouponId();
        mDiscount = detail.getCouponDiscount() == null ? 0 : detail.getCouponDiscount();
        mMinRequire = 0;
        mPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(getUnitPrice()));
        showTotal();
    }

    @Override
    protected void putItemParams(Map<String, String> params) {
        params.put("itemId", mCircleId);
        params.put("itemType", String.valueOf(3));
        params.put("circleId", mCircleId);
    }

    @Override
    protected void onOrderPaid() {
        // A renewal also tells the circle page to refresh the user's circles.
        if (mIsRenew) {
            sendBroadcast(new Intent(FinishActivityHelper.ACTION_RENEW_SUCCESS_RESULT));
        }
    }

    @Override
    protected void putResultExtras(Intent intent) {
        intent.putExtra("type", 3);
        intent.putExtra("circleId", parseCircleId());
    }

    private int parseCircleId() {
        try {
            return Integer.parseInt(mCircleId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
