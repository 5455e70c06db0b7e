package com.zalmeren.eClass.ui.topic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

public class TopicFourthLayout extends LinearLayout {
    private TextView mLeftTv;
    private TextView mTopCircleTv;
    private TextView mTitleTv;
    private LinearLayout mTopTitleLl;
    private WebView mContentWv;
    private Context mContext;
    private String mTopicId;
    private int mCircleId;
    /**
     * True while a purchase check request is in flight. It is set in checkTrade and cleared by
     * both of that request's listeners, and also by the exam request's error listener.
     */
    private boolean mIsChecking = false;
    private Programme.ContentListBean bean;

    /**
     * The fields must be assigned before init runs, because init only calls initData when bean is
     * non-null.
     */
    public TopicFourthLayout(Context context, Programme.ContentListBean bean, String topicId, int circleId) {
        super(context);
        this.bean = bean;
        mTopicId = topicId;
        mCircleId = circleId;
        init(context);

    }

    /**
     * XML inflation path: bean stays null, so only the layout inflation and view lookups happen
     * and no data is bound.
     */
    public TopicFourthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicFourthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.topic_fourth, this);
        mLeftTv = (TextView) findViewById(R.id.tv_theme_fourth_left_rectangle);//左侧长方形
        mTopCircleTv = (TextView) findViewById(R.id.tv_theme_fourth_top_circle);//圆
        mTitleTv = (TextView) findViewById(R.id.tv_theme_fourth_title);//标题名称
        mTopTitleLl = (LinearLayout) findViewById(R.id.ll_theme_fourth_title);
        mContentWv = (WebView) findViewById(R.id.wv_theme_fourth_content);
        if (bean != null) initData();
    }

    private void initData() {

        mTitleTv.setText(bean.getTitle());
        // An expand flag of 1 makes the content start hidden and lets header touches toggle it.
        // With 0 the content stays shown and the touch listener returns early without toggling.
        if (bean.getExpandFlag() == 1) {
            mContentWv.setVisibility(GONE);
        }
        // The casts expect the circle and left bar backgrounds to be GradientDrawable shapes. Any
        // other drawable type throws ClassCastException.
        GradientDrawable c = (GradientDrawable) mTopCircleTv.getBackground();
        if (!TextUtils.isEmpty(bean.getColor())) {
            // The color string must hold at least three comma-separated integers. For example
            // "255,128,0" becomes Color.rgb(255, 128, 0), applied to both the circle and the left
            // bar. Fewer parts or non-numeric text throws.
            String[] colorStr = bean.getColor().split(",");
            c.setColor(Color.rgb(Integer.parseInt(colorStr[0]), Integer.parseInt(colorStr[1]), Integer.parseInt(colorStr[2])));
            GradientDrawable r = (GradientDrawable) mLeftTv.getBackground();
            r.setColor(Color.rgb(Integer.parseInt(colorStr[0]), Integer.parseInt(colorStr[1]), Integer.parseInt(colorStr[2])));
        }

        mContentWv.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
        WebSettings webSettings = mContentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);

        mContentWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    String[] urlParts = url.split("[?]");
                    String linkUrl = urlParts[0];
                    String[] res = urlParts.length > 1 ? urlParts[1].split("&") : new String[0];
                    if (linkUrl.equals("sn://SkipToSelfStudy")) {
                        String id = "";
                        String liveId = "";
                        for (int i = 0; i < res.length; i++) {
                            String[] m = res[i].split("=");
                            if (m[0].trim().equals("id")) {
                                id = m.length > 1 ? m[1].trim() : "";
                            } else if (m[0].trim().equals("liveId")) {
                                liveId = m.length > 1 ? m[1].trim() : "";
                            }
                        }

                        // Both values are required. With the example URL this calls
                        // checkTrade("12", "34"), so the link's id lands in the parameter named
                        // liveId and the link's liveId in pay_itemId.
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(liveId))
                            checkTrade(id, liveId);
                    } else if (linkUrl.equals("sn://SkipToExam")) {
                        String id = "";
                        for (int i = 0; i < res.length; i++) {
                            String[] m = res[i].split("=");
                            if (m[0].trim().equals("examId")) {
                                id = m.length > 1 ? m[1].trim() : "";
                            }
                        }
                        // Only examId is read. Other pairs are ignored, and a missing or empty
                        // examId sends no request.
                        if (!TextUtils.isEmpty(id))
                            getExamInfo(id);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        mTopTitleLl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bean.getExpandFlag() == 0) return false;
                // bean.isOpen mirrors the current visibility, so the bean carries the open state
                // along with the content.
                if (bean.isOpen()) {
                    mContentWv.setVisibility(GONE);
                    bean.setIsOpen(false);
                } else {
                    mContentWv.setVisibility(View.VISIBLE);
                    bean.setIsOpen(true);
                }
                // Returning false leaves the event unconsumed, so the header's other handlers
                // still receive it.
                return false;
            }
        });

    }


    //检查是否买过
    private void checkTrade(final String liveId, final String pay_itemId) {
        // A second link tap while a check is pending only shows a toast and returns, so at most
        // one check request is outstanding at a time.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        // The server receives the link's id as itemId, along with a fixed itemType of 1, the topic
        // id as typeId and a fixed type of 2.
        params.put("itemId", liveId);
        params.put("itemType", String.valueOf(1));
        params.put("typeId", mTopicId);
        params.put("type", "2");

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean resultSuccess = Result.defaultParser(mContext, result, true);
                // The flag is cleared before the success branch, so later taps work even when the
                // result is not a success.
                mIsChecking = false;
                if (resultSuccess) {
                    //存储点击打开的Activity
                    JSONArray activityJA = MyApplication.getInstance().getActivityJA();
                    // With fewer than two entries, the list is reset to exactly a topic entry
                    // followed by a live entry. Each entry is a one-key object mapping an id to a
                    // label string, e.g. {"34":"liveId"}.
                    if (activityJA.size() < 2) {   //添加打开的界面
                        activityJA.clear();
                        JSONObject topicIdJO = new JSONObject();
                        topicIdJO.put(mTopicId, "topicId");
                        activityJA.add(topicIdJO);

                        JSONObject liveIdJO = new JSONObject();
                        liveIdJO.put(String.valueOf(pay_itemId), "liveId");
                        activityJA.add(liveIdJO);

                    } else { //判断是否已经打开过相同班级的直播间
                        JSONObject liveIdJO = new JSONObject();
                        liveIdJO.put(String.valueOf(pay_itemId), "liveId");

                        for (int i = 0; i < activityJA.size(); i++) {
                            // The search compares whole one-key objects by content, so it matches
                            // only an entry with the same id labelled "liveId".
                            if (activityJA.get(i).equals(liveIdJO)) {  //如果已经有此直播间

                                String circleStr = "", topicStr = "";
                                // This removes every entry after the match, saving some entries as
                                // strings first. For example, with [topic, liveA, circle, topic2,
                                // liveB] and a match at i=1, the j=4 pass saves circle into
                                // circleStr and removes index 4. The j=3 pass saves topic2 into
                                // topicStr and removes it. The j=2 pass removes circle. The list
                                // ends as [topic, liveA].
                                for (int j = activityJA.size() - 1; j > i; j--) {
                                    if (activityJA.size() - 1 - i > 1 && TextUtils.isEmpty(circleStr)) {
                                        circleStr = ((JSONObject) activityJA.get(i + 1)).toString();
                                        activityJA.remove(j);
                                    } else {
                                        if (TextUtils.isEmpty(topicStr)) {
                                            topicStr = ((JSONObject) activityJA.get(j)).toString();
                                            activityJA.remove(j);
                                        } else {
                                            activityJA.remove(j);
                                        }
                                    }
                                }
                                Intent finishIntent = new Intent();
                                finishIntent.putExtra("circleStr", circleStr);
                                finishIntent.putExtra("topicStr", topicStr);
                                finishIntent.setAction("action.finish.topic.activity");
                                // The receivers get the saved strings, which may be empty. The
                                // return skips both the append and opening any screen.
                                mContext.sendBroadcast(finishIntent);
                                return;
                            }
                        }
                        // No match was found, so the live entry is appended to the existing list
                        // before the screen opens.
                        JSONObject topicJO = new JSONObject();
                        topicJO.put(String.valueOf(pay_itemId), "liveId");
                        activityJA.add(topicJO);
                    }
                    Intent intent = null;
                    // A true data value opens PaySelfLearningActivity; false opens
                    // SelfLearningActivity. Both receive the same extras.
                    if (result.getData()) {
                        intent = new Intent(mContext, PaySelfLearningActivity.class);
                    } else {
                        intent = new Intent(mContext, SelfLearningActivity.class);
                    }
                    intent.putExtra("lectureId", String.valueOf(liveId));
                    intent.putExtra("liveId", String.valueOf(pay_itemId));
                    // circleId is added only when it is positive, so the receiving screen sees no
                    // extra for zero or negative ids.
                    if (mCircleId > 0) {
                        intent.putExtra("circleId", mCircleId);
                    }
                    intent.putExtra("hideAll", true);
                    mContext.startActivity(intent);
                }
            }
        }, Boolean.class, params);
        // The request is queued on the application's shared Volley instance. Both listeners run
        // later, so mIsChecking stays true until one of them fires.
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }

    /**
     * Fetches exam details for the given id and opens OneExamActivity when data comes back. It
     * neither checks nor sets mIsChecking, although its error listener clears it.
     */
    private void getExamInfo(final String exam_id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("examId", exam_id);

        StringJsonObjectRequest<ExamBean> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().EXAM_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<ExamBean>() {

            @Override
            public void onResponse(ObjectResult<ExamBean> result) {
                boolean resultSuccess = Result.defaultParser(mContext, result, true);
                ExamBean data = result.getData();
                // A failed result or null data leaves the user on the current screen without any
                // message from this method.
                if (resultSuccess && data != null) {
                    Intent intent = new Intent(mContext, OneExamActivity.class);
                    // Integer.valueOf requires exam_id to be numeric text. Other input throws
                    // inside this callback.
                    intent.putExtra("examId", Integer.valueOf(exam_id));
                    intent.putExtra("examName", data.getExamName());
                    intent.putExtra("duration", data.getExamDuration());
                    intent.putExtra("submitCount", data.getSubmitCount());
                    intent.putExtra("canBackground", data.getCanBackground());
                    intent.putExtra("submitId", data.getSubmitId());
                    mContext.startActivity(intent);
                }
            }
        }, ExamBean.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
}
