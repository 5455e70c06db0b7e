/*
 * Shows a circle's coupons in a full-screen dialog anchored to the bottom. The list supports
 * paging and pull-to-refresh. The user can claim an unclaimed coupon, or tap a claimed one to jump
 * to where it can be spent. The caller's list is shown as page 1, and further pages of three are
 * fetched by loadCircleCoupons. Its response appends to that same list object, or replaces its
 * contents after a pull-down refresh. For claimed coupons of type 3, a lecture or theme info
 * request runs first, and its response picks the target screen in checkTrade. The shared
 * mIsLoadingDate flag keeps list requests from overlapping, and mLoadHandler delays refresh and
 * load-more by one second.
 */
package com.zalmeren.eClass.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponUseAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExclusiveCouponDialog extends OkHttpDialog implements XListView.IXListViewListener, CouponUseAdapter.CouponUseAdapterListener, View.OnTouchListener {
    private Context mContext;
    /**
     * Held by reference and also handed to the adapter; refresh clears this same object and loads
     * append to it.
     */
    private List<Coupon> mCoupons;
    private int mCircleId;
    /**
     * Only forwarded as the exitFlag extra when opening LearningTopicsActivity.
     */
    private int mExitFlag;
    /**
     * Only forwarded as the isShowFee extra when opening LearningTopicsActivity.
     */
    private boolean isShowFee;
    /**
     * Forwarded as the isInvalid extra to both list screens in jumpCoupon.
     */
    private boolean isInvalid;
    private String mAccessToken;
    private String mUserId;
    private CouponUseAdapter mCouponUseAdapter;
    private XListView mCouponsLv;
    private SimpleDateFormat mDateFormat;
    /**
     * One-based page sent as "index". initView moves it to 2 because the constructor's list counts
     * as page 1. Each non-empty successful load advances it, and onRefresh resets it to 1.
     */
    private int mStartPageNo = 1;
    /**
     * A page with fewer rows than this is taken to mean the server has no more data. For example,
     * 2 rows shows the no-more footer.
     */
    public static final int GET_COUPON_PAGE_SIZE = 3;
    /**
     * True while a list request is in flight; loadCircleCoupons returns at once while it is set.
     * Both the error path and every response clear it.
     */
    private boolean mIsLoadingDate = false;
    private boolean mIsDownUpdate = false;//下拉刷新
    /**
     * Created in onCreate; runs the delayed refresh and load-more tasks. dismiss empties it.
     */
    private Handler mLoadHandler;

    /**
     * Only stores the arguments; views are built in onCreate. coupons must be non-null, since
     * initView reads its size.
     */
    public ExclusiveCouponDialog(Context context, List<Coupon> coupons, int circleId, int exitFlag,
                                 boolean isShowFee, boolean isInvalid, String accessToken, String userId) {
        super(context);
        this.mContext = context;
        this.mCoupons = coupons;
        this.mCircleId = circleId;
        this.mExitFlag = exitFlag;
        this.isShowFee = isShowFee;
        this.isInvalid = isInvalid;
        this.mAccessToken = accessToken;
        this.mUserId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_coupon);
        // The handler and the formatter must exist before initView and any onLoad call uses them.
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touches on the outer frame reach onTouch, which closes the dialog on ACTION_DOWN.
        findViewById(R.id.fl_get_coupon_whole).setOnTouchListener(this);

        mCouponsLv = (XListView) findViewById(R.id.xlv_circle_coupon);
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);

        mCouponUseAdapter = new CouponUseAdapter(mContext, mCoupons);
        mCouponUseAdapter.setCouponUseAdapterListener(this);
        mCouponsLv.setAdapter(mCouponUseAdapter);
        mCouponUseAdapter.notifyDataSetChanged();
        // The footer depends on the initial page size. Two initial coupons give the no-more-data
        // hint; three or more give the normal hint.
        if (mCoupons.size() < GET_COUPON_PAGE_SIZE) {
            mCouponsLv.resetFooterContent(mContext.getString(R.string.xlistview_footer_hint_no_more_data));
        } else {
            mCouponsLv.resetFooterContent(mContext.getString(R.string.xlistview_footer_hint_normal));
        }
        mStartPageNo++;

        // Restores the label that onLoad saved under this preference key in an earlier refresh.
        String refreshTime = SPUtils.get("circle_get_coupon_time", "");
        if ((refreshTime != null) && !refreshTime.isEmpty()) {
            mCouponsLv.setRefreshTime(refreshTime);
        }
    }

    /**
     * Claims one coupon template. On a parsed success it marks the coupon as claimed and redraws
     * only its row, found by position. Network errors just show an error toast and leave the
     * coupon unchanged.
     */
    private void acceptCoupon(final Coupon coupon, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(coupon.getTempletId()));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().ACCEPT_COUPON, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, "领取成功！");
                    coupon.setGet(true);
                    mCouponUseAdapter.updataView(position, mCouponsLv, coupon);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Fetches one lecture and routes to its screen via checkTrade. The response's dataEx string
     * becomes isPay through Boolean.parseBoolean, so null or any text other than "true" (ignoring
     * case) means false.
     */
    private void getLectureInfo(int lectureId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(lectureId));
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<Find.Lecture.ClassifyListBean> request = new
                StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .GET_LECTURE_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // When data is null nothing opens. The dialog has already been dismissed by
                    // jumpCoupon at this point.
                    if (result.getData() != null) {
                        checkTrade(1, result.getData(), null, Boolean.parseBoolean(result
                                .getDataEx()));
                    }
                }
            }
        }, Find.Lecture.ClassifyListBean.class, params);
        addDefaultRequest(request);
    }

    /**
     * Same flow as getLectureInfo, but for a theme: it passes type 2 with the theme and a null
     * lecture.
     */
    private void getThemeInfo(int themeId, int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", String.valueOf(themeId));
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<Find.Theme> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().GET_THEME_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ObjectResult<Find.Theme> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        checkTrade(2, null, result.getData(), Boolean.parseBoolean(result
                                .getDataEx()));
                    }
                }
            }
        }, Find.Theme.class, params);
        addDefaultRequest(request);
    }

    /**
     * For type 1 only item is read, and for type 2 only theme; the other argument is null. isPay
     * chooses the payment screen over the content screen. Any other type opens nothing.
     */
    private void checkTrade(int type, Find.Lecture.ClassifyListBean item, Find.Theme theme, boolean isPay) {
        if (type == 2) {
            Intent intent = null;
            if (isPay) {
                intent = new Intent(mContext, PayThemeActivity.class);
                intent.putExtra("themeType", theme.getThemeType());
            } else {
                // themeType 0 opens TopicDetailActivity; every other value opens
                // DefaultTopicDetailActivity.
                if (theme.getThemeType() == 0) {
                    intent = new Intent(mContext, TopicDetailActivity.class);
                } else {
                    intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                }
            }
            intent.putExtra("topicId", String.valueOf(theme.getId()));
            intent.putExtra("exitFlag", theme.getExitFlag());
            intent.putExtra("searchFlag", theme.getSearchFlag());
            // The circleId extra is added only for positive ids; otherwise the receiving screen
            // gets no such extra.
            if (theme.getCircleId() > 0) {
                intent.putExtra("circleId", theme.getCircleId());
            }
            mContext.startActivity(intent);
        } else if (type == 1) {
            // State 1 goes to the self-learning screens. Every other state is handled as a live
            // lecture below.
            if (item.getState() == 1) {
                Intent intent;
                if (isPay) {
                    intent = new Intent(mContext, PaySelfLearningActivity.class);
                } else {
                    intent = new Intent(mContext, SelfLearningActivity.class);
                }
                intent.putExtra("lectureId", String.valueOf(item.getId()));
                intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                intent.putExtra("lectureTitle", item.getName());
                intent.putExtra("lectureDesc", item.getDescription());
                intent.putExtra("lectureCoverUrl", item.getCoverurl());
                intent.putExtra("circleId", item.getCircleId());
                mContext.startActivity(intent);
            } else {
                // The lecture's owner id is compared as text with the current user id. On a match
                // the lecturer room opens whatever isPay is.
                if (String.valueOf(item.getUserId()).equals(mUserId)) {
                    Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId", String.valueOf(item.getId()));
                    intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                    intent.putExtra("lectureTitle", item.getName());
                    intent.putExtra("lectureDesc", item.getDescription());
                    intent.putExtra("circleId", item.getCircleId());
                    mContext.startActivity(intent);
                } else {
                    Intent intent;
                    if (isPay) {
                        intent = new Intent(mContext, PayLiveLectureActivity.class);
                    } else {
                        intent = new Intent(mContext, LiveRoomActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(item.getId()));
                    intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                    // The raw start time is converted by DateFormatUtil before it is passed on.
                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(item.getStarttime()));
                    intent.putExtra("lectureTitle", item.getName());
                    intent.putExtra("lectureDesc", item.getDescription());
                    intent.putExtra("lectureCoverUrl", item.getCoverurl());
                    intent.putExtra("state", item.getState());
                    intent.putExtra("circleId", item.getCircleId());
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Coupon type 1 opens nothing. Type 2 opens the list matching limitType 1 or 2. Type 3 fetches
     * the single lecture or theme by itemId. Any other limitType opens nothing. The dialog is
     * dismissed in every case, before any info response arrives; that response later starts its
     * activity through mContext.
     */
    private void jumpCoupon(Coupon coupon) {
        if (coupon.getCouponType() != 1) {
            if (coupon.getCouponType() == 2) {
                if (coupon.getLimitType() == 1) {//全部
                    mContext.startActivity(new Intent(mContext, AllLectureAcitivity.class)
                            .putExtra("circleId", mCircleId)
                            .putExtra("hideCircle", true)
                            .putExtra("isInvalid", isInvalid));
                } else if (coupon.getLimitType() == 2) {//专题
                    Intent intent = new Intent(mContext, LearningTopicsActivity.class);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("exitFlag", mExitFlag);
                    intent.putExtra("hideCircle", true);
                    intent.putExtra("isInvalid", isInvalid);
                    intent.putExtra("isShowFee", isShowFee);
                    mContext.startActivity(intent);
                }
            } else if (coupon.getCouponType() == 3) {
                if (coupon.getLimitType() == 1) {//公开课具体
                    getLectureInfo(coupon.getItemId(), mCircleId);
                } else if (coupon.getLimitType() == 2) {//专题具体id
                    getThemeInfo(coupon.getItemId(), mCircleId);
                } else {

                }
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops queued refresh and load-more tasks so they cannot run after the dialog closes. The
        // null check covers a dismiss before onCreate has created the handler.
        if (mLoadHandler != null) mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests page mStartPageNo with GET_COUPON_PAGE_SIZE rows. On success it updates mCoupons,
     * the footer and the page number, then redraws the adapter.
     */
    private void loadCircleCoupons() {
        if (mIsLoadingDate) {
            return;
        }

        mIsLoadingDate = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(GET_COUPON_PAGE_SIZE));

        StringJsonArrayRequest<Coupon> arrayRequest = new StringJsonArrayRequest<>
                (MyApplication.getInstance().getConfig().LIST_CIRCLE_COUPON, new
                        Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mIsLoadingDate = false;
                                ToastUtil.showErrorData(mContext);
                            }
                        }, new StringJsonArrayRequest.Listener<Coupon>() {
                    @Override
                    public void onResponse(ArrayResult<Coupon> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            // The list is cleared only on a successful refresh response, so a
                            // failed refresh keeps the old rows.
                            if (mIsDownUpdate) {
                                mCoupons.clear();
                                mIsDownUpdate = false;
                            }
                            // An empty or null page shows the no-more footer and does not advance
                            // the page number, so the next load-more asks for the same page.
                            if (result.getData() != null && result.getData().size() > 0) {
                                mCoupons.addAll(result.getData());
                                // A full page of 3 keeps the normal footer; for example, 1 or 2
                                // rows show no-more. Either way the page number moves on.
                                if (result.getData().size() < GET_COUPON_PAGE_SIZE) {
                                    mCouponsLv.resetFooterContent(mContext.getString(R.string.xlistview_footer_hint_no_more_data));
                                } else {
                                    mCouponsLv.resetFooterContent(mContext.getString(R.string.xlistview_footer_hint_normal));
                                }
                                mStartPageNo++;
                            } else {
                                mCouponsLv.resetFooterContent(mContext.getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mCouponUseAdapter
                                    .notifyDataSetChanged();
                        }
                        // Cleared even when defaultParser rejects the result, so a bad response
                        // does not block later loads.
                        mIsLoadingDate = false;
                    }
                }, Coupon.class, params);
        addDefaultRequest(arrayRequest);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadCircleCoupons();
                // Runs right after the request is queued, not when it completes. The spinners stop
                // and the time is saved before new data shows.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCircleCoupons();
                onLoad();
            }
        }, 1000);
    }

    /**
     * The label shows the previously saved time, or now if none is saved. Then now is saved, so
     * the next refresh shows this one's time.
     */
    private void onLoad() {
        mCouponsLv.stopRefresh();
        mCouponsLv.stopLoadMore();
        String refreshTime = SPUtils.get("circle_get_coupon_time", "");
        if ((refreshTime != null) && !refreshTime.isEmpty()) {
            mCouponsLv.setRefreshTime(refreshTime);
        } else {
            mCouponsLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("circle_get_coupon_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onGetCoupon(final int position) {
        final Coupon coupon1 = mCoupons.get(position);
        if (mCoupons.get(position).isGet()) {//已领取跳转查看优惠券
            jumpCoupon(coupon1);
        } else {//未领取领取
            if (coupon1.getNowNum() == coupon1.getMaxNum()) {
                ToastUtil.showToast(mContext, "该优惠券已领完！");
                return;
            }

            acceptCoupon(coupon1, position);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.fl_get_coupon_whole) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
        }

        return false;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show so the window is full width and height, pinned to the bottom, with
        // the decor padding removed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
