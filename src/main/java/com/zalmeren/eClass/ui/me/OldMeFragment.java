package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;

/**
 * The earlier "me" tab, kept for a tab restored under the "me" tag: it shows the logged-in user's
 * nickname and personal signature.
 */
public class OldMeFragment extends EasyFragment {

    private TextView mNickNameTv;
    private TextView mSignatureTv;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_old_me;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            mNickNameTv = findViewById(R.id.tv_old_me_nick_name);
            mSignatureTv = findViewById(R.id.tv_old_me_signature);
        }
        showMyData();
    }

    private void showMyData() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.mLoginUser == null) {
            return;
        }
        mNickNameTv.setText(activity.mLoginUser.getNickName());
        mSignatureTv.setText(activity.mLoginUser.getDescription());
    }
}
