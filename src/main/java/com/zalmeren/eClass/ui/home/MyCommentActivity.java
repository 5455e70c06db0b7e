package com.zalmeren.eClass.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.LocationSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.eClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLeftLl;
    private Button mDeleteBtn;
    private TextView mActionbarTitleTv;
    private WebView mCommentWv;
    /**
     * Comment id from the launching intent, set in onCreate after initView; the action-bar delete
     * button removes this comment.
     */
    private String mCommentId;

    /**
     * Binds the action bar and configures the WebView. It must run before onCreate loads the page,
     * so the client below already intercepts the first link tap.
     */
    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mDeleteBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDeleteBtn.setText(getString(R.string.delete_comment));
        mDeleteBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.my_comment);

        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // No-cache mode together with clearCache(true) makes each load fetch the page from the
        // server. JavaScript stays enabled because the success callbacks call page functions
        // through javascript: URLs.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        mCommentWv.clearCache(true);
        //设置跳转的url
        mCommentWv.setWebViewClient(new WebViewClient() {

            //回复评价需要
            String parentId = "";
            // These values are fields of the client object, not locals of one call. Each
            // intercepted URL overwrites only the names it carries, so a value from an earlier tap
            // remains when a later URL omits that parameter. The dialog callbacks read the fields
            // when the user acts, not when the dialog opens.
            String liveId = "";
            String destUser = "";//被回复消息的UserId
            String groupId = "";//整个评论的groupId

            // Passed to addComment, and used as the hint text of the reply box in the replyReply
            // branch.
            String destUsers = "";

            String id = "";//删除回复需要
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    // A URL with no '?' carries no parameters and is dropped without any action.
                    if (newUrl.split("[?]").length < 2)
                        return true;
                    String method = newUrl.split("[?]")[0];
                    String[] params = newUrl.split("[?]")[1].split("&");
                    for (int i = 0; i < params.length; i++) {
                        String name = params[i].split("=")[0].trim();
                        if (name.equals("parentId")) {
                            // The -1 limit keeps a trailing empty string, so "parentId=" splits
                            // into ["parentId", ""] and the value becomes empty. With the default
                            // limit the array would have only one element.
                            parentId = params[i].split("=", -1)[1].trim();
                        } else if (name.equals("liveId")) {
                            liveId = params[i].split("=", -1)[1].trim();
                        } else if (name.equals("destUser")) {
                            destUser = params[i].split("=", -1)[1].trim();
                        } else if (name.equals("groupId")) {
                            groupId = params[i].split("=", -1)[1].trim();
                        } else if (name.equals("destUsers")) {
                            destUsers = params[i].split("=", -1)[1].trim();
                        } else if (name.equals("id")) {
                            id = params[i].split("=", -1)[1].trim();
                        }
                    }
                    // For a top-level comment owned by the current user (destUser), a choice
                    // dialog offers reply or delete; any other user gets the reply box straight
                    // away. Replies sent from here use comment type 2.
                    if (method.equals("sn://replyComment")) {

                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MyCommentActivity.this);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                addComment(2, 0, content, parentId, liveId, destUser, groupId, destUsers);
                            }
                        });

                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MyCommentActivity.this);
                            deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onReplyClick() {
                                    replyCommentDialog.show();
                                }

                                @Override
                                public void onDeleteClick() {
                                    // Uses the id taken from the URL; on success deleteComment
                                    // closes this screen.
                                    deleteComment(id);
                                }
                            });
                            deleteCommentDialog.showDialog();
                        } else {
                            replyCommentDialog.show();
                        }
                    } else if (method.equals("sn://replyReply")) {
                        // For a reply owned by the current user, the same choice dialog is reused
                        // with its reply button relabelled and its cancel button hidden. Its reply
                        // button deletes the reply, and its delete button does nothing. Other
                        // users get the reply box with comment type 3.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MyCommentActivity.this);
                            deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onReplyClick() {
                                    deleteReply(id, groupId);
                                }

                                @Override
                                public void onDeleteClick() {

                                }
                            });
                            deleteCommentDialog.showDialog();
                            // The labels are changed after showDialog, so they apply to the dialog
                            // already on screen.
                            deleteCommentDialog.setReplyText(R.string.remove_chat);
                            deleteCommentDialog.setDeleteText(R.string.remove_cancel);
                            deleteCommentDialog.setCancelBtnVisibility(false);
                        } else {
                            final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MyCommentActivity.this);
                            replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    addComment(3, 0, content, parentId, liveId, destUser, groupId, destUsers);
                                }
                            });
                            replyCommentDialog.show();
                            // The hint is the destUsers value from the URL, set after the box is
                            // shown.
                            replyCommentDialog.setHintText(destUsers);
                        }

                    }
                }
                return true;
            }
        });
    }

    /**
     * Posts a new comment or reply. commentType picks the page function run on success: 1 calls
     * BackAddComment with the new id, 2 calls BackreplyComment with groupId, and 3 calls
     * BackreplyReply with groupId. Any other value only shows the toast. score is sent as grade,
     * and the callers in this class always pass 0.
     */
    private void addComment(final int commentType, int score, String content, String parentId, String liveId, String destUser, final String groupId, String destUsers) {

        // Only the content is encoded; the other parameters go into the map as they arrived.
        content = StringUtils.encodeUtf8(content);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("grade", String.valueOf(score));
        params.put("content", content);
        params.put("parentId", parentId);
        params.put("liveId", liveId);
        params.put("destUser", destUser);
        params.put("groupId", groupId);
        // The check is on destUser, not destUsers, so destUsers is sent only when a target user is
        // known.
        if(!TextUtils.isEmpty(destUser)) {
            params.put("destUsers", destUsers);
        }
        // submitPlace joins the province and city names from LocationSp with no separator between
        // them.
        params.put("submitPlace", LocationSp.getInstance(mContext).getProvinceName("") + LocationSp.getInstance(mContext).getCityName(""));
        // verify is the MD5 of liveId, the fixed text ZALMEREN, the access token and
        // comment_addcomment, joined in that order. For liveId 42 and token t, the hashed input is
        // 42ZALMERENtcomment_addcomment.
        String md5One = liveId + "ZALMEREN" + mAccessToken + "comment_addcomment";
        String md5Two = Md5Util.toMD5(md5One);
        params.put("verify", md5Two);

        StringJsonObjectRequest<Long> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_COMMENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Long>() {
                    @Override
                    public void onResponse(ObjectResult<Long> result) {
                        // The page is refreshed and the toast shown only when Result.defaultParser
                        // accepts the result.
                        if (Result.defaultParser(mContext, result, true)) {
                            Long commentId = result.getData();

                            if (commentType == 1) {

                                // The id goes into the script unquoted, so commentId 88 runs
                                // BackAddComment(88) as a numeric literal.
                                mCommentWv.loadUrl("javascript:BackAddComment(" + commentId + ")");
                            } else if (commentType == 2) {

                                // groupId is also inserted unquoted; groupId 17 runs
                                // BackreplyComment(17).
                                mCommentWv.loadUrl("javascript:BackreplyComment(" + groupId + ")");
                            } else if (commentType == 3) {

                                mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            }
                            ToastUtil.showToast(mContext, "评价成功");
                        }
                    }
                }, Long.class,
                params);

        addDefaultRequest(request);

    }

    /**
     * Deletes a whole comment by id. It is called by the action-bar button with mCommentId and by
     * the comment dialog with the URL's id. On success the activity closes rather than refreshing
     * the page.
     */
    private void deleteComment(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_COMMENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            finish();
                            ToastUtil.showToast(mContext, "评论删除成功");
                        }
                    }
                }, Boolean.class,
                params);

        addDefaultRequest(request);
    }

    /**
     * Deletes one reply and, on success, runs BackreplyReply(groupId) so the page redraws that
     * thread while the screen stays open.
     */
    private void deleteReply(String id, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_ONE_REPLAY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            mCommentWv.loadUrl("javascript:BackreplyReply(" + groupId + ")");
                            ToastUtil.showToast(mContext, "回复删除成功");
                        }
                    }
                }, Boolean.class,
                params);

        addDefaultRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_my_comment);

        initView();

        // A missing extra gives null, and string concatenation then writes the text "null" into
        // the page URL.
        mCommentId = getIntent().getStringExtra("commentId");
        String liveId = getIntent().getStringExtra("liveId");

        // appId is fixed at 1, and the CommentId parameter name starts with a capital C.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().MYDISCUSS
                + "?CommentId=" + mCommentId + "&liveId=" + liveId + "&userId=" + mLoginUser.getUserId() + "&appId=1");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            // Deletes the intent's comment at once, with no confirmation dialog.
            case R.id.btn_actionbar_right:
                deleteComment(mCommentId);
                break;
        }
    }
}
