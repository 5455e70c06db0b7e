/*
 * Shows the signed-in user's stored account and display name, and opens the settings screen from
 * the action-bar button. Setup runs only when onCreateView gets a true visibility flag, which also
 * records this instance for getInstance; before that getInstance returns null.
 */
package com.zalmeren.eClass.ui.home.zdview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.me.SettingActivity;

/**
 * Description: 我模块Fragment，显示工号和姓名
 */
public class ZdMeFragment extends EasyFragment implements View.OnClickListener {
    private static ZdMeFragment INSTANCE;

    private BaseActivity mBaseActivity;
    private TextView mJobNumTv;
    private TextView mNameTv;

    public static ZdMeFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isVisibleToUser2) {
        if (isVisibleToUser2) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            initView();
        }
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.me);
        // The settings icon is put on iv_actionbar_right, while the click listener is set on
        // lv_img_share_right, so taps reach onClick through that view.
        ImageView imageView = (ImageView) findViewById(R.id.iv_actionbar_right);
        imageView.setBackgroundResource(R.drawable.me_setting);
        imageView.setVisibility(View.VISIBLE);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mJobNumTv = (TextView) findViewById(R.id.tv_user_job_num);
        mNameTv = (TextView) findViewById(R.id.tv_user_name);

        // With no stored account the job-number view keeps its layout text.
        if (!TextUtils.isEmpty(SPUtils.get("user_account", ""))) {
            mJobNumTv.setText(SPUtils.get("user_account", ""));
        }
        mNameTv.setText(getUserName());
    }

    /**
     * Returns the login user's name, falling back to the nickname when the name is null or empty;
     * the nickname itself may also be empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mBaseActivity.mLoginUser.getName())) {
            return mBaseActivity.mLoginUser.getNickName();
        } else {
            return mBaseActivity.mLoginUser.getName();
        }
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_zd_me;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_img_share_right) {
            //设置
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }
}
