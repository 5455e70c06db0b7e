/*
 * Runs the main screen. Unless AppIds.isApp4() holds, it shows circle, home and me tabs plus a
 * left sliding menu of the user's joined learning circles, loaded page by page; otherwise it shows
 * a separate tab bar of course, cloud and me fragments. onCreate reads intent extras and stored
 * flags, builds the views, sets up push (normal layout only), OpenIM and Weibo, registers
 * receivers and EventBus, starts services and schedules a user status check. The shown and
 * selected circle ids are shared by the menu, the tab listener and the list responses, and reach
 * CircleFragment through RefreshCircleFragmentEvent. onResume acts on jump requests stored under
 * "isShared" in MyApplication.
 */
package com.zalmeren.eClass.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.Service.GeTuiIntentService;
import com.zalmeren.eClass.Service.GeTuiPushService;
import com.zalmeren.eClass.Service.MyUploadServiceController;
import com.zalmeren.eClass.Service.NEBroadcastReceiveService;
import com.zalmeren.eClass.adapter.MyCircleAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.LearningCircleInviteMsg;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.LiveState;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushMessageNum;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.Version;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.broadcast.CardcastUiUpdateUtil;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.db.dao.CircleLecturesDao;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.PerfectRealNameDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.VerUpdateDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.eClass.ui.evbus.HidePopupWindowEvent;
import com.zalmeren.eClass.ui.evbus.RefreshCircleFragmentEvent;
import com.zalmeren.eClass.ui.evbus.RefreshMyCirclesEvent;
import com.zalmeren.eClass.ui.evbus.RefreshStudyNumEvent;
import com.zalmeren.eClass.ui.home.CircleFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.OldHomeFragment;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.SystemBarTintManager;
import com.zalmeren.eClass.ui.home.zdview.CloudFragment;
import com.zalmeren.eClass.ui.home.zdview.MyCourseFragment;
import com.zalmeren.eClass.ui.home.zdview.ZdMeFragment;
import com.zalmeren.eClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.me.MeFragment;
import com.zalmeren.eClass.ui.me.ModifyPasswordActivity;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.eClass.ui.me.OldMeFragment;
import com.zalmeren.eClass.ui.me.PushMessageActivity;
import com.zalmeren.eClass.ui.me.ScreenListener;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.FileSizeUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.PreferenceUtils;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.DivideRadioGroup;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import me.leolin.shortcutbadger.ShortcutBadger;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.models.InitConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面，包括首页、学习圈、我的三个界面
 */
