/*
 * Shared login flow for screens that finish signing in. startDataDownload fires two independent
 * requests, one for the user profile and one for the user's joined circles, and each callback
 * records a three-state status before calling endDownload. endDownload acts only after both
 * statuses are settled. A failed profile load shows an error and routes by mDerivedActivity, while
 * a loaded profile opens MainActivity as a new task with the circle info in its extras. Statuses
 * that already reached SUCCESS are kept between calls, so a retry only re-requests what is
 * unfinished.
 */
package com.zalmeren.eClass.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.WaitingDialog;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 登陆时使用的BaseActivity
 *
 * 获取用户信息和已加入的圈子，完成后进入MainActivity
 */
public abstract class LoginBaseActivity extends BaseActivity{
    /**
     * Created in onCreate; at the end of the flow the dialog is hidden by the broadcast in
     * hideWaitingDialog, not through this field.
     */
    public WaitingDialog mWaitingDailog;

    protected final int STATUS_NO_RESULT = 0;
    protected final int STATUS_FAILED = 1;
    protected final int STATUS_SUCCESS = 2;

    /**
     * Each status moves from STATUS_NO_RESULT to STATUS_FAILED or STATUS_SUCCESS, and endDownload
     * waits until neither status is STATUS_NO_RESULT.
     */
    protected int user_info_download_status = STATUS_NO_RESULT;
    protected int my_circle_check_status = STATUS_NO_RESULT;
    protected MyJoinedCircles myJoinedCircles;

    //用户是否有已加入的圈子，默认进入第一个
    protected boolean mUserJoinedCircleFlag = false;
    /**
     * Id of the first circle in the returned list; it stays 0 when that list is empty.
     */
    protected int mDefaultCircleId = 0;
    public final static String ACTIVITY_SPLASH ="activity_splash";//闪屏界面
    public final static String ACTIVITY_LOGIN ="activity_login";//登陆界面
    public final static String ACTIVITY_WX_LOGIN ="activity_wx_login";//微信登陆界面
    /**
     * Compared against the ACTIVITY_* constants to choose what happens when the profile load
     * fails; the empty default matches none of them, so no navigation happens in that case.
     */
    public String mDerivedActivity ="";//启动这个页面

