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

public class TopicThirdLayout extends LinearLayout {
    private Context mContext;
    private TextView mNumberTv,mTitleTv,mFinishNumTv;
    private ImageView mStateIv;
    private WebView mContentWv,mTopTitleWv;
    private LinearLayout mContentLl;
    private LinearLayout mFourthLl;
    private RelativeLayout mTopRl;
    /**
     * Filled from bean.getContentList() on the first header tap only, so the child rows are built
     * once per layout.
     */
    private List<Programme.ContentListBean> mThirdList;
    /**
     * bean is the row shown here. lectureIdBean is its parent entry: its content list is indexed
     * by mPosition, and its passLiveIds are counted for the completion text.
     */
    private Programme.ContentListBean bean,lectureIdBean;
    private String mTopicId;
    private int mCircleId;
    /**
     * Index of this row in lectureIdBean.getContentList(). It must be in range when that list and
     * passLiveIds are both non-null, or the get call in initData throws.
     */
    private int mPosition;

    /**
     * Set while a trade check request is in flight. Further self-study link taps only show a toast
     * until a response or error clears it.
     */
    private boolean mIsChecking = false;

    /**
     * Fields are assigned before init so that init sees a non-null bean and calls initData.
     */
    public TopicThirdLayout(Context context, Programme.ContentListBean bean,Programme.ContentListBean lectureIdBean, int position,String topicId,int circleId) {
        super(context);
        this.bean = bean;
        this.lectureIdBean = lectureIdBean;
        mTopicId = topicId;
        mCircleId = circleId;
        mPosition = position;
        init(context);
    }

