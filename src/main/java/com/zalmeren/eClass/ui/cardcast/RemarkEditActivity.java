/*
 * Lets the user edit the remark name of one friend. The friend id and the current remark arrive as
 * intent extras, and the save button posts the new name to the server. Only after a successful
 * reply is the name stored locally through FriendDao and RESULT_OK returned before the screen
 * closes. A failed request or a rejected reply leaves the screen open and shows a network error
 * toast.
 */
package com.zalmeren.eClass.ui.cardcast;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.FriendDao;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class RemarkEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackBtn;

    private Button mSaveBtn;

    private TextView mTitleTv;

    private EditText mRemarkNameEt;

    private String mToUserId;

    private String mCurRemarkName;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_edit);

        // Either extra may be absent; a missing remark leaves the edit box empty. mToUserId is
        // used again later, both in the request and in the local update.
        mToUserId = getIntent().getStringExtra("toUserId");
        mCurRemarkName = getIntent().getStringExtra("remarkName");

        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        initView();
    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setVisibility(View.VISIBLE);

        mSaveBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSaveBtn.setText(R.string.save);
        mSaveBtn.setOnClickListener(this);
        mSaveBtn.setVisibility(View.VISIBLE);

        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.remark_activity_title);

        mRemarkNameEt = (EditText) findViewById(R.id.remark_name_et);
        mRemarkNameEt.setText(mCurRemarkName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;

            case R.id.btn_actionbar_right:
                // The text is taken as typed, untrimmed, and it is sent even when empty.
                mCurRemarkName = mRemarkNameEt.getText().toString();
                remarkFriend(mToUserId, mCurRemarkName);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the form parameters from the access token, friend id and new name, shows the progress
     * dialog and queues the request. The error callback and the response callback both dismiss the
     * dialog.
     */
    private void remarkFriend(String friendId, final String remarkName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("toUserId", friendId);
        params.put("remarkName", remarkName);

        ProgressDialogUtil.show(mProgressDialog);
        StringJsonObjectRequest<Result> request = new StringJsonObjectRequest<>(
                mConfig.FRIENDS_REMARK,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Result>() {

            @Override
            public void onResponse(ObjectResult<Result> result) {
                // defaultParser decides whether the reply counts as success. The remark is written
                // to the local friend table only after that check, keyed by the logged-in user and
                // the friend, so the local copy changes only when the server accepted it.
                boolean success = Result.defaultParser(mContext, result, true);
                ProgressDialogUtil.dismiss(mProgressDialog);
                if (success) {
                    FriendDao.getInstance().setRemarkName(mLoginUser.getUserId(), mToUserId, remarkName);
                    // Tells the calling screen that the remark was saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showErrorNet(mContext);
                }
            }

        }, Result.class, params);

        addDefaultRequest(request);
    }
}
