/*
 * Runs right after login and fetches the user's profile and joined learning circles before
 * entering the app. startDownload issues both Volley requests. Each callback records a status and
 * calls endDownload, which acts only once both have answered. If the profile fetch failed,
 * DataLoadView shows its failure state, and its retry calls startDownload for whatever has not
 * succeeded. Otherwise it broadcasts login and opens MainActivity as a new task with circle
 * extras. Back asks the user to abandon loading, and a receiver handles account conflict while the
 * page is open.
 */
package com.zalmeren.eClass.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.UserCheckedActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.DataLoadView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 登录成功后数据下载界面
 */

public class DataDownloadActivity extends BaseActivity {
    /**
     * States for each request: NO_RESULT while in flight, then FAILED or SUCCESS as set by its
     * callback.
     */
    private final int STATUS_NO_RESULT = 0;
    private final int STATUS_FAILED = 1;
    private final int STATUS_SUCCESS = 2;
    private Handler mHandler;
    private DataLoadView mDataLoadView;
    private Dialog mBackDialog;
    private int address_user_download_status = STATUS_NO_RESULT;
    private int user_info_download_status = STATUS_NO_RESULT;
    private int room_download_status = STATUS_NO_RESULT;
    private int my_circle_check_status = STATUS_NO_RESULT;

    private boolean mUserJoinedCircleFlag = false;
    /**
     * Id of the first joined circle; stays 0 when the user has no circles or the list is empty.
     */
    private int mDefaultCircleId = 0;

    private MyJoinedCircles myJoinedCircles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        // Cleared here and set back to true in endDownload only after the profile has been saved.
        UserSp.getInstance(this).setUpdate(false);
        mHandler = new Handler();
        initView();

        startDownload();

        // Listens on the log-in/out filter so that a conflict broadcast during loading is caught;
        // unregistered in onDestroy.
        registerReceiver(mUserLogInOutReceiver, LoginHelper.getLogInOutActionFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUserLogInOutReceiver);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected boolean onHomeAsUp() {
        doBack();
        return true;
    }

    private void initView() {
        mDataLoadView = (DataLoadView) findViewById(R.id.data_load_view);
        mDataLoadView.setLoadingEvent(new DataLoadView.LoadingEvent() {
            @Override
            public void load() {
                startDownload();
            }
        });
    }

    private void startDownload() {
        mDataLoadView.showLoading();
        // Only the parts that have not succeeded are reset to NO_RESULT and requested again. A
        // retry after a profile failure refetches the profile but skips a circle check that
        // already succeeded.
        if (user_info_download_status != STATUS_SUCCESS) {
            user_info_download_status = STATUS_NO_RESULT;
            downloadUserInfo();
        }
        if (my_circle_check_status != STATUS_SUCCESS) {
            my_circle_check_status = STATUS_NO_RESULT;
            loadMyLearningCircles();
        }
    }

