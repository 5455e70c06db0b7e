/*
 * Both lists are filled by one loader, loadData, which uses isCheck to pick the list, view,
 * adapter, page counter and busy flag to update. Each list has its own page counter and busy flag,
 * so the two can load at once, but each list has at most one request in flight. A successful
 * review reloads the pending list from page 1 and marks the reviewed list stale; it is reloaded
 * the next time its tab is shown. Pull-to-refresh and load-more run through a Handler after a
 * one-second delay, and refresh waits while the visible list is still loading. The same screen
 * also clears the app's unread count for join requests when it opens.
 */
package com.zalmeren.eClass.ui.review;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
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

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Screen with two paged lists of requests to join the circles the user manages, pending and
 * reviewed, switched by two tabs. A pending request is agreed to or refused here.
 */
public class ReviewMemberActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    /**
     * isCheck values of the list request, and cancelFlag values of the review request.
     */
    private static final int NOT_REVIEW_TYPE = 0, REVIEW_TYPE = 1;
    /**
     * Sent as the cancelFlag value of the review request.
     */
    private static final int AGREE = 0, REFUSE = 1;
    /**
     * Rows asked for per page; a page with fewer rows than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Both lists are passed to the adapters by reference, so they are changed in place and then
     * the adapter is notified.
     */
    private List<JoinRequest> mReviewingList;
    private List<JoinRequest> mReviewedList;
    private XListView mReviewingLV, mReviewedLV;
    private JoinRequestAdapter mReviewingAdapter, mReviewedAdapter;
    private TextView mReviewingTv, mReviewedTv;
    /**
     * Next page index to request for each list, starting at 1; it is set back to 1 for a full
     * reload and advances only when a page brought rows.
     */
    private int mStartReviewing = 1, mStartReviewed = 1;
    /**
     * Set before a request and cleared in both its success and error listeners; while set, a new
     * load of that list is dropped, not queued.
     */
    private boolean mIsLoadingReviewing = false, mIsLoadingReviewed = false;
    /**
     * Allows only one review request at a time, across all rows of both lists.
     */
    private boolean mIsReviewing = false;
    /**
     * A review moves a request to the other list, so that list is reloaded when it is shown next.
     */
    private boolean mIsRefreshReviewed = false;
    /**
     * Which list is visible; onRefresh, onLoadMore and onLoad act only on this list.
     */
    private int mView = NOT_REVIEW_TYPE;
    /**
     * Runs the delayed refresh and load-more tasks; its callbacks are removed in onDestroy.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_member_request);
        mloadHandler = new Handler();
        // Used both for the refresh time above the lists and for each row's request time.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Must run before the loads, because their response handlers write into the lists and
        // views created here.
        initView();
        loadReviewingData();
        loadReviewedData();

        // Opening this screen clears the count of join requests; 1005 is their push type.
        MyApplication.getHandlerMessafeUtil().setmReviewMemberNum(0);
        // arg1 carries the push type whose unread count should be refreshed.
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_APPLY_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.review_member_title);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mReviewingLV = (XListView) findViewById(R.id.xlv_member_reviewing);
        mReviewingList = new ArrayList<>();
        mReviewingAdapter = new JoinRequestAdapter(mContext, mReviewingList);
        mReviewingLV.setAdapter(mReviewingAdapter);
        // Both list views share this activity as listener; each callback reads mView to know which
        // list it is for.
        mReviewingLV.setPullLoadEnable(true);
        mReviewingLV.setPullRefreshEnable(true);
        mReviewingLV.setXListViewListener(this);

        mReviewedLV = (XListView) findViewById(R.id.xlv_member_reviewed);
        mReviewedList = new ArrayList<>();
        mReviewedAdapter = new JoinRequestAdapter(mContext, mReviewedList);
        mReviewedLV.setAdapter(mReviewedAdapter);
        mReviewedLV.setPullLoadEnable(true);
        mReviewedLV.setPullRefreshEnable(true);
        mReviewedLV.setXListViewListener(this);

        mReviewingTv = (TextView) findViewById(R.id.tv_member_reviewing);
        mReviewedTv = (TextView) findViewById(R.id.tv_member_reviewed);
        mReviewingTv.setOnClickListener(this);
        mReviewedTv.setOnClickListener(this);
        // Starts on the pending tab; mIsRefreshReviewed is still false, so this starts no load.
        showList(NOT_REVIEW_TYPE);

        // One saved time is shared by both lists and shown only when something was saved.
        String time = SPUtils.get("review_member_update_time", "");
        if (time != null && !time.isEmpty()) {
            mReviewingLV.setRefreshTime(time);
            mReviewedLV.setRefreshTime(time);
        }
    }

    private void loadReviewingData() {
        // A second call while a page is loading does nothing, so the request is lost rather than
        // delayed.
        if (mIsLoadingReviewing) {
            return;
        }
        mIsLoadingReviewing = true;
        loadData(NOT_REVIEW_TYPE, mStartReviewing);
    }

    private void loadReviewedData() {
        if (mIsLoadingReviewed) {
            return;
        }
        mIsLoadingReviewed = true;
        loadData(REVIEW_TYPE, mStartReviewed);
    }

    /**
     * Loads one page of pending (NOT_REVIEW_TYPE) or reviewed (REVIEW_TYPE) requests. Page 1
     * replaces the list; fewer rows than a page means the last page.
     */
    private void loadData(final int isCheck, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(page));
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("isCheck", String.valueOf(isCheck));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().JOIN_CIRCLE_REQUEST_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        setLoading(isCheck, false);
                    }
                }, new StringJsonArrayRequest.Listener<JoinRequest>() {
            @Override
            public void onResponse(ArrayResult<JoinRequest> result) {
                // Picks the list and view once from isCheck, so the same handler serves both tabs.
                List<JoinRequest> list = isCheck == NOT_REVIEW_TYPE ? mReviewingList : mReviewedList;
                XListView listView = isCheck == NOT_REVIEW_TYPE ? mReviewingLV : mReviewedLV;
                // When the parse fails or data is null, the list keeps its rows and the footer
                // says there is no more data.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // The list is cleared only once page 1 has arrived, so old rows stay on screen
                    // while a reload is in flight.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(result.getData());
                    // With PAGE_SIZE 12: 12 rows leave the normal footer; 5 rows show "no more
                    // data"; 0 rows show "no more data" too.
                    if (result.getData().size() < PAGE_SIZE) {
                        listView.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        listView.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                    // An empty page does not advance the counter, so the next load-more asks for
                    // the same page again.
                    if (result.getData().size() > 0) {
                        if (isCheck == NOT_REVIEW_TYPE) {
                            mStartReviewing++;
                        } else {
                            mStartReviewed++;
                        }
                    }
                } else {
                    listView.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                (isCheck == NOT_REVIEW_TYPE ? mReviewingAdapter : mReviewedAdapter).notifyDataSetChanged();
                setLoading(isCheck, false);
            }
        }, JoinRequest.class, params));
    }

    /**
     * Clears the busy flag of the list chosen by isCheck, in both the success and error paths of
     * loadData.
     */
    private void setLoading(int isCheck, boolean loading) {
        if (isCheck == NOT_REVIEW_TYPE) {
            mIsLoadingReviewing = loading;
        } else {
            mIsLoadingReviewed = loading;
        }
    }

    /**
     * Agrees to (AGREE) or refuses (REFUSE) a pending request; the pending list is then reloaded.
     */
    private void reviewMember(JoinRequest request, int reviewResult) {
        // Taps on agree or refuse are ignored while an earlier review is still waiting for its
        // answer.
        if (mIsReviewing) {
            return;
        }
        mIsReviewing = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("requestId", String.valueOf(request.getRequestId()));
        params.put("cancelFlag", String.valueOf(reviewResult));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_ONE_JOIN_REQUEST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, getString(R.string.review_member_failed));
                        mIsReviewing = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // Only a parsed success moves the request, so only then is the reviewed list
                // marked stale and the pending list reloaded.
                if (Result.defaultParser(mContext, result, true)) {
                    mIsRefreshReviewed = true;
                    // If the pending list is already loading, onRefresh retries every second until
                    // the list shown by mView is idle, then reloads it from page 1.
                    if (mIsLoadingReviewing) {
                        onRefresh();
                    } else {
                        // Page 1 makes the response replace the pending list, which drops the
                        // request just reviewed.
                        mStartReviewing = 1;
                        loadReviewingData();
                    }
                }
                // Cleared whether the server accepted the review or not, so the user can try
                // again.
                mIsReviewing = false;
            }
        }, Void.class, params));
    }

    /**
     * Shows one list and hides the other, recolours the two tabs to match, and reloads the
     * reviewed list if a review made it stale.
     */
    private void showList(int view) {
        mView = view;
        boolean reviewing = view == NOT_REVIEW_TYPE;
        mReviewingLV.setVisibility(reviewing ? View.VISIBLE : View.GONE);
        mReviewedLV.setVisibility(reviewing ? View.GONE : View.VISIBLE);
        // The selected tab gets white text on a green background; the other tab gets the reverse.
        mReviewingTv.setTextColor(getResources().getColor(reviewing ? R.color.white : R.color.green_color_2b));
        mReviewingTv.setBackgroundColor(getResources().getColor(reviewing ? R.color.green_color_2b : R.color.white));
        mReviewedTv.setTextColor(getResources().getColor(reviewing ? R.color.green_color_2b : R.color.white));
        mReviewedTv.setBackgroundColor(getResources().getColor(reviewing ? R.color.white : R.color.green_color_2b));
        // The flag is cleared before reloading, so one review causes one reload, not one per tab
        // switch.
        if (!reviewing && mIsRefreshReviewed) {
            mIsRefreshReviewed = false;
            // mView is already REVIEW_TYPE here, so onRefresh waits for the running load of the
            // reviewed list and then reloads it.
            if (mIsLoadingReviewed) {
                onRefresh();
                return;
            }
            mStartReviewed = 1;
            loadReviewedData();
        }
    }

    /**
     * Stops the header and footer indicators of the visible list and saves the current time; it
     * runs right after a load is started, not when its response arrives.
     */
    private void onLoad() {
        XListView listView = mView == NOT_REVIEW_TYPE ? mReviewingLV : mReviewedLV;
        listView.stopRefresh();
        listView.stopLoadMore();
        String now = mSdf.format(new Date());
        listView.setRefreshTime(now);
        // Same key that initView reads, so the time is restored the next time the screen opens.
        SPUtils.put("review_member_update_time", now);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_member_reviewing:
                showList(NOT_REVIEW_TYPE);
                break;
            case R.id.tv_member_reviewed:
                showList(REVIEW_TYPE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The task posts itself again every second while the visible list is loading, and only
        // then resets the list to page 1 and loads it.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == NOT_REVIEW_TYPE ? mIsLoadingReviewing : mIsLoadingReviewed) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                if (mView == NOT_REVIEW_TYPE) {
                    mStartReviewing = 1;
                    loadReviewingData();
                } else {
                    mStartReviewed = 1;
                    loadReviewedData();
                }
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // There is no wait here: if a load is running, the load call returns without a request,
        // but onLoad still stops the indicators.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == NOT_REVIEW_TYPE) {
                    loadReviewingData();
                } else {
                    loadReviewedData();
                }
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending tasks, including a refresh task that would otherwise keep posting itself
        // after the screen is gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * One request to join a circle. result: 0 pending, 1 agreed, 2 refused.
     */
    public static class JoinRequest {
        /**
         * Sent back as the requestId parameter of the review request.
         */
        private long requestId;
        private String userId;
        private String nickName;
        private String icon;
        private String circleName;
        /**
         * Given to new Date as-is, so it is read as milliseconds since the epoch.
         */
        private long requestTime;
        private int result;

        public long getRequestId() {
            return requestId;
        }

        public void setRequestId(long requestId) {
            this.requestId = requestId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCircleName() {
            return circleName;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
        }

        public long getRequestTime() {
            return requestTime;
        }

        public void setRequestTime(long requestTime) {
            this.requestTime = requestTime;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * Adapter over one of the activity's lists, held by reference; as an inner class it calls
     * reviewMember and getString of the activity. Each row's agree and refuse buttons report to
     * the adapter itself as click listener.
     */
    private class JoinRequestAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mAdapterContext;
        private List<JoinRequest> mDataList;

        JoinRequestAdapter(Context context, List<JoinRequest> list) {
            mAdapterContext = context;
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the row id; the adapter does not use requestId for this.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JoinRequest request = mDataList.get(position);
            // Rows are recycled, so every view below, including visibility in both branches, is
            // set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mAdapterContext).inflate(R.layout.item_review_member_request, parent, false);
            }
            ImageView iconIv = ViewHolder.get(convertView, R.id.iv_review_member_icon);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_review_member_name);
            TextView circleTv = ViewHolder.get(convertView, R.id.tv_review_member_circle);
            TextView timeTv = ViewHolder.get(convertView, R.id.tv_review_member_time);
            LinearLayout buttonsLl = ViewHolder.get(convertView, R.id.ll_review_member_buttons);
            Button okBtn = ViewHolder.get(convertView, R.id.btn_review_member_ok);
            Button refuseBtn = ViewHolder.get(convertView, R.id.btn_review_member_refuse);
            TextView resultTv = ViewHolder.get(convertView, R.id.tv_review_member_result);

            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, request.getIcon(), true)), iconIv);
            nameTv.setText(request.getNickName());
            circleTv.setText(getString(R.string.review_member_apply_circle) + request.getCircleName());
            timeTv.setText(mSdf.format(new Date(request.getRequestTime())));
            // Result 0 shows the buttons; 1 shows "agreed", and any other non-zero value shows
            // "refused".
            if (request.getResult() == 0) {
                buttonsLl.setVisibility(View.VISIBLE);
                resultTv.setVisibility(View.GONE);
            } else {
                buttonsLl.setVisibility(View.GONE);
                resultTv.setVisibility(View.VISIBLE);
                resultTv.setText(request.getResult() == 1 ? R.string.review_member_agreed : R.string.review_member_refused);
            }
            // One listener serves all rows, so the row position travels in the tag and is set
            // again on every bind of a recycled row.
            okBtn.setTag(position);
            refuseBtn.setTag(position);
            okBtn.setOnClickListener(this);
            refuseBtn.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The list may have changed since the row was bound, for example when a reload cleared
            // it, so the position and the pending state are checked again before reviewing.
            int position = (int) v.getTag();
            if (position < 0 || position >= mDataList.size() || mDataList.get(position).getResult() != 0) {
                return;
            }
            if (v.getId() == R.id.btn_review_member_ok) {
                reviewMember(mDataList.get(position), AGREE);
            } else if (v.getId() == R.id.btn_review_member_refuse) {
                reviewMember(mDataList.get(position), REFUSE);
            }
        }
    }
}
