/*
 * Builds the "me" tab: a profile header for the logged-in user, a menu of rows that open other
 * screens, and red badges that mark pending work. The first time the fragment becomes visible,
 * initView binds every row, fills the header and runs a one-time cache trim, and a receiver is
 * registered for UI-update broadcasts. The badge counters change in two ways: onResume and one
 * broadcast rebuild them from unread push messages in the database, and the other broadcasts add
 * to or subtract from them. A scanned QR code comes back through onActivityResult and is routed by
 * its text to a circle join, site check, exam, lecture or login request.
 */
package com.zalmeren.eClass.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConstant;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.Area;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.createcircle.CircleCheckActivity;
import com.zalmeren.eClass.ui.createcircle.CreateCircleActivity;
import com.zalmeren.eClass.ui.createcircle.MyAllCirclesActivity;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.eClass.ui.forum.MyForumActivity;
import com.zalmeren.eClass.ui.home.CaptureMipcaActivity;
import com.zalmeren.eClass.ui.home.HistoryActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.eClass.ui.homework.TeacherHomeworksActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamActivity;
import com.zalmeren.eClass.ui.pay.AdministratorCouponsActivity;
import com.zalmeren.eClass.ui.pay.HaveBoughtActivity;
import com.zalmeren.eClass.ui.pay.MyOrdersActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.pay.WalletActivity;
import com.zalmeren.eClass.ui.review.ReviewLectureActivity;
import com.zalmeren.eClass.ui.review.ReviewMemberActivity;
import com.zalmeren.eClass.ui.tool.SingleImagePreviewActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.FileSizeUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for every menu row, so each row id bound in initView needs a
 * case in onClick or it does nothing.
 */
public class MeFragment extends EasyFragment implements View.OnClickListener {

    /**
     * Request code for the profile-editing screen; onActivityResult matches it to reload the user
     * after that screen closes.
     */
    private static final int REQUEST_CODE_MY_DATA = 2;

    private BaseActivity mBaseActivity;
    private ImageView mAvatarImg;
    private TextView mNickNameTv;
    private TextView mPersonalizedSignatureTv;
    private TextView mMyLocationTv;
    private ImageView mSexImage;
    private TextView mCloudTv;

    /**
     * These five counters back the five badge views, and the only badge shown is the one whose
     * counter is above zero; the receiver and addRedPoint are the only code that writes them.
     */
    private int reviewMemberNum = 0;//待审核成员数量
    private int reviewLectureNum = 0;//待审核课程数量
    private int examManageNum = 0;//待批改数量
    private int myHomeWorkNum = 0;//待完成作业数量
    private int myMsgNum = 0;//未读消息数量
    /**
     * Reset to zero together with the other counters, but never read in this class.
     */
    private int total = 0; // 总数量
    /**
     * Both are filled only by cacheMechanism and are in megabytes for the app directory; appSize
     * is reduced as folders are deleted there.
     */
    private long systemFreeSize;
    private long appSize;
    /**
     * Holds the split menu-permission entries from the last permissionCheck call; it is kept
     * between calls.
     */
    private String[] mMenuList = null;
    /**
     * Stops cacheMechanism from running again if initView runs more than once on this instance.
     */
    private boolean isFirstCache = true;

