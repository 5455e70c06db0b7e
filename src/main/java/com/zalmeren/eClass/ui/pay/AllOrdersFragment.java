/*
 * Shows one tab of the user's order list in a pull-to-refresh XListView with paged loading. The
 * tab's filter comes from mPayState, read from the fragment arguments. loadData requests page
 * mStartPageNo, appends the rows to mOrdersList and advances the page, while onRefresh resets the
 * page to 1 so the next response replaces the list. Boolean flags stop list loads and cancels from
 * overlapping. Cancelling an order removes it locally and broadcasts its id so other tab instances
 * drop the same order through mUpdateReceiver, and a successful pay result broadcast triggers a
 * refresh.
 */
package com.zalmeren.eClass.ui.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyOrderAdapter;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.broadcast.CancelOrderBroadcast;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllOrdersFragment extends EasyFragment implements XListView.IXListViewListener,
    MyOrderAdapter.SlideClickListener {
    /**
     * Request code used when onOpen starts OrderDetailActivity; onActivityResult reacts only to
     * this code.
     */
    private static final int RESULT_CODE_ORDER = 1;

    private BaseActivity mBaseActivity;

    private XListView mOrdersXlv;

    private SimpleDateFormat mSimpleDateFormat;

    /**
     * One-based index of the next page to request; it is reset to 1 for a refresh and incremented
     * after each non-empty page.
     */
    private int mStartPageNo = 1;

    /**
     * True while a list request is in flight; loadData returns early while it is set, and
     * onRefresh polls it before restarting.
     */
    private boolean mIsLoading = false;

    /**
     * Lets onResume start the initial load only once per fragment instance.
     */
    private boolean mIsFirstLoad = true;

    private boolean mIsCanceling = false;

    /**
     * Set after this fragment broadcasts a cancel, so its own mUpdateReceiver skips that broadcast
     * because the order is already gone from its list.
     */
    private boolean mIsRemoving = false;

    /**
     * Tab filter read from the "payState" argument; it also decides whether the list request
     * carries a payState parameter.
     */
    private int mPayState;

    private Handler mloadHandler;

    private MyOrderAdapter<OrderDetail> mOrderAdapter;

    private List<OrderDetail> mOrdersList;

    /**
     * Reloads from page 1 through onRefresh when a broadcast with action
     * "action.myorder.pay.result" carries payResult true; other actions accepted by the finish
     * filter are ignored.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean isSuccess = intent.getBooleanExtra("payResult", false);
                intent.getLongExtra("goodsId", 0);
                if (isSuccess) {
                    onRefresh();
                }
            }
        }
    };

    /**
     * Removes an order cancelled elsewhere. The PAY_FINISH tab ignores every cancel broadcast, and
     * the sending instance ignores its own; both paths clear mIsRemoving for the next broadcast.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPayState == MyOrdersActivity.PAY_FINISH || mIsRemoving) {
                mIsRemoving = false;
                return;
            }
            if (intent.getAction().equals("com.zalmeren.eClass.cancel.order")) {
                int position = intent.getIntExtra("position", 0);
                String orderId = intent.getStringExtra("orderId");

                // The broadcast position refers to the sender's list, which may hold different
                // orders than this tab. The entry at that index is used only if its id matches,
                // otherwise the list is searched by orderId. Example: position 2 from the
                // all-orders tab may point at another order in the unpaid tab, so the loop finds
                // the matching id instead. A missing position extra counts as 0.
                if (position >= 0) {
                    OrderDetail orderDetail = position < mOrdersList.size() ? mOrdersList.get(position) : null;
                    if (orderDetail == null || !orderDetail.getOrderId().equals(orderId)) {
                        orderDetail = null;
                        for (int i=0; i < mOrdersList.size(); i++) {
                            if (mOrdersList.get(i).getOrderId().equals(orderId)) {
                                orderDetail = mOrdersList.get(i);
                                break;
                            }
                        }
                    }

                    // Nothing changes when no order in this tab has the cancelled id.
                    if (orderDetail != null) {
                        mOrdersList.remove(orderDetail);
                        mOrderAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_my_orders;
    }

    /**
     * Setup runs only when fragmentCreated is true, and the fragment must have been given
     * arguments holding payState.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean fragmentCreated) {
        if (!fragmentCreated) {
            return;
        }
        mBaseActivity = (BaseActivity) getActivity();
        Bundle bundle = getArguments();
        mPayState = bundle.getInt("payState", 0);
        initView();
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Shows the last stored refresh time in the list header, if one was saved.
        String lastTime = "";
        if (mPayState == MyOrdersActivity.PAY_FINISH) {
            lastTime = SPUtils.get("my_orders_update_time", "");
        } else if (mPayState == MyOrdersActivity.NO_PAY) {
            lastTime = SPUtils.get("my_orders_update_time", "");
        } else {
            lastTime = SPUtils.get("my_orders_update_time", "");
        }
        if (lastTime != null && !lastTime.isEmpty()) {
            mOrdersXlv.setRefreshTime(lastTime);
        }
        // Only the all-orders tab loads here; the other tabs load on their first onResume.
        if (mPayState == MyOrdersActivity.ALL_ORDERS) {
            loadData();
        }

        // Both receivers stay registered until onDestroy unregisters them.
        mBaseActivity.registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalmeren.eClass.cancel.order");
        mBaseActivity.registerReceiver(mUpdateReceiver, intentFilter);
    }

    /**
     * The adapter wraps mOrdersList itself, so list changes appear after notifyDataSetChanged;
     * open and cancel clicks come back through SlideClickListener.
     */
    private void initView() {
        mOrdersXlv = (XListView)findViewById(R.id.xlv_my_orders);
        mOrdersXlv.setPullLoadEnable(true);
        mOrdersXlv.setXListViewListener(this);

        mOrdersList = new ArrayList<>();
        mOrderAdapter = new MyOrderAdapter<>(mBaseActivity, mOrdersList);
        mOrdersXlv.setAdapter(mOrderAdapter);

        mOrderAdapter.setListener(this);
    }

    /**
     * Requests one page of orders, with index set to mStartPageNo and rows set to
     * HomeFragment.PAGE_SIZE. On error only the loading flag is cleared, leaving the list and page
     * number unchanged, so the same page is requested next time.
     */
    private void loadData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        // The all-orders tab sends no payState, so only the unpaid and paid tabs send a filter.
        if (mPayState == MyOrdersActivity.NO_PAY || mPayState == MyOrdersActivity.PAY_FINISH) {
            params.put("payState", String.valueOf(mPayState));
        }
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonArrayRequest<OrderDetail> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().MY_ORDERS, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ArrayResult<OrderDetail> result) {
                boolean isOk = Result.defaultParser(mBaseActivity, result, true);
                // A page-1 response replaces the list even when it fails or is empty, which leaves
                // the list cleared in that case.
                if (mStartPageNo == 1) {
                    mOrdersList.clear();
                }
                // Example: a page of PAGE_SIZE rows moves mStartPageNo from 1 to 2 and keeps the
                // normal footer hint. A shorter page also advances the page but shows the
                // no-more-data hint, and an empty or failed page shows that hint without
                // advancing.
                if (isOk && result.getData() != null && result.getData().size() > 0) {
                    mOrdersList.addAll(result.getData());
                    mStartPageNo++;
                    // a full page means more data may follow
                    if (result.getData().size() == HomeFragment.PAGE_SIZE) {
                        mOrdersXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mOrdersXlv.showFooterHint();
                    } else {
                        mOrdersXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mOrdersXlv.showFooterHint();
                    }
                } else {
                    mOrdersXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mOrdersXlv.showFooterHint();
                }
                mOrderAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, OrderDetail.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Stops the header and footer spinners and shows the time stored by the previous refresh, or
     * the current time if none was stored. It then stores the current time for the next call.
     * Example: a refresh after an earlier one displays the earlier time, then saves the new one.
     */
    private void updateRefreshTime() {
        mOrdersXlv.stopRefresh();
        mOrdersXlv.stopLoadMore();
        String lastTime = "";
        if (mPayState == MyOrdersActivity.PAY_FINISH) {
            lastTime = SPUtils.get("my_orders_update_time", "");
        } else if (mPayState == MyOrdersActivity.NO_PAY) {
            lastTime = SPUtils.get("my_orders_update_time", "");
        }else {
            lastTime = SPUtils.get("my_orders_update_time", "");
        }
        if (lastTime != null && !lastTime.isEmpty()) {
            mOrdersXlv.setRefreshTime(lastTime);
        } else {
            mOrdersXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        if (mPayState == MyOrdersActivity.PAY_FINISH) {
            SPUtils.put("my_orders_update_time", mSimpleDateFormat.format(new Date()));
        } else if (mPayState == MyOrdersActivity.NO_PAY) {
            SPUtils.put("my_orders_update_time", mSimpleDateFormat.format(new Date()));
        } else {
            SPUtils.put("my_orders_update_time", mSimpleDateFormat.format(new Date()));
        }
    }

    /**
     * Sends one cancel request at a time; calls made while one is pending are dropped. On success
     * the order is removed as an object rather than by index, and the broadcast carries both
     * position and id for other tabs. On failure the list stays as it is.
     */
    private void cancelOrder(final int position, final OrderDetail orderDetail) {
        if (mIsCanceling) {
            return;
        }
        mIsCanceling = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("orderId", orderDetail.getOrderId());
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().CANCEL_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        mIsCanceling = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean isOk = Result.defaultParser(mBaseActivity, result, true);
                if (isOk) {
                    mOrdersList.remove(orderDetail);
                    mOrderAdapter.notifyDataSetChanged();
                    // Set before broadcasting so this fragment's own receiver skips the cancel it
                    // has already applied.
                    mIsRemoving = true;
                    CancelOrderBroadcast.broadcastCancel(MyApplication.getInstance(), position, orderDetail.getOrderId());
                }
                mIsCanceling = false;
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Handles the result of the OrderDetailActivity started by onOpen; with RESULT_OK the returned
     * intent must carry extras holding isRefresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_ORDER:
                Bundle extras = data.getExtras();
                boolean isRefresh = extras.getBoolean("isRefresh");
                if (isRefresh) {
                    // While a load is running, the reset goes through onRefresh, which waits for
                    // the load to finish instead of being dropped by loadData's guard.
                    if (mIsLoading) {
                        onRefresh();
                        break;
                    }
                    mStartPageNo = 1;
                    loadData();
                }
                break;
        }
    }

    /**
     * Opens the detail screen for a tapped order, passing its type, ids and list position;
     * out-of-range positions are ignored.
     */
    @Override
    public void onOpen(int position) {
        if (position >= 0 && position < mOrdersList.size()) {
            OrderDetail orderDetail = mOrdersList.get(position);

            Intent intent = new Intent(mBaseActivity, OrderDetailActivity.class);
            intent.putExtra("type", orderDetail.getItemType());
            intent.putExtra("orderId", orderDetail.getOrderId());
            intent.putExtra("circleId", orderDetail.getCircleId());
            intent.putExtra("position", position);
            startActivityForResult(intent, RESULT_CODE_ORDER);
        }
    }

    @Override
    public void onCancelOrder(int position) {
        if (position >= 0 && position < mOrdersList.size()) {
            cancelOrder(position, mOrdersList.get(position));
        }
    }

    /**
     * Waits one second, then the same Runnable reposts itself every second while a load is
     * running, so a refresh asked for mid-load is not lost. Once idle it resets to page 1, reloads
     * and updates the refresh time.
     */
    @Override
    public void onRefresh() {
        mloadHandler.postDelayed (new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mOrdersXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Fetches the next page after one second. If a load is already running, loadData returns at
     * once, but updateRefreshTime still stops the footer spinner.
     */
    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks keeps pending refresh and load-more runnables from touching the
        // view after destruction.
        mloadHandler.removeCallbacksAndMessages(null);
        mBaseActivity.unregisterReceiver(mFinishReceiver);
        mBaseActivity.unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this loads unless mPayState is 2; clearing the flag stops later
        // resumes from reloading.
        if (mIsFirstLoad && mPayState != 2) {
            mIsFirstLoad = false;
            loadData();
        }
    }

}
