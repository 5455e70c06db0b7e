/*
 * Shows a fixed voucher-gift success screen titled 赠送, whose back arrow finishes it and whose
 * ticket-info button opens CouponInfoActivity.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class PayVoucherSuccessActivity extends BaseActivity {
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("赠送");

        findViewById(R.id.tv_look_ticket_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike PayResultActivity, no templetId extra is attached when opening the coupon
                // page.
                startActivity(new Intent(PayVoucherSuccessActivity.this, CouponInfoActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_voucher_success);
        initView();
    }
}
