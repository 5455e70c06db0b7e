/*
 * Builds the home screen: a banner carousel sized to the screen width, a search header that fades
 * in on scroll, shortcut tiles, and two short lists of hot lectures and recommended learning
 * circles. On first view creation it binds views, attaches listeners and starts loading data in a
 * chain. The advertisement request runs first, and its callback starts the circle and hot-lecture
 * requests whether it succeeds or fails. Banner taps, list taps and scanned QR codes are parsed
 * into ids and routed to lecture, topic or circle screens. Lecture screens are chosen by the
 * lecture's state and by whether the logged-in user owns the lecture.
 */
package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.Advertisement;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.LectureSimple;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.createcircle.CreateCircleActivity;
import com.zalmeren.eClass.ui.createcircle.MyAllCirclesActivity;
import com.zalmeren.eClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.eClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.AdViewpagerUtil;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.NewScrollView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldHomeFragment extends EasyFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * CIRCLE_RECOMMEND and LECTURE_RECOMMEND are sent as the "state" extra when the two "more"
     * links open RecommendActivity. LECTURE_RECOMMEND is also the initial value of mQueryType.
     */
    public static final int CIRCLE_RECOMMEND = 2;
    public static final int LECTURE_RECOMMEND = 1;
    /**
     * Sent as the "queryType" parameter in loadHotChairs. It shares the value 2 with
     * CIRCLE_RECOMMEND, but the two go into different parameters.
     */
    public static final int HOT_LECTURER = 2;
    public static final int PAGE_SIZE = 12;

    /**
     * Row count requested for both home lists, always from page index 1.
     */
    private static final int HOT_PAGE_SIZE = 3;
    public static final int FLAG_LIVE_LECTURER = 1;
    public static final int FLAG_SELF_LEARNING = 2;
    public static final int KEYWORD_SEARCH_LECTURER = 3;
    public static final int SORT_SEARCH_LECTURER = 4;
    public static final int SORT_CHAIR_LIVE = 5;
    public static final int SORT_SELF_LEARNING = 6;

    /**
     * Set to this fragment in onCreateView when its flag is true, and returned by getInstance. It
     * stays null until that happens.
     */
    private static OldHomeFragment INSTANCE;
    private BaseActivity mBaseActivity;
    private AppConfig mConfig;
    private android.view.LayoutInflater mInflater;
    private ViewPager mVP;
    private MyListView mHotLectureLv;
    private MyListView mCircleLv;
    private TextView mHotMoreTv;
    private TextView mCircleMoreTv;
    private LinearLayout mHotLl;
    private LinearLayout mCircleLl;
    private LinearLayout mParticipateLiveLl;
    private LinearLayout mSelfLearningLl;
    private LinearLayout mMyCircleLl;
    private LinearLayout mCreateCircleLl;
    private LinearLayout mWantLectureLl;
    /**
     * Overwritten with the id of the hot lecture tapped in onItemClick.
     */
    private int lectureId;
    private final int NEWEST_LECTURER = 1;
    private LinearLayout mPointLL;
    /**
     * The three lists below are created in initView and handed to the banner helper or to the
     * adapters. The requests then append to them with addAll, so they are filled in place rather
     * than replaced.
     */
    private List<Advertisement> mAdvList;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private List<LearningCircle> mCirclesList;
    private int mStartPageNo = 1;
    private int mQueryType = LECTURE_RECOMMEND;
    private CirclesAdapter mCircleAdapter;
    private MyListViewAdapter mHotAdapter;
    private NewScrollView mOldHomeFragmentScv;
    /**
     * Banner height computed in initView. It is the scroll distance over which the header fades
     * from transparent to opaque.
     */
    private int mBannerCoverHeight;
    private RelativeLayout mHeadSearchRl;
    // Fades in the search header background as the banner scrolls out of view
    private NewScrollView.OnScrollChangedListener onScrollChangedListener = new NewScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
            // The fade range is the banner height minus the header height. For example, with a
            // banner of 460 and a header of 120, dy is 340. A scroll of t = 170 clamps to 170,
            // giving 0.5 and an alpha of 127. Any scroll past 340 stays at 255.
            int dy = mBannerCoverHeight - mHeadSearchRl.getHeight();
            t = Math.max(0, t);
            t = Math.min(t, dy);
            float precent = t / (float) dy;
            int alpha = (int) (precent * 255);
            // mutate() gives this view its own copy of the drawable's state, so the alpha change
            // does not reach other views sharing the same background resource.
            mHeadSearchRl.getBackground().mutate().setAlpha(alpha);
        }
    };
    /**
     * Image path of the last tapped banner. startLectureActivity forwards it as "lectureCoverUrl"
     * once the asynchronous lecture lookup returns.
     */
    private String mCoverUrl;
    private AdViewpagerUtil adViewpagerUtil;
    private final int SORT_REQUEST_CODE = 80;
    private boolean isCanClick = true;

    /**
     * Returns the last fragment that finished onCreateView with a true flag, or null if none has.
     */
    public static OldHomeFragment getInstance(){
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean paramBoolean) {
        // The setup runs only when the flag is true. The order matters: initView creates the
        // lists, adapters and banner helper; setListener attaches to them; and loadData starts the
        // requests that fill them.
        if (paramBoolean) {
            INSTANCE = this;
            initView();
            setListener();
            loadData();

        }
    }

    private void initView() {
        // The host must be a BaseActivity. Later code uses its mLoginUser, mAccessToken and
        // addDefaultRequest.
        mBaseActivity = (BaseActivity) getActivity();
        mConfig = MyApplication.getInstance().getConfig();

        if (mInflater == null) {
            mInflater = (android.view.LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        mOldHomeFragmentScv = (NewScrollView) findViewById(R.id.nsv_home_fragment);
        mHeadSearchRl = (RelativeLayout) findViewById(R.id.head_search);
        // The header starts fully transparent, which matches a scroll offset of 0 in the scroll
        // listener.
        mHeadSearchRl.getBackground().mutate().setAlpha(0);
        mAdvList = new ArrayList<Advertisement>();
        mVP = (ViewPager) findViewById(R.id.vp_home);

        FrameLayout mViewpagerFL = (FrameLayout) findViewById(R.id.fl_banner);
        //动态设置viewpager的大小为轮播图的比例
        int width = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();

        // Integer arithmetic keeps the 480:1125 proportion. For a width of 1080, the height is
        // 1080 * 480 / 1125 = 460.8, truncated to 460.
        int height = width * 480 / 1125;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        mViewpagerFL.setLayoutParams(lp);
        // Kept for the scroll listener's fade range.
        mBannerCoverHeight = lp.height;
        mNewsChairsList = new ArrayList<>();
        mPointLL = (LinearLayout) findViewById(R.id.ll_home_point);
        // The helper is created here so that setListener can attach its item and page listeners
        // before any URLs are set.
        adViewpagerUtil = new AdViewpagerUtil(mBaseActivity, mVP, mPointLL, 8, 4, null);

        mParticipateLiveLl = (LinearLayout) findViewById(R.id.ll_home_participate_live);
        mSelfLearningLl = (LinearLayout) findViewById(R.id.ll_home_self_learning);
        mMyCircleLl = (LinearLayout) findViewById(R.id.ll_home_my_circle);
        mWantLectureLl = (LinearLayout) findViewById(R.id.ll_home_want_to_lecture);
        mCreateCircleLl = (LinearLayout) findViewById(R.id.ll_home_create_circle);

        mParticipateLiveLl.setOnClickListener(this);
        mSelfLearningLl.setOnClickListener(this);
        mMyCircleLl.setOnClickListener(this);
        mWantLectureLl.setOnClickListener(this);
        mCreateCircleLl.setOnClickListener(this);

        mCircleLl = (LinearLayout) findViewById(R.id.ll_circle_recommend);
        mCircleMoreTv = (TextView) findViewById(R.id.tv_circle_more);
        mCircleMoreTv.setOnClickListener(this);

        mHotLl = (LinearLayout) findViewById(R.id.ll_hot_recommend);
        mHotMoreTv = (TextView) findViewById(R.id.tv_hot_lecture_more);
        mHotMoreTv.setOnClickListener(this);

        // Both lists use this fragment as their item listener, and onItemClick tells them apart by
        // the parent view's id.
        mHotLectureLv = (MyListView) findViewById(R.id.lv_hot_lectures);
        mHotAdapter = new MyListViewAdapter(mBaseActivity, mNewsChairsList);
        mHotLectureLv.setAdapter(mHotAdapter);
        mHotLectureLv.setOnItemClickListener(this);

        mCircleLv = (MyListView) findViewById(R.id.lv_circles);
        mCirclesList = new ArrayList<>();
        mCircleAdapter = new CirclesAdapter(mBaseActivity, mCirclesList);
        mCircleLv.setAdapter(mCircleAdapter);
        mCircleLv.setOnItemClickListener(this);

    }

    private void setListener() {

        mOldHomeFragmentScv.setOnScrollChangedListener(onScrollChangedListener);

        findViewById(R.id.fl_rich_scan).setOnClickListener(this);
        findViewById(R.id.btn_home_header_sort).setOnClickListener(this);
        findViewById(R.id.tv_home_header_search).setOnClickListener(this);
        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mAdvList, which lines up with the banner images because
                // initAdViewpager builds the URL array in the same order.
                Advertisement advertisement = mAdvList.get(position);
                mCoverUrl = advertisement.getPath();
                // An empty or null URL gives type 1, which matches no case, so the tap does
                // nothing. Types 2 to 5 route by the marker found in the URL.
                int type = checkForUrlType(advertisement.getUrl());
                switch (type) {
                    case 2:
                        jumpToLecture(advertisement.getUrl());
                        break;
                    case 3:
                        jumpToTheme(advertisement.getUrl());
                        break;
                    case 4:
                        jumpToCircle(advertisement.getUrl());
                        break;
                    case 5:
                        jumpToOther(advertisement.getUrl());
                        break;
                }
            }
        });
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Takes the text after the first "?", splits it on "&", then splits each pair on "=" and keeps
     * the id and liveId values. For "...SkipToLecture?id=7&liveId=9", id becomes "7" and liveId
     * becomes "9". Keys not listed are ignored, and a missing key leaves its value as an empty
     * string.
     */
    private void jumpToLecture(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // "?" is a regex metacharacter, so it is wrapped in a character class for split.
        String[] s = url.split("[?]");
        String params = s[1];
        String paramsToss[] = params.split("&");
        String id = "";
        String liveId = "";

        for (int i = 0; i < paramsToss.length; i++) {
            String curKey = paramsToss[i].split("=")[0].trim();
            if (curKey.equals("id")) {
                id = paramsToss[i].split("=")[1].trim();
            } else if (curKey.equals("liveId")) {
                liveId = paramsToss[i].split("=")[1].trim();
            }
        }
        // Only liveId is sent to the server. id is passed through unchanged to the activity that
        // opens once the response arrives.
        getLecutreSimple(id, liveId);
    }

    private void jumpToOther(String url) {

    }

    /**
     * Parses only the id key from the query string and passes it as an int "circleId" to the
     * circle detail screen.
     */
    private void jumpToCircle(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String[] s = url.split("[?]");
        String params = s[1];
        String paramsToss[] = params.split("&");
        String id = "";

        for (int i = 0; i < paramsToss.length; i++) {
            String curKey = paramsToss[i].split("=")[0].trim();
            if (curKey.equals("id")) {
                id = paramsToss[i].split("=")[1].trim();
            }
        }
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        intent.putExtra("circleId", Integer.valueOf(id).intValue());
        startActivity(intent);
    }

    /**
     * Reads id, circleId and type from the query string. A type of "0" opens TopicDetailActivity
     * with exitFlag 1. Any other type, including a missing one (which stays an empty string),
     * opens DefaultTopicDetailActivity. Both receive circleId as an int, topicId as a string, and
     * searchFlag 2.
     */
    private void jumpToTheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String[] s = url.split("[?]");
        String params = s[1];
        String paramsToss[] = params.split("&");
        String id = "";
        String circleId = "";
        String type = "";

        for (int i = 0; i < paramsToss.length; i++) {
            String curKey = paramsToss[i].split("=")[0].trim();
            if (curKey.equals("id")) {
                id = paramsToss[i].split("=")[1].trim();
            } else if (curKey.equals("circleId")) {
                circleId = paramsToss[i].split("=")[1].trim();
            } else if (curKey.equals("type")) {
                type = paramsToss[i].split("=")[1].trim();
            }
        }

        Intent intent = new Intent();
        if (type.equals("0")) {
            intent.setClass(mBaseActivity, TopicDetailActivity.class);
            intent.putExtra("exitFlag",1);
        } else {
            intent.setClass(mBaseActivity, DefaultTopicDetailActivity.class);
        }
        intent.putExtra("circleId", Integer.valueOf(circleId).intValue());
        intent.putExtra("topicId", id);
        intent.putExtra("searchFlag", 2);
        startActivity(intent);
    }

    /**
     * Returns 1 for a null or empty URL, otherwise the first marker found, checked in the order
     * written with case-sensitive contains: 2, 3, then 4. Anything else gives 5. For example, a
     * URL containing "SkipToTheme?id=3" returns 3.
     */
    private int checkForUrlType(String url) {
        if (url == null || url.isEmpty()) {
            return 1;
        }
        if (url.contains("SkipToLecture")) {
            return 2;
        } else if (url.contains("SkipToTheme")) {
            return 3;
        } else if (url.contains("SKipToCircle")) {
            return 4;
        }
        return 5;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_home_participate_live:
                Intent intent = new Intent(mBaseActivity, AllLectureAcitivity.class);
                // The two lecture tiles open the same list screen and differ only in filterType: 1
                // for live, 2 for self learning.
                intent.putExtra("filterType", 1);
                startActivity(intent);
                break;
            case R.id.ll_home_self_learning:
                intent = new Intent(mBaseActivity, AllLectureAcitivity.class);
                intent.putExtra("filterType", 2);
                startActivity(intent);
                break;
            case R.id.ll_home_my_circle:
                startActivity(new Intent(mBaseActivity, AllLearningCircleActivity.class));
                break;
            case R.id.ll_home_want_to_lecture:
                startActivity(new Intent(mBaseActivity, MyTeachLectureActivity.class));
                break;
            case R.id.ll_home_create_circle:
                // Looks up the stored user record for the logged-in user. An adminFlag of 1 opens
                // the list of the user's circles; any other value opens circle creation.
                if (UserDao.getInstance().getUserByUserId(mBaseActivity.mLoginUser.getUserId()).getAdminFlag() == 1) {
                    startActivity(new Intent(mBaseActivity, MyAllCirclesActivity.class));
                } else {
                    startActivity(new Intent(mBaseActivity, CreateCircleActivity.class));
                }
                break;
            case R.id.tv_hot_lecture_more:
                startActivity(new Intent(mBaseActivity, RecommendActivity.class).putExtra
                        ("state", LECTURE_RECOMMEND));
                break;
            case R.id.tv_circle_more:
                startActivity(new Intent(mBaseActivity, RecommendActivity.class).putExtra
                        ("state", CIRCLE_RECOMMEND));
                break;
            case R.id.fl_rich_scan:
                Intent scanIntent = new Intent(mBaseActivity, CaptureMipcaActivity.class);
                // The request code 16 must match the check in onActivityResult, or the scan result
                // is ignored.
                startActivityForResult(scanIntent, 16);
                break;
            case R.id.btn_home_header_sort:
                startActivity(new Intent(mBaseActivity, HistoryActivity.class));
                break;
            case R.id.tv_home_header_search:
                Intent searchIntent = new Intent(mBaseActivity, ChairSearchActivity.class);
                searchIntent.putExtra("searchType", ChairSearchActivity.CIRCLE_SRARCH);
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data is parsed. The scanned text is read from the
        // "qrcode_data" extra.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {
            String qrCode = data.getStringExtra("qrcode_data");
            parseQrcodeAndSendRequest(qrCode);
        }
    }

    private void parseQrcodeAndSendRequest(String qrcode) {
        if (TextUtils.isEmpty(qrcode) || qrcode.indexOf("?") <= 0) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        String subQrCode = qrcode.substring(qrcode.indexOf("?") + 1);
        String[] cutQrCodes = subQrCode.split("@@");
        if (cutQrCodes.length < 2) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        String extraCode = cutQrCodes[1];
        String[] extraCodes = extraCode.split(",");

        if (extraCodes.length > 1) {
            String stateStr = "";
            String lectureId = "";
            String liveId = "";
            String userId = "";
            String startTime = "";
            for (int i = 0; i < extraCodes.length; i++) {
                String subStr = extraCodes[i];
                // A pair without a value gives an empty key and is skipped. This includes "le=",
                // because String.split drops the trailing empty element and leaves a single part.
                String key = subStr.split("=").length > 1 ? subStr.split("=")[0].trim() : "";
                if (key.equals("le")) {
                    lectureId = extraCodes[i].split("=")[1].trim();
                } else if (key.equals("li")) {
                    liveId = extraCodes[i].split("=")[1].trim();
                } else if (key.equals("sta")) {
                    stateStr = extraCodes[i].split("=")[1].trim();
                } else if (key.equals("us")) {
                    userId = extraCodes[i].split("=")[1].trim();
                } else if (key.equals("st")) {
                    startTime = extraCodes[i].split("=")[1].trim();
                }
            }
            // The "sta" pair is required. Without it the code is reported as unrecognized even if
            // the other keys are present.
            if (TextUtils.isEmpty(stateStr)) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            int state = Integer.parseInt(stateStr);
            // States 2 and 3 open a live room: the lecturer's room when the "us" value equals the
            // logged-in user id, otherwise the viewer room with the start time and state. State 1
            // opens self learning, so "le=5,li=8,sta=1" starts SelfLearningActivity with lectureId
            // "5" and liveId "8". Any other state does nothing.
            if (state == 2 || state == 3) {
                if (userId.equals(mBaseActivity.mLoginUser.getUserId())) {
                    Intent lecturerLiveRoomIntent = new Intent(mBaseActivity,
                            LecturerLiveRoomActivity.class);
                    lecturerLiveRoomIntent.putExtra("lectureId", lectureId);
                    lecturerLiveRoomIntent.putExtra("liveId", liveId);
                    startActivity(lecturerLiveRoomIntent);
                } else {
                    Intent liveRoomIntent = new Intent(mBaseActivity,
                            LiveRoomActivity.class);
                    liveRoomIntent.putExtra("lectureId", lectureId);
                    liveRoomIntent.putExtra("liveId", liveId);
                    liveRoomIntent.putExtra("startTime", startTime);
                    liveRoomIntent.putExtra("state", state);
                    startActivity(liveRoomIntent);
                }
            } else if (state == 1) {
                Intent intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                startActivity(intent);
            }
        } else {
            String requestUrl = cutQrCodes[0];
            // The login request is sent only when the config accepts the URL as an API server.
            // Otherwise the scan is reported as unrecognized.
            if (!MyApplication.getInstance().getConfig().isApiServer(requestUrl)) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            String phonenum = mBaseActivity.mLoginUser.getTelephone();
            String openid = mBaseActivity.mLoginUser.getOpenid();
            String code = cutQrCodes[1];
            sendWebsiteLoginRequest(requestUrl, phonenum, openid, code);
        }
    }

    /**
     * Sends the phone number when it is non-empty, otherwise the openid when that is non-empty,
     * otherwise neither. The code and an appId of "1" are always included. The outcome is only
     * reported through a success or failure toast.
     */
    private void sendWebsiteLoginRequest(String url, String phonenum, String openid, String code) {
        Map<String, String> params = new HashMap<>();
        if (phonenum != null && !phonenum.isEmpty()) {
            params.put("phonenum", phonenum);
        } else if (openid != null && !openid.isEmpty()) {
            params.put("openid", openid);
        }
        params.put("code", code);
        params.put("appId", String.valueOf(1L));
        StringJsonObjectRequest request = new StringJsonObjectRequest<Void>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_failed);
            }
        }, new com.zalmeren.eClass.volley.StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // The success toast shows only when Result.defaultParser returns true. Both a
                // false result and a network error show the failure toast.
                if (Result.defaultParser(mBaseActivity, result, false)) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                } else {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_failed);
                }
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Only the banner request starts here. The two list requests are chained from its callbacks so
     * they run after it completes.
     */
    private void loadData() {
        getAppAdvList();
    }

    /**
     * Sends the access token to the advertisement list endpoint. The banner is built only when the
     * call succeeds with at least one advertisement. On an error, an empty result or a parse
     * failure, the banner is left unset, but getCircleList and loadHotChairs still run.
     */
    private void getAppAdvList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonArrayRequest<Advertisement> request = new StringJsonArrayRequest(
                MyApplication.getInstance().getConfig().APP_ADV_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getCircleList();
                loadHotChairs();
            }
        },
                new StringJsonArrayRequest.Listener<Advertisement>() {
                    @Override
                    public void onResponse(ArrayResult<Advertisement> response) {
                        boolean defaultParser = Result.defaultParser(mBaseActivity, response,
                                true);
                        if (defaultParser && response != null) {
                            List<Advertisement> objs = response.getData();
                            if (objs != null && objs.size() > 0) {
                                mAdvList.addAll(objs);
                                initAdViewpager();
                            }
                        }
                        getCircleList();
                        loadHotChairs();
                    }
                }, Advertisement.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Requests the first page of HOT_PAGE_SIZE circles with my=0 and topFlag=1. An empty
     * successful result hides the whole circle section. A network error is ignored, which leaves
     * the section showing with an empty list.
     */
    private void getCircleList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", "1");
        params.put("rows", String.valueOf(HOT_PAGE_SIZE));
        params.put("my", 0 + "");
        params.put("topFlag", "1");
        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ArrayResult<LearningCircle> response) {
                boolean defaultParser = Result.defaultParser(mBaseActivity,
                        response, true);
                if (defaultParser && response != null) {
                    if (response.getData() != null
                            && response.getData().size() > 0) {
                        mCirclesList.addAll(response.getData());
                        mCircleAdapter.notifyDataSetChanged();
                    } else {
                        mCircleLl.setVisibility(View.GONE);
                    }
                    // A focusable child inside a scroll view can make the scroll view jump to it.
                    // Turning focus off after filling keeps the page where it is.
                    mCircleLv.setFocusable(false);
                }
            }
        }, LearningCircle.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Requests the first page of HOT_PAGE_SIZE lectures with queryType HOT_LECTURER. A network
     * error or a null response shows an error toast. A successful but empty list hides the hot
     * section.
     */
    private void loadHotChairs() {
        Map<String, String> params = new HashMap<>();
        params.put("index", "1");
        params.put("rows", String.valueOf(HOT_PAGE_SIZE));
        params.put("queryType", String.valueOf(HOT_LECTURER));
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest(MyApplication
                .getInstance().getConfig().LECTURE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mBaseActivity);
                    return;
                }
                boolean defaultParser = Result.defaultParser(mBaseActivity, response, true);
                // getData is read before the parser result is checked, but its value is only used
                // when defaultParser returns true.
                NewChairs newChairs = response.getData();
                if (defaultParser) {
                    if (newChairs != null
                            && newChairs.getLectureList() != null
                            && newChairs.getLectureList().size() > 0) {

                        mNewsChairsList.addAll(newChairs.getLectureList());
                        mHotAdapter.notifyDataSetChanged();

                    } else {
                        mHotLl.setVisibility(View.GONE);
                    }
                    mHotLectureLv.setFocusable(false);

                }
            }
        }, NewChairs.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int resId = parent.getId();
        Intent intent = null;
        switch (resId) {
            case R.id.lv_hot_lectures:
                // position indexes mNewsChairsList, the same list the adapter shows.
                NewChairs.LectureListEntity lectureEntity = mNewsChairsList.get(position);
                lectureId = lectureEntity.getId();
                // State 1 opens self learning with the title, description and cover. Other states
                // open the lecturer's live room if the lecture's userId, converted to a string,
                // equals the logged-in user id; otherwise they open the viewer room with the
                // formatted start time and the state.
                if (lectureEntity.getState() == 1) {
                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(lectureEntity.getId()));
                    intent.putExtra("liveId", String.valueOf(lectureEntity.getLiveId()));
                    intent.putExtra("lectureTitle", lectureEntity.getName());
                    intent.putExtra("lectureDesc", lectureEntity.getDescription());
                    intent.putExtra("lectureCoverUrl", lectureEntity.getCoverurl());
                    startActivity(intent);
                } else {
                    if (String.valueOf(lectureEntity.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                        intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", lectureId + "");
                        intent.putExtra("liveId", String.valueOf(lectureEntity.getLiveId()));
                        intent.putExtra("lectureTitle", lectureEntity.getName());
                        intent.putExtra("lectureDesc", lectureEntity.getDescription());
                        startActivity(intent);
                    } else {
                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(lectureId));
                        intent.putExtra("liveId", String.valueOf(lectureEntity.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil
                                .getLivingStartTime(lectureEntity.getStarttime()));
                        intent.putExtra("lectureTitle", lectureEntity.getName());
                        intent.putExtra("lectureDesc", lectureEntity.getDescription());
                        intent.putExtra("lectureCoverUrl", lectureEntity.getCoverurl());
                        intent.putExtra("state", lectureEntity.getState());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.lv_circles:
                LearningCircle curCircle = mCirclesList.get(position);
                // A null entry in the circle list is skipped without opening anything.
                if (curCircle == null) {
                    return;
                }
                intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", curCircle.getCircleId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Turns each advertisement path into a full URL with StringUtils.getFullUrl, keeping the order
     * of mAdvList so banner positions map back to it. setUrls must come before initVps. Because
     * mAdvList is only appended to, a repeated call would include earlier entries too.
     */
    private void initAdViewpager() {
        String[] adverImages = new String[mAdvList.size()];
        for (int i = 0; i < mAdvList.size(); i++) {
            String path = mAdvList.get(i).getPath();
            String fullUrl = StringUtils.getFullUrl(path);
            adverImages[i] = fullUrl;
        }
        adViewpagerUtil.setUrls(adverImages);
        adViewpagerUtil.initVps();
    }

    /**
     * Looks up a lecture by liveId alone, then hands the response's owner id, start time and state
     * to startLectureActivity along with the ids parsed from the banner URL. A response without
     * data opens nothing, and a network error shows an error toast.
     */
    private void getLecutreSimple(final String lectureId, final String liveId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", liveId);
        StringJsonObjectRequest<LectureSimple> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SIMPLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<LectureSimple>() {
            @Override
            public void onResponse(ObjectResult<LectureSimple> result) {
                boolean defaultParser = Result.defaultParser(mBaseActivity, result, true);
                if (defaultParser) {
                    if (result != null && result.getData() != null) {
                        LectureSimple mLectureSimple = result.getData();
                        startLectureActivity(lectureId, liveId, mLectureSimple.getUserId(), mLectureSimple.getStarttime(), mLectureSimple.getState());
                    }
                }
            }
        }, LectureSimple.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Follows the same routing rules as a hot-lecture tap, but the cover comes from mCoverUrl, the
     * last tapped banner, and no title or description is passed. The lecturer's room receives only
     * the two ids.
     */
    private void startLectureActivity(String lectureId, String liveId, int userId, long starttime, int state) {
        if (state == 1) {
            Intent intent = new Intent(mBaseActivity, SelfLearningActivity.class);
            intent.putExtra("lectureId", lectureId);
            intent.putExtra("liveId", liveId);
            intent.putExtra("lectureCoverUrl",mCoverUrl);
            startActivity(intent);
        } else {
            if (String.valueOf(userId).equals(mBaseActivity.mLoginUser.getUserId())) {
                Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                // starttime arrives as a long from the lecture lookup and is formatted by
                // DateFormatUtil before being passed as the "startTime" extra.
                intent.putExtra("startTime",  DateFormatUtil
                        .getLivingStartTime(starttime));
                intent.putExtra("state", state);
                intent.putExtra("lectureCoverUrl",mCoverUrl);
                startActivity(intent);
            }
        }
    }
    /**
     * Pause and resume only call the base class. The home lists are filled once from onCreateView
     * and are not reloaded when the fragment returns to view.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
