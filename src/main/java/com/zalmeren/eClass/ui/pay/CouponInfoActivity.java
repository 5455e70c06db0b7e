/*
 * Shows one coupon template's details and its paged coupon codes, and lets the user open the
 * product the coupons apply to, copy selected codes to the clipboard, or share one code. onCreate
 * reads the template and circle IDs, builds the views and starts getCouponInfo. The first reply
 * fills the header through initValue and stores mGoodInfo, which checkTrade, the copy action and
 * the share window read later. Each reply adds rows to mVoucherList, the same list the adapter
 * displays, and the adapter reports selections and share taps back through onChoose,
 * onCancelChoose and onShare. Two flags allow only one list request and one trade check in flight
 * at a time.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyCouponAdapter;
import com.zalmeren.eClass.bean.Voucher;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.xListView.PullUpXListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click handler, load-more listener and coupon adapter listener, so every user
 * event on this screen lands in this class.
 */
public class CouponInfoActivity extends BaseActivity implements View.OnClickListener, PullUpXListView.IXListViewListener, MyCouponAdapter.MyCouponAdapterListener {
    private LinearLayout mReturnBtn; // 返回按钮
    private TextView mTitle; // 标题
    private PullUpXListView mCouponsLv; // 优惠券列表
    private TextView mCopyCouponTv; // 复制多张优惠券
    private LinearLayout mOperateLl; // 底部操作布局
    private TextView mCancelTv; // 取消复制
    private TextView mCopyTv; // 复制优惠券
    /**
     * Header row inflated once and added to the list; it holds the product icons, name, counts and
     * the copy-many button.
     */
    private View mHeaderView;
    private RelativeLayout mInfoRl;
    private ImageView mLectureThemeIconIv; // 课程/专题 图标
    private CircleImageView mCircleIconIv; // 学习圈图标
    private TextView mCouponNameTv; // 优惠券名称
    private TextView mCouponNumTv; // 优惠券数量
    /**
     * Layout params reused for the list when entering and leaving copy mode; only the bottom
     * margin changes.
     */
    private LinearLayout.LayoutParams mParams;
    private String mCouponName; // 优惠券信息
    private MyCouponAdapter<Voucher.ListBean> mMyCouponAdapter;
    /**
     * Created in onCreate on the main thread, so the delayed load-more work runs there too.
     */
    private Handler mLoadHandler;
    /**
     * Next page index to request; it starts at 1 and only moves on after a non-empty page, so a
     * failed or empty reply leaves the same page to be asked for again.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoadingDate = false; // 是否正在加载
    /**
     * True until the first accepted reply with data; only that reply can bind the header from the
     * good info.
     */
    private boolean isLoadFirst = true;
    private String mTempletId; // 优惠券模板ID
    private List<Voucher.ListBean> mVoucherList; // 优惠券列表
    private ClipboardManager cm; // 系统剪切板
    private ClipData mClipData; // 剪切板复制内容
    private List<String> mCouponIds; // 复制的优惠券ID
    /**
     * Product the template applies to, taken from the first reply; it is null until then, and
     * checkTrade does nothing while it is null.
     */
    private Voucher.GoodBean mGoodInfo;
    /**
     * Set while a trade check is in flight; both the error listener and the response listener
     * clear it.
     */
    private boolean mIsChecking = false;
    /**
     * Type label placed in the header line of the copied text; set in initValue.
     */
    private String mTypeName;
    private WxShareWindow mWxShareWindow;
    /**
     * Circle ID passed in by the caller, 0 when absent; forwarded to the lecture screens and to
     * the share window.
     */
    private int mCircleId;

