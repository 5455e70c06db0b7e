/*
 * Shows the result screen after a purchase or voucher payment and routes the user on to the bought
 * content. onCreate copies the launching Intent's extras into fields. initView then uses mState
 * and mType to pick the title, the tip text and a clickable 「已购」 link, and may start a
 * three-second countdown on mHandler. The go-to button, the back arrow, the system back key and
 * the end of the countdown all run through gotoAppoint. gotoAppoint either opens a target screen
 * straight from the copied extras or, for orders opened from order details, first fetches fresh
 * lecture or topic data from the server via goLearning.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ThemeAndLecture;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamPoolActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.MyClickableSpan;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitleTv;
    private ImageView mPaySuccessIv;
    private TextView mPaySuccessTv;
    private TextView mGuideTv;
    private TextView mGoToTv;

    private String mLogo;
    private String mNameStr;
    //讲座相关
    private String mLectureDesc;
    private String mLectureId;
    private String mLectureStartTime;
    private String mCurLiveId;
    /**
     * 1 routes a lecture to SelfLearningActivity (the 点播 branch) and any other value to
     * LiveRoomActivity; onCreate defaults it to 1.
     */
    private int mLectureState;
    private boolean mIsHideCircle;
    //专题相关
    private String mTopicId;
    //学习圈相关
    private int mCircleId;
    private int mExitFlag;
    private int mSearchFlag;
    /**
     * Sent to the server as itemId in goLearning and reused there as the lecture or topic id of
     * the opened page.
     */
    private long mItemId;
    private long mExamId;
    private int mExamState;
    private long mPaperId;
    private long mEndTime;
    private int mGoodFlag;
    private int mSubmitNum;
    //代金卷相关
    private int mState;
    private int mTempletId;
    /**
     * 0 opens TopicDetailActivity, any other value DefaultTopicDetailActivity.
     */
    private int mThemeType; //  专题类型



    /**
     * Item kind as the code branches on it: 1 lecture, 2 topic, 3 learning circle, 5 and 6 exam
     * items (start evaluation / view report); defaults to 3 when the extra is missing.
     */
    private int mType;

    private String mOrderId;

    /**
     * Chooses the routing in gotoAppoint: false uses the extras passed in, true goes through
     * goLearning or the circle and exam pages.
     */
    private boolean mIsOrderDetail = false;

    /**
     * Seconds left on the countdown shown for types 5 and 6; each MSG_COUNT_DOWN tick takes one
     * off.
     */
    private int mTime = 3;

    private boolean mIsHideAll;

    /**
     * Set while a goLearning request is in flight, so repeated taps get a toast instead of a
     * second request.
     */
    private boolean mIsGoing;


    private static final int MSG_COUNT_DOWN = 1;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace from mTime = 3: the first tick fires one second after initView and leaves 2,
            // the second leaves 1, and the third reaches 0 and navigates. Navigation therefore
            // happens about three seconds after the screen opens, and each earlier tick rewrites
            // the guide text and re-posts itself one second later.
            if (msg.what == MSG_COUNT_DOWN) {
                mTime--;
                if (mTime == 0) {
                    if (mHandler.hasMessages(MSG_COUNT_DOWN)) {
                        mHandler.removeMessages(MSG_COUNT_DOWN);
                    }
                    // false acts like the go-to button, so the exam or voucher target page is
                    // opened rather than skipped.
                    gotoAppoint(false);
                } else {
                    String guideStr = "";
                    if (mType == 5) {
                        guideStr = mTime + "秒后开始测评";
                    } else if (mType == 6) {
                        guideStr = mTime + "秒后查看报告";
                    }
                    // Replaces the spannable tip with plain text; for types 5 and 6 the tip never
                    // held a 「已购」 link.
                    mGuideTv.setText(guideStr);
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so gotoAppoint cannot open a page after this activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs with hasClicked true, like the toolbar back arrow, so the voucher and exam branches
        // finish without opening their target page.
        gotoAppoint(true);
    }

    /**
     * hasClicked is true for the back arrow and system back and false for the go-to button and the
     * countdown; it only matters in the voucher and exam branches. Voucher state 2 is checked
     * first and wins over any mType.
     */
    private void gotoAppoint(boolean hasClicked) {
        if (mState == 2) {  //代金券
            if (!hasClicked) {
                Intent intent = new Intent(this, CouponInfoActivity.class);
                intent.putExtra("templetId", String.valueOf(mTempletId));
                startActivity(intent);
            }
            finish();
            return;
        }
        if (!mIsOrderDetail) {
            if (mType == 1) {
                // State 1 opens the on-demand player with the two hide flags; any other state
                // opens the live room, which gets the start time and the state instead.
                if (mLectureState == 1) {
                    //点播
                    Intent intent = new Intent(mContext, SelfLearningActivity.class);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("lectureTitle", mNameStr);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureCoverUrl", mLogo);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    startActivity(intent);
                } else {
                    //直播
                    Intent intent = new Intent(mContext, LiveRoomActivity.class);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("lectureTitle", mNameStr);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureCoverUrl", mLogo);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("startTime", mLectureStartTime);
                    intent.putExtra("state", mLectureState);
                    startActivity(intent);
                }
            } else if (mType == 2) {
                Intent intent = new Intent();
                if (mThemeType == 0) {
                    intent.setClass(this, TopicDetailActivity.class);
                } else {
                    intent.setClass(this, DefaultTopicDetailActivity.class);
                }
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("topicId", mTopicId);
                intent.putExtra("exitFlag", mExitFlag);
                intent.putExtra("searchFlag", mSearchFlag);
                startActivity(intent);
            }
            // Finishes for every mType in the direct route, so types other than 1 and 2 just close
            // this screen.
            this.finish();
        } else {
            // From order details, a circle opens directly, while lectures and topics go through
            // goLearning, which finishes only after a successful response. Any other type does
            // nothing here.
            if (mType == 3) {
                Intent intent = new Intent(this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                this.finish();
            } else if (mType == 1 || mType == 2) {
                goLearning();
            } else if (mType == 5 || mType == 6) {
                if (!hasClicked) {
                    Intent intent = new Intent(this, OneExamPoolActivity.class);
                    intent.putExtra("paperId", mPaperId);
                    intent.putExtra("examPoolName", mNameStr);
                    intent.putExtra("examId", mExamId);
                    intent.putExtra("endTime", mEndTime);
                    intent.putExtra("state", mExamState);
                    intent.putExtra("goodFlag", mGoodFlag);
                    intent.putExtra("submitNum", mSubmitNum);
                    // circleId goes as a String here, while the other targets in this file receive
                    // it as an int.
                    intent.putExtra("circleId", String.valueOf(mCircleId));
                    startActivity(intent);
                }
                this.finish();
            }
        }
    }


    /**
     * Posts access_token, itemId and itemType (mType) to GO_TO_LEARN and builds the target Intent
     * from the returned ThemeAndLecture rather than from the extras. It is only called with mType
     * 1 or 2, so the intent is set whenever data arrives.
     */
    private void goLearning() {
        if (mIsGoing) {
            ToastUtil.showToast(this, "正在跳转，请稍候");
            return;
        }
        mIsGoing=true;
        String url = MyApplication.getInstance().getConfig().GO_TO_LEARN;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(mItemId));
        params.put("itemType", String.valueOf(mType));
        StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows a toast and clears the flag so the user can
                        // retry.
                        ToastUtil.showErrorNet(mContext);
                        mIsGoing=false;
                    }
                },
                new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
                    @Override
                    public void onResponse(ObjectResult<ThemeAndLecture> result) {
                        // A response that fails the parser, or one with null data, shows no page
                        // and clears mIsGoing so a later tap can retry.
                        mIsGoing=false;
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null) {
                                ThemeAndLecture themeAndLecture = result.getData();
                                Intent intent = null;
                                if (mType == 2) {
                                    // Mirrors the topic branch of gotoAppoint, but the theme type,
                                    // circle, exit and search flags come from the server, and
                                    // topicId is mItemId as a String.
                                    if (themeAndLecture.getThemeType() == 0) {
                                        intent = new Intent(mContext, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                    }
                                    intent.putExtra("circleId", themeAndLecture.getCircleId());
                                    intent.putExtra("topicId", String.valueOf(mItemId));
                                    intent.putExtra("exitFlag", themeAndLecture.getExitFlag());
                                    intent.putExtra("searchFlag", themeAndLecture.getSearchenableFlag());
                                } else if (mType == 1) {
                                    // The server's state decides the page: 1 opens
                                    // SelfLearningActivity, any other value LiveRoomActivity; the
                                    // hide flags still come from this screen's extras.
                                    if (themeAndLecture.getState() == 1) {
                                        intent = new Intent(mContext, SelfLearningActivity.class);
                                        intent.putExtra("lectureId", String.valueOf(mItemId));
                                        intent.putExtra("liveId", String.valueOf(themeAndLecture.getLiveId()));
                                        intent.putExtra("lectureTitle", themeAndLecture.getName());
                                        intent.putExtra("lectureDesc", themeAndLecture.getDescription());
                                        intent.putExtra("lectureCoverUrl", themeAndLecture.getUrl());
                                        intent.putExtra("hideCircle", mIsHideCircle);
                                        intent.putExtra("hideAll", mIsHideAll);
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                        intent.putExtra("lectureId", String.valueOf(mItemId));
                                        intent.putExtra("liveId", String.valueOf(themeAndLecture.getLiveId()));
                                        // The raw start time is formatted by DateFormatUtil here,
                                        // whereas the direct route passes the startTime extra
                                        // unchanged.
                                        String startTime = DateFormatUtil.getLivingStartTime(themeAndLecture.getStartTime());
                                        intent.putExtra("startTime", startTime);
                                        intent.putExtra("lectureTitle", themeAndLecture.getName());
                                        intent.putExtra("lectureDesc", themeAndLecture.getDescription());
                                        intent.putExtra("lectureCoverUrl", themeAndLecture.getUrl());
                                        intent.putExtra("state", themeAndLecture.getState());
                                    }
                                }
                               //限制重复点击
                                mIsGoing=false;
                                startActivity(intent);
                               PayResultActivity. this.finish();
                            }
                        }
                    }
                },
                ThemeAndLecture.class,
                params
        );
        addDefaultRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Missing extras fall back to type 3 (circle), lecture state 1 and, below, state 1
        // (purchase) and exitFlag -1.
        mType = getIntent().getIntExtra("type", 3);
        mLogo = getIntent().getStringExtra("logo");
        mNameStr = getIntent().getStringExtra("name");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLectureState = getIntent().getIntExtra("lectureState", 1);
        mLectureStartTime = getIntent().getStringExtra("startTime");

        mThemeType = getIntent().getIntExtra("themeType", 0);
        mTopicId = getIntent().getStringExtra("topicId");
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);

        mIsOrderDetail = getIntent().getBooleanExtra("orderDetail", false);
        mItemId = getIntent().getLongExtra("itemId", 0);
        mIsHideCircle =getIntent().getBooleanExtra("hideCircle",false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        // The "state" extra is the purchase/voucher switch; the exam's own state comes from
        // "examState".
        mState = getIntent().getIntExtra("state", 1);
        mTempletId = getIntent().getIntExtra("templetId", 0);
        mOrderId = getIntent().getStringExtra("orderId");

        //考试测评
        mExamId = getIntent().getLongExtra("examId", 0);
        mPaperId = getIntent().getLongExtra("paperId", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mExamState = getIntent().getIntExtra("examState", 0);
        mGoodFlag = getIntent().getIntExtra("goodFlag", 0);
        mSubmitNum = getIntent().getIntExtra("submitNum", 0);
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // Title is 购买 for state 1 and 赠送 for every other state.
        if (mState == 1) {
            mTitleTv.setText("购买");
        } else {
            mTitleTv.setText("赠送");
        }
        mPaySuccessIv = (ImageView) findViewById(R.id.iv_pay_success);
        mPaySuccessTv = (TextView) findViewById(R.id.tv_pay_success);
        mGuideTv = (TextView) findViewById(R.id.tv_guide);
        mGoToTv = (TextView) findViewById(R.id.tv_go_to);
        String tipStr = "";
        if (mState == 1) {
            if (mType == 3) {
                tipStr = "您已成为" + mNameStr + "学习圈可在「我的」-「已购」中找到并学习";
            } else if (mType == 2) {
                tipStr = "您购买的" + mNameStr + "专题可以在「我的」-「已购」中找到并学习";
            } else if (mType == 1) {
                tipStr = "您购买的" + mNameStr + "讲座可在「我的」-「已购」中找到并学习";
            } else if (mType == 5) {
                mGoToTv.setText("开始测评");
                // The countdown only starts here, for state 1 with type 5 or 6.
                mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                tipStr = "3秒后开始测评";
            } else if (mType == 6) {
                mGoToTv.setText("查看报告");
                mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                tipStr = "3秒后查看报告";
            }
        } else if (mState == 2) {
            mPaySuccessIv.setImageResource(R.drawable.voucher_pay_success);
            mPaySuccessTv.setText("支付成功！\n马上赠送给好友吧！");
            mGoToTv.setText("查看券详情");
            tipStr = "可在「我的钱包」-「d兑换券」找到，并随时查看领取情况";
        }
        final String finalTipStr = tipStr;
        SpannableStringBuilder ssb = new SpannableStringBuilder(finalTipStr);
        String rule_name = "「已购」";
        // 「 and 」 are not regex metacharacters, so the pattern matches the text literally. Only
        // the tips for types 1 to 3 contain it, so the other tips get no link.
        Pattern pattern = Pattern.compile(rule_name);
        final Matcher matcher = pattern.matcher(finalTipStr);

        // 「已购」 becomes a link to the bought-items page
        while (matcher.find()) {
            String group = matcher.group();
            // Each match gets a span that opens HaveBoughtActivity with the item id that fits
            // mType.
            ssb.setSpan(new MyClickableSpan(mContext, new MyClickableSpan.MyClickableSpanListener() {
                @Override
                public void onTextClick() {
                    Intent intent = new Intent(PayResultActivity.this,HaveBoughtActivity.class);
                    if (mType == 3) {
                        // The circle id is sent as a String, like the lecture and topic ids.
                        intent.putExtra("itemId", String.valueOf(mCircleId));
                    } else if (mType == 1) {
                        intent.putExtra("itemId", mLectureId);
                    } else if (mType == 2) {
                        intent.putExtra("itemId", mTopicId);
                    }
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    intent.putExtra("itemType", mType);
                    startActivity(intent);
                }
            }), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mGuideTv.setText(ssb);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
        mGuideTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mGoToTv.setOnClickListener(this);
        findViewById(R.id.tv_apply_invoice).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back arrow skips the voucher and exam target pages, the go-to button opens them, and
        // the invoice button opens ApplyInvoiceActivity with the order id without finishing.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                gotoAppoint(true);
                break;
            case R.id.tv_go_to:
                gotoAppoint(false);
                break;
            case R.id.tv_apply_invoice:
                startActivity(new Intent(this, ApplyInvoiceActivity.class).putExtra("orderId", mOrderId));
                break;
        }
    }
}
