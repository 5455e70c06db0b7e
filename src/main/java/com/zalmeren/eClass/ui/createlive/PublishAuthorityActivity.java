/*
 * Lets the user choose one of three publish ranges (public, half public or private) and hands the
 * choice back to the screen that opened it. The current range arrives as the "range" extra and is
 * matched against localized label strings to mark the matching icon. Row taps go through select,
 * which repaints the icons and stores the chosen label. Every exit sends mRange back through
 * sureRange, but only the confirm button refuses to leave while nothing is chosen.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;

public class PublishAuthorityActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private ImageView mPublicIv;
    private ImageView mPrivateIv;
    private ImageView mHalfPublicIv;

    /**
     * Holds the localized label text of the chosen range, not a flag, and is exactly what is sent
     * back; it stays null or empty when the caller passed no range and nothing was tapped.
     */
    private String mRange;
    /**
     * Passed as the result code to setResult, so the caller sees 3 as resultCode instead of
     * RESULT_OK.
     */
    private final int REQUEST_CODE_PUBLISH_AUTORITY = 3;

    /**
     * These flags are only read by select, where any value other than 1 or 2 takes the private
     * branch.
     */
    private final int SELECT_FLAG_PUBLIC = 1;
    private final int SELECT_FLAG_HALF_PUBLIC = 2;
    private final int SELECT_FLAG_PRIVATE = 3;

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(getString(R.string.authority_setting));

        mPublicIv = (ImageView) findViewById(R.id.iv_public_all);
        mPrivateIv = (ImageView) findViewById(R.id.iv_private_circle);
        mHalfPublicIv = (ImageView) findViewById(R.id.iv_half_public_all);

        // Only the matching icon is repainted; the other two keep their layout backgrounds, and a
        // label matching none of the three marks nothing.
        if(!TextUtils.isEmpty(mRange)) {
            if(mRange.equals(getString(R.string.living_public)))
                mPublicIv.setBackgroundResource(R.drawable.public_or_private);
            else if(mRange.equals(getString(R.string.living_private)))
                mPrivateIv.setBackgroundResource(R.drawable.public_or_private);
            else if(mRange.equals(getString(R.string.living_half_public)))
                mHalfPublicIv.setBackgroundResource(R.drawable.public_or_private);
        }

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.ll_public_publish).setOnClickListener(this);
        findViewById(R.id.ll_half_public_publish).setOnClickListener(this);
        findViewById(R.id.ll_private_publish).setOnClickListener(this);
        findViewById(R.id.btn_sure_publish_authority).setOnClickListener(this);
    }

    /**
     * Exactly one icon gets the selected drawable and the other two the unselected one; for
     * example select(2) marks the half-public icon and stores the half-public label in mRange.
     */
    private void select(int flag) {
        if(flag == SELECT_FLAG_PUBLIC) {
            mPublicIv.setBackgroundResource(R.drawable.public_or_private);
            mPrivateIv.setBackgroundResource(R.drawable.range_not_select);
            mHalfPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_public);
        } else if(flag == SELECT_FLAG_HALF_PUBLIC) {
            mHalfPublicIv.setBackgroundResource(R.drawable.public_or_private);
            mPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mPrivateIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_half_public);
        } else {
            mPrivateIv.setBackgroundResource(R.drawable.public_or_private);
            mPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mHalfPublicIv.setBackgroundResource(R.drawable.range_not_select);
            mRange = getString(R.string.living_private);
        }
    }

    /**
     * Sends mRange back unchanged under "range", even when it is still null.
     */
    private void sureRange() {
        Intent intent = new Intent();
        intent.putExtra("range", mRange);

        setResult(REQUEST_CODE_PUBLISH_AUTORITY, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left action-bar button and returns whatever range is current,
        // chosen or not.
        sureRange();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                sureRange();
                break;
            case R.id.ll_public_publish:
                select(SELECT_FLAG_PUBLIC);
                break;
            case R.id.ll_half_public_publish:
                select(SELECT_FLAG_HALF_PUBLIC);
                break;
            case R.id.ll_private_publish:
                select(SELECT_FLAG_PRIVATE);
                break;
            case R.id.btn_sure_publish_authority:
                // Only the confirm button insists on a choice; with none, a toast is shown and the
                // screen stays open.
                if(TextUtils.isEmpty(mRange)) {
                    ToastUtil.showToast(this, getString(R.string.no_publish_authority));
                } else
                    sureRange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_authority);

        // Must be read before initView, which uses it to preselect an icon.
        mRange = getIntent().getStringExtra("range");

        initView();
    }
}
