/*
 * Home screen fragment that fills a pull-to-refresh lecture list and its header, which holds an ad
 * banner, a topic grid, a circle list and a recommended-lecture grid; it also routes taps and
 * scanned QR codes to other screens. For a signed-in user, creation queues two request chains. Ads
 * come first, then topics and circles once the ad call returns either way. Saved interest tags are
 * also fetched, and their reply then triggers the first lecture page. A guest session loads only
 * lectures. Topic and lecture openings not sent to LectureOriginActivity pass through checkTrade,
 * whose server answer picks a pay screen or a content screen, while the mIsChecking and
 * isLoadingLectures flags stop overlapping taps and page loads from sending duplicate requests.
 */
package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.adapter.FindClassifyAdapter;
import com.zalmeren.eClass.adapter.FindLectureAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.bean.Advertisement;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.InterestTag;
import com.zalmeren.eClass.bean.LectureSimple;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.InterestHintDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.GuestHomeActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamActivity;
import com.zalmeren.eClass.ui.me.BindTelActivity;
import com.zalmeren.eClass.ui.pay.LectureOriginActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.AdViewpagerUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyGridView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends EasyFragment implements View.OnClickListener,
        FindClassifyAdapter.FindClassifyAdapterListener, XListView.IXListViewListener,
        TopicAdapter.TopicAdapterListener, CirclesAdapter.CircleOpereateListener {

    public static final int GET_COUPON_PAGE_SIZE = 3;

    /**
     * Row counts sent as the rows parameter of the topic, circle and lecture requests, and as
     * rows1 for the lecture page. LECTURE_CLASSIFY_PAGE_SIZE is also the threshold below which a
     * later lecture page is treated as the last one.
     */
    private static final int TOPIC_PAGE_SIZE = 4;
    private static final int CIRCLE_PAGE_SIZE = 3;
    private static final int LECTURE_PAGE_SIZE = 4;
    private static final int LECTURE_CLASSIFY_PAGE_SIZE = 2;

    /**
     * Values for the type extra passed to FindSortActivity. LECTURE_RECOMMEND is sent by the
     * lecture "more" links and CIRCLE_RECOMMEND by the topic "more" link. The circle "more" link
     * sends the literal 3 instead.
     */
    public static final int LECTURE_RECOMMEND = 1;
    public static final int CIRCLE_RECOMMEND = 2;

    /**
     * Ads from the last non-empty banner reply. Banner page positions index into this list,
     * shifted by one when the festive banner page is put in front.
     */
    private List<Advertisement> mAdvList;
    private ViewPager mVP;
    private LinearLayout mPointLL;
    private AdViewpagerUtil adViewpagerUtil;
    private XListView mLectureLv;

    private LinearLayout mTopicLl;
    private MyGridView mTopicGv;
    private LinearLayout mCircleLl;
    private MyListView mCircleLv;
    private LinearLayout mRecommendLl;
    private TextView mClassfiyNameTv;
    private MyGridView mLectureGv;
    private TextView mMoreTopicTv;
    private TextView mMoreCircleTv;
    private TextView mMoreTv;

    /**
     * Each list below is created once in initView and handed to its adapter. The load callbacks
     * therefore clear and refill the same instance and then notify the adapter; replacing the list
     * object would leave the adapter showing the old one.
     */
    private List<Find.Theme> mThemeList;
    private TopicAdapter<Find.Theme> mTopicAdapter;
    private List<Find.Lecture> mLectureList;
    private FindClassifyAdapter<Find.Lecture> mLectureAdapter;
    private List<Find.Circle> mCircleList;
    private CirclesAdapter<Find.Circle> mCirclesAdapter;
    private List<Find.Lecture.ClassifyListBean> mRecommendList;
    private FindLectureAdapter mRecommendLectureAdapter;
    private RelativeLayout mTopRl;
    private ImageView mRichScanIv, mSeacheIv, mIntertestIv;
    /**
     * Set in initView when the host activity is a GuestHomeActivity. In guest mode the ad, topic,
     * circle and interest loading is skipped, and the tap handlers show a login hint instead of
     * opening anything.
     */
    private boolean mIsGuest;
    /**
     * Runs the delayed refresh and load-more tasks, including the self-reposting refresh retry.
     * Its pending callbacks are removed in onDestroy.
     */
    private Handler mLoadHandler;
    /**
     * True only while mLoadLecturesReceiver is registered. onDestroy uses it so that guest
     * sessions, which never register the receiver, do not unregister it.
     */
    private boolean mLoadReceiverRegistered;
    /**
     * Id and name of the classify group moved into the recommended grid on the first lecture page.
     * The grid's "more" link passes them on to FindSortActivity.
     */
    private int mRecommentId;
    private String mRecomentName;

    /**
     * Static handle to the last instance whose onCreateView ran with the visible flag. getInstance
     * returns null before that happens.
     */
    private static HomeFragment INSTANCE = null;

    public static HomeFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFragmentVisible) {
        // All setup runs only when the base class passes the visible flag as true, so the views,
        // adapters and requests are not created for an invisible instance.
        if (isFragmentVisible) {
            INSTANCE = this;
            initView();
            setListener();
            mLoadHandler = new Handler();
            // mDateFormat must exist before onLoad runs, because onLoad formats the current time
            // with it for the refresh header.
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Guests get only the lecture list. A signed-in user starts the ad chain, listens for
            // the "interest_choose" broadcast and fetches saved interests; the interest callback
            // then loads the first lecture page.
            if (mIsGuest) {
                loadGoodLecture();
            } else {
                loadData();
                IntentFilter filter = new IntentFilter();
                filter.addAction("interest_choose");
                mBaseActivity.registerReceiver(mLoadLecturesReceiver, filter);
                mLoadReceiverRegistered = true;
                getALLFavorite();
            }
        }
    }

    /**
     * Finds the views, builds every adapter over an empty list and applies guest and festive
     * styling. It must run before setListener, which uses mMoreTopicTv, mMoreCircleTv,
     * mLectureAdapter and adViewpagerUtil.
     */
    private void initView() {
        mBaseActivity = (BaseActivity) getActivity();
        mConfig = MyApplication.getInstance().getConfig();
        // The inflater and header view are created only while null, so a second call reuses the
        // existing header view instead of inflating a new one.
        if (mInflater == null) {
            mInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mLectureLv = (XListView) findViewById(R.id.lv_home_lecture);
        mLectureLv.setDivider(null);
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_home_header, null);
        }
        mLectureLv.addHeaderView(mHeaderView);
        mAdvList = new ArrayList<>();
        mVP = (ViewPager) findViewById(R.id.vp_home);
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_banner);
        // The banner height keeps a 480:1125 ratio to the screen width. For example, a 1080 px
        // wide screen gives 1080 * 480 / 1125 = 460 px after integer division.
        int width = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 480 / 1125);
        fl.setLayoutParams(layoutParams);
        mPointLL = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_point);
        adViewpagerUtil = new AdViewpagerUtil(mBaseActivity, mVP, mPointLL, 8, 4, null);
        mTopicLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_topic);
        mTopicGv = (MyGridView) mHeaderView.findViewById(R.id.gv_home_topic);
        mMoreTopicTv = (TextView) mHeaderView.findViewById(R.id.tv_home_topic_more);
        mCircleLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_circle);
        mCircleLv = (MyListView) mHeaderView.findViewById(R.id.lv_home_circle);
        mMoreCircleTv = (TextView) mHeaderView.findViewById(R.id.tv_home_circle_home);
        mRecommendLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_recommend_lectures);
        mClassfiyNameTv = (TextView) mHeaderView.findViewById(R.id.tv_classify_name);
        mLectureGv = (MyGridView) mHeaderView.findViewById(R.id.gv_home_classify_lecture);
        mMoreTv = (TextView) mHeaderView.findViewById(R.id.tv_home_classify_lecture_more);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_top);
        mRichScanIv = (ImageView) findViewById(R.id.iv_home_rich_scan);
        mIntertestIv = (ImageView) findViewById(R.id.iv_intertest);
        mSeacheIv = (ImageView) findViewById(R.id.iv_home_header_search);
        // A guest host hides the top bar (scan, search, interests) and the ad banner, since guests
        // never load ads.
        if (mBaseActivity instanceof GuestHomeActivity) {
            mIsGuest = true;
            mTopRl.setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.fl_banner).setVisibility(View.GONE);
        }
        // The festive period swaps the top bar, icons and list background for holiday resources.
        // initAdViewpager and the banner click handler check the same condition to add or skip the
        // extra first banner page.
        if (TimeUtils.isShowNewYear()) {
            mTopRl.setBackgroundResource(R.drawable.new_year_home_top);
            mRichScanIv.setImageResource(R.drawable.new_year_home_rich_scan);
            mIntertestIv.setImageResource(R.drawable.new_year_home_interst);
            mSeacheIv.setImageResource(R.drawable.new_year_home_search);
            mLectureLv.setBackgroundResource(R.color.yellow_new_year_bg);
        }

        mMoreTv.setOnClickListener(HomeFragment.this);
        // Cards in the recommended, topic and lecture grids share one size. For example, a 1080 px
        // screen at density 3 gives 55 dp = 165 px, so the width is (1080 - 165) / 2 = 457 and the
        // height is 457 * 9 / 16 = 257, which is 16:9.
        int px = DisplayUtil.dip2px(mBaseActivity, 55);
        int width1 = (SystemUtil.getScreenWidth(mBaseActivity) - px) / 2;
        int height = width1 * 9 / 16;
        mRecommendList = new ArrayList<>();
        mRecommendLectureAdapter = new FindLectureAdapter<>(mBaseActivity, mRecommendList, width1, height);
        mRecommendLectureAdapter.setFindLectureAdapterListener(new FindLectureAdapter.FindLectureAdapterListener() {
            @Override
            public void onOpen(int position) {
                // A recommended lecture in more than one circle opens LectureOriginActivity with
                // the whole bean, so the user can pick a source. Otherwise it goes straight to the
                // trade check as a live lecture.
                if (mRecommendList.get(position).getCircleNum() > 1) {
                    startActivity(new Intent(mBaseActivity, LectureOriginActivity.class)
                            .putExtra("lectureSort", (Serializable) mRecommendList.get(position)));
                } else {
                    checkTrade(FLAG_LIVE_LECTURER, mRecommendList.get(position), null, false);
                }
            }
        });
        mLectureGv.setAdapter(mRecommendLectureAdapter);
        mThemeList = new ArrayList<>();
        mTopicAdapter = new TopicAdapter<>(mBaseActivity, mThemeList, width1, height);
        mTopicAdapter.setTopicAdapterListener(this);
        mTopicGv.setAdapter(mTopicAdapter);
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<>(mBaseActivity, mCircleList);
        mCirclesAdapter.setCircleOpereateListener(this);
        mCircleLv.setAdapter(mCirclesAdapter);

        mLectureList = new ArrayList<>();
        mLectureAdapter = new FindClassifyAdapter<>(mBaseActivity, mLectureList, width1, height);
        mLectureLv.setAdapter(mLectureAdapter);
        // Pull-up loading calls onLoadMore and pull-down calls onRefresh, both through this
        // fragment as the listener.
        mLectureLv.setPullLoadEnable(true);
        mLectureLv.setXListViewListener(this);
        // Shows the last stored refresh time, if any, before the first refresh. onLoad writes this
        // same preference key.
        String lastLectureUpdateTime = SPUtils.get("home_lecture_update_time", "");
        if (lastLectureUpdateTime != null && !lastLectureUpdateTime.isEmpty()) {
            mLectureLv.setRefreshTime(lastLectureUpdateTime);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16 is the request code onClick uses to start the scanner, so only results from that
        // launch, carrying data and RESULT_OK, are parsed.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {
            String qrcode = data.getStringExtra("qrcode_data");
            parseQrcodeAndSendRequest(qrcode);
        }
    }

    /**
     * Sorts a scanned string by the last path segment before the first "?". shareCircle, checkSite
     * and QrcodeOfExam read key=value pairs separated by "&". Any other segment is treated as an
     * "@@"-separated payload that selects lecture, TV or website login handling.
     */
    private void parseQrcodeAndSendRequest(String qrcode) {
        // A "?" that is missing or at position 0 leaves no URL part to classify, so for example
        // "?a=1" is rejected with the failure toast.
        if (qrcode.isEmpty() || qrcode.indexOf("?") <= 0) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_fail);
            return;
        }
        // For "x/y/checkSite?time=1", staticUrl is "x/y/checkSite" and realUrlType is "checkSite".
        // The same staticUrl later serves as the request URL for the checkSite and exam flows.
        String staticUrl = qrcode.substring(0, qrcode.indexOf("?"));
        String realUrlType = staticUrl.substring(staticUrl.lastIndexOf("/") + 1).trim();
        Log.i("aaa", "type:" + realUrlType);
        // These two types post to staticUrl itself, so its host must pass the config's isApiServer
        // check before any request is built.
        if ((realUrlType.equals("checkSite") || realUrlType.equals("QrcodeOfExam"))
                && !MyApplication.getInstance().getConfig().isApiServer(staticUrl)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        if (realUrlType.equals("shareCircle")) {
            String params = qrcode.substring(qrcode.indexOf("?") + 1);
            String[] array = params.split("&");
            String circleId = "";
            String appId = "";
            String deadline = "";
            String valueKey = "";
            if (array.length <= 0) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            // With several pairs the join flow runs. A pair without "=", or with nothing after it,
            // yields an empty key and is ignored. For "k=a=b" only "a" is kept, because the value
            // is element 1 of the split.
            if (array.length > 1) {
                for (int i = 0; i < array.length; i++) {
                    String[] split = array[i].split("=");
                    String key = split.length > 1 ? split[0].trim() : "";
                    if (key.equals("circleId")) {
                        circleId = array[i].split("=")[1].trim();
                    } else if (key.equals("appId")) {
                        appId = array[i].split("=")[1].trim();
                    } else if (key.equals("deadline")) {
                        deadline = array[i].split("=")[1].trim();
                    } else if (key.equals("valueKey")) {
                        valueKey = array[i].split("=")[1].trim();
                    }
                }
                joinCircleByQRcode(circleId, appId, deadline, valueKey);
            } else if (array.length == 1) {
                String[] twoParams = array[0].split("=");
                if (twoParams.length > 1 && twoParams[0].trim().equals("circleId")) {
                    circleId = twoParams[1].trim();
                } else {
                    circleId = "";
                }
                if (TextUtils.isEmpty(circleId)) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    return;
                }
                startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
                        .putExtra("circleId", Integer.valueOf(circleId)));
            }
        } else if (realUrlType.equals("checkSite")) {
            String time = "";
            String validity = "";
            String number = "";
            String mId = "";
            String secret = "";
            String params = qrcode.substring(qrcode.indexOf("?") + 1);
            String[] array = params.split("&");
            if (array.length <= 0) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            for (int i = 0; i < array.length; i++) {
                String[] split = array[i].split("=");
                String key = split.length > 1 ? split[0].trim() : "";
                if (key.equals("time")) {
                    time = array[i].split("=")[1].trim();
                } else if (key.equals("validity")) {
                    validity = array[i].split("=")[1].trim();
                } else if (key.equals("number")) {
                    number = array[i].split("=")[1].trim();
                } else if (key.equals("id")) {
                    mId = array[i].split("=")[1].trim();
                } else if (key.equals("secret")) {
                    secret = array[i].split("=")[1].trim();
                }
            }
            checkSite(staticUrl, time, validity, number, mId, secret);
        } else if (realUrlType.equals("QrcodeOfExam")) {
            String time = "";
            String validity = "";
            String mId = "";
            String examId = "";
            String secret = "";
            String params = qrcode.substring(qrcode.indexOf("?") + 1);
            String[] array = params.split("&");
            if (array.length <= 0) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            for (int i = 0; i < array.length; i++) {
                String[] split = array[i].split("=");
                String key = split.length > 1 ? split[0].trim() : "";
                if (key.equals("time")) {
                    time = array[i].split("=")[1].trim();
                } else if (key.equals("validity")) {
                    validity = array[i].split("=")[1].trim();
                } else if (key.equals("circleId")) {
                    mId = array[i].split("=")[1].trim();
                } else if (key.equals("examId")) {
                    examId = array[i].split("=")[1].trim();
                } else if (key.equals("secret")) {
                    secret = array[i].split("=")[1].trim();
                }
            }
            toExam(staticUrl, time, validity, mId, examId, secret);
        } else {
            // Other types carry their payload after "@@". For example, "x?A@@le=1,li=2,sta=1"
            // gives array[0] = "A" and the comma list in array[1]. Fewer than two parts means
            // there is no payload at all.
            String[] array = qrcode.substring(qrcode.indexOf("?") + 1).split("@@");
            if (array.length < 2) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            String[] params = array[1].split(",");
            // More than one comma-separated field marks a lecture code, read from the short keys
            // le, li, sta, us, st and ci. A single field is a login code handled against array[0].
            if (params.length > 1) {
                String lectureId = "";
                String liveId = "";
                String status = "";
                String userId = "";
                String startTime = "";
                String circleId = "";
                for (int i = 0; i < params.length; i++) {
                    String[] split = params[i].split("=");
                    String key = split.length > 1 ? split[0].trim() : "";
                    if (key.equals("le")) {
                        lectureId = params[i].split("=")[1].trim();
                    } else if (key.equals("li")) {
                        liveId = params[i].split("=")[1].trim();
                    } else if (key.equals("sta")) {
                        status = params[i].split("=")[1].trim();
                    } else if (key.equals("us")) {
                        userId = params[i].split("=")[1].trim();
                    } else if (key.equals("st")) {
                        startTime = params[i].split("=")[1].trim();
                    } else if (key.equals("ci")) {
                        circleId = params[i].split("=")[1].trim();
                    }
                }
                // Without a status the lecture state is unknown, so the code is rejected before
                // any number parsing.
                if (TextUtils.isEmpty(status)) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                    return;
                }
                int state = Integer.parseInt(status);
                // States 4 to 7 only show a status toast and open nothing. getLecutreSimple splits
                // lectures opened from ads in the same way.
                if (state == 4) {
                    ToastUtil.showToast(mBaseActivity, "该讲座正在生成中");
                } else if (state == 5) {
                    ToastUtil.showToast(mBaseActivity, "该讲座已生成成功，正在审核");
                } else if (state == 6) {
                    ToastUtil.showToast(mBaseActivity, "该讲座已超时");
                } else if (state == 7) {
                    ToastUtil.showToast(mBaseActivity, "该讲座生成失败");
                } else {
                    Find.Lecture.ClassifyListBean lectureSimple = new Find.Lecture.ClassifyListBean();
                    lectureSimple.setId(Integer.parseInt(lectureId));
                    lectureSimple.setLiveId(Integer.parseInt(liveId));
                    lectureSimple.setUserId(Integer.parseInt(userId));
                    // st is in seconds and the bean stores milliseconds, so for example st=60
                    // becomes 60000.
                    lectureSimple.setStarttime(Long.parseLong(startTime) * 1000);
                    lectureSimple.setState(state);
                    // The cover comes from mCoverUrl, the path of the last clicked ad, which is
                    // null if no ad was clicked. The bean has no name or description, which is why
                    // isAdvertisement is true and checkTrade skips the title and description
                    // extras.
                    lectureSimple.setCoverurl(mCoverUrl);
                    if (!TextUtils.isEmpty(circleId)) {
                        lectureSimple.setCircleId(Long.valueOf(circleId));
                    }
                    checkTrade(FLAG_LIVE_LECTURER, lectureSimple, null, true);
                }
            } else if (!MyApplication.getInstance().getConfig().isApiServer(array[0])) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            } else if (array[0].contains("bind")) {
                sendTvLoginRequest(array[0], array[1]);
            } else {
                sendWebsiteLoginRequest(array[0], mBaseActivity.mLoginUser.getTelephone(), mBaseActivity.mLoginUser.getOpenid(), array[1]);
            }
        }
    }

    /**
     * 扫码登录网站
     *
     * @param url
     * @param phone
     * @param wechatOpenId
     * @param code
     */
    private void sendWebsiteLoginRequest(String url, String phone, String wechatOpenId, String code) {
        Map<String, String> params = new HashMap<>();
        // The phone number takes precedence. The openid and the stored unionid are sent only when
        // no phone is known, and if both are empty the request carries just code and appId.
        if (phone != null && !phone.isEmpty()) {
            params.put("phonenum", phone);
        } else if (wechatOpenId != null && !wechatOpenId.isEmpty()) {
            params.put("openid", wechatOpenId);
            String unionid = UserSp.getInstance(MyApplication.getInstance()).getWxUnionid("");
            params.put("unionid",unionid);
        }
        params.put("code", code);
        params.put("appId", String.valueOf(1));
        StringJsonObjectRequest request = new StringJsonObjectRequest(url, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                // After a successful parse, the reply's integer decides the outcome. 1 toasts
                // success, 0 offers a dialog whose OK opens BindTelActivity, and any other value
                // toasts the server's message. A null payload shows nothing.
                if (!Result.defaultParser(mBaseActivity, objectResult, true)) {
                    return;
                }
                if (objectResult.getData() == null) {
                    return;
                }
                if (objectResult.getData() == 1) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                } else if (objectResult.getData() == 0) {
                    PointDialog dialog = new PointDialog(mBaseActivity);
                    dialog.setContent("请先绑定手机号");
                    dialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {
                            startActivity(new Intent(mBaseActivity, BindTelActivity.class));
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    dialog.showDialog();
                } else {
                    ToastUtil.showToast(mBaseActivity, objectResult.getResultMsg());
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 扫码登录电视
     *
     * @param url
     * @param code
     */
    private void sendTvLoginRequest(String url, String code) {
        // Sends the access token with the scanned code. The reply has no payload, so success is
        // judged only by Result.defaultParser.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("code", code);
        StringJsonObjectRequest request = new StringJsonObjectRequest(url, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> objectResult) {
                if (!Result.defaultParser(mBaseActivity, objectResult, true)) {
                    return;
                }
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 提交 checkSite 二维码中的参数，并弹窗显示结果
     *
     * @param url
     * @param time
     * @param validity
     * @param number
     * @param id
     * @param secret
     */
    private void checkSite(String url, String time, String validity, String number, String id, String secret) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("time", time);
        params.put("validity", validity);
        params.put("number", number);
        params.put("id", id);
        params.put("secret", secret);
        StringJsonObjectRequest request = new StringJsonObjectRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                // The parser's result is not checked. The server's message is shown in a
                // one-button dialog whether the call succeeded or not, and both dialog callbacks
                // do nothing beyond closing.
                Result.defaultParser(mBaseActivity, objectResult, false);
                InfoDialog dialog = new InfoDialog(getActivity(), objectResult.getResultMsg(), "确定");
                dialog.setTextCenter();
                dialog.setListener(new InfoDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onOkClick() {

                    }
                });
                dialog.showDialog();
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 加入圈子二维码跳转
     *
     * @param circleId
     * @param type
     * @param deadline
     * @param valueKey
     */
    private void joinCircleByQRcode(final String circleId, String type, String deadline, String valueKey) {
        // type carries the appId value read from the code. A missing value is rejected before
        // Integer.parseInt runs on it.
        if (TextUtils.isEmpty(type)) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        // Only the value 1 sends a join request. The values 2 and 3 toast a request to scan with
        // another app, and any other value gives no feedback.
        if (Integer.parseInt(type) == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("version", "10");
            params.put("circleId", circleId);
            params.put("deadline", deadline);
            params.put("type", "0");
            params.put("valueKey", valueKey);
            // publicKey is the first 8 characters of a fresh nonce. The sign is the MD5 of
            // publicKey, circleId, deadline and an app constant from Constants, concatenated in
            // that order, so changing the order or any field changes the signature.
            String publicKey = Md5Util.getNonceStr().substring(0, 8);
            params.put("publicKey", publicKey);
            String sign = Md5Util.toMD5(publicKey + circleId + deadline + Constants
                    .IdentificationSecretOfApp);
            params.put("sign", sign);
            StringJsonObjectRequest requst = new StringJsonObjectRequest(MyApplication.getInstance().getConfig().JOIN_CIRCLE_BY_QRCODE, new Response
                    .ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mBaseActivity);
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> objectResult) {
                    // The server's message is toasted whether or not the parse succeeded, so
                    // failures also reach the user as text.
                    Result.defaultParser(mBaseActivity, objectResult, false);
                    ToastUtil.showToast(mBaseActivity, objectResult.getResultMsg());
                }
            }, Integer.class, params);
            mBaseActivity.addDefaultRequest(requst);
        } else if (Integer.parseInt(type) == 1) {
            ToastUtil.showToast(mBaseActivity, "请使用掌医课堂APP扫码！");
        } else if (Integer.parseInt(type) == 2) {
            ToastUtil.showToast(mBaseActivity, "请使用掌易课堂APP扫码！");
        } else if (Integer.parseInt(type) == 3) {
            ToastUtil.showToast(mBaseActivity, "请使用行邦教育APP扫码！");
        }
    }

    /**
     * 跳转到考试
     *
     * @param url
     * @param time
     * @param validity
     * @param circleId
     * @param examId
     * @param secret
     */
    private void toExam(String url, String time, String validity, String circleId, String examId, String secret) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("time", time);
        params.put("validity", validity);
        params.put("circleId", circleId);
        params.put("examId", examId);
        params.put("secret", secret);
        StringJsonObjectRequest request = new StringJsonObjectRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ObjectResult<ExamBean> objectResult) {
                // The exam screen opens only when parsing succeeds and the reply carries an exam.
                // The result message is toasted in every reply, including after a successful
                // launch.
                boolean isSuccess = Result.defaultParser(mBaseActivity, objectResult, false);
                ExamBean examBean = objectResult.getData();
                if (isSuccess) {
                    if (examBean != null) {
                        Intent intent = new Intent(mBaseActivity, OneExamActivity.class);
                        intent.putExtra("examId", examBean.getExamId());
                        intent.putExtra("examName", examBean.getExamName());
                        intent.putExtra("duration", examBean.getExamDuration());
                        intent.putExtra("submitCount", examBean.getSubmitCount());
                        intent.putExtra("canBackground", examBean.getCanBackground());
                        intent.putExtra("submitId", examBean.getSubmitId());
                        startActivity(intent);
                    }
                }
                ToastUtil.showToast(mBaseActivity, objectResult.getResultMsg());
            }
        }, ExamBean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 检查是否需要购买，再跳转到对应的讲座或专题页面
     *
     * @param flag
     * @param classifyListBean
     * @param theme
     */
    private void checkTrade(final int flag, final Find.Lecture.ClassifyListBean classifyListBean,
                            final Find.Theme theme, final boolean isAdvertisement) {
        // Guests never reach the network here, so taps that route through this method are blocked
        // even if a caller skipped its own guest check.
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        // While one trade check is in flight, further taps only toast. Both the error and the
        // response callback clear the flag.
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        // A topic uses the theme's id as the item and a lecture uses the bean's id; flag is sent
        // as itemType. A lecture tied to a circle also sends that circle as typeId with type 3.
        final String commodityId = (flag == FLAG_SELF_LEARNING) ? String.valueOf(theme.getId()) : String.valueOf
                (classifyListBean.getId());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", commodityId);
        params.put("itemType", String.valueOf(flag));
        if (flag == FLAG_LIVE_LECTURER) {
            if (classifyListBean.getCircleId() > 0) {
                params.put("typeId", String.valueOf(classifyListBean.getCircleId()));
                params.put("type", String.valueOf(3));
            }
        }
        StringJsonObjectRequest checkTradeRequest = new
                StringJsonObjectRequest(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> objectResult) {
                        // Navigation happens only after a successful parse. A true payload opens
                        // the matching pay screen, and false opens the content directly.
                        if (Result.defaultParser(mBaseActivity, objectResult, true)) {
                            if (flag == FLAG_SELF_LEARNING) {
                                Intent intent;
                                if (objectResult.getData()) {
                                    intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                    intent.putExtra("themeType", theme.getThemeType());
                                } else {
                                    // Unpaid topics split by themeType: 0 opens
                                    // TopicDetailActivity, and any other value opens
                                    // DefaultTopicDetailActivity.
                                    if (theme.getThemeType() == 0) {
                                        intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                                    }
                                }
                                intent.putExtra("topicId", commodityId);
                                intent.putExtra("exitFlag", theme.getExitFlag());
                                intent.putExtra("searchFlag", theme.getSearchFlag());
                                if (theme.getCircleId() > 0) {
                                    intent.putExtra("circleId", theme.getCircleId());
                                }
                                startActivity(intent);
                            } else if (flag == FLAG_LIVE_LECTURER) {
                                // A lecture in state 1 goes to the self-learning screens. Any
                                // other state goes to the lecturer room or the live room.
                                if (classifyListBean.getState() == 1) {
                                    Intent intent;
                                    if (objectResult.getData()) {
                                        intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                    } else {
                                        intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                                    }
                                    intent.putExtra("lectureId", String.valueOf(classifyListBean.getId()));
                                    intent.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                                    if (!isAdvertisement) {
                                        intent.putExtra("lectureTitle", classifyListBean.getName());
                                        intent.putExtra("lectureDesc", classifyListBean.getDescription());
                                    }
                                    intent.putExtra("lectureCoverUrl", classifyListBean.getCoverurl());
                                    intent.putExtra("circleId", classifyListBean.getCircleId());
                                    startActivity(intent);
                                } else {
                                    // The lecture's owner goes straight to the lecturer room
                                    // whatever the payload says. The check compares the bean's
                                    // numeric userId as a string with the signed-in user's id.
                                    if (String.valueOf(classifyListBean.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                        Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                        intent.putExtra("lectureId", commodityId);
                                        intent.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                                        if (!isAdvertisement) {
                                            intent.putExtra("lectureTitle", classifyListBean.getName());
                                            intent.putExtra("lectureDesc", classifyListBean.getDescription());
                                        }
                                        intent.putExtra("circleId", classifyListBean.getCircleId());
                                        startActivity(intent);
                                    } else {
                                        Intent intent;
                                        if (objectResult.getData()) {
                                            intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                        } else {
                                            intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                        }
                                        intent.putExtra("lectureId", commodityId);
                                        intent.putExtra("liveId", String.valueOf(classifyListBean.getLiveId()));
                                        // The start time in milliseconds is formatted for the live
                                        // room. Beans from QR codes were scaled from seconds
                                        // earlier, and those from getLecutreSimple carry the
                                        // server value.
                                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(classifyListBean.getStarttime()));
                                        if (!isAdvertisement) {
                                            intent.putExtra("lectureTitle", classifyListBean.getName());
                                            intent.putExtra("lectureDesc", classifyListBean.getDescription());
                                        }
                                        intent.putExtra("lectureCoverUrl", classifyListBean.getCoverurl());
                                        intent.putExtra("state", classifyListBean.getState());
                                        intent.putExtra("circleId", classifyListBean.getCircleId());
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                        // Cleared after every reply, including failed parses, so the next tap can
                        // start a new check.
                        mIsChecking = false;
                    }
                }, Boolean.class, params);
        mBaseActivity.addDefaultRequest(checkTradeRequest);
    }

    private LayoutInflater mInflater;
    private BaseActivity mBaseActivity;
    private View mHeaderView;
    private AppConfig mConfig;
    private SimpleDateFormat mDateFormat;

    /**
     * Starts the signed-in header chain. getAppAdvList in turn loads topics and circles once the
     * ad reply or error arrives.
     */
    private void loadData() {
        getAppAdvList();
    }

    /**
     * Next lecture page to request as index1. A value of 1 means a fresh load that clears the
     * list, and the value advances only after a page that returned groups.
     */
    private int mStartPageNo = 1;

    /**
     * 获取已选的收藏项
     */
    private void getALLFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonArrayRequest request = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().GET_ALL_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(mBaseActivity);
                        // Even when the interest call fails, the lecture list still loads, so the
                        // first page never depends on this reply.
                        loadGoodLecture();
                    }
                }, new StringJsonArrayRequest.Listener<InterestTag>() {
            @Override
            public void onResponse(ArrayResult<InterestTag> data) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, data, true);
                List<InterestTag> allInterestTags = data.getData();
                // Any chosen tag sets isChooseInteres. When no tag is chosen and this user has not
                // been marked as hinted, InterestActivity opens with all tags so the user can pick
                // some.
                if (isSuccess && allInterestTags != null && allInterestTags.size() > 0) {
                    for (int i = 0; i < allInterestTags.size(); i++) {
                        if (allInterestTags.get(i).isChoose()) {
                            //有兴趣标签选择
                            isChooseInteres = true;
                            break;
                        }
                    }
                    if (!isChooseInteres && !SPUtils.get("ishint_user_interest_" + mBaseActivity.mLoginUser.getUserId(), false)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tags", (Serializable) allInterestTags);
                        getActivity().startActivity(new Intent(mBaseActivity, InterestActivity.class).putExtras(bundle));
                    }
                }
                // The first lecture page is requested only after the interest reply, so the
                // interest screen can open before the list fills.
                loadGoodLecture();
            }
        }, InterestTag.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 获取广告
     */
    private void getAppAdvList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonArrayRequest request = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().APP_ADV_LIST
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Topics and circles load after the ad call on failure as well as on success.
                loadTopic();
                loadCircle();
            }
        }, new StringJsonArrayRequest.Listener<Advertisement>() {
            @Override
            public void onResponse(ArrayResult<Advertisement> data) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, data, true);
                if (isSuccess && data != null) {
                    List<Advertisement> adciInfos = data.getData();
                    // An empty or failed reply keeps the previous banner pages and does not
                    // rebuild the pager.
                    if (adciInfos != null && adciInfos.size() > 0) {
                        mAdvList.clear();
                        mAdvList.addAll(adciInfos);
                        initAdViewpager();
                    }
                }
                loadTopic();
                loadCircle();
            }
        }, Advertisement.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 加载话题
     */
    private void loadTopic() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", 1 + "");
        params.put("rows", TOPIC_PAGE_SIZE + "");
        StringJsonArrayRequest request = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().GET_FIND_THEME
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ArrayResult<Find.Theme> data) {
                // A failed parse leaves the previous grid untouched. The topic section is made
                // visible only when a non-empty page arrives, and an empty reply changes nothing.
                boolean isSuccess = Result.defaultParser(mBaseActivity, data, true);
                if (!isSuccess) {
                    return;
                }
                if (data != null) {
                    List<Find.Theme> themeList = data.getData();
                    if (themeList != null && themeList.size() > 0) {
                        mTopicLl.setVisibility(View.VISIBLE);
                        mThemeList.clear();
                        mThemeList.addAll(themeList);
                        mTopicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Find.Theme.class, params);
        mBaseActivity.addDefaultRequest(request);
    }


    /**
     * 初始化ViewPager及toolbar底部小圆点
     */
    private void initAdViewpager() {
        // In the festive period a local drawable id, as a string, becomes page 0 and the ads
        // follow. For example, 3 ads give 4 pages, and page 2 shows mAdvList[1].
        if (TimeUtils.isShowNewYear()) {
            String urls[] = new String[mAdvList.size() + 1];
            for (int i = 0; i < mAdvList.size() + 1; i++) {
                if (i == 0) {
                    urls[0] = String.valueOf(R.drawable.new_year_home_banner);
                    continue;
                }
                urls[i] = StringUtils.getFullUrl(mAdvList.get(i - 1).getPath());
            }
            adViewpagerUtil.setUrls(urls);
        } else {
            String urls[] = new String[mAdvList.size()];
            for (int i = 0; i < mAdvList.size(); i++) {
                urls[i] = StringUtils.getFullUrl(mAdvList.get(i).getPath());
            }
            adViewpagerUtil.setUrls(urls);
        }
        adViewpagerUtil.initVps();
    }

    /**
     * Wires the top bar, the "more" links, the lecture adapter and the banner. It must run after
     * initView has created these objects.
     */
    private void setListener() {
        findViewById(R.id.ll_rich_scan).setOnClickListener(this);
        findViewById(R.id.iv_home_header_search).setOnClickListener(this);
        findViewById(R.id.ll_intertest).setOnClickListener(this);
        mMoreTopicTv.setOnClickListener(this);
        mMoreCircleTv.setOnClickListener(this);
        mLectureAdapter.setFindClassifyAdapterListener(this);
        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (mIsGuest) {
                    showGuestLoginHint();
                    return;
                }
                // Page 0 of a festive banner is the local image with no ad behind it, so taps on
                // it are ignored. Later pages step back one position to index mAdvList.
                if (TimeUtils.isShowNewYear()) {
                    if (pos == 0) {
                        return;
                    } else {
                        pos--;
                    }
                }
                Advertisement advertisement = mAdvList.get(pos);
                // The ad's path is kept in mCoverUrl so that lecture beans built later from this
                // ad, or from a lecture QR code, use it as their cover.
                mCoverUrl = advertisement.getPath();
                int jumpType = checkForUrlType(advertisement.getUrl());
                switch (jumpType) {
                    case 1:
                        ToastUtil.showToast(mBaseActivity, "这是个无内容的广告！");
                        break;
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

    @Override
    public void onClick(View v) {
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_home_header_search:
                startActivity(new Intent(mBaseActivity, SearchAllActivity.class));
                break;
            case R.id.ll_rich_scan:
                // The scanner opens only when the permission check passes. Its result returns to
                // onActivityResult under request code 16.
                if (SystemUtil.checkCamraHintPermission(mBaseActivity)) {
                    startActivityForResult(new Intent(mBaseActivity, CaptureMipcaActivity.class), 16);
                }
                break;
            case R.id.ll_intertest:
                startActivity(new Intent(mBaseActivity, InterestActivity.class));
                break;
            case R.id.tv_home_classify_lecture_more:
                startActivity(new Intent(mBaseActivity, FindSortActivity.class)
                        .putExtra("type", HomeFragment.LECTURE_RECOMMEND)
                        .putExtra("classifyID", mRecommentId)
                        .putExtra("classifyName", mRecomentName));
                break;
            case R.id.tv_home_topic_more:
                startActivity(new Intent(mBaseActivity, FindSortActivity.class).putExtra("type", HomeFragment.CIRCLE_RECOMMEND));
                break;
            case R.id.tv_home_circle_home:
                startActivity(new Intent(mBaseActivity, FindSortActivity.class).putExtra("type", 3));
                break;
        }
    }

    @Override
    public void onFindTopicClick(int position) {
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        // Topics always go through the trade check as self-learning items, with isAdvertisement
        // false so the title extras are not suppressed.
        checkTrade(FLAG_SELF_LEARNING, null, mThemeList.get(position), false);
    }

    @Override
    public void onFindCircleClick(int position) {
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        Find.Circle circle = mCircleList.get(position);
        // A null circle entry is skipped, so the tap does nothing.
        if (circle == null) {
            return;
        }
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        intent.putExtra("circleId", circle.getId());
        startActivity(intent);
    }


    @Override
    public void onLectureClick(int parentPosition, int childPosition) {
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        // This mirrors the recommended grid's handler: a lecture in more than one circle opens
        // LectureOriginActivity, and otherwise the trade check runs for the child lecture of the
        // tapped group.
        if (mLectureList.get(parentPosition).getClassifyList().get(childPosition).getCircleNum() > 1) {
            startActivity(new Intent(mBaseActivity, LectureOriginActivity.class)
                    .putExtra("lectureSort", (Serializable) mLectureList.get(parentPosition).getClassifyList().get(childPosition)));
        } else {
            checkTrade(FLAG_LIVE_LECTURER, mLectureList.get(parentPosition).getClassifyList().get(childPosition), null, false);
        }
    }

    @Override
    public void onMoreClick(int parentPosition) {
        if (mIsGuest) {
            showGuestLoginHint();
            return;
        }
        // Opens the full list of the tapped classify group, passing its id and name.
        startActivity(new Intent(mBaseActivity, FindSortActivity.class)
                .putExtra("type", HomeFragment.LECTURE_RECOMMEND)
                .putExtra("classifyID", mLectureList.get(parentPosition).getClassifyId())
                .putExtra("classifyName", mLectureList.get(parentPosition).getClassifyname()));
    }

    /**
     * 加载圈子
     */
    private void loadCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", "1");
        params.put("rows", String.valueOf(CIRCLE_PAGE_SIZE));
        StringJsonArrayRequest request = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().GET_FAMOUS_CIRCLE
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<Find.Circle>() {
            @Override
            public void onResponse(ArrayResult<Find.Circle> data) {
                // As with topics, the circle section is shown only after a non-empty reply, and
                // failures or empty replies leave it unchanged.
                boolean isSuccess = Result.defaultParser(mBaseActivity, data, true);
                if (!isSuccess) {
                    return;
                }
                if (data != null) {
                    List<Find.Circle> circleList = data.getData();
                    if (circleList != null && circleList.size() > 0) {
                        mCircleLl.setVisibility(View.VISIBLE);
                        mCircleList.clear();
                        mCircleList.addAll(circleList);
                        mCirclesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Find.Circle.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    private int mQueryType = 1;
    /**
     * 加载优秀讲座
     */
    private void loadGoodLecture() {
        // Only one lecture page request runs at a time. Callers that arrive during a load return
        // at once, except the broadcast receiver, which defers its reload through onRefresh.
        if(isLoadingLectures){
            return;
        }
        isLoadingLectures = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", "1");
        params.put("rows", String.valueOf(LECTURE_PAGE_SIZE));
        // index and rows are fixed at page 1 and four lectures, while index1 and rows1 page the
        // classify groups two at a time.
        params.put("index1", String.valueOf(mStartPageNo));
        params.put("rows1", String.valueOf(LECTURE_CLASSIFY_PAGE_SIZE));
        StringJsonArrayRequest request = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().GET_GOOD_LECTURE
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingLectures = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Lecture>() {
            @Override
            public void onResponse(ArrayResult<Find.Lecture> data) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, data, true);
                // The flag is cleared before the success check, so a failed parse still allows the
                // next load. The page number and the list stay unchanged in that case.
                isLoadingLectures = false;
                if (!isSuccess) {
                    return;
                }
                Log.i("aaa","page:"+mStartPageNo);
                // A fresh load clears the old groups only once a successful reply is in hand, so a
                // failed refresh keeps the current list.
                if (mStartPageNo == 1) {
                    mLectureList.clear();
                }
                List<Find.Lecture> lectures = data.getData();
                if (lectures != null && lectures.size() > 0) {
                    if (mStartPageNo == 1) {
                        // On the first page, a leading group of classifyType 2 fills the
                        // recommended grid and is removed, so it does not also appear in the list
                        // or count toward the footer check below.
                        if (lectures.get(0).getClassifyType() == 2){
                            mRecommentId = lectures.get(0).getClassifyId();
                            mRecomentName = lectures.get(0).getClassifyname();
                            mClassfiyNameTv.setText(mRecomentName);
                            mRecommendLl.setVisibility(View.VISIBLE);
                            mRecommendList.clear();
                            mRecommendList.addAll(lectures.get(0).getClassifyList());
                            mRecommendLectureAdapter.notifyDataSetChanged();
                            lectures.remove(0);
                        }
                    }
                    mLectureLv.setVisibility(View.VISIBLE);
                    mLectureList.addAll(lectures);
                    // For example, if the first page has three groups and the first is of type 2,
                    // the grid fills, two groups stay, the footer offers more, and the next page
                    // is 2. A later page with one group (below 2) sets the footer to "no data".
                    if (mStartPageNo == 1) {
                        if (lectures.size() < 1) {
                            mLectureLv.resetFooterContent(mBaseActivity.getString(R
                                    .string.xlistview_footer_no_data));
                        } else {
                            mLectureLv.resetFooterContent(mBaseActivity.getString(R
                                    .string.xlistview_footer_pull_up_more_data));
                        }
                    } else {
                        if (lectures.size() < LECTURE_CLASSIFY_PAGE_SIZE) {
                            mLectureLv.resetFooterContent(mBaseActivity.getString(R
                                    .string.xlistview_footer_no_data));
                        } else {
                            mLectureLv.resetFooterContent(mBaseActivity.getString(R
                                    .string.xlistview_footer_pull_up_more_data));
                        }
                    }
                    // The page advances only after groups were added. An empty reply leaves it as
                    // it was, so the next pull requests the same page again.
                    mStartPageNo++;
                } else {
                    mLectureLv.resetFooterContent(mBaseActivity.getString(R
                            .string.xlistview_footer_no_data));
                }
                mLectureAdapter.notifyDataSetChanged();

            }
        }, Find.Lecture.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 获取讲座简要信息
     *
     * @param lectureId
     * @param liveId
     */
    private void getLecutreSimple(final String lectureId, final String liveId) {
        // Only liveId is sent to the server. lectureId from the ad link is used just to fill the
        // bean's id.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", liveId);
        StringJsonObjectRequest request = new StringJsonObjectRequest(MyApplication.getInstance().getConfig().LECTURE_SIMPLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<LectureSimple>() {
            @Override
            public void onResponse(ObjectResult<LectureSimple> objectResult) {
                if (!Result.defaultParser(mBaseActivity, objectResult, true)) {
                    return;
                }
                if (objectResult.getData() != null) {
                    // Lectures in states 4 to 7 get a status toast and no navigation, matching the
                    // QR lecture flow.
                    if (objectResult.getData().getState() == 4) {
                        ToastUtil.showToast(mBaseActivity, "该讲座正在生成中");
                        return;
                    } else if (objectResult.getData().getState() == 5) {
                        ToastUtil.showToast(mBaseActivity, "该讲座已生成成功，正在审核");
                        return;
                    } else if (objectResult.getData().getState() == 6) {
                        ToastUtil.showToast(mBaseActivity, "该讲座已超时");
                        return;
                    } else if (objectResult.getData().getState() == 7) {
                        ToastUtil.showToast(mBaseActivity, "该讲座生成失败");
                        return;
                    }
                    Find.Lecture.ClassifyListBean lecture = new Find.Lecture.ClassifyListBean();
                    lecture.setId(Integer.parseInt(lectureId));
                    lecture.setLiveId(Integer.parseInt(liveId));
                    lecture.setUserId(objectResult.getData().getUserId());
                    // The server's start time is stored as returned, without the
                    // seconds-to-milliseconds scaling applied to QR codes.
                    lecture.setStarttime(objectResult.getData().getStarttime());
                    lecture.setState(objectResult.getData().getState());
                    lecture.setCoverurl(mCoverUrl);
                    lecture.setCircleId(objectResult.getData().getCircleId());
                    checkTrade(FLAG_LIVE_LECTURER, lecture, null, true);
                }
            }
        }, LectureSimple.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Lecture type codes shared as public constants. NEWEST_LECTURER is private and is not read in
     * this file.
     */
    private static final int NEWEST_LECTURER = 1;//最新发布讲座的类型
    public static final int HOT_LECTURER = 2;//热门讲座的类型
    public static final int KEYWORD_SEARCH_LECTURER = 3;//关键字搜索讲座的类型
    public static final int SORT_SEARCH_LECTURER = 4;//分类讲座的类型
    public static final int SORT_CHAIR_LIVE = 5;// 直播讲座的类型
    public static final int SORT_SELF_LEARNING = 6;// 自主学习讲座的类型

    public static final int PAGE_SIZE = 12;
    /**
     * 讲座或者话题的类型
     */
    public static final int FLAG_LIVE_LECTURER = 1;
    /**
     * Both flags are sent as itemType by checkTrade and select its branch. FLAG_SELF_LEARNING
     * reads the theme argument and FLAG_LIVE_LECTURER reads the lecture bean.
     */
    public static final int FLAG_SELF_LEARNING = 2;


    /**
     * Registered in onCreateView only for signed-in users. It reacts to the "interest_choose"
     * broadcast by reloading the lecture list from page 1.
     */
    BroadcastReceiver mLoadLecturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("interest_choose")) {
                // The hint dialog is shown at most once per user id. The preference is then set,
                // which also stops getALLFavorite from reopening InterestActivity for that user.
                if (!SPUtils.get("ishint_user_interest_" + mBaseActivity.mLoginUser.getUserId(), false)) {
                    InterestHintDialog hintDialog = new InterestHintDialog(mBaseActivity);
                    hintDialog.show();
                }
                SPUtils.put("ishint_user_interest_" + mBaseActivity.mLoginUser.getUserId(), true);
                // During a load, the reload is deferred through onRefresh, which retries each
                // second until the load ends. Otherwise the list restarts at page 1 at once.
                if (isLoadingLectures) {
                    onRefresh();
                    return;
                }
                mStartPageNo = 1;
                loadGoodLecture();
            }
        }
    };
    /**
     * Set by getALLFavorite when any saved tag is chosen. In the shown code it is only ever set to
     * true.
     */
    private boolean isChooseInteres;

    /**
     * Guards loadGoodLecture against overlapping requests. onRefresh polls it before starting a
     * fresh load.
     */
    private boolean isLoadingLectures;

    /**
     * Maps an ad link to the jump kind used by the banner click: 1 for empty, 2 for lecture, 3 for
     * theme, 4 for circle and 5 for anything else. Matches are case-sensitive substring tests in
     * that order, so a link holding both lecture and theme markers counts as a lecture.
     */
    private int checkForUrlType(String url) {
        if ((url == null) || url.isEmpty()) {
            return 1;
        }
        if (url.contains("SkipToLecture")) {
            return 2;
        } else if (url.contains("SkipToTheme")) {
            return 3;
        } else if (url.contains("SKipToCircle")) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Path of the last clicked ad. Lecture beans built from ads or QR codes take it as their cover
     * URL.
     */
    private String mCoverUrl;

    /**
     * 跳转到讲座二维码
     *
     * @param url
     */
    private void jumpToLecture(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lectureId = "";
        String liveId = "";
        // split takes the regex "[?]" because a bare "?" is a regex quantifier. Element 1 is the
        // query text after the first "?".
        String params = url.split("[?]")[1];
        String[] array = params.split("&");
        for (int i = 0; i < array.length; i++) {
            String[] split = array[i].split("=");
            String key = split.length > 1 ? split[0].trim() : "";
            if (key.equals("id")) {
                lectureId = array[i].split("=")[1].trim();
            } else if (key.equals("liveId")) {
                liveId = array[i].split("=")[1].trim();
            }
        }
        // The two ids are resolved into a full lecture through the server before the trade check
        // runs.
        getLecutreSimple(lectureId, liveId);
    }

    /**
     * 跳转到专题
     *
     * @param url
     */
    private void jumpToTheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String themeId = "";
        String themeType = "";
        String circleId = "";
        String params = url.split("[?]")[1];
        String[] array = params.split("&");
        for (int i = 0; i < array.length; i++) {
            String[] split = array[i].split("=");
            String key = split.length > 1 ? split[0].trim() : "";
            if (key.equals("id")) {
                themeId = array[i].split("=")[1].trim();
            } else if (key.equals("circleId")) {
                circleId = array[i].split("=")[1].trim();
            } else if (key.equals("type")) {
                themeType = array[i].split("=")[1].trim();
            }
        }
        Find.Theme theme = new Find.Theme();
        // Themes opened from ads get the fixed search and exit flags 2 and 1. themeType later
        // picks between the two topic detail screens in checkTrade.
        theme.setId(Integer.parseInt(themeId));
        theme.setThemeType(Integer.parseInt(themeType));
        theme.setSearchFlag(2);
        theme.setExitFlag(1);
        // circleId is set only when the link has one, so checkTrade adds the circleId extra only
        // when the value is above zero.
        if (!TextUtils.isEmpty(circleId)) {
            theme.setCircleId(Integer.parseInt(circleId));
        }
        checkTrade(FLAG_SELF_LEARNING, null, theme, true);
    }

    /**
     * 跳转到圈子
     *
     * @param url
     */
    private void jumpToCircle(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String params = url.split("[?]")[1];
        String[] array = params.split("&");
        String circleId = "";
        for (int i = 0; i < array.length; i++) {
            String[] split = array[i].split("=");
            String key = split.length > 1 ? split[0].trim() : "";
            if (key.equals("id")) {
                circleId = array[i].split("=")[1].trim();
            }
        }
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        // Opens the circle directly with no trade check. Circles have no purchase step in this
        // fragment.
        intent.putExtra("circleId", Integer.valueOf(circleId).intValue());
        startActivity(intent);
    }

    /**
     * 跳转到其他链接
     */

    private void jumpToOther(String url) {
        // Any unrecognised link opens in AdvertisementActivity as a plain URL.
        startActivity(new Intent(mBaseActivity, AdvertisementActivity.class).putExtra("url", url));
    }


    @Override
    public void onRefresh() {
        // Waits one second, then polls each second while a lecture load runs. Once the load ends
        // it resets the footer and page, reloads the lectures, reloads the ads for signed-in
        // users, and stops the indicators.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mLectureLv.resetFooterContent(getString(R
                        .string.xlistview_footer_pull_up_more_data));
                mStartPageNo = 1;
                loadGoodLecture();
                if (!mIsGuest) {
                    getAppAdvList();
                }
                // The indicators stop right after the requests are queued, not when their replies
                // arrive.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Waits one second, then requests the page in mStartPageNo. If a load is already running,
        // loadGoodLecture returns at once and only the indicators stop.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGoodLecture();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both list indicators and rotates the stored time.
     */
    private void onLoad() {
        mLectureLv.stopRefresh();
        mLectureLv.stopLoadMore();
        // The header shows the previously stored time, or now if none is stored, and then now is
        // saved. So after refreshes at 10:00 and 10:05, the second one displays 10:00.
        String lastLectureUpdateTime = SPUtils.get("home_lecture_update_time", "");
        if (lastLectureUpdateTime != null && !lastLectureUpdateTime.isEmpty()) {
            mLectureLv.setRefreshTime(lastLectureUpdateTime);
        } else {
            mLectureLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("home_lecture_update_time", mDateFormat.format(new Date()));
    }

    /**
     * Shared guest response for every blocked tap.
     */
    private void showGuestLoginHint() {
        ToastUtil.showToast(mBaseActivity, R.string.guest_login_hint);
    }

    @Override
    public void onDelete(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadHandler != null) {
            // Drops any pending refresh or load-more task, so none runs against a destroyed
            // fragment.
            mLoadHandler.removeCallbacksAndMessages(null);
        }
        // Unregisters only what onCreateView registered, so guest sessions skip this step.
        if (mLoadReceiverRegistered) {
            mBaseActivity.unregisterReceiver(mLoadLecturesReceiver);
            mLoadReceiverRegistered = false;
        }
    }

    /**
     * True while a checkTrade request is in flight. It is set before the request is queued and
     * cleared in both callbacks.
     */
    private boolean mIsChecking = false;
}
