/*
 * Shows a lecture's comment page in a WebView and turns the links the page tries to open into
 * native actions. flush loads the discussion page with the token, live id, user id and join flag.
 * shouldOverrideUrlLoading catches every navigation, parses its query into fields kept between
 * taps, and opens the add, reply or delete dialogs. Their callbacks send Volley requests through
 * the host activity and, on success, call JavaScript functions on the page so it redraws.
 * onCreateView must run before flush, because it sets the activity, live id and event that the
 * other methods read.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.LocationSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.evbus.RefreshCommentEvent;
import com.zalmeren.eClass.ui.home.view.AddCommentDialog;
import com.zalmeren.eClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.eClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LectureCommentFragment extends EasyFragment {

    private WebView mCommentWv;
    private String mCurLiveId;
    private BaseActivity mBaseActivity;
    /**
     * Request kinds passed to addComment; the kind decides which JavaScript callback runs after a
     * successful post.
     */
    public final static int TYPE_COMMENT = 1;
    public final static int TYPE_REPLY_COMMENT = 2;
    public final static int TYPE_REPLY_REPLY = 3;

    /**
     * Created once in onCreateView and reused. It is posted with type 1 on creation and with type
     * 2 on every intercepted link, so it must exist before the page can be tapped.
     */
    private RefreshCommentEvent event;

    /**
     * Sent as AppPublic in the page URL; setJoinCircleFlag changes it and reloads the page.
     */
    private int mJoinCircleFlag = 1;//加入圈子标志

    /**
     * Overwritten by the score query parameter of any intercepted link, on any path; it stays "0"
     * until such a link is seen.
     */
    public String commentAvg="0";

    public String getCommentAvg() {
        return commentAvg;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecutre_comment;
    }

    private void initView() {

        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings settings = mCommentWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Caching is off and the cache is cleared, so each flush fetches the page again instead of
        // showing stale comments.
        settings.setCacheMode(settings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // JavaScript must be on because the request callbacks drive the page through javascript:
        // URLs.
        settings.setJavaScriptEnabled(true);
        mCommentWv.clearCache(true);

        mCommentWv.setWebViewClient(new WebViewClient() {

            // These are fields of the client, not locals. A value parsed from one link carries
            // over to later links that omit that key. The dialog callbacks read the values when
            // the user submits, not when the link was tapped.
            String parentId = "";
            String liveId = "";
            String destUser = "";//目的用户
            String groupId = "";//组ID
            String destUsers = "";//目的用户名
            String commentId = "";//评论ID

            String id = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String newUrl = StringUtils.toUtf8(url);
                event.setEventType(2);
                EventBus.getDefault().post(event);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    int i= newUrl.split("[?]").length;
                    if (i<2) return true;
                    String path = newUrl.split("[?]")[0];
                    String[] parems = newUrl.split("[?]")[1].split("&");
                    for (int j = 0; j < parems.length; j++) {
                        String key = parems[j].split("=")[0].trim();
                        if (key.equals("parentId")) {
                            parentId = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("liveId")) {
                            liveId = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("destUser")) {
                            destUser = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("groupId")) {
                            groupId = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("destUsers")) {
                            destUsers = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("Commentid")) {
                            commentId = parems[j].split("=", -1)[1].trim();
                        } else if (key.equals("id")) {
                            id = parems[j].split("=", -1)[1].trim();
                        }else if (key.equals("score")) {
                            commentAvg = parems[j].split("=", -1)[1].trim();
                        }
                    }

                    if(!path.equals("sn://returnCourseScore") ){//返回评价啊不能禁止
                        if( mBaseActivity.mLoginUser.isObserverFlag()){
                            ToastUtil.showToast(mBaseActivity, R.string.observer_not_comment);
                            return true;
                        }
                    }
                   // The path picks the action; any other path does nothing beyond the parsing
                   // above.
                   if (path.equals("sn://MyComment")) {
                        startActivity(new Intent(mBaseActivity, MyCommentActivity.class)
                                .putExtra("commentId", commentId)
                                .putExtra("liveId", liveId));
                    }else if (path.equals("sn://addComment")) {
                        // The grade and text chosen in the dialog are posted as a top-level
                        // comment, using the ids parsed from this link.
                        final AddCommentDialog dialog = new AddCommentDialog(mBaseActivity);
                        dialog.setListener(new AddCommentDialog.OnClickListener() {

                            @Override
                            public void onSubmitClick(int grade, String content) {
                                addComment(TYPE_COMMENT, grade, content, parentId, liveId, destUser,
                                        groupId, destUsers);
                            }
                        });
                        dialog.showDialog();
                    } else if (path.equals("sn://replyComment")) {
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(
                                mBaseActivity);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {

                            @Override
                            public void onSendClick(String content) {
                                addComment(TYPE_REPLY_COMMENT, 0, content, parentId, liveId, destUser,
                                        groupId, destUsers);
                            }
                        });
                        //如果起到评论的人就是我的ID就可以删除并回复
                        if (mBaseActivity.mLoginUser.getUserId().equals(destUser)) {
                            // When destUser is the current user, a choice dialog comes first:
                            // delete removes the comment by id, and reply opens the reply dialog
                            // built above. Anyone else goes straight to the reply dialog.
                            final DeleteCommentDialog dialog = new DeleteCommentDialog(mBaseActivity);
                            dialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onDeleteClick() {
                                    deleteComment(id);
                                }

                                @Override
                                public void onReplyClick() {
                                    replyCommentDialog.show();
                                }
                            });
                            dialog.showDialog();
                        } else {
                            replyCommentDialog.show();
                        }
                    } else if (path.equals("sn://replyReply")) {//直接删除
                        //回复的回复，如果是我发的就能删除
                        if (mBaseActivity.mLoginUser.getUserId().equals(destUser)) {
                            // For the user's own reply, the reply button is relabelled as remove
                            // and calls deleteReply with the stored id and groupId. The delete
                            // button is relabelled as cancel and the cancel button is hidden.
                            final DeleteCommentDialog dialog = new DeleteCommentDialog(mBaseActivity);
                            dialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onDeleteClick() {

                                }

                                @Override
                                public void onReplyClick() {
                                    deleteReply(id, groupId);
                                }
                            });
                            dialog.showDialog();
                            dialog.setReplyText(R.string.remove_chat);
                            dialog.setDeleteText(R.string.remove_cancel);
                            dialog.setCancelBtnVisibility(false);
                        } else {
                            // A reply to someone else's reply opens a reply dialog whose hint text
                            // shows destUsers.
                            final ReplyCommentDialog dialog = new ReplyCommentDialog(mBaseActivity);
                            dialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {

                                @Override
                                public void onSendClick(String content) {
                                    addComment(TYPE_REPLY_REPLY, 0, content, parentId, liveId, destUser,
                                            groupId, destUsers);
                                }
                            });
                            dialog.show();
                            dialog.setHintText(destUsers);
                        }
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
        });
    }

    /**
     * 增加评论，回复评论,回复回复
     */
    private void addComment(final int type, int grade, String content, String parentId,
                            String liveId, String destUser, final String groupId, final String destUsers) {
        // The content is UTF-8 encoded before it is sent. destUsers is added only when destUser is
        // non-empty; the other keys are always sent, even when empty.
        content = StringUtils.encodeUtf8(content);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("grade", String.valueOf(grade));
        params.put("content", content);
        params.put("parentId", parentId);
        params.put("liveId", liveId);
        params.put("destUser", destUser);
        params.put("groupId", groupId);
        if (!TextUtils.isEmpty(destUser)) {
            params.put("destUsers", destUsers);
        }
        params.put("submitPlace", LocationSp.getInstance(mBaseActivity).getProvinceName("") + LocationSp.getInstance(mBaseActivity).getCityName(""));//提交地点
        // The hash covers liveId, a fixed string, the access token and "comment_addcomment",
        // joined in that order, so changing any part changes verify.
        params.put("verify", Md5Util.toMD5(liveId + "ZALMEREN" + mBaseActivity.mAccessToken + "comment_addcomment"));


        StringJsonObjectRequest<Long> request = new StringJsonObjectRequest<Long>(
                MyApplication.getInstance().getConfig().ADD_COMMENT,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Long>() {

                    @Override
                    public void onResponse(ObjectResult<Long> response) {
                        // Only a result accepted by defaultParser updates the page. A top comment
                        // passes the new id from the response to BackAddComment, while both reply
                        // kinds pass groupId so the page reloads that thread.
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            Long commentId = response.getData();
                            if (type == TYPE_COMMENT) {//评论//这里调用到js方法
                                // Ids are inserted into the JavaScript call without quotes, e.g.
                                // "javascript:BackAddComment(17)".
                                mCommentWv.loadUrl("javascript:BackAddComment(" + commentId + ")");
                            } else if (type == TYPE_REPLY_COMMENT) {//回复评论
                                mCommentWv.loadUrl("javascript:BackreplyComment(" + groupId + ")");
                            } else if (type == TYPE_REPLY_REPLY) {
                                mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            }
                            ToastUtil.showToast(mBaseActivity, "评价成功");
                        }
                    }

                }, Long.class, params);
        // The request only runs once the activity's queue picks it up; errors just show a network
        // toast.
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 删除评论
     */
    private void deleteComment(final String id) {
        // Sends only the token and the comment id. On success it calls the page's BackAddComment
        // and then DeleteComment with that same id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("id", id);

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().DELETE_COMMENT,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            //刷新
                            mCommentWv.loadUrl("javascript:BackAddComment(" + id + ")");
                            mCommentWv.loadUrl("javascript:DeleteComment(" + id + ")");
                        }
                    }

                }, Boolean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * 删除回复
     */
    private void deleteReply(final String id, final String groupId) {
        // Deletes one reply by id. groupId is not sent; it is kept only so the success callback
        // can reload that thread with BackreplyReply.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("id", id);

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(
                MyApplication.getInstance().getConfig().DELETE_ONE_REPLAY,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {

                    @Override
                    public void onResponse(ObjectResult<Boolean> response) {
                        if (Result.defaultParser(mBaseActivity, response, true)) {
                            //刷新
                            mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            ToastUtil.showToast(mBaseActivity, "回复删除成功");
                        }
                    }

                }, Boolean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (!createView)
            return;
        // The host must be a BaseActivity, and the arguments must hold "liveId"; mCurLiveId is
        // read only here.
        mBaseActivity = (BaseActivity) getActivity();
        mCurLiveId = getArguments().getString("liveId");
        initView();
        // The event is created before anything is posted, because the link handler reuses it.
        event = new RefreshCommentEvent();
        event.setEventType(1);
        EventBus.getDefault().post(event);
    }

    public void flush() {
         // Example: with token T, live L, user U and flag 1 the page is DISCUSS +
         // "?access_token=T&liveId=L&userId=U&AppPublic=1&appId=1&version=2".
         mCommentWv.loadUrl(MyApplication.getInstance().getConfig().DISCUSS + "?access_token=" + mBaseActivity.mAccessToken + "&liveId=" + mCurLiveId +
                "&userId=" + mBaseActivity.mLoginUser.getUserId() + "&AppPublic=" + mJoinCircleFlag + "&appId=1&version=2");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the page, so anything typed or scrolled on the page is reset.
        flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The page reloads at once, so mCommentWv must already exist; call this only after
     * onCreateView has built the view.
     */
    public void setJoinCircleFlag(int joinCircleFlag) {
        mJoinCircleFlag = joinCircleFlag;
        flush();
    }
}
