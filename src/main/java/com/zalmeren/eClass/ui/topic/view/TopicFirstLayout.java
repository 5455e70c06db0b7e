/*
 * Shows one expandable topic from the bean given to the five-argument constructor: a title row or
 * HTML title, a completion count, HTML content and nested TopicSecondLayout rows. Tapping the
 * title row toggles the content and stores the state in the bean's open flag, and child rows are
 * added only while mSecondLl is empty, so they are built once. Taps on custom links inside the
 * content are caught and lead to a trade check or an exam lookup, each sent as a Volley request on
 * the application's shared queue, and on success a new screen starts. mIsChecking allows only one
 * trade check at a time.
 */
package com.zalmeren.eClass.ui.topic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Programme;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicFirstLayout extends LinearLayout {
    /**
     * Time in milliseconds of the last "join the circle" toast, used to throttle repeats.
     */
    private long lastToast = 0;
    private boolean mIsChecking = false;//标示是否正在查询

    private Context mContext;
    private TextView mTitleTv;
    private ImageView mStateIv;
    private RelativeLayout mTopRl;
    private TextView mFinishNumTv;
    private WebView mContentWv;
    private WebView mTopTitleWv;
    private LinearLayout mContentLl;
    private LinearLayout mSecondLl;
    private Programme.ContentListBean bean;
    private List<Programme.ContentListBean> mSecondList;
    private List<Programme.ContentListBean> mSecondLectureIdList;
    private String mTopicId;
    private int mCircleId;
    private Programme.ContentListBean lectureIdBean;

    public TopicFirstLayout(Context context, Programme.ContentListBean firstBean,Programme.ContentListBean lectureIdBean, String topicId,int circleId) {
        super(context);
        bean = firstBean;
        mTopicId = topicId;
        mCircleId = circleId;
        this.lectureIdBean = lectureIdBean;
        init(context);
    }

    /**
     * Layouts built from XML inflate their views but leave bean null, so initData is skipped and
     * no content appears.
     */
    public TopicFirstLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicFirstLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.topic_first, this);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_first_top);
        mTitleTv = (TextView) findViewById(R.id.tv_first_title);
        mStateIv = (ImageView) findViewById(R.id.iv_first_state);
        mTopTitleWv = (WebView) findViewById(R.id.wv_first_title);
        mContentLl = (LinearLayout) findViewById(R.id.ll_theme_content);
        mContentWv = (WebView) findViewById(R.id.wv_first_content);
        mSecondLl = (LinearLayout) findViewById(R.id.ll_second_All);
        mFinishNumTv = (TextView) findViewById(R.id.tv_finish_num);
        // Both beans are needed because initData reads titles and content from one and ids from
        // the other.
        if (bean != null && lectureIdBean != null) {
            initData();
        }
    }

    private void initData() {
        mSecondList = new ArrayList<>();
        mSecondLectureIdList = new ArrayList<>();
        //主题标题
        if (bean.getExpandFlag() == 1) {
            mTitleTv.setText(bean.getTitle());//主题标题
        }else {
            // When expandFlag is not 1, the title and content HTML are shown together here and the
            // tappable top row is hidden, so this topic cannot be toggled.
            mTopTitleWv.setVisibility(VISIBLE);
            mTopTitleWv.loadDataWithBaseURL(null, bean.getTitle() + bean.getContent(), "text/html", "utf-8", null);//主题标题
            mTopRl.setVisibility(GONE);
        }
        //完成度
        if (lectureIdBean.getPassLiveIds()!= null){
            // The count is the number of (liveId, passLiveId) pairs that are equal, so liveIds
            // {1,2,3} and passLiveIds {2,3} give "完成度:2/3", and an id listed twice in passLiveIds
            // counts twice; when passLiveIds is null the text is left as inflated.
            long[] liveIds = lectureIdBean.getLiveIds();
            long[] passLiveIds = lectureIdBean.getPassLiveIds();
            int passNum = 0;
            if(passLiveIds.length > 0 && liveIds != null){
                for(int i = 0;i<liveIds.length;i++){
                    for(int j = 0;j<passLiveIds.length;j++){
                        if(liveIds[i] == passLiveIds[j]){
                            passNum++;
                        }
                    }
                }
            }
            mFinishNumTv.setText("完成度:" + passNum + "/"+(liveIds != null ? liveIds.length : 0));
        }
        //主题内容
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        WebSettings webSettings = mContentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        //设置页面链接点击访问的代码
        mContentWv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //以sn://SkipToSelfStudy或sn://SkipToExam开头的链接直接在本地处理
                if (!TextUtils.isEmpty(url)) {
                    String[] urlParts = url.split("[?]");
                    if (urlParts.length < 2) {
                        return true;
                    }
                    String str = urlParts[0];
                    String name = urlParts[1];
                    String[] array = name.split("&");
                    String value = "";
                    if (str.equals("sn://SkipToSelfStudy")) {
                        String  liveId = "";
                        for (int i = 0; i < array.length; i++) {
                            String paramsTmp = array[i];
                            String[] keyValue = paramsTmp.split("=");
                            String key = keyValue[0].trim();
                            if (key.equals("id")) {
                                value = keyValue.length > 1 ? keyValue[1].trim() : ""; //自学微课id
                                continue;
                            }
                            if (key.equals("liveId")) {
                                liveId = keyValue.length > 1 ? keyValue[1].trim() : "";
                                continue;
                            }

                        }
                        // If id or liveId is missing or empty, the tap is dropped.
                        if (!TextUtils.isEmpty(value) &&!TextUtils.isEmpty(liveId)) {
                            checkTrade(value,liveId);
                        }
                    } else  if (str.equals("sn://SkipToExam")) {
                        for (int i = 0; i < array.length; i++) {
                            String paramsTmp = array[i];
                            String[] keyValue = paramsTmp.split("=");
                            if (keyValue[0].trim().equals("examId")) {
                                value = keyValue.length > 1 ? keyValue[1].trim() : "";
                                continue;
                            }
                        }
                        if (!TextUtils.isEmpty(value)) {
                            getExamInfo(value);
                        }
                    }
                }
                return true;
            }

            // 有证书错误的时候取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any load whose certificate fails validation instead of going
                // on.
                handler.cancel();
            }


            // 页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        if (bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
            //Second 内容
            if (bean.getContentList() != null && bean.getContentList().size() > 0 && mSecondLl.getChildAt(0) == null) {
                // This is reached only when the bean has sub-items and no child row exists yet.
                // Rows are paired by index, so lectureIdBean.getContentList() must have at least
                // as many items as bean.getContentList().
                mSecondList.addAll(bean.getContentList());
                if (mSecondLectureIdList.size()== 0){
                    mSecondLectureIdList.addAll(lectureIdBean.getContentList());
                }
                for (int i = 0; i < mSecondList.size(); i++) {
                    // Each child gets the parent's passed ids so it can count its own completion.
                    mSecondLectureIdList.get(i).setPassLiveIds(lectureIdBean.getPassLiveIds());
                    TopicSecondLayout topicSecondLayout = new TopicSecondLayout(mContext, mSecondList.get(i),mSecondLectureIdList.get(i),mTopicId,mCircleId);
                    mSecondLl.addView(topicSecondLayout);
                }
            }
        } else {
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }
        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exitFlag 1 or searchFlag 2 lets the user expand; otherwise the tap only
                // shows the throttled toast.
                if (bean.getExitFlag() == 1 || bean.getSearchFlag() == 2) {
                    // If the topic started closed, its child rows are built here on the first
                    // allowed tap.
                    if (bean.getContentList() != null && bean.getContentList().size() > 0 && mSecondLl.getChildAt(0) == null) {
                        mSecondList.addAll(bean.getContentList());
                        if (mSecondLectureIdList.size()== 0){
                            mSecondLectureIdList.addAll(lectureIdBean.getContentList());
                        }
                        for (int i = 0; i < mSecondList.size(); i++) {
                            // A null passLiveIds is not copied on this path, so the child keeps
                            // whatever value it had.
                            if (lectureIdBean.getPassLiveIds() != null){
                                mSecondLectureIdList.get(i).setPassLiveIds(lectureIdBean.getPassLiveIds());
                            }
                            TopicSecondLayout topicSecondLayout = new TopicSecondLayout(mContext, mSecondList.get(i),mSecondLectureIdList.get(i),mTopicId,mCircleId);
                            mSecondLl.addView(topicSecondLayout);

                        }
                    }
                    // The open state is kept in the bean, so another layout built from the same
                    // bean opens in the same state.
                    if (bean.isOpen()) {
                        mStateIv.setBackgroundResource(R.drawable.theme_unfold);
                        mContentLl.setVisibility(GONE);
                        bean.setIsOpen(false);
                    } else {
                        mStateIv.setBackgroundResource(R.drawable.theme_up);
                        mContentLl.setVisibility(VISIBLE);
                        bean.setIsOpen(true);
                    }
                }else {
                    long currentToast = System.currentTimeMillis();
                    // With taps at 0 ms and 2000 ms only one toast shows, and a tap at 3500 ms
                    // shows a second one.
                    if (currentToast - lastToast > 3000) {
                        ToastUtil.showToast(mContext, "加入学习圈才能查看详情");
                        lastToast = currentToast;
                    }
                }
            }
        });
    }


    /**
     * Asks CHECK_IS_TRADE about item lectureId (itemType 1) inside topic mTopicId (type 2). On
     * success it updates the app-wide activityJA stack and opens the paid or the free self-study
     * screen depending on the Boolean data. While a request is pending, further calls only show
     * the "checking" toast.
     */
    private void checkTrade(final String lectureId, final String liveId){
        if(mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
        }else {
            mIsChecking = true;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginHelper.getAccessToken());
            params.put("itemId", lectureId);
            params.put("itemType", String.valueOf(1));
            params.put("typeId", mTopicId);
            params.put("type", "2");
            StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorNet(mContext);
                            // The flag is cleared on error as well as on response, so a later tap
                            // can check again.
                            mIsChecking = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<Boolean>() {
                        @Override
                        public void onResponse(ObjectResult<Boolean> objectResult) {
                            boolean success = Result.defaultParser(mContext, objectResult, true);
                            mIsChecking = false;
                            if (success) {
                                // activityJA holds one-key JSONObjects that map an id string to
                                // the label "topicId" or "liveId", and it is shared through the
                                // application object.
                                JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                                //判断是否有已打开的Activity，有的话关闭
                                if (activityJA.size() < 2) {
                                    activityJA.clear();
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(mTopicId, "topicId");
                                    activityJA.add(jsonObject);
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put(String.valueOf(liveId), "liveId");
                                    activityJA.add(jsonObject1);

                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(String.valueOf(liveId), "liveId");
                                    // If this liveId is already on the stack, its screen is taken
                                    // as open: every entry after it is removed, parts of them go
                                    // into the finish broadcast, and the method returns without
                                    // starting a new activity.
                                    for (int i = 0; i < activityJA.size(); i++) {
                                        if (activityJA.get(i).equals(jsonObject)) {
                                            String topicStr = "";
                                            String circleStr = "";
                                            for (int j = activityJA.size() - 1; j > i; j--) {
                                                // The test uses the shrinking size. Take size 5 with
                                                // a match at i=1: at j=4 circleStr comes from index
                                                // 2, at j=3 topicStr comes from index 3, and indexes
                                                // 4, 3 and 2 are removed, leaving two entries.
                                                if (activityJA.size() - 1 - i > 1 && TextUtils.isEmpty(circleStr)) {
                                                    JSONObject object = (JSONObject) activityJA.get(i + 1); //拿到倒数第二个activity（学习圈）
                                                    circleStr = object.toString();  //学习圈的字符串
                                                } else {
                                                    if (TextUtils.isEmpty(topicStr)) {
                                                        JSONObject object = (JSONObject) activityJA.get(j); //拿到倒数第一个activity（主题）
                                                        topicStr = object.toString();  //主题的字符串
                                                    }
                                                }
                                                activityJA.remove(j);
                                            }
                                            Intent broadcastIntent = new Intent("action.finish.topic.activity");
                                            broadcastIntent.putExtra("circleStr", circleStr);
                                            broadcastIntent.putExtra("topicStr", topicStr);
                                            mContext.sendBroadcast(broadcastIntent);
                                            return;
                                        }
                                    }
                                    // An unseen liveId is pushed on top of the stack before the
                                    // screen opens.
                                    activityJA.add(jsonObject);
                                }
                                Intent intent;
                                // true opens PaySelfLearningActivity and false opens
                                // SelfLearningActivity, and both get the same extras.
                                if (objectResult.getData()){
                                    intent = new Intent(mContext,PaySelfLearningActivity.class);
                                }else {
                                    intent = new Intent(mContext,SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(lectureId));
                                intent.putExtra("liveId", String.valueOf(liveId));
                                // circleId is added only when positive, so a zero or negative id
                                // leaves the extra absent.
                                if(mCircleId > 0) {
                                    intent.putExtra("circleId", mCircleId);
                                }
                                intent.putExtra("hideAll",true);
                                mContext.startActivity(intent);
                            }
                        }
                    },
                    Boolean.class, params);
            MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
        }
    }

    /**
     * Fetches details from EXAM_INFO and opens OneExamActivity with them; nothing opens when the
     * parse fails or the data is null.
     */
    private void getExamInfo(final String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("examId", examId);
        StringJsonObjectRequest<ExamBean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().EXAM_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<ExamBean>() {
                    @Override
                    public void onResponse(ObjectResult<ExamBean> objectResult) {
                        boolean success = Result.defaultParser(mContext, objectResult, true);
                        ExamBean examBean = objectResult.getData();
                        if (success && examBean != null) {
                            Intent intent = new Intent(mContext, OneExamActivity.class);
                            // examId must be decimal integer text, because Integer.valueOf throws
                            // on anything else.
                            intent.putExtra("examId", Integer.valueOf(examId));
                            intent.putExtra("examName", examBean.getExamName());
                            intent.putExtra("duration", examBean.getExamDuration());
                            intent.putExtra("submitCount", examBean.getSubmitCount());
                            intent.putExtra("canBackground", examBean.getCanBackground());
                            intent.putExtra("submitId", examBean.getSubmitId());
                            mContext.startActivity(intent);
                        }
                    }
                },
                ExamBean.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
}
