/*
 * Shows a paged list of coupons that the caller passes in through the intent. An unclaimed coupon
 * can be claimed from the list, and a claimed one opens the place where it can be used; the page
 * closes on back or on a touch outside the list. Load-more and pull-to-refresh wait one second
 * through mLoadHandler, then fetch pages of GET_COUPON_PAGE_SIZE rows from the circle coupon
 * endpoint into the shared mCoupons list. mIsLoadingDate keeps two fetches from overlapping, and
 * mIsDownUpdate makes the next successful response replace the list instead of appending to it.
 * Single-item coupons first fetch lecture or theme details, and then checkTrade picks the paid or
 * free screen.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponUseAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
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
import java.util.Map;

/**
 * 专属优惠券列表
 */

public class ExclusiveCouponActivity extends BaseActivity implements XListView.IXListViewListener, CouponUseAdapter.CouponUseAdapterListener, View.OnTouchListener {


    /**
     * Backing list handed to the adapter in initView; it is cleared and appended in place, never
     * reassigned, so notifyDataSetChanged sees the changes.
     */
    private List<Coupon> mCoupons;
    private CouponUseAdapter mCouponUseAdapter;

    private Handler mLoadHandler;
    /**
     * Used both as the "rows" request size and as the end-of-data test: a page with fewer than 3
     * rows means there is nothing more to load.
     */
    public static final int GET_COUPON_PAGE_SIZE = 3;
    private XListView mCouponsLv;
    /**
     * Page index sent as "index"; it starts at 1, is advanced past the intent-supplied list in
     * initView and after each non-empty page, and is reset to 1 on refresh.
     */
    private int mStartPageNo = 1;

    private SimpleDateFormat mDateFormat;
    /**
     * True while a list request is in flight; both the error path and the response path set it
     * back to false.
     */
    private boolean mIsLoadingDate = false;
    /**
     * Set by onRefresh so that the next accepted response clears the old list before adding the
     * new rows.
     */
    private boolean mIsDownUpdate = false;
    private int mCircleId;
    private int mExitFlag;
    private boolean isShowFee;
    private boolean isInvalid;


    private void initView() {

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 点击列表以外的区域关闭页面
        findViewById(R.id.fl_get_coupon_whole).setOnTouchListener(this);

        mCouponsLv = (XListView) findViewById(R.id.xlv_circle_coupon);
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);

        mCouponUseAdapter = new CouponUseAdapter(this, mCoupons);
        mCouponUseAdapter.setCouponUseAdapterListener(this);
        mCouponsLv.setAdapter(mCouponUseAdapter);
        mCouponUseAdapter.notifyDataSetChanged();

