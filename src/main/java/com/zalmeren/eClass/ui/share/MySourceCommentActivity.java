package com.zalmeren.eClass.ui.share;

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
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class MySourceCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView mActionbarTitleTv;
    private LinearLayout mBackLeftLl;
    private WebView mCommentWv;
    private Button mDeleteBtn;
    /**
     * Comment id from the launching intent. It goes into the page URL and is what the action-bar
     * delete button removes.
     */
    private String mCommentId;

    /**
     * commentPattern picks the page callback after a successful post. 1 passes the new comment's
     * id to BackAddComment, 2 refreshes a comment group and 3 refreshes a reply group; any other
     * value only shows the toast. destUsers is sent only when destUser is non-empty. For example,
     * pattern 2 with groupId "17" loads javascript:BackreplyComment(17).
     */
    private void addComment(final int commentPattern, int grade, String comment, String parentId, String sourceId, String destUser, final String groupId, String nameUser) {
        comment = StringUtils.encodeUtf8(comment);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("grade", String.valueOf(grade));
        map.put("content", comment);
        map.put("parentId", parentId);
        map.put("sourceId", sourceId);
        map.put("destUser", destUser);
        map.put("groupId", groupId);
        if (!TextUtils.isEmpty(destUser)) {
            map.put("destUsers", nameUser);
        }
        // The submission place is the stored province name followed directly by the city name,
        // with no separator between them.
        map.put("submitPlace", LocationSp.getInstance(mContext).getProvinceName("") + LocationSp.getInstance(mContext).getCityName(""));
        StringJsonObjectRequest<Long> stringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SOURCE_INSERT_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Long>() {
            @Override
            public void onResponse(ObjectResult<Long> rs) {
                boolean available = Result.defaultParser(mContext, rs, true);
                if (available) {
                    Long aLong = rs.getData();
                    if (commentPattern == 1) {
                        //评论评一次
                        mCommentWv.loadUrl("javascript:BackAddComment(" + aLong + ")");
                    } else if (commentPattern == 2) {
                        //评论完则刷新一次评论
                        callGroupScript("BackreplyComment", groupId);
                    } else if (commentPattern == 3) {
                        callGroupScript("BackreplyReply", groupId);
                    }
                    ToastUtil.showToast(mContext, "评价成功");
                }
            }
        }, Long.class, map);
        addDefaultRequest(stringJsonObjectRequest);
    }

    /**
     * Parses groupId as a long before splicing it into the JavaScript call, so only a number
     * reaches the page. A null id (the NullPointerException from trim) or a non-numeric id makes
     * it return without calling anything. For example, " 42 " trims to 42 and loads
     * javascript:BackreplyReply(42).
     */
    private void callGroupScript(String function, String groupId) {
        long group;
        try {
            group = Long.parseLong(groupId.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        mCommentWv.loadUrl("javascript:" + function + "(" + group + ")");
    }

    /**
     * Deletes a comment by id. It is used by both the action-bar button and the in-page delete
     * action. On success the activity finishes, because the page it shows was built around that
     * comment.
     */
    private void deleteComment(String id) {
        Map<String, String> map = new HashMap();
        map.put("access_token", mAccessToken);
        map.put("id", id);
        StringJsonObjectRequest<Boolean> stringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SOURCE_DELETE_COMMENT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> rs) {
                boolean available = Result.defaultParser(mContext, rs, true);
                if (available) {
                    finish();
                    ToastUtil.showToast(mContext, "评论删除成功");
                }
            }
        }, Boolean.class, map);
        addDefaultRequest(stringJsonObjectRequest);
    }

    /**
     * Deletes a single reply. Unlike deleteComment it keeps the screen open and refreshes only the
     * affected reply group in the page.
     */
    private void deleteReply(String id, final String groupId) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("id", id);
        StringJsonObjectRequest<Boolean> stringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SOURCE_DELETE_ONE_REPLAY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> rs) {
                boolean available = Result.defaultParser(mContext, rs, true);
                if (available) {
                    callGroupScript("BackreplyReply", groupId);
                    ToastUtil.showToast(mContext, "回复删除成功");
                }
            }
        }, Boolean.class, map);
        addDefaultRequest(stringJsonObjectRequest);
    }

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);

        mDeleteBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mDeleteBtn.setText(getString(R.string.delete_comment));
        mDeleteBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setOnClickListener(this);

        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.my_comment);

        // JavaScript must be enabled for the javascript: callbacks that addComment and deleteReply
        // load. Disabling the cache and clearing it makes each load fetch the page again.
        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // 清除浏览器的缓存
        mCommentWv.clearCache(true);

        // These fields keep the last parsed value of each query parameter between taps. A link
        // that omits a parameter therefore reuses the value from the previous link.
        mCommentWv.setWebViewClient(new WebViewClient() {
            String parentId = "";
            String sourceId = "";
            String destUser = "";
            String groupId = "";
            String destUsers = "";
            String id = "";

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
                // An empty URL, or one without a query part, is swallowed. Returning true stops
                // the WebView from navigating to it.
                if (TextUtils.isEmpty(newUrl)) {
                    return true;
                }
                if (newUrl.split("[?]").length < 2) {
                    return true;
                }
                String protocol = newUrl.split("[?]")[0];
                String[] param = newUrl.split("[?]")[1].split("&");
                int l = param.length;
                for (int i = 0; i < l; i++) {
                    // Unknown keys are ignored. Values are split with limit -1, so "destUser="
                    // keeps an empty trailing value and sets an empty string.
                    String key = param[i].split("=")[0].trim();
                    if (key.equals("parentId")) {
                        parentId = param[i].split("=", -1)[1].trim();
                    } else if (key.equals("sourceId")) {
                        sourceId = param[i].split("=", -1)[1].trim();
                    } else if (key.equals("destUser")) {
                        destUser = param[i].split("=", -1)[1].trim();
                    } else if (key.equals("groupId")) {
                        groupId = param[i].split("=", -1)[1].trim();
                    } else if (key.equals("destUsers")) {
                        destUsers = param[i].split("=", -1)[1].trim();
                    } else if (key.equals("id")) {
                        id = param[i].split("=", -1)[1].trim();
                    }
                }
                // The reply dialog is always built, sending pattern 2. When the tapped comment's
                // destUser is the logged-in user, an action dialog first offers delete or reply.
                // Otherwise the reply dialog opens directly.
                if (protocol.equals("sn://replyComment")) {
                    //点击回复
                    final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(MySourceCommentActivity.this);
                    replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                        @Override
                        public void onSendClick(String comment) {
                            addComment(2, 0, comment, parentId, sourceId, destUser, groupId, destUsers);
                        }
                    });
                    if (mLoginUser.getUserId().equals(destUser)) {
                        //点击自己的评论，显示操作面板
                        DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(MySourceCommentActivity.this);
                        deleteCommentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                            @Override
                            public void onDeleteClick() {
                                // Deletes by the id parsed from the tapped link, not by
                                // mCommentId.
                                deleteComment(id);
                            }

                            @Override
                            public void onReplyClick() {
                                replyCommentDialog.show();
                            }
                        });
                        deleteCommentDialog.showDialog();
                    } else {
                        replyCommentDialog.show();
                    }
                } else if (protocol.equals("sn://replyReply")) {
                    //点击回复
                    if (mLoginUser.getUserId().equals(destUser)) {
                        //点击自己的回复，显示删除对话框
                        DeleteCommentDialog deleteReplyDialog = new DeleteCommentDialog(MySourceCommentActivity.this);
                        // For the user's own reply, the dialog's reply slot is wired to
                        // deleteReply. The delete slot does nothing, and the slot labels are
                        // replaced and the cancel button hidden once it is shown.
                        deleteReplyDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                            @Override
                            public void onDeleteClick() {
                            }

                            @Override
                            public void onReplyClick() {
                                //删除回复
                                deleteReply(id, groupId);
                            }
                        });
                        deleteReplyDialog.showDialog();
                        deleteReplyDialog.setReplyText(R.string.remove_chat);
                        deleteReplyDialog.setDeleteText(R.string.remove_cancel);
                        deleteReplyDialog.setCancelBtnVisibility(false);
                    } else {
                        // Replies to someone else's reply post with pattern 3. The dialog hint is
                        // set from the destUsers value parsed from the link.
                        final ReplyCommentDialog replyReplyDialog = new ReplyCommentDialog(MySourceCommentActivity.this);
                        replyReplyDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String comment) {
                                addComment(3, 0, comment, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        replyReplyDialog.show();
                        replyReplyDialog.setHintText(destUsers);
                    }
                }
                // Every URL is consumed here, so the WebView never navigates away from the comment
                // page when a link is tapped.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Removes the comment this screen was opened with, using the same success path as
                // the in-page delete.
                deleteComment(mCommentId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        // initView runs before the page loads, so JavaScript and the link interceptor are already
        // in place when the page starts.
        initView();

        mCommentId = getIntent().getStringExtra("commentId");
        String sourceId = getIntent().getStringExtra("sourceId");
        // For example, with comment id 12 and source id 34, the URL gets
        // "?CommentId=12&sourceId=34&userId=" plus the login user's id and "&appId=1" appended.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().SOURCE_MYDISCUSS + "?CommentId=" + mCommentId + "&sourceId=" + sourceId + "&userId=" + mLoginUser.getUserId() + "&appId=1");
    }


}