    /**
     * Asks the server about the item, then opens a screen chosen by item type: 3 opens the circle
     * detail, 2 a theme screen, 1 a lecture screen. For types 2 and 1, a true reply picks the paid
     * screen with hideBuy set and a false reply picks the plain screen. A second tap while a check
     * is running only shows a toast.
     */
    private void checkTrade() {
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        if (mGoodInfo == null) {
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(mGoodInfo.getItemId()));
        params.put("itemType", String.valueOf(mGoodInfo.getItemType()));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(CouponInfoActivity.this);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        // Nothing opens unless the shared parser accepts the result; the checking
                        // flag is still cleared below either way.
                        if (Result.defaultParser(CouponInfoActivity.this, result, true)) {
                            if (mGoodInfo.getItemType() == 3) {
                                Intent intent = new Intent(CouponInfoActivity.this, LearningCircleDetailActivity.class);
                                intent.putExtra("circleId", mGoodInfo.getItemId());
                                intent.putExtra("hideBuy", true);
                                startActivity(intent);
                            } else if (mGoodInfo.getItemType() == 2) {
                                Intent intent;
                                // The reply's Boolean decides paid versus plain; on the plain
                                // path, themeType 0 selects TopicDetailActivity and any other
                                // value selects DefaultTopicDetailActivity.
                                if (result.getData()) {
                                    intent = new Intent(CouponInfoActivity.this, PayThemeActivity.class);
                                    intent.putExtra("hideBuy", true);
                                    intent.putExtra("themeType", mGoodInfo.getThemeType());
                                } else {
                                    if (mGoodInfo.getThemeType() == 0) {
                                        intent = new Intent(CouponInfoActivity.this, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(CouponInfoActivity.this, DefaultTopicDetailActivity.class);
                                    }
                                }
                                intent.putExtra("topicId", String.valueOf(mGoodInfo.getItemId()));
                                intent.putExtra("exitFlag", mGoodInfo.getExitFlag()); // 退学标志
                                intent.putExtra("searchFlag", mGoodInfo.getSearchenable()); // 搜索标志
                                // The good info's own circle ID is added only when positive, while
                                // the lecture branches always pass the caller's mCircleId.
                                if (mGoodInfo.getCircleId() > 0) {
                                    intent.putExtra("circleId", mGoodInfo.getCircleId());
                                }
                                startActivity(intent);
                            } else if (mGoodInfo.getItemType() == 1) {
                                // State 1 is handled as a self-learning lecture; any other state
                                // as a live lecture, which also receives a formatted start time
                                // and the state itself.
                                if (mGoodInfo.getState() == 1) {
                                    Intent intent;
                                    if (result.getData()) {
                                        intent = new Intent(CouponInfoActivity.this, PaySelfLearningActivity.class);
                                        intent.putExtra("hideBuy", true);
                                    } else {
                                        intent = new Intent(CouponInfoActivity.this, SelfLearningActivity.class);
                                    }
                                    intent.putExtra("lectureId", String.valueOf(mGoodInfo.getItemId()));
                                    intent.putExtra("liveId", String.valueOf(mGoodInfo.getLiveId()));
                                    intent.putExtra("lectureTitle", mGoodInfo.getName());
                                    intent.putExtra("lectureDesc", mGoodInfo.getDescription());
                                    intent.putExtra("lectureCoverUrl", mGoodInfo.getUrl());
                                    intent.putExtra("circleId", mCircleId);
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    if (result.getData()) {
                                        intent = new Intent(CouponInfoActivity.this, PayLiveLectureActivity.class);
                                        intent.putExtra("hideBuy", true);
                                    } else {
                                        intent = new Intent(CouponInfoActivity.this, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", String.valueOf(mGoodInfo.getItemId()));
                                    intent.putExtra("liveId", String.valueOf(mGoodInfo.getLiveId()));
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(mGoodInfo.getLiveStartTime()));
                                    intent.putExtra("lectureTitle", mGoodInfo.getName());
                                    intent.putExtra("lectureDesc", mGoodInfo.getDescription());
                                    intent.putExtra("lectureCoverUrl", mGoodInfo.getUrl());
                                    intent.putExtra("state", mGoodInfo.getState());
                                    intent.putExtra("circleId", mCircleId);
                                    startActivity(intent);
                                }
                            }
                        }
                        // Reached on every response, accepted or not, so a later tap can run the
                        // check again.
                        mIsChecking = false;
                    }
                }, Boolean.class,
                params);
        addDefaultRequest(request);
    }

    /**
     * Requests one page of coupons for the template: PAGE_SIZE rows starting at page mStartPageNo.
     * A call made while a request is running returns at once, so overlapping load-more triggers
     * cannot fetch the same page twice.
     */
    private void getCouponInfo() {
        if (mIsLoadingDate) {
            return;
        }
        mIsLoadingDate = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(mTempletId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonObjectRequest<Voucher> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().SELECT_COUPON_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsLoadingDate = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Voucher>() {
                    @Override
                    public void onResponse(ObjectResult<Voucher> result) {
                        // A null result shows a data error and releases the loading flag so that a
                        // later load-more can retry.
                        if (result == null) {
                            ToastUtil.showErrorData(CouponInfoActivity.this);
                            mIsLoadingDate = false;
                            return;
                        }
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null) {
                                if (result.getData().getGood() != null && isLoadFirst) {
                                    mGoodInfo = result.getData().getGood();
                                    // 初始化数据
                                    initValue(mGoodInfo);
                                }
                                // Cleared after the first accepted reply even when it carries no
                                // good info, so the header is never bound from a later page.
                                isLoadFirst = false;
                                if (result.getData().getList() != null && result.getData().getList().size() > 0) { // 优惠券信息
                                    List<Voucher.ListBean> voucherList = result.getData().getList();
                                    mCouponsLv.setVisibility(View.VISIBLE);
                                    // Page 1 replaces the list contents; later pages append to the
                                    // same list object the adapter shows.
                                    if (mStartPageNo == 1) {
                                        mVoucherList.clear();
                                    }
                                    mVoucherList.addAll(voucherList);
                                    mMyCouponAdapter.setCouponTitle(mCouponName);
                                    mMyCouponAdapter.notifyDataSetChanged();
                                    // A short page marks the end: for example, if PAGE_SIZE is 10,
                                    // a page of 7 rows sets the no-more-data footer, while a full
                                    // page of 10 keeps the normal hint.
                                    if (voucherList.size() < HomeFragment.PAGE_SIZE) {
                                        mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    } else {
                                        mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    }
                                    // Advanced only after a non-empty page; an empty list leaves
                                    // both the index and the footer unchanged.
                                    mStartPageNo++;
                                }
                            } else {
                                // A reply with no data object at all is treated as the end of the
                                // list.
                                mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                        }
                        mIsLoadingDate = false;
                    }
                }, Voucher.class,
                params);
        addDefaultRequest(request);
    }

    /**
     * Builds the speaker line for share text: the fixed prefix, then user name, job and workplace,
     * each skipped when empty, with job and workplace preceded by a tab. For example, name A, an
     * empty job and workplace B give the prefix, A, a tab, then B. Reads mGoodInfo, so it must be
     * set first.
     */
    private String getTearchInfo() {
        String tearchInfo = "主讲人：";
        if (!TextUtils.isEmpty(mGoodInfo.getUserName())) {
            tearchInfo += mGoodInfo.getUserName();
        }
        if (!TextUtils.isEmpty(mGoodInfo.getJobName())) {
            tearchInfo += "\t" + mGoodInfo.getJobName();
        }
        if (!TextUtils.isEmpty(mGoodInfo.getWorkName())) {
            tearchInfo += "\t" + mGoodInfo.getWorkName();
        }
        return tearchInfo;
    }

    /**
     * Fills the header from the good info and sets mCouponName and mTypeName by item type: 3 is a
     * circle and uses the round icon, 2 is a theme, and anything else is a lecture. Only the icon
     * view for the chosen kind is made visible.
     */
    private void initValue(Voucher.GoodBean item) {
        if (item.getItemType() == 3) {
            mCircleIconIv.setVisibility(View.VISIBLE);
            mCouponName = getString(R.string.circle_order) + item.getName();
            mTypeName = getString(R.string.circle_vip);
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(item.getUrl()), mCircleIconIv);
        } else {
            if (item.getItemType() == 2) {
                mCouponName = getString(R.string.theme_order) + item.getName();
                mTypeName = getString(R.string.title_topic);
            } else {
                mCouponName = getString(R.string.lecture_order) + item.getName();
                mTypeName = getString(R.string.lecture);
            }
            mLectureThemeIconIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(item.getUrl()), mLectureThemeIconIv);
        }
        mCouponNameTv.setText(item.getName());
        // The ticket_num format receives the maximum count first and the current count second.
        mCouponNumTv.setText(String.format(mContext.getResources().getString(R.string.ticket_num), item.getMaxNum(), item.getNowNum()));
    }

    /**
     * Looks up the views, wires the listeners and attaches the adapter to mVoucherList, so
     * onCreate must create that list before calling here. The header is added to the list before
     * the adapter is set.
     */
    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.voucher);
        mCouponsLv = (PullUpXListView) findViewById(R.id.lv_coupons);
        // Inflating only when null keeps a single header instance if this method runs again.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_info_header, null);
        }
        mCouponsLv.addHeaderView(mHeaderView);
        mInfoRl = (RelativeLayout) mHeaderView.findViewById(R.id.rl_coupon_info);
        mInfoRl.setOnClickListener(this);
        mLectureThemeIconIv = (ImageView) mHeaderView.findViewById(R.id.iv_lecture_theme_icon);
        mCircleIconIv = (CircleImageView) mHeaderView.findViewById(R.id.iv_circle_icon);
        mCouponNameTv = (TextView) mHeaderView.findViewById(R.id.tv_coupon_name);
        mCouponNumTv = (TextView) mHeaderView.findViewById(R.id.tv_coupon_info_num);
        mCopyCouponTv = (TextView) mHeaderView.findViewById(R.id.tv_copy_ticket);
        mCopyCouponTv.setOnClickListener(this);
        mOperateLl = (LinearLayout) findViewById(R.id.ll_bottom_operation);
        mCancelTv = (TextView) findViewById(R.id.tv_coupon_info_cancel);
        mCancelTv.setOnClickListener(this);
        mCopyTv = (TextView) findViewById(R.id.tv_coupon_info_copy);
        mCopyTv.setOnClickListener(this);
        mMyCouponAdapter = new MyCouponAdapter<>(mContext, mVoucherList);
        mMyCouponAdapter.setMyCouponAdapterListener(this);
        mCouponsLv.setAdapter(mMyCouponAdapter);
        // Enables pull-up loading, which reaches onLoadMore through the listener set on the next
        // line.
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);

        mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a title and body for the share window from the item type, then opens the window at
     * the bottom centre of the screen with the chosen coupon ID and mCircleId.
     */
    private void showWxShareWindow(View parent, String couponId) {
        String shareTitle = "";
        String shareContent = "";
        if (mGoodInfo.getItemType() == 3) {
            shareTitle = "“" + mGoodInfo.getName() + "”" + getString(R.string.circle_coupon_share_title);
            // Duration is read as a unit letter followed by a number: "y1" gives 1年, "m6" gives
            // 6个月, and any other first letter is read as days, so "d30" gives 30天.
            if (!TextUtils.isEmpty(mGoodInfo.getDuration())) {
                if (mGoodInfo.getDuration().substring(0, 1).equals("y")) {
                    shareContent = mGoodInfo.getDuration().substring(1) + "年";
                } else if (mGoodInfo.getDuration().substring(0, 1).equals("m")) {
                    shareContent = mGoodInfo.getDuration().substring(1) + "个月";
                } else {
                    shareContent = mGoodInfo.getDuration().substring(1) + "天";
                }
            }
            // The validity prefix is added even when the duration is empty, leaving the prefix
            // alone as the body.
            shareContent = "会员有效期：" + shareContent;
        } else if (mGoodInfo.getItemType() == 2) {
            shareContent = "内含" + mGoodInfo.getLectureNum() + "个精品讲座";
            shareTitle = "“" + mGoodInfo.getName() + "”" + getString(R.string.theme_coupon_share_title);
        } else if (mGoodInfo.getItemType() == 1) {
            // State 1 shares the speaker line alone; other states put the live start time on the
            // first line and the speaker line below it.
            if (mGoodInfo.getState() == 1) {
                shareContent = getTearchInfo();
                shareTitle = "“" + mGoodInfo.getName() + "”" + getString(R.string.self_lecture_coupon_share_title);
            } else {
                shareContent = "直播时间：" + DateFormatUtil.getLivingStartTime(mGoodInfo.getLiveStartTime())
                        + "\n" + getTearchInfo();
                shareTitle = "“" + mGoodInfo.getName() + "”" + getString(R.string.live_lecture_coupon_share_title);
            }
        }
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareCoupon(shareTitle, shareContent, couponId, mCircleId);
        mWxShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reads the extras, then creates the lists and the clipboard handle before initView uses them,
     * and finally starts the first page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        mTempletId = getIntent().getStringExtra("templetId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLoadHandler = new Handler();
        mVoucherList = new ArrayList<>();
        mCouponIds = new ArrayList<>();
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        getCouponInfo();
    }

    /**
     * Waits one second before loading the next page. The list's refresh and load-more indicators
     * are stopped right after the request is queued, not when its reply arrives.
     */
    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCouponInfo();
                mCouponsLv.stopRefresh();
                mCouponsLv.stopLoadMore();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left: // 返回
                finish();
                break;
            case R.id.rl_coupon_info:
                checkTrade();
                break;
            case R.id.tv_copy_ticket: // 复制多张优惠券
                // Copy mode shows the bottom bar and gives the list a 50dp bottom margin so the
                // bar does not cover the last rows.
                mOperateLl.setVisibility(View.VISIBLE);
                mMyCouponAdapter.setCopyMore(true);
                mParams.setMargins(0, 0, 0, DisplayUtil.dip2px(mContext, 50));
                mCouponsLv.setLayoutParams(mParams);
                break;
            case R.id.tv_coupon_info_cancel: // 取消复制
                // 清空已选择的数据
                if (mCouponIds.size() > 0) {
                    mCouponIds.clear();
                    for (int i = 0; i < mVoucherList.size(); i++) {
                        mVoucherList.get(i).setIsChoose(false);
                    }
                }
                mOperateLl.setVisibility(View.GONE);
                mMyCouponAdapter.setCopyMore(false);
                mParams.setMargins(0, 0, 0, 0);
                mCouponsLv.setLayoutParams(mParams);
                break;
            case R.id.tv_coupon_info_copy: // 复制优惠券
                if (mCouponIds.size() > 0) {
                    // Builds the clipboard text: a header line with the product name and type
                    // label, one selected code per line in the order the codes were chosen, then a
                    // count line. Two selected codes give four lines in all.
                    String copyCouponInfo = "“" + mGoodInfo.getName() + "”" + mTypeName + "兑换码\n";
                    for (int i = 0; i < mCouponIds.size(); i++) {
                        copyCouponInfo += mCouponIds.get(i) + "\n";
                    }
                    String remark = "共批量复制" + mCouponIds.size() + "个兑换码";
                    mClipData = ClipData.newPlainText("Label", copyCouponInfo + remark);
                    cm.setPrimaryClip(mClipData);
                    ToastUtil.showToast(mContext, "复制成功!" + "已将券码复制到粘贴板");
                } else {
                    ToastUtil.showToast(mContext, "请选择复制内容！");
                }
                break;
        }
    }

    @Override // 选择一张优惠券
    public void onChoose(int chooseItem) {
        // Adds the chosen row's coupon ID, so the order of taps becomes the order of codes in the
        // copied text.
        mCouponIds.add(mVoucherList.get(chooseItem).getCouponId());
    }

    @Override // 取消选择
    public void onCancelChoose(int cancelItem) {
        // Removes the first ID equal to this row's, keeping the list in step with the rows still
        // selected.
        mCouponIds.remove(mVoucherList.get(cancelItem).getCouponId());
    }

    @Override
    public void onShare(View v, int sharePosition) {
        // Opens the share window anchored to the tapped view for that row's coupon.
        showWxShareWindow(v, String.valueOf(mVoucherList.get(sharePosition).getCouponId()));
    }
}
