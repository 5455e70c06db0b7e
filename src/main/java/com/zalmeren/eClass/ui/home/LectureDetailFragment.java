/*
 * Shows one lecture's detail page and handles the actions on it: sign-up, joining or buying into a
 * learning circle, attachments, homework and questionnaires. onCreateView reads the launch
 * arguments and calls initView, which picks a bottom bar and either loads the remote detail page
 * into a WebView (state other than 1) or prepares the native layout. The host later pushes data in
 * through setRecordInfo, setLiveInfo, setPlayerBar and setJoinFlagEX. onClick then routes taps to
 * server requests or other screens, using mRecordInfo, mJoinCircleFlagEX and mPlayerBar. Because
 * these setters and bar toggles touch views, initView must have run first.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishCircleAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.circle.CircleList;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.LectureEnclosureDialog;
import com.zalmeren.eClass.dialog.LectureJoinCircleDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.homework.OneHomeworkActivity;
import com.zalmeren.eClass.ui.homework.QuestionnaireActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.pay.CircleOrderActivity;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.ui.tool.SingleImagePreviewActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.DataLoadView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LectureDetailFragment extends EasyFragment implements View.OnClickListener,
        LectureJoinCircleDialog.OnClickListener {
    /**
     * Set by setLiveInfo; the join dialog falls back to its circle list when mRecordInfo is still
     * null.
     */
    private LiveInfo mLiveInfo;
    /**
     * From the "payShow" argument; when true the join button reads "join immediately" and a tap
     * runs checkOrder instead of opening the apply dialog.
     */
    private boolean isPayShowCircle;
    private TextView mLectureNameTv;
    private TextView mLectureAboutTv;
    private LinearLayout mOtherSourceLl;
    private TextView mHomeworkTv;
    private TextView mEnclosureTv;
    private TextView mQuestionnairetv;
    private LinearLayout mSpreadLl;//展开
    private LinearLayout mShrinkLl;//收起
    private CircleImageView mAvatarCiv;
    private TextView mTeacherNameTv;
    private ImageView mApproveIv;
    private TextView mJobNameTv;
    private TextView mWorkNameTv;
    private WebView mPersonAboutTv;
    private TextView mArrowUpTv;
    private TextView mArrowUnfoldTv;
    private LinearLayout mSignUpLL;
    private LinearLayout mCirclesLl;
    private MyListView mCirclesMlv;
    private DataLoadView mDataLoadView;
    private WebView mLectureDetailWebView;//旧版讲座详情
    private LinearLayout mLectureDetailLl;//新版讲座详情（无webview）
    private BaseActivity mBaseActivity;
    /**
     * 0 means not signed up, any other value means signed up; the sign-up button only sends a
     * request while this is 0. Written by doSignUpUpdate on success and by updateSignUpState.
     */
    private int mSignUpFlag = 0;
    private String mLectureId;
    /**
     * Launch flags for the two bottom bars; in initView a nonzero join-circle flag wins and hides
     * the sign-up bar.
     */
    private int mShowSignUpBarFlag = 0;
    private int mShowJoinCircleBarFlag = 0;
    private String mCurLiveId;
    private Button mSignUpBtn;
    private String mLectureStartTime;
    private TextView mLectureStartTimeTv;
    private Button mJoinCircleBtn;
    private RelativeLayout mJoinCircleRL;
    /**
     * Sent with sign-up, order checks, questionnaires and homework judging; doJoinCircle
     * overwrites it with the first circle the server returns.
     */
    private int mCircleId = 0;
    private String mTitle;
    /**
     * A value of 1 selects the native detail layout; any other value loads the web detail page.
     */
    private int mLectureState;
    private String mWebUrl;
    private SelfLearningPlayerBarView mPlayerBar;
    /**
     * Either hide flag keeps the circle list hidden in setRecordInfo, even when circles exist.
     */
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    private WebView mSelfDetailsWv;
    /**
     * Line count at which the description is checked for overflow; collapsing restores the limit
     * to this value plus one, i.e. 4 lines.
     */
    private final int CONTENT_DEFAULT_MAX_LINES = 3;
    private CircleInviteDialog mInviteDialog;
    /**
     * Filled by doJoinCircle from the server; only its first entry is used.
     */
    private List<CircleList> mCircleList = new ArrayList<>();
    /**
     * Refilled from mRecordInfo each time the attachment dialog opens, so the dialog always gets
     * the current source list.
     */
    private ArrayList<LectureSource> mSourceList = new ArrayList<>();
    private SignupStateChangeListener mSignupStateChangeListener;
    /**
     * Set before the judge request and cleared in both of its callbacks, so repeated taps send
     * only one request at a time.
     */
    private boolean mIsJudging = false;//是否正在请求进入考核线
    private RecordInfoResult mRecordInfo;
    private int mPublicFlag;
    private int mSearchFlag;
    /**
     * Recomputed by setRecordInfo and setLiveInfo, or set directly by setJoinFlagEX; it gates
     * homework and questionnaires, and attachments for non-public lectures.
     */
    private int mJoinCircleFlagEX = 1; //是否可以加入圈子（1：可以，0：不可以）
    /**
     * Created on the first join tap and reused afterwards, so it keeps the circle list that was
     * available on that tap.
     */
    private LectureJoinCircleDialog mDialog;
    /**
     * Logo, name and goods id are passed on to the order screen when no order exists yet.
     */
    private String mCircleLogo;
    private String mCircleNameStr;
    private long mCircleGoodsId;
    private Drawable drawable = null;
    /**
     * Blocks a second order check while one is in flight; both callbacks of checkOrder reset it.
     */
    private boolean mIsCheckOrdering = false;
    /**
     * Order id from the latest order check; the invite dialog's look button sends it to the order
     * detail screen.
     */
    private String mOrderId = "";

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_detail;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isVisibleToUser) {
        // Arguments are read and views bound only when the fragment is visible at creation;
        // otherwise every view field stays null.
        if (isVisibleToUser){
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            mCurLiveId = bundle.getString("liveId");
            mLectureId = bundle.getString("lectureId");
            mLectureStartTime = bundle.getString("startTime");
            mShowSignUpBarFlag = bundle.getInt("showSignUpBar");
            mShowJoinCircleBarFlag = bundle.getInt("showJoinCircleBar");
            mCircleId = bundle.getInt("circleId");
            mTitle = bundle.getString("title");
            mLectureState = bundle.getInt("state");
            mIsHideCircle = bundle.getBoolean("hideCircle", false);
            mIsHideAll = bundle.getBoolean("hideAll", false);
            isPayShowCircle = bundle.getBoolean("payShow", false);
            mCircleLogo = bundle.getString("circleLogo");
            mCircleNameStr = bundle.getString("circleName");
            mCircleGoodsId = bundle.getLong("circleGoodsId", 0);
            // The lecture id is appended directly to the configured base URL, e.g. base
            // ".../detail?id=" and id "42" give ".../detail?id=42".
            mWebUrl = MyApplication.getInstance().getConfig().LECTURE_DETAIL_WEBURL + mLectureId;
            initView();
        }

    }

    private void initView() {
        mDataLoadView = (DataLoadView) findViewById(R.id.lecture_detail_dataloadview);
        mLectureDetailWebView = (WebView) findViewById(R.id.lecture_detail_webview);
        mLectureDetailLl = (LinearLayout) findViewById(R.id.ll_new_lecture_detail);
        mSignUpLL = (LinearLayout) findViewById(R.id.ll_sign_up_bar);
        mJoinCircleRL = (RelativeLayout) findViewById(R.id.rl_join_circle);
        mLectureStartTimeTv = (TextView) findViewById(R.id.tv_lecture_start_time);
        mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);
        mJoinCircleBtn = (Button) findViewById(R.id.btn_join_cirlce);
        mSignUpBtn.setOnClickListener(this);
        mJoinCircleBtn.setOnClickListener(this);
        mLectureStartTimeTv.setText(mLectureStartTime);
        // Example: showJoinCircleBar 0 and showSignUpBar 1 show only the sign-up bar;
        // showJoinCircleBar 1 shows only the join bar, whatever the sign-up flag is.
        if (mShowJoinCircleBarFlag == 0) {
            mJoinCircleRL.setVisibility(View.GONE);
            if (mShowSignUpBarFlag == 0) {
                mSignUpLL.setVisibility(View.GONE);
            } else {
                mSignUpLL.setVisibility(View.VISIBLE);
            }
        } else {
            mSignUpLL.setVisibility(View.GONE);
            mJoinCircleRL.setVisibility(View.VISIBLE);
            // The label depends on the path a tap will take: a paid join or a request to join.
            if (isPayShowCircle) {
                mJoinCircleBtn.setText(mBaseActivity.getString(R.string.join_immediately));
            } else {
                mJoinCircleBtn.setText(mBaseActivity.getString(R.string.apply_to_join));
            }
        }
        mLectureNameTv = (TextView) findViewById(R.id.tv_lecture_name);
        mLectureAboutTv = (TextView) findViewById(R.id.tv_lecture_about);
        mOtherSourceLl = (LinearLayout) findViewById(R.id.ll_other_source);
        mHomeworkTv = (TextView) findViewById(R.id.tv_homework);
        mEnclosureTv = (TextView) findViewById(R.id.tv_enclosure);
        mQuestionnairetv = (TextView) findViewById(R.id.tv_questionnaire);
        mSpreadLl = (LinearLayout) findViewById(R.id.ll_lecture_spread);
        mShrinkLl = (LinearLayout) findViewById(R.id.ll_lecture_shrink);
        mAvatarCiv = (CircleImageView) findViewById(R.id.civ_avatar_img);
        mTeacherNameTv = (TextView) findViewById(R.id.tv_teacher_truename);
        mApproveIv = (ImageView) findViewById(R.id.iv_approve_user);
        mJobNameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorkNameTv = (TextView) findViewById(R.id.tv_workname);
        mPersonAboutTv = (WebView) findViewById(R.id.tv_person_about);
        mCirclesLl = (LinearLayout) findViewById(R.id.ll_circles_of_lecture);
        mArrowUpTv = (TextView) findViewById(R.id.tv_arrow_up);
        mArrowUnfoldTv = (TextView) findViewById(R.id.tv_arrow_unfold);
        // The circle list starts expanded, so only the collapse arrow is shown at first.
        mArrowUnfoldTv.setVisibility(View.GONE);
        mCirclesMlv = (MyListView) findViewById(R.id.mlv_learning_circles);
        mSelfDetailsWv = (WebView) findViewById(R.id.wv_slef_lecture_details);
        // Single-column layout, no cache, zoom and JavaScript for the self-learning details
        // WebView.
        WebSettings settings = mSelfDetailsWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        //为作业、附件添加图标
        if (AppIds.isApp3()) {
            drawable = getResources().getDrawable(R.drawable.bunner_lecture_detail_homework);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mHomeworkTv.setCompoundDrawables(drawable, null, null, null);
            drawable = getResources().getDrawable(R.drawable.bunner_lecture_detail_enclosure);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mEnclosureTv.setCompoundDrawables(drawable, null, null, null);
        }

        mHomeworkTv.setOnClickListener(this);
        mEnclosureTv.setOnClickListener(this);
        mQuestionnairetv.setOnClickListener(this);
        mSpreadLl.setOnClickListener(this);
        mShrinkLl.setOnClickListener(this);
        mArrowUpTv.setOnClickListener(this);
        mArrowUnfoldTv.setOnClickListener(this);
        mAvatarCiv.setOnClickListener(this);
        // Native layout for state 1. For any other state the web page is fetched fresh: cache mode
        // LOAD_NO_CACHE plus clearCache(true) before loadUrl.
        if (mLectureState == 1) {
            mLectureDetailWebView.setVisibility(View.GONE);
            mLectureDetailLl.setVisibility(View.VISIBLE);
        } else {
            mLectureDetailWebView.setVisibility(View.VISIBLE);
            mLectureDetailLl.setVisibility(View.GONE);
            WebSettings setting = mLectureDetailWebView.getSettings();
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            setting.setSupportZoom(true);
            setting.setJavaScriptEnabled(true);
            mLectureDetailWebView.clearCache(true);
            mLectureDetailWebView.loadUrl(mWebUrl);
            mLectureDetailWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String newUrl = StringUtils.toUtf8(url);
                    Log.i("aaa", "newUrl:" + newUrl);
                    if (!TextUtils.isEmpty(newUrl)) {
                        String[] urlParts = newUrl.split("[?]");
                        String rule = urlParts[0];
                        String params = urlParts.length > 1 ? urlParts[1] : "";
                        String paperId = "";
                        String examId = "";
                        // Each "key=value" pair is split at "=" and trimmed; with the example URL
                        // this yields paperId "5" and examId "9".
                        String[] arr = params.split("&");
                        for (int i = 0; i < arr.length; i++) {
                            String temp = arr[i].split("=")[0].trim();
                            if (temp.equals("paperId")) {
                                paperId = arr[i].split("=")[1].trim();
                            } else if (temp.equals("examId")) {
                                examId = arr[i].split("=")[1].trim();
                            }
                        }
                        // Both ids are parsed as ints for the questionnaire screen, and the circle
                        // id is sent as a string.
                        if (rule.equals("sn://openQuestionPaper")) {//进入问卷
                            startActivity(new Intent(mBaseActivity, QuestionnaireActivity.class)
                                    .putExtra("examId", Integer.parseInt(examId)).putExtra("paperId", Integer.parseInt(paperId))
                                    .putExtra("circleId", String.valueOf(mCircleId)));
                        }


                    }
                    // Returning true tells the WebView the URL was handled and no page load should
                    // follow.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The data-load view shows a spinner until onPageFinished reports success.
                    mDataLoadView.showLoading();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mDataLoadView.showSuccess();
                    mLectureDetailWebView.setVisibility(View.VISIBLE);
                }
            });
            //消费所有触摸事件
            mLectureDetailWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Shown by checkOrder when an order already exists. The look button reads mOrderId at the
        // time of the click and opens order detail with type 3.
        mInviteDialog = new CircleInviteDialog(mBaseActivity);
        mInviteDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mInviteDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(mBaseActivity, OrderDetailActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    /**
     * Single click handler for every view registered in initView; each case is keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_cirlce:
                // Paid circles go through the order check. Otherwise the dialog is built once,
                // from mRecordInfo's circles or else mLiveInfo's; if neither is set yet, nothing
                // is shown.
                if (isPayShowCircle) {
                    checkOrder();
                } else {
                    if (mDialog == null) {
                        if (mRecordInfo != null)
                            mDialog = new LectureJoinCircleDialog(mBaseActivity, mRecordInfo.getCircleList());
                        else if (mLiveInfo != null)
                            mDialog = new LectureJoinCircleDialog(mBaseActivity, mLiveInfo.getCircleList());
                        if (mDialog != null)
                            mDialog.setListener(this);
                    }
                    if (mDialog != null)
                        mDialog.show();
                }
                break;
            case R.id.sign_up_btn:
                // Only a not-yet-signed-up user sends a request; taps after a successful sign-up
                // do nothing.
                if (mSignUpFlag == 0) {
                    doSignUpUpdate(1);
                }
                break;
            // The two arrows toggle the circle list; exactly one arrow is visible at a time.
            case R.id.tv_arrow_up:
                mArrowUpTv.setVisibility(View.GONE);
                mArrowUnfoldTv.setVisibility(View.VISIBLE);
                mCirclesMlv.setVisibility(View.GONE);
                break;
            case R.id.tv_arrow_unfold:
                mArrowUpTv.setVisibility(View.VISIBLE);
                mArrowUnfoldTv.setVisibility(View.GONE);
                mCirclesMlv.setVisibility(View.VISIBLE);
                break;
            //点击展开
            case R.id.ll_lecture_spread:
                // Integer.MAX_VALUE removes the line limit so the whole description shows;
                // requestLayout makes the new limit take effect.
                mLectureAboutTv.setMaxLines(Integer.MAX_VALUE);
                mLectureAboutTv.requestLayout();
                mSpreadLl.setVisibility(View.GONE);
                mShrinkLl.setVisibility(View.VISIBLE);
                break;
            //点击收起
            case R.id.ll_lecture_shrink:
                mLectureAboutTv.setMaxLines(CONTENT_DEFAULT_MAX_LINES + 1);
                mLectureAboutTv.requestLayout();
                mShrinkLl.setVisibility(View.GONE);
                mSpreadLl.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_enclosure:
                // Tapping with no record info or an empty source list does nothing.
                if (mRecordInfo == null || mRecordInfo.getSourceList() == null
                        || mRecordInfo.getSourceList().size() == 0) {
                    return;
                }
                // Non-members are blocked only when publicFlag is 0 and searchFlag is 0 or 1.
                // Example: publicFlag 1 opens the dialog; publicFlag 0 with searchFlag 2 also
                // opens it.
                if (mJoinCircleFlagEX != 1) {
                    if ((mSearchFlag == 0 && mPublicFlag == 0) || (mSearchFlag == 1 && mPublicFlag == 0)) {
                        ToastUtil.showToast(mBaseActivity, getString(R.string.lecture_detail_private_enclosure));
                        return;
                    }
                }
                mSourceList.clear();
                mSourceList.addAll(mRecordInfo.getSourceList());
                LectureEnclosureDialog enclosureDialog = new LectureEnclosureDialog(mBaseActivity, mSourceList, mCurLiveId);
                enclosureDialog.setLectureEnclosureDialogListener(new LectureEnclosureDialog.lectureEnclosureDialogListener() {
                    @Override
                    public void onDownloadSuccess(int id) {
                        // Only positive source ids are reported to the server as downloads.
                        if (id > 0) {
                            addExtendSourceDownload(id);
                        }
                    }
                });
                enclosureDialog.show();
                // Pauses the player bar's countdown while the dialog is up; this expects
                // setPlayerBar to have been called.
                mPlayerBar.doPlayerBarStop();
                break;
            case R.id.tv_homework:
                // Membership is required. A pending mark item takes priority over an exam. An exam
                // opens directly when the player bar reports the pass rule met; otherwise the
                // server judges access first.
                if (mJoinCircleFlagEX != 1) {
                    ToastUtil.showToast(mBaseActivity, getString(R.string.lecture_detail_private_homework));
                    return;
                }
                if (mRecordInfo.getMarkList() != null && mRecordInfo.getMarkList().size() > 0) {
                    RecordInfoResult.MarkBean markBean = mRecordInfo.getMarkList().get(0);
                    doMack(markBean);
                } else if (mRecordInfo.getExamList() != null && mRecordInfo.getExamList().size() > 0) {
                    RecordInfoResult.ExamBean examBean = mRecordInfo.getExamList().get(0);
                    if (mPlayerBar != null && mPlayerBar.isPassRule()) {
                        doHomework(examBean);
                    } else {
                        judgeHomework(examBean);

                    }
                }


                break;
            case R.id.tv_questionnaire:
                if (mJoinCircleFlagEX != 1) {
                    ToastUtil.showToast(mBaseActivity, getString(R.string.lecture_detail_private_questionnaire));
                    return;
                }

                // The questionnaire opens when the pass rule is met or the lecture is not a manage
                // type; only the first questionnaire in the list is opened.
                if ((mPlayerBar != null && mPlayerBar.isPassRule()) || !mRecordInfo.isManageType()) {
                    if (mRecordInfo.getQueList() != null && mRecordInfo.getQueList().size() > 0) {
                        RecordInfoResult.QueBean queBean = mRecordInfo.getQueList().get(0);
                        startActivity(new Intent(mBaseActivity, QuestionnaireActivity.class)
                                .putExtra("examId", queBean.getExamId()).putExtra("paperId", queBean.getPaperId())
                                .putExtra("circleId", String.valueOf(mCircleId)));
                    }
                } else {
                    ToastUtil.showToast(mBaseActivity, "该讲座需要观看到考核线才能做问卷！");
                }

                break;
            case R.id.civ_avatar_img:
                // Needs the lecture record for the teacher's user id; otherwise the tap is
                // ignored.
                if (mRecordInfo == null || mRecordInfo.getLecture() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
                intent.putExtra("image_uri",
                        AvatarHelper.getAvatarUrl(String.valueOf(mRecordInfo.getLecture().getUserId()), true));
                intent.putExtra("max", true);
                startActivity(intent);
                // Zero animations make the preview appear without a transition.
                getActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * The new flag is stored only on success. Failure toasts check the flag as it was before the
     * call, so a failed sign-up (flag still 0) shows sign_up_failed. On success with flag 1 the
     * button shows success, an alarm is scheduled and the listener is told.
     */
    private void doSignUpUpdate(final int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("lectureId", mLectureId);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<LiveInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .SIGN_UP_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mSignUpFlag == 0) {
                    ToastUtil.showToast(mBaseActivity, R.string.sign_up_failed);
                } else {
                    ToastUtil.showToast(mBaseActivity, R.string.sign_up_cancel_failed);
                }
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> result) {
                // defaultParser returns false when the result is not a success, so the else branch
                // covers rejected requests as well.
                if (Result.defaultParser(mBaseActivity, result, true)) {
                    mSignUpFlag = flag;
                    if (mSignUpFlag == 0) {
                        mSignUpBtn.setText(R.string.sign_up);
                    } else {
                        mSignUpBtn.setText(R.string.sign_up_success);
                        addSignUpLiveAlarm();
                    }

                    if (mSignupStateChangeListener != null) {
                        mSignupStateChangeListener.onSignupStateChanged(mSignUpFlag);
                    }
                } else {
                    if (mSignUpFlag == 0) {
                        ToastUtil.showToast(mBaseActivity, R.string.sign_up_failed);
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.sign_up_cancel_failed);
                    }
                }
            }
        }, LiveInfo.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Builds a watch-live reminder for the logged-in user. DateFormatUtil.getSimpleTime converts
     * the start-time string from the arguments into the reminder's start time; the alarm is then
     * registered.
     */
    private void addSignUpLiveAlarm() {
        Remind remind = new Remind();
        remind.setUserId(mBaseActivity.mLoginUser.getUserId());
        remind.setType(PushType.TYPE_WATCH_LIVE);
        remind.setTitleName(mTitle);
        remind.setStartTime(DateFormatUtil.getSimpleTime(mLectureStartTime));
        remind.setLectureId(String.valueOf(mLectureId));
        remind.setState(mLectureState);
        remind.setLiveId(mCurLiveId);
        remind.setCircleId(mCircleId);
        AlarmController.addAlarm(mBaseActivity, remind);
    }

    /**
     * Reads the sign-up bar's current visibility, so initView must have bound it.
     */
    public boolean isSignUpBarShowed() {
        return mSignUpLL.getVisibility() == View.VISIBLE;
    }

    public void setPlayerBar(SelfLearningPlayerBarView playerBarView) {
        mPlayerBar = playerBarView;
    }

    /**
     * Changes only the sign-up bar; the join-circle bar is left as it is.
     */
    public void showSignUpBar(boolean b) {
        if (b) {
            mSignUpLL.setVisibility(View.VISIBLE);
        } else {
            mSignUpLL.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike initView, showing the join bar here does not hide the sign-up bar.
     */
    public void showJoinCircleBar(boolean b) {
        if (b) {
            mJoinCircleRL.setVisibility(View.VISIBLE);
            if (isPayShowCircle) {
                mJoinCircleBtn.setText(getActivity().getString(R.string.join_immediately));
            } else {
                mJoinCircleBtn.setText(getActivity().getString(R.string.apply_to_join));
            }
        } else {
            mJoinCircleRL.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host sync state from outside without a request. It returns early before the views
     * are bound, and it does not notify mSignupStateChangeListener.
     */
    public void updateSignUpState(int flag) {
        if (mSignUpBtn == null) {
            return;
        }
        if (flag == 0) {
            mSignUpBtn.setText(R.string.sign_up);
        } else {
            mSignUpBtn.setText(R.string.sign_up_success);
        }
        mSignUpFlag = flag;
    }

    /**
     * Told the new flag after each sign-up request that succeeds.
     */
    public interface SignupStateChangeListener {
        void onSignupStateChanged(int signUpFlag);
    }

    public void setSignupStateChangeListener(SignupStateChangeListener signupStateChangeListener) {
        mSignupStateChangeListener = signupStateChangeListener;
    }

    /**
     * A null record hides the native layout and keeps the loader visible. Otherwise the web detail
     * is replaced by the native layout, which is then filled from the record: circles, resource
     * entries, description, teacher card and the membership flag.
     */
    public void setRecordInfo(RecordInfoResult recordInfo) {
        mRecordInfo = recordInfo;
        if (mRecordInfo == null) {
            mLectureDetailLl.setVisibility(View.GONE);
            mDataLoadView.setVisibility(View.VISIBLE);
            return;
        } else {
            mLectureDetailWebView.setVisibility(View.GONE);
            mLectureDetailLl.setVisibility(View.VISIBLE);
            mDataLoadView.setVisibility(View.GONE);
        }
        // A final copy for the click listener, so list positions match the adapter items.
        final ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<>();
        if (mRecordInfo.getCircleList() != null) {
            circleList.addAll(mRecordInfo.getCircleList());
        }
        if (circleList.size() > 0) {
            if (mIsHideCircle || mIsHideAll) {
                mCirclesLl.setVisibility(View.GONE);
            } else {
                mCirclesLl.setVisibility(View.VISIBLE);
                PublishCircleAdapter publishCircleAdapter = new
                        PublishCircleAdapter<RecordInfoResult.CircleListBean>(mBaseActivity, circleList);
                mCirclesMlv.setAdapter(publishCircleAdapter);
                mCirclesMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The app-wide activity array is rebuilt only when it holds fewer than 2
                        // entries. It then holds exactly two objects, one built from the live id
                        // and one from the clicked circle id.
                        int circleId = circleList.get(position).getId();
                        JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        if (jsonArray.size() < 2) {
                            jsonArray.clear();
                            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                            jsonObject.put(mCurLiveId, "liveId");
                            jsonArray.add(jsonObject);
                            com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
                            jsonObject1.put(String.valueOf(circleId), "circleId");
                            jsonArray.add(jsonObject1);
                        }
                        startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", circleId));
                    }
                });
            }

        } else {
            mCirclesLl.setVisibility(View.GONE);
        }
        List<RecordInfoResult.ExamBean> examList = mRecordInfo.getExamList();
        List<RecordInfoResult.MarkBean> markList = mRecordInfo.getMarkList();
        // A mark item sets the homework label to its exam title; an exam item only shows the view
        // with its existing text.
        if (markList != null && markList.size() > 0) {
            mHomeworkTv.setText(markList.get(0).getExamTitle());
            mHomeworkTv.setVisibility(View.VISIBLE);
        } else if (examList != null && examList.size() > 0) {
            mHomeworkTv.setVisibility(View.VISIBLE);
        } else {
            mHomeworkTv.setVisibility(View.GONE);
        }
        List<LectureSource> sourceList = mRecordInfo.getSourceList();
        if (sourceList != null && sourceList.size() > 0) {
            mEnclosureTv.setVisibility(View.VISIBLE);
        } else {
            mEnclosureTv.setVisibility(View.GONE);
        }
        List<RecordInfoResult.QueBean> queList = mRecordInfo.getQueList();
        if (queList != null && queList.size() > 0) {
            mQuestionnairetv.setVisibility(View.VISIBLE);
        } else {
            mQuestionnairetv.setVisibility(View.GONE);
        }
        // The resources row is hidden only when homework, attachments and questionnaire are all
        // hidden.
        if (mHomeworkTv.getVisibility() == View.GONE && mEnclosureTv.getVisibility() == View.GONE &&
                mQuestionnairetv.getVisibility() == View.GONE) {
            mOtherSourceLl.setVisibility(View.GONE);
        } else {
            mOtherSourceLl.setVisibility(View.VISIBLE);
        }
        // The description is prefixed with the indent string resource.
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getDescription())) {
            mLectureAboutTv.setText(getString(R.string.indent) + mRecordInfo.getLecture().getDescription());
        }
        // When the TextView has no layout yet, getLayout returns null, the check returns false and
        // both expand and collapse stay hidden.
        if (isCircleIntroduceEllipsized(mLectureAboutTv.getText().length())) {
            mShrinkLl.setVisibility(View.GONE);
            mSpreadLl.setVisibility(View.VISIBLE);
        } else {
            mShrinkLl.setVisibility(View.GONE);
            mSpreadLl.setVisibility(View.GONE);
        }
        // An empty description hides the text and both toggles, overriding the check above.
        if (TextUtils.isEmpty(mRecordInfo.getLecture().getDescription())) {
            mLectureAboutTv.setVisibility(View.GONE);
            mShrinkLl.setVisibility(View.GONE);
            mSpreadLl.setVisibility(View.GONE);
        }

        AvatarHelper.getInstance().displayAvatar(String.valueOf(mRecordInfo.getLecture().getUserId()), mAvatarCiv, true);
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getUsername())) {
            // Usernames that are mobile numbers are shown in the form changeMobileNumber returns.
            if (StringUtils.isMobileNumber(mRecordInfo.getLecture().getUsername())) {
                mTeacherNameTv.setText(StringUtils.changeMobileNumber(mRecordInfo.getLecture().getUsername()));
            } else {
                mTeacherNameTv.setText(mRecordInfo.getLecture().getUsername());
            }
        }

        // Only identityCheckFlag 1 shows the verified badge.
        if (mRecordInfo.getLecture().getIdentityCheckFlag() == 1) {
            mApproveIv.setVisibility(View.VISIBLE);
        } else {
            mApproveIv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getJobname())) {
            mJobNameTv.setText(mRecordInfo.getLecture().getJobname());
        }
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getWorkname())) {
            mWorkNameTv.setText(mRecordInfo.getLecture().getWorkname());
        } else {
            mWorkNameTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getUserdescription())) {
            // The teacher's description is HTML, so it is rendered in a WebView with no base URL.
            mPersonAboutTv.loadDataWithBaseURL(null, mRecordInfo.getLecture().getUserdescription(), "text/html", "utf-8", null);
        } else {
            mPersonAboutTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mRecordInfo.getLecture().getName())) {
            mLectureNameTv.setText(mRecordInfo.getLecture().getName());
        } else {
            mLectureNameTv.setVisibility(View.GONE);
        }
        mCirclesMlv.setFocusable(false);
        mPublicFlag = mRecordInfo.getPublicFlag();
        mSearchFlag = mRecordInfo.getSearchFlag();
        // Access is denied (0) only when joinFlagEX is neither 1 nor 2, there is no goods id, the
        // lecture is not traded and the viewer is not the lecturer. Example: joinFlagEX 0, goodsId
        // 0, not traded and another user gives 0; the lecturer gets 1.
        if (mRecordInfo.getJoinFlagEX() != 1 && mRecordInfo.getJoinFlagEX() != 2 && mRecordInfo.getGoodsId() <= 0 && !mRecordInfo.getLecture().getIsTrade() &&
                !LoginHelper.getLoginUserId().equals(String.valueOf(mRecordInfo.getLecture().getUserId())))
            mJoinCircleFlagEX = 0;
        else
            mJoinCircleFlagEX = 1;

        // Reads only the first circle: isRequestReason true sets mIsNeedReason false; otherwise it
        // is true and mHint takes that circle's join prompt. With no circles it is true.
        if (mRecordInfo.getCircleList() != null && mRecordInfo.getCircleList().size() > 0) {
            if (mRecordInfo.getCircleList().get(0).isRequestReason()) {
                mIsNeedReason = false;
            } else {
                mIsNeedReason = true;
                mHint = mRecordInfo.getCircleList().get(0).getJoinCirclePrompt();
            }
        } else {
            mIsNeedReason = true;
        }
    }

    /**
     * Needs liveInfo and its example to be non-null. Access is 1 when joinFlag is 1, goodsId is
     * positive or the lecture is traded; unlike setRecordInfo there is no lecturer check.
     */
    public void setLiveInfo(LiveInfo liveInfo) {
        mLiveInfo = liveInfo;
        // Example: joinFlag 0, goodsId 0 and not traded give 0, which blocks homework and
        // questionnaires.
        if (mLiveInfo.getExample().getJoinFlag() == 1 || mLiveInfo.getExample().getGoodsId() > 0 || mLiveInfo.getExample().getIsTrade()) {
            mJoinCircleFlagEX = 1;
        } else {
            mJoinCircleFlagEX = 0;
        }
        if (liveInfo.getCircleList() != null && liveInfo.getCircleList().size() > 0) {
            if (liveInfo.getCircleList().get(0).isRequestReason()) {
                mIsNeedReason = false;
            } else {
                mIsNeedReason = true;
                mHint = liveInfo.getCircleList().get(0).getJoinCirclePrompt();
            }
        } else {
            mIsNeedReason = true;
        }
    }

    /**
     * Lets the host override the computed access flag; the next setRecordInfo or setLiveInfo call
     * recomputes it.
     */
    public void setJoinFlagEX(int flagEX) {
        mJoinCircleFlagEX = flagEX;
    }

    private boolean isCircleIntroduceEllipsized(int length) {
        Layout layout = mLectureAboutTv.getLayout();
        if (layout != null) {
            if (layout.getLineCount() < CONTENT_DEFAULT_MAX_LINES) {
                return false;
            }
            if (length > layout.getLineEnd(CONTENT_DEFAULT_MAX_LINES - 1)) {//最后一位的位置角标是length-1，和lineEnd比较时应当加1，为和length一致
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback from the join dialog; forwards the chosen circle's id and the typed reason.
     */
    @Override
    public void onApplyToJoinCircle(RecordInfoResult.CircleListBean bean, String requestContent) {
        applyToJoinCircle(bean.getId(), requestContent);
    }

    /**
     * Written from the first circle by setRecordInfo and setLiveInfo.
     */
    private boolean mIsNeedReason;
    private String mHint;

    /**
     * A null or empty reason is sent as an empty remark. Response data: 1 join succeeded, 0 join
     * failed, 3 apply failed. For 2 the join bar is hidden, the sign-up bar follows its launch
     * flag and APPLY_JOIN_CIRCLE_SUCCESS is broadcast. Other values do nothing.
     */
    private void applyToJoinCircle(final int circleId, String requestContent) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        if (!TextUtils.isEmpty(requestContent)) {
            params.put("remark", requestContent);
        } else {
            params.put("remark", "");
        }
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().APPLY_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // Null data is treated like a network error.
                if (Result.defaultParser(mBaseActivity, result, true) && result.getData() != null) {
                    int data = result.getData();
                    if (data == 1) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.join_circle_success);
                    } else if (data == 0) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.failed_to_join_circle);
                    } else if (data == 2) {
                        mShowJoinCircleBarFlag = 0;
                        mJoinCircleRL.setVisibility(View.GONE);
                        if (mShowSignUpBarFlag == 0) {
                            mSignUpLL.setVisibility(View.GONE);
                        } else {
                            mSignUpLL.setVisibility(View.VISIBLE);
                        }
                        mBaseActivity.sendBroadcast(new Intent(Constants.APPLY_JOIN_CIRCLE_SUCCESS));
                    } else if (data == 3) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.apply_join_failed);
                    }
                } else {
                    ToastUtil.showErrorNet(mBaseActivity);
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Looks up the lecture's circles and applies to the first one, replacing mCircleId before the
     * apply call.
     */
    private void doJoinCircle(final String requestContent) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<CircleList> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig()
                .GET_CIRCLEID, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonArrayRequest.Listener<CircleList>() {
            @Override
            public void onResponse(ArrayResult<CircleList> result) {
                // A failed parse, null data or an empty list all end with the join-failed toast.
                if (Result.defaultParser(mBaseActivity, result, true) && result.getData() != null && result.getData().size() != 0) {
                    mCircleList.clear();
                    mCircleList.addAll(result.getData());
                    mCircleId = mCircleList.get(0).getId();
                    applyToJoinCircle(mCircleId, requestContent);
                } else {
                    ToastUtil.showLongPeriodToast(mBaseActivity, R.string.failed_to_join_circle);
                }
            }
        }, CircleList.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 清除作业通知并打开批阅作业详情
     */
    private void doMack(RecordInfoResult.MarkBean item) {

        //清除作业通知小红点
        //1.查询未读作业通知
        List<PushMessage> mMessageList = PushMessageDao.getInstance().queryNotReadByXid(item.getExamId() + "");
        // Unread ids are joined with commas and the trailing comma is cut, e.g. messages 11 and 12
        // give "11,12".
        if (mMessageList != null && mMessageList.size() > 0) {
            String ids = "";
            for (int i = 0; i < mMessageList.size(); i++) {
                ids += mMessageList.get(i).getMessageId() + ",";
            }
            //2.消除悬浮球消息
            Message message = new Message();
            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            message.obj = ids.substring(0, ids.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
            //3.消除工作台红点
            MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(0);
            //4.消除个人中心、作业tab红点
            List<RecordInfoResult.CircleListBean> circleListBeens = mRecordInfo.getCircleList();
            // Clears counters for every circle of the lecture; with no circles, circle id 0 clears
            // them globally.
            if (circleListBeens != null && circleListBeens.size() > 0) {
                for (int circle = 0; circle < circleListBeens.size(); circle++) {
                    loadMsgData(circleListBeens.get(circle).getId());
                }
            } else {
                loadMsgData(0);
            }
        }

        // lectureFlag 1 marks that the homework screen was opened from a lecture; this runs
        // whether or not any unread messages were found.
        Intent intent = new Intent(mBaseActivity, OneHomeworkActivity.class);
        intent.putExtra("examId", item.getExamId());
        intent.putExtra("examName", item.getExamTitle());
        intent.putExtra("lectureFlag", 1);
        startActivity(intent);

        //停止播放停留倒计时
        mPlayerBar.doPlayerBarStop();
    }

    /**
     * Posts a request for unread new-homework messages for the circle, drops the homework key from
     * the shared circle-type JSON, then deletes stored counts: by type for circle 0, by circle and
     * type for any other id.
     */
    private void loadMsgData(int circleId) {
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_NEW_HOMEWORK;
        message.arg2 = circleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
        JSONObject mCircleTypeJson = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        if (mCircleTypeJson != null && !mCircleTypeJson.isNull(String.valueOf(PushType.TYPE_NEW_HOMEWORK))) {
            mCircleTypeJson.remove(String.valueOf(PushType.TYPE_NEW_HOMEWORK));
        }
        if (circleId == 0) {//1.移除全局消息
            PushMessageNumDao.getInstance().deleteByType(PushType.TYPE_NEW_HOMEWORK);
        } else {//1.移除各圈消息
            PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(circleId), PushType.TYPE_NEW_HOMEWORK);
        }
    }

    /**
     * 考核线过了，直接进入作业
     */
    public void doHomework(RecordInfoResult.ExamBean item) {

        //清除作业通知小红点
        //1.查询未读作业通知
        List<PushMessage> mMessageList = PushMessageDao.getInstance().queryNotReadByXid(item.getExamId() + "");
        // Same unread-clearing steps as doMack, keyed by the exam id.
        if (mMessageList != null && mMessageList.size() > 0) {
            String ids = "";
            for (int i = 0; i < mMessageList.size(); i++) {
                ids += mMessageList.get(i).getMessageId() + ",";
            }
            //2.消除悬浮球消息
            Message message = new Message();
            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            message.obj = ids.substring(0, ids.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
            //3.消除工作台红点
            MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(0);
            //4.消除个人中心、作业tab红点
            List<RecordInfoResult.CircleListBean> circleListBeens = mRecordInfo.getCircleList();
            if (circleListBeens != null && circleListBeens.size() > 0) {
                for (int circle = 0; circle < circleListBeens.size(); circle++) {
                    loadMsgData(circleListBeens.get(circle).getId());
                }
            } else {
                loadMsgData(0);
            }
        }
        Intent intent = new Intent(mBaseActivity, OneHomeworkActivity.class);
        intent.putExtra("examId", item.getExamId());
        intent.putExtra("examName", item.getExamTitle());
        intent.putExtra("lectureFlag", 1);
        startActivity(intent);
        // Sets the exam bean's end time to 1 after the homework screen has been started.
        item.setEndTime(1);
        //停止播放停留倒计时
        mPlayerBar.doPlayerBarStop();
    }

    /**
     * The pending-check flag stops repeated taps from sending duplicate requests. The circle id is
     * sent as both itemId and circleId, with itemType 3.
     */
    private void checkOrder() {
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("itemId", String.valueOf(mCircleId));
        params.put("itemType", String.valueOf(3));
        params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<OrderDetail> sRequest = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().CHECK_IS_HAVE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
                mIsCheckOrdering = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // Data present means an order already exists: its id is kept and the invite dialog
                // is shown. Any other result, including a parse failure, opens the circle order
                // screen.
                if (Result.defaultParser(mBaseActivity, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mInviteDialog.showDialog();
                } else {
                    Intent intent = new Intent(mBaseActivity, CircleOrderActivity.class);
                    intent.putExtra("circleLogo", mCircleLogo);
                    intent.putExtra("name", mCircleNameStr);
                    intent.putExtra("circleId", String.valueOf(mCircleId));
                    intent.putExtra("goodsId", mCircleGoodsId);
                    startActivity(intent);
                }
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params);
        mBaseActivity.addDefaultRequest(sRequest);
    }

    /**
     * Reports a downloaded attachment for the lecture; a success result is only logged and nothing
     * changes on screen.
     */
    private void addExtendSourceDownload(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("sourceId", String.valueOf(id));
        params.put("lectureId", mLectureId);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .ADD_EXTEND_SOURCE_DOWNLOAD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mBaseActivity, result, true)) {
                    if (result.getData() != null) {
                        Log.i("aaa", "msg:" + String.valueOf(result.getData()));
                    }
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Asks the server whether the exam may be opened. The circle id is sent only when nonzero, and
     * the live and lecture ids only when non-empty.
     */
    private void judgeHomework(final RecordInfoResult.ExamBean item) {
        if (mIsJudging) {
            return;
        }
        mIsJudging = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("examId", String.valueOf(item.getExamId()));
        if (mCircleId != 0)
            params.put("circleId", String.valueOf(mCircleId));
        if (!TextUtils.isEmpty(mCurLiveId)) {
            params.put("liveId", mCurLiveId);
        }
        if (!TextUtils.isEmpty(mLectureId)) {
            params.put("lectureId", mLectureId);
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mBaseActivity.mConfig.JUDGE_HOMEWORK, new
                Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsJudging = false;
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Success opens the homework through doHomework; after a rejection the flag is
                // still cleared so the user can tap again.
                if (Result.defaultParser(mBaseActivity, result, true)) {
                    doHomework(item);
                }
                mIsJudging = false;
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }
}
