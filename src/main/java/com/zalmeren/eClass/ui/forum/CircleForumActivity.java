package com.zalmeren.eClass.ui.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ThemeAndLecture;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 圈子论坛页
 */

public class CircleForumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as a request code, not a result code: it is passed to startActivityForResult for the
     * publish screen and matched in onActivityResult.
     */
    private final static int RESULT_CODE_PUBLISH = 1;
    private TbsBridgeWebView mForumWv;
    private Button mPublishBtn;
    /**
     * Circle id from the launching intent; it is sent as blockId in the forum URL and passed to
     * the publish screen and to each screen checkTrade opens.
     */
    private int mCircleId;
    private String mCircleName;
    /**
     * Set when the page navigates to the showComment command; while true, back and the left
     * action-bar button close the comment panel instead of finishing.
     */
    private boolean isCommenting;
    /**
     * True while a trade check request is in flight, so a second quote tap shows a toast instead
     * of sending another request; both listeners of that request clear it.
     */
    private boolean mIsChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_forum);
        // Defaults to 0 when the caller gives no circleId extra.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        initView();
        // The page URL is built from the configured forum base, the circle id and name, and the
        // access token; onActivityResult builds the same URL to reload.
        mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId
                + "&blockName=" + mCircleName + "&accessToken=" + mAccessToken);
        // Logs the same URL with the access token left out.
        Log.e("ccc", "url:" + MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId
                + "&blockName=" + mCircleName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled publish leaves the page as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == RESULT_CODE_PUBLISH) {
            // Reloads the discussion page after the publish screen returns RESULT_OK.
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/discuss?blockId=" + mCircleId
                    + "&blockName=" + mCircleName + "&accessToken=" + mAccessToken);
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.discussion_area);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mPublishBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mPublishBtn.setText(getString(R.string.publish_homework));
        mPublishBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mPublishBtn.setVisibility(View.VISIBLE);
        mPublishBtn.setOnClickListener(this);
        mForumWv = (TbsBridgeWebView) findViewById(R.id.wv_show_forum);

        mForumWv.getSettings().setJavaScriptEnabled(true); // 可用js
        mForumWv.getSettings().setBlockNetworkImage(false); // 显示网络图片
        mForumWv.getSettings().setCacheMode(2);// 不使用缓存，只从网络加载
        mForumWv.getSettings().setMixedContentMode(0);// 允许混合内容
        // The client handles every navigation itself: shouldOverrideUrlLoading returns true on
        // every path, so the WebView never follows a link on its own.
        mForumWv.setWebViewClient(new WebViewClient(){
            // These fields live on the client. Each URL with a query clears them before it is
            // parsed, so a key that a URL omits is empty.
            String quoteId = "";
            String type = "";
            String bbsId = "";
            String shareId = "";
            String content = "";
            String firstImg = "";
            String headUrl = "";
            String time = "";
            String posterName = "";
            String blockName = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL passes through StringUtils.toUtf8 before any matching; a null or empty
                // result skips all handling and still returns true.
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {

                    // The showComment command carries no query, so it is matched on the whole URL
                    // before the query check below returns; matching hides the publish button.
                    if (newUrl.equals("sn://superforum_showComment")) {
                        isCommenting = true;
                        mPublishBtn.setVisibility(View.GONE);
                    }
                    if (newUrl.split("[?]").length < 2) {
                        return true;
                    }
                    // Text before the first '?' names the command, and the parameters are the
                    // '&'-separated pieces after it; text after a second '?' is dropped, since
                    // only piece 1 is read.
                    String funcName = newUrl.split("[?]")[0];
                    String[] params = newUrl.split("[?]")[1].split("&");
                    quoteId = type = bbsId = shareId = content = firstImg = headUrl = time = posterName = blockName = "";
                    for (int i = 0; i < params.length; i++) {
                        // The key is the text before the first '=', trimmed; a piece whose key
                        // matches none of the names below is ignored.
                        String whichParams = params[i].split("=")[0].trim();
                        if (whichParams.equals("quoteId")) {
                            // With limit -1, a piece such as quoteId= yields an empty second
                            // element, so the value becomes empty. A value containing '=' keeps
                            // only the text up to the next '='; for example, quoteId=a=b gives a.
                            quoteId = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("type")) {
                            type = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("bbsId")) {
                            bbsId = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("shareId")) {
                            shareId = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("content")) {
                            content = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("firstImg")) {
                            // The default split drops trailing empty strings, so firstImg= yields
                            // one element; the length check keeps the value empty instead of
                            // reading index 1.
                            if (params[i].split("=").length < 2) {
                                firstImg = "";
                            } else {
                                firstImg = params[i].split("=")[1].trim();
                            }
                        } else if (whichParams.equals("headUrl")) {
                            headUrl = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("time")) {
                            time = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("posterName")) {
                            posterName = params[i].split("=", -1)[1].trim();
                        } else if (whichParams.equals("blockName")) {
                            // Same length check as firstImg, so blockName= leaves the name empty.
                            if (params[i].split("=").length < 2) {
                                blockName = "";
                            } else {
                                blockName = params[i].split("=")[1].trim();
                            }
                        }
                    }
                    if (funcName.equals("sn://superforum_openquote")) {
                        // quoteId becomes the item id, and type is sent as the item type;
                        // checkTrade later parses type with Integer.parseInt, so it has to be a
                        // number.
                        goLearning(quoteId, type);//去学习相对应的课程和主题
                    } else if (funcName.equals("sn://superforum_sharebbs")) {
                        // The share window's click listener does nothing, so the window handles
                        // its own buttons.
                        WxShareWindow shareWindow = new WxShareWindow(CircleForumActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        // The share image falls back to headUrl when firstImg is empty; for
                        // example, firstImg= with headUrl=h.png shares h.png.
                        shareWindow.setShareForum(mForumWv, content, blockName, posterName, time, firstImg.equals("") ? headUrl : firstImg, bbsId, shareId);
                        shareWindow.setShareType(6);
                        shareWindow.showAtLocation(mForumWv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                }
                // Unknown commands and plain links also land here and are consumed without
                // loading.
                return true;
            }
        });

    }


    /**
     * 获取引用的课程或主题详情后跳转，itemType为1是课程，为2是主题
     */
    private void goLearning(final String itemId, final String type) {
        // Requests the quoted item's details from GO_TO_LEARN with the current access token;
        // checkTrade runs only after a successful response that carries data.
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", LoginHelper.getAccessToken());
        map.put("itemId", itemId);
        // The type is sent as the raw string from the page URL; it is parsed to int only after the
        // response arrives.
        map.put("itemType", type);

        StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GO_TO_LEARN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only shows a toast, and no trade check starts.
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
                    @Override
                    public void onResponse(ObjectResult<ThemeAndLecture> result) {
                        // Result.defaultParser decides success; a successful result with null data
                        // does nothing.
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null) {
                                ThemeAndLecture curLecture = result.getData();
                                checkTrade(Integer.parseInt(type), itemId, curLecture);
                            }
                        }
                    }
                },
                ThemeAndLecture.class, map);
        addShortRequest(request);
    }

    /**
     * Asks CHECK_IS_TRADE about the item and opens a screen from the answer: a true answer opens a
     * pay screen, and a false one opens the content itself. Type 2 is a theme and type 1 a course;
     * any other type opens nothing.
     */
    private void checkTrade(final int type, String itemId, final ThemeAndLecture curLecture) {
        // Rejects overlapping checks; the flag is cleared in both the error and response
        // listeners.
        if (mIsChecking) {
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", LoginHelper.getAccessToken());
        map.put("itemId", itemId);
        map.put("itemType", String.valueOf(type));
        // Only courses, type 1, also send the circle id as typeId together with type 3.
        if (type == 1) {
            map.put("typeId", String.valueOf(mCircleId));
            map.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(CircleForumActivity.this);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                // If defaultParser rejects the result, nothing opens, but the flag is still
                // cleared below.
                if (Result.defaultParser(CircleForumActivity.this, result, true)) {
                    if (type == 2) {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(CircleForumActivity.this, PayThemeActivity.class);
                            intent.putExtra("hideCircle", true);//隐藏圈子入口
                            intent.putExtra("themeType", curLecture.getThemeType());
                        } else {
                            // Theme type 0 opens TopicDetailActivity and any other theme type
                            // opens DefaultTopicDetailActivity; every theme intent then gets the
                            // circle, topic id and the exit and search flags.
                            if (curLecture.getThemeType() == 0) {
                                intent = new Intent(CircleForumActivity.this, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(CircleForumActivity.this, DefaultTopicDetailActivity.class);
                            }
                        }
                        intent.putExtra("circleId", mCircleId);
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", curLecture.getExitFlag());
                        intent.putExtra("searchFlag", curLecture.getSearchenableFlag());
                        startActivity(intent);
                    } else if (type == 1) {
                        // State 1 takes the self-learning path; any other state goes to the
                        // live-lecture branch below.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                // The pay screen also needs the goods id; the self-learning screen
                                // gets only the shared extras below.
                                intent = new Intent(CircleForumActivity.this, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(CircleForumActivity.this, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(itemId));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("hideCircle", true);//隐藏圈子入口
                            CircleForumActivity.this.startActivity(intent);
                        } else {
                            //非录播
                            // 是否为讲师
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(CircleForumActivity.this, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("circleId", mCircleId);
                                CircleForumActivity.this.startActivity(intent);
                            } else {
                                Intent intent;
                                // For other users, a true check opens the live-lecture pay screen
                                // and false opens the live room; both get the start time formatted
                                // by DateFormatUtil and the lecture state.
                                if (result.getData()) {
                                    intent = new Intent(CircleForumActivity.this, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", true);//隐藏圈子入口
                                } else {
                                    intent = new Intent(CircleForumActivity.this, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStartTime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                CircleForumActivity.this.startActivity(intent);
                            }
                        }
                    }
                }
                // Cleared after every response, including rejected ones and types other than 1 or
                // 2, so the next quote tap can check again.
                mIsChecking = false;
            }
        }, Boolean.class, map);
        addDefaultRequest(request);
    }

    /**
     * In comment mode, back calls the page's closeComment function, shows the publish button again
     * and keeps the activity open; otherwise it calls finish directly instead of super.
     */
    @Override
    public void onBackPressed() {
        if (isCommenting) {
            mForumWv.loadUrl("javascript:closeComment()");
            mPublishBtn.setVisibility(View.VISIBLE);
            isCommenting = false;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The left button follows the same rule as onBackPressed.
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                if (isCommenting) {
                    mForumWv.loadUrl("javascript:closeComment()");
                    mPublishBtn.setVisibility(View.VISIBLE);
                    isCommenting = false;
                } else {
                    finish();
                }
                break;
            case R.id.btn_actionbar_right:
                // Page audio is stopped through the page's stopAllAudio function before the
                // publish screen covers the forum.
                mForumWv.loadUrl("javascript:stopAllAudio() ");
                Intent activityIntent = new Intent(CircleForumActivity.this, PublishForumActivity.class);
                activityIntent.putExtra("circleId", mCircleId);
                // The result comes back to onActivityResult under RESULT_CODE_PUBLISH, where
                // RESULT_OK triggers a reload.
                startActivityForResult(activityIntent, RESULT_CODE_PUBLISH);
                break;
        }
    }
}
