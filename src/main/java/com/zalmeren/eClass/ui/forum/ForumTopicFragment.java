package com.zalmeren.eClass.ui.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.evbus.ForumTopicEvent;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ForumTopicFragment extends EasyFragment {
    private TbsBridgeWebView mForumWv;
    private BaseActivity mBaseActivity;
    /**
     * Chooses which list the page shows: 1 loads createdBBS and any other value loads JoinedBBs.
     * It is read from the arguments and defaults to 1.
     */
    private int mItemType;
    /**
     * True from the start of a trade check until its request returns with either a response or an
     * error. While it is set, checkTrade only shows a toast, so repeated taps start no second
     * request.
     */
    private boolean mIsChecking;
    /**
     * Set only by the page's showComment link and cleared only by closeComment. The host activity
     * reads it to decide what its back button does.
     */
    private boolean isCommenting;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_froum_topic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirst) {
        // Arguments are read and the WebView is set up and loaded only when isFirst is true. Any
        // other call leaves the existing page and fields as they are.
        if (!isFirst)
            return;
        mBaseActivity = (BaseActivity) getActivity();

        // Without an itemType argument the fragment falls back to 1, the createdBBS list.
        mItemType = getArguments().getInt("itemType", 1);

        initView();
    }

    /**
     * Asks the CHECK_IS_TRADE endpoint about an item and opens a screen from the Boolean answer:
     * true leads to a pay screen, false to the content screen. Type 2 routes by theme type, and
     * type 1 routes by lecture state and owner. For any other type no screen opens, but the flag
     * is still reset.
     */
    private void checkTrade(final int type, final String itemId, final ThemeAndLecture curLecture) {
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", itemId);
        params.put("itemType", String.valueOf(type));
        // Only type 1 checks also send the circle as typeId, plus a fixed type parameter.
        if (type == 1) {
            params.put("typeId", String.valueOf(curLecture.getCircleId()));
            params.put("type", "3");
        }

        StringJsonObjectRequest<Boolean> checkTradeRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        mIsChecking = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        // When the default parser rejects the response nothing opens, but
                        // mIsChecking is still cleared after this block.
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            Intent intent;
                            if (type == 2) {
                                if (response.getData()) {
                                    intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                    intent.putExtra("hideCircle", true);
                                    intent.putExtra("themeType", curLecture.getThemeType());
                                } else {
                                    if (curLecture.getThemeType() == 0)
                                        intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                                    else
                                        intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                                }

                                // These four extras go on both the pay intent and the detail
                                // intent.
                                intent.putExtra("circleId", curLecture.getCircleId());
                                intent.putExtra("topicId", itemId);
                                intent.putExtra("exitFlag", curLecture.getExitFlag());
                                intent.putExtra("searchFlag", curLecture.getSearchenableFlag());
                                startActivity(intent);
                            } else if (type == 1) {
                                // State 1 routes to self-learning; every other state goes through
                                // the live-room branch below.
                                if (curLecture.getState() == 1) {
                                    if (response.getData()) {
                                        intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                        intent.putExtra("goodsId", curLecture.getGoodsId());
                                    } else
                                        intent = new Intent(mBaseActivity, SelfLearningActivity.class);

                                    intent.putExtra("lectureId", itemId);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                    intent.putExtra("circleId", curLecture.getCircleId());
                                    intent.putExtra("hideCircle", true);
                                    startActivity(intent);
                                } else {
                                    // The lecture's userId is compared as a string with the
                                    // logged-in user's id. For example, userId 42 matches login id
                                    // "42". The lecturer's room then opens without looking at the
                                    // server's answer.
                                    if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                        intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                        intent.putExtra("lectureId", itemId);
                                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                        intent.putExtra("lectureTitle", curLecture.getName());
                                        intent.putExtra("lectureDesc", curLecture.getDescription());
                                        intent.putExtra("circleId", curLecture.getCircleId());
                                        startActivity(intent);
                                    } else {
                                        if (response.getData()) {
                                            intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                            intent.putExtra("goodsId", curLecture.getGoodsId());
                                            intent.putExtra("hideCircle", true);
                                        } else {
                                            intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                        }
                                        intent.putExtra("lectureId", itemId);
                                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                        // Of the intents built here, only the viewer live-room
                                        // ones carry startTime and state.
                                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStartTime()));
                                        intent.putExtra("lectureTitle", curLecture.getName());
                                        intent.putExtra("lectureDesc", curLecture.getDescription());
                                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                        intent.putExtra("state", curLecture.getState());
                                        intent.putExtra("circleId", curLecture.getCircleId());
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                        // Reached on every response, so a rejected or unmatched answer still frees
                        // the next check.
                        mIsChecking = false;
                    }
                }, Boolean.class, params);
        mBaseActivity.addDefaultRequest(checkTradeRequest);
    }

    /**
     * Fetches the quoted item from GO_TO_LEARN and hands it to checkTrade; an error or a response
     * with no data opens nothing. mType is parsed as the trade type, so "2" becomes 2 and takes
     * the topic route. A non-numeric mType makes parseInt throw inside the listener.
     */
    private void goLearning(final String mItemId, final String mType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", mItemId);
        params.put("itemType", mType);
        StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().GO_TO_LEARN,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
                    @Override
                    public void onResponse(ObjectResult<ThemeAndLecture> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            if (response.getData() != null) {
                                ThemeAndLecture curLecture = response.getData();
                                checkTrade(Integer.parseInt(mType), mItemId, curLecture);
                            }
                        }
                    }
                }, ThemeAndLecture.class, params);
        mBaseActivity.addShortRequest(request);
    }

    private void initView() {
        mForumWv = (TbsBridgeWebView) findViewById(R.id.wv_topic_forum);
        // closeComment later runs a javascript: URL, which needs JavaScript enabled.
        mForumWv.getSettings().setJavaScriptEnabled(true);
        mForumWv.getSettings().setBlockNetworkImage(false);
        // 2: no cache
        mForumWv.getSettings().setCacheMode(2);
        // 2: compatibility mode, insecure passive content such as images loads, insecure scripts do not
        mForumWv.getSettings().setMixedContentMode(2);
        // The access token is appended to the query as it stands, with no encoding.
        if (mItemType == 1)
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/createdBBS?accessToken=" + mBaseActivity.mAccessToken);
        else
            mForumWv.loadUrl(MyApplication.getInstance().getConfig().forumUrl + "forum/JoinedBBs?accessToken=" + mBaseActivity.mAccessToken);

        // These fields live as long as the client. Each link with a query clears them before it is
        // parsed, so a key that a link omits is empty.
        mForumWv.setWebViewClient(new WebViewClient() {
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

            // The forum page signals actions through sn:// links carrying query parameters
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // All matching below uses this converted string, not the raw url.
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + newUrl);
                // This path and every other path return true, so the WebView never loads a link
                // itself; each link is handled or dropped here.
                if (TextUtils.isEmpty(newUrl))
                    return true;

                // Only this exact link sets the flag. Because it has no '?', it then returns at
                // the split check below without parsing anything.
                if (newUrl.equals("sn://superforum_showComment")) {
                    isCommenting = true;
                }

                // A link without a query, such as the showComment one, ends here and leaves the
                // previous field values in place.
                if (newUrl.split("[?]").length < 2)
                    return true;
                String parm = newUrl.split("[?]")[0];
                String[] strings = newUrl.split("[?]")[1].split("&");
                quoteId = type = bbsId = shareId = content = firstImg = headUrl = time = posterName = blockName = "";
                for (int i = 0; i < strings.length; i++) {
                    String str = strings[i];
                    // Only the text between the first and second '=' of an entry is taken as its
                    // value; for example, content=a=b gives content "a".
                    if (str.split("=").length < 2) strings[i] = str + "= ";
                    String parmKey = str.split("=")[0].trim();
                    if (parmKey.equals("quoteId"))
                        quoteId = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("type"))
                        type = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("bbsId"))
                        bbsId = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("shareId"))
                        shareId = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("content"))
                        content = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("firstImg")) {
                        // split drops a trailing empty string, so "firstImg=" has length 1. Such
                        // entries are padded above, so every key accepts an empty value.
                        if (strings[i].split("=").length < 2) {
                            firstImg = "";
                        } else {
                            firstImg = strings[i].split("=")[1].trim();
                        }
                    } else if (parmKey.equals("headUrl"))
                        headUrl = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("time"))
                        time = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("posterName"))
                        posterName = strings[i].split("=")[1].trim();
                    else if (parmKey.equals("blockName")) {
                        if (strings[i].split("=").length < 2) {
                            blockName = "";
                        } else {
                            blockName = strings[i].split("=")[1].trim();
                        }
                    }
                }
                // Keys that a link omits reach goLearning or the event as empty strings. Actions
                // other than these two do nothing.
                if (parm.equals("sn://superforum_openquote")) {
                    goLearning(quoteId, type);
                } else if (parm.equals("sn://superforum_sharebbs")) {
                    ForumTopicEvent event = new ForumTopicEvent();
                    // The WebView itself travels with the event so the share window can work with
                    // it.
                    event.setView(mForumWv);
                    event.setContent(content);
                    event.setBlockName(blockName);
                    event.setPosterName(posterName);
                    event.setTime(time);
                    event.setFirstImg(firstImg);
                    event.setHeadUrl(headUrl);
                    event.setBbsId(bbsId);
                    event.setShareId(shareId);
                    // MyForumActivity subscribes to this event and opens its share window. With
                    // the default thread mode, its handler runs on this same thread before post
                    // returns.
                    EventBus.getDefault().post(event);
                }
                return true;
            }
        });
    }

    public boolean isCommenting() {
        return isCommenting;
    }

    /**
     * Runs the page's closeComment function through a javascript: URL, then clears the flag. The
     * next back press then finishes the activity unless the other tab is commenting.
     */
    public void closeComment() {
        mForumWv.loadUrl("javascript:closeComment()");
        isCommenting = false;
    }
}
