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

public class TopicSecondLayout extends LinearLayout {
    private Context mContext;
    /**
     * Entry shown by this layout; its isOpen flag is both read and written here, so the expanded
     * state lives on the bean rather than in the view.
     */
    private Programme.ContentListBean bean;

    private RelativeLayout mTopRl;
    private TextView mTitleTv;
    private WebView mTopTitleWv;
    private WebView mContentWv;
    private TextView mFinishNumTv;

    private ImageView mStateIv;
    private LinearLayout mContentLl;
    private LinearLayout mThirdLl;
    private List<Programme.ContentListBean> mSecondList;

    /**
     * Supplies the full and passed live id arrays for the completion count and is handed unchanged
     * to every child TopicThirdLayout.
     */
    private Programme.ContentListBean lectureIdBean;
    private String mTopicId;
    private int mCircleId;

    /**
     * Set when a trade check is sent and cleared in both the error and the success callback, so a
     * second link tap while a request is pending only shows a toast.
     */
    private boolean mIsChecking = false;

    /**
     * Fields are assigned before init because init decides whether to call initData by checking
     * bean and lectureIdBean.
     */
    public TopicSecondLayout(Context context, Programme.ContentListBean bean, Programme.ContentListBean lectureIdBean,
                             String topicId, int circleId) {
        super(context);

        this.bean = bean;
        mTopicId = topicId;
        mCircleId = circleId;
        this.lectureIdBean = lectureIdBean;
        init(context);
    }

