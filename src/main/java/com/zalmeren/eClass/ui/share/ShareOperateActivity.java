/*
 * Lets the user share one courseware item, passed in by intent extras, to one or more circle
 * columns picked through ShareCircleDialog. onCreate reads the extras, fills the form and fetches
 * the user's circles into mMyCircleList. The dialog reports picks to onRightClick, which first
 * loads a circle's columns into mItemList and then appends an encoded selection string to
 * mCircleList, shown by CirclesAdapter. doShare decodes those strings into comma-joined parameters
 * and posts them. goBack returns RESULT_OK with an isNeedRefresh flag, which is true only after a
 * successful share.
 */
package com.zalmeren.eClass.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.bean.MyCircleItem;
import com.zalmeren.eClass.bean.MyShareCircle;
import com.zalmeren.eClass.dialog.ShareCircleDialog;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.LectureTagActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareOperateActivity extends BaseActivity implements View.OnClickListener, ShareCircleDialog.OnClickListener,CirclesAdapter.CircleOpereateListener {

    /**
     * Request code for LectureTagActivity; onActivityResult reads results only for this code.
     */
    private static final int TAG_RESULT = 105;
    private TextView mTitle;
    private EditText mSourceNameEt;
    private EditText mAbstractEt;// 摘要
    private FlowLayout mTagFl;
    private LinearLayout mTagLl;
    /**
     * Keyword tags held as one string. StringUtils.splitString splits it for the FlowLayout, it is
     * sent unchanged as tagList, and the tag screen's result replaces it.
     */
    private String mKeywordTag = "";
    private Button mShareBtn; // 分享按钮
    private TextView mShareToTv; // 分享到标签
    private MyListView mShareCirclesMlv;
    private CirclesAdapter<String> mCirclesAdapter;
    /**
     * Becomes 0 when the intent carries no coursewareId extra.
     */
    private int mSourceId;
    private String mSourceName;
    private String mSourceExplain;
    /**
     * Circles from GET_MY_CIRCLE. Each mCircleList entry stores a position into this list, so
     * doShare reads the circle at whatever index that position now holds.
     */
    private List<MyShareCircle> mMyCircleList = new ArrayList<>();
    /**
     * Each entry has the form "icon&name&typeName&pos&childPos&typeId"; the adapter displays it
     * and doShare decodes it.
     */
    private List<String> mCircleList; // 要分享的学习圈
    /**
     * Columns of the circle most recently expanded in the dialog, indexed by the childPos that the
     * dialog reports.
     */
    private List<MyCircleItem> mItemList = new ArrayList<>();
    private ShareCircleDialog mDialog;
    /**
     * Together with mTypeList, these are parallel lists from the intent: index i pairs a circle id
     * with a column id. Either list may be null if its extra is absent.
     */
    private ArrayList<String> mCircleIdList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();
    /**
     * Character limits enforced by the two TextWatchers in setListener.
     */
    private static final int NAME_MAX_NUM = 64;
    private static final int ABSTRACT_MAX_NUM = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_operate);
        mSourceId = getIntent().getIntExtra("coursewareId", 0);
        mSourceName = getIntent().getStringExtra("coursewareName");
        mSourceExplain = getIntent().getStringExtra("sourceExplain");
        mKeywordTag = getIntent().getStringExtra("tagName");
        mCircleIdList = getIntent().getStringArrayListExtra("circleList");
        mTypeList = getIntent().getStringArrayListExtra("typeList");
        initView();
        // The circle list is fetched only here, so the dialog shows whatever has arrived by the
        // time it is opened.
        loadMyCircle();
    }

    @Override
    public void onBackPressed() {
        goBack(false);
        super.onBackPressed();
    }

    /**
     * Both the back button and the back key end here, so the caller gets RESULT_OK either way.
     * Only a successful share passes true.
     */
    private void goBack(boolean isNeedRefresh) {
        Intent intent = new Intent();
        intent.putExtra("isNeedRefresh", isNeedRefresh);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.share_documents));
        mSourceNameEt = (EditText) findViewById(R.id.et_share_source_name);
        mSourceNameEt.setText(mSourceName);
        // Moves the cursor to the end of the prefilled name; skipped when that name is empty.
        if (mSourceNameEt.getText().toString().length() > 0) {
            mSourceNameEt.setSelection(mSourceNameEt.getText().toString().length());
        }
        mAbstractEt = (EditText) findViewById(R.id.et_share_source_abstract);
        if (!TextUtils.isEmpty(mSourceExplain)) {
            mAbstractEt.setText(mSourceExplain);
        }
        mTagLl = (LinearLayout) findViewById(R.id.ll_tag);
        mTagFl = (FlowLayout) findViewById(R.id.fl_tag);
        if (!TextUtils.isEmpty(mKeywordTag)) {
            mTagFl.setTags(StringUtils.splitString(mKeywordTag), true);
        }
        mShareBtn = (Button) findViewById(R.id.btn_do_share);
        mShareToTv = (TextView) findViewById(R.id.tv_share_to);

        // Colours only the last character of the share_to string.
        String temp = getString(R.string.share_to);
        Spannable sp = new SpannableStringBuilder(temp);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources()
                .getColor(R.color.red_swipe_menu_bg_ff));
        sp.setSpan(span, temp.length() - 1, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(null, temp.length() - 1, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShareToTv.setText(sp);
        mShareCirclesMlv = (MyListView) findViewById(R.id.mlv_share_learning_circles);
        // The adapter is given this same list, so adding or removing entries and then calling
        // notifyDataSetChanged updates the view.
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<>(mContext, mCircleList);
        mShareCirclesMlv.setAdapter(mCirclesAdapter);
        // Created before setListener, which registers this activity as its listener.
        mDialog = new ShareCircleDialog(this);
        setListener();
    }

    private void setListener() {
        mDialog.setListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.fl_share_learning_circle).setOnClickListener(this);
        mTagLl.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCirclesAdapter.setCircleOpereateListener(this);

        mSourceNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the length exceeds NAME_MAX_NUM, deletes from just before the cursor to the
                // selection end and then reapplies the text. For example, typing a 65th character
                // at the end gives selectionStart 65, deletes range 64 to 65 and leaves 64
                // characters. The toast appears at most once every 3 seconds.
                selectionStart = mSourceNameEt.getSelectionStart();
                selectionEnd = mSourceNameEt.getSelectionEnd();
                if (temp.length() > NAME_MAX_NUM) {
                    long current = System.currentTimeMillis();
                    if (current - lastToast > 3 * 1000) {
                        ToastUtil.showToast(ShareOperateActivity.this, "超出字数限制!");
                        lastToast = current;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mSourceNameEt.setText(s);
                    mSourceNameEt.setSelection(tempSelection);
                }
            }
        });

        mAbstractEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same trimming as the name field, but capped at ABSTRACT_MAX_NUM (1024) and with
                // its own 3-second toast throttle.
                selectionStart = mAbstractEt.getSelectionStart();
                selectionEnd = mAbstractEt.getSelectionEnd();
                if (temp.length() > ABSTRACT_MAX_NUM) {
                    long current = System.currentTimeMillis();
                    if (current - lastToast > 3 * 1000) {
                        ToastUtil.showToast(ShareOperateActivity.this, "超出字数限制!");
                        lastToast = current;
                    }
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mAbstractEt.setText(editable);
                    mAbstractEt.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack(false);
                break;
            // The dialog is recreated only if it is missing, and it is given the current circle
            // list each time it opens.
            case R.id.fl_share_learning_circle:
                if (mDialog == null) {
                    mDialog = new ShareCircleDialog(this);
                    mDialog.setListener(this);
                }
                mDialog.setCircleContent(mMyCircleList);
                mDialog.show();
                break;
            case R.id.ll_tag:
                // LectureTagActivity receives the current keywords; onActivityResult reads back
                // its "keyword" extra.
                startActivityForResult(new Intent(this, LectureTagActivity.class)
                        .putExtra("lecturName", mSourceName).putExtra("keyword", mKeywordTag)
                        .putExtra("isSource", true), TAG_RESULT);
                break;
            case R.id.btn_do_share:
                doShare();
                break;
        }
    }

    private void doShare() {
        // Both checks return before any request is sent. Requiring at least one picked circle also
        // keeps the three substring calls below from receiving an empty string.
        if (mCircleList == null || mCircleList.size() == 0) {
            ToastUtil.showToast(mContext, getString(R.string.no_select_circle));
            return;
        }
        if (TextUtils.isEmpty(mSourceNameEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请输入资源名称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("sourceId", String.valueOf(mSourceId));
        params.put("sourceName", mSourceNameEt.getText().toString().trim());
        // sourceExplain is sent only when the abstract is non-empty.
        if (!TextUtils.isEmpty(mAbstractEt.getText())) {
            params.put("sourceExplain", String.valueOf(mAbstractEt.getText()));
        }
        String circleIdList = "";
        String typeList = "";
        String checkTypeList = "";
        // Fields are counted from the end of each entry, so an "&" inside the name does not shift
        // them. For example, "icon&Math&Notes&2&0&17" yields circle position 2 and column id 17.
        // That adds the id of mMyCircleList.get(2), "17" and its checkType to the three strings.
        for (int i = 0; i < mCircleList.size(); i++) {
            String[] parts = mCircleList.get(i).split("&");
            int pos = Integer.parseInt(parts[parts.length - 3]);
            int pos1 = Integer.parseInt(parts[parts.length - 2]);
            circleIdList = circleIdList + mMyCircleList.get(pos).getId() + ",";
            typeList = typeList + parts[parts.length - 1] + ",";
            checkTypeList = checkTypeList + mMyCircleList.get(pos).getCheckType() + ",";
        }
        // Strips the trailing comma, so picks with circle ids 5 and 8 send "5,8".
        params.put("circleList", String.valueOf(circleIdList.substring(0, circleIdList.length() - 1)));
        params.put("typeList", String.valueOf(typeList.substring(0, typeList.length() - 1)));
        if (!TextUtils.isEmpty(mKeywordTag)) {
            params.put("tagList", mKeywordTag);
        }
        params.put("checkType", checkTypeList.substring(0, checkTypeList.length() - 1));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().SHARE_SOURCE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.net_exception);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                // Result.defaultParser decides success; only then does the screen close with a
                // refresh request.
                if (Result.defaultParser(mContext, response, true)) {
                    ToastUtil.showToast(mContext, getString(R.string.share_success));
                    goBack(true);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    private void loadMyCircle() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The error listener does nothing, so a failed load leaves mMyCircleList as it was.
        StringJsonArrayRequest<MyShareCircle> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_MY_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new StringJsonArrayRequest.Listener<MyShareCircle>() {
            @Override
            public void onResponse(ArrayResult<MyShareCircle> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        // The contents are replaced rather than appended, so positions reported by
                        // the dialog index the latest list.
                        mMyCircleList.clear();
                        mMyCircleList.addAll(response.getData());
                    }
                }
            }
        }, MyShareCircle.class, params);
        addDefaultRequest(request);
    }

    /**
     * Fetches the columns of the circle at circlePos and hands them to the dialog. mItemList is
     * replaced each time, so a later childPos refers to the circle loaded last.
     */
    private void loadItems(int circlePos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mMyCircleList.get(circlePos).getId()));

        StringJsonArrayRequest<MyCircleItem> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_MY_ITEM,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, new StringJsonArrayRequest.Listener<MyCircleItem>() {
            @Override
            public void onResponse(ArrayResult<MyCircleItem> response) {
                if (Result.defaultParser(mContext, response, true)) {
                    if (response.getData() != null) {
                        mItemList.clear();
                        mItemList.addAll(response.getData());
                        mDialog.setItemContent(mItemList);
                    }
                }
            }
        }, MyCircleItem.class, params);
        addDefaultRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current tags unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == TAG_RESULT) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            mKeywordTag = bundle.getString("keyword");
            if (!TextUtils.isEmpty(mKeywordTag)) {
                mTagFl.setTags(StringUtils.splitString(mKeywordTag), true);
            } else {
                mTagFl.setTags(null, false);
            }
        }
    }

    @Override
    public void onFindCircleClick(int pos) {

    }

    /**
     * Removes a picked entry by its adapter position; mMyCircleList is left untouched.
     */
    @Override
    public void onDelete(int pos) {
        mCircleList.remove(pos);
        mCirclesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRightClick(int type, int pos, int childPos) {
        if (mDialog == null) {
            return;
        }
        if (type == 0) {
            loadItems(pos);
        } else if (type == 1) {
            String circleInfo = String.valueOf(mMyCircleList.get(pos).getId());
            String typeInfo = String.valueOf(mItemList.get(childPos).getId());
            // Rejects a pair that was already shared. The circle id and the column id must both
            // match at the same index i, for example "5" in mCircleIdList and "17" in mTypeList.
            if (mCircleIdList != null && mCircleIdList.size() > 0) {
                for (int i = 0; i < mCircleIdList.size(); i++) {
                    if (mCircleIdList.get(i).equals(circleInfo) && mTypeList.get(i).equals(typeInfo)) {
                        ToastUtil.showToast(mContext, "您的这个资源已经在该学习圈的该栏目分享过");
                        return;
                    }
                }
            }
            mDialog.dismiss();
            // Encodes the display text plus the positions and column id that doShare needs.
            // Identical strings are not added twice, so picking the same column again is ignored.
            String circleName = mMyCircleList.get(pos).getIcon() + "&" +
                    String.valueOf(mMyCircleList.get(pos).getName()) + "&" +
                    String.valueOf(mItemList.get(childPos).getTypeName()) + "&" +
                    pos + "&" + childPos + "&" + typeInfo;
            if (!mCircleList.contains(circleName)) {
                mCircleList.add(circleName);
                mCirclesAdapter.notifyDataSetChanged();
            }
        }
    }
}
