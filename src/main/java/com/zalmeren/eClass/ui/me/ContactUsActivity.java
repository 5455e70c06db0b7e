/*
 * Shows the contact screen. It underlines the QQ, phone and email fields and fills the phone field
 * from the app config's telephone value, which onCreate reads before initView puts it on screen.
 * Tapping the phone number opens the dialer.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Telephone text from the app config; it is shown as is and also parsed for dialing.
     */
    private String apptel;

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.contact_the_service);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView qqTv = (TextView) findViewById(R.id.tv_qq_num);
        qqTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView telTv = (TextView) findViewById(R.id.tv_tel_num);
        telTv.setText(apptel);
        telTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        telTv.setOnClickListener(this);
        TextView emailTv = (TextView) findViewById(R.id.tv_email_num);
        emailTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emailTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_tel_num:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Only the first number that StringUtils.getFirstTel takes from the telephone text
                // goes into the tel: URI. ACTION_DIAL opens the dialer with that number filled in
                // but does not place the call.
                intent.setData(Uri.parse("tel:" + StringUtils.getFirstTel(apptel)));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Must be read before initView, which puts this value into the phone field.
        apptel = MyApplication.getInstance().getConfig().telephone;
        initView();
    }
}
