/*
 * Lists the coupon templates the current user manages, loading them from the server page by page
 * into an XListView, and lets the user create, edit, modify, delete, stop or schedule a start for
 * each one. getCoupons is the only loader: it requests the page in mStartPageNo, appends the
 * results to mCoupons (the list the adapter shows) and moves to the next page. mIsLoadingDate
 * allows only one list request at a time, and mIsDownUpdate makes the next successful response
 * replace the list instead of extending it. Every change that succeeds resets to page 1 and
 * reloads, whether a screen started with RESULT_CREATE_COUPON returns, or deleteCoupon or
 * updateCoupon gets a success reply.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponsManageAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.dialog.CouponTypeDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AdministratorCouponsActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, CouponsManageAdapter.CouponsManageAdapterListener {
    /**
     * Request code shared by the create, edit and modify screens, so a RESULT_OK from any of them
     * leads to the same reload in onActivityResult.
     */
    private static final int RESULT_CREATE_COUPON = 1;
    private XListView mCouponLv;
    private CouponsManageAdapter mManageAdapter;
    private CouponTypeDialog mTypeDialog;
    /**
     * Backing list handed to mManageAdapter; it is cleared and appended in place, so the adapter
     * only needs notifyDataSetChanged.
     */
    private List<Coupon> mCoupons;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Next page index to request, starting at 1; it advances only after a non-empty page arrives,
     * so after two pages have loaded it is 3.
     */
    private int mStartPageNo = 1;
    /**
     * True while a list request is outstanding; both the error listener and the response listener
     * clear it, whatever the parse result.
     */
    private boolean mIsLoadingDate = false;
    /**
     * When true, the next successfully parsed list response clears mCoupons first and then resets
     * this flag.
     */
    private boolean mIsDownUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrator_coupons);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initView must run before getCoupons, which uses mCoupons, mCouponLv and mManageAdapter
        // created there.
        initView();
        getCoupons();
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.my_create_coupon);
        mCouponLv = (XListView) findViewById(R.id.lv_manage_coupons);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
        mCoupons = new ArrayList<>();
        mManageAdapter = new CouponsManageAdapter<>(this, mCoupons);
        mManageAdapter.setCouponsManageAdapterListener(this);
        mCouponLv.setAdapter(mManageAdapter);
        findViewById(R.id.tv_create_coupon).setOnClickListener(this);
        mTypeDialog = new CouponTypeDialog(this);
        mTypeDialog.setListener(new CouponTypeDialog.OnClickListener() {
            @Override
            public void onPublicType(boolean isPublic) {
                startActivityForResult(new Intent(AdministratorCouponsActivity.this, CreateCouponActivity.class)
                        .putExtra("isPublic", isPublic), RESULT_CREATE_COUPON);
            }
        });
        // Shows the last stored refresh time, if there is one, in the list header when the screen
        // opens.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        }
        mCouponLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is ignored and each later row maps to mCoupons index position - 1, so row
                // 1 opens the first coupon.
                if (position < 1) return;
                startActivity(new Intent(AdministratorCouponsActivity.this, CouponDetailsActivity.class)
                        .putExtra("templetId", mCoupons.get(position - 1).getTempletId())
                        .putExtra("circleName", mCoupons.get(position - 1).getCircleName())
                        .putExtra("circleLogo", mCoupons.get(position - 1).getCircleIcon()));
            }
        });
    }

    /**
     * 响应与用户交互的事件
     *
     * @param v 响应事件的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_create_coupon:
                mTypeDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_CREATE_COUPON:
                // While a load is in flight getCoupons would return at once, so the reload goes
                // through onRefresh, which waits until the flag clears.
                if (mIsLoadingDate) {
                    onRefresh();
                    break;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Runs after a one-second delay and posts itself again every second while a load is in
        // flight, so the page-1 reload is not dropped by the guard in getCoupons.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingDate) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                // getCoupons only sends the request, so onLoad stops the header and footer
                // indicators right after sending, not when the data arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        //加载更多优惠券时 调用网络请求
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        // The header shows the previously stored time, or now if none is stored, and then now is
        // saved; after refreshes at 10:00 and 10:05, the second one still shows 10:00.
        String refreshTime = SPUtils.get("my_coupon_update_time", "");
        if (refreshTime == null || refreshTime.isEmpty()) {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mCouponLv.setRefreshTime(refreshTime);
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onEdit(int position) {
        // A coupon claimed at least once (getNowNum above 0) cannot be edited; with a count of 0
        // the whole coupon goes to CreateCouponActivity as a Serializable.
        if (mCoupons.get(position).getNowNum() > 0) {
            ToastUtil.showToast(mContext, "该优惠券已有人领取，不可编辑！");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("coupon", mCoupons.get(position));
        startActivityForResult(new Intent(this, CreateCouponActivity.class)
                .putExtras(bundle), RESULT_CREATE_COUPON);
    }

    @Override
    public void onDelete(final int position) {
        // Same claimed-count rule as onEdit; deleting also needs the user to confirm in
        // PointDialog.
        if (mCoupons.get(position).getNowNum() > 0) {
            ToastUtil.showToast(mContext, "该优惠券已有人领取，不可删除！");
            return;
        }
        final PointDialog dialog = new PointDialog(this);
        dialog.setContent("确定删除该优惠券？");
        dialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                deleteCoupon(mCoupons.get(position));
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onStartUse(int position) {
        showTimePickerView(position);
    }

    @Override
    public void onStopUse(int position) {
        // State 0 stops the coupon; the time argument is ignored because receiveTime is sent only
        // for state 1.
        updateCoupon(0, position, 0);
    }

    @Override
    public void onModify(int position) {
        // Passes the coupon's current time window, limits and claimed count to
        // CouponModifyActivity; a RESULT_OK return reloads the list, as with create and edit.
        startActivityForResult(new Intent(this, CouponModifyActivity.class)
                .putExtra("templetId", mCoupons.get(position).getTempletId())
                .putExtra("startTime", mCoupons.get(position).getValidTime())
                .putExtra("endTime", mCoupons.get(position).getInvalidTime())
                .putExtra("maxNum", mCoupons.get(position).getMaxNum())
                .putExtra("validLen", mCoupons.get(position).getValidLen())
                .putExtra("nowNum", mCoupons.get(position).getNowNum()), RESULT_CREATE_COUPON);
    }

    private void showTimePickerView(final int position) {
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here is January and 11 below is December.
        startDate.set(2000, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, 11, 31);
        TimePickerView pvTime = new TimePickerView.a_2(this, new TimePickerView.b_2() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen moment is sent as epoch milliseconds and becomes the time when
                // claiming starts.
                updateCoupon(1, position, date.getTime());
            }
        }).V(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .R(getResources().getColor(R.color.green_color_2b))
                .M(getResources().getColor(R.color.green_color_2b))
                .O(getResources().getColor(R.color.green_color_2b))
                .U(getString(R.string.start_get_coupon_time))
                .S(getResources().getColor(R.color.gray_text_color_43))
                .T(13)
                .Q(14)
                .N(16)
                .P(startDate, endDate)
                .L();
        pvTime.w(Calendar.getInstance());
        pvTime.s();
    }

    private void getCoupons() {
        // Drops the call while a request is outstanding, so only one list request runs at a time.
        if (mIsLoadingDate) {
            return;
        }
        mIsLoadingDate = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The server is asked for page mStartPageNo, with HomeFragment.PAGE_SIZE rows per page.
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        addDefaultRequest(new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LIST_USER_MANAGE_COUPON,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                        mIsLoadingDate = false;
                    }
                }, new StringJsonArrayRequest.Listener<Coupon>() {
            @Override
            public void onResponse(ArrayResult<Coupon> response) {
                // If the parser rejects the response, the list, the page number and mIsDownUpdate
                // stay as they were; only the loading flag is cleared.
                if (Result.defaultParser(mContext, response, true)) {
                    if (mIsDownUpdate) {
                        mCoupons.clear();
                        mIsDownUpdate = false;
                    }
                    // An empty page still clears the list when mIsDownUpdate was set, so a refresh
                    // that returns nothing shows an empty list; the page number does not change.
                    if (response.getData() == null || response.getData().size() <= 0) {
                        mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mCoupons.addAll(response.getData());
                        // A page shorter than PAGE_SIZE is taken as the last one and the footer
                        // shows no more data; a full page keeps the normal footer.
                        if (response.getData().size() < HomeFragment.PAGE_SIZE) {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        } else {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        mStartPageNo++;
                    }
                    mManageAdapter.notifyDataSetChanged();
                }
                mIsLoadingDate = false;
            }
        }, Coupon.class, params));
    }

    private void deleteCoupon(final Coupon coupon) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The delete request identifies the coupon only by its templetId.
        params.put("templetId", String.valueOf(coupon.getTempletId()));
        addDefaultRequest(new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_COUPON_TEMPLET,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // On success the list is rebuilt from page 1, so the deleted coupon disappears.
                if (Result.defaultParser(mContext, response, true)) {
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    getCoupons();
                }
            }
        }, Integer.class, params));
    }

    private String getTime(Date date) {     //可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * @param state               优惠券状态(0:停用,1:预约启用)
     * @param position            列表索引
     * @param validTime           开始领取时间戳(仅预约启用时提交)
     */
    private void updateCoupon(final int state, final int position, long validTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(mCoupons.get(position).getTempletId()));
        // receiveTime is sent only when scheduling a start (state 1); stopping sends just the id
        // and the state.
        if (state == 1) {
            params.put("receiveTime", String.valueOf(validTime));
        }
        params.put("state", String.valueOf(state));
        addDefaultRequest(new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().UPDATE_COUPON_TEMPLET,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (state == 0) {
                        ToastUtil.showToast(mContext, "停用成功");
                    } else if (state == 1) {
                        ToastUtil.showToast(mContext, "预约启用成功");
                    }
                    // After either change the list reloads from page 1 to show the new state.
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    getCoupons();
                }
            }
        }, Integer.class, params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending refresh, retry or load-more runnable, so none of them calls
        // getCoupons or touches the list after the activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