    /**
     * Unread push messages grouped by type; addRedPoint creates all five lists again on each call,
     * so they only hold the latest query result.
     */
    private List<PushMessage> mApplyCircleMsgs;
    private List<PushMessage> mPublishLectureMsgs;
    private List<PushMessage> mSubmitHomeworkMsgs;
    private List<PushMessage> mSubmitExamMsgs;
    private List<PushMessage> mNewHomeworkMsgs;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * Views exist only from the first visible call on, so setup and receiver registration run once
     * here and are paired with the unregister in onDestroy.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstVisible) {
        if (isFirstVisible) {
            initView();
            getActivity().registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever the result code is, because the edit screen may have saved changes before
        // closing.
        if (requestCode == REQUEST_CODE_MY_DATA) {
            String userId = mBaseActivity.mLoginUser.getUserId();
            // The user is reloaded from UserDao only when the current object has an id; otherwise
            // the header is redrawn from the user already in memory.
            if (userId != null && !userId.isEmpty()) {
                mBaseActivity.mLoginUser = UserDao.getInstance().getUserByUserId(userId);
            }
            showMyData();
        } else if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String rode = data.getStringExtra("qrcode_data");
                Log.i("aaa", "rode received");
                parseQrcodeAndSendRequest(rode);
            }
        }
    }

    /**
     * The order matters: mBaseActivity must be set first because almost every later step reads
     * mLoginUser from it, and the header views must be found before showMyData fills them.
     */
    private void initView() {
        mBaseActivity = (BaseActivity) getActivity();
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        findViewById(R.id.my_data_rl).setOnClickListener(this);
        findViewById(R.id.my_lecture).setOnClickListener(this);
        findViewById(R.id.rl_homework_management).setOnClickListener(this);
        findViewById(R.id.my_homework).setOnClickListener(this);
        findViewById(R.id.my_circle_invite).setOnClickListener(this);
        findViewById(R.id.forum_rl).setOnClickListener(this);
        findViewById(R.id.my_wallet).setOnClickListener(this);
        findViewById(R.id.my_lecture_resource).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
        findViewById(R.id.my_push_messages).setOnClickListener(this);
        findViewById(R.id.my_favorite).setOnClickListener(this);
        findViewById(R.id.watch_history).setOnClickListener(this);
        findViewById(R.id.my_order).setOnClickListener(this);
        findViewById(R.id.rl_my_bought).setOnClickListener(this);
        findViewById(R.id.rl_circle_member_audit).setOnClickListener(this);
        findViewById(R.id.rl_lecture_publish_audit).setOnClickListener(this);
        findViewById(R.id.rl_create_circle).setOnClickListener(this);
        findViewById(R.id.rl_exam_management).setOnClickListener(this);
        findViewById(R.id.rl_circle_relevance).setOnClickListener(this);
        findViewById(R.id.help_rl).setOnClickListener(this);
        findViewById(R.id.center_rl).setOnClickListener(this);
        findViewById(R.id.site_list_rl).setOnClickListener(this);
        findViewById(R.id.statistics_rl).setOnClickListener(this);
        findViewById(R.id.examinev_rl).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.me);
        title.setVisibility(View.VISIBLE);
        ImageView leftView = (ImageView) findViewById(R.id.btn_actionbar_left);
        leftView.setBackgroundResource(R.drawable.rich_scan_new);
        ImageView rightImg = (ImageView) findViewById(R.id.iv_actionbar_right);
        rightImg.setBackgroundResource(R.drawable.me_setting);
        rightImg.setVisibility(View.VISIBLE);

        mCloudTv = (TextView) findViewById(R.id.tv_lecture_resource);

        if (AppIds.isApp3()) {
            mCloudTv.setText(mBaseActivity.getResources().getString(R.string.my_source));
        }
        // Only users whose teacher flag is 1 see the homework-management row; INVISIBLE hides it
        // but keeps its space in the layout.
        if (mBaseActivity.mLoginUser.getTeacherFlag() == 1) {
            findViewById(R.id.rl_homework_management).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_homework_management).setOnClickListener(this);
        } else {
            findViewById(R.id.rl_homework_management).setVisibility(View.INVISIBLE);
        }

        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mNickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        mSexImage = (ImageView) findViewById(R.id.sex_iv);
        mPersonalizedSignatureTv = (TextView) findViewById(R.id.personalized_signature);
        mMyLocationTv = (TextView) findViewById(R.id.my_location);
        // Fills the header from mLoginUser; onResume only refreshes the nickname and avatar after
        // this.
        showMyData();

        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a full-screen preview of the large avatar image built from the user id,
                // with no transition animation.
                Intent signIntent = new Intent(getActivity(), SingleImagePreviewActivity.class);
                signIntent.putExtra("image_uri", AvatarHelper.getAvatarUrl(mBaseActivity.mLoginUser.getUserId(), true));
                startActivity(signIntent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        findViewById(R.id.create_coupon_rl).setOnClickListener(this);

        // The cache trim runs on this thread during view setup, so its file deletions and sleeps
        // delay the first display of the tab.
        if (isFirstCache) {
            isFirstCache = false;
            cacheMechanism();
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that need admin rights check isAdmin against the stored user, not the in-memory
        // one, so a permission refresh takes effect once UserDao is updated.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // The scanner starts only if the camera-permission check passes; otherwise the tap
                // does nothing further here.
                if (SystemUtil.checkCamraHintPermission(mBaseActivity)) {
                    startActivityForResult(new Intent(mBaseActivity, CaptureMipcaActivity.class), 16);
                }
                break;
            case R.id.lv_img_share_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.my_data_rl:
                startActivityForResult(new Intent(getActivity(), MyBaseInfoActivity.class), REQUEST_CODE_MY_DATA);
                break;
            case R.id.my_lecture:
                // Observer accounts cannot create lectures and get a toast instead of the lecture
                // screen.
                if (mBaseActivity.mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mBaseActivity, R.string.observer_not_create_lecture);
                } else {
                    startActivity(new Intent(getActivity(), MyTeachLectureActivity.class));
                }
                break;
            case R.id.rl_homework_management:
                startActivity(new Intent(getActivity(), TeacherHomeworksActivity.class));
                break;
            case R.id.my_homework:
                startActivity(new Intent(getActivity(), MyHomeworkActivity.class));
                break;
            case R.id.my_circle_invite:
                startActivity(new Intent(getActivity(), CircleInviteMsgActivity.class));
                break;
            case R.id.forum_rl:
                startActivity(new Intent(getActivity(), MyForumActivity.class));
                break;
            case R.id.my_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.my_lecture_resource:
                startActivity(new Intent(getActivity(), CloudCoursewareActivity.class));
                break;
            case R.id.my_push_messages:
                startActivity(new Intent(getActivity(), PushMessageActivity.class));
                break;
            case R.id.my_favorite:
                startActivity(new Intent(getActivity(), FavoriteLectureActivity.class));
                break;
            case R.id.setting_rl:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.watch_history:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.my_order:
                startActivity(new Intent(getActivity(), MyOrdersActivity.class));
                break;
            case R.id.rl_my_bought:
                startActivity(new Intent(getActivity(), HaveBoughtActivity.class));
                break;
            case R.id.rl_circle_member_audit:
                // Member review needs two checks: the user must be an admin, and their menu list
                // must contain entry 4. A failure on either check shows a different toast.
                if (isAdmin()) {
                    if (permissionCheck(4)) {
                        startActivity(new Intent(getActivity(), ReviewMemberActivity.class));
                    } else {
                        ToastUtil.showLongPeriodToast(getActivity(), R.string.no_circle_permission);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
            case R.id.rl_lecture_publish_audit:
                if (isAdmin()) {
                    // Same two-step check as member review, but against menu entry 9.
                    if (permissionCheck(9)) {
                        startActivity(new Intent(getActivity(), ReviewLectureActivity.class));
                    } else {
                        ToastUtil.showLongPeriodToast(getActivity(), R.string.no_circle_permission);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
            case R.id.rl_create_circle:
                // Observers are blocked first; after that, admins see the list of all their
                // circles and other users go straight to circle creation.
                if (mBaseActivity.mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mBaseActivity, R.string.observer_not_create_circle);
                } else {
                    if (isAdmin()) {
                        Intent intent = new Intent(getActivity(), MyAllCirclesActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), CreateCircleActivity.class));
                    }
                }
                break;
            case R.id.rl_exam_management:
                // This row only shows a toast and opens no screen.
                ToastUtil.showLongPeriodToast(getActivity(), R.string.coming_soon);
                break;
            case R.id.rl_circle_relevance:
                if (isAdmin()) {
                    startActivity(new Intent(getActivity(), CircleCheckActivity.class));
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
            case R.id.help_rl:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.center_rl:
                startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                break;
            case R.id.site_list_rl:
                startActivity(new Intent(getActivity(), SiteListActivity.class));
                break;
            case R.id.statistics_rl:
                if (isAdmin()) {
                    startActivity(new Intent(getActivity(), CircleAdminActivity.class));
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
            case R.id.create_coupon_rl:
                if (isAdmin()) {
                    startActivity(new Intent(getActivity(), AdministratorCouponsActivity.class));
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
            case R.id.examinev_rl:
                if (isAdmin()) {
                    startActivity(new Intent(getActivity(), ExaminevActivitry.class));
                } else {
                    ToastUtil.showLongPeriodToast(getActivity(), R.string.create_circle_toast);
                }
                break;
        }
    }

    /**
     * Reads the admin flag from the user stored in UserDao for the current id, so it reflects
     * updateUserPermissions as soon as that writes the flag.
     */
    private boolean isAdmin() {
        return UserDao.getInstance().getUserByUserId(mBaseActivity.mLoginUser.getUserId()).getAdminFlag() == 1;
    }

    /**
     * Broadcast handler that keeps the badges in step with push traffic. "type" picks the counter,
     * "operation" 1 adds "number" and any other operation subtracts it, and a number of -1 clears
     * that counter outright.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, so a broadcast without "operation" falls into the subtract
            // branches with number 0 and leaves the counts unchanged.
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);

            // Before the action-specific handling, a subtracting broadcast (operation 2) clears
            // all counters and badges when no unread messages remain for view 2 in the database;
            // the branch below still runs afterwards.
            if (operation == 2 &&
                    PushMessageDao.getInstance().queryCountNotReadMsgByView(2) == 0) {

                reviewMemberNum = 0;
                reviewLectureNum = 0;
                examManageNum = 0;
                myHomeWorkNum = 0;
                myMsgNum = 0;
                total = 0;

                findViewById(R.id.iv_new_my_message_number).setVisibility(View.GONE);
                findViewById(R.id.iv_new_review_member_number).setVisibility(View.GONE);
                findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.GONE);
                findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.GONE);
                findViewById(R.id.iv_new_my_homework_number).setVisibility(View.GONE);
            }

            // Example: myMsgNum 3 and a subtract of 1 gives 2, so the badge stays visible; a
            // subtract of -1 sets the count to 0 and hides the badge whatever the earlier value
            // was.
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    findViewById(R.id.iv_new_my_message_number).setVisibility(View.VISIBLE);
                    myMsgNum += number;
                } else {
                    myMsgNum = myMsgNum - number;
                    if (number == -1) {
                        myMsgNum = 0;
                        findViewById(R.id.iv_new_my_message_number).setVisibility(View.GONE);
                    } else {
                        if (myMsgNum > 0) {
                            findViewById(R.id.iv_new_my_message_number).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.iv_new_my_message_number).setVisibility(View.GONE);
                        }
                    }
                }
            } else if (intent.getAction().equals("action.ui.other.update")) {
                // Each push type keeps its own counter, and the arithmetic is the same as for
                // messages: 2 pending applications plus 1 more gives 3 shown; subtracting 3 leaves
                // 0 and hides the badge.
                if (type == PushType.TYPE_APPLY_CIRCLE) {
                    if (operation == 1) {
                        reviewMemberNum += number;
                        findViewById(R.id.iv_new_review_member_number).setVisibility(View.VISIBLE);
                    } else {
                        if (number == -1) {
                            reviewMemberNum = 0;
                            findViewById(R.id.iv_new_review_member_number).setVisibility(View.GONE);
                        } else {
                            reviewMemberNum = reviewMemberNum - number;
                            if (reviewMemberNum > 0) {
                                findViewById(R.id.iv_new_review_member_number).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_new_review_member_number).setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (type == PushType.TYPE_PUBLISH_LECTURE) {
                    if (operation == 1) {
                        reviewLectureNum += number;
                        findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.VISIBLE);
                    } else {
                        if (number == -1) {
                            reviewLectureNum = 0;
                            findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.GONE);
                        } else {
                            reviewLectureNum = reviewLectureNum - number;
                            if (reviewLectureNum > 0) {
                                findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.GONE);
                            }
                        }
                    }

                } else if (type == PushType.TYPE_SUBMIT_HOMEWORK || type == PushType.TYPE_SUBMIT_EXAM) {
                    // Submitted homework and submitted exams share one counter and one badge, so a
                    // subtract for either type lowers the combined number.
                    if (operation == 1) {

                        examManageNum += number;
                        findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.VISIBLE);

                    } else {
                        if (number == -1) {

                            examManageNum = 0;
                            findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.GONE);

                        } else {
                            examManageNum = examManageNum - number;
                            if (examManageNum > 0) {
                                findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (type == PushType.TYPE_NEW_HOMEWORK) {
                    if (operation == 1) {
                        myHomeWorkNum += number;
                        findViewById(R.id.iv_new_my_homework_number).setVisibility(View.VISIBLE);
                    } else {
                        if (number == -1) {
                            myHomeWorkNum = 0;
                            findViewById(R.id.iv_new_my_homework_number).setVisibility(View.GONE);
                        } else {
                            myHomeWorkNum = myHomeWorkNum - number;
                            if (myHomeWorkNum > 0) {
                                findViewById(R.id.iv_new_my_homework_number).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_new_my_homework_number).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("action.ui.make.read.finish")) {
                // A finished mark-as-read pass recounts everything from the database instead of
                // adjusting the counters one by one.
                addRedPoint();
            } else if (intent.getAction().equals("action.update.user.permissions")) {
                // Fetches the user from the server again so that role and menu changes reach
                // UserDao and mLoginUser.
                updateUserPermissions();
            }
        }
    };

    /**
     * Returns whether the stored comma-separated menu list contains the given number. Builds with
     * version code below 44 skip the check and always allow.
     */
    private boolean permissionCheck(int permissions) {
        // When the stored list is null, mMenuList keeps what an earlier call split, and stays null
        // if no call has split anything yet.
        if (UserDao.getInstance().getUserByUserId(mBaseActivity.mLoginUser.getUserId()).getMenuList() != null) {
            String result = UserDao.getInstance().getUserByUserId(mBaseActivity.mLoginUser.getUserId()).getMenuList();
            mMenuList = result.split(",");
        }
        if (getVersionCode(mBaseActivity) >= 44) {
            if (mMenuList == null) {
                return false;
            }
            for (int i = 0; i < mMenuList.length; i++) {
                // An empty entry or the literal "[]" stops the scan with false, even if a later
                // entry would match.
                if (TextUtils.isEmpty(mMenuList[i]) || mMenuList[i].equals("[]")) {
                    return false;
                }
                // Example: the list "3, 4" splits into "3" and " 4"; trim turns the second into
                // "4", so permissionCheck(4) returns true and permissionCheck(9) returns false.
                if (Integer.parseInt(mMenuList[i].trim()) == permissions) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    //添加红点
    private void addRedPoint() {

        // Recomputes all five badge counts from the unread push messages addressed to the
        // logged-in user, plus counters kept in the application's HandlerMessafeUtil, then sets
        // each badge's visibility from its count.
        mApplyCircleMsgs = new ArrayList<>();// 加入圈子
        mPublishLectureMsgs = new ArrayList<>(); // 发布课程
        mSubmitHomeworkMsgs = new ArrayList<>(); // 提交作业
        mSubmitExamMsgs = new ArrayList<>(); // 提交考试
        mNewHomeworkMsgs = new ArrayList<>(); // 布置作业
        // A null or empty result leaves all five lists empty, so each count below falls back to
        // its HandlerMessafeUtil counter alone.
        List<PushMessage> myNotReadPushMessages = PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId());

        if (myNotReadPushMessages != null && myNotReadPushMessages.size() > 0) {
            for (int i = 0; i < myNotReadPushMessages.size(); i++) {
                if (myNotReadPushMessages.get(i).getType() == PushType.TYPE_APPLY_CIRCLE) {
                    mApplyCircleMsgs.add(myNotReadPushMessages.get(i));
                } else if (myNotReadPushMessages.get(i).getType() == PushType.TYPE_PUBLISH_LECTURE) {
                    mPublishLectureMsgs.add(myNotReadPushMessages.get(i));
                } else if (myNotReadPushMessages.get(i).getType() == PushType.TYPE_SUBMIT_HOMEWORK) {
                    mSubmitHomeworkMsgs.add(myNotReadPushMessages.get(i));
                } else if (myNotReadPushMessages.get(i).getType() == PushType.TYPE_SUBMIT_EXAM) {
                    mSubmitExamMsgs.add(myNotReadPushMessages.get(i));
                } else if (myNotReadPushMessages.get(i).getType() == PushType.TYPE_NEW_HOMEWORK) {
                    mNewHomeworkMsgs.add(myNotReadPushMessages.get(i));
                }
            }
        }

        if (mApplyCircleMsgs.size() > 0) { // 加入圈子
            // Example: 3 unread circle applications in the database and 2 held by the handler give
            // reviewMemberNum 5, so the member-review badge shows.
            reviewMemberNum = mApplyCircleMsgs.size() + MyApplication.getHandlerMessafeUtil().getmReviewMemberNum();
        } else {
            reviewMemberNum = MyApplication.getHandlerMessafeUtil().getmReviewMemberNum();
        }

        if (mPublishLectureMsgs.size() > 0) { // 发布课程
            reviewLectureNum = mPublishLectureMsgs.size() + MyApplication.getHandlerMessafeUtil().getmReviewLectureNum();
        } else {
            reviewLectureNum = MyApplication.getHandlerMessafeUtil().getmReviewLectureNum();
        }

        // The four branches come to homework size + exam size + the shared submit counter; for
        // example 2 homework, 1 exam and a counter of 0 give 3.
        if (mSubmitHomeworkMsgs.size() > 0) { //提交作业
            if (mSubmitExamMsgs.size() > 0) {
                examManageNum = mSubmitHomeworkMsgs.size() + mSubmitExamMsgs.size() + MyApplication.getHandlerMessafeUtil().getmSubmitNum();
            } else {
                examManageNum = mSubmitHomeworkMsgs.size() + MyApplication.getHandlerMessafeUtil().getmSubmitNum();
            }
        } else {
            if (mSubmitExamMsgs.size() > 0) {
                examManageNum = mSubmitExamMsgs.size() + MyApplication.getHandlerMessafeUtil().getmSubmitNum();
            } else {
                examManageNum = MyApplication.getHandlerMessafeUtil().getmSubmitNum();
            }
        }

        if (mNewHomeworkMsgs.size() > 0) {// 布置作业
            myHomeWorkNum = mNewHomeworkMsgs.size() + MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum();
        } else {
            myHomeWorkNum = MyApplication.getHandlerMessafeUtil().getmNewHomeWorkNum();
        }

        // Unlike the other counts, messages are counted directly by the DAO for view 3, not taken
        // from the grouped lists.
        myMsgNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3)
                + MyApplication.getHandlerMessafeUtil().getMyMessageNum();

        // Visibility is set here in every case, so a badge left visible by an earlier broadcast is
        // hidden when its recount is zero.
        if (reviewMemberNum > 0) {// 加入圈子
            findViewById(R.id.iv_new_review_member_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_new_review_member_number).setVisibility(View.GONE);
        }
        if (reviewLectureNum > 0) {// 发布课程
            findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_new_review_lecture_number).setVisibility(View.GONE);
        }


        if (examManageNum > 0) {
            findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_new_manage_homework_number).setVisibility(View.GONE);
        }

        if (myHomeWorkNum > 0) {
            findViewById(R.id.iv_new_my_homework_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_new_my_homework_number).setVisibility(View.GONE);
        }

        if (myMsgNum > 0) {
            findViewById(R.id.iv_new_my_message_number).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_new_my_message_number).setVisibility(View.GONE);
        }
    }

    /**
     * Reads this app's own version code from the package manager; if the package lookup fails it
     * returns 0, which makes permissionCheck allow everything.
     */
    public int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The nickname view is null until initView has run, so the header refresh is skipped
        // before first visibility; the avatar reload here picks up changes made on other screens.
        if (mNickNameTv != null) {
            mNickNameTv.setText(mBaseActivity.mLoginUser.getNickName());
            AvatarHelper.getInstance().displayAvatar(mBaseActivity.mLoginUser.getUserId(), mAvatarImg, true);
        }

        // Recounting on every resume corrects badges for messages read on screens opened from this
        // tab.
        addRedPoint();
    }

    /**
     * Trims downloaded content when the app's files directory grows beyond a stored upper limit.
     * Runs once, from the first initView.
     */
    private void cacheMechanism() {

        // appSize is measured in megabytes over the whole files directory and is compared below
        // with the stored limits in the same unit.
        systemFreeSize = SystemUtil.getFreeSpace();
        appSize = FileSizeUtil.getFileOrFilesSizeLong(AppDirsUtil.getFilesDir(), FileSizeUtil.SIZETYPE_MB);
        long cacheFloor;
        long cacheUpper;

        // The limits are computed once; a stored upper limit of 0 means none has been saved yet,
        // so later runs reuse the first values even if free space changes.
        if (SPUtils.get("cache_upper", 0L) == 0) {
            // The upper limit is 80% of free plus used space, capped at 1024, and the floor is
            // half of that; e.g. 600 free + 200 used = 800 gives upper 640 and floor 320, while
            // any total of 1024 or more gives 1024 and 512.
            cacheUpper = (systemFreeSize + appSize) < 1024 ? Math.round((systemFreeSize + appSize) * 0.8) : 1024;
            cacheFloor = (systemFreeSize + appSize) < 1024 ? (Math.round((systemFreeSize + appSize) * 0.8 * 0.5)) : Math.round(1024 * 0.5);

            SPUtils.put("cache_upper", cacheUpper);
            SPUtils.put("cache_floor ", cacheFloor);
        }

        Log.i("ccc", "systemFreeSize:" + systemFreeSize +
                "---appSize:" + appSize + "---upper:" + SPUtils.get("cache_upper", 0L) +
                "----floor:" + SPUtils.get("cache_floor ", 0L));

        // A zero appSize never triggers a trim, and a stored upper limit of 0 means any positive
        // size does.
        if (appSize > 0 && appSize > SPUtils.get("cache_upper", 0L)) {
            long size = FileSizeUtil.getFileOrFilesSizeLong(AppDirsUtil.getDownloadsDir()
                    + File.separator + "enclosure", FileSizeUtil.SIZETYPE_MB);
            // The "enclosure" downloads folder is removed first, and all at once, and its measured
            // size is subtracted before any lecture cache is touched.
            FileUtil.delFolder(AppDirsUtil.getDownloadsDir() + File.separator + "enclosure");
            appSize = appSize - size;
            cacheFloor = SPUtils.get("cache_floor ", 0L);
            // queryByUseTime supplies the deletion order; only the first entry is taken on each
            // pass, so that order decides which lecture caches go first.
            List<SourceData> cacheList = LectureSourceDao.getInstance().queryByUseTime();

            Log.i("ccc", "---size:" + SystemUtil.getFreeSpace() + "----path:" + AppDirsUtil.getFilesDir() + "---appsize:" + appSize);

            // cacheSize is summed in bytes over every cached lecture folder, then converted to
            // megabytes, and is only written to the log.
            List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryAll();
            long cacheSize = 0;
            if (cacheLectures != null && cacheLectures.size() > 0) {
                for (int i = 0; i < cacheLectures.size(); i++) {
                    cacheSize += FileSizeUtil.getFileOrFilesSizeLong(AppConstant.cacheUrl + File.separator +
                            cacheLectures.get(i).getLiveId(), FileSizeUtil.SIZETYPE_B);
                }
                cacheSize = FileSizeUtil.FormetFileSizeLong(cacheSize, FileSizeUtil.SIZETYPE_MB);
            }
            Log.i("ccc", "cacheSize:" + cacheSize);


            // Example: upper 1024, floor 512, appSize 1300 and 100 MB of enclosures gives 1200;
            // removing caches of 300, 250 and 200 takes it to 900, 650 and then 450, and the loop
            // stops because 450 is not above 512.
            int i = 0;
            //循环删除最少访问的缓存直到小于cacheFloor
            while (appSize > cacheFloor && cacheList != null && cacheList.size() > 0) {
                //删除文件夹
                long data = FileSizeUtil.getFileOrFilesSizeLong(AppConstant.cacheUrl + File.separator + cacheList.get(0).getLiveId(), FileSizeUtil.SIZETYPE_MB);
                FileUtil.delFolder(AppConstant.cacheUrl + File.separator + cacheList.get(0).getLiveId());
                // Both the folder and its database row are removed, so the re-query below returns
                // the next entry instead of the same one.
                LectureSourceDao.getInstance().deleteSourceByLiveId(cacheList.get(0).getLiveId());
                appSize = appSize - data;
                // The list is queried again on each pass rather than indexed, so the loop ends
                // once the table is empty even if appSize is still above the floor.
                cacheList = LectureSourceDao.getInstance().queryByUseTime();
                i++;
                Log.i("ccc", "while" + i + "---appsize:" + appSize);
                try {
                    // Each deletion pauses the calling thread for 200 ms; an interruption is only
                    // logged and the loop goes on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made on first visibility in onCreateView.
        getActivity().unregisterReceiver(mUpdateReceiver);
    }

    /**
     * Routes scanned text by the last path segment before "?". "shareCircle", "checkSite" and
     * "QrcodeOfExam" take "&"-separated key=value pairs; any other segment takes text split on
     * "@@" for a lecture or login. Text with no "?", or with "?" as its first character, is
     * rejected.
     */
    private void parseQrcodeAndSendRequest(String rode) {
        if (!rode.isEmpty()) {
            if (rode.indexOf("?") > 0) {
                String url = rode.substring(0, rode.indexOf("?"));// 地址
                // Example: for text ending "/path/shareCircle?circleId=12", the part before "?"
                // ends in "/shareCircle", so type is "shareCircle".
                String type = url.substring(url.lastIndexOf("/") + 1).trim();
                Log.i("aaa", "type:" + type);

                // Several pairs are sent as a join request, while a single pair is treated as a
                // plain circle id and opens that circle's detail screen.
                if (type.equals("shareCircle")) {
                    // 学习圈二维码
                    String content = rode.substring(rode.indexOf("?") + 1);
                    String[] infos = content.split("&");
                    String circleId = "";
                    String appId = "";
                    String deadline = ""; // 有效期结束时间

                    // Key parsing below: a pair with no "=" or with nothing after it gives an
                    // empty key and is skipped; in "a=b=c" only "b" is kept as the value.
                    if (infos.length > 1) {
                        for (int i = 0; i < infos.length; i++) {
                            String[] lectureInfo = infos[i].split("=");
                            String key = lectureInfo.length > 1 ? lectureInfo[0].trim() : "";

                            if (key.equals("circleId")) {
                                // 学习圈id
                                circleId = infos[i].split("=")[1].trim();
                            } else if (key.equals("appId")) {
                                appId = infos[i].split("=")[1].trim();
                            } else if (key.equals("deadline")) {
                                deadline = infos[i].split("=")[1].trim();
                            }
                        }
                        // Keys that are missing reach joinCircleByQRcode as empty strings, and it
                        // rejects an empty appId.
                        joinCircleByQRcode(circleId, appId, deadline);
                    } else if (infos.length == 1) {
                        // An empty query still splits into one empty element, so it reaches this
                        // branch and ends with the unrecognized toast; an array of length 0 comes
                        // only from a query made of nothing but "&" characters.
                        String[] lectureInfo = infos[0].split("=");
                        String key = lectureInfo.length > 1 ? lectureInfo[0].trim() : "";

                        if (key.equals("circleId")) {
                            // 学习圈id
                            circleId = infos[0].split("=")[1].trim();
                        }
                        if (TextUtils.isEmpty(circleId)) {
                            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                            return;
                        }

                        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                        // The id is converted with Integer.valueOf, so the extra is an Integer,
                        // not a String.
                        intent.putExtra("circleId", Integer.valueOf(circleId));
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    }
                } else if (type.equals("checkSite")) {
                    // 审批二维码
                    String content = rode.substring(rode.indexOf("?") + 1);
                    String[] infos = content.split("&");
                    String time = "";
                    String validity = "";
                    String number = "";
                    String id = "";
                    String secret = "";

                    // Unlike shareCircle, any non-empty split goes ahead, and keys not found are
                    // sent to checkSite as empty strings.
                    if (infos.length > 0) {
                        for (int i = 0; i < infos.length; i++) {
                            String[] sign = infos[i].split("=");
                            String key = sign.length > 1 ? sign[0].trim() : "";

                            if (key.equals("time")) {
                                // 时间
                                time = infos[i].split("=")[1].trim();
                            } else if (key.equals("validity")) {
                                // 有效期
                                validity = infos[i].split("=")[1].trim();
                            } else if (key.equals("number")) {
                                // 编号
                                number = infos[i].split("=")[1].trim();
                            } else if (key.equals("id")) {
                                // id
                                id = infos[i].split("=")[1].trim();
                            } else if (key.equals("secret")) {
                                // 加密信息
                                secret = infos[i].split("=")[1].trim();
                            }
                        }
                        // The part before "?" is used as the request URL, and checkSite first
                        // confirms that its host matches the configured server.
                        checkSite(url, time, validity, number, id, secret);
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    }
                } else if (type.equals("QrcodeOfExam")) {
                    // 考试二维码
                    String content = rode.substring(rode.indexOf("?") + 1);
                    String[] infos = content.split("&");
                    String time = "";
                    String validity = "";
                    String circleId = "";
                    String examId = "";
                    String secret = "";

                    if (infos.length > 0) {
                        for (int i = 0; i < infos.length; i++) {
                            String[] sign = infos[i].split("=");
                            String key = sign.length > 1 ? sign[0].trim() : "";

                            if (key.equals("time")) {
                                // 时间
                                time = infos[i].split("=")[1].trim();
                            } else if (key.equals("validity")) {
                                // 有效期
                                validity = infos[i].split("=")[1].trim();
                            } else if (key.equals("circleId")) {
                                // 学习圈id
                                circleId = infos[i].split("=")[1].trim();
                            } else if (key.equals("examId")) {
                                // 考试id
                                examId = infos[i].split("=")[1].trim();
                            } else if (key.equals("secret")) {
                                // 加密信息
                                secret = infos[i].split("=")[1].trim();
                            }
                        }
                        // The same pair parsing as the site check, with circleId and examId in
                        // place of number and id; toExam also checks the host first.
                        toExam(url, time, validity, circleId, examId, secret);
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    }
                } else {
                    // 平台登录二维码（或课程二维码）
                    String[] rodeInfo = rode.substring(rode.indexOf("?") + 1).split("@@");
                    // At least two "@@" parts are needed. The second part holds comma-separated
                    // lecture fields, or a single login code.
                    if (rodeInfo.length >= 2) {
                        String[] lectureOrInfo = rodeInfo[1].split(",");
                        // More than one comma field marks a lecture code; with exactly one field
                        // the part before "@@" is a request URL and the second part is a login
                        // code.
                        if (lectureOrInfo.length > 1) {
                            // 课程二维码
                            String le = "";// lectureId
                            String li = "";// liveId
                            String uid = ""; // userId 讲师id
                            String sta = ""; // 生成状态 state
                            String st = ""; // 开始时间
                            String ci = "";//学习圈id

                            for (int i = 0; i < lectureOrInfo.length; i++) {
                                String[] lectureInfo = lectureOrInfo[i].split("=");
                                String key = lectureInfo.length > 1 ? lectureInfo[0].trim() : "";

                                if (key.equals("le")) {
                                    // 课程id
                                    le = lectureOrInfo[i].split("=")[1].trim();
                                } else if (key.equals("li")) {
                                    // 直播id
                                    li = lectureOrInfo[i].split("=")[1].trim();
                                } else if (key.equals("sta")) {
                                    // 课程状态
                                    sta = lectureOrInfo[i].split("=")[1].trim();
                                } else if (key.equals("us")) {
                                    //讲师ID
                                    uid = lectureOrInfo[i].split("=")[1].trim();
                                } else if (key.equals("st")) {
                                    //课程开始时间
                                    st = lectureOrInfo[i].split("=")[1].trim();
                                } else if(key.equals("ci")){
                                    //学习圈id
                                    ci = lectureOrInfo[i].split("=")[1].trim();
                                }
                            }

                            // The state field is required; fields le, li, us and st are parsed as
                            // numbers only when the state is outside 4 to 7.
                            if (TextUtils.isEmpty(sta)) {
                                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                                return;
                            }
                            int state = Integer.parseInt(sta);

                            // States 4 to 7 each show their own toast and stop here, so only other
                            // states open a lecture.
                            if(state == 4){// 课程创建中
                                ToastUtil.showToast(mBaseActivity,"该讲座正在生成中");
                            }else if(state == 5){//创建成功，待通过验证
                                ToastUtil.showToast(mBaseActivity,"该讲座已生成成功，正在审核");
                            }else if(state == 6){//课程生成超时
                                ToastUtil.showToast(mBaseActivity,"该讲座已超时");
                            }else if(state == 7){//课程生成不通过
                                ToastUtil.showToast(mBaseActivity,"该讲座生成失败");
                            }else {

                                // The bean carries only the fields checkTrade and the lecture
                                // screens read: ids, owner, start time, state and an optional
                                // circle.
                                Find.Lecture.ClassifyListBean lectureBean = new Find.Lecture.ClassifyListBean();
                                lectureBean.setId(Integer.parseInt(le));
                                lectureBean.setLiveId(Integer.parseInt(li));
                                lectureBean.setUserId(Integer.parseInt(uid));
                                // st is multiplied by 1000, so it is taken as seconds and stored
                                // as milliseconds; 1500 becomes 1500000.
                                long startTime = Long.parseLong(st) * 1000;
                                lectureBean.setStarttime(startTime);
                                lectureBean.setState(state);

                                if (!TextUtils.isEmpty(ci)){
                                    lectureBean.setCircleId(Long.valueOf(ci));
                                }

                                // Lecture type 1 makes checkTrade read curLecture, so the theme
                                // argument can be null here.
                                checkTrade(1, lectureBean, null);
                            }
                        } else {
                            // Text between "?" and "@@" that contains "bind" goes to the TV login
                            // request; any other text goes to website login with the user's phone
                            // or WeChat ids. In both cases that text is the request URL.
                            if (rodeInfo[0].contains("bind")) {
                                // tv扫描二维码
                                sendTvLoginRequest(rodeInfo[0], rodeInfo[1]);
                            } else {
                                // 平台扫码登录
                                sendWebsiteLoginRequest(rodeInfo[0], mBaseActivity.mLoginUser.getTelephone(), mBaseActivity.mLoginUser.getOpenid(), rodeInfo[1]);
                            }
                        }
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    }
                }
            } else {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_fail);
            }
        } else {
            // 扫描二维码失败
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_fail);
        }
    }

    /**
     * Compares hosts without regard to case against the host of the configured user URL; if either
     * URL has no host the result is false, so the request is refused.
     */
    private boolean isConfigServerUrl(String url) {
        String host = Uri.parse(url).getHost();
        String configHost = Uri.parse(MyApplication.getInstance().getConfig().USER_GET_URL).getHost();
        return host != null && configHost != null && host.equalsIgnoreCase(configHost);
    }

    /**
     * Sends the scanned code with this session's access token to a URL that came from the QR text
     * itself, which is why the host check comes first.
     */
    private void sendTvLoginRequest(String url, String code) {
        if (!isConfigServerUrl(url)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("code", code);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // A success toast appears only when the shared parser accepts the result;
                        // errors are left to defaultParser, whose third argument here is true.
                        if (Result.defaultParser(mBaseActivity, result, true)) {
                            ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                        }
                    }
                },
                Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Unlike the TV request, no access token is sent; the account is identified by phone number or
     * by WeChat openid and unionid.
     */
    private void sendWebsiteLoginRequest(String url, final String phone, String openid, String code) {
        if (!isConfigServerUrl(url)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Phone takes priority. Without a phone number the openid and the stored unionid are sent,
        // and with neither only the code and appId go out.
        if (phone != null && !phone.isEmpty()) {
            params.put("phonenum", phone);
        } else {
            if (openid != null && !openid.isEmpty()) {
                params.put("openid", openid);
                String unionid = UserSp.getInstance(MyApplication.getInstance()).getWxUnionid("");
                params.put("unionid", unionid);
            }
        }
        params.put("code", code);
        // appId is always sent as "1".
        params.put("appId", String.valueOf(1L));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.defaultParser(mBaseActivity, result, true)) {
                            if (result.getData() != null) {
                                // Data 1 is a successful login and 0 opens a dialog whose OK
                                // button starts phone binding; any other value shows the server
                                // message, and null data shows nothing.
                                if (result.getData() == 1) {
                                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                                } else if (result.getData() == 0) {
                                    PointDialog pointDialog = new PointDialog(mBaseActivity);
                                    pointDialog.setContent("请先绑定手机号");
                                    pointDialog.setListener(new PointDialog.OnClickListener() {
                                        @Override
                                        public void onCancelClick() {

                                        }

                                        @Override
                                        public void onOkClick() {
                                            startActivity(new Intent(mBaseActivity, BindTelActivity.class));
                                        }
                                    });
                                    pointDialog.showDialog();
                                } else {
                                    ToastUtil.showToast(mBaseActivity, result.getResultMsg());
                                }
                            }
                        }
                    }
                },
                Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Only codes whose appId is 1 send a join request; other ids 2 and 3 get a toast telling the
     * user which app to scan with, and any other id shows nothing.
     */
    private void joinCircleByQRcode(String circleId, String appId, String deadline) {
        if (TextUtils.isEmpty(appId)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        if (Integer.parseInt(appId) == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("version", "10");
            params.put("circleId", circleId);
            params.put("deadline", deadline);
            params.put("type", "0");
            // publicKey is the first 8 characters of a fresh nonce, so each request carries a
            // different key and a different sign.
            String publicKey = Md5Util.getNonceStr().substring(0, 8);
            params.put("publicKey", publicKey);
            // The sign is an MD5 of publicKey, circleId, deadline and the app secret joined in
            // that order; changing the order or any of the parts changes the sign.
            String sign = Md5Util.toMD5(publicKey + circleId + deadline + Constants.IdentificationSecretOfApp);
            params.put("sign", sign);

            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().JOIN_CIRCLE_BY_QRCODE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorNet(mBaseActivity);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            // The parser's return value is ignored, so the server message is
                            // toasted whether the join worked or failed.
                            Result.defaultParser(mBaseActivity, result, false);
                            ToastUtil.showToast(mBaseActivity, result.getResultMsg());
                        }
                    },
                    Integer.class, params);
            mBaseActivity.addDefaultRequest(request);
        } else {
            if (Integer.parseInt(appId) == 1) {
                ToastUtil.showToast(mBaseActivity, "请使用甲应用APP扫码！");
            } else if (Integer.parseInt(appId) == 2) {
                ToastUtil.showToast(mBaseActivity, "请使用乙应用APP扫码！");
            } else if (Integer.parseInt(appId) == 3) {
                ToastUtil.showToast(mBaseActivity, "请使用丙应用APP扫码！");
            }
        }
    }

    /**
     * Sends the scanned exam fields unchanged to the URL from the QR text, after the host check.
     */
    private void toExam(String url, String time, String validity, String circleId, String examId, String secret) {
        if (!isConfigServerUrl(url)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("time", time);
        params.put("validity", validity);
        params.put("circleId", circleId);
        params.put("examId", examId);
        params.put("secret", secret);

        StringJsonObjectRequest<ExamBean> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<ExamBean>() {
                    @Override
                    public void onResponse(ObjectResult<ExamBean> result) {
                        // The exam screen opens only when the parser accepts the result and data
                        // is present; in every case the server message is then toasted, including
                        // after a successful launch.
                        boolean isSuccess = Result.defaultParser(mBaseActivity, result, false);
                        ExamBean data = result.getData();
                        if (isSuccess) {
                            if (data != null) {
                                Intent intent = new Intent(mBaseActivity, OneExamActivity.class);
                                intent.putExtra("examId", data.getExamId());
                                intent.putExtra("examName", data.getExamName());
                                intent.putExtra("duration", data.getExamDuration());
                                intent.putExtra("submitCount", data.getSubmitCount());
                                intent.putExtra("canBackground", data.getCanBackground());
                                intent.putExtra("submitId", data.getSubmitId());
                                startActivity(intent);
                            }
                        }
                        ToastUtil.showToast(mBaseActivity, result.getResultMsg());

                    }
                },
                ExamBean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Set while a trade check is in flight so that a second scan cannot start another; both the
     * error and response paths clear it.
     */
    private boolean mIsChecking = false;

    /**
     * Asks the server for a Boolean about the item, then opens either a pay screen (true) or a
     * free detail or live screen (false). Type 2 reads theme and any other type reads curLecture,
     * so the matching argument must not be null.
     */
    private void checkTrade(final int lectureType, final Find.Lecture.ClassifyListBean curLecture, final Find.Theme theme) {
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        final String liveId;
        // For a theme the theme id is the item id; for a lecture it is the lecture id, and liveId
        // then also serves as the "lectureId" extra.
        if (lectureType == 2) {
            liveId = String.valueOf(theme.getId());
        } else {
            liveId = String.valueOf(curLecture.getId());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", liveId);
        params.put("itemType", String.valueOf(lectureType));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        // Clearing the flag on network errors allows a new scan to retry.
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        // When the parser rejects the result no screen opens, but the flag is
                        // still cleared at the end of onResponse.
                        if (Result.defaultParser(mBaseActivity, result, true)) {
                            Boolean is = result.getData();
                            if (lectureType == 2) {
                                Intent intent;
                                if (is) {
                                    intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                    intent.putExtra("themeType", theme.getThemeType());
                                } else {
                                    if (theme.getThemeType() == 0) {
                                        intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                                    }
                                }
                                intent.putExtra("topicId", liveId);
                                intent.putExtra("exitFlag", theme.getExitFlag());
                                intent.putExtra("searchFlag", theme.getSearchFlag());
                                if (theme.getCircleId() > 0) {
                                    intent.putExtra("circleId", theme.getCircleId());
                                }
                                startActivity(intent);
                            } else {
                                if (lectureType == 1) {
                                    // State 1 goes to the self-learning screens; every other state
                                    // passed in from the QR path goes to a live room.
                                    if (curLecture.getState() == 1) {
                                        Intent intent;
                                        if (is) {
                                            intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                        } else {
                                            intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                                        }
                                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                        startActivity(intent);
                                    } else {

                                        // A lecturer scanning their own lecture always gets the
                                        // lecturer room, whatever the Boolean says; others are
                                        // split between paid and free rooms.
                                        if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                            Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                            intent.putExtra("lectureId", liveId);
                                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                            startActivity(intent);
                                        } else {
                                            Intent intent;
                                            if (is) {
                                                intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                            } else {
                                                intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                            }
                                            intent.putExtra("lectureId", liveId);
                                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                            intent.putExtra("state", curLecture.getState());
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every response, accepted or not, so a rejected result never
                        // leaves scanning blocked.
                        mIsChecking = false;
                    }
                },
                Boolean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 扫描审批二维码验证
     */
    private void checkSite(String url, String time, String validity, String number, String id, String secret) {
        // Host check first, then the scanned fields are sent as they are, with the access token
        // added.
        if (!isConfigServerUrl(url)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("time", time);
        params.put("validity", validity);
        params.put("number", number);
        params.put("id", id);
        params.put("secret", secret);

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        // Whatever the result, the server message is shown in a centered
                        // one-button dialog; both listener methods are empty.
                        Result.defaultParser(mBaseActivity, result, false);
                        final InfoDialog dialog = new InfoDialog(getActivity(), result.getResultMsg(), "确定");
                        dialog.setTextCenter();
                        dialog.setListener(new InfoDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onOkClick() {

                            }
                        });
                        dialog.showDialog();
                    }
                },
                Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Needs the header views found in initView and reads everything from mLoginUser, so callers
     * must refresh mLoginUser first to see stored changes.
     */
    private void showMyData() {
        AvatarHelper.getInstance().displayAvatar(mBaseActivity.mLoginUser.getUserId(), mAvatarImg, true);
        mNickNameTv.setText(mBaseActivity.mLoginUser.getNickName());
        if (TextUtils.isEmpty(mBaseActivity.mLoginUser.getDescription())) {
            mPersonalizedSignatureTv.setText(R.string.no_signature);
        } else {
            mPersonalizedSignatureTv.setText(mBaseActivity.mLoginUser.getDescription());
        }
        String position = Area.getProvinceCityString(mBaseActivity.mLoginUser.getProvinceId(), mBaseActivity.mLoginUser.getCityId());
        // An empty province/city string shows the unknown-location text instead of a blank.
        if (position.isEmpty()) {
            mMyLocationTv.setText(R.string.user_location_unknown);
        } else {
            mMyLocationTv.setText(position);
        }

        // Sex 1 and 0 set the icon; any other value keeps whatever image the view already had, yet
        // it is still made visible below.
        if (mBaseActivity.mLoginUser.getSex() == 1) {
            mSexImage.setImageResource(R.drawable.male);
        } else if (mBaseActivity.mLoginUser.getSex() == 0) {
            mSexImage.setImageResource(R.drawable.female);
        }
        mSexImage.setVisibility(View.VISIBLE);

    }

    /**
     * Refreshes role data from the server. isAdmin and permissionCheck read UserDao while initView
     * and the row checks read mLoginUser, so both are written.
     */
    private void updateUserPermissions() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonObjectRequest<User> mGetUserRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_GET_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<User>() {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (Result.defaultParser(mBaseActivity, result, true)) {
                            User user = result.getData();
                            // Only teacher flag, admin flag, menu list and login name are written
                            // back; the other fields returned are not stored.
                            UserDao.getInstance().updateTeacherFlag(user.getUserId(), user.getTeacherFlag());
                            UserDao.getInstance().updateAdminFlag(user.getUserId(), user.getAdminFlag());
                            UserDao.getInstance().updateMenuList(user.getUserId(), user.getMenuList());
                            UserDao.getInstance().updateColumnValue(user.getUserId(), "loginName", user.getLoginName());
                            UserSp.getInstance(MyApplication.getInstance()).setLoginName(user.getLoginName());


                            // The teacher-flag change does not show or hide the
                            // homework-management row until initView runs again, because only
                            // initView applies it.
                            mBaseActivity.mLoginUser.setMenuList(user.getMenuList());
                            mBaseActivity.mLoginUser.setAdminFlag(user.getAdminFlag());
                            mBaseActivity.mLoginUser.setTeacherFlag(user.getTeacherFlag());
                            mBaseActivity.mLoginUser.setLoginName(user.getLoginName());
                        }
                    }
                },
                User.class, params);
        mBaseActivity.addDefaultRequest(mGetUserRequest);
    }
}
