/*
 * Shows the coupon center: coupon groups are fetched page by page from the coupon-center endpoint,
 * optionally filtered by the text in the search box, and each coupon can be claimed or used to
 * open the screen it applies to. The search watcher, the cancel button, pull-to-refresh and
 * load-more all reset or advance shared paging state (mStartPageNo, mIsDownUpdate, mIsLoadingDate)
 * and then call loadUnusedCoupon, which allows one request at a time. A response for a query that
 * no longer matches the search box is thrown away and the current text is requested instead.
 * Tapping a claimed coupon routes by coupon type and limit type. Single-item coupons first fetch
 * lecture or theme info, and checkTrade then picks a paid or free screen.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyCouponUnusedAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.UnusedCoupon;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponCenterActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener, MyCouponUnusedAdapter.MyCouponUnusedAdapterListener {
    private XListView mCouponsLv;
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;

    /**
     * Filled in place by the list response, cleared or appended to, and read by position in
     * onUseClick and onGoToClick.
     */
    private List<UnusedCoupon> mUnusedCoupons;
    private MyCouponUnusedAdapter<UnusedCoupon> mCouponUnusedAdapter;
    /**
     * Minute-precision format for the refresh time that is stored in SPUtils under
     * my_coupon_update_time.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Page index sent as "index" with the next request. It starts at 1, is reset to 1 by every new
     * search or refresh, and is advanced only after a page that returned items.
     */
    private int mStartPageNo=1;
    private Handler mLoadHandler;
    /**
     * Set before a request is sent and cleared on both the error and response paths. While it is
     * true, loadUnusedCoupon returns at once, so overlapping calls are dropped rather than queued.
     */
    private boolean mIsLoadingDate=false;
    /**
     * Set when the next successful response should replace the list instead of appending to it. It
     * is cleared once the list has been emptied.
     */
    private boolean mIsDownUpdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
        // ADJUST_PAN pans the window instead of resizing the layout when the keyboard opens over
        // the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mLoadHandler=new Handler();
        mDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();

        // Initial unfiltered load of page 1. mIsDownUpdate is still false, but the list is empty,
        // so appending gives the same result.
        loadUnusedCoupon("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending delayed refresh or load-more runnable, including the refresh retry
        // that re-posts itself, so none runs after the activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    private void initView(){
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView titleTV=(TextView)findViewById(R.id.tv_actionbar_title);
        titleTV.setText(R.string.coupon);
        mClearET=(ClearEditText)findViewById(R.id.et_search);
        mCancelOrSearchTV=(TextView)findViewById(R.id.tv_cancel);
        mCouponsLv=(XListView)findViewById(R.id.xlv_circle_coupon);
        // Turns on the pull-up load-more footer, which calls onLoadMore.
        mCouponsLv.setPullLoadEnable(true);
        mCouponsLv.setXListViewListener(this);
        mCancelOrSearchTV.setOnClickListener(this);

        mUnusedCoupons=new ArrayList<>();
        mCouponUnusedAdapter=new MyCouponUnusedAdapter<>(this,mUnusedCoupons);
        mCouponUnusedAdapter.setMyCouponUnusedAdapterListener(this);
        mCouponsLv.setAdapter(mCouponUnusedAdapter);

        // Shows the previously saved refresh time, if there is one, before any refresh has
        // happened on this screen.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(updateTime);
        }

        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts the search from page 1. Changes made while a request
                // is in flight are picked up when its response arrives. mIsDownUpdate stays set, so
                // the next response still clears the list.
                if (mClearET.getText().toString().trim().length() > 0) {
                    mStartPageNo=1;
                    mIsDownUpdate=true;
                    loadUnusedCoupon(mClearET.getText().toString().trim());
                }else {
                    // An empty box reloads the unfiltered list, because loadUnusedCoupon leaves
                    // out the name parameter for an empty string.
                    mStartPageNo=1;
                    mIsDownUpdate=true;
                    loadUnusedCoupon("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_cancel:
                // setText("") below fires the text watcher, which already starts the unfiltered
                // page-1 load. The explicit call that follows then usually returns at the
                // mIsLoadingDate guard.
                if (!TextUtils.isEmpty(mClearET.getText().toString().trim())) {
                    mClearET.setText("");
                    mStartPageNo=1;
                    mIsDownUpdate=true;
                    loadUnusedCoupon("");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Requests one page of coupon groups with access_token, index = mStartPageNo and rows =
     * HomeFragment.PAGE_SIZE, plus name when a filter is given. The response callback either
     * replaces or appends to the list, depending on mIsDownUpdate.
     */
    private void loadUnusedCoupon(final String name){
        // Only one list request may be in flight. A call made now is simply lost, and recovery
        // relies on the mismatch check in the response or on the refresh retry.
        if (mIsLoadingDate) {
            return;
        }
        mIsLoadingDate=true;
        Map<String,String> map= new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("index", String.valueOf(mStartPageNo));
        map.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        if (!TextUtils.isEmpty(name)) {
            map.put("name",name);
        }

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().COUPON_CENTER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the guard is released, and the page number and mIsDownUpdate are left as
                // they were, so the next load asks for the same page again.
                ToastUtil.showErrorData(mContext);
                mIsLoadingDate=false;
            }
        }, new StringJsonArrayRequest.Listener<UnusedCoupon>() {
            @Override
            public void onResponse(ArrayResult<UnusedCoupon> result) {
                // Typing during a request is dropped by the guard, so this check catches it up.
                // For example, a request is sent for "ma" and the user types "mat" before it
                // returns: "mat" differs from "ma", so this page is discarded and page 1 of "mat"
                // is requested.
                String current = mClearET.getText().toString().trim();
                if (!current.equals(name)) {
                    // The guard must be released before the recursive call, or that call would
                    // return immediately and nothing would load.
                    mIsLoadingDate=false;
                    mStartPageNo=1;
                    mIsDownUpdate=true;
                    loadUnusedCoupon(current);
                    return;
                }
                // The list changes only when Result.defaultParser accepts the result. The guard is
                // released below in either case.
                if (Result.defaultParser(mContext,result,true)) {
                    if (mIsDownUpdate) {
                        mUnusedCoupons.clear();
                        mIsDownUpdate=false;
                    }

                    if (result.getData() != null && result.getData().size() > 0) {
                        mUnusedCoupons.addAll(result.getData());

                        // Fewer items than PAGE_SIZE means this is the last page, so the footer is
                        // hidden. A full page of PAGE_SIZE items keeps the footer so more can be
                        // loaded.
                        if (result.getData().size() < HomeFragment.PAGE_SIZE) {
                            mCouponsLv.hideFooterHint();
                        }else {
                            mCouponsLv.showFooterHint();
                            mCouponsLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        // The index advances only when items arrived, so an empty page leaves the
                        // same index for the next load.
                        mStartPageNo++;
                    }else {
                        mCouponsLv.hideFooterHint();
                    }
                    // Runs even when the page is empty, so a search with no matches after a clear
                    // shows an empty list.
                    mCouponUnusedAdapter.notifyDataSetChanged();
                }
                mIsLoadingDate=false;
            }
        }, UnusedCoupon.class,map));
    }

    /**
     * Stops the refresh and load-more indicators, then shows the time saved by the previous
     * refresh (or now, if none is saved). It then stores now for next time. It is called just
     * after the request is sent, not when its response arrives.
     */
    private void onLoad() {
        mCouponsLv.stopRefresh();
        mCouponsLv.stopLoadMore();
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            mCouponsLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponsLv.setRefreshTime(updateTime);
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // After a one-second delay the runnable checks the guard. If a load is still running it
        // re-posts itself every second until the guard clears, so a refresh is never dropped.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo=1;
                mIsDownUpdate=true;
                // Refresh reloads with the name filter currently in the search box.
                loadUnusedCoupon(mClearET.getText().toString().trim());
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Unlike refresh this does not wait for the guard. If a load is in flight,
        // loadUnusedCoupon returns without doing anything, and onLoad still stops the footer.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //加载更多
                loadUnusedCoupon(mClearET.getText().toString().trim());
                onLoad();
            }
        }, 1000);
    }

    /**
     * parentPos picks the coupon group and childrenPos the coupon within that group's coupon list.
     * A claimed coupon opens its target screen; an unclaimed one is claimed unless none are left.
     */
    @Override
    public void onUseClick(int parentPos, int childrenPos) {
        UnusedCoupon unusedCoupon = mUnusedCoupons.get(parentPos);
        Coupon coupon = unusedCoupon.getCouponList().get(childrenPos);
        if (coupon.isGet()) {
            switch (coupon.getCouponType()) {
                // 圈子
                case 1:
                    startActivity(new Intent(this,LearningCircleDetailActivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId()));
                    break;
                // 全课程
                case 2:
                    // 分课
                    if (coupon.getLimitType() == 1) {
                        startActivity(new Intent(this,AllLectureAcitivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId())
                                .putExtra("hideCircle",true));
                        // 专题
                    }else if (coupon.getLimitType() == 2) {
                        startActivity(new Intent(this,LearningTopicsActivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId())
                                .putExtra("hideCircle",true));
                        // 圈子
                    }else {
                        startActivity(new Intent(this,LearningCircleDetailActivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId()));
                    }
                    break;
                // 单个
                case 3:
                    // 单个分课
                    if (coupon.getLimitType() == 1) {
                        getLectureInfo(coupon.getItemId(),mUnusedCoupons.get(parentPos).getCircleId());
                        // 单个专题
                    }else if (coupon.getLimitType() == 2) {
                        getThemeInfo(coupon.getItemId(), mUnusedCoupons.get(parentPos).getCircleId());
                    }else if (coupon.getLimitType() == 3) {
                        startActivity(new Intent(this,LearningCircleDetailActivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId()));
                    }
                    break;
                default:
                    break;
            }

        }else {
            // This is an equality test only. For example, nowNum 50 and maxNum 50 shows the toast
            // and sends no request.
            if (coupon.getNowNum() == coupon.getMaxNum()) {
                ToastUtil.showToast(mContext,"该优惠券已领完！");
                return;
            }

            acceptCoupon(coupon,parentPos,childrenPos);
        }
    }

    @Override
    public void onGoToClick(int parentPos) {
        startActivity(new Intent(this,LearningCircleDetailActivity.class).putExtra("circleId",mUnusedCoupons.get(parentPos).getCircleId()));
    }

    /**
     * Claims the coupon by templetId. On success it marks the same Coupon object as claimed and
     * asks the adapter to redraw just that row through updataView, so the next tap on it navigates
     * instead of claiming. On failure only a toast is shown and the coupon's state is unchanged.
     */
    private void acceptCoupon(final Coupon coupon, final int parentPos, final int childrenPos) {
        Map<String,String> map= new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("templetId", String.valueOf(coupon.getTempletId()));

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().ACCEPT_COUPON, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext,result,true)) {
                    ToastUtil.showToast(mContext, "领取成功！");
                    coupon.setGet(true);
                    mCouponUnusedAdapter.updataView(parentPos, childrenPos,mCouponsLv,coupon);
                }
            }
        }, Integer.class,map));
    }

    /**
     * Fetches lecture details for a single-lecture coupon. The paid flag comes back in dataEx as
     * text, and Boolean.parseBoolean treats anything other than "true" (ignoring case), including
     * null, as free.
     */
    private void getLectureInfo(int lectureId,int circleId) {
        Map<String,String> map= new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("lectureId", String.valueOf(lectureId));
        map.put("circleId", String.valueOf(circleId));

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().GET_LECTURE_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> result) {
                if (Result.defaultParser(mContext,result,true)) {
                    if (result.getData() != null) {
                        checkTrade(1, result.getData(), null, Boolean.parseBoolean(result.getDataEx()));
                    }
                }
            }
        }, Find.Lecture.ClassifyListBean.class,map));
    }

    /**
     * Theme counterpart of getLectureInfo. It passes the theme and the parsed paid flag to
     * checkTrade as type 2.
     */
    private void getThemeInfo(int themeId,int circleId) {
        Map<String,String> map= new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("themeId",String.valueOf(themeId));
        map.put("circleId", String.valueOf(circleId));

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().GET_THEME_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ObjectResult<Find.Theme> result) {
                if (Result.defaultParser(mContext,result,true)) {
                    if (result.getData() != null) {
                        checkTrade(2, null, result.getData(), Boolean.parseBoolean(result.getDataEx()));
                    }
                }
            }
        }, Find.Theme.class,map));
    }

    /**
     * type 2 uses only theme and type 1 uses only lectureInfo, and the callers pass null for the
     * other one. Any other type opens nothing.
     */
    private void checkTrade(int type, Find.Lecture.ClassifyListBean lectureInfo, Find.Theme theme, boolean isPay) {
        // 判断详情类型
        if (type == 2) {
            Intent intent;

            // 跳转到付费专题
            if (isPay) {
                intent = new Intent(this, PayThemeActivity.class);
                intent.putExtra("themeType", theme.getThemeType());

                //跳转到免费默认专题
            }else {
                if (theme.getThemeType() == 0) {
                    intent = new Intent(this, TopicDetailActivity.class);
                }else {
                    intent = new Intent(this, DefaultTopicDetailActivity.class);
                }
            }
            // Extras shared by all theme screens. circleId is added only when it is positive, so a
            // receiver that finds it missing falls back to its own default.
            intent.putExtra("topicId", String.valueOf(theme.getId()));
            intent.putExtra("exitFlag",theme.getExitFlag());
            intent.putExtra("searchFlag",theme.getSearchFlag());
            if (theme.getCircleId() > 0) {
                intent.putExtra("circleId",theme.getCircleId());
            }
            startActivity(intent);

        }else if (type == 1) {
            Intent intent;
            // State 1 leads to the self-learning screens. Any other state is handled as a live
            // lecture.
            if (lectureInfo.getState() == 1) {

                //跳转到付费自学
                if (isPay) {
                    intent = new Intent(this, PaySelfLearningActivity.class);

                    //跳转到免费自学
                }else {
                    intent = new Intent(this, SelfLearningActivity.class);
                }
                intent.putExtra("lectureId",String.valueOf(lectureInfo.getId()));
                intent.putExtra("liveId",String.valueOf(lectureInfo.getLiveId()));
                intent.putExtra("lectureTitle", lectureInfo.getName());
                intent.putExtra("lectureDesc", lectureInfo.getDescription());
                intent.putExtra("lectureCoverUrl", lectureInfo.getCoverurl());
                intent.putExtra("circleId", (int) lectureInfo.getCircleId());
                startActivity(intent);

                //跳转到正在直播
            }else {
                // 讲师
                if (String.valueOf(lectureInfo.getUserId()).equals(mLoginUser.getUserId())) {
                    intent = new Intent(this, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId",String.valueOf(lectureInfo.getId()));
                    intent.putExtra("liveId", String.valueOf(lectureInfo.getLiveId()));
                    intent.putExtra("lectureTitle", lectureInfo.getName());
                    intent.putExtra("lectureDesc", lectureInfo.getDescription());
                    intent.putExtra("circleId", (int) lectureInfo.getCircleId());
                    startActivity(intent);

                    // 学生
                }else {
                    // 跳转付费直播间
                    if (isPay) {
                        intent = new Intent(this, PayLiveLectureActivity.class);

                        //跳转到免费直播间
                    }else {
                        intent = new Intent(this, LiveRoomActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(lectureInfo.getId()));
                    intent.putExtra("liveId",String.valueOf(lectureInfo.getLiveId()));
                    // The start time is converted by DateFormatUtil.getLivingStartTime before it
                    // is passed. Only the student live screens receive startTime and state.
                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(lectureInfo.getStarttime()));
                    intent.putExtra("lectureTitle", lectureInfo.getName());
                    intent.putExtra("lectureDesc", lectureInfo.getDescription());
                    intent.putExtra("lectureCoverUrl", lectureInfo.getCoverurl());
                    intent.putExtra("state", lectureInfo.getState());
                    intent.putExtra("circleId", (int) lectureInfo.getCircleId());
                    startActivity(intent);
                }
            }
        }
    }
}
