/*
 * Shows a paged list of lectures, optionally scoped to one circle, with three dropdown popups (a
 * two-level classification, a sort order and a live/self-learning filter) plus an only-unpass
 * toggle. Each control writes one of mClassifyId, mOrder, mLive or isOnlyUpPass, resets
 * mStartPageNo to 1, clears mNewsChairsList and calls SortChairs, which builds the request from
 * those fields and appends the returned page. Tapping a row returns it to the caller, shows a
 * VIP-expiry dialog, or goes through checkTrade, which asks the server whether payment is needed
 * and opens a pay screen or a lecture room. Pull-to-refresh and load-more run SortChairs after a
 * one-second delay. Two broadcast receivers registered in onCreate and released in onDestroy let
 * other screens close or reload this one.
 */
package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.eClass.adapter.ClasPopRightAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.bean.SortChildren;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.dialog.VipExpireDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyPopupWindow;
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

public class AllLectureAcitivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout mBackLeftLl;
    private TextView mClassifyTv;
    private ImageView mClassifyIv;
    private XListView mShowLecturesLv;
    private Handler mloadHandler;
    private LinearLayout mSortLl;
    private TextView mSortTv;
    private ImageView mSortIv;

    private LinearLayout mScreenLl;
    private TextView mScreenTv;
    private ImageView mScreenIv;
    private TextView mOnlyPassTv;

    private TextView mActionbarTitleTv;
    private LinearLayout mActionRightFind;
    private LinearLayout mClassifyLl;
    private ListView mSortPopListView;
    private ListView mScreenPopListView;
    private MyPopupWindow mSortPopWindow;
    private MyPopupWindow mScreenPopWindow;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private List<Map<String, String>> mSortData;
    private List<Map<String, String>> mScreenData;
    private MyPopupWindow mClassifyPopWindow;
    private List<Sort> mSortList;
    private List<Sort> mSortTwoList;
    private ListView mClasAll;
    private ListView mClasNext;
    private ClasPopLeftAdapter mClasPopLeftAdapter;
    private ClasPopRightAdapter mClasPopRightAdapter;
    private MySortSimpleAdapter mSortAdapter;
    private MyScreenSimpleAdapter myScreenSimpleAdapter;
    /**
     * When true, the next successful paged response clears the list before appending. A refresh
     * therefore replaces the rows only once new data has arrived, and the old rows stay visible
     * until then.
     */
    private boolean ismDownUpdate = false;
    /**
     * Page number sent as "index" in paged mode. It is reset to 1 by every filter change and
     * advanced only after a non-empty page arrives.
     */
    private int mStartPageNo = 1;
    private SimpleDateFormat sdf;
    /**
     * Taken from the "circleId" extra. A value above 0 scopes the list requests, the title, the
     * trade check and the search screen to that circle.
     */
    private Integer mCircleId = 0;

    /**
     * Taken from the "filterType" extra. The values 0 to 2 preselect the matching item of the
     * screen menu in onCreate.
     */
    private Integer mFilterType = 0;
    /**
     * Sort position chosen in the sort popup. -1 means nothing has been picked yet; it is sent as
     * "0" and highlights no item.
     */
    private int mOrder = -1;
    /**
     * Screen filter position, sent as "live". It also decides which screen popup row
     * MyScreenSimpleAdapter draws in green.
     */
    private int mLive = -1;
    /**
     * Classification id sent as "classifyId". 0 is the "all" choice.
     */
    private int mClassifyId = 0;

    /**
     * Makes onResume load the first page exactly once, unless isNeedFlush also asks for reloads.
     */
    private boolean isFirstLoad = true;

    private boolean mIsHideCircle;
    private boolean isInvalid;
    /**
     * When true, SortChairs asks for a single row just past the loaded ones instead of a page.
     * Both response paths reset it to false.
     */
    private boolean mIsNeedGetOne;
    /**
     * Set while a checkTrade request is in flight, so a second tap shows a toast instead of
     * sending a parallel check. Both the error and the success callbacks clear it.
     */
    private boolean mIsChecking = false;
    private VipExpireDialog mVipExpireDialog;
    private String mCourseName;
    /**
     * List index of the tapped lecture. It is passed on as "position" to the room screens opened
     * by checkTrade.
     */
    private int mLecturePosition;
    /**
     * Set only when filterType is 1. It makes every onResume reload from page 1.
     */
    private boolean isNeedFlush;
    /**
     * Only-unpass toggle state. When set, it adds "onlyUnpass"=1 to requests and blocks the fourth
     * sort position.
     */
    private boolean isOnlyUpPass;
    /**
     * When set, a tapped lecture is returned to the caller as a result instead of being opened.
     */
    private boolean isForumChoose;

    /**
     * Closes this screen when another screen broadcasts the finish action with a matching circle
     * string. The comparison string is built the same way checkTrade builds the circle entry it
     * pushes onto the shared activity array, so only the screen whose mCircleId produced the
     * broadcast string finishes.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.finish.topic.activity")) {
                String circleStr = intent.getStringExtra("circleStr");
                JSONObject topicJO = new JSONObject();
                topicJO.put(String.valueOf(mCircleId), "circleId");
                if (topicJO.toString().equals(circleStr)) {
                    finish();
                }
            }
        }
    };

    /**
     * Reloads from page 1 whenever a lecture update broadcast arrives. The list is emptied and
     * redrawn first, so stale rows are not shown while the request runs.
     */
    private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
                mStartPageNo = 1;
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
            }
        }
    };


    /**
     * Reads the launch extras before initView, because the title, the circle tag and the menus
     * depend on them. The receivers are registered last and released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_all_lecture);

        mCircleId = getIntent().getIntExtra("circleId", 0);
        mFilterType = getIntent().getIntExtra("filterType", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        // Defaults to true, so the VIP-expiry dialog can only appear when the caller passes false
        // explicitly.
        isInvalid = getIntent().getBooleanExtra("isInvalid",true);
        mCourseName = getIntent().getStringExtra("couresName");
        isForumChoose = getIntent().getBooleanExtra("isForumChoose", false);

        initView();

        setFlashTime();

        initMenuData();

        initClasPopMenu();

        initSortPopMenu();

        // Filter types 0, 1 and 2 build the screen popup with that item preselected. Type 1 also
        // turns on isNeedFlush.
        if (mFilterType == 0) {
            initScreenPopMenu(0);
        } else if (mFilterType == 1) {
            isNeedFlush = true;
            initScreenPopMenu(1);
        } else if (mFilterType == 2) {
            initScreenPopMenu(2);
        }

        setListener();

        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
        registerReceiver(mLectureUpdateReceiver, intentFilter);
    }


    /**
     * 初始化视图
     */
    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

        mActionRightFind = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mActionRightFind.setOnClickListener(this);
        // In the isApp4 build the course name becomes the title and the top filter bar is hidden.
        // Otherwise the search button is shown and the title says whether the list is scoped to a
        // circle.
        if (AppIds.isApp4()){
            mActionbarTitleTv.setText(mCourseName);
            findViewById(R.id.ll_top).setVisibility(View.GONE);
        } else {
            mActionRightFind.setVisibility(View.VISIBLE);
            if (mCircleId != null && mCircleId > 0) {
                mActionbarTitleTv.setText(R.string.circle_lectures);
            } else {
                mActionbarTitleTv.setText(R.string.all_lecture_title);
            }
        }

        mClassifyTv = (TextView) findViewById(R.id.tv_lecture_classify);
        mClassifyIv = (ImageView) findViewById(R.id.iv_classify_up_down);
        mClassifyLl = (LinearLayout) findViewById(R.id.ll_all_lecture_classify);
        mClassifyLl.setOnClickListener(this);
        // Each tab gets a touch listener that highlights it on release. MyOnDismissListener undoes
        // the highlight when the popup closes.
        changeBackgroup(mClassifyLl, 1, mClassifyIv);

        mSortTv = (TextView) findViewById(R.id.tv_sort);
        mSortIv = (ImageView) findViewById(R.id.iv_sort_up_down);
        mSortLl = (LinearLayout) findViewById(R.id.ll_lecture_sort);
        mSortLl.setOnClickListener(this);
        changeBackgroup(mSortLl, 2, mSortIv);

        mScreenTv = (TextView) findViewById(R.id.tv_screen);
        mScreenIv = (ImageView) findViewById(R.id.iv_scree_up_down);
        mScreenLl = (LinearLayout) findViewById(R.id.ll_lecture_screen);
        mScreenLl.setOnClickListener(this);
        mOnlyPassTv = (TextView) findViewById(R.id.tv_only_unpass);
        mOnlyPassTv.setOnClickListener(this);
        changeBackgroup(mScreenLl, 3, mScreenIv);

        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<>(this, mNewsChairsList);
        mShowLecturesLv = (XListView) findViewById(R.id.lv_show_lecture);
        // Enables the footer load-more gesture, which ends in onLoadMore.
        mShowLecturesLv.setPullLoadEnable(true);
        // Inside a circle, the adapter is told the user has joined that circle, which changes how
        // row tags are shown.
        if (mCircleId > 0) {
            mChairsAdapter.setHideTag(false, MyListViewAdapter.FLAG_USER_JOINED_THE_CIRCLE,true);
        }
        mShowLecturesLv.setAdapter(mChairsAdapter);
        mShowLecturesLv.setXListViewListener(this);
        mloadHandler = new Handler();
        // Format used for the refresh time stored under "all_lecture_update_time" and shown in the
        // list header.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mSortList = new ArrayList<>();
        mSortTwoList = new ArrayList<>();

        // Both dialog buttons broadcast an action for other screens and then close this one: exit
        // sends the leave-circle action, renew sends the renew action.
        mVipExpireDialog = new VipExpireDialog(this);
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onExitClick() {
                Intent cancelFollowIntent = new Intent("action.topic.lecture.exit.circle");
                sendBroadcast(cancelFollowIntent);
                finish();
            }

            @Override
            public void onRenewClick() {
                Intent checkIntent = new Intent("action.topic.lecture.renew");
                sendBroadcast(checkIntent);
                finish();
            }
        });
    }

    /**
     * On ACTION_UP the touched tab turns white, gets the unfold icon, and its label (tab 1
     * classify, 2 sort, 3 screen) turns green. The listener returns false, so the normal click
     * listener still runs and opens the popup.
     */
    private void changeBackgroup(final LinearLayout chooseLl, final int tabIndex, final ImageView imageView) {
        chooseLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        chooseLl.setBackgroundResource(R.color.white);
                        imageView.setBackgroundResource(R.drawable.unfold);
                        if (tabIndex == 1) {
                            mClassifyTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        } else if (tabIndex == 2) {
                            mSortTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        } else if (tabIndex == 3) {
                            mScreenTv.setTextColor(getResources().getColor(R.color.app_default_green));
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Stops both the refresh and the load-more animations, then shows the previously stored time
     * and stores the current one. The header therefore shows the time of the previous refresh:
     * with 10:00 stored, a refresh at 10:05 shows 10:00 and saves 10:05. It runs right after
     * SortChairs has queued its request, not when the response arrives.
     */
    private void onLoad() {
        mShowLecturesLv.stopRefresh();
        mShowLecturesLv.stopLoadMore();
        String reflashTime = SPUtils.get("all_lecture_update_time", "");
        if (reflashTime == null || reflashTime.isEmpty()) {
            mShowLecturesLv.setRefreshTime(sdf.format(new Date()));
        } else {
            mShowLecturesLv.setRefreshTime(reflashTime);
        }
        SPUtils.put("all_lecture_update_time", sdf.format(new Date()));
    }

    /**
     * Shows the last stored refresh time at startup. When nothing is stored yet, the header keeps
     * its default.
     */
    private void setFlashTime() {
        String reflashTime = SPUtils.get("all_lecture_update_time", "");
        if (reflashTime != null && !reflashTime.isEmpty()) {
            mShowLecturesLv.setRefreshTime(reflashTime);

        }
    }

    /**
     * XListView puts its header at position 0, so a tap at position i maps to list index i - 1.
     * The range check skips the header and the footer. For example, i = 1 opens
     * mNewsChairsList[0].
     */
    private void setListener() {
        mShowLecturesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0 && i <= mNewsChairsList.size()) {
                    NewChairs.LectureListEntity lecture = mNewsChairsList.get(i - 1);
                    if (isForumChoose) {
                        Intent intent = new Intent();
                        intent.putExtra("quoteId", lecture.getId());
                        intent.putExtra("quoteName", lecture.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        mLecturePosition = i - 1;
                        // A lecture with a member trade value other than -1 opened from an invalid
                        // (isInvalid false) context shows the expiry dialog. Every other lecture
                        // goes to the trade check with itemType 1.
                        if (lecture.getMemberTrade() != -1 && !isInvalid){
                            mVipExpireDialog.showDialog();
                        } else {
                            checkTrade(1, String.valueOf(lecture.getId()), lecture, 0, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the item still has to be bought. The Boolean in the response picks
     * the screen: true opens a pay activity, false opens the lecture itself. Inside a circle, the
     * typeId and type "3" are added so the check is made against that circle.
     */
    private void checkTrade(final int itemType, final String itemId, final NewChairs.LectureListEntity curLecture,
                            int forumId, int replyId) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", itemId);
        params.put("itemType", String.valueOf(itemType));
        if (mCircleId > 0) {
            params.put("typeId", String.valueOf(mCircleId));
            params.put("type", "3");
        }
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        boolean isSucceed = Result.defaultParser(mContext, response, true);
                        mIsChecking = false;
                        if (isSucceed) {
                            // The application-wide JSON array acts as a stack of opened circle and
                            // live entries. It is only touched when the circle is hidden.
                            JSONArray activityJA = MyApplication.getInstance().getActivityJA();

                            if (mIsHideCircle) {
                                JSONObject topicJO = new JSONObject();
                                topicJO.put(String.valueOf(mCircleId), "circleId");
                                // With fewer than two entries the stack is cleared before this
                                // circle's entry is pushed. It then holds just this circle plus
                                // what follows.
                                if (activityJA.size() < 2) {
                                    activityJA.clear();
                                }
                                activityJA.add(topicJO);
                                JSONObject newTopicJO = new JSONObject();
                                newTopicJO.put(String.valueOf(curLecture.getLiveId()), "liveId");
                                // contains() checks the whole array, so a stack that already holds
                                // this lecture's liveId is handled on the first pass with i = 0.
                                // Every entry after index 0 is removed from the end. For a size-3
                                // stack, the string of entry 1 is kept and broadcast as circleStr,
                                // so the screen matching it finishes, and this one finishes too.
                                for (int i = 0; i < activityJA.size(); i++) {
                                    if (activityJA.contains(newTopicJO)) {
                                        int count = activityJA.size() - 1;
                                        String topicStr = "";
                                        while (count > i) {
                                            if (activityJA.size() - 1 - i > 1 && TextUtils.isEmpty(topicStr)) {
                                                topicStr = ((JSONObject) activityJA.get(i + 1)).toString();
                                            }
                                            activityJA.remove(count);
                                            count--;
                                        }
                                        Intent intent = new Intent("action.finish.topic.activity");
                                        intent.putExtra("circleStr", topicStr);
                                        sendBroadcast(intent);
                                        finish();
                                        return;
                                    }
                                }
                                // Pushes the lecture entry only when it was not already on the
                                // stack.
                                activityJA.add(newTopicJO);
                            }

                            // State 1 marks a self-learning lecture. It goes to the pay screen
                            // with its goodsId or to the learning screen with its list position.
                            if (curLecture.getState() == 1) {
                                Intent intent;
                                if (response.getData()) {
                                    intent = new Intent(mContext, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                } else {
                                    intent = new Intent(mContext, SelfLearningActivity.class);
                                    intent.putExtra("position", mLecturePosition);
                                }
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("circleId", mCircleId);
                                intent.putExtra("hideCircle", mIsHideCircle);
                                startActivity(intent);
                            } else {
                                // When the lecture belongs to the logged-in user, the lecturer
                                // room opens whatever the trade answer was. Other users go to the
                                // live pay screen or the live room.
                                if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                    Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", itemId);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("position", mLecturePosition);
                                    startActivity(intent);
                                } else {
                                    Intent intent;
                                    if (response.getData()) {
                                        intent = new Intent(mContext, PayLiveLectureActivity.class);
                                        intent.putExtra("goodsId", curLecture.getGoodsId());
                                        intent.putExtra("hideCircle", mIsHideCircle);
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                        intent.putExtra("position", mLecturePosition);
                                    }
                                    intent.putExtra("lectureId", itemId);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                    intent.putExtra("state", curLecture.getState());
                                    intent.putExtra("circleId", mCircleId);
                                    startActivity(intent);
                                }
                            }

                        }
                    }
                }, Boolean.class, params));
    }

    /**
     * 初始化排序和筛选菜单数据
     */
    private void initMenuData() {
        // Builds the two label lists shared with the popups. A sort label's position (0 to 3) is
        // the "order" value sent to the server. A screen label's position (0 to 2) is the "live"
        // value.
        mSortData = new ArrayList<>();
        String[] strings = {"智能排序", "最新发布", "热度最高", "最受好评"};
        for (int i = 0; i < 4; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", strings[i]);
            mSortData.add(map);
        }

        mScreenData = new ArrayList<>();
        String[] strings2 = {"全部", "直播/预告", "自主学习"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("name", strings2[i]);
            mScreenData.add(map);
        }
    }

    /**
     * The left list shows the top-level categories in mSortList and the right list shows their
     * children in mSortTwoList. The adapters keep these list references, so clearing or filling
     * the lists and calling notify is enough to redraw them.
     */
    private void initClasPopMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_clas, null);
        mClasAll = (ListView) contentView.findViewById(R.id.lv_cla_area);
        mClasNext = (ListView) contentView.findViewById(R.id.lv_cla_area_next);
        mClassifyPopWindow = new MyPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with outside-touchable and focusable lets taps outside
        // the window dismiss it.
        mClassifyPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mClassifyPopWindow.setOutsideTouchable(true);
        mClassifyPopWindow.setFocusable(true);
        mClassifyPopWindow.setOnDismissListener(new MyOnDismissListener());
        mClasAll.setOnItemClickListener(new MyItemClickListener(mClassifyPopWindow));
        mClasNext.setOnItemClickListener(new MySubItemClickListener(mClassifyPopWindow));

        mClasPopRightAdapter = new ClasPopRightAdapter(mSortTwoList, this);
        mClasNext.setAdapter(mClasPopRightAdapter);
        mClasPopLeftAdapter = new ClasPopLeftAdapter(mSortList, this);
        mClasAll.setAdapter(mClasPopLeftAdapter);
    }

    /**
     * 初始化排序条件菜单
     */
    private void initSortPopMenu() {
        // The view at the bottom of the sort popup closes it when tapped. Dismissing the popup in
        // any way runs MyOnDismissListener.
        View contentView = View.inflate(this, R.layout.popwin_supplier_list, null);
        mSortPopWindow = new MyPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSortPopWindow.setOutsideTouchable(true);
        mSortPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mSortPopWindow.setFocusable(true);
        mSortPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mSortPopWindow.setOnDismissListener(new MyOnDismissListener());
        mSortPopListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
        View view = contentView.findViewById(R.id.popwin_supplier_list_bottom);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSortPopWindow.dismiss();
            }
        });

        mSortAdapter = new MySortSimpleAdapter(AllLectureAcitivity.this, mSortData,
                R.layout.item_listview_popwin, new String[]{"name"},
                new int[]{R.id.listview_popwind_tv});
        mSortPopListView.setAdapter(mSortAdapter);
        mSortPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 cannot be combined with the only-unpass toggle, so it is refused with
                // a toast. The tv_only_unpass click applies the same rule the other way round.
                if (isOnlyUpPass && position == 3){
                    ToastUtil.showToast(mContext, "最受好评不可仅显示未完成讲座!");
                    return;
                }
                mSortTv.setText(mSortData.get(position).get("name"));
                // The chosen position becomes mOrder, which also moves the green highlight in
                // MySortSimpleAdapter.
                mOrder = position;
                mStartPageNo = 1;
                mSortPopWindow.dismiss();
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
            }
        });
    }

    /**
     * 初始化筛选条件菜单
     */
    private void initScreenPopMenu(int pos) {
        // Sets the initial filter to the preselected position, so the first request and the
        // highlighted row match the launch filter type.
        if (pos == 0) {
            mLive = 0;
        } else if (pos == 1) {
            mLive = 1;
        } else if (pos == 2) {
            mLive = 2;
        }
        View contentView = View.inflate(this, R.layout.popwin_screen, null);
        View view = contentView.findViewById(R.id.popwin_supplier_list_bottom);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScreenPopWindow.dismiss();
            }
        });
        mScreenPopWindow = new MyPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        mScreenPopWindow.setOutsideTouchable(true);
        mScreenPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mScreenPopWindow.setFocusable(true);
        mScreenPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mScreenPopWindow.setOnDismissListener(new MyOnDismissListener());
        mScreenPopListView = (ListView) contentView.findViewById(R.id.popwin_screen_list_lv);

        myScreenSimpleAdapter = new MyScreenSimpleAdapter(AllLectureAcitivity.this, mScreenData,
                R.layout.item_listview_popwin, new String[]{"name"},
                new int[]{R.id.listview_popwind_tv});
        mScreenPopListView.setAdapter(myScreenSimpleAdapter);
        mScreenPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLive = position;
                mStartPageNo = 1;
                mScreenTv.setText(mScreenData.get(position).get("name"));
                mScreenPopWindow.dismiss();
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
            }
        });
        // Selects and labels the preselected row. pos must lie in 0..2, the size of mScreenData.
        mScreenPopListView.setSelection(pos);
        mScreenTv.setText(mScreenData.get(pos).get("name"));
    }

    /**
     * Builds the list request from the current filter fields and sends it. The response either
     * appends a page or, in single-row mode, one row.
     */
    private void SortChairs() {
        HashMap<String, String> params = new HashMap<>();

        // Single-row mode asks for exactly one row placed after the loaded ones. With 20 rows
        // loaded it sends index 21 and rows 1. Paged mode sends the page number and the default
        // page size.
        if (mIsNeedGetOne) {
            params.put("index", String.valueOf(mNewsChairsList.size() + 1));
            params.put("rows", "1");
        } else {
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(CircleFragment.DEFAULT_SHOW_LECTURE_COUNT));
        }

        // Unset filters (-1) are sent as 0, the same value as their first menu item.
        if (mOrder == -1) {
            params.put("order", "0");
        } else {
            params.put("order", String.valueOf(mOrder));
        }
        params.put("classifyId", String.valueOf(mClassifyId));
        if (mLive == -1) {
            params.put("live", "0");
        } else {
            params.put("live", String.valueOf(mLive));
        }
        // A missing or non-positive circle id is sent as 0, which asks for lectures from every
        // circle.
        if (mCircleId == null || mCircleId <= 0) {//用于所有讲座接口
            params.put("circleId", "0");
        } else {
            params.put("circleId", String.valueOf(mCircleId));
        }
        // The onlyUnpass key is sent only while the toggle is on.
        if (isOnlyUpPass){
            params.put("onlyUnpass", "1");
        }
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_LIST_EX,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(AllLectureAcitivity.this);
                        // Only single-row mode redraws the list and clears its flag on error.
                        // Paged mode leaves mStartPageNo unchanged, so the next load-more asks for
                        // the same page again.
                        if (mIsNeedGetOne) {
                            mChairsAdapter.notifyDataSetChanged();
                            mIsNeedGetOne = false;
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> response) {
                        boolean defaultParser = Result.defaultParser(AllLectureAcitivity.this, response, true);
                        NewChairs newChairs = response.getData();
                        // The data branch is taken only when parsing succeeded and at least one
                        // lecture came back. Otherwise the footer shows the no-data text and the
                        // page number stays where it was.
                        if (defaultParser && newChairs != null
                                && newChairs.getLectureList() != null && newChairs.getLectureList().size() > 0) {//返回有数据
                            if (mIsNeedGetOne) {
                                if (newChairs.getLectureList() != null && newChairs.getLectureList().size() > 0) {
                                    mNewsChairsList.addAll(newChairs.getLectureList());
                                } else {
                                    mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                                }
                            } else {
                                if (ismDownUpdate) {
                                    mNewsChairsList.clear();
                                    ismDownUpdate = false;
                                }
                                mNewsChairsList.addAll(newChairs.getLectureList());
                                // A page with fewer rows than asked for is taken as the last one, and
                                // the footer shows the no-data text.
                                if (newChairs.getLectureList().size() < CircleFragment.DEFAULT_SHOW_LECTURE_COUNT) {
                                    mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                                } else {
                                    mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                }
                                // The page number advances only here, after a non-empty page has
                                // been appended.
                                mStartPageNo++;
                            }
                        } else {
                            mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                        }

                        // Redraws for every successful response, including an empty one, and
                        // always leaves single-row mode.
                        mChairsAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;

                    }
                }, NewChairs.class, params));
    }

    /**
     * Handles the tab bar, the back button, the search button and the only-unpass toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns isAttentionInto=true to the caller, the same result the hardware back key
            // sends.
            case R.id.lv_img_btn_left:
                Intent mIntent = new Intent();
                mIntent.putExtra("isAttentionInto", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;

            case R.id.ll_all_lecture_classify:
                // The classification lists are emptied and refilled from the server each time. The
                // popup itself opens from getSortData's response through showPop.
                mSortList.clear();
                mSortTwoList.clear();
                mClasPopLeftAdapter.notifyDataSetChanged();
                mClasPopRightAdapter.notifyDataSetChanged();
                getSortData();
                break;

            case R.id.ll_lecture_sort:
                mSortAdapter.notifyDataSetChanged();
                // Below API 24 the popup drops down under the tab bar. From API 24 on its height
                // is set to the screen height minus the bar's bottom, and it is shown from the
                // bottom. For example, a 1920 px screen with the bar ending at 400 gives 1520.
                // Above API 26 the back button's height is added.
                if (Build.VERSION.SDK_INT < 24) {
                    mSortPopWindow.showAsDropDown(mClassifyLl, 0, 0);
                } else {
                    Rect rect = new Rect();
                    mClassifyLl.getGlobalVisibleRect(rect);
                    int hight = mClassifyLl.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                    if (Build.VERSION.SDK_INT > 26) {
                        hight = hight + mBackLeftLl.getHeight();
                    }
                    mSortPopWindow.setHeight(hight);
                    mSortPopWindow.showAtLocation(mClassifyLl, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.ll_lecture_screen:
                myScreenSimpleAdapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 24) {
                    mScreenPopWindow.showAsDropDown(mClassifyLl, 0, 0);
                } else {
                    Rect rect = new Rect();
                    mClassifyLl.getGlobalVisibleRect(rect);
                    int hight = mClassifyLl.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                    if (Build.VERSION.SDK_INT > 26) {
                        hight = hight + mBackLeftLl.getHeight();
                    }
                    mScreenPopWindow.setHeight(hight);
                    mScreenPopWindow.showAtLocation(mClassifyLl, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.ll_actionbar_find_circle:
                startActivity(new Intent(this, ChairSearchActivity.class).putExtra("circleId", mCircleId).putExtra("searchType", ChairSearchActivity.LECTURE_SEARCH));
                break;

            // Refused while sort position 3 is active. Otherwise it flips the toggle and its check
            // icon and reloads from page 1.
            case R.id.tv_only_unpass:
                if (mOrder == 3){
                    ToastUtil.showToast(mContext, "最受好评不可仅显示未完成讲座!");
                    return;
                }
                if(isOnlyUpPass){
                    Drawable bogDrawable = ContextCompat.getDrawable(this, R.drawable.protocol_not_select);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(bogDrawable, null, null, null);
                    isOnlyUpPass=false;
                }else {
                    Drawable bogDrawable1 = ContextCompat.getDrawable(this, R.drawable.protocol_selected);
                    mOnlyPassTv.setCompoundDrawablesWithIntrinsicBounds(bogDrawable1, null, null, null);
                    isOnlyUpPass=true;
                }
                mStartPageNo = 1;
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                SortChairs();
                break;

            default:
                break;
        }
    }

    /**
     * Draws the screen popup row whose position equals mLive in green and the other rows in gray.
     */
    private class MyScreenSimpleAdapter extends SimpleAdapter {
        public MyScreenSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(R.id.listview_popwind_tv);
            if (mLive == position) {
                tv.setTextColor(getResources().getColor(R.color.app_default_green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            }
            return view;
        }
    }

    /**
     * Draws the sort popup row matching mOrder in green. While mOrder is -1, every row is gray.
     */
    private class MySortSimpleAdapter extends SimpleAdapter {
        public MySortSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(R.id.listview_popwind_tv);
            if (mOrder == position) {
                tv.setTextColor(getResources().getColor(R.color.app_default_green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            }
            return view;
        }
    }

    /**
     * After one second it resets the footer and the page number, sets ismDownUpdate so the
     * response replaces the list, and reloads. The delay is queued on mloadHandler so onDestroy
     * can cancel it.
     */
    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowLecturesLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                ismDownUpdate = true;
                SortChairs();
                onLoad();
            }
        }, 1000);


    }

    /**
     * After one second it requests the page at the current mStartPageNo, which the last successful
     * response has already advanced.
     */
    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SortChairs();
                onLoad();
            }
        }, 1000);

    }

    /**
     * Fetches the top-level categories (type 2, id 0) into mSortList. The popup opens only when
     * parsing succeeded and data is present, so a failed request leaves it closed.
     */
    private void getSortData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<Sort>() {
                    @Override
                    public void onResponse(ArrayResult<Sort> response) {
                        if (response == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean isSucceed = Result.defaultParser(AllLectureAcitivity.this, response, true);
                        if (isSucceed) {
                            if (response.getData() != null) {
                                mSortList.addAll(response.getData());
                                showPop();
                            }
                        }
                    }
                }, Sort.class, params));
    }

    /**
     * Fetches the children of the category at pos, using that category's id, into the right-hand
     * list. pos indexes mSortList, so it must be a row the left list has shown.
     */
    private void getSortDataTwo(int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", String.valueOf(mSortList.get(pos).getId()));
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<Sort>() {
                    @Override
                    public void onResponse(ArrayResult<Sort> response) {
                        if (response == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean isSucceed = Result.defaultParser(AllLectureAcitivity.this, response, true);
                        if (isSucceed) {
                            if (response.getData() != null) {
                                mSortTwoList.addAll(response.getData());
                                mClasPopRightAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, Sort.class, params));
    }

    private void getAllSorts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(AllLectureAcitivity.this);
                    }
                },
                new StringJsonArrayRequest.Listener<SortChildren>() {
                    @Override
                    public void onResponse(ArrayResult<SortChildren> response) {
                        boolean isSucceed = Result.defaultParser(AllLectureAcitivity.this, response, true);
                        if (isSucceed) {
                            List<SortChildren> sortList = response.getData();
                        }
                    }
                }, SortChildren.class, params));
    }

    /**
     * Handles a tap in the left column. It marks the row, empties the right column, and either
     * applies "all" or loads the children of the tapped row.
     */
    class MyItemClickListener implements AdapterView.OnItemClickListener {
        MyPopupWindow pop;

        public MyItemClickListener(MyPopupWindow pop) {
            this.pop = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mClasPopLeftAdapter.setSelectedPosition(position);
            mClasPopLeftAdapter.notifyDataSetInvalidated();
            mSortTwoList.clear();
            mClasPopRightAdapter.notifyDataSetChanged();
            // Row 0 is the "all" entry. It resets the classification to 0 and reloads at once.
            // Other rows only load their sub-list, and the popup stays open.
            if (position == 0) {
                mStartPageNo = 1;
                if (mSortList.size() > 0) {
                    mClassifyId = 0;
                }
                mNewsChairsList.clear();
                mChairsAdapter.notifyDataSetChanged();
                mClassifyTv.setText("全部");
                SortChairs();
                pop.dismiss();
            } else {
                getSortDataTwo(position);
            }
        }
    }

    /**
     * Handles a tap in the right column. The tapped child's name becomes the tab label and its id
     * becomes the filter, then the list reloads and the popup closes.
     */
    class MySubItemClickListener implements AdapterView.OnItemClickListener {
        PopupWindow pop;

        public MySubItemClickListener(PopupWindow pop) {
            this.pop = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TextView tv = (TextView) view.findViewById(R.id.tv_clas_right);
            CharSequence text = tv.getText().toString();
            String str = text.toString();
            // Names longer than six characters are cut to five plus "...". For example, an
            // 8-character name becomes its first 5 characters followed by "...".
            if (str.length() > 6) {

                str = str.substring(0, 5) + "...";
            }
            mClassifyTv.setText(str);
            if (mSortTwoList.size() > 0) {
                mClassifyId = mSortTwoList.get(position).getId();
            }
            mStartPageNo = 1;
            mNewsChairsList.clear();
            mChairsAdapter.notifyDataSetChanged();
            SortChairs();
            pop.dismiss();
        }
    }


    /**
     * Removes any pending refresh or load-more runnables, so they cannot run after destruction. It
     * also releases both receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mloadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mLectureUpdateReceiver);

    }

    /**
     * Only the first back key event is handled. It sends the same isAttentionInto result as the
     * back button; repeats fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent mIntent = new Intent();
            mIntent.putExtra("isAttentionInto", true);
            setResult(RESULT_OK, mIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the first page on the first resume. When isNeedFlush is set it reloads on every
     * resume, replacing the list through ismDownUpdate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            mStartPageNo = 1;
            ismDownUpdate = true;
            SortChairs();
        }
    }

    /**
     * Uses the same height and placement rules as the sort and screen popups. It then resets the
     * left adapter's selection to -1, so no category shows as chosen when the popup opens.
     */
    public void showPop() {
        if (Build.VERSION.SDK_INT < 24) {
            mClassifyPopWindow.showAsDropDown(mClassifyLl, 0, 0);
        } else {
            Rect rect = new Rect();
            mClassifyLl.getGlobalVisibleRect(rect);
            int hight = mClassifyLl.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            if (Build.VERSION.SDK_INT > 26) {
                hight = hight + mBackLeftLl.getHeight();
            }
            mClassifyPopWindow.setHeight(hight);
            mClassifyPopWindow.showAtLocation(mClassifyLl, Gravity.BOTTOM, 0, 0);
        }
        mClassifyPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        mClasPopLeftAdapter.notifyDataSetChanged();
        mClasPopLeftAdapter.setSelectedPosition(-1);
    }

    /**
     * Shared by all three popups. Whichever one closes, every tab returns to a green background,
     * white text and the pack_up icon, which undoes the highlight set by changeBackgroup.
     */
    class MyOnDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            mClassifyLl.setBackgroundResource(R.color.app_default_green);
            mSortLl.setBackgroundResource(R.color.app_default_green);
            mScreenLl.setBackgroundResource(R.color.app_default_green);
            mClassifyTv.setTextColor(getResources().getColor(R.color.white));
            mSortTv.setTextColor(getResources().getColor(R.color.white));
            mScreenTv.setTextColor(getResources().getColor(R.color.white));
            mClassifyIv.setBackgroundResource(R.drawable.pack_up);
            mSortIv.setBackgroundResource(R.drawable.pack_up);
            mScreenIv.setBackgroundResource(R.drawable.pack_up);
        }
    }
}
