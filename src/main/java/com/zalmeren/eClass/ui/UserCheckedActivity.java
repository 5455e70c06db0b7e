package com.zalmeren.eClass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * Shown when the server no longer accepts the login (the account signed in on another device, or
 * the token is no longer valid). The user data is already cleared by then: the user logs in again
 * or leaves the app.
 */
public class UserCheckedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_checked);
        findViewById(R.id.btn_user_checked_login).setOnClickListener(this);
        findViewById(R.id.btn_user_checked_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_checked_login:
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_user_checked_exit:
                MyApplication.getInstance().release();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 未重新登录时不回到已清除用户数据的界面
        MyApplication.getInstance().release();
    }
}
