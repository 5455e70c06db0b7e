package com.zalmeren.eClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The checkout that CircleOrderActivity and OtherOrderActivity share: state 1 buys the item,
 * state 2 buys exchange coupons of it to give away. It shows the item, its unit price, the number
 * (a gift only), the coupon and the total, and the pay types the server has open. The order is
 * created once (CREATE_ORDER, or BUY_GOODS_COUPON for a gift) and then paid with WeChat or Alipay;
 * the payment counts only when the server's order query says it is paid. A paid order is broadcast
 * as "action.myorder.pay.result" and PayResultActivity is opened. Started from OrderDetailActivity
 * ("orderDetail") the existing order, its coupon and its amount are paid as they are.
 * <p>
 * A subclass gives its layout, reads the extras of its item, shows its logo, names its item in the
 * order and in the result; it may add views and requests of its own, and what a paid order
 * announces besides.
 */
public abstract class OrderBaseActivity extends BaseActivity implements View.OnClickListener {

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
    protected TextView mPriceTv;
    private LinearLayout mNumberLl;
    private TextView mNumberTv;
    private RelativeLayout mCouponRl;
    private TextView mCouponTv;
    private TextView mTotalTv;
    private RelativeLayout mWxPayRl;
    private RelativeLayout mAliPayRl;
    private ImageView mWxPayIv;
    private ImageView mAliPayIv;

    protected int mState;
    protected String mLogo;
    private String mNameStr;
    protected long mGoodsId;
    protected double mPrice;
    protected double mPromotionPrice;
    //订单相关
    private boolean mIsOrderDetail;
    protected String mOrderId;
    private int mTempletId;
    private int mNumber = 1;
    protected String mCouponId = "";
    protected double mDiscount;
    protected int mMinRequire;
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
        setContentView(getLayoutId());
        Intent intent = getIntent();
        mState = intent.getIntExtra("state", 1);
        mNameStr = intent.getStringExtra("name");
        mGoodsId = intent.getLongExtra("goodsId", 0);
        mPrice = intent.getDoubleExtra("price", 0);
        initItemExtras(intent);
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
        loadItem();
        registerReceiver(mWxPayReceiver, new IntentFilter(ACTION_WX_PAY_RESULT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxPayReceiver);
    }

    /**
     * The screen's layout; it holds the views that initView looks up.
     */
    protected abstract int getLayoutId();

    /**
     * Reads the extras of what is bought (its logo into mLogo among them), after the name, goods and
     * price and before those of the order.
     */
    protected abstract void initItemExtras(Intent intent);

    /**
     * Shows mLogo, which is not empty, in the logo's view.
     */
    protected abstract void showLogo(ImageView logoIv);

    /**
     * Adds to the params of CREATE_ORDER what the order is for (itemId, itemType, circleId).
     */
    protected abstract void putItemParams(Map<String, String> params);

    /**
     * Adds to PayResultActivity's intent its type and what it needs of the item, besides the state,
     * logo, name and order that every checkout passes.
     */
    protected abstract void putResultExtras(Intent intent);

    /**
     * The views of the subclass's own, looked up at the end of initView.
     */
    protected void initItemView() {
    }

    /**
     * The subclass's own requests, sent after the pay types are asked for.
     */
    protected void loadItem() {
    }

    /**
     * What else a paid order announces, after its "action.myorder.pay.result" broadcast.
     */
    protected void onOrderPaid() {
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
            showLogo(mLogoIv);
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
        initItemView();
    }

    protected double getUnitPrice() {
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

    protected void showTotal() {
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
            putItemParams(params);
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
        signOrder(MyApplication.getInstance().getConfig().WX_CREATE_ORDER, new StringJsonObjectRequest.Listener<String>() {
            @Override
            public void onResponse(ObjectResult<String> result) {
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
        });
    }

    /**
     * The server signs an Alipay order string, which Alipay pays off the main thread.
     */
    private void aliPay() {
        signOrder(MyApplication.getInstance().getConfig().ALI_CREATE_ORDER, new StringJsonObjectRequest.Listener<String>() {
            @Override
            public void onResponse(ObjectResult<String> result) {
                final String orderInfo = result.getData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> payResult = new PayTask(OrderBaseActivity.this).payV2(orderInfo, true);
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
        });
    }

    /**
     * The server signs the order for a pay channel; the channel pays with the signed answer. A
     * failed or empty answer ends the paying.
     */
    private void signOrder(String url, final StringJsonObjectRequest.Listener<String> signed) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        addDefaultRequest(new StringJsonObjectRequest<>(url,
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
                signed.onResponse(result);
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
        onOrderPaid();

        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("state", mState);
        intent.putExtra("logo", mLogo);
        intent.putExtra("name", mNameStr);
        intent.putExtra("orderDetail", mIsOrderDetail);
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("templetId", mTempletId);
        putResultExtras(intent);
        startActivity(intent);

        // OrderDetailActivity closes itself on "isClose".
        Intent result = new Intent();
        result.putExtra("isClose", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