    /**
     * Leaves bean null, so init inflates the views but never calls initData.
     */
    public TopicThirdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicThirdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates topic_third into this LinearLayout and caches the child views. Everything else
     * reads these fields, so init must run before any other method.
     */
    private void init(Context context){
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.topic_third,this);
        mTopRl = findViewById(R.id.rl_theme_third_top);
        mNumberTv = findViewById(R.id.tv_theme_sort_number);
        mTitleTv = findViewById(R.id.tv_theme_third_title);
        mTopTitleWv = findViewById(R.id.wv_third_title);
        mStateIv = findViewById(R.id.iv_theme_third_state);
        mContentLl = findViewById(R.id.ll_third_content);
        mContentWv = findViewById(R.id.wv_third_content);
        mFourthLl = findViewById(R.id.ll_fourth_All);
        mFinishNumTv = findViewById(R.id.tv_finish_num);
        if (bean != null) {
            initData();
        }
    }

    /**
     * The sort number is set by the caller, not taken from the bean.
     */
    public void setTitleNumber(int number){
        mNumberTv.setText(String.valueOf(number));
    }

    private void initData(){
        mThirdList = new ArrayList<>();
        // With expandFlag 1 the header shows the plain title. Otherwise the title and content are
        // concatenated into one HTML page in mTopTitleWv, and the tappable header is hidden, so
        // the row cannot be toggled.
        if(bean.getExpandFlag() == 1){
            mTitleTv.setText(bean.getTitle());
        }else{
            mTopTitleWv.setVisibility(VISIBLE);
            mTopTitleWv.loadDataWithBaseURL(null,bean.getTitle()+bean.getContent(),"text/html","utf-8",null);
            mTopRl.setVisibility(GONE);
        }

        // Counts how many of this row's live ids appear in the parent's passed list. For example,
        // liveIds {5,7,9} and passLiveIds {7,9,11} give 2, shown as 2/3. A duplicate id in
        // passLiveIds is counted once per occurrence.
        if(lectureIdBean.getPassLiveIds() != null && lectureIdBean.getContentList() != null){
            long[] liveIds = lectureIdBean.getContentList().get(mPosition).getLiveIds();
            long[] passLiveIds = lectureIdBean.getPassLiveIds();
            int passLiveCount = 0;
            if(passLiveIds.length>0 && liveIds != null && liveIds.length > 0){
                for (int i = 0; i < liveIds.length; i++) {
                    for (int j = 0; j < passLiveIds.length; j++) {
                        if(liveIds[i] == passLiveIds[j]){
                            passLiveCount++;
                        }
                    }
                }
            }
            // When there are no live ids, the text is left as inflated, avoiding an x/0 display.
            if(liveIds != null && liveIds.length>0){
                mFinishNumTv.setText("完成度:"+passLiveCount+"/"+liveIds.length);
            }
        }

        // The body is loaded with a null base URL, so it is treated as standalone HTML. JavaScript
        // is enabled so scripts in the content can run.
        mContentWv.loadDataWithBaseURL(null,bean.getContent(),"text/html","utf-8",null);
        WebSettings mWebSettings = mContentWv.getSettings();
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setJavaScriptEnabled(true);
        mContentWv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    String[] urlParts = url.split("[?]");
                    String head = urlParts[0];
                    String[] strings = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];
                    if(head.equals("sn://SkipToSelfStudy")){
                        String id = "",liveId = "";
                        for (int i = 0; i < strings.length; i++) {
                            String[] keyValue = strings[i].split("=");
                            String paramHeader = keyValue[0].trim();

                            // A key with no "=" or an empty value yields "", so the check below
                            // skips the request.
                            if (paramHeader.equals("id"))
                                id = keyValue.length > 1 ? keyValue[1].trim() : "";
                            else if (paramHeader.equals("liveId"))
                                liveId = keyValue.length > 1 ? keyValue[1].trim() : "";
                        }

                        // A self-study jump needs both id and liveId; id is passed to checkTrade
                        // as the lecture id.
                        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(liveId)){
                            checkTrade(id,liveId);
                        }
                    }else if(head.equals("sn://SkipToExam")){
                        String examId = "";
                        for (int i = 0; i < strings.length; i++) {
                            String[] keyValue = strings[i].split("=");
                            if(keyValue[0].trim().equals("examId"))
                                examId = keyValue.length > 1 ? keyValue[1].trim() : "";
                        }
                        // Only a non-empty examId triggers getExamInfo; other parameters are
                        // ignored.
                        if(!TextUtils.isEmpty(examId))
                            getExamInfo(examId);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Page loads with SSL errors are cancelled rather than continued.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
        // Restores the expanded or collapsed look from the bean, so a rebuilt view matches the
        // last state the user chose.
        if(bean.isOpen()) {
            mContentLl.setVisibility(VISIBLE);
            mStateIv.setBackgroundResource(R.drawable.theme_up);
        }else{
            mContentLl.setVisibility(GONE);
            mStateIv.setBackgroundResource(R.drawable.theme_unfold);
        }
        mTopRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean.getContentList() != null && bean.getContentList().size()>0){
                    // An existing first child means the fourth-level rows were already built,
                    // which prevents adding them again on later taps.
                    if(mFourthLl.getChildAt(0)==null){
                        mThirdList.addAll(bean.getContentList());
                        for (int i = 0; i < mThirdList.size(); i++) {
                            TopicFourthLayout one = new TopicFourthLayout(mContext,
                                    mThirdList.get(i),mTopicId,mCircleId);
                            mFourthLl.addView(one);
                        }
                    }
                }
                // Flips the body visibility and icon, and writes the new state back to the bean.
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

    /**
     * Asks the server whether the lecture is a paid item (itemType 1, type 2, typed by the topic
     * id). If the result is accepted, it records the live in the shared activity stack and starts
     * PaySelfLearningActivity when the returned data is true, or SelfLearningActivity when it is
     * false.
     */
    private void checkTrade(final String lectureId, final String liveId){
        // Guards against stacked requests from repeated taps. Both listeners reset the flag.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", lectureId);
        params.put("itemType", String.valueOf(1));
        params.put("typeId",mTopicId);
        params.put("type","2");
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean s = Result.defaultParser(mContext, result, true);
                // The flag is cleared before branching, so a rejected result also allows a retry.
                mIsChecking = false;
                if (s) {
                    // Activity stack kept in the application; reopening an already open live trims the stack back to it
                    JSONArray ja = MyApplication.getInstance().getActivityJA();
                    // With fewer than two entries, the stack is reset to a topic entry followed by
                    // this live entry.
                    if (ja.size() < 2) {
                        ja.clear();
                        JSONObject topicObj = new JSONObject();
                        topicObj.put(mTopicId,"topicId");
                        ja.add(topicObj);
                        final JSONObject activityObj = new JSONObject();
                        activityObj.put(String.valueOf(liveId), "liveId");
                        ja.add(activityObj);
                    } else {

                        final JSONObject activityObj = new JSONObject();
                        activityObj.put(String.valueOf(liveId), "liveId");
                        // JSONObject compares by content, so any entry keyed by the same liveId
                        // matches. On a match, everything above it is removed, a finish broadcast
                        // is sent and no new screen opens.
                        for (int i = 0; i < ja.size(); i++) {
                            if (ja.get(i).equals(activityObj)) {
                                String circleStr = "", topicStr = "";
                                // Walks from the top down to just above the match. For example,
                                // with the stack [topic, A, B] and A reopened at index 1, only B
                                // is removed and its string becomes topicStr while circleStr stays
                                // "". With three or more entries above the match, circleStr is
                                // taken from the entry right above it.
                                for (int j = ja.size() - 1; j > i; j--) {
                                    if (ja.size() - 1 - i > 1 && TextUtils.isEmpty(circleStr)) {
                                        circleStr = ((JSONObject) ja.get(i + 1)).toString();
                                    } else if (TextUtils.isEmpty(topicStr)) topicStr = ((JSONObject) ja.get(j)).toString();
                                    ja.remove(j);
                                }
                                // Listeners of this action receive circleStr and topicStr.
                                Intent finishIntent = new Intent("action.finish.topic.activity");
                                finishIntent.putExtra("circleStr", circleStr);
                                finishIntent.putExtra("topicStr", topicStr);
                                mContext.sendBroadcast(finishIntent);
                                return;
                            }
                        }
                        // The live was not already on the stack, so it is pushed on top before the
                        // new screen starts.
                        ja.add(activityObj);
                    }
                    // The returned Boolean picks the screen; both receive the same extras.
                    if (result.getData()) {
                        Intent intentpay = new Intent(mContext, PaySelfLearningActivity.class);
                        intentpay.putExtra("lectureId", String.valueOf(lectureId));
                        intentpay.putExtra("liveId", String.valueOf(liveId));
                        // circleId is sent only when positive, so receivers see no extra for 0 or
                        // negative ids.
                        if (mCircleId > 0) {
                            intentpay.putExtra("circleId", mCircleId);
                        }
                        intentpay.putExtra("hideAll",true);
                        mContext.startActivity(intentpay);
                    } else {
                        Intent intentNoPay = new Intent(mContext, SelfLearningActivity.class);
                        intentNoPay.putExtra("lectureId", String.valueOf(lectureId));
                        intentNoPay.putExtra("liveId", String.valueOf(liveId));
                        if (mCircleId > 0) {
                            intentNoPay.putExtra("circleId", mCircleId);
                        }
                        intentNoPay.putExtra("hideAll",true);
                        mContext.startActivity(intentNoPay);
                    }
                }
            }
        }, Boolean.class, params);
        // The request is queued here; the listeners above run when it completes.
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null,request);
    }

    /**
     * Requests exam details and opens OneExamActivity with them. This method does not set
     * mIsChecking, so repeated taps can send several requests.
     */
    private void getExamInfo(final String examId) {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("examId",examId);
        StringJsonObjectRequest<ExamBean> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().EXAM_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                },new StringJsonObjectRequest.Listener<ExamBean>() {
            @Override
            public void onResponse(ObjectResult<ExamBean> result) {
                boolean s = Result.defaultParser(mContext, result, true);
                // This local bean shadows the row's bean field within the listener.
                ExamBean bean = result.getData();
                if (s && bean!=null) {
                    Intent examIntent = new Intent(mContext, OneExamActivity.class);
                    // examId was checked for non-empty only, so a non-numeric value makes
                    // Integer.valueOf throw here.
                    examIntent.putExtra("examId", Integer.valueOf(examId));
                    examIntent.putExtra("examName", bean.getExamName());
                    examIntent.putExtra("duration", bean.getExamDuration());
                    examIntent.putExtra("submitCount", bean.getSubmitCount());
                    examIntent.putExtra("canBackground", bean.getCanBackground());
                    examIntent.putExtra("submitId", bean.getSubmitId());
                    mContext.startActivity(examIntent);
                }
            }
        }, ExamBean.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
}
