/*
 * Shows one purchase order fetched from the server, lets the user pay, cancel or invoice it, and
 * opens the item the order is for. onCreate reads the order id, type code, circle id and list
 * position from the launching intent, binds the views in initView and then calls loadData.
 * loadData's response fills the detail rows and stores the order in mOrderDetail, which the
 * header, pay and cancel handlers later read. The texts loadData writes into the action button and
 * the cancel row are read back by onClick to pick the action. Payment screens report back through
 * onActivityResult, which either closes this screen or reloads the order in place.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.broadcast.CancelOrderBroadcast;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.CirclePaySltdActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamPoolActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used for every payment screen started with startActivityForResult;
     * onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CODE_PAY_RESULT = 1;

    /**
     * Compared with OrderDetail.getPayState(); in loadData only PAY_STATE_SUCCESS switches the
     * page into its paid layout, and any other value is laid out as awaiting payment.
     */
    private static final int PAY_STATE_NO_PAY = 0;
    public static final int PAY_STATE_SUCCESS = 1;
    private static final int PAY_STATE_FAIL = 2;

    /**
     * Codes matched against getPayType() to label the payment-method row; a code other than these
     * three leaves that row's previous text in place.
     */
    private static final int WX_PAY = 1;// 微信支付
    private static final int ALI_PAY = 2;// 支付宝

    private static final int COUPON = 3;

    /**
     * Arguments to selectShowFl, choosing which header frame is visible: circle logo and name,
     * item logo and name, or exam pool name.
     */
    private static final int SHOW_CIRCLE_FL = 1;
    private static final int SHOW_OTHER_FL = 2;
    private static final int SHOW_EXAM_POOL_FL = 3;

    /**
     * Order type code from the launch intent, 3 when absent. loadData sends it as itemType and
     * uses it to choose the header frame, description prefix and validity label: 3 for "会员" with
     * the circle header, 1 for "讲座", 2 for "专题", 4 for "券", and 5 and 6 for exam pools. onClick
     * also uses it for the exam state extras.
     */
    private int mType;
    private String mOrderId;
    /**
     * Circle id from the launch intent, 0 when absent; only checkTrade reads it, adding typeId and
     * type "3" to its request when it is positive.
     */
    private int mCircleId;
    /**
     * Position from the launch intent, -1 when absent, passed unchanged to
     * CancelOrderBroadcast.broadcastCancel together with the order id.
     */
    private int mPosition;

    private String mAgentFee;

    private TextView mTitleTv;

    //取消订单
    private TextView mCancelOrderTv;
    private RelativeLayout mCancelRl;

    //detail
    private ScrollView mDetailSv;
    /**
     * Header frames; selectShowFl makes exactly one visible, and each opens its own destination in
     * onClick.
     */
    private FrameLayout mCircleFl, mOtherFl, mExamPoolFl;

    private CircleImageView mCircleLogoCiv;
    private TextView mCircleNameTv;
    private TextView mExamPoolNameTv;

    //other
    private ImageView mLogoIv;
    private TextView mNameTv;

    /**
     * Each detail row pairs a container, whose visibility loadData toggles, with the TextView that
     * holds its value.
     */
    private FrameLayout mEachPriceFl;
    private TextView mEachValueTv;

    private FrameLayout mGoodsNumberFl;
    private TextView mNumberValueTv;

    private FrameLayout mTotalPriceFl;
    private TextView mTotalValueTv;

    private FrameLayout mGoodsDiscountFl;
    private TextView mDiscountValueTv;

    private FrameLayout mTrulyPriceFl;
    private TextView mTrulyValueTv;

    private FrameLayout mTermValidityFl;
    /**
     * mTermValueTv holds the validity value, while mValidityTv is the row's label, set per order
     * type.
     */
    private TextView mTermValueTv, mValidityTv;

    private FrameLayout mTradeDescriptionFl;
    private TextView mDescriptionValueTv;

    private FrameLayout mTradeStatusFl;
    private TextView mStatusValueTv;

    private FrameLayout mTradeTypeFl;
    private TextView mTypeValueTv;

    private FrameLayout mOrderTimeFl;
    private TextView mOrderTimeTv;

    private FrameLayout mPayTimeFl;
    private TextView mPayTimeTv;

    private FrameLayout mTradeNoFl;
    private TextView mTradeNoTv;

    /**
     * Bottom action button. Its label ("去支付", "查看券包" or "订单已失效") is what onClick tests to choose
     * the action, so those strings must stay identical in loadData and onClick.
     */
    private TextView mOperateTv;

    /**
     * Deduction rows are revealed only when the matching amount is positive: redeem code from
     * getCouponPrice, coupon from getFavourablePrice, red packet from getRedPacket.
     */
    private FrameLayout mRedeemCodeFl;
    private TextView mRedeemCodePriceTv;

    private FrameLayout mCouponFl;
    private TextView mCouponPriceTv;

    private FrameLayout mRedPacketFl;
    private TextView mRedPacketTv;

    private FrameLayout mOrderFl;
    private TextView mOrderPriceTv;

    /**
     * Last order loaded. It is null until the first loadData response with data and is replaced on
     * each reload.
     */
    private OrderDetail mOrderDetail;

    //sdf
    private SimpleDateFormat mSdf, mSdfAll;

    /**
     * Guards against overlapping checkTrade requests; it is set before sending and cleared in both
     * callbacks.
     */
    private boolean mIsChecking = false;// 是否正在检测

    /**
     * Set only when onActivityResult reloads after a payment screen. loadData then rewrites the
     * scroll view margins for paid orders other than coupons.
     */
    private boolean mIsRefresh = false;

    /**
     * Set while a cancel request is in flight. onClick ignores every click and cancelOrder refuses
     * a second call until a callback clears it.
     */
    private boolean mIsCanceling = false;

    //resultcode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, including a payment screen closed without a result, are ignored. For the
        // payment request, the extras must exist and hold isClose. When isClose is true, this
        // screen returns RESULT_OK with isRefresh true and finishes. When it is false, mIsRefresh
        // is set and the order is reloaded in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PAY_RESULT) {
            boolean isClose = data.getExtras().getBoolean("isClose");
            if (isClose) {
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mIsRefresh = true;
                loadData();
            }
        }
    }

    /**
     * The superclass handling runs first, then finish is called.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the order id to the CANCEL_ORDER endpoint. If Result.defaultParser accepts the
     * response, it broadcasts the cancellation through the application context with mPosition and
     * the order id, then closes this screen. If the response is rejected or the network fails, the
     * screen stays open and the flag is cleared so the user can try again. The mIsCanceling flag
     * blocks a duplicate request while one is pending.
     */
    private void cancelOrder(final OrderDetail orderDetail) {
        if (mIsCanceling) {
            return;
        }
        mIsCanceling = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", orderDetail.getOrderId());
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().CANCEL_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(OrderDetailActivity.this);
                mIsCanceling = false;
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean isSuccess = Result.defaultParser(OrderDetailActivity.this, result, true);
                if (isSuccess) {
                    CancelOrderBroadcast.broadcastCancel(MyApplication.getInstance(), mPosition, orderDetail.getOrderId());
                    finish();
                }
                mIsCanceling = false;
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Asks the CHECK_IS_TRADE endpoint about the order's linked item and opens a screen based on
     * the Boolean answer; onClick calls it for orders whose item type is 4. The item is identified
     * by getItemId, with getLimitType sent as its type, so this path routes by the limit type
     * rather than by mType. A true answer opens the matching pay screen with hideBuy and
     * getLimitGoods as goodsId; false opens the content screen directly. Calling again while a
     * request is pending only shows a toast.
     */
    private void checkTrade() {
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(mOrderDetail.getItemId()));
        params.put("itemType", String.valueOf(mOrderDetail.getLimitType()));
        // Circle context is added only when the launching intent supplied a positive circle id.
        if (mCircleId > 0) {
            params.put("typeId", String.valueOf(mCircleId));
            params.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance()
                .getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(OrderDetailActivity.this);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean isSuccess = Result.defaultParser(OrderDetailActivity.this, result, true);
                if (isSuccess) {
                    // Limit type 1 goes to the lecture screens, split by getState(): 1 selects the
                    // self-learning pair and any other value the live pair. Every other limit type
                    // goes to the topic screens.
                    if (mOrderDetail.getLimitType() == 1) {
                        Intent intent;
                        if (mOrderDetail.getState() == 1) {
                            // Both branches then receive the same lecture extras; only the pay
                            // variant also gets goodsId and hideBuy.
                            if (result.getData() == true) {
                                intent =
                                        new Intent(OrderDetailActivity.this,
                                                PaySelfLearningActivity
                                                        .class);
                                intent.putExtra("goodsId",
                                        mOrderDetail.getLimitGoods());
                                intent.putExtra("hideBuy", true);
                            } else {
                                intent = new Intent(OrderDetailActivity.this, SelfLearningActivity
                                        .class);
                            }
                            intent.putExtra("lectureId",
                                    String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("liveId",
                                    String.valueOf(mOrderDetail.getLiveId()));
                            intent.putExtra("lectureTitle",
                                    mOrderDetail.getName());
                            intent.putExtra("lectureDesc",
                                    mOrderDetail.getDescription());
                            intent.putExtra("lectureCoverUrl",
                                    mOrderDetail.getUrl());
                            // circleId is added only when positive; otherwise the extra is absent
                            // from the intent.
                            if (mOrderDetail.getCircleId() > 0) {
                                intent.putExtra("circleId",
                                        mOrderDetail.getCircleId());
                            }
                        } else {
                            if (result.getData() == true) {
                                intent =
                                        new Intent(OrderDetailActivity.this,
                                                PayLiveLectureActivity
                                                        .class);
                                intent.putExtra("goodsId",
                                        mOrderDetail.getLimitGoods());
                                intent.putExtra("hideBuy", true);
                            } else {
                                intent = new Intent(OrderDetailActivity.this, LiveRoomActivity
                                        .class);
                            }
                            intent.putExtra("lectureId",
                                    String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("liveId",
                                    String.valueOf(mOrderDetail.getLiveId()));
                            // Besides the lecture extras, the live variant carries startTime,
                            // formatted by DateFormatUtil.getLivingStartTime from getStartTime,
                            // and the state code.
                            intent.putExtra("startTime",
                                    DateFormatUtil.getLivingStartTime(mOrderDetail
                                            .getStartTime()));
                            intent.putExtra("lectureTitle",
                                    mOrderDetail.getName());
                            intent.putExtra("lectureDesc",
                                    mOrderDetail.getDescription());
                            intent.putExtra("lectureCoverUrl",
                                    mOrderDetail.getUrl());
                            intent.putExtra("state", mOrderDetail.getState());
                            if (mOrderDetail.getCircleId() > 0) {
                                intent.putExtra("circleId",
                                        mOrderDetail.getCircleId());
                            }
                        }
                        startActivity(intent);
                    } else {
                        Intent intent;
                        // For topics, true opens PayThemeActivity with the theme type. False opens
                        // TopicDetailActivity for theme type 0 and DefaultTopicDetailActivity for
                        // any other value.
                        if (result.getData() == true) {
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("hideBuy", true);
                            intent.putExtra("themeType", mOrderDetail.getThemeType());
                        } else if (mOrderDetail.getThemeType() == 0) {
                            intent = new Intent(mContext, TopicDetailActivity.class);
                        } else {
                            intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                        }
                        if (mOrderDetail.getCircleId() > 0) {
                            intent.putExtra("circleId", mOrderDetail.getCircleId());
                        }
                        intent.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                        intent.putExtra("exitFlag", mOrderDetail.getExitFlag());
                        intent.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                        startActivity(intent);
                    }
                }
                // Cleared after any response, accepted or not; the error listener clears it on
                // network failure.
                mIsChecking = false;
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Turns a cycle code into a duration label. The first character picks the unit and the rest is
     * copied as the number. For example, "y2" gives "2年", "m6" gives "6个月", and any other first
     * letter, such as in "d30", gives "30天". Null or empty gives "永久". The text after the first
     * character is used as is, so "y" alone yields just "年".
     */
    private String getDurationValue(String edictValue) {
        String valid;
        if (TextUtils.isEmpty(edictValue)) {
            valid = "永久";
        } else if (edictValue.substring(0, 1).equals("y")) {
            valid = edictValue.substring(1) + "年";
        } else if (edictValue.substring(0, 1).equals("m")) {
            valid = edictValue.substring(1) + "个月";
        } else {
            valid = edictValue.substring(1) + "天";
        }
        return valid;
    }

    /**
     * Looks up every view once from activity_order_detail and registers this activity as click
     * listener on the back button, the three header frames, the cancel/invoice row and the action
     * button. It must run before loadData, whose callback writes into these fields.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("订单详情");

        mCancelOrderTv = (TextView) findViewById(R.id.tv_check_state);
        mCancelRl = (RelativeLayout) findViewById(R.id.rl_check_state);
        mCancelRl.setOnClickListener(this);
        mDetailSv = (ScrollView) findViewById(R.id.sv_detail);

        mCircleFl = (FrameLayout) findViewById(R.id.fl_circle_order);
        mOtherFl = (FrameLayout) findViewById(R.id.fl_other_order);
        mExamPoolFl = (FrameLayout) findViewById(R.id.fl_exam_pool_order);
        mCircleLogoCiv = (CircleImageView) findViewById(R.id.civ_circle_logo);
        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mExamPoolNameTv = (TextView) findViewById(R.id.tv_exam_pool_name);

        mLogoIv = (ImageView) findViewById(R.id.iv_other_logo);
        mNameTv = (TextView) findViewById(R.id.tv_other_name);

        mEachPriceFl = (FrameLayout) findViewById(R.id.fl_each_price);
        mEachValueTv = (TextView) findViewById(R.id.tv_each_price_value);

        mGoodsNumberFl = (FrameLayout) findViewById(R.id.fl_goods_number);
        mNumberValueTv = (TextView) findViewById(R.id.tv_goods_number_value);

        mTotalPriceFl = (FrameLayout) findViewById(R.id.fl_total_price);
        mTotalValueTv = (TextView) findViewById(R.id.tv_total_price_value);

        mGoodsDiscountFl = (FrameLayout) findViewById(R.id.fl_goods_discount);
        mDiscountValueTv = (TextView) findViewById(R.id.tv_goods_discount_value);

        mTotalPriceFl = (FrameLayout) findViewById(R.id.fl_truly_price);
        mTrulyValueTv = (TextView) findViewById(R.id.tv_truly_price_value);

        mTermValidityFl = (FrameLayout) findViewById(R.id.fl_term_of_validity);
        mTermValueTv = (TextView) findViewById(R.id.tv_term_of_validity_value);

        mTradeDescriptionFl = (FrameLayout) findViewById(R.id.fl_trade_description);
        mDescriptionValueTv = (TextView) findViewById(R.id.tv_trade_description_value);

        mTradeStatusFl = (FrameLayout) findViewById(R.id.fl_trade_status);
        mStatusValueTv = (TextView) findViewById(R.id.tv_trade_status_value);

        mTradeTypeFl = (FrameLayout) findViewById(R.id.fl_trade_type);
        mTypeValueTv = (TextView) findViewById(R.id.tv_trade_type_value);

        mOrderTimeFl = (FrameLayout) findViewById(R.id.fl_order_time);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time_value);

        mPayTimeFl = (FrameLayout) findViewById(R.id.fl_pay_time);
        mPayTimeTv = (TextView) findViewById(R.id.tv_pay_time_value);

        mTradeNoFl = (FrameLayout) findViewById(R.id.fl_trade_no);
        mTradeNoTv = (TextView) findViewById(R.id.tv_trade_no_value);

        mOperateTv = (TextView) findViewById(R.id.tv_operate);

        mRedeemCodeFl = (FrameLayout) findViewById(R.id.fl_redeem_code);
        mRedeemCodePriceTv = (TextView) findViewById(R.id.tv_redeem_code_price);

        mCouponFl = (FrameLayout) findViewById(R.id.fl_coupon);
        mCouponPriceTv = (TextView) findViewById(R.id.tv_coupon_price);

        mRedPacketFl = (FrameLayout) findViewById(R.id.fl_red_packet);
        mRedPacketTv = (TextView) findViewById(R.id.tv_red_packet_tv);

        mOrderFl = (FrameLayout) findViewById(R.id.fl_order_price);
        mOrderPriceTv = (TextView) findViewById(R.id.tv_order_price);

        mValidityTv = (TextView) findViewById(R.id.tv_validity);

        // The back button goes through onClick like the other views, so it too is ignored while a
        // cancel is pending.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mCircleFl.setOnClickListener(this);
        mOtherFl.setOnClickListener(this);
        mExamPoolFl.setOnClickListener(this);

        mOperateTv.setOnClickListener(this);
    }

    /**
     * Fetches the order from CHECK_ORDER, using the order id and mType as itemType, then fills the
     * page. Shared rows are written first: prices, deductions, term, payment method, header,
     * description, submit time and order number. The status section then takes one of two shapes.
     * A paid order whose response passed Result.defaultParser shows pay time and method and
     * returns early. Everything else, including a rejected response that still carries data, is
     * laid out as awaiting payment and may then be marked expired. A network error only shows a
     * toast.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        params.put("itemType", String.valueOf(mType));
        StringJsonObjectRequest<OrderDetail> request = new StringJsonObjectRequest<>(
                MyApplication
                        .getInstance().getConfig().CHECK_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(OrderDetailActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                // A response without data stops here, before mOrderDetail is touched, so a
                // previously loaded order stays in place.
                if (result.getData() == null) {
                    return;
                }
                OrderDetail orderDetail = result.getData();
                mOrderDetail = orderDetail;
                //优惠码，优惠价
                mTotalValueTv.setText("¥" + StringUtils
                        .getKeepTwoDecimals(orderDetail.getGoodsValue()));
                if (orderDetail.getCouponPrice() > 0) {
                    mRedeemCodeFl.setVisibility(View.VISIBLE);
                    mRedeemCodePriceTv.setText("-¥" + StringUtils
                            .getKeepTwoDecimals(orderDetail.getCouponPrice()));
                }
                if (orderDetail.getFavourablePrice() > 0) {
                    mCouponFl.setVisibility(View.VISIBLE);
                    mCouponPriceTv.setText("-¥" + StringUtils
                            .getKeepTwoDecimals(orderDetail.getFavourablePrice()));
                }
                if (orderDetail.getRedPacket() > 0) {
                    mRedPacketFl.setVisibility(View.VISIBLE);
                    mRedPacketTv.setText("-¥" + StringUtils
                            .getKeepTwoDecimals(orderDetail.getRedPacket()));
                }
                mOrderPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail
                        .getOrderPrice()));
                // Coupon orders skip the cycle-based term here; further down they get an expiry
                // date or a month count instead.
                if (mType != 4) {
                    mTermValueTv.setText(getDurationValue(orderDetail.getCycle()));
                }
                mTrulyValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail
                        .getPayments()));
                if (orderDetail.getPayType() == WX_PAY) {
                    mTypeValueTv.setText("微信");
                } else if (orderDetail.getPayType() == ALI_PAY) {
                    mTypeValueTv.setText("支付宝");
                } else if (orderDetail.getPayType() == COUPON) {
                    mTypeValueTv.setText("抵用券");
                }
                // Type-specific header. Type 3 and coupon orders with limit type 3 use the circle
                // frame. Types 1 and 2 and the remaining coupon orders use the item frame, and
                // types 5 and 6 use the exam pool frame. Each branch also sets the description and
                // validity label. A type outside 1 to 6 changes none of these.
                if (mType == 3) {
                    String validVip;
                    // Same prefix decoding as getDurationValue with "会员" appended, e.g. "m3" gives
                    // "3个月会员". An empty cycle gives "永久会员".
                    if (TextUtils.isEmpty(orderDetail.getCycle())) {
                        validVip = "永久会员";
                    } else if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "年会员";
                    } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "个月会员";
                    } else {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "天会员";
                    }
                    // For a name "X" with cycle "y1", this reads "会员-X-1年会员".
                    mDescriptionValueTv.setText("会员-" + orderDetail.getName() + "-" + validVip);
                    // Circle logos go through ICON_STATE_CIRCLE with the circle default display
                    // options; lecture and topic logos use ICON_STATE_LECTURE without options.
                    ImageLoader.getInstance()
                            .displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, orderDetail
                                            .getUrl(),
                                    true)), mCircleLogoCiv,
                                    MyApplication.mCircleDefaultLogoOptions);
                    mCircleNameTv.setText(orderDetail.getName());
                    selectShowFl(SHOW_CIRCLE_FL);
                    mValidityTv.setText(getString(R.string.vip_of_validity));
                } else if (mType == 1) {
                    mDescriptionValueTv.setText("讲座-" + orderDetail.getName());
                    ImageLoader.getInstance()
                            .displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, orderDetail
                                            .getUrl(),
                                    true)), mLogoIv);
                    mNameTv.setText(orderDetail.getName());
                    selectShowFl(SHOW_OTHER_FL);
                    mValidityTv.setText(getString(R.string.lecture_of_validity));
                } else if (mType == 2) {
                    mDescriptionValueTv.setText("专题-" + orderDetail.getName());
                    ImageLoader.getInstance()
                            .displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, orderDetail
                                            .getUrl(),
                                    true)), mLogoIv);
                    mNameTv.setText(orderDetail.getName());
                    selectShowFl(SHOW_OTHER_FL);
                    mValidityTv.setText(getString(R.string.theme_of_validity));
                } else if (mType == 4) {
                    mDescriptionValueTv.setText("券-" + orderDetail.getName());
                    mEachValueTv.setText("¥" + StringUtils
                            .getKeepTwoDecimals(orderDetail.getPrice()));
                    // Quantity reads "× " followed by getMaxNum, for example "× 2", next to the
                    // per-coupon price from getPrice.
                    mNumberValueTv.setText("× " + orderDetail.getMaxNum());
                    if (orderDetail.getLimitType() == 3) {
                        ImageLoader.getInstance()
                                .displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, orderDetail
                                                .getUrl(),
                                        true)), mCircleLogoCiv,
                                        MyApplication.mCircleDefaultLogoOptions);
                        mCircleNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_CIRCLE_FL);
                    } else {
                        ImageLoader.getInstance()
                                .displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, orderDetail
                                                .getUrl(),
                                        true)), mLogoIv);
                        mNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_OTHER_FL);
                    }
                    mValidityTv.setText(getString(R.string.coupon_of_validity));
                } else if (mType == 5) {
                    mDescriptionValueTv.setText(getString(R.string.order_exam_pool) + orderDetail
                            .getName());
                    mExamPoolNameTv.setText(orderDetail.getName());
                    selectShowFl(SHOW_EXAM_POOL_FL);
                    mValidityTv.setText(getString(R.string.exam_pool_of_validity));
                } else if (mType == 6) {
                    mDescriptionValueTv.setText(getString(R.string.exam_pool_report) + orderDetail
                            .getName
                                    ());
                    mExamPoolNameTv.setText(orderDetail.getName());
                    selectShowFl(SHOW_EXAM_POOL_FL);
                    mValidityTv.setText(getString(R.string.exam_pool_report_of_validity));
                }
                // Submit time is passed to Date as epoch milliseconds and printed with date and
                // time.
                mOrderTimeTv.setText(mSdfAll.format(new Date(orderDetail
                        .getSubmitTime())));
                mTradeNoTv.setText(orderDetail.getOrderId());

                // Each-price and quantity rows and the button colors are reset on every load.
                // Later branches only re-show those rows for coupon orders, and the expired branch
                // grays the button, so without this reset a reload would keep the previous state.
                mEachPriceFl.setVisibility(View.GONE);
                mGoodsNumberFl.setVisibility(View.GONE);
                mOperateTv.setBackgroundColor(getResources().getColor(R.color.green_color_2b));
                mOperateTv.setTextColor(getResources().getColor(R.color.white));

                // The paid layout needs both the parser's approval and pay state
                // PAY_STATE_SUCCESS. Status "已完成" and the invoice label are written first; if the
                // pay state check then fails, the pending section below overwrites both.
                if (isSuccess) {
                    mStatusValueTv.setText("已完成");
                    mCancelRl.setVisibility(View.VISIBLE);
                    // The row's label doubles as its mode: onClick compares it with
                    // R.string.apply_invoice to open the invoice screen instead of cancelling.
                    mCancelOrderTv.setText(getString(R.string.apply_invoice));
                    if (result.getData().getPayState() == PAY_STATE_SUCCESS) {
                        mPayTimeFl.setVisibility(View.VISIBLE);
                        mTradeTypeFl.setVisibility(View.VISIBLE);
                        mOperateTv.setVisibility(View.GONE);
                        mPayTimeTv.setText(mSdfAll.format(new Date(orderDetail.getPayTime())));
                        // Paid coupon orders keep the action button, relabelled "查看券包" so that
                        // onClick opens CouponInfoActivity. The scroll view gets 48dp top and
                        // bottom margins, and the term becomes "至 " plus the date-only expiry from
                        // getInvalidTime.
                        if (mType == 4) {
                            FrameLayout.MarginLayoutParams params = new FrameLayout
                                    .LayoutParams(FrameLayout
                                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                                    .MATCH_PARENT);
                            params.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil
                                    .dip2px(mContext, 48));
                            mDetailSv.setLayoutParams(params);
                            mEachPriceFl.setVisibility(View.VISIBLE);
                            mGoodsNumberFl.setVisibility(View.VISIBLE);
                            mOperateTv.setText("查看券包");
                            mOperateTv.setVisibility(View.VISIBLE);
                            mTermValueTv.setText("至 " + mSdf.format(new Date(orderDetail
                                                                                  .getInvalidTime())));
                        } else {
                            // Other paid orders hide the action button. Only after a
                            // payment-driven reload are the margins rewritten, to 48dp top and 0dp
                            // bottom; on the first load the scroll view's params stay as they are.
                            if (mIsRefresh) {
                                FrameLayout.MarginLayoutParams params = new FrameLayout
                                        .LayoutParams(FrameLayout
                                        .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                                        .MATCH_PARENT);
                                params.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0,
                                                  DisplayUtil
                                                          .dip2px(mContext, 0));
                                mDetailSv.setLayoutParams(params);
                            }

                        }

                        // The early return keeps the pending layout and the expiry check below
                        // from running for paid orders.
                        return;
                    }
                }
                // Pending layout: 48dp top and bottom margins, status "待付款", action "去支付", pay
                // time and method rows hidden, and the row below switched to cancelling.
                FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                                                                                             .LayoutParams.MATCH_PARENT,
                                                                                     FrameLayout
                                                                                             .LayoutParams.MATCH_PARENT);
                params.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px
                        (mContext, 48));
                mDetailSv.setLayoutParams(params);
                mStatusValueTv.setText("待付款");
                mOperateTv.setText("去支付");
                mOperateTv.setVisibility(View.VISIBLE);
                mPayTimeFl.setVisibility(View.GONE);
                mTradeTypeFl.setVisibility(View.GONE);
                mCancelOrderTv.setText(getString(R.string.cancel_order));
                mCancelRl.setVisibility(View.VISIBLE);
                // Pending coupon orders show getDuration as months, so 3 gives "3个月", and re-show
                // the per-item price and quantity rows. Membership orders repeat the cycle
                // decoding without the "会员" suffix.
                if (mType == 4) {
                    mTermValueTv.setText(orderDetail.getDuration() + "个月");
                    mEachPriceFl.setVisibility(View.VISIBLE);
                    mGoodsNumberFl.setVisibility(View.VISIBLE);
                } else if (mType == 3) {
                    String validVip;
                    if (TextUtils.isEmpty(orderDetail.getCycle())) {
                        validVip = "永久";
                    } else if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "年";
                    } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "个月";
                    } else {
                        validVip = orderDetail.getCycle()
                                .substring(1) + "天";
                    }
                    mTermValueTv.setText(validVip);
                }

                // When isLimitTime is false, the pending order is marked expired: the status reads
                // "已失效" and the button reads "订单已失效" in gray, and onClick then ignores the button.
                // The cancel row keeps the setting made above.
                if (!result.getData().isLimitTime()) {
                    mStatusValueTv.setText("已失效");
                    mOperateTv.setText("订单已失效");
                    mOperateTv.setBackgroundColor(getResources().getColor(R.color.gray_bg_normal));
                    mOperateTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                }

            }
        }, OrderDetail.class, params);
        // Volley delivers both callbacks on the main thread, so the view updates above run there.
        addDefaultRequest(request);
    }

    /**
     * Shows exactly one header frame for SHOW_CIRCLE_FL, SHOW_OTHER_FL or SHOW_EXAM_POOL_FL; any
     * other value leaves visibility untouched.
     */
    private void selectShowFl(int type) {
        if (type == SHOW_CIRCLE_FL) {
            mCircleFl.setVisibility(View.VISIBLE);
            mOtherFl.setVisibility(View.GONE);
            mExamPoolFl.setVisibility(View.GONE);
        } else if (type == SHOW_OTHER_FL) {
            mCircleFl.setVisibility(View.GONE);
            mOtherFl.setVisibility(View.VISIBLE);
            mExamPoolFl.setVisibility(View.GONE);
        } else if (type == SHOW_EXAM_POOL_FL) {
            mCircleFl.setVisibility(View.GONE);
            mOtherFl.setVisibility(View.GONE);
            mExamPoolFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every click; nothing reacts while a cancel is in flight. The header, pay and
     * cancel paths read mOrderDetail, so they assume loadData has delivered an order. The cancel
     * row and action button decide by the label currently displayed rather than by a stored flag.
     */
    @Override
    public void onClick(View v) {
        if (mIsCanceling) {
            return;
        }
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            // Opens the exam pool with the order's paper and exam data. Here circleId is sent as a
            // String, while the lecture and topic paths send it as an int. The state extra is 0
            // for type 5 and 3 for type 6; other types send none.
            case R.id.fl_exam_pool_order:
                Intent intent = new Intent(this, OneExamPoolActivity.class);
                intent.putExtra("paperId", mOrderDetail.getPaperId());
                intent.putExtra("examPoolName", mOrderDetail.getName());
                intent.putExtra("examId", mOrderDetail.getItemId());
                intent.putExtra("endTime", mOrderDetail.getEndTime());
                intent.putExtra("goodFlag", mOrderDetail.getGoodFlag());
                intent.putExtra("submitNum", mOrderDetail.getSubmitNum());
                intent.putExtra("circleId", String.valueOf(mOrderDetail.getCircleId()));
                //列表订单状态
                if (mType == 5) {
                    intent.putExtra("state", 0);
                } else if (mType == 6) {
                    intent.putExtra("state", 3);
                }
                startActivity(intent);
                break;
            case R.id.fl_circle_order:
                // The circle page gets the item id narrowed with an int cast, plus hideBuy.
                intent = new Intent(this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", (int) mOrderDetail.getItemId());
                intent.putExtra("hideBuy", true);
                startActivity(intent);
                break;
            case R.id.fl_other_order:
                // Routing uses the order's getItemType, not mType. Type 4 asks the server through
                // checkTrade, 1 and 2 decide locally from getPayState, and any other value does
                // nothing.
                if (mOrderDetail.getItemType() == 4) {
                    checkTrade();
                } else if (mOrderDetail.getItemType() == 1) {
                    // For lecture orders, getState() 1 selects the self-learning screens and other
                    // values the live screens. A paid order opens the content screen; an unpaid
                    // one opens the pay screen with goodsId and hideBuy. The live variant takes
                    // its start time from getLiveStartTime, whereas checkTrade uses getStartTime.
                    if (mOrderDetail.getState() == 1) {
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {
                            intent = new Intent(this, SelfLearningActivity.class);
                        } else {
                            intent = new Intent(this, PaySelfLearningActivity
                                    .class);
                            intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intent.putExtra("hideBuy", true);
                        }
                        intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        intent.putExtra("lectureTitle", mOrderDetail.getName());
                        intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intent.putExtra("circleId", mOrderDetail.getCircleId());
                    } else {
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {
                            intent = new Intent(this, LiveRoomActivity.class);
                        } else {
                            intent = new Intent(this, PayLiveLectureActivity
                                    .class);
                            intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intent.putExtra("hideBuy", true);
                        }
                        intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime
                                (mOrderDetail.getLiveStartTime()));
                        intent.putExtra("lectureTitle", mOrderDetail.getName());
                        intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intent.putExtra("state", mOrderDetail.getState());
                        intent.putExtra("circleId", mOrderDetail.getCircleId());
                    }
                    startActivity(intent);
                } else if (mOrderDetail.getItemType() == 2) {
                    // Paid topics open TopicDetailActivity for theme type 0 and
                    // DefaultTopicDetailActivity otherwise. circleId is always added here, even
                    // when it is 0, unlike in checkTrade.
                    if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {//已经购买了
                        if (mOrderDetail.getThemeType() == 0) {
                            intent = new Intent(this, TopicDetailActivity.class);
                        } else {
                            intent = new Intent(this, DefaultTopicDetailActivity.class);
                        }
                    } else {//还没购买
                        intent = new Intent(this, PayThemeActivity.class);
                        intent.putExtra("hideBuy", true);
                    }
                    intent.putExtra("circleId", mOrderDetail.getCircleId());
                    intent.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                    intent.putExtra("exitFlag", mOrderDetail.getExitFlag());
                    intent.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                    startActivity(intent);
                }
                break;
            case R.id.rl_check_state:
                // The row's label, set by loadData, decides the action: the invoice string opens
                // ApplyInvoiceActivity with state 1, and anything else cancels the order.
                if (mCancelOrderTv.getText().toString().trim().equals(getResources().getString(R
                                                                                                      .string.apply_invoice))) {
                    startActivity(new Intent(this, ApplyInvoiceActivity.class).putExtra
                            ("orderId", mOrderId).putExtra("state", 1));
                } else {
                    cancelOrder(mOrderDetail);
                }
                break;
            case R.id.tv_operate:
                // The action depends on the button's current label. The expired label does nothing
                // and "去支付" starts payment. Any other label opens the coupon details; the only
                // other label loadData sets is "查看券包".
                if (mOperateTv.getText().equals("订单已失效")) {
                    return;
                }
                if (mOperateTv.getText().equals("去支付")) {
                    // Coupon orders pay through CircleOrderActivity when the limit type is 3,
                    // using getLimitGoods as circleId; otherwise they pay through
                    // OtherOrderActivity with the limit type as type. Both get price, cycle,
                    // quantity, month, template and coupon extras plus state 2, and report back to
                    // onActivityResult.
                    if (mOrderDetail.getItemType() == 4) {
                        if (mOrderDetail.getLimitType() == 3) {
                            intent = new Intent(this, CircleOrderActivity.class);
                            intent.putExtra("circleLogo", mOrderDetail.getUrl());
                            intent.putExtra("circleId", String.valueOf(mOrderDetail.getLimitGoods()));
                        } else {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("type", mOrderDetail.getLimitType());
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                        }
                        intent.putExtra("price", mOrderDetail.getGoodsValue());
                        intent.putExtra("cycle", mOrderDetail.getCycle());
                        intent.putExtra("payments", mOrderDetail.getPayments());
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("orderId", mOrderDetail.getOrderId());
                        intent.putExtra("number", mOrderDetail.getMaxNum());
                        intent.putExtra("month", mOrderDetail.getDuration());
                        intent.putExtra("orderDetail", true);
                        intent.putExtra("state", 2);
                        intent.putExtra("templetId", mOrderDetail.getTempletId());
                        intent.putExtra("couponId", mOrderDetail.getCouponId());
                        intent.putExtra("discountPrice", mOrderDetail.getFavourablePrice());
                        intent.putExtra("orderId", mOrderId);
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    } else {
                        if (mOrderDetail.getItemType() == 3) {
                            // Membership orders whose agent fee is "SLTD" use
                            // CirclePaySltdActivity with only circle id, goods id and name. The
                            // early return skips the shared extras below.
                            if (!TextUtils.isEmpty(mOrderDetail.getAgentFee()) && mOrderDetail
                                    .getAgentFee()
                                    .equals("SLTD")) {
                                Intent intentSltd = new Intent(this, CirclePaySltdActivity.class);
                                intentSltd.putExtra("circleId", String.valueOf(mOrderDetail
                                                                                       .getItemId
                                                                                               ()));
                                intentSltd.putExtra("goodsId", mOrderDetail.getGoodsId());
                                intentSltd.putExtra("name", mOrderDetail.getName());
                                startActivityForResult(intentSltd, REQUEST_CODE_PAY_RESULT);
                                return;
                            } else {
                                intent = new Intent(this, CircleOrderActivity.class);
                                intent.putExtra("circleLogo", mOrderDetail.getUrl());
                                intent.putExtra("circleId", String.valueOf(mOrderDetail.getItemId()));
                                intent.putExtra("cycle", mOrderDetail.getCycle());
                                intent.putExtra("payments", mOrderDetail.getPayments());
                            }
                        } else if (mOrderDetail.getItemType() == 1 ||
                                mOrderDetail.getItemType() == 2) {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("type", mType);
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                            intent.putExtra("cycle", mOrderDetail.getCycle());
                            intent.putExtra("payments", mOrderDetail.getPayments());
                        } else if (mOrderDetail.getItemType() == 5 || mOrderDetail.getItemType() == 6) {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("paperId", mOrderDetail.getPaperId());
                            intent.putExtra("name", mOrderDetail.getName());
                            intent.putExtra("examId", mOrderDetail.getItemId());
                            intent.putExtra("endTime", mOrderDetail.getEndTime());
                            intent.putExtra("goodFlag", mOrderDetail.getGoodFlag());
                            intent.putExtra("submitNum", mOrderDetail.getSubmitNum());
                            //列表订单状态
                            if (mType == 5) {
                                intent.putExtra("examState", 0);
                            } else if (mType == 6) {
                                intent.putExtra("examState", 3);
                            }
                            intent.putExtra("type", mType);
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                        } else {
                            intent = null;
                        }
                        // Extras common to every non-coupon payment screen: price, name, goods id,
                        // coupon id, discount price, the orderDetail flag and this screen's order
                        // id.
                        intent.putExtra("price", mOrderDetail.getGoodsValue());
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        intent.putExtra("orderDetail", true);
                        intent.putExtra("couponId", mOrderDetail.getCouponId());
                        intent.putExtra("discountPrice", mOrderDetail.getFavourablePrice());
                        intent.putExtra("orderId", mOrderId);
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    }
                } else {
                    // The template id is sent as a String.
                    intent = new Intent(this, CouponInfoActivity.class);
                    intent.putExtra("templetId", String.valueOf(mOrderDetail.getTempletId()));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The order matters: the layout must be set before initView looks up views, and initView must
     * bind them before loadData's callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // type defaults to 3, circleId to 0 and position to -1; orderId has no default and is sent
        // as is in every request.
        mType = getIntent().getIntExtra("type", 3);
        mOrderId = getIntent().getStringExtra("orderId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mPosition = getIntent().getIntExtra("position", -1);

        // Both formatters are built before the first load because loadData's callback uses them
        // for the submit, pay and expiry dates.
        mSdf = new SimpleDateFormat("yyyy-MM-dd");
        mSdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        initView();
        loadData();
    }
}
