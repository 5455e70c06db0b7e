package com.zalmeren.eClass.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.sp.LocationSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.eClass.ui.home.view.AddCommentDialog;
import com.zalmeren.eClass.ui.home.view.DeleteCommentDialog;
import com.zalmeren.eClass.ui.home.view.ReplyCommentDialog;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareSourceDetailActivity extends BaseActivity {
    /**
     * Filled only by a successful loadSourceContent response; until then it is null, and the
     * browse button's listener reads it.
     */
    private ShareSource mShareSource;
    /**
     * Taken from the "sourceId" intent extra, or -1 when it is absent; it is sent both in the
     * comment page URL and in the content and visit-count requests.
     */
    private int mSourceId;
    /**
     * The share time shown on screen comes from the "shareTime" intent extra (0 if absent), not
     * from the server response.
     */
    private long mShareTime;
    private TextView mSourceNameTv;
    private TextView mSourceOwnerTv;
    private TextView mSourceShareTimeTv;
    private TextView mSourceClickCountTv;
    private TextView mSourceSummaryTv;
    private TextView mSourceCategoryTv;
    private FlowLayout mSourceTagsLayout;
    private ImageView mSourceTypeIv;
    private TextView mFileNameTv;
    private TextView mFileCreatetimeTv;
    private RelativeLayout mAttachmentLayout;
    private WebView mCommentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_source_detail);
        // These extras must be read before initView and loadSourceContent, because both the
        // request and the comment URL use mSourceId.
        mSourceId = getIntent().getIntExtra("sourceId", -1);
        mShareTime = getIntent().getLongExtra("shareTime", 0);
        initView();
        loadSourceContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is rebuilt on each resume, with caching turned off in initView, so comments are
        // fresh after returning from MySourceCommentActivity or the preview screen.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().SOURCE_DISCUSS
                + "?sourceId=" + mSourceId + "&userId=" + mLoginUser.getUserId() + "&appId=1");

    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText(R.string.source_detail);
        LinearLayout imgBtnLeft = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgBtnLeft.setVisibility(View.VISIBLE);


        // The views bound here are only filled by showData after the content request succeeds.
        mSourceNameTv = (TextView) findViewById(R.id.tv_source_name);
        mSourceOwnerTv = (TextView) findViewById(R.id.tv_source_owner);
        mSourceShareTimeTv = (TextView) findViewById(R.id.tv_source_share_time);
        mSourceClickCountTv = (TextView) findViewById(R.id.tv_source_click_count);
        mSourceSummaryTv = (TextView) findViewById(R.id.tv_source_summary);
        mSourceCategoryTv = (TextView) findViewById(R.id.tv_source_category);
        mSourceTagsLayout = (FlowLayout) findViewById(R.id.fl_tag_name);
        mSourceTypeIv = (ImageView) findViewById(R.id.iv_source_type);
        mFileNameTv = (TextView) findViewById(R.id.tv_file_name);
        mFileCreatetimeTv = (TextView) findViewById(R.id.tv_file_createtime);
        mAttachmentLayout = (RelativeLayout) findViewById(R.id.source_attachment_rl);
        findViewById(R.id.browse_source_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the loaded resource as a one-item courseware list so the document preview
                // screen can open it, with its listener turned off through "isNeedListener".
                CloudCourseware courseware = new CloudCourseware();
                courseware.setName(mShareSource.getName());
                courseware.setSourceId(mShareSource.getId());
                courseware.setType(mShareSource.getType());
                courseware.setPage(mShareSource.getPage());
                courseware.setPublishurl(mShareSource.getPublishUrl());
                courseware.setSourceurl(mShareSource.getSourceUrl());
                courseware.setOriSize(mShareSource.getOriSize());
                ArrayList<CloudCourseware> coursewares = new ArrayList<>();
                coursewares.add(courseware);
                Bundle bundle = new Bundle();
                bundle.putSerializable("coursewares", coursewares);
                bundle.putBoolean("isNeedListener", false);
                startActivity(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle));
            }
        });

        mCommentWv = (WebView) findViewById(R.id.wv_source_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        // JavaScript must be on for the comment page, which also receives the Back*, DeleteComment
        // and related calls made after each request.
        webSettings.setJavaScriptEnabled(true);
        mCommentWv.setWebViewClient(new WebViewClient() {
            // Parameters of the last sn:// callback; kept across calls
            String parentId = "", sourceId = "", destUser = "", groupId = "", destUsers = "";
            // commentId is taken from the key "Commentid", matched case-sensitively, and id from
            // the key "id"; like the fields above, each keeps its last value until a later URL
            // sets it again.
            String commentId = "";
            String id = "";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true at every exit means the WebView never loads any URL the page
                // navigates to; each one is read only as a command.
                String newUrl = StringUtils.toUtf8(url);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    // A URL with no "?" has no parameters and is dropped without any action.
                    String[] strings = newUrl.split("[?]");
                    if (strings.length < 2)
                        return true;
                    String[] params = strings[1].split("&");
                    for (int i = 0; i < params.length; i++) {
                        String key = params[i].split("=")[0].trim();
                        if (key.equals("parentId"))
                            parentId = params[i].split("=", -1)[1].trim();
                        else if (key.equals("sourceId"))
                            sourceId = params[i].split("=", -1)[1].trim();
                        else if (key.equals("destUser"))
                            destUser = params[i].split("=", -1)[1].trim();
                        else if (key.equals("groupId"))
                            groupId = params[i].split("=", -1)[1].trim();
                        else if (key.equals("destUsers"))
                            destUsers = params[i].split("=", -1)[1].trim();
                        else if (key.equals("Commentid"))
                            commentId = params[i].split("=", -1)[1].trim();
                        else if (key.equals("id"))
                            id = params[i].split("=", -1)[1].trim();


                    }
                    // The part before "?" chooses the action by an exact string match, and any
                    // other scheme or name does nothing.
                    String sn_method_name = strings[0];
                    if (sn_method_name.equals("sn://MyComment")) {
                        // Opens the native comment screen with the commentId and sourceId from the
                        // current URL.
                        Intent intent = new Intent(ShareSourceDetailActivity.this, MySourceCommentActivity.class);
                        intent.putExtra("commentId", commentId);
                        intent.putExtra("sourceId", sourceId);
                        startActivity(intent);

                    } else if (sn_method_name.equals("sn://addComment")) {
                        AddCommentDialog dialog = new AddCommentDialog(ShareSourceDetailActivity.this);
                        dialog.setListener(new AddCommentDialog.OnClickListener() {
                            @Override
                            public void onSubmitClick(int grade, String content) {
                                addComment(1, grade, content, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        dialog.showDialog();
                    } else if (sn_method_name.equals("sn://replyComment")) {
                        // Type 2 marks a reply to a top-level comment; the dialog is built first
                        // so that both branches below can show it.
                        final ReplyCommentDialog replyCommentDialog = new ReplyCommentDialog(ShareSourceDetailActivity.this);
                        replyCommentDialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                            @Override
                            public void onSendClick(String content) {
                                addComment(2, 0, content, parentId, sourceId, destUser, groupId, destUsers);
                            }
                        });
                        // When the logged-in user is destUser, a choice dialog comes first,
                        // offering to delete the comment by id or to reply; other users go
                        // straight to the reply dialog.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog commentDialog = new DeleteCommentDialog(ShareSourceDetailActivity.this);
                            commentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onDeleteClick() {
                                    deleteComment(id);
                                }

                                @Override
                                public void onReplyClick() {
                                    replyCommentDialog.show();
                                }
                            });
                            commentDialog.showDialog();
                        } else {
                            replyCommentDialog.show();
                        }

                    } else if (sn_method_name.equals("sn://replyReply")) {


                        // For the user's own reply, the dialog's reply button is relabelled with
                        // remove_chat and runs deleteReply, the delete button is relabelled with
                        // remove_cancel and does nothing, and the cancel button is hidden.
                        if (mLoginUser.getUserId().equals(destUser)) {
                            DeleteCommentDialog commentDialog = new DeleteCommentDialog(ShareSourceDetailActivity.this);
                            commentDialog.setListener(new DeleteCommentDialog.OnClickListener() {
                                @Override
                                public void onDeleteClick() {

                                }

                                @Override
                                public void onReplyClick() {
                                    deleteReply(id, groupId);
                                }
                            });
                            commentDialog.showDialog();
                            // The labels and visibility are changed after showDialog has been
                            // called.
                            commentDialog.setReplyText(R.string.remove_chat);
                            commentDialog.setDeleteText(R.string.remove_cancel);
                            commentDialog.setCancelBtnVisibility(false);

                        } else {
                            // Type 3 marks a reply to a reply, and the hint text is set from
                            // destUsers after the dialog is shown.
                            final ReplyCommentDialog dialog = new ReplyCommentDialog(ShareSourceDetailActivity.this);
                            dialog.setReplyCommentDialogListener(new ReplyCommentDialog.ReplyCommentDialogListener() {
                                @Override
                                public void onSendClick(String content) {
                                    addComment(3, 0, content, parentId, sourceId, destUser, groupId, destUsers);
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

    private void loadSourceContent() {
        Map<String, String> params = new HashMap<>();
        // The token and the numeric id are the only parameters sent.
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));
        addDefaultRequest(new StringJsonObjectRequest<ShareSource>(MyApplication.getInstance().getConfig().GET_SOURCE_CONTENT,
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<ShareSource>() {
            @Override
            public void onResponse(ObjectResult<ShareSource> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    mShareSource = response.getData();
                    // showData runs before the visit count is bumped, so the count on screen is
                    // the value from before this visit; a failed request only shows the network
                    // error toast and never sends the update.
                    showData(mShareSource);
                    updateSourceVisitNum();
                }
            }
        }, ShareSource.class, params));
    }

    private void showData(ShareSource shareSource) {
        // A successful response with no data leaves every view empty and the attachment layout
        // hidden.
        if (shareSource == null)
            return;
        mSourceNameTv.setText(StringUtils.getFileNameNoPostFix(shareSource.getName(),
                shareSource.getPostfix(), shareSource.getSourceUrl()));
        mSourceOwnerTv.setText(shareSource.getUserName());
        mSourceShareTimeTv.setText(TimeUtils.s_long_2_str(mShareTime));
        mSourceCategoryTv.setText(shareSource.getTypeName());
        mSourceClickCountTv.setText(String.valueOf(shareSource.getVisitNum()));
        String desc = "";
        if (!TextUtils.isEmpty(shareSource.getSourceExplain())) {
            // The text always starts with the same three-character label, which the span below
            // colours gray over offsets 0 to 3, with or without an explanation.
            desc = "摘要：" + shareSource.getSourceExplain();
        } else {
            desc = "摘要：";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.gray_text_color_89));
        builder.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSourceSummaryTv.setText(builder);
        mSourceTagsLayout.setTags(StringUtils.splitString(shareSource.getTagName()), false);
        mSourceTagsLayout.setSingleLine();
        // Types 1 to 9 each pick an icon; any other value leaves the image set in the layout.
        if (shareSource.getType() == 1) {// jpg
            mSourceTypeIv.setImageResource(R.drawable.cloud_jpg);
        } else if (shareSource.getType() == 2) {// mp4
            mSourceTypeIv.setImageResource(R.drawable.cloud_mp4);
        } else if (shareSource.getType() == 3) {// ppt
            mSourceTypeIv.setImageResource(R.drawable.cloud_ppt);
        } else if (shareSource.getType() == 4) {// doc
            mSourceTypeIv.setImageResource(R.drawable.cloud_doc);
        } else if (shareSource.getType() == 5) {// pdf
            mSourceTypeIv.setImageResource(R.drawable.cloud_pdf);
        } else if (shareSource.getType() == 6) {//音频
            mSourceTypeIv.setImageResource(R.drawable.cloud_mp3);
        } else if (shareSource.getType() == 7) {// 压缩文件
            mSourceTypeIv.setImageResource(R.drawable.cloud_zip);
        } else if (shareSource.getType() == 8) {// 文件夹
            mSourceTypeIv.setImageResource(R.drawable.cloud_folder);
        } else if (shareSource.getType() == 9) {// 其他
            mSourceTypeIv.setImageResource(R.drawable.cloud_other);
        }
        // The attachment row uses the same name rule as the title, with its own createtime.
        mFileNameTv.setText(StringUtils.getFileNameNoPostFix(shareSource.getName(),
                shareSource.getPostfix(), shareSource.getSourceUrl()));
        mFileCreatetimeTv.setText(TimeUtils.s_long_2_str(shareSource.getCreatetime()));
        // The attachment section is shown only after the data is bound.
        mAttachmentLayout.setVisibility(View.VISIBLE);
    }

    private void updateSourceVisitNum() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().UPDATE_SOURCE_VISIT_NUM,
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // Only the parser's handling of the response runs; the count on screen is not
                // refreshed from this result.
                Result.defaultParser(mContext, response, false);
            }
        }, Integer.class, params));
    }

    /**
     * type picks the page callback run on success: 1 for a new comment, 2 for a reply to a
     * comment, 3 for a reply to a reply. grade is nonzero only from the add dialog, and type and
     * groupId are final because the response listener uses them.
     */
    private void addComment(final int type, int grade, String content, String parentId, String sourceId, String destUser, final String groupId, String destUsers) {
        // Only the content is encoded here, before it goes into the parameters; the ids are sent
        // exactly as parsed from the URL.
        content = StringUtils.encodeUtf8(content);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("grade", String.valueOf(grade));
        params.put("content", content);
        params.put("parentId", parentId);
        params.put("sourceId", sourceId);
        params.put("destUser", destUser);
        params.put("groupId", groupId);
        // destUsers is added only when destUser is non-empty.
        if (!TextUtils.isEmpty(destUser))
            params.put("destUsers", destUsers);
        // The submit place is the province name and the city name from LocationSp joined with no
        // separator.
        params.put("submitPlace", LocationSp.getInstance(this).getProvinceName("") + LocationSp.getInstance(this).getCityName(""));
        addDefaultRequest(new StringJsonObjectRequest<Long>(MyApplication.getInstance().getConfig().SOURCE_INSERT_COMMENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Long>() {
            @Override
            public void onResponse(ObjectResult<Long> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    // For a new comment the page gets the id returned by the server; replies pass
                    // groupId instead, so the page can refresh that reply group.
                    Long id = response.getData();
                    if (type == 1) {
                        mCommentWv.loadUrl("javascript:BackAddComment(" + id + ")");
                    } else if (type == 2) {
                        mCommentWv.loadUrl("javascript:BackreplyComment(" + toJsNumber(groupId) + ")");
                    } else if (type == 3) {
                        mCommentWv.loadUrl("javascript:BackreplyReply(" + toJsNumber(groupId) + ")");
                    }
                    // The same success toast is shown for all three comment types.
                    ToastUtil.showToast(ShareSourceDetailActivity.this, "评价成功");
                }
            }
        }, Long.class, params));
    }

    private void deleteComment(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().SOURCE_DELETE_COMMENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    // On success the page gets two calls in order, BackAddComment and then
                    // DeleteComment, each with the same numeric id.
                    mCommentWv.loadUrl("javascript:BackAddComment(" + toJsNumber(id) + ")");
                    mCommentWv.loadUrl("javascript:DeleteComment(" + toJsNumber(id) + ")");
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Sends only the reply's id; groupId is used only to refresh that group in the page after the
     * delete succeeds.
     */
    private void deleteReply(final String id, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", id);
        addDefaultRequest(new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().SOURCE_DELETE_ONE_REPLAY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    // A non-numeric groupId becomes an empty argument, so the page receives
                    // BackreplyReply().
                    mCommentWv.loadUrl("javascript:BackreplyReply(" + toJsNumber(groupId) + ")");
                    ToastUtil.showToast(ShareSourceDetailActivity.this, "回复删除成功");
                }
            }
        }, Boolean.class, params));
    }

    /**
     * Turns an id string into a JavaScript argument by parsing it as a long: " 42 " becomes "42",
     * while null, "4a" or a value outside the long range becomes "". Only digits with an optional
     * sign can reach the loadUrl script text.
     */
    private static String toJsNumber(String value) {
        if (value == null) {
            return "";
        }
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
