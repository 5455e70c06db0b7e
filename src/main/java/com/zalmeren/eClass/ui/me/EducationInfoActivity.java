/*
 * Lets the logged-in user edit their adult-education profile (real name, ID number, student
 * number, organization, office and job title) and send it to the user-update endpoint. The fields
 * start from mLoginUser, and submit only sends a request once every field passes its check and a
 * face record exists. The face state changes when FaceBuildActivity returns through
 * onActivityResult. On a successful response, each value is written to UserDao, a
 * RefreshStudyNumEvent is posted, and the values go back to the caller as RESULT_OK extras before
 * the screen closes. onCreate runs initView before initValue because initValue writes into the
 * views that initView looks up.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.evbus.RefreshStudyNumEvent;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EducationInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvSubmitInfo;
    private EditText mRealNameEt,mIdCardNoEt,mStudentNumberEt,
        mOrganizationEt,mOfficenameEt, mJobTitleEt;
    private TextView  mBuildStateTv;
    private RelativeLayout mFaceBuildRl;
    /**
     * Created in initExitDialog; the back button in onClick uses it, so it must exist before any
     * click can arrive.
     */
    private PointDialog exitDialog;

    /**
     * Matched in onActivityResult so that only the face-build screen's result updates
     * mBuildStateTv.
     */
    private final static int REQUEST_CODE_FACE_BUILD = 1001;

    /**
     * OK closes the screen and drops any edits that were not submitted; cancel takes no action in
     * this listener.
     */
    private void initExitDialog() {
        exitDialog = new PointDialog(this);
        exitDialog.setContent("退出将不保存修改的内容，确定退出吗?");
        exitDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                EducationInfoActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null as empty, so missing stored values are skipped and the
     * layout's own text or hint stays in place.
     */
    private void initValue() {
        if (!TextUtils.isEmpty(mLoginUser.getName())) {
            mRealNameEt.setText(mLoginUser.getName());
        }
        if (!TextUtils.isEmpty(mLoginUser.getSfzh())) {
            mIdCardNoEt.setText(mLoginUser.getSfzh());
        }
        if (!TextUtils.isEmpty(mLoginUser.getStudyNum())) {
            mStudentNumberEt.setText(mLoginUser.getStudyNum());
        }
        if (!TextUtils.isEmpty(mLoginUser.getOrganization())) {
            mOrganizationEt.setText(mLoginUser.getOrganization());
        }
        if (!TextUtils.isEmpty(mLoginUser.getOffice())) {
            mOfficenameEt.setText(mLoginUser.getOffice());
        }
        if (!TextUtils.isEmpty(mLoginUser.getJob())) {
            mJobTitleEt.setText(mLoginUser.getJob());
        }
        // Any non-zero face state counts as built, not just 1. submit and onActivityResult use the
        // same rule.
        if(mLoginUser.getFaceState() != 0){
            mBuildStateTv.setText(getString(R.string.already_build));
        }else{
            mBuildStateTv.setText(getString(R.string.no_build));
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.adult_education);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mRealNameEt = (EditText) findViewById(R.id.real_name_et);
        mIdCardNoEt = (EditText) findViewById(R.id.id_card_no_et);
        mStudentNumberEt = (EditText) findViewById(R.id.student_number_et);
        mOrganizationEt = (EditText) findViewById(R.id.organization_et);
        mOfficenameEt = (EditText) findViewById(R.id.officename_et);
        mJobTitleEt = (EditText) findViewById(R.id.job_title_et);
        mBuildStateTv = (TextView) findViewById(R.id.build_state_tv);
        mFaceBuildRl = (RelativeLayout) findViewById(R.id.face_build_rl);
        mFaceBuildRl.setOnClickListener(this);

        mTvSubmitInfo = (TextView) findViewById(R.id.tv_submit_info);
        mTvSubmitInfo.setOnClickListener(this);
    }

    /**
     * Inputs are trimmed first, so a name of only spaces becomes "" and fails the first check. The
     * checks run in a fixed order and the first failure returns, so each tap shows exactly one
     * message.
     */
    private void submit() {
        final String realname = mRealNameEt.getText().toString().trim();
        final String sfzh = mIdCardNoEt.getText().toString().trim();
        final String studyNum = mStudentNumberEt.getText().toString().trim();
        final String organization = mOrganizationEt.getText().toString().trim();
        final String office = mOfficenameEt.getText().toString().trim();
        final String job = mJobTitleEt.getText().toString().trim();

        if (TextUtils.isEmpty(realname)) {
            ToastUtil.showToast(mContext, "请输入真实姓名！");
            return;
        }

        if (TextUtils.isEmpty(sfzh)) {
            ToastUtil.showToast(mContext, "请输入身份证号！");
            return;
        }
        // The ID format check runs only after the non-empty check, so an empty field gets the
        // simpler prompt.
        if(!StringUtils.isIDNumber(sfzh)){
            ToastUtil.showToast(mContext,"输入的身份证号错误，请重新输入！");
            return;
        }

        if (TextUtils.isEmpty(studyNum)) {
            ToastUtil.showToast(mContext, "请输入学员编号！");
            return;
        }

        if (TextUtils.isEmpty(organization)) {
            ToastUtil.showToast(mContext, "请输入工作单位！");
            return;
        }

        if (TextUtils.isEmpty(office)) {
            ToastUtil.showToast(mContext, "请输入科室！");
            return;
        }

        if (TextUtils.isEmpty(job)) {
            ToastUtil.showToast(mContext, "请输入职称！");
            return;
        }

        // The face check comes last and reads mLoginUser, which onActivityResult may have updated
        // during this visit.
        if(mLoginUser.getFaceState()==0){
            ToastUtil.showToast(mContext,"请前往人脸建档后，再提交！");
            return;
        }

        // The office field is sent under the key "officename". The token lets the server know
        // which account to update.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("name", realname);
        params.put("sfzh", sfzh);
        params.put("studyNum", studyNum);
        params.put("organization", organization);
        params.put("officename", office);
        params.put("job", job);

        // A network error only shows a toast, so the activity stays open and keeps what the user
        // typed.
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().USER_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(EducationInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Local data and the caller's result change only when Result.defaultParser returns
                // true; otherwise the screen stays open.
                if (Result.defaultParser(mContext, result, true)) {
                    UserDao.getInstance().updateRealName(mLoginUser.getUserId(), realname);
                    UserDao.getInstance().updateSfzh(mLoginUser.getUserId(), sfzh);
                    UserDao.getInstance().updateStudyNum(mLoginUser.getUserId(), studyNum);
                    UserDao.getInstance().updateOrganization(mLoginUser.getUserId(), organization);
                    UserDao.getInstance().updateOfficeName(mLoginUser.getUserId(), office);
                    UserDao.getInstance().updateJobTitle(mLoginUser.getUserId(), job);

                    // Other subscribers learn the new student number without having to reload the
                    // user.
                    RefreshStudyNumEvent refreshStudyNumEvent = new RefreshStudyNumEvent();
                    refreshStudyNumEvent.setStudyNum(studyNum);
                    EventBus.getDefault().post(refreshStudyNumEvent);

                    // The ID number is not among the returned extras; this code stores it only
                    // through UserDao.
                    Intent intent = new Intent();
                    intent.putExtra("name", realname);
                    intent.putExtra("studyNum", studyNum);
                    intent.putExtra("organization", organization);
                    intent.putExtra("officename", office);
                    intent.putExtra("job", job);
                    EducationInfoActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Only a RESULT_OK return that carries data changes the face state. If the "faceState" extra
     * is missing it defaults to 0, which counts as not built.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_FACE_BUILD && resultCode == RESULT_OK){
            if(data != null){
                int faceState = data.getIntExtra("faceState",0);
                mLoginUser.setFaceState(faceState);
                if(mLoginUser.getFaceState() != 0){
                    mBuildStateTv.setText(getString(R.string.already_build));
                }else{
                    mBuildStateTv.setText(getString(R.string.no_build));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                exitDialog.showDialog();
                break;
            case R.id.tv_submit_info:
                submit();
                break;
            case R.id.face_build_rl:
                // The result arrives in onActivityResult under REQUEST_CODE_FACE_BUILD.
                startActivityForResult(new Intent(this, FaceBuildActivity.class),REQUEST_CODE_FACE_BUILD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_info);

        initView();
        initExitDialog();
        initValue();
    }
}
