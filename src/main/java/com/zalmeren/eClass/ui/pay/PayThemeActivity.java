/*
 * Shows a paid topic's detail screen: a list header holds the 16:9 cover, title, counts, an HTML
 * description and the topic's learning circles, and the list below pages through the topic's
 * lectures. onCreate reads the intent extras, builds the views and adapters, then sends three
 * independent requests (topic details, circles, first lecture page) whose callbacks fill fields
 * and adapters. Tapping a lecture runs a trade check, records navigation entries in the
 * application's shared JSON array and opens one of several lecture screens chosen by lecture
 * state, ownership and the server's boolean reply. The buy and gift buttons go through checkOrder,
 * which either shows a dialog for an existing order or opens the order screen. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, close the screen after a
 * matching payment and refresh a single lecture row.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.adapter.PayThemeCircleAdapter;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.SharePointDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.xListView.PullUpXListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @ Description 付费专题详情界面
 */
public class PayThemeActivity extends BaseActivity implements View.OnClickListener,
        PullUpXListView.IXListViewListener {

    /**
     * Page size for the circle request; each loadCircles call asks for 3 circles.
     */
    private static final int DEFAULT_ROWS = 3;

    /**
     * Compared with the scroll ratio in onScroll; since that ratio is clamped to the range 0 to 1,
     * a value of 1 means the title and white back icon appear only once the header is fully
     * scrolled past.
     */
    private static double SHOW_TOPIC_TITLE = 1;

    private TextView mTitleTv;
    private LinearLayout mSpreadLl;
    private LinearLayout mShrinkLl;
    private ImageView mSortImgIv;
    private LinearLayout mSortLl;

    private FrameLayout mBackFl;
    private ImageView mBackIv;
    private LinearLayout mFloatBarLl;
    private TextView mBuyTv;

    private ImageView mThemePictureIv;
    private TextView mThemeTitleTv;
    private TextView mStatementTv;
    private TextView mCountTv;
    private WebView mThemeAboutWv;
    private MyListView mThemeCircleMlv;

    private PayThemeCircleAdapter<LearningCircle> mCircleAdapter;
    private List<LearningCircle> mCircleList;

    private PullUpXListView mLecturePuxlv;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;
    private List<NewChairs.LectureListEntity> mLectureList;

    private WxShareWindow mWxShareWindow;
    private SharePointDialog mPointDialog;
    private View mHeaderView;

    private boolean mIsPositive = true;
    private boolean mIsHideCircle = false;
    /**
     * Full cover URL built in showTopic and passed to the share window.
     */
    private String imageUrl;
    private String desc;

    /**
     * One-based page index for the lecture list; a value of 1 makes the response clear the list
     * before appending, and it only advances after a non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * One-based page index for circles, advanced after each response with non-null data; page 1
     * replaces the list.
     */
    private int mStartPageCircle = 1;

    private String mTopicId;
    private Topic mTopic;
    /**
     * Defaults to 0 when absent; the lecture request sends it only when positive, while the order
     * check and lecture intents always pass it on.
     */
    private int mCircleId;
    /**
     * Defaults to -1 and is only forwarded to the order screen.
     */
    private int mExitFlag;
    /**
     * Selects the share behaviour in onClick: 2 shares at once, 1 shows a confirm dialog first, 0
     * shows a toast, and any other value does nothing; it is also forwarded to the order screen.
     */
    private int mSearchFlag;
    private int mThemeType;
    private String mTopicTitle;
    /**
     * Pixel height of the cover (width * 9 / 16), used by the scroll listener to size the fade
     * range.
     */
    private int mCoverHeight;
    private Handler mLoadHandler;
    /**
     * Set by the lecture update receiver; while true, loadLectureList fetches one row to fill a
     * gap instead of a page, and every callback path of that request clears it again.
     */
    private boolean mIsNeedGetOne;
    /**
     * Keeps one trade check in flight at a time; both callbacks of checkTrade reset it.
     */
    private boolean mIsChecking = false;
    /**
     * isGetInfoSuccess turns true only after the topic loads; buy, gift and share refuse to run
     * before then because they read mTopic and mGoodsId. ishideBuy hides the bottom bar.
     */
    private boolean isGetInfoSuccess, ishideBuy;
    /**
     * Goods id from the loaded topic, matched against the payment result broadcast.
     */
    private long mGoodsId;
    /**
     * Id of an existing order found by checkOrder, passed to the order detail screen from the
     * dialog.
     */
    private String mOrderId = "";
    /**
     * Keeps one order check in flight at a time; cleared in both callbacks.
     */
    private boolean mIsCheckOrdering = false;
    /**
     * Remembers whether the last order check was a gift, so the dialog button opens the order
     * detail with type 4 for a gift and 2 otherwise.
     */
    private boolean mIsSend = false;
    private CircleInviteDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_theme);

        mTopicId = getIntent().getStringExtra("topicId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);
        mThemeType = getIntent().getIntExtra("themeType", 0);
        // Runs the delayed load-more task; its pending callbacks are removed in onDestroy.
        mLoadHandler = new Handler();

        // initView must run before the loads, because it creates the lists, adapters and views
        // that the request callbacks write to.
        initView();
        initDialog();
        loadData(mTopicId);
        loadCircles();
        loadLectureList();

        // The finish filter comes from a helper; the receiver itself acts only on the
        // "action.myorder.pay.result" action.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        IntentFilter lectureFilter = new IntentFilter();
        lectureFilter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
        registerReceiver(mLectureUpdateReceiver, lectureFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this topic id with the "topicId" tag, the same pair written into the
        // application's shared array when leaving this screen.
        MyApplication.getInstance().removeOneAcitityJA(mTopicId, "topicId");

        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(mLectureUpdateReceiver);
        // Drops a pending load-more runnable so it cannot run after the screen is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Confirm dialog used when the topic is public but not searchable; OK opens the share window
     * and cancel does nothing.
     */
    private void initDialog() {
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_topic));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void initView() {
        mFloatBarLl = (LinearLayout) findViewById(R.id.ll_float_bar);
        mBackFl = (FrameLayout) findViewById(R.id.fl_bar_left);
        mBackFl.setOnClickListener(this);
        mBackIv = (ImageView) findViewById(R.id.iv_float_bar_back);
        mTitleTv = (TextView) findViewById(R.id.tv_float_bar_title);

        mLecturePuxlv = (PullUpXListView) findViewById(R.id.puxlv_theme_lecture);
        // The header is inflated once and added as the list's first row, so lecture rows sit one
        // position after their data index.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.pay_theme_header, null);
        }
        mLecturePuxlv.addHeaderView(mHeaderView);
        mThemePictureIv = (ImageView) mHeaderView.findViewById(R.id.iv_theme_picture);
        // The cover is sized to 16:9 of the display width, e.g. 1080 px wide gives 1080 * 9 / 16 =
        // 607 px after integer division.
        Display display = getWindowManager().getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = deviceWidth * 9 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                deviceWidth, deviceHeight);
        mThemePictureIv.setLayoutParams(params);
        mCoverHeight = deviceHeight;
        mThemeTitleTv = (TextView) mHeaderView.findViewById(R.id.tv_theme_title);
        mStatementTv = (TextView) mHeaderView.findViewById(R.id.tv_statement);
        mCountTv = (TextView) mHeaderView.findViewById(R.id.tv_count);
        mThemeAboutWv = (WebView) mHeaderView.findViewById(R.id.wv_theme_about);

        mThemeCircleMlv = (MyListView) mHeaderView.findViewById(R.id.mlv_theme_circles);
        mCircleList = new ArrayList<>();
        mCircleAdapter = new PayThemeCircleAdapter<>(mContext, mCircleList);
        // The circle section is shown or hidden by the "hideCircle" extra.
        if (mIsHideCircle) {
            mHeaderView.findViewById(R.id.ll_circles_of_theme).setVisibility(View.GONE);
        } else {
            mHeaderView.findViewById(R.id.ll_circles_of_theme).setVisibility(View.VISIBLE);
        }
        // When the buy bar is hidden, the list's margins are also set to zero along with hiding
        // the bottom layout.
        if (ishideBuy) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mLecturePuxlv.getLayoutParams();
            params1.setMargins(0, 0, 0, 0);
            mLecturePuxlv.setLayoutParams(params1);
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        mThemeCircleMlv.setAdapter(mCircleAdapter);
        // The circle list sits inside the header, so its positions index mCircleList directly; a
        // tap opens the circle and resets the shared array to the topic entry followed by the
        // circle entry.
        mThemeCircleMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LearningCircle circle = mCircleList.get(position);
                Intent intent = new Intent(PayThemeActivity.this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", circle.getCircleId());
                startActivity(intent);

                JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                if (jsonArray.size() > 0) {
                    jsonArray.clear();
                }
                JSONObject object = new JSONObject();
                // Each entry maps the id to its kind label, e.g. {"12":"topicId"}; checkTrade
                // compares entries of this same shape by equality.
                object.put(mTopicId, "topicId");
                jsonArray.add(object);
                JSONObject object1 = new JSONObject();
                object1.put(String.valueOf(circle.getCircleId()), "circleId");
                jsonArray.add(object1);
            }
        });

        mSpreadLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_theme_circle_spread);
        mShrinkLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_theme_circle_shrink);

        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
        mLectureAdapter.setHideTag(true, 0, true);
        mLecturePuxlv.setAdapter(mLectureAdapter);
        mLecturePuxlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view, so the data index is one less
                position -= 1;
                // Also ignores taps on rows past the data, such as a footer.
                if (position < 0 || position >= mLectureList.size()) {
                    return;
                }
                NewChairs.LectureListEntity lectureListEntity = mLectureList.get(position);
                int lectureId = lectureListEntity.getId();
                // Item type 1 marks a lecture here; checkOrder uses item type 2 for the topic
                // itself.
                checkTrade(1, String.valueOf(lectureId), lectureListEntity);
            }
        });
        // Pulling up calls onLoadMore, which loads the next lecture page.
        mLecturePuxlv.setPullLoadEnable(true);
        mLecturePuxlv.setXListViewListener(this);
        mLecturePuxlv.setOnScrollListener(mOnScrollListener);

        mBuyTv = (TextView) findViewById(R.id.tv_buy_money);

        // Shown by checkOrder when an unpaid order already exists; its button opens that order's
        // detail.
        mDialog = new CircleInviteDialog(this);
        mDialog.setContent(getString(R.string.have_no_pay_order), getString(R.string.publish_circles_sure));
        mDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                Intent intent = new Intent(PayThemeActivity.this, OrderDetailActivity.class);
                if (mIsSend) {
                    intent.putExtra("type", 4);
                } else {
                    intent.putExtra("type", 2);
                }
                intent.putExtra("orderId", mOrderId);
                intent.putExtra("circleId",mCircleId);
                startActivity(intent);
            }
        });

        mSpreadLl.setOnClickListener(this);
        mShrinkLl.setOnClickListener(this);
        // The favorite button is always hidden on this screen.
        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);
        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        findViewById(R.id.tv_buy_money).setOnClickListener(this);
    }

    /**
     * Fades in the floating bar's background as the header scrolls away and swaps the back icon
     * and title at full opacity.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int scrollY = getScrollY((ListView) view);
            // The fade range is the cover height plus 14dp minus 48dp; with a 607 px cover and
            // dip2px giving 42 and 144, it is 505 px.
            int headerHeight = mCoverHeight + DisplayUtil.dip2px(mContext, 14) - DisplayUtil.dip2px(mContext, 48);
            // The offset is clamped to 0..headerHeight, so ratio stays in 0..1; e.g. scrollY 250
            // over 505 gives about 0.495 and an alpha of 126.
            float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other users of the same background.
            mFloatBarLl.getBackground().mutate().setAlpha((int) (ratio * 255));
            // Only at ratio 1 does the back icon move 3dp right, turn white and the title appear;
            // any smaller ratio restores the dark icon and clears the title.
            if (ratio >= SHOW_TOPIC_TITLE) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtil.dip2px(mContext, 3), 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back_white);
                mTitleTv.setText(mTopicTitle);

            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                mBackIv.setLayoutParams(params);
                mBackIv.setImageResource(R.drawable.float_bar_back);
                mTitleTv.setText("");
            }

        }
    };

    /**
     * Estimates the scroll offset as the first visible position times the first child's height,
     * plus how far that child's top is above the list; e.g. position 2, height 300 and top -50
     * give 650. It is exact while the header is the first child, and returns 0 for an empty list.
     */
    public int getScrollY(ListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Requests one page of the topic's circles; only the first page replaces the list, and a
     * failed request only shows a network toast.
     */
    private void loadCircles() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", mTopicId);
        params.put("index", String.valueOf(mStartPageCircle));
        params.put("rows", String.valueOf(DEFAULT_ROWS));

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().CIRCLE_OF_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(PayThemeActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> arrayResult) {
                if (Result.defaultParser(PayThemeActivity.this, arrayResult, true)) {
                    if (arrayResult.getData() != null) {
                        if (mStartPageCircle == 1) {
                            mCircleList.clear();
                        }
                        mCircleList.addAll(arrayResult.getData());
                        mCircleAdapter.notifyDataSetChanged();
                        mStartPageCircle++;
                    }
                }
            }
        }, LearningCircle.class, params));
    }

    /**
     * Loads the topic itself; success stores it and its goods id and sets isGetInfoSuccess, which
     * unlocks buy, gift and share.
     */
    private void loadData(String mTopicId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("themeId", mTopicId);
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Topic>() {
            @Override
            public void onResponse(ObjectResult<Topic> objectResult) {
                if (Result.defaultParser(mContext, objectResult, true) && objectResult.getData() != null) {
                    Topic topic = objectResult.getData();
                    showTopic(topic);
                    mTopic = topic;
                    mGoodsId = topic.getGoodsId();
                    isGetInfoSuccess = true;
                } else {
                    // A missing result or missing data is treated as a deleted topic and closes
                    // the screen; other parse failures only show a load error.
                    if (objectResult == null || objectResult.getData() == null) {
                        ToastUtil.showToast(mContext, getString(R.string.topic_not_exist));
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, R.string.failed_to_load_data);
                    }
                }
            }
        }, Topic.class, params));
    }

    /**
     * Works in two modes: a normal page of HomeFragment.PAGE_SIZE rows at mStartPageNo, or, when
     * mIsNeedGetOne is set, one row at index size + 1, e.g. index 21 when 20 lectures are loaded.
     */
    private void loadLectureList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        if (mIsNeedGetOne) {
            params.put("index", String.valueOf(mLectureList.size() + 1));
            params.put("rows", String.valueOf(1));
        } else {
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        }
        params.put("themeId", mTopicId);
        // The circle filter is sent only when a positive circle id came with the intent.
        if (mCircleId > 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().THEME_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(PayThemeActivity.this);
                        // A failed single-row fetch still refreshes the adapter and clears the
                        // flag, so later loads go back to paging.
                        if (mIsNeedGetOne) {
                            mLectureAdapter.notifyDataSetChanged();
                            mIsNeedGetOne = false;
                        }
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> objectResult) {
                if (Result.defaultParser(PayThemeActivity.this, objectResult, true)) {
                    NewChairs newChairs = objectResult.getData();
                    // In single-row mode a returned lecture is appended; an empty reply sets the
                    // footer to the no-more-data hint.
                    if (mIsNeedGetOne) {
                        if (newChairs != null && newChairs.getLectureList() != null
                                && newChairs.getLectureList().size() > 0) {
                            mLectureList.addAll(newChairs.getLectureList());
                        } else {
                            mLecturePuxlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;
                    } else {
                        // In page mode a null body changes nothing; the page number only advances
                        // on a non-empty page, so an empty reply makes the next load ask for the
                        // same page again.
                        if (newChairs != null && newChairs.getLectureList() != null) {
                            if (mStartPageNo == 1) {
                                mLectureList.clear();
                            }
                            if (newChairs.getLectureList().size() > 0) {
                                mLectureList.addAll(newChairs.getLectureList());
                                mStartPageNo++;
                            }
                            // A full page means more may follow, so the footer shows the normal
                            // hint; a shorter page, including an empty one, shows the no-more-data
                            // hint.
                            if (newChairs.getLectureList().size() == HomeFragment.PAGE_SIZE) {
                                mLecturePuxlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mLecturePuxlv.showFooterHint();
                            } else {
                                mLecturePuxlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mLecturePuxlv.showFooterHint();
                            }
                            mLectureAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A rejected reply in single-row mode also clears the flag.
                    if (mIsNeedGetOne) {
                        mLectureAdapter.notifyDataSetChanged();
                        mIsNeedGetOne = false;
                    }
                }
            }
        }, NewChairs.class, params));
    }

    /**
     * Asks the server whether the lecture is traded, then records the navigation chain and opens
     * the matching lecture screen using the returned boolean.
     */
    private void checkTrade(int prodType, final String prodId,
                            final NewChairs.LectureListEntity curLecture) {
        // A second tap while a check is running only shows a toast.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", prodId);
        params.put("itemType", String.valueOf(prodType));
        params.put("typeId", String.valueOf(mTopicId));
        params.put("type", "2");
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> objectResult) {
                boolean success = Result.defaultParser(mContext, objectResult, true);
                // Cleared before branching, so a rejected reply also releases the guard.
                mIsChecking = false;
                if (success) {
                    // The application's shared array records the chain of screens opened from here
                    // as id-to-kind entries.
                    JSONArray array = MyApplication.getInstance().getActivityJA();
                    // With circles hidden, this screen may be open on top of the tapped lecture's
                    // own chain, so the array is searched for its liveId entry first.
                    if (mIsHideCircle) {
                        JSONObject object = new JSONObject();
                        object.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        for (int i = 0; i < array.size(); i++) {
                            // When the liveId is found at i, entries are removed from the end back
                            // to index i + 1. If at least two entries followed it, the entry at
                            // i + 1 is kept as circleStr before it is removed. For example,
                            // [liveId, circleId, topicId] becomes [liveId], and circleStr is the
                            // circleId entry's JSON. With fewer entries, circleStr stays "".
                            if (array.get(i).equals(object)) {
                                String string = "";
                                for (int j = array.size() - 1; j > i; j--) {
                                    if (array.size() - 1 - i > 1 && TextUtils.isEmpty(string)) {
                                        JSONObject object1 = (JSONObject) array.get(i + 1);
                                        string = object1.toString();
                                    }
                                    array.remove(j);
                                }
                                // The broadcast carries circleStr, possibly empty, and this screen
                                // finishes and returns without opening a new lecture screen.
                                Intent intent = new Intent("action.finish.topic.activity");
                                intent.putExtra("circleStr", string);
                                sendBroadcast(intent);
                                finish();
                                return;
                            }
                        }
                        // When the liveId is not found, it is appended to the existing chain.
                        array.add(object);
                    } else {
                        // With circles shown, the chain is reset to the topic entry followed by
                        // the lecture's liveId entry.
                        if (array.size() > 0) {
                            array.clear();
                        }
                        JSONObject object = new JSONObject();
                        object.put(mTopicId, "topicId");
                        array.add(object);
                        JSONObject object1 = new JSONObject();
                        object1.put(String.valueOf(curLecture.getLiveId()), "liveId");
                        array.add(object1);
                    }
                    // A lecture in state 1 opens a self-learning screen: the paid one with its
                    // goods id when the server returned true, otherwise the plain one with
                    // position -1.
                    if (curLecture.getState() == 1) {
                        Intent intent;
                        if (objectResult.getData()) {
                            intent = new Intent(mContext, PaySelfLearningActivity.class);
                            intent.putExtra("goodsId", curLecture.getGoodsId());
                        } else {
                            intent = new Intent(mContext, SelfLearningActivity.class);
                            intent.putExtra("position", -1);
                        }
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("hideAll", true);
                        startActivity(intent);
                    } else {
                        // The lecture's own speaker always gets the lecturer room, whatever the
                        // server returned.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", prodId);
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("position", -1);
                            startActivity(intent);
                        } else {
                            Intent intent;
                            // Other users get the paid live lecture screen when the server
                            // returned true, otherwise the plain live room with position -1.
                            if (objectResult.getData()) {
                                intent = new Intent(mContext, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                                intent.putExtra("hideAll", true);
                            } else {
                                intent = new Intent(mContext, LiveRoomActivity.class);
                                intent.putExtra("position", -1);
                            }
                            intent.putExtra("lectureId", prodId);
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            // The start time is formatted by DateFormatUtil before being passed to
                            // the live screens.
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
     * Fills the header, the floating title and the buy button from the topic; a null topic leaves
     * them unchanged.
     */
    private void showTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        mTopicTitle = topic.getTitle();
        desc = topic.getIntroduce();
        mTitleTv.setText(topic.getTitle());
        imageUrl = StringUtils.getFullUrl(topic.getCoverImg());
        ImageLoader.getInstance().displayImage(imageUrl, mThemePictureIv);
        mThemeTitleTv.setText(topic.getTitle());
        // An empty comment hides the statement line.
        if (TextUtils.isEmpty(topic.getComment())) {
            mStatementTv.setVisibility(View.GONE);
        } else {
            mStatementTv.setText(topic.getComment());
        }
        // Shows the click count and lecture count joined by " | ".
        mCountTv.setText(topic.getClickNum() + "人参与" + " | " + topic.getLectureNum() + "个讲座");
        String data = topic.getGoodsInfo();
        // The goods info is loaded as HTML text with no base URL.
        mThemeAboutWv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        WebSettings settings = mThemeAboutWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);

        // A zero promotion price shows either the old price struck through beside the current
        // price, when an old price exists, or the current price alone; a non-zero promotion price
        // is shown alone.
        if (topic.getPromotionPrice() == 0) {
            if (topic.getOldPrice() > 0) {
                String str = "立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getOldPrice())
                        + "  ¥" + StringUtils.getKeepTwoDecimals(topic.getPrice());
                SpannableString spannableString = new SpannableString(str);
                //设置颜色样式
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The offsets assume the text "立即购买 ¥" + old + "  ¥" + price, where index 5 is the
                // first "¥". With "99.00" and "49.00", str is 19 chars long. The strike covers
                // 5..12 ("¥99.00" and one space), and red covers 12..19 (" ¥49.00"). The end uses
                // the old price's length.
                spannableString.setSpan(strikethroughSpan, 5,
                        7 + String.valueOf(StringUtils.getKeepTwoDecimals(topic.getOldPrice())).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(colorSpan, 7 + String.valueOf(StringUtils.getKeepTwoDecimals(topic.getOldPrice())).length(),
                        str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Looks up tv_buy_money again, the same view id held in mBuyTv.
                TextView priceTv = (TextView) findViewById(R.id.tv_buy_money);
                priceTv.setText(spannableString);
            } else {
                mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPrice()));
            }
        } else {
            mBuyTv.setText("立即购买 ¥" + StringUtils.getKeepTwoDecimals(topic.getPromotionPrice()));
        }
    }

    /**
     * Asks the server whether this topic already has an order for the user; a repeat call during a
     * running check is ignored.
     */
    private void checkOrder(final boolean isSend) {
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", mTopicId);
        params.put("itemType", String.valueOf(2));
        params.put("circleId", String.valueOf(mCircleId));
        if (isSend) {
            // The gift flag is sent only for gifts, and mIsSend is stored before the request so
            // the dialog button can read it.
            params.put("isGive", "1");
        }
        mIsSend = isSend;
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(PayThemeActivity.this);
                        mIsCheckOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> objectResult) {
                // An existing order stores its id and shows the dialog; any other reply, including
                // a rejected one, opens the order screen with state 2 for a gift and 1 for a
                // purchase.
                if (Result.defaultParser(PayThemeActivity.this, objectResult, true)
                        && objectResult.getData() != null) {
                    mOrderId = objectResult.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(PayThemeActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mTopic.getCoverImg());
                    intent.putExtra("name", mTopic.getTitle());
                    intent.putExtra("topicId", mTopicId);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("goodsId", mGoodsId);
                    intent.putExtra("price", mTopic.getPrice());
                    intent.putExtra("promotionPrice", mTopic.getPromotionPrice());
                    intent.putExtra("type", 2);
                    intent.putExtra("themeType", mThemeType);
                    intent.putExtra("exitFlag", mExitFlag);
                    intent.putExtra("searchFlag", mSearchFlag);
                    if (isSend) {
                        intent.putExtra("state", 2);
                    } else {
                        intent.putExtra("state", 1);
                    }
                    intent.putExtra("hideCircle", mIsHideCircle);
                    startActivity(intent);
                }
                // Released after either branch, so the next buy or gift tap can check again.
                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_bar_left:
                finish();
                break;
            case R.id.ll_pay_present:
                // Gifts and purchases both wait for the topic to load, since checkOrder reads
                // mTopic.
                if (!isGetInfoSuccess) {
                    ToastUtil.showToast(this, "正在获取专题信息，请稍后重试！");
                } else {
                    checkOrder(true);
                }
                break;
            case R.id.ll_pay_share:
                if (mSearchFlag == 2) { //任何人都可以搜索
                    showWxShareWindow(v);
                } else if (mSearchFlag == 1) { //公开不能被搜索
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 0) { //所有人都看不到，完全隐藏
                    ToastUtil.showToast(PayThemeActivity.this, getString(R.string.private_topic));
                }
                break;

            case R.id.tv_buy_money:
                if (!isGetInfoSuccess) {
                    ToastUtil.showToast(this, "正在获取专题信息，请稍后重试！");
                } else {
                    checkOrder(false);
                }
                break;
        }
    }

    /**
     * Checks the load flag itself too, because the confirm dialog reaches this method without
     * going through onClick; each call builds a new share window of share type 4.
     */
    private void showWxShareWindow(View v) {
        if (!isGetInfoSuccess) {
            ToastUtil.showToast(this, "正在获取专题信息，请稍后重试！");
            return;
        }
        mWxShareWindow = new WxShareWindow(PayThemeActivity.this, PayThemeActivity.this);
        mWxShareWindow.setShareType(4);
        mWxShareWindow.setShareTheme(mTopicTitle, mTopic.getLectureNum(), mTopic.getCircleName(),
                imageUrl, String.valueOf(mTopicId), mCircleId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Finishes the screen only for a successful payment whose goods id equals this topic's.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (payResult) {
                    if (goodsId == mGoodsId) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * refreshItem returns whether one lecture must be refetched; if so, loadLectureList runs in
     * single-row mode.
     */
    private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
                // 更新讲座信息
                mIsNeedGetOne = LectureBroadcast.refreshItem(intent, mLecturePuxlv, mLectureList,
                        HomeFragment.PAGE_SIZE, mLectureAdapter, true, true, 0);
                if (mIsNeedGetOne) {
                    loadLectureList();
                }
            }
        }
    };

    /**
     * After a one-second delay it requests the next page and stops the list's refresh and
     * load-more indicators at once, before the reply arrives.
     */
    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLectureList();
                mLecturePuxlv.stopRefresh();
                mLecturePuxlv.stopLoadMore();
            }
        }, 1000);
    }
}