    /**
     * 隐藏登陆对话框
     * 发送隐藏的通知
     */
    private void hideWaitingDialog() {
        Intent intent = new Intent();
        // The dialog is hidden by broadcasting this action rather than by calling the dialog
        // directly, so any receiver registered for it can close its own dialog.
        intent.setAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);
    }

    /**
     * 获取用户信息
     */
    protected void downloadUserInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);
        StringJsonObjectRequest<User> stringRequest = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().USER_GET_URL, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        user_info_download_status = STATUS_FAILED;
                        endDownload();
                    }
                }, new StringJsonObjectRequest.Listener<User>() {
                    @Override
                    public void onResponse(ObjectResult<User> objectResult) {
                        if (Result.defaultParser(mContext, objectResult, false)) {
                            User user = objectResult.getData();
                            // mLoginUser and the saved login name change only when the local
                            // database update succeeds; a parsed reply that cannot be stored still
                            // counts as a failed download.
                            boolean isSuc = UserDao.getInstance().updateByUser(user);
                            if (isSuc) {
                                mLoginUser = user;
                            }

                            if (isSuc) {
                                user_info_download_status = STATUS_SUCCESS;
                                UserSp.getInstance(MyApplication.getInstance()).setLoginName(user.getLoginName());
                            } else {
                                user_info_download_status = STATUS_FAILED;
                            }
                            endDownload();
                        } else {
                            user_info_download_status = STATUS_FAILED;
                            endDownload();
                        }
                    }
                }, User.class, param);
        addDefaultRequest(stringRequest);
    }

    /**
     * 结束下载数据的，这里如果数据下载成功，则进入MainActivity
     */
    protected void endDownload() {
        // Both callbacks end here, so whichever finishes second triggers navigation and the first
        // returns early. For example, if the profile is SUCCESS while circles are still NO_RESULT,
        // this returns; when circles then fail, the flow still goes to MainActivity, because only
        // the profile status decides success.
        if (user_info_download_status == STATUS_NO_RESULT || my_circle_check_status == STATUS_NO_RESULT)
            return;
        if (user_info_download_status == STATUS_FAILED) {
            hideWaitingDialog();
            ToastUtil.showToast(mContext, R.string.login_failed_msg);
            // From the splash screen a failure sends the user to LoginActivity. From the normal
            // login screen the activity stays open so the user can retry.
            if(mDerivedActivity.equals(ACTIVITY_SPLASH)) {
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            }
            //如果是微信登陆回来的话，就关闭这个界面
            else if(mDerivedActivity.equals(ACTIVITY_WX_LOGIN)) {
                finish();
            }
        } else {
            //保存用户信息为已更新过的数据
            UserSp.getInstance(mContext).setUpdate(true);

            hideWaitingDialog();
            Intent intent = new Intent(mContext, MainActivity.class);
            // setFlags replaces any earlier flags with CLEAR_TASK, and then NEW_TASK is added.
            // Android applies CLEAR_TASK only together with NEW_TASK, and the pair makes
            // MainActivity the root of the task, so pressing back does not return to the login
            // screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // Without joined circles, MainActivity gets showDiscoverFlag true and circleId 0.
            // Otherwise it gets the first circle's id plus the whole MyJoinedCircles object,
            // passed through putSerializable.
            if (!mUserJoinedCircleFlag) {
                bundle.putBoolean("showDiscoverFlag", true);
                bundle.putInt("circleId", 0);
            } else {
                bundle.putBoolean("showDiscoverFlag", false);
                bundle.putInt("circleId", mDefaultCircleId);
                bundle.putSerializable("myCircles", myJoinedCircles);
            }
            intent.putExtras(bundle);

            startActivity(intent);
            finish();
        }
    }



    /**
     * 加载我学习的圈子
     */
    protected void loadMyLearningCircles() {
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", mAccessToken);
        param.put("index", "1");
        param.put("rows", "20");
        param.put("type", "1");
        StringJsonObjectRequest<MyJoinedCircles> stringRequest = new StringJsonObjectRequest<MyJoinedCircles>
                (MyApplication.getInstance().getConfig().MY_CIRCLE_LIST, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mUserJoinedCircleFlag = false;
                        my_circle_check_status = STATUS_FAILED;
                        endDownload();
                    }
                }, new StringJsonObjectRequest.Listener<MyJoinedCircles>() {
                    @Override
                    public void onResponse(ObjectResult<MyJoinedCircles> objectResult) {
                        if (Result.defaultParser(mContext, objectResult, true)) {
                            myJoinedCircles = objectResult.getData();
                            // A null body or a total of 0 means the user has no circles. If the
                            // total is positive but the list is empty, the flag is still true and
                            // mDefaultCircleId keeps its earlier value, which is 0 on a first run.
                            if (myJoinedCircles == null || myJoinedCircles.getTotal() <= 0) {
                                mUserJoinedCircleFlag = false;
                            } else {
                                mUserJoinedCircleFlag = true;
                                List<MyJoinedCircles.SimpleCircle> simpleCircleList = myJoinedCircles.getCircleList();
                                if(simpleCircleList!=null&&simpleCircleList.size()>0) {
                                    mDefaultCircleId = simpleCircleList.get(0).getCircleId();
                                }
                            }
                            my_circle_check_status = STATUS_SUCCESS;
                        } else {
                            my_circle_check_status = STATUS_FAILED;
                            mUserJoinedCircleFlag = false;
                        }
                        endDownload();
                    }
                }, MyJoinedCircles.class, param);
        addDefaultRequest(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaitingDailog = new WaitingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取登陆信息的方法
     */
    public void startDataDownload() {
        // When the token is missing, or the flow comes from a login screen, the token is reloaded
        // from UserSp, but only if a user id is stored; otherwise mAccessToken is left unchanged.
        if(mAccessToken==null||mAccessToken.isEmpty()
                ||mDerivedActivity.equals(ACTIVITY_WX_LOGIN)
                ||mDerivedActivity.equals(ACTIVITY_LOGIN)) {
            String userId = UserSp.getInstance(this).getUserId("");
            if(userId != null && !userId.isEmpty()) {
                mAccessToken = UserSp.getInstance(this).getAccessToken(null);
            }
        }
        // For AppIds.isApp4 the circle check is skipped by marking it successful, so endDownload
        // waits only for the profile.
        if (AppIds.isApp4()) {
            my_circle_check_status = STATUS_SUCCESS;
        } else if (my_circle_check_status != STATUS_SUCCESS) {
            // Resetting to NO_RESULT before sending keeps endDownload from acting on a FAILED
            // result left over from an earlier attempt.
            my_circle_check_status = STATUS_NO_RESULT;
            //检测用户是否加入圈子 并获取第一个圈子的ID
            loadMyLearningCircles();
        }
        if (user_info_download_status != STATUS_SUCCESS) {
            user_info_download_status = STATUS_NO_RESULT;
            downloadUserInfo();
        }
    }
}
