/*
 * Shows the wallet screen: back closes it, the coupon row opens AllCouponsActivity, and the
 * redeem-code row opens MyCouponsActivity. The recharge, withdraw and bill handlers only show a
 * "coming soon" toast, and initView hides ll_money_operate and the bill row.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;

/**
 * 钱包
 */

public class WalletActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mReturnBtn;
    private TextView mTitle;
    private LinearLayout mCouponLl;
    private LinearLayout mRedeemCodeLl;

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_wallet);
        mCouponLl = (LinearLayout) findViewById(R.id.ll_coupon);
        mCouponLl.setOnClickListener(this);
        mRedeemCodeLl = (LinearLayout) findViewById(R.id.ll_redeem_code);
        mRedeemCodeLl.setOnClickListener(this);
        // Listeners are attached before the views are hidden, so making them visible again brings
        // back the toast handlers with no further wiring.
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.ll_bill).setOnClickListener(this);
        //移除充值、提现、账单
        findViewById(R.id.ll_money_operate).setVisibility(View.GONE);
        findViewById(R.id.ll_bill).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;

            case R.id.ll_coupon: //优惠券
                startActivity(new Intent(this, AllCouponsActivity.class));
                break;
            case R.id.ll_redeem_code: //兑换码
                // The extra "type" is set to 0 here, while the coupon row starts its activity with
                // no extras.
                startActivity(new Intent(this, MyCouponsActivity.class).putExtra("type", 0));
                break;
            case R.id.tv_recharge: //充值
                // The recharge, withdraw and bill cases do the same thing: they show the
                // coming_soon string as a toast.
                ToastUtil.showToast(mContext, getString(R.string.coming_soon));
                break;
            case R.id.tv_withdraw: //提现
                ToastUtil.showToast(mContext, getString(R.string.coming_soon));
                break;
            case R.id.ll_bill:  //账单
                ToastUtil.showToast(mContext, getString(R.string.coming_soon));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }
}
