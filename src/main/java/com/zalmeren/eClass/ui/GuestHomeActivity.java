/*
 * Shows the home content to a user who has not logged in, by hosting HomeFragment in a container
 * under two text buttons. One button opens a list linking to the privacy policy, the user
 * agreement and the SDK list. The other opens PrivacyDialog; its agree path records consent, runs
 * the application's consent-dependent initialisations and hands over to LoginActivity. Both the
 * list and the dialog use openSdkList to show the SDK page in WebViewActivity.
 */
package com.zalmeren.eClass.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dialog.PrivacyDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.ui.account.RegisterProtocolActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.me.PrivacyPolicyActivity;
import com.zalmeren.eClass.ui.tool.WebViewActivity;

/**
 * 游客首页
 */

public class GuestHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Address of the SDK list page, passed to WebViewActivity through the "url" extra set in
     * openSdkList.
     */
    private static final String SDK_LIST_URL = "https://www.course-portal.example/conceal/sdkList.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_home);

        // mAccessToken is inherited from BaseActivity and a guest has none, so later reads of the
        // field get an empty string instead of null.
        if (mAccessToken == null) {
            mAccessToken = "";
        }

        findViewById(R.id.tv_guest_protocol).setOnClickListener(this);
        findViewById(R.id.tv_guest_login).setOnClickListener(this);

        // On recreation the fragment manager restores HomeFragment itself, so the fragment is
        // added only on first creation. Replacing it again would discard the restored instance for
        // a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_guest_content, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the two views registered in onCreate use this listener.
        switch (v.getId()) {
            case R.id.tv_guest_protocol:
                showProtocolDialog();
                break;
            case R.id.tv_guest_login:
                showPrivacyDialog();
                break;
            default:
                break;
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        // Each callback maps one dialog action: agree leads on to login, and the privacy, user and
        // SDK links open their own pages.
        privacyDialog.setPrivacyDialogOnClickListener(new PrivacyDialog.PrivacyDialogOnClickListener() {
            @Override
            public void onUnAgreeClick() {
                // 不同意时不做处理，停留在游客页面
            }

            @Override
            public void onAgreeClick() {
                agreePrivacyAndLogin();
            }

            @Override
            public void onPrivacyClick() {
                startActivity(new Intent(GuestHomeActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void onUserClick() {
                startActivity(new Intent(GuestHomeActivity.this, RegisterProtocolActivity.class));
            }

            @Override
            public void onSdkListClick() {
                openSdkList();
            }
        });
        privacyDialog.showDialog();
    }

    /**
     * Writes the two consent flags through SPUtils, then runs the three MyApplication
     * initialisations, then opens LoginActivity. finish() removes the guest page from the back
     * stack, so Back from login does not return here.
     */
    private void agreePrivacyAndLogin() {
        SPUtils.put("first_start_privacy", false);
        SPUtils.put("is_agree_conceal", true);
        // 初始化umeng
        MyApplication.getInstance().initUmeng();
        // 注册到微信
        MyApplication.getInstance().registerToWX();
        // 初始化x5
        MyApplication.getInstance().initTbsAfterPrivacyConsent();

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void showProtocolDialog() {
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.guest_protocol_dialog_title)
                .setItems(new String[]{
                                getString(R.string.guest_privacy_policy),
                                getString(R.string.guest_user_protocol),
                                getString(R.string.guest_sdk_list)
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped item in the array above: 0 is
                                // the privacy policy, 1 the user agreement, 2 the SDK list.
                                switch (which) {
                                    case 0:
                                        startActivity(new Intent(GuestHomeActivity.this, PrivacyPolicyActivity.class));
                                        break;
                                    case 1:
                                        startActivity(new Intent(GuestHomeActivity.this, RegisterProtocolActivity.class));
                                        break;
                                    case 2:
                                        openSdkList();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .show();
    }

    /**
     * Shared by the protocol list and PrivacyDialog; WebViewActivity receives the page title and
     * address under the "title" and "url" extras.
     */
    private void openSdkList() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.guest_sdk_list));
        intent.putExtra("url", SDK_LIST_URL);
        startActivity(intent);
    }

}