    /**
     * Layouts inflated from XML leave bean null, so init only inflates and binds views without
     * filling any data.
     */
    public TopicSecondLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicSecondLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Finds every child view first; initData depends on all of them being bound.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.topic_second, this);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_theme_second_top);
        mTitleTv = (TextView) findViewById(R.id.tv_second_title);
        mStateIv = (ImageView) findViewById(R.id.iv_second_state);
        mTopTitleWv = (WebView) findViewById(R.id.wv_second_title);
        mContentLl = (LinearLayout) findViewById(R.id.ll_theme_second_content);
        mContentWv = (WebView) findViewById(R.id.wv_second_content);
        mThirdLl = (LinearLayout) findViewById(R.id.ll_Third_All);
        mFinishNumTv = (TextView) findViewById(R.id.tv_finish_num);
        if (bean != null && lectureIdBean != null) {
            initData();
        }
    }

    private void initData() {
        mSecondList = new ArrayList<>();
        // With expandFlag 1 the title goes in the clickable header; otherwise title and content
        // are rendered together as HTML and the header is hidden, so the toggle below can't be
        // reached.
        if (bean.getExpandFlag() == 1) {
            mTitleTv.setText(bean.getTitle());
        } else {
            mTopTitleWv.setVisibility(VISIBLE);
            mTopTitleWv.loadDataWithBaseURL(null, bean.getTitle() + bean.getContent(), "text/html", "utf-8", null);
            mTopRl.setVisibility(GONE);
        }


        //设置完成进度
        if (lectureIdBean.getPassLiveIds() != null && lectureIdBean.getLiveIds() != null) {
            long[] lectureId=lectureIdBean.getLiveIds();
            long[] passLectureId=lectureIdBean.getPassLiveIds();
            int finishNum=0;
            // Counts every pair of equal ids, so a duplicated passed id counts twice; e.g. liveIds
            // {5,7,9} and passIds {7,9} give 2, shown as 2/3.
            if(passLectureId.length>0)
                for(int i=0;i<lectureId.length;i++)
                    for(int j=0;j<passLectureId.length;j++)
                        if(lectureId[i]==passLectureId[j])
                            finishNum++;


            // Left untouched when either array is null.
            mFinishNumTv.setText("完成度:" + finishNum + "/" + lectureIdBean.getLiveIds().length);
        }
        System.out.println(lectureIdBean.getPassLiveIds()+"【】【】【】");
        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        WebSettings wSet = mContentWv.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // JavaScript is enabled for the content HTML, whose links are routed through the client
        // below.
        wSet.setJavaScriptEnabled(true);

        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url)) {
                    String[] urlParts = url.split("[?]");
                    String agreement = urlParts[0];
                    // links without a query string carry no parameters
                    String[] condition = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];
                    String lectureId = "";
                    String liveId = "";
                    String networkCourseId = "";
                    // A pair with no value, such as "id=", leaves the value empty; if a key
                    // repeats, the last one wins.
                    if (agreement.equals("sn://SkipToSelfStudy")) {
                        for (int i = 0; i < condition.length; i++) {
                            String[] keyValue = condition[i].split("=");
                            String key = keyValue[0].trim();
                            if (key.equals("id")) {
                                lectureId = keyValue.length > 1 ? keyValue[1].trim() : "";
                            } else if (key.equals("liveId")) {
                                liveId = keyValue.length > 1 ? keyValue[1].trim() : "";
                            }
                        }

                        // Both ids are needed; a link missing either does nothing.
                        if (!TextUtils.isEmpty(lectureId) && !TextUtils.isEmpty(liveId)) {
                            checkTrade(lectureId, liveId);
                        }
                    } else if (agreement.equals("sn://SkipToExam")) {
                        for (int i = 0; i < condition.length; i++) {
                            String[] keyValue = condition[i].split("=");
                            if (keyValue[0].trim().equals("examId")) {
                                networkCourseId = keyValue.length > 1 ? keyValue[1].trim() : "";
                            }
                        }

                        if (!TextUtils.isEmpty(networkCourseId)) {
                            getExamInfo(networkCourseId);
                        }
                    }
                }
                // Returning true for every url means the WebView never navigates itself; unknown
                // schemes and ordinary links are simply ignored.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //默认支持https 的证书，如果有不支持的网站，直接cancel就可以了
                handler.cancel();
            }
        });

        // Restores the expand arrow and content visibility from the bean, so a rebuilt layout
        // keeps its last state.
        if (bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
        } else {
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }


        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bean.getContentList() != null && bean.getContentList().size() > 0) {
                    // Children are created only while the container is empty, so repeated clicks
                    // don't add duplicates; numbering starts at 1.
                    if (mThirdLl.getChildAt(0) == null) {
                        mSecondList.addAll(bean.getContentList());
                        final int size = mSecondList.size();

                        for (int i = 0; i < size; i++) {
                            final TopicThirdLayout topicThirdLayout =
                                    new TopicThirdLayout(mContext, mSecondList.get(i), lectureIdBean, i, mTopicId,
                                            mCircleId);

                            topicThirdLayout.setTitleNumber(i + 1);

                            mThirdLl.addView(topicThirdLayout);
                        }
                    }
                }


                // Flips visibility, the arrow icon and the bean flag together so the three stay in
                // step.
                if (bean.isOpen()) {
                    mStateIv.setBackgroundResource(R.drawable.theme_unfold);
                    mContentLl.setVisibility(GONE);
                    bean.setIsOpen(false);
                } else {
                    mStateIv.setBackgroundResource(R.drawable.theme_up);
                    mContentLl.setVisibility(VISIBLE);
                    bean.setIsOpen(true);
                }
            }
        });
    }

    // 进入直播检测
    private void checkTrade(final String lectureId, final String liveId) {
        // 防止重复点击
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
            return;
        }


        // itemType 1 and type 2 are fixed; the topic id goes as typeId and the lecture id as
        // itemId.
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", lectureId);
        params.put("itemType", String.valueOf(1));
        params.put("typeId", mTopicId);
        params.put("type", "2");
        StringJsonObjectRequest request =
                new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(mContext);
                                mIsChecking = false;
                            }
                        }, new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        // The flag is cleared before any branch so an early return below still
                        // allows new checks.
                        boolean viewState = Result.defaultParser(mContext, result, true);
                        mIsChecking = false;
                        if (viewState) {

                            // Shared JSONArray trail of entries whose key is an id and whose value
                            // is a label ("topicId" or "liveId"), used to find screens already on
                            // the stack.
                            JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                            // With fewer than two entries the trail is restarted as [topic, live].
                            if(activityJA.size()<2){
                                activityJA.clear();
                                JSONObject jTopic = new JSONObject();
                                jTopic.put(mTopicId, "topicId");
                                activityJA.add(jTopic);
                                JSONObject jLive = new JSONObject();
                                jLive.put(String.valueOf(liveId), "liveId");
                                activityJA.add(jLive);
                            }else {
                                JSONObject jLive = new JSONObject();
                                jLive.put(String.valueOf(liveId), "liveId");
                                // Looks for the same live entry already on the trail; equality
                                // compares the one-pair objects.
                                for (int i = 0; i < activityJA.size(); i++){
                                    if (activityJA.get(i).equals(jLive)) {
                                        String circleStr = "";
                                        String topicStr = "";
                                        int startIndex = i;
                                        int endIndex = activityJA.size() - 1;
                                        // Removes every entry after the match, from the end
                                        // backwards; e.g. with [topic, live, X] and the match at
                                        // index 1, the single pass stores X in topicStr, leaves
                                        // circleStr empty and removes X.
                                        for (int j = endIndex; j > startIndex; j--) {
                                            if (activityJA.size() - 1 - startIndex > 1 && TextUtils.isEmpty(circleStr)) {
                                                circleStr = ((JSONObject) activityJA.get(startIndex + 1)).toString();
                                            } else if (TextUtils.isEmpty(topicStr)) {
                                                topicStr = ((JSONObject) activityJA.get(j)).toString();
                                            }
                                            activityJA.remove(j);
                                        }
                                        // The broadcast carries the removed entries so listening
                                        // screens can close, and no new screen is started.
                                        Intent intent1 = new Intent("action.finish.topic.activity");
                                        intent1.putExtra("circleStr", circleStr);
                                        intent1.putExtra("topicStr", topicStr);
                                        mContext.sendBroadcast(intent1);
                                        return;
                                    }
                                }
                                // No earlier visit to this live id, so it is appended before the
                                // new screen opens.
                                activityJA.add(jLive);
                            }
                            Intent intent;
                            // The response data picks the screen: true opens
                            // PaySelfLearningActivity, false opens SelfLearningActivity.
                            if (result.getData()) {
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                            } else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                            }

                            intent.putExtra("lectureId", String.valueOf(lectureId));
                            intent.putExtra("liveId", String.valueOf(liveId));
                            // circleId is only added for positive ids, so screens opened outside a
                            // circle receive no extra.
                            if (mCircleId > 0) {
                                intent.putExtra("circleId", mCircleId);
                            }
                            intent.putExtra("hideAll", true);
                            mContext.startActivity(intent);
                        }
                    }
                }, Boolean.class, params);

        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }




    /**
     * Unlike checkTrade this request has no pending-click guard; every exam link tap sends one
     * request.
     */
    private void getExamInfo(final String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("examId", examId);
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .EXAM_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ObjectResult<ExamBean> result) {
                boolean viewState = Result.defaultParser(mContext, result, true);
                // This local bean is the exam data and hides the bean field inside the callback.
                ExamBean bean = result.getData();
                if (viewState && bean != null) {
                    Intent intent = new Intent(mContext, OneExamActivity.class);
                    // examId must be numeric, since it is parsed with Integer.valueOf before being
                    // passed on.
                    intent.putExtra("examId", Integer.valueOf(examId));
                    intent.putExtra("examName", bean.getExamName());
                    intent.putExtra("duration", bean.getExamDuration());
                    intent.putExtra("submitCount", bean.getSubmitCount());
                    intent.putExtra("canBackground", bean.getCanBackground());
                    intent.putExtra("submitId", bean.getSubmitId());
                    mContext.startActivity(intent);
                }
            }
        }, ExamBean.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
}