        // Example: 2 coupons passed in is fewer than 3, so the footer shows "no more data"; 3 or
        // more show the normal load hint.
        if (mCoupons.size() < GET_COUPON_PAGE_SIZE) {
            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        } else {
            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        }
        // The coupons passed in count as page 1, so the first load-more asks the server for page
        // 2.
        mStartPageNo++;
        // onLoad stores the last refresh time under this key; it is shown here when the page
        // opens.
        String refreshTime = SPUtils.get("circle_get_coupon_time", "");
        if (refreshTime != null && !refreshTime.isEmpty()) {
            mCouponsLv.setRefreshTime(refreshTime);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_coupon);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The caller serializes the initial coupon list; this same list object becomes the
        // adapter's data.
        mCoupons = (List<Coupon>) getIntent().getSerializableExtra("coupons");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        // Defaults to -1 when absent; it is only passed on to the circle topic list in jumpCoupon.
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        isShowFee = getIntent().getBooleanExtra("isShowFee", false);
        isInvalid = getIntent().getBooleanExtra("isInvalid", true);
        initView();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending delayed load or refresh runnables, including the refresh retry that
        // re-posts itself, so none of them runs after destroy.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 领取优惠券
     *
     * @param position
     */
    private void acceptCoupon(Coupon coupon, int position) {
        // Claims the coupon by its template id. On success it marks the coupon as claimed and
        // redraws only that row, so the next tap on it goes to jumpCoupon.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(coupon.getTempletId()));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ACCEPT_COUPON, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(mContext, "领取成功！");
                    coupon.setGet(true);
                    mCouponUseAdapter.updataView(position, mCouponsLv, coupon);
                }
            }
        }, Integer.class, params));
    }

    /**
     * 加载更多优惠
     */
    private void loadCircleCoupons() {
        // If a fetch is already pending, the new request is dropped rather than queued; onLoad
        // still runs and stops the list's loading indicator.
        if (mIsLoadingDate) return;
        mIsLoadingDate = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(GET_COUPON_PAGE_SIZE));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_CIRCLE_COUPON, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingDate = false;
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Coupon>() {
            @Override
            public void onResponse(ArrayResult<Coupon> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    // The list is cleared only when new data has been accepted, so the old coupons
                    // stay visible until then; after a failure the flag stays set, and the next
                    // success still replaces the list.
                    if (mIsDownUpdate) {
                        mCoupons.clear();
                        mIsDownUpdate = false;
                    }
                    if (response.getData() != null && response.getData().size() > 0) {
                        mCoupons.addAll(response.getData());
                        // Example: a page that returns 2 rows shows "no more data", while 3 rows
                        // leave the normal hint so more can be loaded.
                        if (response.getData().size() < GET_COUPON_PAGE_SIZE) {
                            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        } else {
                            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        // The page number advances only when rows came back, so an empty page is
                        // requested again next time.
                        mStartPageNo++;
                    } else {
                        // An empty or missing data list ends paging but keeps the current coupons.
                        mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    mCouponUseAdapter.notifyDataSetChanged();
                }
                // Runs whether or not the parser accepted the response, so a rejected response
                // cannot leave loading locked.
                mIsLoadingDate = false;
            }
        }, Coupon.class, params));
    }

    @Override
    public void onGetCoupon(final int position) {
        // The adapter's row position indexes mCoupons directly.
        final Coupon coupon = mCoupons.get(position);
        if (mCoupons.get(position).isGet()) {
            jumpCoupon(coupon);
        } else {
            // When the claimed count equals the maximum, the coupon counts as used up and no claim
            // request is sent.
            if (coupon.getNowNum() == coupon.getMaxNum()) {
                ToastUtil.showToast(mContext, "该优惠券已领完！");
                return;
            }
            acceptCoupon(coupon, position);
        }
    }

    private void jumpCoupon(Coupon coupon) {
        // Type 1 opens nothing, type 2 opens the circle's full lecture or topic list, and type 3
        // fetches the single lecture or theme and routes it through checkTrade; any other type
        // just closes the page.
        switch (coupon.getCouponType()) {
            case 1://系统优惠券
                break;
            case 2://班圈优惠券
                if (coupon.getLimitType() == 1) {/**限定使用范围（1：课程/ 2：专题）**/
                    //班圈优惠券跳转到全部讲座
                    startActivity(new Intent(ExclusiveCouponActivity.this, AllLectureAcitivity.class)
                            .putExtra("circleId", mCircleId)
                            .putExtra("hideCircle", true)
                            .putExtra("isInvalid", isInvalid));
                } else if (coupon.getLimitType() == 2) {
                    //班圈优惠券跳转到全部专题
                    Intent myTopicsIntent = new Intent(ExclusiveCouponActivity.this, LearningTopicsActivity.class);
                    myTopicsIntent.putExtra("circleId", mCircleId);
                    myTopicsIntent.putExtra("exitFlag", mExitFlag);
                    myTopicsIntent.putExtra("hideCircle", true);
                    myTopicsIntent.putExtra("isInvalid", isInvalid);
                    myTopicsIntent.putExtra("isShowFee",isShowFee);
                    startActivity(myTopicsIntent);
                }
                break;
            case 3://单品优惠券
                if (coupon.getLimitType() == 1) {/**限定使用范围（1：课程/ 2：专题）**/
                    //讲座详情
                    getLectureInfo(coupon.getItemId(), mCircleId);
                } else if (coupon.getLimitType() == 2) {
                    //专题详情
                    getThemeInfo(coupon.getItemId(), mCircleId);
                }
                break;
        }
        // Closes the coupon page after every coupon type, including type 1, which opens nothing.
        finish();
    }

    /**
     * 获取讲座详情
     *
     * @param lectureId
     */
    private void getLectureInfo(int lectureId, final int circleId) {
        // Fetches lecture details; the response's dataEx string becomes isPay through
        // Boolean.parseBoolean, which yields false for null or any text other than "true" in any
        // case.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(lectureId));
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_LECTURE_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        // Type 1 routes a lecture; the theme argument is null on this path.
                        checkTrade(1, response.getData(), null, Boolean.parseBoolean(response.getDataEx()));
                    }
                }
            }
        }, Find.Lecture.ClassifyListBean.class, params));
    }

    /**
     * 获取专题详情
     *
     * @param themeId
     */
    private void getThemeInfo(int themeId, final int circleId) {
        // Fetches theme details; dataEx becomes isPay in the same way as for lectures.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", String.valueOf(themeId));
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_THEME_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ObjectResult<Find.Theme> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        // Type 2 routes a theme; the lecture argument is null on this path.
                        checkTrade(2, null, response.getData(), Boolean.parseBoolean(response.getDataEx()));
                    }
                }
            }
        }, Find.Theme.class, params));
    }

    /**
     * 根据类型和是否需要付费跳转到对应的详情界面
     *
     * @param type
     * @param classifyListBean
     * @param theme
     * @param isPay
     */
    private void checkTrade(int type, Find.Lecture.ClassifyListBean classifyListBean, Find.Theme theme, boolean isPay) {
            /*跳转到专题详情界面*/
        if (type == 2) {
            // Theme path: a paid theme opens PayThemeActivity with its theme type; otherwise theme
            // type 0 opens TopicDetailActivity and any other value opens
            // DefaultTopicDetailActivity.
            Intent intent = null;
            if (isPay) {
                intent = new Intent(this, PayThemeActivity.class);
                intent.putExtra("themeType", theme.getThemeType());
            } else {
                if (theme.getThemeType() == 0) {
                    intent = new Intent(this, TopicDetailActivity.class);
                } else {
                    intent = new Intent(this, DefaultTopicDetailActivity.class);
                }
            }
            intent.putExtra("topicId", String.valueOf(theme.getId()));
            intent.putExtra("exitFlag", theme.getExitFlag());
            intent.putExtra("searchFlag", theme.getSearchFlag());
            // The circle id is added only when it is positive; otherwise the extra is left out
            // entirely.
            if (theme.getCircleId() > 0) {
                intent.putExtra("circleId", theme.getCircleId());
            }
            startActivity(intent);
        } else if (type == 1) {
            // State 1 opens the self-learning screen, paid or free, and any other state opens a
            // live room.
            if (classifyListBean.getState() == 1) {
                Intent intent1 = null;
                if (isPay) {
                    intent1 = new Intent(this, PaySelfLearningActivity.class);
                } else {
                    intent1 = new Intent(this, SelfLearningActivity.class);
                }
                intent1.putExtra("lectureId", String.valueOf(classifyListBean.getId()));
                intent1.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                intent1.putExtra("lectureTitle", classifyListBean.getName());
                intent1.putExtra("lectureDesc", classifyListBean.getDescription());
                intent1.putExtra("lectureCoverUrl", classifyListBean.getCoverurl());
                intent1.putExtra("circleId", (int) classifyListBean.getCircleId());
                startActivity(intent1);
            } else {
                // The lecture's user id is compared as a string with the logged-in user's id; a
                // lecturer opening their own lecture always gets the lecturer room, whatever isPay
                // says.
                if (String.valueOf(classifyListBean.getUserId()).equals(mLoginUser.getUserId())) {
                    /* 讲师进入讲师的直播界面 */
                    Intent lectureIntent = new Intent(ExclusiveCouponActivity.this, LecturerLiveRoomActivity.class);
                    lectureIntent.putExtra("lectureId", String.valueOf(classifyListBean.getId()));
                    lectureIntent.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                    lectureIntent.putExtra("lectureTitle", classifyListBean.getName());
                    lectureIntent.putExtra("lectureDesc", classifyListBean.getDescription());
                    lectureIntent.putExtra("circleId", (int) classifyListBean.getCircleId());
                    startActivity(lectureIntent);
                } else {
                    /*打开普通用户直播间*/
                    Intent intent1 = null;
                    if (isPay) {
                        intent1 = new Intent(this, PayLiveLectureActivity.class);
                    } else {
                        intent1 = new Intent(this, LiveRoomActivity.class);
                    }
                    intent1.putExtra("lectureId", String.valueOf(classifyListBean.getId()));
                    intent1.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                    // The raw start time is reformatted through DateFormatUtil before it is passed
                    // to the live room.
                    intent1.putExtra("startTime", DateFormatUtil.getLivingStartTime(classifyListBean.getStarttime()));
                    intent1.putExtra("lectureTitle", classifyListBean.getName());
                    intent1.putExtra("lectureDesc", classifyListBean.getDescription());
                    intent1.putExtra("lectureCoverUrl", classifyListBean.getCoverurl());
                    intent1.putExtra("state", classifyListBean.getState());
                    intent1.putExtra("circleId", (int) classifyListBean.getCircleId());
                    startActivity(intent1);
                }
            }
        }
    }

    /**
     * Stops both the refresh and load-more indicators right after the fetch is queued, not when it
     * finishes. It shows the stored time, or the current time when none is stored, and then stores
     * the current time; the first refresh therefore shows now, and later ones show the previous
     * refresh.
     */
    private void onLoad() {
        mCouponsLv.stopRefresh();
        mCouponsLv.stopLoadMore();
        String refreshTime = SPUtils.get("circle_get_coupon_time", "");
        if (refreshTime == null || refreshTime.isEmpty()) {
            refreshTime = mDateFormat.format(new Date());
            mCouponsLv.setRefreshTime(refreshTime);
        } else {
            mCouponsLv.setRefreshTime(refreshTime);
        }
        SPUtils.put("circle_get_coupon_time", mDateFormat.format(new Date()));

    }

    @Override
    public void onLoadMore() {
        // Waits one second and then requests the next page; the request is skipped if a fetch is
        // still pending.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCircleCoupons();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rather than being dropped, a refresh re-posts itself every second until the
                // pending fetch ends, so its page reset cannot race an in-flight load-more.
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                // Starts again from page 1 and sets the flag so that the response replaces the
                // list instead of appending to it.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadCircleCoupons();
                onLoad();
            }
        }, 1000);
    }

    /**
     * 按下列表以外的区域时关闭页面
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the outer container closes the page; returning false leaves the event
        // unconsumed.
        if (v.getId() == R.id.fl_get_coupon_whole) {
            int action = event.getAction();
            switch (action) {
                //按下时关闭页面
                case MotionEvent.ACTION_DOWN:
                    ExclusiveCouponActivity.this.finish();
                    break;
            }
        }
        return false;
    }
}
