/*
 * Shows the signed-in user's favorite lectures as a paged list loaded from the server, and lets
 * the user open or unfavorite them. Pull-to-refresh and load-more callbacks from the list view
 * post delayed runnables on mLoadHandler, which call loadData and then onLoad. loadData appends
 * each page to mFavoriteLectureList, the list also handed to the adapter, and mIsLoadingLectures,
 * mIsDownUpdate and mStartPageNo carry paging state between requests and responses. Opening a row
 * first asks the server whether the lecture needs paying for, then picks the screen to start;
 * deleting sends the selected live ids and removes rows only after the server reports success.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.FavoriteAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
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

/**
 * Acts as its own click listener, list pull listener and adapter row listener, so every user
 * action on this screen comes back through a method of this class.
 */
public class FavoriteLectureActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener , FavoriteAdapter.FavoriteAdapterListener {

    private XListView mFavoriteLectureLv;
    private FavoriteAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    /**
     * Every change to this list is followed by notifyDataSetChanged on mLectureAdapter, so the
     * rows on screen match its contents.
     */
    private List<NewChairs.LectureListEntity> mFavoriteLectureList;
    /**
     * Value sent as the "index" parameter; it starts at 1, is reset to 1 by onRefresh and moves
     * forward only after a successful, non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * True from the moment a page request is queued until its error or response callback runs;
     * loadData and onRefresh both check it.
     */
    private boolean mIsLoadingLectures = false;

    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Set by onRefresh so that the next successful response clears the old rows before adding its
     * own; the response handler sets it back to false once used.
     */
    private boolean mIsDownUpdate = false;
    private LinearLayout mReturnBtn,mRightDeleteLl;
    private TextView mTitle,mSelectAllTv;
    private ImageView mRightDeleteIv;
    private LinearLayout mDeleteLl;
    /**
     * Tracks which way the next tap on the select-all text goes; the text shows the action that
     * tap will perform.
     */
    private boolean mIsSelectAll = false;
    /**
     * Keeps checkTrade to one trade check at a time; reset in both callbacks of that request.
     */
    private boolean mIsChecking = false;


    public class FAVORITE_LECTURE_TYPE{
        public static final String ALL = "0";
        public static final String ENROLL = "1";
        public static final String SUPPORT = "2";
        public static final String ENTER_LIVE = "4";
        public static final String REPLAY = "8";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lecture);

