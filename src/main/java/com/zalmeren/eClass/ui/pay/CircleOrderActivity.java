package com.zalmeren.eClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CIrcleDurationAdapter;
import com.zalmeren.eClass.bean.CirclePayDetail;
import com.zalmeren.eClass.bean.SendOrder;
import com.zalmeren.eClass.bean.WxPayResult;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checkout for a membership of a learning circle (type 3): state 1 buys it (isRenew: renews it),
 * state 2 buys exchange coupons of it to give away. The membership's durations come from
 * CIRCLE_DURATION, each one its own goods with its price and best coupon. The order is created
 * once (CREATE_ORDER, or BUY_GOODS_COUPON for a gift) and then paid with WeChat or Alipay; the
 * payment counts only when the server's order query says it is paid. A paid order is broadcast as
 * "action.myorder.pay.result" and PayResultActivity is opened. Started from OrderDetailActivity
 * ("orderDetail") the existing order, its duration ("cycle"), its coupon and its amount are paid
 * as they are.
 */
public class CircleOrderActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_CHOOSE_COUPON = 1;
    private static final int WX_PAY = 1;// 微信支付
    private static final int ALI_PAY = 2;// 支付宝
    /**
     * The action WXPayEntryActivity broadcasts WeChat's answer with.
     */
    private static final String ACTION_WX_PAY_RESULT = "action.pay.result";
    /**
     * Alipay's resultStatus for a finished payment.
     */
    private static final String ALI_PAY_SUCCESS = "9000";

    private TextView mTitleTv;
    private ImageView mLogoIv;
    private TextView mNameTv;
    private TextView mPriceTv;
    private LinearLayout mNumberLl;
    private TextView mNumberTv;
    private RelativeLayout mCouponRl;
    private TextView mCouponTv;
    private TextView mTotalTv;
    private RelativeLayout mWxPayRl;
    private RelativeLayout mAliPayRl;
    private ImageView mWxPayIv;
    private ImageView mAliPayIv;

    private int mState;
    private String mLogo;
    private String mNameStr;
    private long mGoodsId;
    private double mPrice;
    private double mPromotionPrice;
    private String mCircleId;
    private boolean mIsRenew;
    private String mCycle;
    private GridView mDurationGv;
    private List<CirclePayDetail> mDurationList;
    private CIrcleDurationAdapter<CirclePayDetail> mDurationAdapter;
    //订单相关
    private boolean mIsOrderDetail;
    private String mOrderId;
    private int mTempletId;
    private int mNumber = 1;
    private String mCouponId = "";
    private double mDiscount;
    private int mMinRequire;
    private boolean mHasPayments;
    private double mPayments;

    private int mPayType = WX_PAY;
    private boolean mIsPaying = false;

    private BroadcastReceiver mWxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen whose payment is under way takes WeChat's answer.
            if (ACTION_WX_PAY_RESULT.equals(intent.getAction()) && mIsPaying) {
                if (intent.getBooleanExtra("payResult", false)) {
                    checkPayResult(WX_PAY);
                } else {
                    payFailed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_order);
        Intent intent = getIntent();
        mState = intent.getIntExtra("state", 1);
        mLogo = intent.getStringExtra("circleLogo");
        mNameStr = intent.getStringExtra("name");
        mCircleId = intent.getStringExtra("circleId");
        mGoodsId = intent.getLongExtra("goodsId", 0);
        mPrice = intent.getDoubleExtra("price", 0);
        mIsRenew = intent.getBooleanExtra("isRenew", false);
        mCycle = intent.getStringExtra("cycle");
        mIsOrderDetail = intent.getBooleanExtra("orderDetail", false);
        mOrderId = intent.getStringExtra("orderId");
        mTempletId = intent.getIntExtra("templetId", 0);
        mNumber = intent.getIntExtra("number", 1);
        if (mNumber < 1) {
            mNumber = 1;
        }
        if (intent.getStringExtra("couponId") != null) {
            mCouponId = intent.getStringExtra("couponId");
        }
        mDiscount = intent.getDoubleExtra("discountPrice", 0);
        // An existing order is paid at the amount it was created with.
        mHasPayments = intent.hasExtra("payments");
        mPayments = intent.getDoubleExtra("payments", 0);

        initView();
        showTotal();
        loadPayType();
        loadDurations();
        registerReceiver(mWxPayReceiver, new IntentFilter(ACTION_WX_PAY_RESULT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxPayReceiver);
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mState == 2 ? R.string.order_title_give : R.string.order_title_buy);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mLogoIv = (ImageView) findViewById(R.id.iv_order_logo);
        mNameTv = (TextView) findViewById(R.id.tv_order_name);
        mPriceTv = (TextView) findViewById(R.id.tv_order_price);
        mNumberLl = (LinearLayout) findViewById(R.id.ll_order_number);
        mNumberTv = (TextView) findViewById(R.id.tv_order_number);
        mCouponRl = (RelativeLayout) findViewById(R.id.rl_order_coupon);
        mCouponTv = (TextView) findViewById(R.id.tv_order_coupon);
        mTotalTv = (TextView) findViewById(R.id.tv_order_total);
        mWxPayRl = (RelativeLayout) findViewById(R.id.rl_order_pay_wx);
        mAliPayRl = (RelativeLayout) findViewById(R.id.rl_order_pay_ali);
        mWxPayIv = (ImageView) findViewById(R.id.iv_order_pay_wx);
        mAliPayIv = (ImageView) findViewById(R.id.iv_order_pay_ali);

        if (!TextUtils.isEmpty(mLogo)) {
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(1, mLogo, true)), mLogoIv,
                    MyApplication.mCircleDefaultLogoOptions);
        }
        mNameTv.setText(mNameStr);
        mPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(getUnitPrice()));
        mNumberTv.setText(String.valueOf(mNumber));
        // Only a gift buys a number of coupons; an existing order keeps its number.
        mNumberLl.setVisibility(mState == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_order_number_minus).setOnClickListener(this);
        findViewById(R.id.tv_order_number_plus).setOnClickListener(this);
        mCouponRl.setOnClickListener(this);
        mWxPayRl.setOnClickListener(this);
        mAliPayRl.setOnClickListener(this);
        findViewById(R.id.tv_order_pay).setOnClickListener(this);
        selectPayType(WX_PAY);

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
    private void loadDurations() {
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

    private double getUnitPrice() {
        return mPromotionPrice > 0 ? mPromotionPrice : mPrice;
    }

    /**
     * The amount to pay: the unit price times the number, less the coupon's discount when the
     * amount reaches the coupon's minimum; never below 0.
     */
    private double getTotal() {
        if (mHasPayments) {
            return mPayments;
        }
        double total = getUnitPrice() * mNumber;
        if (!TextUtils.isEmpty(mCouponId) && total >= mMinRequire) {
            total -= mDiscount;
        }
        return total < 0 ? 0 : total;
    }

    private void showTotal() {
        if (TextUtils.isEmpty(mCouponId)) {
            mCouponTv.setText(R.string.order_no_coupon);
        } else {
            mCouponTv.setText("-¥" + StringUtils.getKeepTwoDecimals(mDiscount));
        }
        mTotalTv.setText("¥" + StringUtils.getKeepTwoDecimals(getTotal()));
    }

    private void selectPayType(int payType) {
        mPayType = payType;
        mWxPayIv.setSelected(payType == WX_PAY);
        mAliPayIv.setSelected(payType == ALI_PAY);
        mWxPayIv.setImageResource(payType == WX_PAY ? android.R.drawable.radiobutton_on_background
                : android.R.drawable.radiobutton_off_background);
        mAliPayIv.setImageResource(payType == ALI_PAY ? android.R.drawable.radiobutton_on_background
                : android.R.drawable.radiobutton_off_background);
    }

    /**
     * Asks which pay types are open (1 WeChat, 2 Alipay) and shows only those.
     */
    private void loadPayType() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_PAY_TYPE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<Integer>() {
            @Override
            public void onResponse(ArrayResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    List<Integer> types = result.getData();
                    mWxPayRl.setVisibility(types.contains(WX_PAY) ? View.VISIBLE : View.GONE);
                    mAliPayRl.setVisibility(types.contains(ALI_PAY) ? View.VISIBLE : View.GONE);
                    if (!types.contains(mPayType) && types.contains(ALI_PAY)) {
                        selectPayType(ALI_PAY);
                    }
                }
            }
        }, Integer.class, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_order_number_minus:
                if (TextUtils.isEmpty(mOrderId) && mNumber > 1) {
                    mNumber--;
                    mNumberTv.setText(String.valueOf(mNumber));
                    showTotal();
                }
                break;
            case R.id.tv_order_number_plus:
                if (TextUtils.isEmpty(mOrderId)) {
                    mNumber++;
                    mNumberTv.setText(String.valueOf(mNumber));
                    showTotal();
                }
                break;
            case R.id.rl_order_coupon:
                // The coupon of an order that exists already cannot be changed.
                if (!TextUtils.isEmpty(mOrderId)) {
                    return;
                }
                Intent intent = new Intent(this, CouponsChooseActivity.class);
                intent.putExtra("goodsId", mGoodsId);
                intent.putExtra("orderNum", mNumber);
                intent.putExtra("couponId", mCouponId);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_COUPON);
                break;
            case R.id.rl_order_pay_wx:
                selectPayType(WX_PAY);
                break;
            case R.id.rl_order_pay_ali:
                selectPayType(ALI_PAY);
                break;
            case R.id.tv_order_pay:
                if (mIsPaying) {
                    return;
                }
                mIsPaying = true;
                if (TextUtils.isEmpty(mOrderId)) {
                    createOrder();
                } else {
                    pay();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_COUPON && resultCode == RESULT_OK && data != null) {
            mCouponId = data.getStringExtra("couponId");
            if (mCouponId == null) {
                mCouponId = "";
            }
            mDiscount = data.getDoubleExtra("discount", 0);
            mMinRequire = data.getIntExtra("minRequire", 0);
            showTotal();
        }
    }

    /**
     * A purchase creates an order of the item; a gift buys the number of exchange coupons.
     */
    private void createOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));
        if (!TextUtils.isEmpty(mCouponId)) {
            params.put("couponId", mCouponId);
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsPaying = false;
            }
        };
        if (mState == 2) {
            params.put("num", String.valueOf(mNumber));
            addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().BUY_GOODS_COUPON,
                    errorListener, new StringJsonObjectRequest.Listener<SendOrder>() {
                @Override
                public void onResponse(ObjectResult<SendOrder> result) {
                    if (Result.defaultParser(mContext, result, true) && result.getData() != null
                            && !TextUtils.isEmpty(result.getData().getOrderId())) {
                        mOrderId = result.getData().getOrderId();
                        mTempletId = result.getData().getTempletId();
                        pay();
                    } else {
                        mIsPaying = false;
                    }
                }
            }, SendOrder.class, params));
        } else {
            params.put("itemId", mCircleId);
            params.put("itemType", String.valueOf(3));
            params.put("circleId", mCircleId);
            addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CREATE_ORDER,
                    errorListener, new StringJsonObjectRequest.Listener<String>() {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    if (Result.defaultParser(mContext, result, true) && !TextUtils.isEmpty(result.getData())) {
                        mOrderId = result.getData();
                        pay();
                    } else {
                        mIsPaying = false;
                    }
                }
            }, String.class, params));
        }
    }

    private void pay() {
        if (mPayType == ALI_PAY) {
            aliPay();
        } else {
            wxPay();
        }
    }

    /**
     * The server signs a WeChat prepay order, which is handed to WeChat; its answer comes back
     * through WXPayEntryActivity's broadcast.
     */
    private void wxPay() {
        final IWXAPI api = MyApplication.getInstance().getWxApi();
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToast(mContext, R.string.order_wx_not_installed);
            mIsPaying = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().WX_CREATE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsPaying = false;
                    }
                }, new StringJsonObjectRequest.Listener<String>() {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (!Result.defaultParser(mContext, result, true) || TextUtils.isEmpty(result.getData())) {
                    mIsPaying = false;
                    return;
                }
                JSONObject order = JSON.parseObject(result.getData());
                PayReq req = new PayReq();
                req.appId = order.getString("appid");
                req.partnerId = order.getString("partnerid");
                req.prepayId = order.getString("prepayid");
                req.packageValue = order.getString("package");
                req.nonceStr = order.getString("noncestr");
                req.timeStamp = order.getString("timestamp");
                req.sign = order.getString("sign");
                if (!api.sendReq(req)) {
                    payFailed();
                }
            }
        }, String.class, params));
    }

    /**
     * The server signs an Alipay order string, which Alipay pays off the main thread.
     */
    private void aliPay() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ALI_CREATE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsPaying = false;
                    }
                }, new StringJsonObjectRequest.Listener<String>() {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (!Result.defaultParser(mContext, result, true) || TextUtils.isEmpty(result.getData())) {
                    mIsPaying = false;
                    return;
                }
                final String orderInfo = result.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> payResult = new PayTask(CircleOrderActivity.this).payV2(orderInfo, true);
                        final boolean paid = payResult != null && ALI_PAY_SUCCESS.equals(payResult.get("resultStatus"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (paid) {
                                    checkPayResult(ALI_PAY);
                                } else {
                                    payFailed();
                                }
                            }
                        });
                    }
                }).start();
            }
        }, String.class, params));
    }

    /**
     * The payment counts only when the server's query of the order says it is paid.
     */
    private void checkPayResult(int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        String url = payType == ALI_PAY ? MyApplication.getInstance().getConfig().CHECK_Ali_RESULT
                : MyApplication.getInstance().getConfig().CHECK_WX_RESULT;
        addDefaultRequest(new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsPaying = false;
            }
        }, new StringJsonObjectRequest.Listener<WxPayResult>() {
            @Override
            public void onResponse(ObjectResult<WxPayResult> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null
                        && String.valueOf(OrderDetailActivity.PAY_STATE_SUCCESS).equals(result.getData().getPayState())) {
                    paySucceeded();
                } else {
                    payFailed();
                }
            }
        }, WxPayResult.class, params));
    }

    private void payFailed() {
        mIsPaying = false;
        ToastUtil.showToast(mContext, R.string.order_pay_failed);
    }

    private void paySucceeded() {
        Intent broadcast = new Intent(FinishActivityHelper.ACTION_ORDER_PAY_RESULT);
        broadcast.putExtra("payResult", true);
        broadcast.putExtra("goodsId", mGoodsId);
        sendBroadcast(broadcast);

        // A renewal also tells the circle page to refresh the user's circles.
        if (mIsRenew) {
            sendBroadcast(new Intent(FinishActivityHelper.ACTION_RENEW_SUCCESS_RESULT));
        }

        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("state", mState);
        intent.putExtra("logo", mLogo);
        intent.putExtra("name", mNameStr);
        intent.putExtra("circleId", parseCircleId());
        intent.putExtra("orderDetail", mIsOrderDetail);
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("templetId", mTempletId);
        startActivity(intent);

        // OrderDetailActivity closes itself on "isClose".
        Intent result = new Intent();
        result.putExtra("isClose", true);
        setResult(RESULT_OK, result);
        finish();
    }

    private int parseCircleId() {
        try {
            return Integer.parseInt(mCircleId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