    private void downloadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        Request request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig
                ().USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                // A network error counts as failure and brings up the failure view once the circle
                // check has also answered.
                user_info_download_status = STATUS_FAILED;
                endDownload();
            }
        }, new StringJsonObjectRequest.Listener<User>() {

            @Override
            public void onResponse(ObjectResult<User> result) {

                // Success needs a result accepted by Result.defaultParser and a true return from
                // UserDao.updateByUser; only then does the fetched user replace mLoginUser.
                boolean update_success = false;

                if (Result.defaultParser(mContext, result, false)) {
                    User user = result.getData();
                    update_success = UserDao.getInstance().updateByUser(user);
                    if (update_success) {
                        mLoginUser = user;
                    }
                }

                if (update_success) {
                    user_info_download_status = STATUS_SUCCESS;
                } else {
                    user_info_download_status = STATUS_FAILED;
                }

                endDownload();
            }
        }, User.class, params);
        addDefaultRequest(request);
    }

    private void loadMyLearningCircles() {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "10");
        params.put("type", "1");
        Request request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig
                ().MY_CIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mUserJoinedCircleFlag = false;
                my_circle_check_status = STATUS_FAILED;
                endDownload();
            }
        }, new StringJsonObjectRequest.Listener<MyJoinedCircles>() {
            @Override
            public void onResponse(ObjectResult<MyJoinedCircles> result) {
                // Any response marks the circle check SUCCESS, even one the parser rejects, which
                // counts as no circles; only a network error sets FAILED.
                if (Result.defaultParser(mContext, result, true)) {
                    myJoinedCircles = result.getData();
                    // Joined means getTotal() is above 0, and the default circle also needs a
                    // non-empty list. For example, a total of 3 with a null list sets the flag but
                    // leaves the id at 0.
                    if (myJoinedCircles != null && myJoinedCircles.getTotal() > 0) {
                        mUserJoinedCircleFlag = true;
                        List<MyJoinedCircles.SimpleCircle> circleList =
                                myJoinedCircles.getCircleList();
                        if (circleList != null && circleList.size() > 0) {
                            mDefaultCircleId = circleList.get(0).getCircleId();
                        }
                    } else {
                        mUserJoinedCircleFlag = false;
                    }
                } else {
                    mUserJoinedCircleFlag = false;
                }
                my_circle_check_status = STATUS_SUCCESS;
                endDownload();
            }

        }, MyJoinedCircles.class, params);
        addDefaultRequest(request);
    }

    private void endDownload() {
        // Waits until both requests have answered, so the first callback to arrive returns here.
        if (user_info_download_status == STATUS_NO_RESULT || my_circle_check_status ==
                STATUS_NO_RESULT) {
            return;
        }

        // Only the profile result decides the outcome: a failed circle check still lets the user
        // in, treated as not joined.
        if (user_info_download_status == STATUS_FAILED) {
            mDataLoadView.showFailed();
        } else {
            // The back prompt may still be open, so it is dismissed before this activity finishes.
            if (mBackDialog != null && mBackDialog.isShowing()) {
                mBackDialog.dismiss();
            }

            UserSp userSp = UserSp.getInstance(this);
            userSp.setUpdate(true);
            LoginHelper.broadcastLogin(mContext);
            Intent intent;
            intent = new Intent(mContext,MainActivity.class);

            // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task, so
            // Back cannot return to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            // Without circles, MainActivity gets showDiscoverFlag true and circleId 0. With
            // circles, it gets false, the first circle's id and the whole MyJoinedCircles object.
            if (!mUserJoinedCircleFlag) {
                bundle.putBoolean("showDiscoverFlag", true);
                bundle.putInt("circleId", 0);
            } else {
                bundle.putBoolean("showDiscoverFlag", false);
                bundle.putInt("circleId", mDefaultCircleId);
                bundle.putSerializable("myCircles",myJoinedCircles);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    private void doBack() {
        // Built once and reused. The negative button has no listener, so it only closes the prompt
        // and loading goes on.
        if (mBackDialog == null) {
            mBackDialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_title)
                    .setMessage(R.string.data_not_update_exit)
                    .setNegativeButton(getString(R.string.no), null)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Abandoning broadcasts that login was given up before closing the
                            // page.
                            LoginHelper.broadcastLoginGiveUp(DataDownloadActivity.this);
                            DataDownloadActivity.this.finish();
                        }
                    }).create();
        }
        mBackDialog.show();
    }


    /**
     * 账号冲突时清除数据并跳转到用户校验页面
     */
    private BroadcastReceiver mUserLogInOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions in the filter are ignored. On a conflict the receiver sets
            // mUserStatus, clears the lecture and courseware DAO data and opens
            // UserCheckedActivity without finishing this activity.
            if (intent.getAction().equals("com.zalmeren.eClass.action.conflict")) {
                MyApplication.getInstance().mUserStatus = 4;
                LectureInfoDao.getInstance().clearAll();
                CloudCoursewareDao.getInstance().clearAll();
                Intent toUserCheckIntent = new Intent(DataDownloadActivity.this, UserCheckedActivity.class);
                startActivity(toUserCheckIntent);
            }
        }
    };

}
