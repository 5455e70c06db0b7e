/*
 * Shows a screen for completing the user's profile, with rows for real name, organization, office
 * and job title. onCreate binds the views, then loadMyInfoFromDb fills them from the logged-in
 * user. Tapping a row opens an editor with startActivityForResult. onActivityResult then writes
 * the returned "extra_data" string into the matching row. Job title and office can only be edited
 * once the stored user has an organization. For office, the server is asked first whether a
 * pick-list applies, and the answer decides which editor opens.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe:完善信息
 */
public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener {
    private boolean isLoading = false;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout. The back
     * arrow only finishes this screen; edits already returned by editors stay as they were shown.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText("完善信息");
        ImageView back = (ImageView) findViewById(R.id.btn_actionbar_left);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PerfectInfoActivity.this.finish();
            }
        });
        // These four views are the only places the screen keeps profile values; both loading and
        // result handling write into them.
        this.mRealNameTv = (TextView) findViewById(R.id.real_name_tv);
        this.mOrganizationTv = (TextView) findViewById(R.id.organization_tv);
        this.mOfficeNametv = (TextView) findViewById(R.id.officename_tv);
        this.mJobTitleTv = (TextView) findViewById(R.id.job_title_tv);
        // Clicks land on the whole row containers rather than the text views, and all four are
        // routed to this class's onClick by view id.
        findViewById(R.id.real_name_rl).setOnClickListener(this);
        findViewById(R.id.organization_rl).setOnClickListener(this);
        findViewById(R.id.officename_rl).setOnClickListener(this);
        findViewById(R.id.job_title_rl).setOnClickListener(this);
    }

    /**
     * Decides how the office is edited for the organization currently displayed, not the stored
     * one, by posting it with the access token. Nothing opens until the response arrives.
     */
    private void isDepartmentchooseEx() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("hName", mOrganizationTv.getText().toString());
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication
                .getInstance().getConfig().IS_DEPARTMENT_CHOOSEEX,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only a toast is shown and no editor is started, so
                        // the tap has no further effect.
                        ToastUtil.showErrorNet(PerfectInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // Both the parser's success flag and a non-null payload are needed; checking data
                // alone could unbox a null Integer.
                boolean flag = Result.defaultParser(mContext, result, true);
                Integer data = result.getData();
                // Example: a successful response carrying 1 opens the list chooser. Carrying 0 or
                // null, or any parse failure, falls to free-text editing instead.
                if (flag && data != null && data == 1) {
                    Intent intent = new Intent(PerfectInfoActivity.this, OfficeChooseActivity.class);
                    // Both branches use the same request code, so onActivityResult handles the
                    // office value identically whichever editor produced it.
                    startActivityForResult(intent, MyBaseInfoActivity.REQUEST_CODE_OFFICE_NAME);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.OFFICE_NAME);
                    startActivityForResult(intent, MyBaseInfoActivity.REQUEST_CODE_OFFICE_NAME);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Skips everything when there is no logged-in user. Otherwise each view is set only when its
     * stored value is non-empty, so empty fields keep the layout's default text.
     */
    private void loadMyInfoFromDb() {
        if (null == mLoginUser) {
            return;
        }
        if (mLoginUser.getName() != null && !mLoginUser.getName().isEmpty()) {
            mRealNameTv.setText(mLoginUser.getName());
            // The verification badge is attached to the right of the name only when the identity
            // flag equals 1, sized to the drawable's own minimum dimensions because
            // setCompoundDrawables needs explicit bounds.
            if (mLoginUser.getIdentityCheckFlag() == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.user_identity_flag);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                mRealNameTv.setCompoundDrawables(null, null, drawable, null);
            }
        }

        if (mLoginUser.getOrganization() != null && !mLoginUser.getOrganization().isEmpty()) {
            mOrganizationTv.setText(mLoginUser.getOrganization());
        }
        // TextUtils.isEmpty covers both null and "" in one call, matching the explicit checks used
        // for the other fields.
        if (!TextUtils.isEmpty(mLoginUser.getOffice())) {
            mOfficeNametv.setText(mLoginUser.getOffice());
        }
        if (mLoginUser.getJob() != null && !mLoginUser.getJob().isEmpty()) {
            mJobTitleTv.setText(mLoginUser.getJob());
        }
    }

    /**
     * Each branch acts only on RESULT_OK with non-null data, so a cancelled editor leaves the row
     * unchanged. An empty or missing "extra_data" clears the row instead of keeping the old text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyBaseInfoActivity.REQUEST_CODE_REALNAME) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String realName = data.getStringExtra("extra_data");
                    if (realName != null && !realName.isEmpty()) {
                        mRealNameTv.setText(realName);
                        // This re-applies the badge when a name comes back, but it only adds the
                        // drawable and never removes one already shown.
                        if (mLoginUser.getIdentityCheckFlag() == 1) {
                            Drawable drawable = getResources().getDrawable(R.drawable.user_identity_flag);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                    .getMinimumHeight());
                            mRealNameTv.setCompoundDrawables(null, null, drawable, null);
                        }
                    } else {
                        mRealNameTv.setText("");
                    }
                }
            }
        } else if (requestCode == MyBaseInfoActivity.REQUEST_CODE_JOB_TITLE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String job = data.getStringExtra("extra_data");
                    if (job != null && !job.isEmpty()) {
                        mJobTitleTv.setText(job);

                    } else {
                        mJobTitleTv.setText("");
                    }
                }
            }
        } else if (requestCode == MyBaseInfoActivity.REQUEST_CODE_ORGANIZATION) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String organization = data.getStringExtra("extra_data");
                    if (organization != null && !organization.isEmpty()) {
                        mOrganizationTv.setText(organization);
                    } else {
                        mOrganizationTv.setText("");
                    }
                    // After an organization change, job and office are reloaded from the stored
                    // user rather than kept from the screen. This assumes the store returns a
                    // non-null user for the current id.
                    User user = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                    if (user.getJob() != null && !user.getJob().isEmpty()) {
                        mJobTitleTv.setText(user.getJob());
                    } else {
                        mJobTitleTv.setText("");
                    }
                    if (user.getOffice() != null && !user.getOffice().isEmpty()) {
                        mOfficeNametv.setText(user.getOffice());
                    } else {
                        mOfficeNametv.setText("");
                    }
                }
            }
        } else if (requestCode == MyBaseInfoActivity.REQUEST_CODE_OFFICE_NAME) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String officeName = data.getStringExtra("extra_data");
                    if (officeName != null && !officeName.isEmpty()) {
                        mOfficeNametv.setText(officeName);
                    } else {
                        mOfficeNametv.setText("");
                    }
                }
            }
        }
    }

    private TextView mRealNameTv;
    private TextView mOrganizationTv;
    private TextView mOfficeNametv;
    private TextView mJobTitleTv;

    @Override
    public void onClick(View v) {
        // A single intent is prepared and given its target per row. The office row never uses it,
        // because its editor is chosen asynchronously in isDepartmentchooseEx.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.job_title_rl:// job

                // The prerequisite is read from the stored user, not from mOrganizationTv. An
                // organization typed but not yet persisted therefore still blocks this row.
                User user = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (TextUtils.isEmpty(user.getOrganization())) {
                    ToastUtil.showToast(PerfectInfoActivity.this, "请先填写所属机构！");
                    return;
                }

                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.JOB_TITLE);
                startActivityForResult(intent, MyBaseInfoActivity.REQUEST_CODE_JOB_TITLE);
                break;
            case R.id.officename_rl:
                User user1 = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (TextUtils.isEmpty(user1.getOrganization())) {
                    ToastUtil.showToast(PerfectInfoActivity.this, "请先填写所属机构！");
                    return;
                }
                // The office editor opens later from the network callback, not from this click.
                isDepartmentchooseEx();
                break;
            case R.id.organization_rl:// organ
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.ORGANIZATION);
                startActivityForResult(intent, MyBaseInfoActivity.REQUEST_CODE_ORGANIZATION);
                break;
            case R.id.real_name_rl:// realname

                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.REAL_NAME);
                startActivityForResult(intent, MyBaseInfoActivity.REQUEST_CODE_REALNAME);
                break;
        }

    }

    /**
     * initView has to come before loadMyInfoFromDb, which writes into the text views that initView
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        initView();
        loadMyInfoFromDb();
    }
}
