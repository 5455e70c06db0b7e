/*
 * Fetches one user's profile from the server and fills a read-only profile screen. onCreate reads
 * the target id from the "userId" extra, binds the views, and then sends a USER_GET_URL request
 * with the stored access token through BaseActivity's addDefaultRequest. The response is parsed
 * into an ObjectResult<User>. A usable result fills the avatar, names, sex, organization and
 * description. A network error, or a rejected or empty result, only shows a toast and leaves the
 * views as they are laid out.
 */
package com.zalmeren.eClass.ui.cardcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * Shows the basic information of the user given by the "userId" extra, as the server answers it.
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views bound once in initView and filled only by showUser.
     */
    private ImageView mBackBtn;
    private TextView mTitleTv;
    private ImageView mAvatarIv;
    private TextView mNickNameTv;
    private TextView mNameTv;
    private TextView mSexTv;
    private TextView mOrganizationTv;
    private TextView mDescriptionTv;

    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_basic_info);
        // Null when the extra is missing; it then goes into the request parameters as null.
        mUserId = getIntent().getStringExtra("userId");
        initView();
        loadUser();
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.basic_info_title);
        mAvatarIv = (ImageView) findViewById(R.id.iv_basic_info_avatar);
        mNickNameTv = (TextView) findViewById(R.id.tv_basic_info_nick_name);
        mNameTv = (TextView) findViewById(R.id.tv_basic_info_name);
        mSexTv = (TextView) findViewById(R.id.tv_basic_info_sex);
        mOrganizationTv = (TextView) findViewById(R.id.tv_basic_info_organization);
        mDescriptionTv = (TextView) findViewById(R.id.tv_basic_info_description);
    }

    private void loadUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mUserId);
        // Because the request goes through BaseActivity, it carries this screen's tag, and
        // destroying the screen cancels it.
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                // Both a result that defaultParser rejects and a missing user fall to the
                // data-error toast, so showUser is never given null.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    showUser(result.getData());
                } else {
                    ToastUtil.showErrorData(mContext);
                }
            }
        }, User.class, params));
    }

    private void showUser(User user) {
        // The avatar is looked up by the id in the returned user, not by mUserId.
        AvatarHelper.getInstance().displayAvatar(user.getUserId(), mAvatarIv, true);
        mNickNameTv.setText(user.getNickName());
        mNameTv.setText(user.getName());
        // The sex code maps 1 to man and 0 to woman. Any other value, such as -1 or 2, falls back
        // to a hard-coded label rather than a string resource.
        if (user.getSex() == 1) {
            mSexTv.setText(R.string.sex_man);
        } else if (user.getSex() == 0) {
            mSexTv.setText(R.string.sex_woman);
        } else {
            mSexTv.setText("未知");
        }
        mOrganizationTv.setText(user.getOrganization());
        // TextUtils.isEmpty covers both null and "", so a user without a description shows the
        // placeholder resource.
        if (TextUtils.isEmpty(user.getDescription())) {
            mDescriptionTv.setText(R.string.basic_info_no_description);
        } else {
            mDescriptionTv.setText(user.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's back button uses this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }
}
