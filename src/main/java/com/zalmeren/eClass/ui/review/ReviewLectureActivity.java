/*
 * Shows two paged lists of lectures for approval: those awaiting review and those already
 * reviewed. Both come from the same lecture-management endpoint and differ only in the "type"
 * parameter, 1 for pending and 0 for reviewed. The two header tabs switch which XListView is
 * visible and set mView, which onRefresh and onLoadMore read to decide which list to reload or
 * extend. Each list keeps its own 1-based page index and an in-flight flag, so one request per
 * list runs at a time. A broadcast receiver reacts to push updates by reloading the pending list
 * and the map of lecture ids with unread pushes, which the adapter turns into row badges.
 */
package com.zalmeren.eClass.ui.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.message.MyReviewLecture;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tabs and back button and as the pull listener for both
 * lists, so onRefresh and onLoadMore act on the list selected by mView.
 */
public class ReviewLectureActivity extends BaseActivity implements View.OnClickListener, XListView
        .IXListViewListener {
    /**
     * Request code used when opening a pending lecture for review; onActivityResult handles only
     * this code.
     */
    private static final int RESULT_CHECK = 1;

    /**
     * 待审核的讲座列表
     */
    private List<MyReviewLecture> mReviewingList;
    /**
     * 已审核的讲座列表
     */
    private List<MyReviewLecture> mMemberReviewedList;

    /**
     * 1-based page indexes sent as "index" for the pending and reviewed lists; reset to 1 for a
     * full reload and advanced after each non-empty page.
     */
    private int mStartReviewing = 1;
    private int mStartReviewed = 1;
    /**
     * 当前展示的是那种类型的讲座
     */
    private int mView = 1;

    /**
     * Values stored in mView: 0 means the reviewed tab is shown, 1 the pending tab; mView starts
     * at 1, matching initView showing the pending list first.
     */
    private final int CLICK_REVIEW_TYPE = 0;
    private final int CLICK_NOT_REVIEW = 1;

    /**
     * Status given to each adapter and passed as the "type" extra to LiveCheckActivity:
     * PASS_LECTURE_TYPE for the reviewed list, NO_PASS_LECTYR_TYPE for the pending list.
     */
    public static final int PASS_LECTURE_TYPE = 0;
    public static final int NO_PASS_LECTYR_TYPE = 1;

    private ReviewLecutreAdapter mReviewedAdapter;
    private ReviewLecutreAdapter mReviewingAdapter;
    private XListView mReviewingLV;
    private XListView mReviewedLV;
    private TextView mReviewedTv;
    private TextView mReviewingTv;

    /**
     * In-flight flags, set when a request is queued and cleared in both the success and error
     * callbacks, so a second load of the same list is dropped while one runs.
     */
    private boolean mIsLoadingReviewing = false;
    private boolean mIsLoadingReviewed = false;

    /**
     * Runs the delayed refresh and load-more work; its queue is cleared in onDestroy.
     */
    private Handler mloadHandler;

    /**
     * 待审核的讲座的id json 跟推送通信
     */
    private JSONObject mLectureJson = new JSONObject();

    /**
     * Formats refresh times as yyyy-MM-dd HH:mm for the pull headers and the stored timestamps.
     */
    private SimpleDateFormat sdf;

    /**
     * 刷新已审核
     */
    private boolean isRefreshReviewing;
    /**
     * 已审核列表每页条数
     */
    private int NOT_REVIEW_PAGE_SIZE = 50;

    /**
     * Builds both lists and queues the first page of each at once. It then resets the review count
     * on the shared HandlerMessafeUtil, listens for UI update broadcasts and asks for unread
     * messages of the lecture-publish push type. mLectureJson stays empty until the receiver
     * reloads it, so no row shows a new-message badge before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_lecture);

        // Created on the main thread, so posted runnables run there and can touch the views
        // directly.
        mloadHandler = new Handler();
        initView();
        setListener();
        loadReviewingData();
        loadReviewedData();

        MyApplication.getHandlerMessafeUtil().setmReviewLectureNum(0);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_PUBLISH_LECTURE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    /**
     * Wires each XListView to its own list and adapter; the adapters keep the list objects
     * themselves, so the loaders change these lists in place and call notifyDataSetChanged rather
     * than replacing them.
     */
    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        tvTitle.setText("讲座发布审批");

        mReviewingLV = (XListView) findViewById(R.id.xlv_lecture_reviewing);
        mReviewingList = new ArrayList<>();
        mReviewingAdapter = new ReviewLecutreAdapter<>(mContext, mReviewingList);
        mReviewingAdapter.setmReviewStatus(NO_PASS_LECTYR_TYPE);
        mReviewingLV.setAdapter(mReviewingAdapter);
        mReviewingLV.setPullLoadEnable(true);
        mReviewingLV.setPullRefreshEnable(true);
        mReviewingLV.setXListViewListener(this);
        mReviewingTv = (TextView) findViewById(R.id.tv_reviewing);

        mReviewedLV = (XListView) findViewById(R.id.xlv_lecture_reviewed);
        mMemberReviewedList = new ArrayList<>();
        mReviewedAdapter = new ReviewLecutreAdapter<>(mContext, mMemberReviewedList);
        mReviewedAdapter.setmReviewStatus(PASS_LECTURE_TYPE);
        mReviewedLV.setAdapter(mReviewedAdapter);
        mReviewedLV.setPullLoadEnable(true);
        mReviewedLV.setPullRefreshEnable(true);
        mReviewedLV.setXListViewListener(this);
        mReviewedTv = (TextView) findViewById(R.id.tv_reviewed);

        mReviewingLV.setVisibility(View.VISIBLE);
        mReviewedLV.setVisibility(View.GONE);

        findViewById(R.id.tv_reviewed).setOnClickListener(this);
        findViewById(R.id.tv_reviewing).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Only the pending list's stored time is read here, and it is shown on both lists.
        String updateTime = SPUtils.get("reviewing_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mReviewingLV.setRefreshTime(updateTime);
            mReviewedLV.setRefreshTime(updateTime);
        }
    }

    /**
     * Loads one page of reviewed lectures (type 0, NOT_REVIEW_PAGE_SIZE rows) at mStartReviewed.
     * Callers reset mStartReviewed to 1 beforehand for a full reload; otherwise the page is
     * appended.
     */
    private void loadReviewedData() {
        // Returns at once while a reviewed request is in flight, so repeated pulls never stack
        // requests.
        if (mIsLoadingReviewed) {
            return;
        }
        mIsLoadingReviewed = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartReviewed));
        params.put("rows", String.valueOf(NOT_REVIEW_PAGE_SIZE));
        params.put("type", String.valueOf(0));

        StringJsonArrayRequest<MyReviewLecture> request;
        request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().MY_MANAGE_LECTURE_LIST, new
                Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsLoadingReviewed = false;
            }
        }, new StringJsonArrayRequest.Listener<MyReviewLecture>() {
            @Override
            public void onResponse(ArrayResult<MyReviewLecture> result) {
                // The flag is cleared before parsing, so a rejected or empty reply still allows
                // the next pull.
                mIsLoadingReviewed = false;
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // Page 1 replaces the list and later pages append; mStartReviewed is read when
                    // the reply arrives, so a reset made while the request ran also clears the
                    // list.
                    if (mStartReviewed == 1) {
                        mMemberReviewedList.clear();
                    }
                    mMemberReviewedList.addAll(result.getData());
                    mReviewedAdapter.notifyDataSetChanged();

                    // A short page ends the list. With 50 rows per page, a reply of 50 items keeps
                    // the normal footer and moves the index from 1 to 2; a reply of 30 items shows
                    // the no-more-data hint yet still moves the index to 2.
                    if (result.getData().size() < NOT_REVIEW_PAGE_SIZE) {
                        mReviewedLV.resetFooterContent(getString(R.string
                                .xlistview_footer_hint_no_more_data));
                        mReviewedLV.showFooterHint();
                    } else {
                        mReviewedLV.resetFooterContent(getString(R.string
                                .xlistview_footer_hint_normal));
                        mReviewedLV.showFooterHint();
                    }

                    // An empty page leaves the index unchanged, so the next load-more asks for the
                    // same page again.
                    if (result.getData().size() > 0) {
                        mStartReviewed++;
                    }
                } else {
                    // A rejected reply, or one without data, is shown as the end of the list while
                    // the loaded rows are kept.
                    mReviewedLV.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_no_more_data));
                    mReviewedLV.showFooterHint();
                }
            }
        }
                , MyReviewLecture.class, params);

        addDefaultRequest(request);
    }

    /**
     * Same paging as loadReviewedData for pending lectures (type 1), with HomeFragment.PAGE_SIZE
     * rows per page, mStartReviewing as index and mIsLoadingReviewing as the in-flight flag.
     */
    private void loadReviewingData() {
        if (mIsLoadingReviewing) {
            return;
        }
        mIsLoadingReviewing = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartReviewing));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("type", String.valueOf(1));

        StringJsonArrayRequest<MyReviewLecture> request;
        request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().MY_MANAGE_LECTURE_LIST, new
                Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsLoadingReviewing = false;
            }
        }, new StringJsonArrayRequest.Listener<MyReviewLecture>() {
            @Override
            public void onResponse(ArrayResult<MyReviewLecture> result) {
                mIsLoadingReviewing = false;
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // Page 1 replaces the pending list; a page shorter than HomeFragment.PAGE_SIZE
                    // switches the footer to no more data, and only a non-empty page advances
                    // mStartReviewing.
                    if (mStartReviewing == 1) {
                        mReviewingList.clear();
                    }
                    mReviewingList.addAll(result.getData());
                    mReviewingAdapter.notifyDataSetChanged();
                    if (result.getData().size() < HomeFragment.PAGE_SIZE) {
                        mReviewingLV.resetFooterContent(getString(R.string
                                .xlistview_footer_hint_no_more_data));
                        mReviewingLV.showFooterHint();
                    } else {
                        mReviewingLV.resetFooterContent(getString(R.string
                                .xlistview_footer_hint_normal));
                        mReviewingLV.showFooterHint();
                    }
                    if (result.getData().size() > 0) {
                        mStartReviewing++;
                    }
                } else {
                    mReviewingLV.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_no_more_data));
                    mReviewingLV.showFooterHint();
                }
            }
        }
                , MyReviewLecture.class, params);

        addDefaultRequest(request);
    }

    /**
     * Sent from onDestroy; unlike the per-row message in the adapter, it carries the push type in
     * arg1 rather than a single message id.
     */
    private void makeIsRead() {
        //标记审核的未读信息为已读
        Message message = new Message();
        message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
        message.arg1 = PushType.TYPE_PUBLISH_LECTURE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    /**
     * Switches tabs: view 1 shows the pending list and view 0 the reviewed list. The choice is
     * stored in mView for the pull callbacks; any other value only changes mView.
     */
    private void setBackground(int view) {
        mView = view;
        if (view == 1) {
            mReviewingTv.setTextColor(getResources().getColor(R.color.white));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mReviewingLV.setVisibility(View.VISIBLE);

            mReviewedTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mReviewedLV.setVisibility(View.GONE);
        } else if (view == 0) {

            mReviewedTv.setTextColor(getResources().getColor(R.color.white));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mReviewedLV.setVisibility(View.VISIBLE);

            mReviewingTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mReviewingLV.setVisibility(View.GONE);
            //点击回来刷新
            if (isRefreshReviewing) {
                isRefreshReviewing = false;
                // If a reviewed load is already running, onRefresh is used instead; with mView now
                // 0 it waits in 1-second steps until that load ends, then reloads from page 1.
                if (mIsLoadingReviewed) {
                    onRefresh();
                    return;
                }
                mStartReviewed = 1;
                loadReviewedData();
            }
        }
    }

    /**
     * Binds MyReviewLecture rows for either list; T is only the element type of the backing list,
     * and getView casts each item to MyReviewLecture. As an inner class it reads and edits the
     * activity's mLectureJson, which both adapters share.
     */
    class ReviewLecutreAdapter<T> extends BaseAdapter {
        private List<T> mDataList;
        private Context mContext;
        /**
         * Lecture ids the pending-list adapter has already sent a delete-message request for, so
         * it sends one request per lecture.
         */
        private JSONObject mLectureIdJson = new JSONObject();
        /**
         * Set through setmReviewStatus right after construction; PASS_LECTURE_TYPE makes the
         * adapter clear badges instead of keeping them.
         */
        private int mReviewStatus = PASS_LECTURE_TYPE;

        public ReviewLecutreAdapter(Context context, List<T> dataList) {
            mContext = context;
            mDataList = dataList;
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MyReviewLecture myReviewLecture = (MyReviewLecture) getItem(position);
            // Inflates a row only when no recycled view is given.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_review_lecture,
                        viewGroup, false);
            }
            ImageView img = (ImageView) ViewHolder.get(view, R.id.iv_review_lecture_cover);
            ImageView status = (ImageView) ViewHolder.get(view, R.id.iv_review_lecture_status);

            TextView name = (TextView) ViewHolder.get(view, R.id.tv_review_lecture_name);
            TextView teacherName = (TextView) ViewHolder.get(view, R.id
                    .tv_review_lecture_teacher_name);
            TextView circleName = (TextView) ViewHolder.get(view, R.id
                    .tv_review_lecture_circle_name);
            ImageView isNewMessage = (ImageView) ViewHolder.get(view, R.id
                    .iv_new_one_review_lecture);

            if (!TextUtils.isEmpty(myReviewLecture.getCoverurl())) {
                String urlImg = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE,
                        myReviewLecture.getCoverurl(), true));
                ImageLoader.getInstance().displayImage(urlImg, img);
            } else {
                // With no cover, any pending load into this recycled ImageView is cancelled and
                // the image cleared, so a previous row's cover does not show.
                ImageLoader.getInstance().cancelDisplayTask(img);
                img.setImageDrawable(null);
            }

            // State 1 gets the self-learning icon; states 2 and 3 get the live icon.
            if (myReviewLecture.getState() == 1) {
                status.setImageResource(R.drawable.review_self_learning);
            } else if (myReviewLecture.getState() == 2 ||
                    myReviewLecture.getState() == 3) {
                status.setImageResource(R.drawable.review_living);
            }

            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setText(myReviewLecture.getName());

            teacherName.setSingleLine(true);
            teacherName.setEllipsize(TextUtils.TruncateAt.END);

            // The job name, when present, follows the user name after two tab characters.
            if (!TextUtils.isEmpty(myReviewLecture.getJobname())) {
                teacherName.setText(myReviewLecture.getUsername() + "\t\t" + myReviewLecture
                        .getJobname());
            } else {
                teacherName.setText(myReviewLecture.getUsername());
            }
            if (!TextUtils.isEmpty(myReviewLecture.getCircleName())) {
                circleName.setVisibility(View.VISIBLE);
                circleName.setText("发布到：" + myReviewLecture.getCircleName());
            } else {
                circleName.setVisibility(View.GONE);
            }

            // mLectureJson maps lecture ids, as strings, to the id of the unread push message
            // about them; a present key means the row has an unread push.
            if (!mLectureJson.isNull(String.valueOf(myReviewLecture.getId()))) {
                isNewMessage.setVisibility(View.VISIBLE);
                // The message id is read before the key may be removed below, so it can still go
                // into the delete message.
                String messageId = mLectureJson.optString(String.valueOf(myReviewLecture.getId()));
                //这条讲座在过个集合中 只处理一处
                if (mReviewStatus == PASS_LECTURE_TYPE) {
                    // A lecture can appear in both lists. The reviewed adapter removes its key and
                    // hides the badge, so the badge stays only in the pending list and later draws
                    // of either list no longer see it.
                    mLectureJson.remove(String.valueOf(myReviewLecture.getId()));
                    isNewMessage.setVisibility(View.GONE);
                }

                // Runs once per lecture in each adapter. The pending adapter records the id in
                // mLectureIdJson, and the reviewed adapter has already removed the key from
                // mLectureJson, so neither sends the delete request again on a redraw.
                if (mLectureIdJson.isNull(String.valueOf(myReviewLecture.getId()))) {
                    try {
                        if (mReviewStatus == PASS_LECTURE_TYPE) {
                            mLectureJson.remove(String.valueOf(myReviewLecture.getId()));
                            isNewMessage.setVisibility(View.GONE);
                        } else {
                            mLectureIdJson.put(String.valueOf(myReviewLecture.getId()),
                                    "lectureId");
                        }
                        // Asks HandlerMessafeUtil to delete the push message stored for this
                        // lecture; in the pending list the badge stays visible after this.
                        Message message = new Message();
                        message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                        message.obj = messageId;
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                isNewMessage.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Called in initView before the adapter is attached, so the first getView already knows
         * whether to keep or clear badges.
         */
        public void setmReviewStatus(int reviewStatus) {
            mReviewStatus = reviewStatus;
        }
    }

    /**
     * The pending and reviewed tabs pass CLICK_NOT_REVIEW (1) and CLICK_REVIEW_TYPE (0), the
     * values setBackground reads as pending and reviewed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;

            case R.id.tv_reviewing:
                setBackground(CLICK_NOT_REVIEW);
                break;

            case R.id.tv_reviewed:
                setBackground(CLICK_REVIEW_TYPE);
                break;
        }
    }

    /**
     * Item positions are offset by one: position 0 is skipped, position n maps to list index n -
     * 1, and positions past the list size are ignored. With 3 loaded lectures, positions 1 to 3
     * open items 0 to 2 and position 4 does nothing.
     */
    private void setListener() {
        mReviewingLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (position != 0) {
                    if (position <= mReviewingList.size()) {
                        MyReviewLecture myReviewLecture = mReviewingList.get(position - 1);
                        // Pending items open LiveCheckActivity for a result, so a finished review
                        // can refresh both lists; the lecture's fields travel as extras with type
                        // NO_PASS_LECTYR_TYPE.
                        startActivityForResult(new Intent(ReviewLectureActivity.this,
                                LiveCheckActivity.class).putExtra("lectureId", myReviewLecture
                                .getId()).putExtra("state", myReviewLecture.getState()).putExtra
                                ("type", NO_PASS_LECTYR_TYPE).putExtra("circleId", myReviewLecture
                                .getCircleId()).putExtra("jobName", myReviewLecture
                                .getJobname()).putExtra("workName", myReviewLecture
                                        .getWorkname())
                                .putExtra("officeName", myReviewLecture.getOfficename())
                                .putExtra("circleName", myReviewLecture.getCircleName())
                                .putExtra("lectureCoverUrl", myReviewLecture.getCoverurl())
                                .putExtra("trackFlag", myReviewLecture.getTrackFlag())
                                , RESULT_CHECK);
                    }
                }
            }
        });

        // Reviewed items open the same screen without a result and with type PASS_LECTURE_TYPE, so
        // returning from them reloads nothing.
        mReviewedLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                if (position != 0) {
                    if (position <= mMemberReviewedList.size()) {
                        MyReviewLecture myReviewLecture = mMemberReviewedList.get(position - 1);
                        startActivity(new Intent(ReviewLectureActivity.this, LiveCheckActivity
                                .class).putExtra("lectureId", myReviewLecture.getId()).putExtra(
                                "state", myReviewLecture.getState()).putExtra("type",
                                PASS_LECTURE_TYPE).putExtra("circleId", myReviewLecture
                                .getCircleId()).putExtra("jobName", myReviewLecture.getJobname())
                                .putExtra("workName", myReviewLecture.getWorkname()).putExtra
                                        ("officeName", myReviewLecture.getOfficename()).putExtra
                                        ("circleName", myReviewLecture.getCircleName())
                                .putExtra("lectureCoverUrl", myReviewLecture.getCoverurl())
                                .putExtra("trackFlag", myReviewLecture.getTrackFlag()));
                    }
                }
            }
        });
    }

    /**
     * Handles the return from reviewing a pending lecture. With RESULT_OK and a nonzero "flag"
     * extra, it reloads the pending list from page 1 and marks the reviewed list to reload the
     * next time it is shown; a missing bundle or a zero flag changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Only RESULT_OK results are handled, before any extras are read.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case RESULT_CHECK:
                Bundle bundle = returnIntent.getExtras();
                if (bundle == null) return;
                int flag = bundle.getInt("flag");
                if (flag != 0) {
                    isRefreshReviewing = true;
                    // If a pending load is already running, onRefresh retries after it ends; it
                    // acts on mView, which is the pending tab unless the user has switched since.
                    if (mIsLoadingReviewing) {
                        onRefresh();
                        break;
                    }
                    mStartReviewing = 1;
                    loadReviewingData();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Listens on the shared UI-update filter, registered in onCreate and unregistered in
     * onDestroy. Card-cast and my-message updates are ignored; only other-UI updates of the
     * lecture-publish type with operation 1, and load-finish notices, change this screen.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("type", 0);
            int updateType = intent.getIntExtra("operation", 0);
            long infoId = intent.getLongExtra("messageId", -1);

            if (intent.getAction().equals("com.zalmeren.eClass.action.cardcast.update_ui") || intent.getAction()
                    .equals("action.ui.my.message.update")) {
                return;
            } else if (intent.getAction().equals("action.ui.other.update")) {
                if (updateType == 1 && msgType == PushType.TYPE_PUBLISH_LECTURE) {
                    // While a pending load runs, the update is passed back through
                    // broadcastOtherUiUpdate with the same type and messageId instead of starting
                    // an overlapping load.
                    if (mIsLoadingReviewing) {
                        MyApplication.getHandlerMessafeUtil().broadcastOtherUiUpdate(mContext,
                                PushType.TYPE_PUBLISH_LECTURE, 1, 1, infoId);
                    } else {
                        // Otherwise the unread map is read again from PushMessageDao for the
                        // logged-in user before page 1 reloads, so the new rows draw with current
                        // badges.
                        mLectureJson = PushMessageDao.getInstance().getReviewLectureIdJson
                                (mLoginUser.getUserId());
                        mStartReviewing = 1;
                        loadReviewingData();
                    }
                }
            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // A load-finish notice refreshes the unread map and redraws only the pending list.
                mLectureJson = PushMessageDao.getInstance().getReviewLectureIdJson(mLoginUser
                        .getUserId());
                mReviewingAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a refresh still waiting for a load, whose reply is cancelled with the screen.
        mloadHandler.removeCallbacksAndMessages(null);
        // Sends the mark-read request for lecture-publish messages as the screen closes, before
        // the receiver is removed.
        makeIsRead();
        unregisterReceiver(mUpdateReceiver);
    }

    /**
     * Ends both pull animations on the pending list and shows the stored refresh time, or the
     * current time if none is stored. It then stores the current time, so the label always trails
     * by one refresh. It runs right after the load is queued, not when the reply arrives.
     */
    private void updateReviewingTime() {
        mReviewingLV.stopRefresh();
        mReviewingLV.stopLoadMore();
        String updateTime = SPUtils.get("reviewing_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mReviewingLV.setRefreshTime(updateTime);
        } else {
            mReviewingLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewing_lecture_update_time", sdf.format(new Date()));
    }

    /**
     * Same as updateReviewingTime for the reviewed list, under its own preference key.
     */
    private void updateReviewedTime() {
        mReviewedLV.stopRefresh();
        mReviewedLV.stopLoadMore();
        String updateTime = SPUtils.get("reviewed_lecture_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mReviewedLV.setRefreshTime(updateTime);
        } else {
            mReviewedLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewed_lecture_update_time", sdf.format(new Date()));
    }

    /**
     * Called on pull-down and also directly from onActivityResult and setBackground. After one
     * second it reloads the tab chosen by mView from page 1. If that list is still loading, the
     * same runnable reposts itself every second, so the page reset waits for the running request
     * to finish.
     */
    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == CLICK_NOT_REVIEW) {
                    if (mIsLoadingReviewing) {
                        mloadHandler.postDelayed(this, 1000);
                        return;
                    }
                    // The footer goes back to normal because a fresh first page may have more data
                    // again.
                    mReviewingLV.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_normal));
                    mStartReviewing = 1;
                    loadReviewingData();
                    updateReviewingTime();
                } else if (mView == CLICK_REVIEW_TYPE) {
                    if (mIsLoadingReviewed) {
                        mloadHandler.postDelayed(this, 1000);
                        return;
                    }
                    mReviewedLV.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_normal));
                    mStartReviewed = 1;
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    /**
     * Called on pull-up; after one second it requests the next page of the tab chosen by mView.
     * Unlike onRefresh it does not wait: if a load is running, the load call returns at once, but
     * the refresh time is still updated.
     */
    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == CLICK_NOT_REVIEW) {
                    loadReviewingData();
                    updateReviewingTime();
                } else if (mView == CLICK_REVIEW_TYPE) {
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }
}