        // Created in onCreate, so the refresh and load-more runnables posted on it run on the main
        // thread, where the list and adapter can be touched.
        mLoadHandler = new Handler();
        // Minute-precision pattern used both for the saved refresh time and for the time shown
        // when none has been saved yet.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables, including one that keeps re-posting
        // itself while a load is in flight, so none runs after the screen is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_favorite_title);
        mRightDeleteLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mRightDeleteLl.setVisibility(View.VISIBLE);
        mRightDeleteLl.setOnClickListener(this);
        mRightDeleteIv = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
        mRightDeleteIv.setBackgroundResource(R.drawable.cloud_delete);
        mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
        mSelectAllTv = (TextView) findViewById(R.id.tv_select_all);
        mSelectAllTv.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        mFavoriteLectureList = new ArrayList<>();
        mLectureAdapter = new FavoriteAdapter<NewChairs.LectureListEntity>(this,mFavoriteLectureList);
        mLectureAdapter.setFavoriteAdapterListener(this);
        mFavoriteLectureLv = (XListView) findViewById(R.id.lv_favorite_lecture);
        mFavoriteLectureLv.setAdapter(mLectureAdapter);
        mFavoriteLectureLv.setPullLoadEnable(true);
        mFavoriteLectureLv.setXListViewListener(this);
        mFavoriteLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Shows the refresh time that onLoad saved on an earlier visit, if there is one; otherwise
        // the list view keeps its own label.
        String favoriteUpdateTime = SPUtils.get("favorite_lecture_update_time", "");
        if (favoriteUpdateTime != null && !favoriteUpdateTime.isEmpty()) {
            mFavoriteLectureLv.setRefreshTime(favoriteUpdateTime);
        }
    }

    private void loadData() {
        // Only one page request runs at a time. Calls made while one is in flight are dropped;
        // a refresh waits for it (see onRefresh).
        if (mIsLoadingLectures == true) {
            return;
        }

        // The flag is set before the request is queued, so a second call made before any response
        // arrives returns at the check above.
        mIsLoadingLectures = true;
        Map<String,String> params = new HashMap<>();
        params.put("access_token",mAccessToken);
        params.put("index",String.valueOf(mStartPageNo));
        // Each request asks for one page of PAGE_SIZE rows starting at mStartPageNo.
        params.put("rows",String.valueOf(HomeFragment.PAGE_SIZE));
        StringJsonArrayRequest<NewChairs.LectureListEntity> request = new StringJsonArrayRequest<NewChairs.LectureListEntity>(MyApplication.getInstance().getConfig().GET_FAVORITES,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        // Clearing the flag lets a later pull retry. mIsDownUpdate is left as it
                        // was, so after a failed refresh the next successful response still clears
                        // the list first.
                        mIsLoadingLectures = false;
                    }
                }, new StringJsonArrayRequest.Listener<NewChairs.LectureListEntity>() {
            @Override
            public void onResponse(ArrayResult<NewChairs.LectureListEntity> result) {
                if (null == result){
                    ToastUtil.showErrorData(FavoriteLectureActivity.this);
                    mIsLoadingLectures = false;
                } else {
                    boolean isSuccess = Result.defaultParser(mContext, result, true);
                    List<NewChairs.LectureListEntity> data = null;
                    data = result.getData();
                    // Rows are added only when parsing succeeds and the page holds at least one
                    // row; every other case falls through to the else branch.
                    if (isSuccess && data != null && data.size() > 0) {
                        // A refresh replaces the list. The old rows are cleared just before the
                        // new page is appended.
                        if (mIsDownUpdate) {
                            mFavoriteLectureList.clear();
                            mIsDownUpdate = false;
                        }
                        mFavoriteLectureList.addAll(data);

                        // A short page marks the end: with a page size of 10, a reply of 7 rows
                        // shows the no-more-data footer, while a full 10 keeps the normal footer.
                        if (data.size() < HomeFragment.PAGE_SIZE) {
                            mFavoriteLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        } else {
                            mFavoriteLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        }
                        // The page number moves on only here, so an empty or failed reply leaves
                        // it unchanged and the next load-more asks for the same page again.
                        mStartPageNo++;
                    } else {
                        // A successful but empty refresh means there are no favorites left, so the
                        // old rows are cleared; after a failed parse the old rows and the refresh
                        // flag are kept.
                        if (isSuccess && mIsDownUpdate) {
                            mFavoriteLectureList.clear();
                            mIsDownUpdate = false;
                        }
                        mFavoriteLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    mLectureAdapter.notifyDataSetChanged();
                    mIsLoadingLectures = false;
                }
            }
        },NewChairs.LectureListEntity.class,params);
        addDefaultRequest(request);
    }

    /**
     * Called right after loadData returns, before its reply arrives, so the spinners stop at once.
     * The label shows the previously saved time (or now, if none was saved), and then the current
     * time is saved for the next refresh.
     */
    private void onLoad() {
        mFavoriteLectureLv.stopRefresh();
        mFavoriteLectureLv.stopLoadMore();
        String favoriteUpdateTime = SPUtils.get("favorite_lecture_update_time", "");
        if (favoriteUpdateTime == null || favoriteUpdateTime.isEmpty()) {
            mFavoriteLectureLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mFavoriteLectureLv.setRefreshTime(favoriteUpdateTime);
        }
        SPUtils.put("favorite_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Waits one second, then checks every second until no page request is in flight; only then
        // is paging restarted from page 1 with the refresh flag set.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                // The footer is reset because a previous load may have left it showing no more
                // data.
                mFavoriteLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more does not wait for a request in flight: loadData then returns at once, but
        // onLoad still runs, stopping the spinner and updating the saved time.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onOpenLecture(int position) {
        checkTrade(mFavoriteLectureList.get(position));
    }

    @Override
    public void onDeleteLecture(int position) {
        // Deleting one row sends its single live id with index set to the row's position, so the
        // reply handler removes that row alone.
        deleteFavorite(position, String.valueOf(mFavoriteLectureList.get(position).getLiveId()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            // The label is switched before the flag is flipped, so it always names the opposite of
            // the state just applied. The selection covers only the rows loaded so far.
            case R.id.tv_select_all:
                if (mIsSelectAll){
                    mSelectAllTv.setText(getString(R.string.select_all));
                } else {
                    mSelectAllTv.setText(getString(R.string.cancel_select_all));
                }
                mIsSelectAll = !mIsSelectAll;
                for (int i = 0; i < mFavoriteLectureList.size(); i++) {
                    mFavoriteLectureList.get(i).setSelect(mIsSelectAll);
                }
                mLectureAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // Builds a comma-separated id list with a trailing comma; selected rows with live
                // ids 12 and 15 give "12,15,".
                StringBuffer liveIds = new StringBuffer();
                for (int i = 0; i < mFavoriteLectureList.size(); i++) {
                    if (mFavoriteLectureList.get(i).isSelect()){
                        liveIds.append(mFavoriteLectureList.get(i).getLiveId()+",");
                    }
                }
                // With nothing selected no request is sent.
                if (TextUtils.isEmpty(liveIds)){
                    return;
                }
                // Index -1 marks a bulk delete, and the reply handler then removes every row still
                // marked selected.
                deleteFavorite(-1,liveIds.toString());
                break;
            case R.id.ll_actionbar_find_circle:
                // Switches the adapter's delete mode and then reads it back, so the bottom delete
                // bar is visible only while that mode is on.
                mLectureAdapter.setmIsDelete();
                mLectureAdapter.notifyDataSetChanged();
                if (mLectureAdapter.getmIsDelete()){
                    mDeleteLl.setVisibility(View.VISIBLE);
                } else {
                    mDeleteLl.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap made while a check is pending only shows a toast.
     */
    private void checkTrade(final NewChairs.LectureListEntity curLecture) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext,getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", String.valueOf(curLecture.getId()));
        // The request asks whether this lecture (item type 1) must be paid for before it can be
        // opened; a true result sends the user to a pay screen with the lecture's goodsId.
        params.put("itemType", String.valueOf(1));
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // State 1 opens the self-learning screens, states 2 and 3 open the live-room
                    // screens, and any other state only shows a cannot-watch toast.
                    if (curLecture.getState() == 1) {
                        Intent intent = null;
                        if (result.getData()) {
                            intent = new Intent(mContext, PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(mContext, SelfLearningActivity.class);
                        }

                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("circleId", curLecture.getCircleId());
                        startActivity(intent);
                    } else if (curLecture.getState() == 2
                            || curLecture.getState() == 3) {
                        // 进入直播间，要判断是否是老师
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            // When the lecture's owner is the logged-in user, the lecturer room
                            // opens whatever the trade result was, and gets fewer extras than the
                            // viewer screens.
                            Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            Intent intent = null;
                            if (result.getData()){
                                intent = new Intent(mContext, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId",curLecture.getGoodsId());
                            } else {
                                intent = new Intent(mContext, LiveRoomActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            // The viewer screens also receive the start time, made readable by
                            // DateFormatUtil, and the lecture state.
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("state", curLecture.getState());
                            intent.putExtra("circleId", curLecture.getCircleId());
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showToast(FavoriteLectureActivity.this,getString(R.string.cannot_watch));
                    }
                }
                // Reached whenever a response arrives, even when parsing fails and nothing opens,
                // so the next tap can start a new check.
                mIsChecking = false;
            }
        }, Boolean.class, params);

        addDefaultRequest(request);
    }
    private void deleteFavorite(final int index,String liveIds) {
        // The row is captured before the request is sent, so the reply removes that same object
        // even if rows are added or moved before it arrives.
        final NewChairs.LectureListEntity target = index == -1 ? null : mFavoriteLectureList.get(index);
        Map<String,String> params = new HashMap<>();
        params.put("access_token",mAccessToken);
        params.put("liveIds",liveIds);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().DELETE_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only a toast is shown; the list is left unchanged.
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                if (isSuccess) {
                    if (index == -1) {
                        // Decrementing i and size after each removal rechecks the row that moved
                        // into the freed slot. With A and B selected and C not: A is removed at 0,
                        // B moves to 0 and is removed next, and then C at 0 is kept.
                        for (int i = 0, size = mFavoriteLectureList.size(); i < size; i++) {
                            if (mFavoriteLectureList.get(i).isSelect() == true) {
                                mFavoriteLectureList.remove(i);
                                size--;
                                i--;
                            }
                        }
                    } else {
                        // Removes the row captured when the request was sent, and only
                        // after the server reports success.
                        mFavoriteLectureList.remove(target);
                    }
                    mLectureAdapter.notifyDataSetChanged();
                }
            }
        }, Boolean.class, params);
        addDefaultRequest(request);
    }
}
