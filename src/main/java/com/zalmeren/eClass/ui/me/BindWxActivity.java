/*
 * Lets the logged-in user link or unlink a WeChat account through the server's merge-account
 * endpoint. Tapping the row does one of two things: it offers to unbind when both a union id and a
 * telephone are stored, or it starts WeChat authorization through SendAuth. The authorization
 * result comes back as a local BIND_WX broadcast carrying openId and unionId. The activity then
 * asks the server for that union id's binding state, and either binds at once or asks for
 * confirmation first. While the screen exists, the shared "wx_login_type" preference holds the
 * bind type; onDestroy sets it back to the login type.
 */
package com.zalmeren.eClass.ui.me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AccountInfo;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.ChangeUserDialog;
import com.zalmeren.eClass.dialog.UnBindWxDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定微信
 */
public class BindWxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Label for the binding state. initView sets it from the login user's openid, and the bind and
     * unbind success handlers update it.
     */
    private TextView mBindedWxNameTv;
    /**
     * Created in onCreate before any click can reach sendAuth. It stays visible from a successful
     * sendReq until a broadcast arrives or the user cancels it.
     */
    private ProgressDialog mProgressDialog;
    private SendAuth.Req req;
    private TextView mTitleTv;
    /**
     * One receiver serves two registrations made in onCreate: a global one for
     * HIDE_LOGIN_WAITING_DIALOG and a LocalBroadcastManager one for BIND_WX. Both paths close the
     * wait dialog.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BIND_WX)) {
                ProgressDialogUtil.dismiss(mProgressDialog);
                String openId = intent.getStringExtra("openId");
                String unionId = intent.getStringExtra("unionId");
                // With an empty unionId the dialog just closes and nothing else happens, so the
                // user gets no message.
                if (!TextUtils.isEmpty(unionId)) {
                    getAccountBindingState(openId, unionId);
                }

            } else if (intent.getAction().equals(Constants.HIDE_LOGIN_WAITING_DIALOG)) {
                ProgressDialogUtil.dismiss(mProgressDialog);
            }
        }
    };

    /**
     * Binds with type 0. On success it stores openid and unionid in UserSp and writes openid to
     * the current user's database row. A network error and a rejected result show the same failure
     * toast.
     */
    private void bindWx(final String openid, final String unionid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", unionid);
        params.put("targetOpenId", openid);
        // 0 = bind
        params.put("type", String.valueOf(0));

        StringJsonObjectRequest mergeAccountRequest = new StringJsonObjectRequest<Void>(MyApplication
                .getInstance().getConfig().MERGE_ACCOUNT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Result.defaultParser decides success, and the stored ids change only when it
                // accepts the result.
                if (Result.defaultParser(mContext, result, true)) {
                    UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(openid);
                    UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(unionid);
                    // Only the openid goes into the user table. The unionid is kept in UserSp
                    // alone, and onClick reads it from there.
                    UserDao.getInstance().updateOpenid(mLoginUser.getUserId(), openid);
                    ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_succ);
                    mBindedWxNameTv.setText(R.string.wx_binded);
                } else {
                    ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
                }
            }
        }, Void.class, params);
        addDefaultRequest(mergeAccountRequest);
    }

    /**
     * Sends only the union id and receives an AccountInfo. Its state field decides whether binding
     * needs the user's confirmation.
     */
    private void getAccountBindingState(final String openid, final String unionid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", unionid);

        StringJsonObjectRequest accountBindingStateRequest = new StringJsonObjectRequest<AccountInfo>
                (MyApplication.getInstance().getConfig().ACCOUNT_BINDING_STATE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showToast(BindWxActivity.this, R.string.wx_bind_failed);
                            }
                        },
                        new StringJsonObjectRequest.Listener<AccountInfo>() {
                            @Override
                            public void onResponse(ObjectResult<AccountInfo> result) {
                                if (Result.defaultParser(mContext, result, true)) {
                                    if (result != null) {
                                        // State 1 calls bindWx directly. Any other state shows
                                        // ChangeUserDialog with the returned account, and the bind
                                        // happens only if the user confirms.
                                        if (result.getData().getState() == 1) {
                                            bindWx(openid, unionid);
                                        } else {
                                            ChangeUserDialog dialog = new ChangeUserDialog(BindWxActivity
                                                    .this, result.getData(), 2, 1, 0);
                                            // Only onSureWxClick does anything here; the other
                                            // four callbacks are left empty for this dialog.
                                            dialog.setListener(new ChangeUserDialog.OnClickListener() {
                                                @Override
                                                public void onSureWxClick() {
                                                    bindWx(openid, unionid);
                                                }

                                                @Override
                                                public void onChangeToClick() {

                                                }

                                                @Override
                                                public void onSureBindClick() {

                                                }

                                                @Override
                                                public void onCircleChangeToClick() {

                                                }

                                                @Override
                                                public void onBindToClick(int position) {

                                                }
                                            });
                                            dialog.showDialog();
                                        }
                                    }
                                }
                            }
                        }, AccountInfo.class, params);
        addDefaultRequest(accountBindingStateRequest);
    }

    /**
     * A null or empty openid on mLoginUser shows "unbound"; any other value shows "bound".
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.other_app_account);
        mBindedWxNameTv = (TextView) findViewById(R.id.binded_wx_name_tv);
        if (mLoginUser.getOpenid() == null || mLoginUser.getOpenid().isEmpty()) {
            mBindedWxNameTv.setText(R.string.wx_unbinded);
        } else {
            mBindedWxNameTv.setText(R.string.wx_binded);
        }
        // Both the bind row and the toolbar back button are routed to onClick.
        findViewById(R.id.bind_wx_rl).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    /**
     * Asks WeChat for snsapi_userinfo scope through the app-wide API object. The wait dialog is
     * shown only when sendReq returns true, so a refused request leaves the screen unchanged with
     * no message.
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "EClassWeChatLogin";
        boolean b = MyApplication.getInstance().getWxApi().sendReq(req);
        if (b) {
            ProgressDialogUtil.show(mProgressDialog, getString(R.string.please_wait));
        }
    }

    /**
     * Unbinds with type 1, using the ids stored in UserSp. A missing id is sent as an empty
     * string.
     */
    private void unBindWx() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetUnionId", UserSp.getInstance(MyApplication.getInstance()).getWxUnionid(""));
        params.put("targetOpenId", UserSp.getInstance(MyApplication.getInstance()).getWxOpenid(""));
        // 1 = unbind
        params.put("type", String.valueOf(1));

        StringJsonObjectRequest mergeAccountRequest = new StringJsonObjectRequest<Void>(MyApplication
                .getInstance().getConfig().MERGE_ACCOUNT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(BindWxActivity.this, "解绑失败");
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // Clearing the ids to "" makes the next onClick start authorization again and
                    // matches initView's empty-openid check.
                    UserSp.getInstance(MyApplication.getInstance()).setWxOpenid("");
                    UserSp.getInstance(MyApplication.getInstance()).setWxUnionid("");
                    UserDao.getInstance().updateOpenid(mLoginUser.getUserId(), "");
                    mBindedWxNameTv.setText(R.string.wx_unbinded);
                    // After a successful unbind, ChangeUserDialog is shown with no account.
                    ChangeUserDialog dialog = new ChangeUserDialog(BindWxActivity
                            .this, null, 3, 1, 0);
                    dialog.showDialog();
                } else {
                    ToastUtil.showToast(BindWxActivity.this, "解绑失败");
                }
            }
        }, Void.class, params);
        addDefaultRequest(mergeAccountRequest);
    }

    /**
     * Returns RESULT_OK with an empty intent, the same result the toolbar back button sets.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_wx_rl:
                // Unbinding is offered only when both the stored unionid and the telephone are
                // non-empty. If a unionid is stored but no telephone, a tap starts authorization
                // again.
                if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getWxUnionid("")) && !TextUtils
                        .isEmpty(UserSp.getInstance(MyApplication.getInstance()).getTelephone(""))) {
                    UnBindWxDialog dialog = new UnBindWxDialog(this);
                    dialog.setListener(new UnBindWxDialog.OnClickListener() {
                        @Override
                        public void onUnBindClick() {
                            unBindWx();
                        }
                    });
                    dialog.showDialog();
                } else {
                    sendAuth();
                }
                break;
            case R.id.lv_img_btn_left:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);
        // Set before any click can start authorization; onDestroy restores the login type.
        SPUtils.put("wx_login_type", Constants.TYPE_BIND_WX);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        registerReceiver(broadcastReceiver, intentFilter);
        // BIND_WX is received only through LocalBroadcastManager, not through the global
        // registration above.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Constants.BIND_WX));
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only hides the dialog. A BIND_WX broadcast that arrives later still
                // triggers the binding-state request.
                ProgressDialogUtil.dismiss(mProgressDialog);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Removes both registrations made in onCreate, the global one and the local one.
            unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        SPUtils.put("wx_login_type", Constants.TYPE_WX_WX_LOGIN);
    }
}
