/*
 * Shows the purchase page for a paid live lecture and lets the user buy it, give it as a gift,
 * favorite it or share it. onCreate reads the lecture and live ids and the display flags from the
 * intent, builds the views, and then starts getLiveInfo. It also starts getLectureInfo when the
 * title, description or cover is missing. The live-info response fills the page through initValue,
 * sets the share flags, stores price and goods data for checkOrder, and unlocks the buy and
 * present buttons. Related circles and topics open their detail screens and record each step in
 * the application-wide activityJA array. A broadcast receiver closes the page once a payment for
 * the same goods id succeeds.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.BelongCircleAdapter;
import com.zalmeren.eClass.adapter.BelongTopicAdapter;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.bean.message.LiveInfo;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PayLiveLectureActivity extends BaseActivity implements View.OnClickListener
{
    private static final int REQUEST_CODE_SEND_PAY_RESULT = 0x02;

    private LinearLayout mReturnBtn;
    private TextView mTitleTv;
    private ImageView mLectureCoverIv;
    /**
     * Display width in pixels, read once in initView and used to give the cover image the full
     * screen width.
     */
    private int mScreenwidth;

    private TextView mLectureNameTv;
    private TextView mSaleInfoTv;
    private TextView mJoinLikeNumTv;
    private TextView mLiveStartTimeTv;
    private WebView mLectureInfoWv;

    private CircleImageView mAvatarImgCiv;
    private TextView mTeacherTruenameTv;
    private ImageView mApproveUserIv;
    private WebView mTeacherInfoWv;
    private MyListView mBelongCirclesLv;
    private LinearLayout mBelongCircleLl;
    private MyListView mBelongTopicsLv;
    private LinearLayout mBelongTopicLl;
    private LinearLayout mLlPayFavorite;
    private ImageView mFavoriteIv;
    private LinearLayout mLlPayShare;
    private LinearLayout mLlPayPresent;
    private TextView mTvBuyMoney;

    /**
     * 是否已经收藏
     */
    private boolean mFavoriteFlag = false;
    /**
     * Shown by checkOrder when the server reports an existing order; its look button opens
     * OrderDetailActivity for mOrderId.
     */
    private CircleInviteDialog mDialog;
    /**
     * 1"公开" 0"私密"
     */
    private int mPublicFlag;
    private int mSearchFlag; //搜索状态 0搜索不到 1可以搜到
    private SharePointDialog mSharePointDialog;
    /**
     * Allows only one checkTrade request at a time: set before the request is sent and cleared in
     * both the error and the response listener.
     */
    private boolean mIsChecking = false;
    /**
     * Comes from the intent with any surrounding brackets removed; sent as lectureId or itemId in
     * the lecture, order and theme requests.
     */
    private String mLectureId;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    /**
     * Live id used as the key for live info and favorite requests, and as the key of this page's
     * entry in activityJA, which onDestroy removes.
     */
    private String mCurLiveId;
    private String mTeacherName;
    /**
     * Defaults to 0 when the intent has no circleId; sent with the live-info and order requests
     * and matched against mCircleList when sharing.
     */
    private int mCircleId;
    private String mLectureStartTime;
    private int mLectureState;
    /**
     * Starts from the intent value (default 0) and is replaced by the goods id in the live-info
     * response; the payment receiver compares against it.
     */
    private long mGoodsId;
    private LinearLayout mTopLl;
    private LinearLayout mBottomLl;
    /**
     * When true, initView hides the bottom bar and clears the top layout's margins.
     */
    private boolean ishideBuy;
    /**
     * Both prices are filled by initValue and passed to OtherOrderActivity; a promotion price
     * above 0 takes priority in the buy button text.
     */
    private double mPrice;
    private double mPromotionPrice;
    /**
     * Start time as a long from the live-info response, passed to the share window;
     * mLectureStartTime keeps the intent string instead.
     */
    private long mLiveStartTime;
    private int mJoinNumber = 0;
    /**
     * Order id returned by checkOrder when an order already exists; empty until then, and sent to
     * OrderDetailActivity by the dialog.
     */
    private String mOrderId = "";
    /**
     * Re-entry guard for checkOrder, so repeated taps on buy or present send only one request
     * until the response or error arrives.
     */
    private boolean mIsCheckOrdering = false;
    /**
     * Records whether the last checkOrder call was a gift, so the dialog can open
     * OrderDetailActivity with type 4 for a gift and type 1 for a purchase.
     */
    private boolean mIsSend = false;
    /**
     * Circle list from the live-info response; showWxShareWindow searches it for the name of
     * mCircleId.
     */
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private String mCircleName = "";
    /**
     * Taken from the intent and passed on to OtherOrderActivity. mIsHideAll also hides the circle
     * and topic sections on this page, while mIsHideCircle hides only circles.
     */
    private boolean mIsHideCircle;
    private boolean mIsHideAll;
    /**
     * 列表数据获取成功,此时才能购买或直接购买
     */
    private boolean isGetInfoSuccess;
    private WxShareWindow mWxShareWindow;

    /**
     * Registered in onCreate with the filter from FinishActivityHelper and unregistered in
     * onDestroy. Among the broadcasts it receives, it acts only on the payment-result action. A
     * missing goodsId extra reads as 0, so a broadcast for other goods, or a failed payment,
     * leaves the page open.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("action.myorder.pay.result"))
            {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (result && goodsId == mGoodsId)
                {
                    finish();
                }
            }
        }
    };

    /**
     * Buy and present both go through checkOrder, which differs only in the gift flag. Favorite
     * toggles on mFavoriteFlag, which initValue sets from the server and the favorite requests
     * update.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 返回
            case R.id.lv_img_btn_left:
                finish();
                break;
            // 收藏
            case R.id.ll_pay_favorite:
                if (mFavoriteFlag)
                {
                    deleteFavorite();
                }
                else
                {
                    addFavorite();
                }
                break;
            // 分享
            case R.id.ll_pay_share:
                // The share button depends on both flags set by initValue. Before live info
                // arrives both are 0, so the private-lecture toast is shown. Any other
                // combination, such as searchFlag 0 with publicFlag 1, falls through to the break
                // without showing anything.
                if (mSearchFlag == 0 && mPublicFlag == 0)
                { // 搜索不到--未公开
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                    break;
                }
                else if (mSearchFlag == 1 && mPublicFlag == 0)
                { // 可以被搜到---半公开
                    // A half-public lecture first shows the confirmation dialog; its OK button,
                    // wired in initView, opens the same share window as the public case.
                    mSharePointDialog.showDialog();
                    return;
                }
                else if (mSearchFlag == 1 && mPublicFlag == 1)
                { // 可以被搜索--公开
                    showWxShareWindow(v);
                }
                break;
            // 赠送
            case R.id.ll_pay_present:
                // isGetInfoSuccess becomes true only after getLiveInfo has stored the goods id and
                // prices, so gifting cannot start with empty order data.
                if (!isGetInfoSuccess)
                {
                    ToastUtil.showToast(PayLiveLectureActivity.this, "正在获取讲座信息，请稍后重试！");
                    return;
                }
                checkOrder(true);
                break;
            //购买
            case R.id.tv_buy_money:
                if (!isGetInfoSuccess)
                {
                    ToastUtil.showToast(PayLiveLectureActivity.this, "正在获取讲座信息，请稍后重试！");
                    return;
                }
                checkOrder(false);
                break;
            default:
                break;
        }
    }

    /**
     * initView must run before any request is started because every response listener writes to
     * the views it finds. getLectureInfo runs only when the intent lacks the title, description or
     * cover, while getLiveInfo always runs. The receiver registered at the end is released in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_live_lecture);
        mLectureId = getIntent().getStringExtra("lectureId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCurLiveId = getIntent().getStringExtra("liveId");
        // id 可能被方括号包裹，去掉首尾字符
        if (mLectureId.contains("["))
        {
            // For example, "[123]" becomes "123". The check only looks for a "[" anywhere, and the
            // trim always drops the first and last characters.
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("["))
        {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        // The start time, state (default 2), goods id and the three hide flags are only forwarded
        // or used for layout; the server response replaces the goods id later.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        Log.i("aaa", "liveId:" + mCurLiveId + "--userId:" + mLoginUser.getUserId());
        mLectureStartTime = getIntent().getStringExtra("startTime");
        mLectureState = getIntent().getIntExtra("state", 2);
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mLectureStartTime = getIntent().getStringExtra("startTime");
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);

        initView();
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl))
        {
            getLectureInfo();
        }
        getLiveInfo();

        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes this live's entry from activityJA, which the circle and topic click handlers
        // fill with liveId-keyed objects.
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
        unregisterReceiver(mFinishReceiver);
    }

    private void initView()
    {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mLectureCoverIv = (ImageView) findViewById(R.id.lecture_cover_iv);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams iParams = (LinearLayout.LayoutParams) mLectureCoverIv.getLayoutParams();
        iParams.width = mScreenwidth;
        // Integer arithmetic keeps a 16:9 cover; a 1080-pixel width gives 1080 * 9 / 16 = 607
        // pixels of height, with the fraction dropped.
        iParams.height = iParams.width * 9 / 16;
        mLectureCoverIv.setLayoutParams(iParams);
        mLectureNameTv = (TextView) findViewById(R.id.lecture_name_tv);
        mSaleInfoTv = (TextView) findViewById(R.id.sale_info_tv);
        mJoinLikeNumTv = (TextView) findViewById(R.id.join_like_num_tv);
        mLiveStartTimeTv = (TextView) findViewById(R.id.live_start_time_tv);
        mLectureInfoWv = (WebView) findViewById(R.id.lecture_info_wv);
        mAvatarImgCiv = (CircleImageView) findViewById(R.id.avatar_img_civ);
        mTeacherTruenameTv = (TextView) findViewById(R.id.teacher_truename_tv);
        mApproveUserIv = (ImageView) findViewById(R.id.approve_user_iv);
        mTeacherInfoWv = (WebView) findViewById(R.id.teacher_info_wv);
        mBelongCirclesLv = (MyListView) findViewById(R.id.belong_circles_lv);
        mBelongCircleLl = (LinearLayout) findViewById(R.id.belong_circle_ll);
        mBelongTopicsLv = (MyListView) findViewById(R.id.belong_topics_lv);
        mBelongTopicLl = (LinearLayout) findViewById(R.id.belong_topic_ll);
        mLlPayFavorite = (LinearLayout) findViewById(R.id.ll_pay_favorite);
        mLlPayFavorite.setOnClickListener(this);
        mFavoriteIv = (ImageView) findViewById(R.id.iv_favorite_img);
        mLlPayShare = (LinearLayout) findViewById(R.id.ll_pay_share);
        mLlPayShare.setOnClickListener(this);
        mLlPayPresent = (LinearLayout) findViewById(R.id.ll_pay_present);
        mLlPayPresent.setOnClickListener(this);
        mTvBuyMoney = (TextView) findViewById(R.id.tv_buy_money);
        mTvBuyMoney.setOnClickListener(this);
        mTopLl = (LinearLayout) findViewById(R.id.ll_top);
        mBottomLl = (LinearLayout) findViewById(R.id.ll_bottom);

        // The dialog is created once here and reused; showing it from onClick is the half-public
        // share path.
        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener()
        {
            @Override
            public void onOkClick(View v)
            {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick()
            {
            }
        });
        // 隐藏购买按钮
        if (ishideBuy)
        {
            // The top block's layout params are RelativeLayout params. Its margins are set to zero
            // so no margin remains once the bottom bar is gone.
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mTopLl.getLayoutParams();
            topParams.setMargins(0, 0, 0, 0);
            mTopLl.setLayoutParams(topParams);
            mBottomLl.setVisibility(View.GONE);
        }
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener()
        {
            @Override
            public void onLookClick()
            {
                Intent intent = new Intent(PayLiveLectureActivity.this, OrderDetailActivity.class);
                // mIsSend is read when the button is pressed, so it reflects the checkOrder call
                // that made the dialog appear.
                if (mIsSend)
                {
                    intent.putExtra("type", 4);
                }
                else
                {
                    intent.putExtra("type", 1);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the display name of mCircleId in mCircleList and stops at the first match. If
     * nothing matches, mCircleName keeps its previous value, which starts as an empty string. A
     * new share window is built on every call with the current title, teacher, join count, cover
     * URL, lecture id, circle and start time, then shown at the bottom centre of the screen.
     */
    private void showWxShareWindow(View parent)
    {
        if (mCircleList != null && mCircleList.size() > 0)
        {
            for (int i = 0; i < mCircleList.size(); i++)
            {
                if (mCircleId == mCircleList.get(i).getId())
                {
                    mCircleName = mCircleList.get(i).getName();
                    break;
                }
            }
        }
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(3);
        mWxShareWindow.setShareData(mLectureTitle, mTeacherName, mJoinNumber, "-1"
                , StringUtils.getFullUrl(mLectureCoverUrl), mLectureId, mCircleId, 2, mLiveStartTime, mCircleName);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Asks the server whether an order already exists for this lecture. If one does, the server
     * returns order data, its id is kept and the dialog is shown. Otherwise the method opens
     * OtherOrderActivity with all lecture and price data. The gift case adds isGive=1 to the
     * request and state 2 to the intent; a plain purchase uses state 1.
     */
    private void checkOrder(final boolean isSend)
    {
        final HashMap<String, String> params = new HashMap<>();
        // The guard is checked before any state changes; it is cleared at the end of the response
        // listener and in the error listener, so a failure does not lock the buttons.
        if (mIsCheckOrdering)
        {
            return;
        }
        else
        {
            mIsCheckOrdering = true;
        }
        params.put("access_token", mAccessToken);
        params.put("itemId", mLectureId);
        // itemType 1 is the value this file uses for lectures; checkTrade sends 2 for topics.
        params.put("itemType", String.valueOf(1));
        // 直播圈
        params.put("circleId", String.valueOf(mCircleId));
        if (isSend)
            params.put("isGive", "1");
        mIsSend = isSend;

        StringJsonObjectRequest<OrderDetail> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showErrorNet(PayLiveLectureActivity.this);
                        mIsCheckOrdering = false;
                    }
                },
                new StringJsonObjectRequest.Listener<OrderDetail>()
                {
                    @Override
                    public void onResponse(ObjectResult<OrderDetail> result)
                    {
                        boolean isSuccess = Result.defaultParser(PayLiveLectureActivity.this, result, true);
                        // The else branch is taken both when parsing fails and when the data is
                        // null, so any response that is not a found order leads to the order
                        // screen.
                        if (isSuccess && result.getData() != null)
                        {
                            mOrderId = result.getData().getOrderId();
                            mDialog.showDialog();
                        }
                        else
                        {
                            Intent intent = new Intent(PayLiveLectureActivity.this, OtherOrderActivity.class);
                            intent.putExtra("logo", mLectureCoverUrl);
                            intent.putExtra("name", mLectureTitle);
                            intent.putExtra("lectureDesc", mLectureDesc);
                            intent.putExtra("lectureId", mLectureId);
                            intent.putExtra("liveId", mCurLiveId);
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("startTime", mLectureStartTime);
                            intent.putExtra("goodsId", mGoodsId);
                            intent.putExtra("lectureState", mLectureState);
                            intent.putExtra("price", mPrice);
                            intent.putExtra("promotionPrice", mPromotionPrice);
                            intent.putExtra("type", 1);
                            if (isSend)
                            {
                                intent.putExtra("state", 2);
                            }
                            else
                            {
                                intent.putExtra("state", 1);
                            }
                            intent.putExtra("hideCircle", mIsHideCircle);
                            intent.putExtra("hideAll", mIsHideAll);
                            startActivity(intent);
                        }
                        mIsCheckOrdering = false;
                    }
                }, OrderDetail.class, params);
        addDefaultRequest(request);
    }

    // 获取讲座详情--讲座标题以及图片和讲座描述
    private void getLectureInfo()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<SharedJumpInfo>()
                {
                    @Override
                    public void onResponse(ObjectResult<SharedJumpInfo> result)
                    {
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        SharedJumpInfo data = result.getData();
                        if (isSuccess && data != null)
                        {
                            mLectureTitle = data.getName();
                            mLectureDesc = data.getDescription();
                            mLectureCoverUrl = data.getUrl();

                            mTitleTv.setText(mLectureTitle);
                            mLectureNameTv.setText(mLectureTitle);
                            String cover = StringUtils.getFullUrl(mLectureCoverUrl);
                            // StringUtils.getFullUrl turns the stored cover path into the URL that
                            // ImageLoader loads, matching the way initValue and the share window
                            // use it.
                            ImageLoader.getInstance().displayImage(cover, mLectureCoverIv);
                        }
                    }
                }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    // 获取直播的相关信息
    private void getLiveInfo()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<LiveInfo> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showToast(PayLiveLectureActivity.this, R.string.get_resources_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<LiveInfo>()
                {
                    @Override
                    public void onResponse(ObjectResult<LiveInfo> result)
                    {
                        boolean isSuccess = Result.defaultParser(PayLiveLectureActivity.this, result, true);
                        try
                        {
                            if (isSuccess && result.getData() != null)
                            {
                                // state 6: 讲座已超时
                                if (result.getData().getExample().getState() == 6)
                                {
                                    ToastUtil.showToast(mContext, "讲座已超时！");
                                    finish();
                                }
                                // 获取关联主题
                                loadThemes();
                                // 保存数据
                                mGoodsId = result.getData().getExample().getGoodsId();
                                mTeacherName = result.getData().getLectureforLive().getUsername();
                                mJoinNumber = (int) result.getData().getExample().getJoinNum();
                                mLiveStartTime = result.getData().getExample().getStartTime();
                                mCircleList = result.getData().getCircleList();
                                initValue(result.getData());
                                // Set last, so an exception inside initValue leaves buying and
                                // gifting blocked.
                                isGetInfoSuccess = true;
                            }
                            else if (result.getResultCode() == Result.CODE_ERROE)
                            {
                                finish();
                            }
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                            finish();
                            ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                        }
                    }
                }, LiveInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * 讲座数据赋值
     *
     * @param data
     */
    private void initValue(LiveInfo data)
    {
        if (!TextUtils.isEmpty(mLectureTitle))
        {
            mTitleTv.setText(mLectureTitle);
            mLectureNameTv.setText(mLectureTitle);
        }
        if (!TextUtils.isEmpty(mLectureCoverUrl))
        {
            String cover = StringUtils.getFullUrl(mLectureCoverUrl);
            ImageLoader.getInstance().displayImage(cover, mLectureCoverIv);
        }
        mPublicFlag = data.getExample().getPublicFlag();
        mSearchFlag = data.getExample().getSearchFlag();
        mSaleInfoTv.setText(data.getExample().getComment());
        // The visible participant count uses nowNum, while mJoinNumber for sharing comes from
        // joinNum.
        mJoinLikeNumTv.setText(data.getExample().getNowNum() + "  人参与  |  "
                + data.getExample().getPraisepoint() + "  人喜欢");
        mLiveStartTimeTv.setText("直播时间： "
                + TimeUtils.fff_long_2_str(data.getExample().getStartTime()));
        if (!TextUtils.isEmpty(data.getExample().getGoodsInfo()))
            mLectureInfoWv.loadDataWithBaseURL(null, data.getExample().getGoodsInfo(), "text/html", "utf-8", null);
        else
            mLectureInfoWv.loadDataWithBaseURL(null, mLectureDesc, "text/html", "utf-8", null);
        AvatarHelper.getInstance().displayAvatar(String.valueOf(data.getExample().getUserId()),
                mAvatarImgCiv, true);
        if (!TextUtils.isEmpty(data.getLectureforLive().getUsername()))
        {
            String teacherName = "";
            // A username that StringUtils recognises as a mobile number is shown through
            // changeMobileNumber instead of as is; an empty username leaves the view unchanged.
            if (StringUtils.isMobileNumber(data.getLectureforLive().getUsername()))
                teacherName = StringUtils.changeMobileNumber(data.getLectureforLive().getUsername());
            else
                teacherName = data.getLectureforLive().getUsername();
            mTeacherTruenameTv.setText(teacherName);
        }
        // The verified badge shows only for identityCheckFlag 1; any other value hides it.
        if (data.getLectureforLive().getIdentityCheckFlag() == 1)
            mApproveUserIv.setVisibility(View.VISIBLE);
        else
            mApproveUserIv.setVisibility(View.GONE);
        mTeacherInfoWv.loadDataWithBaseURL(null, data.getLectureforLive().getIntroduce(), "text/html", "utf-8", null);
        // A local copy, shared by the adapter and the click handler, so positions tapped in the
        // list index the same items the adapter shows.
        final ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<>();
        if (data.getCircleList() != null)
            circleList.addAll(data.getCircleList());
        if (circleList.size() > 0)
        {
            if (mIsHideCircle || mIsHideAll)
            {
                mBelongCircleLl.setVisibility(View.GONE);
            }
            else
            {
                mBelongCircleLl.setVisibility(View.VISIBLE);
                final BelongCircleAdapter circlesAdapter = new BelongCircleAdapter(this, circleList);
                mBelongCirclesLv.setAdapter(circlesAdapter);
                mBelongCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // When activityJA already holds two or more entries it is left unchanged
                        // and the circle simply opens.
                        int requestCircleId = circleList.get(position).getId();
                        JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                        // activityJA中不足两项时，重新记录讲座和圈层
                        if (activityJA.size() < 2)
                        {
                            activityJA.clear();
                            // 1)存入当前进入的讲座
                            JSONObject lectureJO = new JSONObject();
                            // Each entry is a one-key object whose key is the id and whose value
                            // names its type; onDestroy removes entries by the same liveId pair.
                            lectureJO.put(mCurLiveId, "liveId");
                            activityJA.add(lectureJO);

                            JSONObject circleJO = new JSONObject();
                            circleJO.put(String.valueOf(requestCircleId), "circleId");
                            activityJA.add(circleJO);
                        }
                        startActivity(new Intent(PayLiveLectureActivity.this,
                                LearningCircleDetailActivity.class).putExtra("circleId", requestCircleId));
                    }
                });
            }
        }
        else
        {
            mBelongCircleLl.setVisibility(View.GONE);
        }
        // 是否已经收藏
        mFavoriteFlag = data.isFavoriteflag();
        if (mFavoriteFlag)
        {
            mFavoriteIv.setImageResource(R.drawable.self_favorite);
        }
        else
        {
            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
        }
        // Buy text priority: a promotion price above 0 wins. Next, an old price above 0 shows the
        // old price struck through with the current price in red. Otherwise the plain price is
        // shown. For example, promotion 0, old 99 and price 49 take the middle branch.
        mPrice = data.getExample().getPrice();
        mPromotionPrice = data.getExample().getPromotionPrice();
        if (mPromotionPrice > 0)
        {
            mTvBuyMoney.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPromotionPrice)));
        }
        else if (data.getExample().getOldPrice() > 0)
        {
            // The text is built from fixed pieces so the span offsets below depend only on the
            // formatted old price length.
            String test = "立即购买" + " ¥" + StringUtils.getKeepTwoDecimals(data.getExample().getOldPrice()) + "  ¥" + StringUtils.getKeepTwoDecimals(data.getExample().getPrice());
            SpannableString sp = new SpannableString(test);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // The end index is 7 plus the length of the formatted old price. With old price 99.00
            // and price 49.00 the text is "立即购买 ¥99.00  ¥49.00": the
            // strikethrough covers indices 5 to 11 ("¥99.00 ") and the red span covers index 12 to
            // the end (" ¥49.00"). The offsets assume the fixed four-character prefix and one
            // space before the first ¥.
            sp.setSpan(new StrikethroughSpan(), 5, 7 + String.valueOf(StringUtils.getKeepTwoDecimals(data.getExample().getOldPrice())).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(span, 7 + String.valueOf(StringUtils.getKeepTwoDecimals(data.getExample().getOldPrice())).length(), test.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvBuyMoney.setText(sp);
        }
        else
        {
            mTvBuyMoney.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPrice)));
        }
    }

    // 获取关联的主题列表
    private void loadThemes()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<Topic> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_OF_THEME,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showErrorNet(PayLiveLectureActivity.this);
                    }
                },
                new StringJsonArrayRequest.Listener<Topic>()
                {
                    @Override
                    public void onResponse(ArrayResult<Topic> result)
                    {
                        boolean isSuccess = Result.defaultParser(PayLiveLectureActivity.this, result, true);
                        if (isSuccess && result.getData() != null && result.getData().size() > 0 && !mIsHideAll)
                        {
                            // 关联主题展示
                            mBelongTopicLl.setVisibility(View.VISIBLE);
                            // Copied into a final local list so the click listener can index the
                            // same items the adapter shows.
                            final ArrayList<Topic> topics = new ArrayList<>();
                            topics.addAll(result.getData());
                            final BelongTopicAdapter belongTopicAdapter = new BelongTopicAdapter(
                                    PayLiveLectureActivity.this, topics);
                            mBelongTopicsLv.setAdapter(belongTopicAdapter);
                            mBelongTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // Opening a topic always goes through checkTrade, which
                                    // decides which topic screen to start.
                                    checkTrade(topics.get(position));
                                }
                            });
                        }
                    }
                }, Topic.class, params);
        addDefaultRequest(request);
    }

    // 检查该主题是否是免费主题或者我购买过
    private void checkTrade(final Topic topic)
    {
        if (mIsChecking)
        {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        else
        {
            mIsChecking = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(topic.getId()));
        params.put("itemType", String.valueOf(2));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>()
                {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result)
                    {
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        // Cleared before the branches, so both a failed parse and a successful
                        // navigation release the guard.
                        mIsChecking = false;
                        if (isSuccess)
                        {
                            // 将该主题的id存入activityJA中
                            JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                            // activityJA中不足两项时，重新记录讲座和主题
                            if (activityJA.size() < 2)
                            {
                                activityJA.clear();
                                // 1)存入当前讲座和进入的主题
                                JSONObject lectureJO = new JSONObject();
                                lectureJO.put(mCurLiveId, "liveId");
                                activityJA.add(lectureJO);

                                JSONObject themeJO = new JSONObject();
                                themeJO.put(String.valueOf(topic.getId()), "topicId");
                                activityJA.add(themeJO);
                            }
                            else
                            {
                                // 2）检查是否回到之前浏览过的主题，如果是，关闭多余的中间的页面
                                JSONObject themeJO = new JSONObject();
                                themeJO.put(String.valueOf(topic.getId()), "topicId");
                                // Looks for an earlier entry equal to a fresh {topicId} object.
                                // Example: the trail is [{L:liveId},{5:topicId},{9:topicId}] and
                                // topic 5 is reopened. The match is at i=1. The inner loop runs
                                // only for j=2, so lastStr becomes the topic 9 entry's JSON and
                                // that entry is removed. The broadcast then carries lastStr, this
                                // page finishes and no new screen opens. If the match is the last
                                // entry, nothing is removed and lastStr stays empty.
                                for (int i = 0; i < activityJA.size(); i++)
                                {
                                    // 判断前面用过包含此主题
                                    if (activityJA.get(i).equals(themeJO))
                                    {
                                        // 若前面用过此主题   则从后往前删除删除activityList中的元素  直到到要关闭到主题
                                        String lastStr = "";
                                        for (int j = activityJA.size() - 1; j > i; j--)
                                        {
                                            if (j == i + 1)
                                            {
                                                lastStr = ((JSONObject) activityJA.get(j)).toString();
                                            }
                                            activityJA.remove(j);
                                        }
                                        // 通知关闭中间的页面
                                        Intent intent = new Intent("action.finish.topic.activity");
                                        intent.putExtra("circleStr", lastStr);
                                        sendBroadcast(intent);
                                        finish();
                                        return;
                                    }
                                }

                                // 3)如果没有遇到同个主题, 则将当前主题加入activityJA中
                                activityJA.add(themeJO);
                            }

                            Intent intent;
                            // A true result opens PayThemeActivity with circles hidden. A false
                            // result opens TopicDetailActivity for themeType 0 and
                            // DefaultTopicDetailActivity for any other type. All three get the
                            // same circle, topic, exit and search extras below.
                            if (result.getData())
                            {
                                intent = new Intent(mContext, PayThemeActivity.class);
                                intent.putExtra("hideCircle", true);
                                intent.putExtra("themeType", topic.getThemeType());
                            }
                            else if (topic.getThemeType() == 0)
                            {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            }
                            else
                            {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                            intent.putExtra("circleId", topic.getCircleId());
                            intent.putExtra("topicId", String.valueOf(topic.getId()));
                            intent.putExtra("exitFlag", topic.getExitFlag());
                            intent.putExtra("searchFlag", topic.getSearchFlag());
                            startActivity(intent);
                        }
                    }
                }, Boolean.class, params);
        addDefaultRequest(request);
    }

    // 添加到我的收藏
    private void addFavorite()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ADD_FAVORITE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showToast(mContext, R.string.favorite_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>()
                {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result)
                    {
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        if (isSuccess)
                        {
                            ToastUtil.showToast(mContext, R.string.success_favorite);
                            mFavoriteFlag = true;
                            mFavoriteIv.setImageResource(R.drawable.self_favorite);
                        }
                    }
                }, Boolean.class, params);
        addDefaultRequest(request);
    }

    // 取消收藏
    private void deleteFavorite()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveIds", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_FAVORITE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>()
                {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result)
                    {
                        boolean isSuccess = Result.defaultParser(mContext, result, true);
                        if (isSuccess)
                        {
                            ToastUtil.showToast(mContext, R.string.cancel_favorite);
                            mFavoriteFlag = false;
                            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
                        }
                    }
                }, Boolean.class, params);
        addDefaultRequest(request);
    }
}