public class MainActivity extends BaseActivity implements NetWorkObservable.NetWorkObserver, View.OnClickListener,
                                                           CircleFragment.ShowCircleListener, XListView.IXListViewListener, DownloadTaskEx.FileDownloadListener,
                                                           VerUpdateDialog.OnClickListener{

    /**
     * Tags passed to changeFragment when a fragment is added; restoreState finds the circle, home
     * and me fragments again by TAG_CIRCLE, TAG_DISCOVER and TAG_ME after recreation. HomeFragment
     * and OldHomeFragment share TAG_DISCOVER, and MeFragment and OldMeFragment share TAG_ME, so
     * restoreState tells them apart with instanceof.
     */
    private static final String TAG_DISCOVER = "discover";
    private static final String TAG_CIRCLE = "circle";
    private static final String TAG_ME = "me";
    private static final String TAG_ROOM = "room";

    //用户状态检查
    private static final int MSG_USER_CHECK = 1;

    /**
     * Compared with each invite's getInviteType in invitationCircle: a matching invite is accepted
     * at once through autoAcceptInvite, while any other value puts the invite into
     * mNotAutoInviteList for the invite dialog.
     */
    private static final int INVITE_TYPE_AUTO_ACCEPT = 1; // 被邀请后，自动加入学习圈
    /**
     * Sent as the "type" parameter of the circle list request; onClick flips between the two
     * values and swaps the two sort icons, then reloads from page one.
     */
    private static final int ORDER_TYPE_POSITIVE = 1;     // 学习圈正序显示
    private static final int ORDER_TYPE_NEGATIVE = 0;     // 学习圈倒序显示

    /**
     * One-based page number sent as "index". reloadMyLearningCirles resets it to 1, and it
     * advances after each page that brings circles, including the first page that
     * showMyLearningCircles takes from the intent, so load-more asks for the page after that one.
     */
    private int mStartPageNo = 1;
    /**
     * Rows asked for per page. A page holding exactly PAGE_SIZE circles leaves the list footer in
     * its normal state so more can load; a shorter page, or no data, switches the footer to the
     * no-more-data hint.
     */
    private int PAGE_SIZE = 20;

    private SlidingMenu slidingMenu;

    /**
     * The fragment currently attached in main_content. changeFragment compares against it to skip
     * a repeated switch and detaches it before showing another; removeNeedUserFragment clears it
     * along with the fragments it removes.
     */
    private Fragment mLastFragment; //保存上一次展示的fragment
    private HomeFragment mHomeFragment;    //我的主页
    private OldHomeFragment mOldHomeFragment;
    private CircleFragment mCircleFragment;    //学习圈
    private MeFragment mMeFragment;    //我的
    private OldMeFragment mOldMeFragment;    //我的
    private ZdMeFragment mZdMeFragment;

    /**
     * Handler created in initView on the main thread; list reloads and EventBus posts go through
     * it, so they run after the current callback returns.
     */
    private Handler mloadHandler;

    /**
     * Its click handlers subtract one from the position before indexing mLearningCircleList,
     * treating row 0 as the XListView header.
     */
    private XListView mLearningCircleLv;
    private MyCircleAdapter<MyJoinedCircles.SimpleCircle> mLearningCircleAdapter;
    /**
     * Backing list handed to mLearningCircleAdapter. Responses clear and append to this same
     * instance, so each change is followed by notifyDataSetChanged.
     */
    private List<MyJoinedCircles.SimpleCircle> mLearningCircleList;
    private RelativeLayout mMenuTopRl;
    private ImageView mPositiveSequenceIv;
    private ImageView mNegativeSequenceIv;
    private TextView mJoinedCircleCountTv;

    private MyUploadServiceController mUploadController;
    /**
     * True only when bindResDownloadService reported a bind, so onDestroy unbinds only what was
     * bound.
     */
    private boolean mUploadBind = false;
    private ScreenListener screenListener;

    /**
     * Id of the highlighted circle in the menu, 0 when nothing is highlighted. onEventMainThread
     * copies it into mCurrentShowCircleId and zeroes it before a reload, so the reload can
     * highlight the same circle again.
     */
    private int mSelectedCircleId = 0;
    /**
     * Circle that CircleFragment is told to show. It comes from the "circleId" extra at start, a
     * menu click or list loading, and refreshCircleFragment reads it when its posted runnable
     * runs. 0 means no circle, and findCirclePositionById returns -1 for it.
     */
    private int mCurrentShowCircleId = 0;
    /**
     * Server total of joined circles, shown in the menu header as "(n)"; it is set to 0 when the
     * list comes back empty.
     */
    private int mJoinedCircleCount = 0;
    /**
     * Read from SPUtils "intent_circleId" and "intent_type" in onCreate. Type 1 with an id above 0
     * opens LearningCircleDetailActivity once, after which both keys are reset to 0 so the jump
     * does not repeat.
     */
    private int mAdCircleId = 0;
    private int mAdType;
    /**
     * Set by reloadMyLearningCirles so the next list response clears mLearningCircleList before
     * adding page one and re-derives the selection; every list response sets it back to false.
     */
    private boolean mIsRefresh = false;
    /**
     * From the "showDiscoverFlag" extra, default true: true starts on tab two (HomeFragment),
     * false on tab one (CircleFragment).
     */
    private boolean mDefaultShowDiscover = true;
    /**
     * Keeps loadNotReadMsgNum to one request at a time; cleared by its error listener and at the
     * end of its response.
     */
    private boolean mIsLoading = false;

    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Becomes true after the first fill of the circle list, by showMyLearningCircles or the first
     * list response. Until then the tab listener and list responses post no refresh events and
     * onResume does not reload the list.
     */
    private boolean mFirstLoadCirclesFinished = false;

    /**
     * First page of joined circles handed in through the "myCircles" extra; showMyLearningCircles
     * renders it without a request, and it may be null.
     */
    private MyJoinedCircles myJoinedCircles;

    public static a6.a_2 mWBAPI;
    private AuthInfo authInfo;
    /**
     * Starts at ORDER_TYPE_POSITIVE to match the positive sort icon that initView makes visible.
     */
    private int mCircleListOrderType = ORDER_TYPE_POSITIVE;//默认学习圈列表为正序
    /**
     * Set when the user takes the profile option in PerfectRealNameDialog. The next onResume then
     * runs invitationCircle once and clears it, so invitations are checked after returning from
     * MyBaseInfoActivity.
     */
    private boolean mIsPerfect = false;

    /**
     * Lecturer id taken from the pushed jump data for TYPE_NEW_LIVING in checkLiveState; when it
     * equals the login user's id the live-state response opens LecturerLiveRoomActivity. Each
     * checkLiveState call resets it to empty first.
     */
    private String teacherUserId = "";//当前讲师Id
    /**
     * Static and created by initSystemBar. mTabRadioGroupChangeListener sets a tint on every tab
     * change, so initSystemBar has to run before the normal tab bar is checked, as it does in
     * onCreate.
     */
    private static SystemBarTintManager tintManager;
    /**
     * Free space and app files size measured by cacheMechanism with FileSizeUtil; they are
     * compared against the cache limits stored in SPUtils.
     */
    private long systemFreeSize;
    private long appSize;
    /**
     * Blocks a second checkTrade while one jump check is in flight; a repeated call only shows the
     * jump_checking toast. checkLiveState and getLectureInfo clear it on their error listeners and
     * when their responses finish.
     */
    private boolean mIsChecking = false;

    /**
     * Handles the session actions from LoginHelper.getLogInOutActionFilter: logout, conflict or
     * need_update, and login_give_up.
     */
    private BroadcastReceiver mUserLogInOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logout: marks the user status, stops pending status checks, opens SplashActivity
            // with the ad cover turned off, drops the user fragments without restarting, and
            // finishes this activity.
            if (action.equals("com.zalmeren.eClass.action.logout")) {
                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_SIMPLE_TELPHONE;
                cancelUserCheckIfExist();
                Intent loginIntent = new Intent(MainActivity.this, SplashActivity.class);
                loginIntent.putExtra("isNeedAdCover", false);
                startActivity(loginIntent);
                removeNeedUserFragment(false);
                finish();
            } else if (action.equals("com.zalmeren.eClass.action.conflict")
                       || action.equals("com.zalmeren.eClass.action.need_update")) {
                // Conflict and need_update both run this block; mIsConflict lets it run once per
                // activity instance, and nothing here sets it back to false.
                if (mIsConflict) return;
                mIsConflict = true;
                // A popup may be open over CircleFragment; hidePopupWindow posts
                // HidePopupWindowEvent so that popup can close before the session is torn down.
                if(mLastFragment == mCircleFragment){
                    hidePopupWindow();
                }
                // Clears the token and stored user info, then the cached lecture, courseware and
                // circle-lecture tables, the alarms and the remembered last circle, so nothing of
                // the old session is left behind.
                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_TOKEN_CHANGE;
                UserSp.getInstance(MyApplication.getInstance()).setAccessToken("");
                UserSp.getInstance(mContext).clearUserInfo();
                removeNeedUserFragment(true);
                cancelUserCheckIfExist();
                LectureInfoDao.getInstance().clearAll();
                CloudCoursewareDao.getInstance().clearAll();
                CircleLecturesDao.getInstance().clearAll();
                AlarmController.deleteAlarm(mContext);
                SPUtils.put("record_last_circle", 0);
                // Deletes this user's push messages. The launcher badge is reset to 0 only when at
                // least one row was deleted and SystemUtil.isMIUI() is false, the same check
                // onCreate uses before setting the badge.
                if (PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId())!=0&&!SystemUtil.isMIUI()){
                    ShortcutBadger.applyCount(mContext,0);
                }

                // Asks HandlerMessafeUtil to zero its server counters, which addRedPoint adds up
                // for the tab dots.
                MyApplication.getHandlerMessafeUtil().setAllServerNumToZero();

                // removeNeedUserFragment(true) has already started a fresh MainActivity;
                // UserCheckedActivity is started on top, and moveTaskToFront brings the task
                // forward so the prompt is seen even when the app was in the background.
                Intent conflictIntent = new Intent(MainActivity.this, UserCheckedActivity.class);
                startActivity(conflictIntent);
                mActivityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            } else if (action.equals("com.zalmeren.eClass.action.login_give_up")) {
                cancelUserCheckIfExist();
                MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_NO_UPDATE;
            }
        }
    };

    /**
     * Removes the fragments that hold user data in one transaction, committed with state loss
     * allowed because a broadcast can arrive after onSaveInstanceState. Nulling the fields makes
     * the tab listener build fresh fragments on the next selection. With restartActivity true a
     * new MainActivity is started; whether this one finishes is up to the caller.
     */
    private void removeNeedUserFragment(boolean restartActivity) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mHomeFragment != null) {
            ft.remove(mHomeFragment);
        }
        if (mOldHomeFragment != null) {
            ft.remove(mOldHomeFragment);
        }
        if (mCircleFragment != null) {
            ft.remove(mCircleFragment);
        }
        if (mMeFragment != null) {
            ft.remove(mMeFragment);
        }
        if(mOldMeFragment != null){
            ft.remove(mOldMeFragment);
        }
        ft.commitAllowingStateLoss();
        mHomeFragment = null;
        mOldHomeFragment=null;
        mCircleFragment = null;
        mMeFragment = null;
        mOldMeFragment=null;
        mLastFragment = null;
        if (restartActivity) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cap for the retry delay of the user status check, in milliseconds as passed to
     * sendEmptyMessageDelayed.
     */
    private static final int RETRY_CHECK_DELAY_MAX = 30000;
    /**
     * Each MSG_USER_CHECK first grows mRetryCheckDelay by 5000 until it reaches the cap, then runs
     * the check. Starting from 0, the first check runs at once and leaves 5000, so failures retry
     * after 5000, 10000, 15000, 20000, 25000 and then 30000 each time.
     */
    private Handler mUserCheckHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_USER_CHECK) {
                if (mRetryCheckDelay < RETRY_CHECK_DELAY_MAX) {
                    mRetryCheckDelay += 5 * 1000;
                }
                // Drops any other queued check, such as one sent on a network change, so only one
                // check is pending.
                mUserCheckHander.removeMessages(MSG_USER_CHECK);
                doUserCheck();
            }
        }
    };

    /**
     * Returns without rescheduling when offline; onNetWorkStatusChange starts a new check when the
     * network returns. It also returns once MyApplication marks the status checked. A failed check
     * re-posts itself with the current mRetryCheckDelay, and a passed one refreshes permissions.
     */
    private void doUserCheck() {
        if (!MyApplication.getInstance().isNetworkActive()) {
            return;
        }
        if(MyApplication.getInstance().mUserStatusChecked) {
            return;
        }

        LoginHelper.checkStatusForUpdate(this, new LoginHelper.OnCheckListener() {
            @Override
            public void onCheckSuccess() {
                //检查下用户权限是否相同
                updateUserPermissions();
            }

            @Override
            public void onCheckFailed() {
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        });
    }

    /**
     * Fetches the current user and copies the fields that affect permissions, the teacher and
     * admin flags, menu list and login name, into UserDao, UserSp and mLoginUser, then broadcasts
     * the change. It runs after a passed status check and for circle manager or owner pushes; a
     * network error only shows a toast.
     */
    private void updateUserPermissions() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<User>(MyApplication
                .getInstance().getConfig().USER_GET_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<User>() {
                    @Override
                    public void onResponse(ObjectResult<User> response) {
                        if (Result.defaultParser(MainActivity.this, response, true)) {
                            User user = response.getData();
                            UserDao.getInstance().updateTeacherFlag(user.getUserId(),
                                    user.getTeacherFlag());
                            UserDao.getInstance().updateAdminFlag(user.getUserId(),
                                    user.getAdminFlag());
                            UserDao.getInstance().updateMenuList(user.getUserId(),
                                    user.getMenuList());
                            UserDao.getInstance().updateColumnValue(user.getUserId(), "loginName", user.getLoginName());
                            UserSp.getInstance(MyApplication.getInstance()).setLoginName(user.getLoginName());
                            mLoginUser.setMenuList(user.getMenuList());
                            mLoginUser.setAdminFlag(user.getAdminFlag());
                            mLoginUser.setTeacherFlag(user.getTeacherFlag());
                            mLoginUser.setLoginName(user.getLoginName());
                            MyApplication.getHandlerMessafeUtil().broadcastUpdatePemission(MainActivity.this);
                        }
                    }
                }, User.class, params));
    }

    private int mRetryCheckDelay = 0;
    private boolean mIsConflict = false;

    /**
     * Removes the queued retry and cancels requests sent under the "checkStatus" tag, so a check
     * still in flight cannot act after a logout or conflict.
     */
    private void cancelUserCheckIfExist() {
        mUserCheckHander.removeMessages(MSG_USER_CHECK);
        this.cancelAll("checkStatus");
    }

    /**
     * Shows targetFragment in main_content. The previous fragment is detached, not removed, so it
     * stays in the FragmentManager under its tag and can be attached again. A fragment is added
     * once with its tag and re-attached on later visits, and switching to the fragment already
     * shown does nothing.
     */
    private void changeFragment(Fragment targetFragment, String tag) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (mLastFragment == targetFragment) {
            //已经显示了，就没有必要再切换一遍了
            return;
        }
        if (mLastFragment != null && mLastFragment != targetFragment) {
            beginTransaction.detach(mLastFragment);
        }
        if (targetFragment == null) {
            return;
        }
        // First show: the fragment is added with its tag so restoreState can find it after
        // recreation.
        if (!targetFragment.isAdded()) {
            beginTransaction.add(R.id.main_content, targetFragment, tag);
        }
        // A fragment shown before and detached by an earlier switch gets its view back through
        // attach.
        if (targetFragment.isDetached()) {
            beginTransaction.attach(targetFragment);
        }
        mLastFragment = targetFragment;
        // Committed with state loss allowed, so a switch after onSaveInstanceState does not throw;
        // the red dots are recomputed after each switch.
        beginTransaction.commitAllowingStateLoss();
        this.addRedPoint();
    }

    private ActivityManager mActivityManager;

    /**
     * 设置状态栏的背景色
     */
    public static void initSystemBar(Activity activity) {
        // The status bar is made translucent first, then the tint manager colours the area behind
        // it green; tab changes later swap the tint resource.
        setTranslucentStatus(activity, true);
        tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.green_color_2b);
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the other window flags: on ORs the bit
     * in, off ANDs the flags with its complement. TargetApi(19) only tells lint that the flag
     * needs that API level.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Builds the left sliding menu with the circle list, the main tab bar, the sort icons and the
     * add-circle entry, and wires the list's click, long-click and pull listeners. Only the
     * non-isApp4 path of onCreate calls it.
     */
    private void initView(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        slidingMenu.e(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.left_circle_menu);
        mTabRadioGroup = (DivideRadioGroup) this.findViewById(R.id.main_tab_radio_group);
        mTabRadioGroup.setOnCheckedChangeListener(mTabRadioGroupChangeListener);
        mJoinedCircleCountTv = (TextView) findViewById(R.id.tv_joined_circle_count);
        mPositiveSequenceIv = (ImageView) findViewById(R.id.iv_positive_sequence);
        mNegativeSequenceIv = (ImageView) findViewById(R.id.iv_negative_sequence);
        // The positive icon being visible matches the initial ORDER_TYPE_POSITIVE of
        // mCircleListOrderType; onClick swaps the two icons.
        mPositiveSequenceIv.setVisibility(View.VISIBLE);
        mNegativeSequenceIv.setVisibility(View.GONE);
        findViewById(R.id.ll_add_circle).setOnClickListener(this);
        mPositiveSequenceIv.setOnClickListener(this);
        mNegativeSequenceIv.setOnClickListener(this);
        mMenuTopRl = (RelativeLayout) findViewById(R.id.rl_menu_top);
        ViewGroup.LayoutParams layoutParams = mMenuTopRl.getLayoutParams();
        // Gives the menu header a fixed 127:375 ratio to the screen width; for example, a width of
        // 750 px gives 750 * 127 / 375 = 254 px.
        layoutParams.height = (int) (SystemUtil.getScreenWidth(this)*1.0f * 127 / 375);
        mMenuTopRl.setLayoutParams(layoutParams);
        mloadHandler = new Handler();
        // Format of the refresh time shown in the list header and stored by updateRefreshTime.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mLearningCircleLv = (XListView) slidingMenu.findViewById(R.id.lv_my_circle);
        mLearningCircleLv.setPullLoadEnable(true);
        // A long press asks to leave a circle. The creator, found by comparing the user id with
        // getCreator as text, cannot leave; others get a confirm dialog whose text depends on
        // joinType 1, and confirming posts RefreshCircleFragmentEvent with the circle id and state
        // 1. Returning true keeps the long press from also counting as a click.
        mLearningCircleLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MyJoinedCircles.SimpleCircle learningCircle = mLearningCircleList.get(position - 1);
                if (mLoginUser.getUserId().equals(learningCircle.getCreator() + "")) {
                    ToastUtil.showToast(mContext, "学习圈管理员不能退出学习圈！");
                } else {
                    PointDialog dialog = new PointDialog(MainActivity.this);
                    if (learningCircle.getJoinType() == 1) {
                        dialog.setContent(getString(R.string.circle_exit_pay));
                    } else {
                        dialog.setContent(getString(R.string.circle_exit));
                    }
                    dialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onOkClick() {
                            mloadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshCircleFragmentEvent event = new RefreshCircleFragmentEvent();
                                    event.setCircleId(learningCircle.getCircleId());
                                    event.setState(1);
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    });
                    dialog.showDialog();
                }
                return true;
            }
        });
        // The adapter shares this list instance, and it starts with the circle marks built from
        // stored push messages, so marks show before loadNotReadMsgNum answers.
        mLearningCircleList = new ArrayList<>();
        mLearningCircleAdapter = new MyCircleAdapter<>(mContext, mLearningCircleList);
        mLearningCircleAdapter.setmCircleIdKeyJson(PushMessageDao.getInstance().getMoreCircleId(mLoginUser.getUserId()));
        mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        // Tapping a circle highlights it, makes it both the selected and the shown circle, and
        // posts a refresh so CircleFragment switches to it.
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLearningCircleAdapter.setSelectedItem(position - 1);
                mLearningCircleAdapter.notifyDataSetChanged();
                MyJoinedCircles.SimpleCircle learningCircle = mLearningCircleList.get(position - 1);
                mSelectedCircleId = learningCircle.getCircleId();
                mCurrentShowCircleId = learningCircle.getCircleId();
                refreshCircleFragment();
                slidingMenu.n();
            }
        });
        // Pull-down calls onRefresh and load-more calls onLoadMore.
        mLearningCircleLv.setXListViewListener(this);
    }

    /**
     * isApp4 layout: hides the normal tab bar, shows the other one and points mTabRadioGroup at
     * it, so addRedPoint and the receivers update the dots on this bar instead.
     */
    private void initViewZd() {
        this.findViewById(R.id.main_tab_radio_group).setVisibility(View.GONE);
        this.findViewById(R.id.main_zd_tab_radio_group).setVisibility(View.VISIBLE);
        mTabRadioGroup = (DivideRadioGroup) this.findViewById(R.id.main_zd_tab_radio_group);
        mTabRadioGroup.setOnCheckedChangeListener(mZdTabRadioGroupChangeListener);
    }

    /**
     * Builds the Weibo AuthInfo with the redirect and scope strings and passes it, with a
     * callback, to mWBAPI; a successful init is only logged and a failure is ignored.
     */
    private void initWBSdk(){
        String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
        String SCOPE = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
                + "invitation_write";
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        mWBAPI = a6.c_2.a(mContext);
        mWBAPI.a(this, authInfo, new a6.b_2() {
            @Override
            public void onInitSuccess() {
                Log.i("ddd","onInitSuccess");
            }

            @Override
            public void onInitFailure(Exception e) {

            }
        });
    }

    private MyCourseFragment mCourseFragment;
    private CloudFragment mCloudFragment;

    /**
     * Tab listener for the isApp4 layout: each fragment is created on its first selection and
     * reused afterwards through changeFragment.
     */
    private DivideRadioGroup.OnCheckedChangeListener mZdTabRadioGroupChangeListener = new DivideRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(DivideRadioGroup group, int checkedId) {
            if (checkedId == R.id.main_tab_one) {
                if (mCourseFragment == null) {
                    mCourseFragment = new MyCourseFragment();
                }
                changeFragment(mCourseFragment, TAG_DISCOVER);
            } else if (checkedId == R.id.main_tab_two) {
                if (mCloudFragment == null) {
                    mCloudFragment = new CloudFragment();
                }
                changeFragment(mCloudFragment, TAG_DISCOVER);
            } else if (checkedId == R.id.main_tab_three) {
                if (mZdMeFragment == null) {
                    mZdMeFragment = new ZdMeFragment();
                }
                changeFragment(mZdMeFragment, TAG_DISCOVER);
            }
        }
    };

    /**
     * Tab listener for the normal layout. Tab one shows CircleFragment and lets the sliding menu
     * open by swiping anywhere; tabs two and three show HomeFragment or MeFragment with menu
     * swiping turned off. Each tab also sets the status bar tint.
     */
    private DivideRadioGroup.OnCheckedChangeListener mTabRadioGroupChangeListener = new DivideRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(DivideRadioGroup group, int checkedId) {
            if (checkedId == R.id.main_tab_one) {
                tintManager.setStatusBarTintResource(R.color.green_color_2b);
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                // hasInit is false for a newly made CircleFragment, which gets
                // mCurrentShowCircleId through its arguments; only a fragment that already existed
                // needs a refresh event.
                boolean hasInit = true;
                if (mCircleFragment == null) {
                    mCircleFragment = new CircleFragment();
                    Bundle args = new Bundle();
                    args.putInt("circleId", mCurrentShowCircleId);
                    args.putBoolean("isClickHome", true);
                    mCircleFragment.setArguments(args);
                    mCircleFragment.setShowCircleListener(MainActivity.this);
                    hasInit = false;
                }
                changeFragment(mCircleFragment, TAG_CIRCLE);
                // Returning to an existing CircleFragment after the list has loaded re-derives the
                // selection. An empty list clears both ids; if the shown circle is no longer
                // listed, the first circle is chosen; otherwise the shown circle is highlighted at
                // its position.
                if (mFirstLoadCirclesFinished && hasInit) {
                    if(mLearningCircleList.size()==0){
                        mSelectedCircleId = 0;
                        mCurrentShowCircleId = 0;

                    }else {
                        int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
                        if (position == -1) {
                            mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                            mLearningCircleAdapter.setSelectedItem(0);
                            mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                        } else {
                            mSelectedCircleId = mCurrentShowCircleId;
                            mLearningCircleAdapter.setSelectedItem(position);
                        }
                        mLearningCircleAdapter.notifyDataSetChanged();
                    }
                    refreshCircleFragment();
                }

            } else if (checkedId == R.id.main_tab_two) {
                // The home tab uses the red tint while TimeUtils.isShowNewYear() is true and green
                // otherwise.
                if (TimeUtils.isShowNewYear()) {
                    tintManager.setStatusBarTintResource(R.color.red_new_year_bar);
                } else {
                    tintManager.setStatusBarTintResource(R.color.green_color_2b);
                }
                slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_NONE);
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                }
                changeFragment(mHomeFragment, TAG_DISCOVER);
            } else if (checkedId == R.id.main_tab_three) {
                tintManager.setStatusBarTintResource(R.color.green_color_2b);
                slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_NONE);
                if (mMeFragment == null) {
                    mMeFragment = new MeFragment();
                }
                changeFragment(mMeFragment, TAG_ME);
            }
        }
    };


    private DivideRadioGroup mTabRadioGroup;

    /**
     * Posts RefreshCircleFragmentEvent through mloadHandler. The id is read when the runnable
     * runs, so a value set later in the same callback is the one that gets sent.
     */
    public void refreshCircleFragment() {
        mloadHandler.post(new Runnable() {
            @Override
            public void run() {
                RefreshCircleFragmentEvent event = new RefreshCircleFragmentEvent();
                event.setCircleId(mCurrentShowCircleId);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Reloads the circle list from page one after a one-second delay: it resets the footer, marks
     * the load as a refresh so the response clears the list, and stops the pull animations.
     * eventType is passed to loadMyLearningCircles, where 2 selects the first circle.
     */
    public void reloadMyLearningCirles(final int eventType) {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsRefresh = true;
                mStartPageNo = 1;
                loadMyLearningCircles(eventType);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Recomputes both tab dots from stored and server counts. Home dot: unread messages for view 4
     * plus announcements and exams when isApp3, or view 1 plus announcements, homework and exams
     * otherwise. Mine dot: unread for view 2 plus message, lecture review, member review, submit
     * and homework counts. Any sum above 0 shows the dot; for example, 0 unread plus 2 lecture
     * reviews shows the mine dot.
     */
    private void addRedPoint() {
        if (AppIds.isApp3()) {
            if (PushMessageDao.getInstance().queryCountNotReadMsgByView(4) + MyApplication.getHandlerMessafeUtil().getmNewAnnouncementNum() + MyApplication.getHandlerMessafeUtil().getmNewExamNum() > 0) {
                this.mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
            } else {
                this.mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
            }
        } else {
            if (PushMessageDao.getInstance().queryCountNotReadMsgByView(1) + MyApplication.getHandlerMessafeUtil().getmNewAnnouncementNum() + MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum() + MyApplication.getHandlerMessafeUtil().getmNewExamNum() > 0) {
                this.mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
            } else {
                this.mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
            }
        }
        if (PushMessageDao.getInstance().queryCountNotReadMsgByView(2) + MyApplication.getHandlerMessafeUtil().getMyMessageNum() + MyApplication.getHandlerMessafeUtil().getmReviewLectureNum() + MyApplication.getHandlerMessafeUtil().getmReviewMemberNum() + MyApplication.getHandlerMessafeUtil().getmSubmitNum() + MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum() > 0) {
            this.mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
        } else {
            this.mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
        }
    }

    /**
     * Handles UI update broadcasts. Extras: "type" is the push type, "operation" 1 means a new
     * message arrived, and "messageId" finds the stored PushMessage.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pushType = intent.getIntExtra("type", 0);
            int showFlag = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", 0);//以messageId取出消息
            // Homework, exam and announcement pushes change which circles carry a mark, so the
            // adapter's map is rebuilt from PushMessageDao.
            if(pushType==PushType.TYPE_NEW_HOMEWORK||pushType==PushType.TYPE_NEW_EXAM||pushType==PushType.TYPE_NEW_ANNOUNCEMENT){
                mLearningCircleAdapter.setmCircleIdKeyJson(PushMessageDao.getInstance().getMoreCircleId(mLoginUser.getUserId()));
                mLearningCircleAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals("action.ui.my.message.update")) {
                // New message: show the mine dot at once, then act on the types that change
                // circles or permissions.
                if (showFlag == 1) {
                    mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);

                    // Removed from a circle: the push's fromUserId holds the circle id. Alarms for
                    // that circle are deleted, and the ids of its stored messages are joined for
                    // HandlerMessafeUtil; for example, 11 and 12 build "11,12," and dropping the
                    // last comma sends "11,12".
                    if (pushType == PushType.TYPE_NOT_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (pushMessage != null) {
                            AlarmController.deleteAlarmByCicleId(MainActivity.this, Integer.parseInt(pushMessage.getFromUserId()));
                            List<PushMessage> pushMessages = PushMessageDao.getInstance().queryByCircleId(LoginHelper.getLoginUserId(), Integer.parseInt(pushMessage.getFromUserId()));
                            if (pushMessages != null && pushMessages.size() > 0) {
                                String messageIds = "";
                                for (int i = 0; i < pushMessages.size(); i++) {
                                    messageIds = messageIds + pushMessages.get(i).getMessageId() + ",";
                                }
                                Message message = new Message();
                                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                message.obj = messageIds.substring(0, messageIds.length() - 1);
                                MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            }
                        }

                    }
                    if (pushType == PushType.TYPE_CIRCLE_MANAGER || pushType == PushType.TYPE_CIRCLE_OWNER) {
                        updateUserPermissions();
                    } else if (pushType == PushType.TYPE_ORGANIZATION_AUTHENTICATION) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                        if (pushMessage != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(pushMessage.getContent());
                                if (!jsonObject.isNull("result")) {
                                    if (jsonObject.getInt("result") == 0){
                                        downloadUserInfo();
                                        reloadMyLearningCirles(0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // No new message: the mine dot follows the unread view 2 messages alone.
                    if (PushMessageDao.getInstance().queryCountNotReadMsgByView(2) > 0) {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    } else {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("action.ui.other.update")) {
                // New message from another source: announcements and exams light the home dot,
                // homework lights the mine dot and also the home dot unless isApp3, and anything
                // else lights the mine dot.
                if (showFlag == 1) {

                    if(pushType == PushType.TYPE_NEW_ANNOUNCEMENT||pushType==PushType.TYPE_NEW_EXAM){
                        mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);

                    }else if(pushType==PushType.TYPE_NEW_HOMEWORK){

                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                        if (!AppIds.isApp3()) {

                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        }
                    }else {
                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Recount after messages were read: the home dot follows view 4 on isApp3 or
                    // view 1 otherwise, and the mine dot follows view 2.
                    if (AppIds.isApp3()) {
                        if (PushMessageDao.getInstance().queryCountNotReadMsgByView(4) > 0) {

                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        } else {

                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
                        }
                    } else {
                        if (PushMessageDao.getInstance().queryCountNotReadMsgByView(1) > 0) {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                        } else {
                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.GONE);
                        }
                    }
                    if (PushMessageDao.getInstance().queryCountNotReadMsgByView(2) > 0) {

                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                    } else {

                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("action.ui.make.read.finish")) {
                // After messages are marked read, the full recount in addRedPoint runs, which also
                // adds in the server counters.
                addRedPoint();
            }
        }
    };

    /**
     * Update state shared by the dialog, the download and the retry prompt: whether the update is
     * forced, the APK url and size, and the path the file is saved to.
     */
    private boolean mIsForceUpgrade = false;
    private String mApkDownloadUrl;
    private long mApkSize;
    private VerUpdateDialog mVerUpdateDialog;
    private String mApkFileFullPath = "";
    private ProgressDialog pd = null;
    /**
     * Messages for mHandler: download result and progress from the DownloadTaskEx callbacks, and
     * MSG_START_CACHE, which runs cacheMechanism.
     */
    private static final int MSG_DOWNLOAD_FAILED = 1001;
    private static final int MSG_DOWNLOAD_SUCC = 1002;
    private static final int MSG_DOWNLOAD_PERCENT = 1003;
    private static final int MSG_START_CACHE = 1004;

    /**
     * Asks the server for a newer version, sending app id 1, type 1 and the current version name.
     * A parsed answer sets first_check_version so onCreate skips this next time. With version
     * data, the update dialog shows once the current time reaches its validtime; without data, the
     * profile prompt or the invitation check runs, as in onCreate when the check is skipped.
     */
    private void checkVersion(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(1L));
        params.put("type", String.valueOf(1));
        params.put("ver", DeviceInfoUtil.getVersionName(this));
        addDefaultRequest(new StringJsonObjectRequest<Version>(MyApplication
                .getInstance().getConfig().CHECK_NEW_VERSION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("checkVersion: ", "volleyError");
                    }
                },
                new StringJsonObjectRequest.Listener<Version>() {
                    @Override
                    public void onResponse(ObjectResult<Version> response) {
                        if (Result.defaultParser(MainActivity.this, response, false)) {
                            SPUtils.put("first_check_version", true);
                            if (response.getData() != null) {
                                if (System.currentTimeMillis() >= response.getData().getValidtime()) {
                                    showUpdataDialog(response.getData());
                                }
                            } else {
                                if (!AppIds.isApp4()) {
                                    // The profile prompt shows when the user has no telephone and
                                    // no true flag is stored under the user id; cancelling it goes
                                    // on to the invitation check.
                                    if (TextUtils.isEmpty(mLoginUser.getTelephone()) && !SPUtils.get(LoginHelper.getLoginUserId(), false)) {
                                        PerfectRealNameDialog perfectRealNameDialog = new PerfectRealNameDialog(MainActivity.this);
                                        perfectRealNameDialog.showDialog();
                                        perfectRealNameDialog.setListener(new PerfectRealNameDialog.OnClickListener() {
                                            @Override
                                            public void onCancelClick() {

                                                invitationCircle(activity);
                                            }

                                            @Override
                                            public void onOkClick() {
                                                startActivity(new Intent(MainActivity.this, MyBaseInfoActivity.class));
                                                mIsPerfect = true;
                                            }
                                        });
                                    } else {

                                        invitationCircle(activity);
                                    }
                                }
                            }
                        }
                    }
                }, Version.class, params));
    }

    /**
     * Shows a non-cancelable horizontal progress dialog out of 100 and starts DownloadTaskEx to
     * save the APK. The size label divides bytes by 1024 * 1024 with two decimals, so 5242880
     * shows 5.00MB. The file keeps the url's last path segment and goes into an apk folder under
     * the downloads dir.
     */
    protected void downLoadApk(String apkFileURL, long size) {
        // 从主线程获取进度条
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        //设置数值格式
        NumberFormat nf = new DecimalFormat("##0.00");
        float fSize = size * 1.0f / (1024 * 1024);
        String strSize = getResources().getString(R.string.app_update_waiting) + " " + " (" + nf.format(fSize) + "MB)";

        pd.setMessage(strSize);
        pd.setMax(100);
        pd.show();

        //保存文件路径
        String fileName = apkFileURL.substring(apkFileURL.lastIndexOf("/") + 1);
        String sdPath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        File dirFile = new File(sdPath);
        // mkdir creates only the last folder, so the downloads dir itself has to exist already.
        if (!dirFile.exists()) dirFile.mkdir();
        mApkFileFullPath = sdPath + File.separator + fileName;
        // This activity is the listener; its callbacks only post to mHandler, which was created on
        // the main thread and handles the dialog there.
        DownloadTaskEx downloadtask = new DownloadTaskEx(apkFileURL, mApkFileFullPath, this);
        downloadtask.start();
    }

    @Override
    public void onDownloadProgress(int reqid, int status, String url, long progress) {
    }

    @Override
    public void onDownloadSuccess(int reqid, int status, String url, String filePath, String
            extraParms) {
        Message m = mHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
        mHandler.sendMessage(m);
    }

    /**
     * A failed download deletes the partial file so a retry starts from an empty file, then lets
     * mHandler show the failure dialog.
     */
    @Override
    public void onDownloadFailed(int reqid, int status, String url, String filePath, long
            currentLength) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        Message m = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
        mHandler.sendMessage(m);
    }

    /**
     * Runs download results on the main thread: failure swaps the progress dialog for
     * showFailDialog, success starts the install, and progress sets the percent taken from the
     * message bundle.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_FAILED:
                    if (pd != null)
                        pd.dismiss();
                    showFailDialog();
                    break;
                case MSG_DOWNLOAD_SUCC:
                    // installApk finishes this activity after launching the chooser; the dialog is
                    // dismissed after that call.
                    installApk();
                    if (pd != null)
                        pd.dismiss();
                    break;
                case MSG_DOWNLOAD_PERCENT:
                    Bundle bundle = msg.getData();
                    if (pd != null)
                        pd.setProgress(bundle.getInt("percent"));
                    break;
                case MSG_START_CACHE:
                    cacheMechanism();
                    break;
            }
        }
    };

    /**
     * 缓存机制
     */
    private void cacheMechanism() {
        // Keeps the files dir within the stored cache limits. The first run sets them to 80% and
        // 40% of free plus app space when that sum is under 1024, so 600 gives 480 and 240;
        // otherwise they are 1024 and 512. When the app files exceed the upper limit, the
        // enclosure folder is deleted, then cached lecture sources are removed one at a time until
        // the size drops to the lower limit or no source is left.
        systemFreeSize = SystemUtil.getFreeSpace();
        appSize = FileSizeUtil.getFileOrFilesSizeLong(AppDirsUtil.getFilesDir(), 3);
        long cacheUpper = 0;
        long cacheFloor = 0;
        // A stored upper limit of 0 means the limits have not been computed yet, so they are set
        // once here and reused on later runs.
        if (SPUtils.get("cache_upper", 0l) == 0){
            if (systemFreeSize + appSize < 1024){
                cacheUpper = Math.round((systemFreeSize + appSize) * 0.8);
                cacheFloor = Math.round((systemFreeSize + appSize) * 0.8 * 0.5);
            }else {
                cacheUpper = 1024;
                cacheFloor = Math.round(512.00);
            }
            SPUtils.put("cache_upper", cacheUpper);
            SPUtils.put("cache_floor ", cacheFloor);
        }
        Log.i("ccc", "systemFreeSize:" + systemFreeSize + "---appSize:" + appSize + "---upper:" +
                SPUtils.get("cache_upper", 0l) + "----floor:" + SPUtils.get("cache_floor ", 0l));
        // Cleanup runs only when the app files exceed the upper limit; the enclosure folder goes
        // first and its size is taken off appSize.
        if (appSize > 0 && appSize > SPUtils.get("cache_upper", 0l)){
            String enClosurePath = AppDirsUtil.getDownloadsDir() + File.separator + "enclosure";
            long enclosureSize = FileSizeUtil.getFileOrFilesSizeLong(enClosurePath, 3);
            FileUtil.delFolder(AppDirsUtil.getDownloadsDir() + File.separator + "enclosure");
            appSize = appSize - enclosureSize;
            cacheFloor = SPUtils.get("cache_floor ",0l);
            List<SourceData> mListSource = LectureSourceDao.getInstance().queryByUseTime();
            long cacheSize = 0;
            Log.i("ccc", "---size:" + SystemUtil.getFreeSpace() + "----path:" + AppDirsUtil.getFilesDir() + "---appsize:"+appSize);
            // cacheSize totals the cached lectures' folders and is only logged.
            List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryAll();
            if (cacheLectures != null && cacheLectures.size() >0){
                for (int i = 0; i < cacheLectures.size(); i ++){
                    cacheSize += FileSizeUtil.getFileOrFilesSizeLong(AppConstant.cacheUrl + File.separator + cacheLectures.get(i).getLiveId(), 1);
                }
                cacheSize = FileSizeUtil.FormetFileSizeLong(cacheSize, 3);
            }
            Log.i("ccc", "cacheSize:" + cacheSize);
            int num = 0;
            // Each pass deletes the folder and LectureSourceDao row of the first entry from
            // queryByUseTime, subtracts its size and queries again. With appSize 1100, a floor of
            // 512 and sources of 300 and 400, two passes leave 800 and then 400.
            while (appSize > cacheFloor){
                if (mListSource != null && mListSource.size() > 0){
                    long fileSize = FileSizeUtil.getFileOrFilesSizeLong(AppConstant.cacheUrl + File.separator + mListSource.get(0).getLiveId(), 3);
                    FileUtil.delFolder(AppConstant.cacheUrl + File.separator + mListSource.get(0).getLiveId());
                    LectureSourceDao.getInstance().deleteSourceByLiveId(mListSource.get(0).getLiveId());
                    appSize = appSize - fileSize;
                    mListSource = LectureSourceDao.getInstance().queryByUseTime();
                    num ++;
                    Log.i("ccc", "while" + num + "---appsize:" + appSize);
                }else {
                    return;
                }

            }
        }
    }

    /**
     * 安装apk
     */
    protected void installApk() {
        // Returns without doing anything when the downloaded file is missing.
        File apkfile = new File(mApkFileFullPath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        // From Android 7 on a file: uri handed to another app throws, so the app's FileProvider shares the APK.
        Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkfile) : Uri.fromFile(apkfile);
        // The read grant lets the installer open the content uri that FileProvider hands out.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // The chooser launches the install, and finish() then closes the main screen.
        startActivity(Intent.createChooser(i, getString(R.string.select_first_install_apk)));
        finish();
    }

    /**
     * 下载失败提示框
     */
    protected void showFailDialog() {
        // Failure prompt that back and outside touches cannot dismiss. For a forced update the
        // positive button finishes the activity and the negative one retries; otherwise positive
        // retries and negative only closes the prompt. Retries reuse mApkDownloadUrl and mApkSize
        // saved by showUpdataDialog.
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        mBuilder.setTitle(R.string.prompt_title);
        if (mIsForceUpgrade) {
            mBuilder.setMessage(R.string.app_update_failed_force);
            mBuilder.setPositiveButton(R.string.sure, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            mBuilder.setNegativeButton(R.string.resource_download_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    downLoadApk(mApkDownloadUrl, mApkSize);
                }
            });
        } else {
            mBuilder.setMessage(R.string.app_update_failed_normal);
            mBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    downLoadApk(mApkDownloadUrl, mApkSize);
                }
            });
            mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        Dialog mFaildDialog = mBuilder.create();
        mFaildDialog.setCancelable(false);
        mFaildDialog.show();
    }

    protected void showUpdataDialog(Version version) {
        // Stores the force flag, url and size for the download and any retry, then shows
        // VerUpdateDialog with the version text, falling back to app_update_desc when the server
        // gives none.
        if (version == null) {
            return;
        }
        mIsForceUpgrade = version.isForced();
        mApkDownloadUrl = version.getPath();
        mApkSize = version.getSize();
        mVerUpdateDialog = new VerUpdateDialog(this, this,
                version.getVer(), mApkSize, mIsForceUpgrade);
        String introduce;
        if (StringUtils.isEmpty(version.getIntroduce())) {
            introduce = getResources().getString(R.string.app_update_desc);
        } else {
            introduce = version.getIntroduce();
        }
        mVerUpdateDialog.setContent(introduce);
        mVerUpdateDialog.showDialog();
    }

    /**
     * VerUpdateDialog callback: starts the download with the saved url and size.
     */
    @Override
    public void onUpdateNow() {
        downLoadApk(mApkDownloadUrl, mApkSize);
    }

    @Override
    public void onCancelUpDate() {

    }

    /**
     * Progress from the download task, expected from 0 to 100 to match setMax(100), handed to
     * mHandler in a bundle under "percent".
     */
    @Override
    public void onDownloadProgress(int progress) {
        Message m = mHandler.obtainMessage(MSG_DOWNLOAD_PERCENT);
        Bundle b = new Bundle();
        b.putInt("percent", progress);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Fetches pending circle invitations and is skipped on isApp4. Each auto-accept invite gets
     * its own accept request; the others are collected in mNotAutoInviteList, and when it holds
     * any, a CircleInviteDialog shows their count and can open CircleInviteMsgActivity. Errors are
     * ignored.
     */
    private void invitationCircle(final Activity activity) {
        if (AppIds.isApp4()) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<LearningCircleInviteMsg>(MyApplication
                .getInstance().getConfig().INVITATION_FROM_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonArrayRequest.Listener<LearningCircleInviteMsg>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircleInviteMsg> response) {
                        if (Result.defaultParser(MainActivity.this, response, false)) {
                            if (response.getData() != null && response.getData().size() > 0) {
                                for (int i = 0; i < response.getData().size(); i++) {
                                    if (response.getData().get(i).getInviteType() == INVITE_TYPE_AUTO_ACCEPT) {
                                        autoAcceptInvite(response.getData().get(i).getId());
                                    } else {
                                        if (mNotAutoInviteList == null) {
                                            mNotAutoInviteList = new ArrayList<>();
                                        }
                                        mNotAutoInviteList.add(response.getData().get(i));
                                    }
                                }
                                if (mNotAutoInviteList != null && mNotAutoInviteList.size() > 0) {
                                    CircleInviteDialog circleInviteDialog = new CircleInviteDialog(activity);
                                    circleInviteDialog.showDialog();
                                    circleInviteDialog.setContent(mNotAutoInviteList.size(), null);
                                    circleInviteDialog.setListener(new CircleInviteDialog.OnClickListener() {
                                        @Override
                                        public void onLookClick() {
                                            startActivity(new Intent(mContext, CircleInviteMsgActivity.class));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, LearningCircleInviteMsg.class, params));
    }

    private List<LearningCircleInviteMsg> mNotAutoInviteList;

    /**
     * Accepts one invitation by id. The result only passes through Result.defaultParser, and
     * errors are ignored.
     */
    private void autoAcceptInvite(long inviteId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("inviteId", String.valueOf(inviteId));

        addDefaultRequest(new StringJsonObjectRequest<Version>(MyApplication
                .getInstance().getConfig().AUTO_ACCEPT_INVITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                },
                new StringJsonObjectRequest.Listener<Version>() {
                    @Override
                    public void onResponse(ObjectResult<Version> response) {
                        if (Result.defaultParser(MainActivity.this, response, true)) {
                            response.getData();
                        }
                    }
                }, Version.class, params));
    }

    /**
     * Replaces the stored user with the server copy. When UserDao saves it, mLoginUser becomes the
     * new object and a user-update broadcast goes out; otherwise user_update_fail is shown as a
     * toast.
     */
    private void downloadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<User>(MyApplication
                .getInstance().getConfig().USER_GET_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<User>() {
                    @Override
                    public void onResponse(ObjectResult<User> response) {
                        if (Result.defaultParser(mContext, response, false)) {
                            User user = response.getData();
                            if (UserDao.getInstance().updateByUser(user)) {
                                mLoginUser = user;
                                MyApplication.getHandlerMessafeUtil().broadcastUpdateUser(MainActivity.this);
                            } else {
                                ToastUtil.showToast(MainActivity.this, getString(R.string.user_update_fail));
                            }
                        } else {
                            ToastUtil.showToast(MainActivity.this, getString(R.string.user_update_fail));
                        }
                    }
                }, User.class, params));
    }

    /**
     * True while tab one, the circle tab, is checked; list loading uses it to post refresh events
     * only when CircleFragment is on screen.
     */
    private boolean isCircleFragmentChecked() {
        return mTabRadioGroup.getCheckedRadioButtonId() == R.id.main_tab_one;
    }

    /**
     * Loads page mStartPageNo of joined circles in the current order. On a parsed answer the page
     * is appended, after clearing when this is a refresh. On a refresh or the first load the
     * selection is re-derived, and the page number advances when the page brought circles.
     * eventType 2 then forces the first circle, or no circle when the list is empty.
     */
    private void loadMyLearningCircles(final int eventType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("type", String.valueOf(mCircleListOrderType));
        addDefaultRequest(new StringJsonObjectRequest<MyJoinedCircles>(MyApplication
                .getInstance().getConfig().MY_CIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                },
                new StringJsonObjectRequest.Listener<MyJoinedCircles>() {
                    @Override
                    public void onResponse(ObjectResult<MyJoinedCircles> response) {
                        boolean result = Result.defaultParser(MainActivity.this, response,
                                true);
                        // The footer hint is decided before parsing: no data, or fewer than
                        // PAGE_SIZE rows, means there are no more pages.
                        if (response.getData() == null
                            || response.getData().getCircleList().size() != PAGE_SIZE) {
                            mLearningCircleLv.resetFooterContent(getString(R.string
                                                                                   .xlistview_footer_hint_no_more_data));
                            mLearningCircleLv.showFooterHint();
                        }
                        // A failed parse leaves the list and count untouched; mIsRefresh is still
                        // reset below.
                        if (result) {
                            if (mIsRefresh) {
                                mLearningCircleList.clear();
                            }
                            MyJoinedCircles myJoinedCircles = response.getData();
                            if (myJoinedCircles != null && myJoinedCircles.getCircleList().size() > 0 && myJoinedCircles.getTotal() > 0) {
                                mJoinedCircleCount = myJoinedCircles.getTotal();
                                List<MyJoinedCircles.SimpleCircle> circleList = myJoinedCircles.getCircleList();
                                if (circleList != null) {
                                    mLearningCircleList.addAll(circleList);
                                }
                                // The selection is re-derived only on a refresh or the first load;
                                // load-more pages keep the current highlight.
                                if (mIsRefresh || !mFirstLoadCirclesFinished) {
                                    int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
                                    if (position == -1) {
                                        // A shown circle that is not in the loaded pages stays
                                        // shown but loses its highlight, and no refresh is posted.
                                        if (mCurrentShowCircleId != 0) {
                                            mSelectedCircleId = 0;
                                            mLearningCircleAdapter.setSelectedItem(-1);
                                        } else {

                                            // Nothing shown yet, so the first circle becomes
                                            // selected and shown.
                                            mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                                            mLearningCircleAdapter.setSelectedItem(0);
                                            mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                                            // Posted only when the circle tab is on screen and
                                            // after the first load, since a CircleFragment made
                                            // before that got its id through its arguments.
                                            if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                                refreshCircleFragment();
                                            }
                                        }
                                    } else {
                                        mSelectedCircleId = mCurrentShowCircleId;
                                        mLearningCircleAdapter.setSelectedItem(position);
                                        if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                            refreshCircleFragment();
                                        }
                                    }
                                }
                                // A full page puts the footer back into its load-more state,
                                // replacing the no-more-data hint set above.
                                if (circleList != null && circleList.size() == PAGE_SIZE) {
                                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mLearningCircleLv.showFooterHint();
                                }
                                mStartPageNo++;
                                // eventType 2 overrides any selection with the first circle and
                                // refreshes CircleFragment.
                                if (eventType == 2) {
                                    mLearningCircleAdapter.setSelectedItem(0);
                                    MyJoinedCircles.SimpleCircle learningCircle = mLearningCircleList.get(0);
                                    mSelectedCircleId = learningCircle.getCircleId();
                                    mCurrentShowCircleId = learningCircle.getCircleId();
                                    refreshCircleFragment();
                                }
                            } else if (mLearningCircleList.size() == 0) {
                                // When a circle is shown but none is selected, only the highlight
                                // is cleared; otherwise both ids are zeroed and CircleFragment is
                                // refreshed if it is on screen.
                                if (mCurrentShowCircleId != 0 && mSelectedCircleId == 0) {
                                    mSelectedCircleId = 0;
                                    mLearningCircleAdapter.setSelectedItem(-1);

                                } else {

                                    mCurrentShowCircleId = 0;
                                    mSelectedCircleId = 0;
                                    mLearningCircleAdapter.setSelectedItem(-1);
                                    if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                                        refreshCircleFragment();
                                    }
                                }
                                mJoinedCircleCount = 0;
                                // eventType 2 with an empty list clears both ids and refreshes
                                // whichever tab is on screen.
                                if (eventType == 2) {
                                    mCurrentShowCircleId = 0;
                                    mSelectedCircleId = 0;
                                    refreshCircleFragment();
                                }

                            }
                            // The count label and list are redrawn after any parsed answer.
                            mJoinedCircleCountTv.setText("(" + mJoinedCircleCount + ")");
                            mLearningCircleAdapter.notifyDataSetChanged();
                        }
                        // Reset even after a failed parse, so the next load-more is not treated as
                        // a refresh.
                        mIsRefresh = false;
                        if (!mFirstLoadCirclesFinished) {
                            mFirstLoadCirclesFinished = true;
                        }
                    }
                }, MyJoinedCircles.class, params));
    }

    /**
     * Linear search by circle id. It returns -1 for id 0, a null list or no match; with ids [7, 9,
     * 12] and 9 it returns 1.
     */
    private int findCirclePositionById(int currentShowCircleId, List<MyJoinedCircles.SimpleCircle> circleList) {
        int position = -1;
        if (currentShowCircleId == 0 || circleList == null) {
            return position;
        }
        for (int i = 0; i < circleList.size(); i++) {
            if (currentShowCircleId == circleList.get(i).getCircleId()) {
                return i;
            }
        }
        return position;
    }

    /**
     * Loads the next page after a one-second delay without setting mIsRefresh, so the page is
     * appended and the selection is kept.
     */
    public void loadMoreMyLearningCircles() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMyLearningCircles(0);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Fetches unread counts per type and circle. Entries with circle id 0 are skipped; the rest
     * are saved to PushMessageNumDao and summed into the counters that addRedPoint reads.
     * Announcements, exams and homework also mark their circles in the menu adapter and in a
     * per-type map on HandlerMessafeUtil. The dots are only turned on here; addRedPoint or the
     * receiver turns them off.
     */
    private void loadNotReadMsgNum() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<PushMessageNum>(MyApplication
                .getInstance().getConfig().GET_MESSAGE_COUNT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoading = false;

                    }
                },
                new StringJsonArrayRequest.Listener<PushMessageNum>() {
                    @Override
                    public void onResponse(ArrayResult<PushMessageNum> response) {
                        boolean result = Result.defaultParser(MainActivity.this, response,
                                true);
                        List<PushMessageNum> pushMessageNums = response.getData();
                        if (result) {
                            if (response.getData() != null && response.getData().size() != 0) {
                                // hasMessageCircle maps a type to a comma list of circle ids, so
                                // homework in circles 5 and then 8 gives "5,8"; circleIdStatus
                                // maps each such circle id to "-1" for the adapter.
                                JSONObject hasMessageCircle = new JSONObject();
                                JSONObject circleIdStatus = new JSONObject();
                                try {
                                int messageNum = 0;
                                int submitNum = 0;
                                int reviewMemNum = 0;
                                int reviewLecNum = 0;
                                int newHomeWorkNum = 0;
                                int newExamNum = 0;
                                int newAnnouncementNum = 0;
                                    for (int i = 0; i < pushMessageNums.size(); i++) {

                                        if(pushMessageNums.get(i).getCircleId()!=0){
                                            PushMessageNumDao.getInstance().save(pushMessageNums.get(i));
                                                PushMessageNum pushMessageNum = pushMessageNums.get(i);
                                                int type = pushMessageNum.getType();
                                                int num = pushMessageNum.getNum();
                                                long CircleId=pushMessageNum.getCircleId();
                                            if(type==PushType.TYPE_NEW_ANNOUNCEMENT||type==PushType.TYPE_NEW_EXAM||type==PushType.TYPE_NEW_HOMEWORK){
                                                if(CircleId!=0) {
                                                    circleIdStatus.put(String.valueOf(CircleId), "-1");
                                                    if(hasMessageCircle.isNull(String.valueOf(type))){
                                                        hasMessageCircle.put(String.valueOf(type),String.valueOf(CircleId));
                                                    }else {
                                                        String  circleIds = hasMessageCircle.getString(String.valueOf(type));
                                                        circleIds   = circleIds+","+String.valueOf(CircleId);
                                                        hasMessageCircle.put(String.valueOf(type),circleIds);
                                                    }

                                                }
                                            }
                                                // Types that count as plain messages for the mine
                                                // dot; the branches below sum member reviews,
                                                // lecture reviews, homework, exams, announcements
                                                // and submissions separately.
                                                if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_INVITE_CIRCLE || type == PushType.TYPE_REFUSE_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_CIRCLE_OWNER || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_INVITE_ORGANIZATION || type == PushType.TYPE_ORGANIZATION_AUTHENTICATION || type == PushType.TYPE_REVIEW_LECTURE_RESULT || type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE || type == PushType.TYPE_NEW_TOPIC || type == PushType.TYPE_NEW_LIVING || type == PushType.TYPE_NEW_SELFLEARNING || type == PushType.TYPE_TRANSCODING_RESULT || type == PushType.TYPE_PLATFORM_MESSAGES) {
                                                    messageNum = messageNum + num;
                                                    Log.e("mjnNum",type+"****"+pushMessageNum.getCircleId()+"----"+num);
                                                } else if (type == PushType.TYPE_APPLY_CIRCLE) {
                                                    reviewMemNum = reviewMemNum + num;
                                                    Log.e("mjnNum",type+"****"+pushMessageNum.getCircleId()+"----"+num);
                                                } else if (type == PushType.TYPE_PUBLISH_LECTURE) {
                                                    reviewLecNum = reviewLecNum + num;
                                                    Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);
                                                } else if (type == PushType.TYPE_NEW_HOMEWORK) {
                                                    newHomeWorkNum = newHomeWorkNum + num;

                                                    Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);

                                                } else if (type == PushType.TYPE_NEW_EXAM) {
                                                    newExamNum = newExamNum + num;

                                                    Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);


                                                } else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                                                    newAnnouncementNum = newAnnouncementNum + num;

                                                    Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);

                                                } else if (type == PushType.TYPE_SUBMIT_HOMEWORK || type == PushType.TYPE_SUBMIT_EXAM) {
                                                    submitNum = submitNum + num;

                                                    Log.e("mjnNum", type + "****" + pushMessageNum.getCircleId() + "----" + num);

                                                }
                                            }

                                        }

                                    // Homework counts toward both dots, but on isApp3 the home dot
                                    // leaves it out.
                                    if (messageNum > 0 || reviewMemNum > 0 || reviewLecNum > 0 || newHomeWorkNum > 0 || submitNum > 0) {
                                        mTabRadioGroup.findViewById(R.id.iv_mine_message_hint_number).setVisibility(View.VISIBLE);
                                    }
                                    if (AppIds.isApp3()) {
                                        if (newExamNum > 0 || newAnnouncementNum > 0) {
                                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (newHomeWorkNum > 0 || newExamNum > 0 || newAnnouncementNum > 0) {
                                            mTabRadioGroup.findViewById(R.id.iv_home_message_hint_number).setVisibility(View.VISIBLE);
                                        }
                                    }

                                    MyApplication.getHandlerMessafeUtil().setmCircleTypeJson(hasMessageCircle);
                                    mLearningCircleAdapter.setmCircleIdKeyJson(circleIdStatus);
                                    mLearningCircleAdapter.notifyDataSetChanged();

                                    MyApplication.getHandlerMessafeUtil().setMyMessageNum(messageNum);
                                    MyApplication.getHandlerMessafeUtil().setmSubmitNum(submitNum);
                                    MyApplication.getHandlerMessafeUtil().setmReviewMemberNum(reviewMemNum);
                                    MyApplication.getHandlerMessafeUtil().setmReviewLectureNum(reviewLecNum);
                                    MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(newHomeWorkNum);
                                    MyApplication.getHandlerMessafeUtil().setmNewExamNum(newExamNum);
                                    MyApplication.getHandlerMessafeUtil().setmNewAnnouncementNum(newAnnouncementNum);
                                    Log.e("mjnmessage", messageNum + "");
                                    Log.e("mjnSubmit", submitNum + "");
                                    Log.e("mjnreviewMem", reviewMemNum + "");
                                    Log.e("mjnreviewLec", reviewLecNum + "");
                                    Log.e("mjnNewHome", newHomeWorkNum + "");
                                    Log.e("mjnNewExam", newExamNum + "");
                                    Log.e("mjnNEwAnnou", newAnnouncementNum + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                        // Cleared after every response, parsed or not, so later calls can load
                        // again.
                        mIsLoading = false;
                    }
                }, PushMessageNum.class, params));
    }

    /**
     * Order matters: restoreState runs before a tab is checked, initSystemBar before initView, and
     * the menu views exist before showMyLearningCircles and loadNotReadMsgNum touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When MyApplication reports a WX login and a LoginActivity instance still exists, that
        // activity is finished.
        if (MyApplication.getInstance().getmIsWXLogin() && LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().finish();
        }
        // Start options: which tab to show first, the circle to show, and a first page of joined
        // circles.
        mDefaultShowDiscover = getIntent().getBooleanExtra("showDiscoverFlag", true);
        mCurrentShowCircleId = getIntent().getIntExtra("circleId", 0);
        myJoinedCircles = (MyJoinedCircles) getIntent().getSerializableExtra("myCircles");
        mAdCircleId = SPUtils.get("intent_circleId",0);
        mAdType = SPUtils.get("intent_type",0);

        setContentView(R.layout.activity_main);
        Log.d("wang","usId:"+mLoginUser.getUserId());

        // One-off jump saved by another screen: type 1 with a circle id opens the circle detail
        // and clears the id, and the type is cleared in every case.
        if (mAdType == 1 && mAdCircleId > 0){
            startActivity(new Intent(this, LearningCircleDetailActivity.class)
            .putExtra("circleId", mAdCircleId));
            SPUtils.put("intent_circleId", 0);
        }
        SPUtils.put("intent_type", 0);
        // A pending "6" share is consumed; when a non-empty oldUserId differs from the current
        // user id, the current user's push messages are deleted.
        if (MyApplication.getInstance().getmJsonObj("isShared").equals("6")) {
            MyApplication.getInstance().setmJsonObj("isShared", "0");
            if (PushMessageDao.getInstance()!=null&&!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("oldUserId")))
            if (!MyApplication.getInstance().getmJsonObj("oldUserId").equals(mLoginUser.getUserId()))
                PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId());
        }
        mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // After recreation the FragmentManager still holds the old fragments; restoreState picks
        // them up so the tab check below reuses them instead of adding duplicates.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // isApp4 uses its own tab bar and skips the status bar tint, the sliding menu and push
        // setup. Checking a tab runs its listener, which shows the first fragment.
        if (AppIds.isApp4()) {
            initViewZd();
            mTabRadioGroup.check(R.id.main_tab_one);
        } else {
            initSystemBar(this);
            initView(savedInstanceState);

            if (mDefaultShowDiscover) {
                mTabRadioGroup.check(R.id.main_tab_two);
            } else {
                mTabRadioGroup.check(R.id.main_tab_one);
            }
            // Registers the push service and the intent service that receives push messages.
            PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        }


        // 初始化OpenIM SDK
        try {
            // OpenIM setup runs inside try, so any failure is only logged and startup goes on.
            // platformID is set by reflection, and if that fails, init still runs without it.
            String sdkDataPath = getCacheDir().getAbsolutePath();
            String apiUrl = "http://chat.example:10002";
            String wsUrl = "ws://chat.example:10001";
            Log.e("OpenIM", "initSDK starting... apiUrl=" + apiUrl + " wsUrl=" + wsUrl);
            InitConfig initConfig = new InitConfig(apiUrl, wsUrl, sdkDataPath);
            initConfig.logLevel = 6;
            // 通过反射设置 platformID 为 2
            try {
                Field pField = InitConfig.class.getField("platformID");
                pField.setAccessible(true);
                pField.set(initConfig, 2);
            } catch (Exception e) {
                Log.e("OpenIM", "set platformID failed: " + e.getMessage());
            }
            // Connection callbacks turn success, forced offline and token expiry into app
            // broadcasts for other screens; an invalid token falls back to the interface's default
            // handling.
            boolean success = OpenIMClient.getInstance().initSDK(MyApplication.getInstance(), initConfig, new OnConnListener() {
                @Override
                public void onConnectFailed(int i, String s) {
                    Log.e("OpenIM", "onConnectFailed: code=" + i + " error=" + s);
                }
                @Override
                public void onConnectSuccess() {
                    Log.e("OpenIM", "onConnectSuccess");
                    // 广播：IM 连接成功
                    Intent imIntent = new Intent();
                    imIntent.setAction(Constants.IM_ON_CONNECT_SUCCESS);
                    MainActivity.this.sendBroadcast(imIntent);
                }
                @Override
                public void onConnecting() {
                    Log.e("OpenIM", "onConnecting v2 apiUrl=" + apiUrl);
                }
                @Override
                public void onKickedOffline() {
                    Intent imIntent = new Intent();
                    imIntent.setAction(Constants.IM_ON_FORCE_OFFLINE);
                    MainActivity.this.sendBroadcast(imIntent);
                }
                @Override
                public void onUserTokenExpired() {
                    Intent imIntent = new Intent();
                    imIntent.setAction(Constants.IM_ON_USER_SIGEXPIRED);
                    MainActivity.this.sendBroadcast(imIntent);
                }
                @Override
                public void onUserTokenInvalid(String s) {
                    OnConnListener.super.onUserTokenInvalid(s);
                }
            });
            Log.e("OpenIM", "initSDK result: " + success);
        } catch (Exception e) {
            Log.e("OpenIM", "initSDK exception: " + e.getMessage(), e);
        }

        // Each registration here is undone in onDestroy.
        EventBus.getDefault().register(this);
        MyApplication.getInstance().registerNetWorkObserver(this);
        registerReceiver(mUserLogInOutReceiver, LoginHelper.getLogInOutActionFilter());
        // The abnormal-exit flag is cleared after use, so it triggers prepareUser only once.
        if (!LoginHelper.isUserValidation(mLoginUser) || SPUtils.get("app_unnormal_exit", false)) {
            //配置好默认用户，尝试更新状态
            LoginHelper.prepareUser(this);
            SPUtils.put("app_unnormal_exit", false);
        }
        // An unchecked status schedules a check at the current delay. A checked and valid user
        // re-broadcasts the login; any other checked status is marked unchecked and checked again.
        if (!MyApplication.getInstance().mUserStatusChecked) {
            mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
        } else {
            if (MyApplication.getInstance().mUserStatus == LoginHelper.STATUS_USER_VALIDATION) {
                LoginHelper.broadcastLogin(this);
            } else {
                MyApplication.getInstance().mUserStatusChecked = false;
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        }
        // The same receiver is registered for two filters; the single unregisterReceiver call in
        // onDestroy removes both.
        registerReceiver(mUpdateReceiver, CardcastUiUpdateUtil.getUpdateActionFilter());
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        //监听屏幕
        screenListener = new ScreenListener(this);
        // Screen on, off and unlock are only logged.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("wang","MainActivity....开屏");
            }

            @Override
            public void onScreenOff() {
                Log.d("wang","MainActivity....锁屏");
            }

            @Override
            public void onUserPresent() {
                Log.d("wang","MainActivity....解锁");
            }
        });

        // Clears the two ne_*_sdk_inuse flags, then starts the download and broadcast-receive
        // services and binds the upload controller for this user.
        SPUtils.put("ne_push_sdk_inuse", false);
        SPUtils.put("ne_pull_sdk_inuse", false);
        startResDownloadService();
        mUploadController = new MyUploadServiceController();
        mUploadController.setUserId(mLoginUser.getUserId());
        mUploadBind = mUploadController.bindResDownloadService(this, true);
        startNeBroadcastReceiveService();
        initWBSdk();
        //登录是否需要修改密码的提示
        if (SPUtils.get("is_need_upadte_password", false)) {
            final PointDialog dialog = new PointDialog(this);
            dialog.setContent(getString(R.string.modify_password_hint));
            dialog.setCancelText(getString(R.string.think_again));
            dialog.setSureText(getString(R.string.immediate_go));
            dialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onOkClick() {
                    startActivity(new Intent(MainActivity.this, ModifyPasswordActivity.class));
                }
            });
            dialog.showDialog();
        }
        // The version check runs until one answer has been parsed; after that the profile prompt
        // or the invitation check runs directly, and both are skipped on isApp4.
        if (!SPUtils.get("first_check_version", false)) {
            checkVersion(this);
        } else {
            if (!AppIds.isApp4()) {
                if (TextUtils.isEmpty(mLoginUser.getTelephone()) && !SPUtils.get(LoginHelper.getLoginUserId(), false)) {
                    PerfectRealNameDialog perfectRealNameDialog = new PerfectRealNameDialog(MainActivity.this);
                    perfectRealNameDialog.showDialog();
                    perfectRealNameDialog.setListener(new PerfectRealNameDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {

                            invitationCircle(MainActivity.this);
                        }

                        @Override
                        public void onOkClick() {
                            startActivity(new Intent(MainActivity.this, MyBaseInfoActivity.class));
                            mIsPerfect = true;
                        }
                    });
                } else {

                    invitationCircle(this);
                }
            }
        }
        // Normal layout only: render the circles from the intent, which also marks the first load
        // done, then fetch the unread counts.
        if (!AppIds.isApp4()) {
            showMyLearningCircles();
            loadNotReadMsgNum();
        }
        AlarmController.initAlarm(this);
        // 通知栏未读消息数量
        int notReadMsgNums = 0;
        // Counts this user's unread messages for the launcher badge, which is skipped when
        // SystemUtil.isMIUI() is true, and stores the count under not_read_msg_num.
        if(PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId())!=null){
            notReadMsgNums=PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()).size();
        }
        if (!SystemUtil.isMIUI()) {
            ShortcutBadger.applyCount(mContext, notReadMsgNums);
        }
        SPUtils.put("not_read_msg_num", notReadMsgNums);
        // Drops this user's cloud document rows, then runs the one-time fill of the source table.
        CloudDocumentDao.getInstance().deleteByUserId(mLoginUser.getUserId());
        initSourceData();
    }

    /**
     * Finds the fragments the FragmentManager restored: the attached one by container id, the
     * circle one by tag, and the home and me ones by tag and type, since each tag can hold either
     * the new or the old fragment class.
     */
    private void restoreState(Bundle savedInstanceState) {
        mLastFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        mCircleFragment = (CircleFragment) getSupportFragmentManager().findFragmentByTag(TAG_CIRCLE);
        Fragment discover = getSupportFragmentManager().findFragmentByTag(TAG_DISCOVER);
        Fragment me = getSupportFragmentManager().findFragmentByTag(TAG_ME);
        mHomeFragment = discover instanceof HomeFragment ? (HomeFragment) discover : null;
        mOldHomeFragment = discover instanceof OldHomeFragment ? (OldHomeFragment) discover : null;
        mMeFragment = me instanceof MeFragment ? (MeFragment) me : null;
        mOldMeFragment = me instanceof OldMeFragment ? (OldMeFragment) me : null;
    }

    /**
     * One-time fill of LectureSourceDao: each name in the cache folder becomes a source with a
     * local path under downloads/source, the current time as its use time, and cache state 1 when
     * a CacheLecture exists for it. The flag is set even when the folder is empty.
     */
    private void initSourceData() {
        if (!(Boolean) SPUtils.get("update_lecture_date", false)) {
            List<String> listLiveId = FileUtil.getFilesAllName(AppConstant.cacheUrl);
            if (listLiveId != null && listLiveId.size() > 0) {
                for (int i = 0; i < listLiveId.size(); i++) {
                    String url = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + listLiveId.get(i);
                    SourceData data = new SourceData();
                    data.setLiveId(listLiveId.get(i));
                    data.setLocalUrl(url);
                    data.setUseTime(System.currentTimeMillis());
                    List<CacheLecture> lectures = CacheLectureDao.getInstance().queryByLiveId(listLiveId.get(i));
                    if (lectures != null && lectures.size() > 0) {
                        data.setCacheState(1);
                    }
                    LectureSourceDao.getInstance().save(data);
                }
            }
            SPUtils.put("update_lecture_date", true);
        }
    }

    /**
     * From Android 8 on, a service started from the app goes through startForegroundService, and
     * that service then has to call startForeground.
     */
    private void startResDownloadService() {
        Log.e("MainActivity.....", " call startResDownloadService()");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(new Intent(mContext, DownloadSourceService.class));
        } else {
            Intent intent = new Intent(this, DownloadSourceService.class);
            mContext.startService(intent);
        }
    }

    private void startNeBroadcastReceiveService() {
        Log.e("MainActivity.....", " call startNeBroadcastReceiveService()");
        Intent intent = new Intent(this, NEBroadcastReceiveService.class);
        mContext.startService(intent);
    }

    /**
     * Called when the user confirms exit and again in onDestroy.
     */
    private void stopResDownloadService() {
        Intent intent = new Intent(this, DownloadSourceService.class);
        mContext.stopService(intent);
    }

    private void stopNeBroadcastReceiveService() {
        Intent intent = new Intent(this, NEBroadcastReceiveService.class);
        mContext.stopService(intent);
    }

    /**
     * Back, when not held down, asks before leaving; confirming stops both services and finishes.
     * Returning true keeps the default back handling from closing the screen first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            PointDialog dialog = new PointDialog(this);
            dialog.showDialog();

            dialog.setContent(getString(R.string.sure_exit_app));
            dialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onOkClick() {
                    stopResDownloadService();
                    stopNeBroadcastReceiveService();
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored leave event from a live or self-study session is reported. Only the first one
        // is sent per resume, and it is deleted once the server accepts it, so a failed report is
        // tried again on a later resume.
        List<UserEventState> userEventStates = UserEventDao.getInstance().queryByUserId(mLoginUser.getUserId());
        if (userEventStates!=null&&userEventStates.size()>0){
            if (userEventStates.get(0).getType().equals("1")){
                 setQuitSelfStudy(userEventStates.get(0));
            }else {
                setQuitLive(userEventStates.get(0));
            }
        }

        // After the profile screen returns, invitations are checked once; the circle list reloads
        // on each resume after the first load.
        if (!AppIds.isApp4()) {
            if (mIsPerfect) {
                invitationCircle(this);
                mIsPerfect = false;
            }
            if (mFirstLoadCirclesFinished) {
                reloadMyLearningCirles(0);
            }
        }
        // Pending jump stored in MyApplication: "2" opens a shared courseware file, "1" checks a
        // shared lecture, "3" and "4" open a circle detail unless that circle is already shown,
        // and "5" routes by push type. Branches that open a screen reset the value, "3" to "-1"
        // and the others to "0"; for "1" and the live types, checkLiveState or getLectureInfo
        // resets it.
        String isShared = MyApplication.getInstance().getmJsonObj("isShared");
        if (isShared.equals("2")){
            Log.i("aaa","dataurl:"+MyApplication.getInstance().getmJsonObj("dataurl"));
            startActivity(new Intent(this,CloudCoursewareActivity.class).putExtra("filePath",MyApplication.getInstance().getmJsonObj("dataurl")));
            MyApplication.getInstance().setmJsonObj("isShared", "0");
        }else if (isShared.equals("1")){
           checkTrade(1);
        }else if (isShared.equals("3")&&mCurrentShowCircleId!=Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))){
            Intent intent0 = new Intent(mContext, LearningCircleDetailActivity.class);
            intent0.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
            startActivity(intent0);
            MyApplication.getInstance().setmJsonObj("isShared", "-1");
        }else if (isShared.equals("4")&&mCurrentShowCircleId!=Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))){
            Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
            intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
            startActivity(intent);
            MyApplication.getInstance().setmJsonObj("isShared", "0");
        }else if (isShared.equals("5")){
            int infoType = Integer.parseInt(MyApplication.getInstance().getmJsonObj("type"));
            // Live pushes go through checkTrade and then checkLiveState; circle membership pushes
            // open the circle; invitations open the invite list; transcoding opens
            // CreateLiveActivity when successType is 1 and the courseware list otherwise; platform
            // messages open the message list.
            if (infoType==PushType.TYPE_START_LIVE||infoType==PushType.TYPE_WATCH_LIVE||infoType==PushType.TYPE_NEW_LIVING){
                checkTrade(1);
            }else if (infoType==PushType.TYPE_IN_CIRCLE||infoType==PushType.TYPE_CIRCLE_OWNER||infoType==PushType.TYPE_CIRCLE_MANAGER){
                Intent intent = new Intent(this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
                startActivity(intent);
                MyApplication.getInstance().setmJsonObj("isShared", "0");
            }else if(infoType == PushType.TYPE_INVITE_CIRCLE || infoType == PushType.TYPE_INVITE_ORGANIZATION){
                startActivity(new Intent(this, CircleInviteMsgActivity.class));
                MyApplication.getInstance().setmJsonObj("isShared", "0");
            }else if (infoType==PushType.TYPE_TRANSCODING_RESULT){
                if (Integer.parseInt(MyApplication.getInstance().getmJsonObj("successType")) == 1){
                    startActivity(new Intent(this, CreateLiveActivity.class));
                }else {
                    startActivity(new Intent(this, CloudCoursewareActivity.class));
                }
                MyApplication.getInstance().setmJsonObj("isShared", "0");
            }else if (infoType==PushType.TYPE_PLATFORM_MESSAGES){
                startActivity(new Intent(mContext, PushMessageActivity.class));
                MyApplication.getInstance().setmJsonObj("isShared", "0");
            }
        }
        // The dots are recomputed on every resume to pick up reads done on other screens.
        addRedPoint();
    }

    /**
     * 打开学习圈侧滑菜单
     */
    @Override
    public void onShowCircle() {
        slidingMenu.n();
    }

    /**
     * CircleFragment reports whether swiping may open the menu.
     */
    @Override
    public void onIsOpenSliding(boolean isOpen) {
        if (isOpen) {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Renders the first page from the intent the same way loadMyLearningCircles renders a
     * response, without a request, and marks the first load done. Its refresh branch does not
     * post, because mFirstLoadCirclesFinished is still false when onCreate calls this.
     */
    private void showMyLearningCircles() {
        if (myJoinedCircles == null || myJoinedCircles.getCircleList().size() != PAGE_SIZE) {
            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
            mLearningCircleLv.showFooterHint();
        }
        if (myJoinedCircles != null && myJoinedCircles.getCircleList().size() > 0 && myJoinedCircles.getTotal() > 0) {
            mJoinedCircleCount = myJoinedCircles.getTotal();
            List<MyJoinedCircles.SimpleCircle> circleList = myJoinedCircles.getCircleList();
            if (circleList != null) {
                mLearningCircleList.addAll(circleList);
            }
            // With circles [7, 9] and shown id 9, the second row is highlighted; with shown id 0,
            // circle 7 becomes both selected and shown.
            int position = findCirclePositionById(mCurrentShowCircleId, mLearningCircleList);
            if (position == -1) {
                if (mCurrentShowCircleId != 0) {
                    mSelectedCircleId = 0;
                    mLearningCircleAdapter.setSelectedItem(-1);
                } else {
                    mSelectedCircleId = mLearningCircleList.get(0).getCircleId();
                    mLearningCircleAdapter.setSelectedItem(0);
                    mCurrentShowCircleId = mLearningCircleList.get(0).getCircleId();
                }
            } else {
                mSelectedCircleId = mCurrentShowCircleId;
                mLearningCircleAdapter.setSelectedItem(position);
            }
            if (circleList != null && circleList.size() == PAGE_SIZE) {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mLearningCircleLv.showFooterHint();
            }
            mStartPageNo++;
        } else if (mLearningCircleList.size() == 0) {
            if (mCurrentShowCircleId != 0 && mSelectedCircleId == 0) {
                mSelectedCircleId = 0;
                mLearningCircleAdapter.setSelectedItem(-1);
            } else {
                mCurrentShowCircleId = 0;
                mSelectedCircleId = 0;
                mLearningCircleAdapter.setSelectedItem(-1);
                if (isCircleFragmentChecked() && mFirstLoadCirclesFinished) {
                    refreshCircleFragment();
                }
            }
            mJoinedCircleCount = 0;
        }
        mJoinedCircleCountTv.setText("(" + mJoinedCircleCount + ")");
        mLearningCircleAdapter.notifyDataSetChanged();
        if (!mFirstLoadCirclesFinished) {
            mFirstLoadCirclesFinished = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the saved unread counts and pending download messages, and saves the session end and
     * offline times. Unless loginAgain is "1", System.exit ends the process at that point; on the
     * loginAgain path the flag is reset, the services are stopped, the receivers, EventBus and
     * network observer are unregistered, the upload service is unbound and the crop folder is
     * deleted.
     */
    @Override
    protected void onDestroy() {
        Log.i("mjn", "MainActivity_ondestroy");
        PushMessageNumDao.getInstance().clearAll();
        mHandler.removeCallbacksAndMessages(null);
        saveEndTime();
        saveOfflineTime();
        if (!MyApplication.getInstance().getmJsonObj("loginAgain").equals("1")) {
            System.exit(0);
        }
        MyApplication.getInstance().setmJsonObj("loginAgain", "0");
        stopResDownloadService();
        stopNeBroadcastReceiveService();
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        unregisterReceiver(mUserLogInOutReceiver);
        unregisterReceiver(mUpdateReceiver);
        if (mUploadBind) {
            mUploadController.unBind(this);
        }
        screenListener.unregisterListener();
        // 清理裁剪文件
        String mCropSourceDir = AppDirsUtil.getCropSourceDir();
        File file = new File(mCropSourceDir);
        if (file.exists()) {
            FileUtil.delFolder(mCropSourceDir);
        }
        super.onDestroy();
    }

    /**
     * Stamps the current time as the end time on each LiveRecord stored under the
     * begin_audio_filename name.
     */
    private void saveEndTime() {
        List<LiveRecord> liveRecords = LiveRecordDao.getInstance().queryByFileName(getString(R.string.begin_audio_filename));
        if (liveRecords != null && liveRecords.size() > 0){
            for (int i = 0; i < liveRecords.size(); i ++){
                LiveRecord liveRecord = liveRecords.get(i);
                liveRecord.setEndTime(System.currentTimeMillis());
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
            }
        }
    }

    /**
     * 保存下线时间
     */
    private void saveOfflineTime() {
        // Offline time is kept in seconds, so 1700000000123 ms gives 1700000000; it is stored in
        // preferences, on mLoginUser and in UserDao.
        long offlineTime = System.currentTimeMillis() / 1000;
        Log.d("wang", "time_destory::" + offlineTime);
        PreferenceUtils.putLong(this, Constants.OFFLINE_TIME, offlineTime);
        mLoginUser.setOfflineTime(offlineTime);
        UserDao.getInstance().updateUnLineTime(mLoginUser.getUserId(), offlineTime);
    }

    /**
     * Also saved here, since the process may be killed after onSaveInstanceState without onDestroy
     * running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveOfflineTime();
    }


    @Override
    public void onNetWorkStatusChangeEx(boolean isOnline) {
    }

    @Override
    public void onNetWorkStatusHasWifi() {
    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {
    }

    @Override
    public void onNetWorkStatusChange(boolean isConnected) {
        // On reconnect, an unchecked status is checked at once with the retry delay set back to 0.
        if (isConnected) {
            if (!MyApplication.getInstance().mUserStatusChecked) {
                mRetryCheckDelay = 0;
                mUserCheckHander.sendEmptyMessageDelayed(MSG_USER_CHECK, mRetryCheckDelay);
            }
        }
    }

    @Override
    public void onRefresh() {
        reloadMyLearningCirles(0);
    }

    @Override
    public void onLoadMore() {
        loadMoreMyLearningCircles();
    }

    /**
     * 学习币数量改变刷新数据
     *
     * @param refreshStudyNumEvent
     */
    @Subscribe
    public void onRefreshEvent(RefreshStudyNumEvent refreshStudyNumEvent) {
        // An empty study number from the event is ignored.
        if (!TextUtils.isEmpty(refreshStudyNumEvent.getStudyNum()))
            mLoginUser.setStudyNum(refreshStudyNumEvent.getStudyNum());
    }

    @Subscribe
    public void onEventMainThread(RefreshMyCirclesEvent refreshMyCirclesEvent) {
        // Reloads the circle list and keeps the highlighted circle shown by moving it into
        // mCurrentShowCircleId; an event type of 2 selects the first circle instead.
        mCurrentShowCircleId = mSelectedCircleId;
        mSelectedCircleId = 0;
        reloadMyLearningCirles(refreshMyCirclesEvent.getEventType());
    }

    /**
     * 隐藏弹出窗口
     */
    public void hidePopupWindow() {
        // A Handler on the calling thread's looper posts HidePopupWindowEvent after the current
        // work finishes.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                //将消息发出
                HidePopupWindowEvent hidePopupWindowEvent = new HidePopupWindowEvent();
                EventBus.getDefault().post(hidePopupWindowEvent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Add-circle opens the full circle list; each sort icon swaps the icons, sets the order
        // and reloads from page one.
        switch (v.getId()) {
            case R.id.ll_add_circle:
                startActivity(new Intent(MainActivity.this, AllLearningCircleActivity.class));
                break;
            case R.id.iv_positive_sequence:
                mPositiveSequenceIv.setVisibility(View.GONE);
                mNegativeSequenceIv.setVisibility(View.VISIBLE);
                mCircleListOrderType = ORDER_TYPE_NEGATIVE;
                reloadMyLearningCirles(0);
                break;
            case R.id.iv_negative_sequence:
                mNegativeSequenceIv.setVisibility(View.GONE);
                mPositiveSequenceIv.setVisibility(View.VISIBLE);
                mCircleListOrderType = ORDER_TYPE_POSITIVE;
                reloadMyLearningCirles(0);
                break;
        }
    }
    /**
     * Asks the server whether the shared or pushed lecture must be bought, sending lectureId as
     * the item and, when circleId is above 0, the circle as typeId with type "3". The Boolean
     * answer goes to getLectureInfo for a shared lecture ("isShared" "1") and to checkLiveState
     * otherwise. mIsChecking blocks overlapping checks.
     */
    private void checkTrade(final int type) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
            return;
        }

        mIsChecking = true;
        Map<String, String> params = new HashMap();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemType", String.valueOf(type));
        params.put("itemId", MyApplication.getInstance().getmJsonObj("lectureId"));
        final String circleIdStr = MyApplication.getInstance().getmJsonObj("circleId");

        if (!TextUtils.isEmpty(circleIdStr)&&Integer.parseInt(circleIdStr)>0) {
            params.put("typeId", circleIdStr);
            params.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                boolean defaultResult = Result.defaultParser(mContext, response, true);
                if (defaultResult) {
                    String isShared = MyApplication.getInstance().getmJsonObj("isShared");
                    if (type == 1) {
                        if (isShared.equals("1")){
                            getLectureInfo(response.getData());
                        }else {
                            checkLiveState(response.getData());
                        }
                    }
                } else {
                    mIsChecking = false;
                }
            }
        }, Boolean.class, params);
        // Queued through FastVolley with a null tag instead of through addDefaultRequest.
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
    /**
     * Resolves a pushed live jump; the pending share is cleared first so onResume does not repeat
     * it. TYPE_NEW_LIVING needs teacherUserId, and types other than start or watch live stop here.
     * The live state then picks the screen: states 2 and 3 a lecturer room, paid live screen or
     * live room; state 1 the paid or free self-learning screen; states 4 to 7 a toast.
     */
    private void checkLiveState(final boolean isNeedBuy) {
        MyApplication.getInstance().setmJsonObj("isShared", "0");
        teacherUserId = "";
        final String type = MyApplication.getInstance().getmJsonObj("type");
        if (type.equals(String.valueOf(PushType.TYPE_NEW_LIVING))) {

            if (TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("teacherUserId"))) {
                ToastUtil.showToast(mContext, getString(R.string.lack_of_information));
                mIsChecking = false;
                return;
            }
            teacherUserId = MyApplication.getInstance().getmJsonObj("teacherUserId");
        } else if (!type.equals(String.valueOf(PushType.TYPE_START_LIVE))&&!type.equals(String.valueOf(PushType.TYPE_WATCH_LIVE))) {
            mIsChecking = false;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
        addDefaultRequest(new StringJsonObjectRequest<LiveState>(MyApplication
                .getInstance().getConfig().GET_LIVE_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<LiveState>() {
            @Override
            public void onResponse(ObjectResult<LiveState> response) {
                boolean result = Result.defaultParser(mContext, response, true);
                mIsChecking = false;
                if (result && response != null) {
                    int liveState = response.getData().getState();
                    // A deleted live only shows living_not_exist.
                    if (response.getData().isIsdelete()){
                        ToastUtil.showToast(mContext, R.string.living_not_exist);
                        return;
                    }
                    Intent intent = null;
                    try {

                        long startTime = 0;
                        if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("startTime"))){
                            startTime = Long.parseLong(MyApplication.getInstance().getmJsonObj("startTime"));
                        }
                        // States 2 and 3 open the lecturer room when the login user is the
                        // lecturer or the push is TYPE_START_LIVE; otherwise they open the pay
                        // screen with goodsId when isNeedBuy is true, or else the live room,
                        // passing the formatted start time and the state.
                        if (liveState == 2 || liveState == 3) {
                            if (mLoginUser.getUserId().equals(teacherUserId) || type.equals(String.valueOf(PushType.TYPE_START_LIVE))){
                                intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                            }else {
                                if (isNeedBuy){
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", response.getData().getGoodsId());
                                }else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTime));
                                intent.putExtra("state", liveState);
                            }
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("circleId"))){
                                intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
                            }
                        } else if (liveState == 1) {
                            if (isNeedBuy){
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", response.getData().getGoodsId());
                            }else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("circleId"))){
                                intent.putExtra("circleId", Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId")));
                            }
                        } else if (liveState == 4 || liveState == 5) {
                            ToastUtil.showToast(mContext, R.string.living_end);
                        } else if (liveState == 6) {
                            ToastUtil.showToast(mContext, R.string.live_timeout);
                        } else if (liveState == 7) {
                            ToastUtil.showToast(mContext, R.string.selflearning_create_fail);
                        }
                        // Toast-only states and unlisted states leave intent null, so nothing
                        // starts.
                        if (intent == null) return;
                        mContext.startActivity(intent);
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        }, LiveState.class, params));
    }
    /**
     * Reports leaving a live lecture with the learning time from the stored UserEventState and
     * deletes the event once the server accepts it; errors are ignored, so the event stays for the
     * next onResume.
     */
    private void setQuitLive(final UserEventState userEvent){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", userEvent.getLectureId());
        params.put("liveId", userEvent.getLiveId());
        params.put("circleId", userEvent.getCircleId());
        params.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        Log.i("aaa","main.setquieLive:" +userEvent.getLearningTime());
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().QUIT_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        boolean result = Result.defaultParser(mContext, response, true);
                        if (result){
                            UserEventDao.getInstance().delete(userEvent);
                        }
                    }
                }, Boolean.class, params));
    }
    /**
     * Reports leaving self study the same way, also sending the learned blocks, the latest point
     * and the type.
     */
    private void setQuitSelfStudy(final UserEventState userEvent){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", userEvent.getLiveId());
        params.put("circleId", userEvent.getCircleId());
        params.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        params.put("learningBlock", userEvent.getLearningFragment());
        params.put("latestPoint", String.valueOf(userEvent.getLatestPoint()));
        params.put("type", userEvent.getType());
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().QUIT_SELFSTUDY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        boolean result = Result.defaultParser(MainActivity.this, response, true);
                        if (result){
                            UserEventDao.getInstance().delete(userEvent);
                            Log.i("aaa","deleteSuccess");
                        }
                    }
                }, Boolean.class, params));
    }
    /**
     * Fetches share jump info for the stored lectureId and opens the matching screen. States 4 to
     * 7 show a toast. With no stored type, state 1 opens the paid or free self-learning screen,
     * and states 2 and 3 open the lecturer room when the stored userId is the login user, or else
     * the pay screen or live room. TYPE_START_LIVE and TYPE_WATCH_LIVE open their rooms directly.
     * The pending share and mIsChecking are cleared after any response.
     */
    private void getLectureInfo(final boolean isNeedBuy) {
        Map<String, String> params = new HashMap<>();
        String lectureId = MyApplication.getInstance().getmJsonObj("lectureId");
        final String circleId = MyApplication.getInstance().getmJsonObj("circleId");
        Log.i("aaa","mainCircle:"+circleId);
        params.put("lectureId", lectureId);
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<SharedJumpInfo>(MyApplication
                .getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        MyApplication.getInstance().setmJsonObj("isShared", "0");
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> response) {
                boolean result = Result.defaultParser(MainActivity.this, response, true);
                SharedJumpInfo data = response.getData();
                if (result && data != null) {
                    String title = data.getName();
                    String subTitle = data.getDescription();
                    String coverUrl = data.getUrl();
                    int type = 0;
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("type"))) {
                        type = Integer.parseInt(MyApplication.getInstance().getmJsonObj("type"));
                    }
                    int liveState = response.getData().getState();
                    if (liveState == 4 || liveState == 5) {
                        ToastUtil.showToast(mContext, R.string.living_end);
                    } else if (liveState == 6) {
                        ToastUtil.showToast(mContext, R.string.live_timeout);
                    } else if (liveState == 7) {
                        ToastUtil.showToast(mContext, R.string.selflearning_create_fail);
                    } else {
                        if (type == 0) {
                            final String liveId = MyApplication.getInstance().getmJsonObj("liveId");
                            String teacherUserId = MyApplication.getInstance().getmJsonObj("userId");
                            long startTime = 0;
                            if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("startTime"))){
                                startTime = Long.parseLong(MyApplication.getInstance().getmJsonObj("startTime"));
                            }
                            if (liveState == 1) {
                                Intent intent;

                                if (isNeedBuy){
                                    intent = new Intent(mContext, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", response.getData().getGoodsId());
                                }else {
                                    intent = new Intent(mContext, SelfLearningActivity.class);
                                    // A stored circleGoodsId adds payShow true to the
                                    // self-learning intent.
                                    if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("circleGoodsId"))){
                                        intent.putExtra("payShow", true);
                                    }
                                }
                                intent.putExtra("lectureId", lectureId);
                                intent.putExtra("liveId", liveId);
                                intent.putExtra("lectureTitle", title);
                                intent.putExtra("lectureDesc", subTitle);
                                intent.putExtra("lectureCoverUrl", coverUrl);
                                if (!TextUtils.isEmpty(circleId)){
                                    intent.putExtra("circleId", Integer.parseInt(circleId));
                                }
                                startActivity(intent);
                            } else if(liveState == 2 || liveState == 3){
                                if (teacherUserId.equals(mLoginUser.getUserId())) {
                                    Intent intent= new Intent(mContext, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", lectureId);
                                    intent.putExtra("liveId", liveId);
                                    intent.putExtra("lectureTitle", title);
                                    intent.putExtra("lectureDesc", subTitle);
                                    if (!TextUtils.isEmpty(circleId)){
                                        intent.putExtra("circleId", Integer.parseInt(circleId));
                                    }
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    if (isNeedBuy) {
                                        intent = new Intent(mContext, PayLiveLectureActivity.class);
                                        intent.putExtra("goodsId", response.getData().getGoodsId());
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", lectureId);
                                    intent.putExtra("liveId", liveId);
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTime));
                                    intent.putExtra("lectureTitle", title);
                                    intent.putExtra("lectureDesc", subTitle);
                                    intent.putExtra("lectureCoverUrl", coverUrl);
                                    intent.putExtra("state", liveState);
                                    if (!TextUtils.isEmpty(circleId)){
                                        intent.putExtra("circleId", Integer.parseInt(circleId));
                                    }
                                    startActivity(intent);
                                }
                            }
                        } else if (type == PushType.TYPE_START_LIVE) {
                            Intent intent = new Intent(MainActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            intent.putExtra("lectureTitle", title);
                            intent.putExtra("lectureDesc", subTitle);
                            if (!TextUtils.isEmpty(circleId)){
                                intent.putExtra("circleId", Integer.parseInt(circleId));
                            }
                            startActivity(intent);
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                        } else if (type == PushType.TYPE_WATCH_LIVE) {
                            Intent intent = new Intent(MainActivity.this, LiveRoomActivity.class);
                            intent.putExtra("lectureId", MyApplication.getInstance().getmJsonObj("lectureId"));
                            intent.putExtra("liveId", MyApplication.getInstance().getmJsonObj("liveId"));
                            // Watch-live passes the stored startTime string unchanged and parses
                            // the stored state to an int.
                            intent.putExtra("startTime", MyApplication.getInstance().getmJsonObj("startTime"));
                            intent.putExtra("state", Integer.parseInt(MyApplication.getInstance().getmJsonObj("state")));
                            intent.putExtra("lectureTitle", title);
                            intent.putExtra("lectureDesc", subTitle);
                            intent.putExtra("lectureCoverUrl", coverUrl);
                            if (!TextUtils.isEmpty(circleId)){
                                intent.putExtra("circleId", Integer.parseInt(circleId));
                            }
                            startActivity(intent);
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                        }
                    }
                }
                MyApplication.getInstance().setmJsonObj("isShared", "0");
                mIsChecking = false;
            }
        }, SharedJumpInfo.class, params));
    }
    /**
     * Stops both list animations and shows the time saved by the previous call in the header, or
     * the current time on first use, then stores the current time for the next call.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String beforeUpdateTime = SPUtils.get("my_circle_list_update_time", "");
        if (beforeUpdateTime != null && !beforeUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(beforeUpdateTime);
        } else {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", mSimpleDateFormat.format(new Date()));
    }
}
