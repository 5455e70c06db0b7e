/*
 * After a circle is saved, lets the user either publish it as a first-level circle or link it
 * under a parent circle. The two image buttons switch mClassType and enable or disable the
 * parent-name field. Typing in that field searches circles by name and lists the matches below it,
 * and tapping a match fills the field. The publish button sends either a publish request or an
 * associate request by parent name. On success it opens CreateCircleSuccessActivity with the
 * circle's type, id, name and icon, and then closes. A touch on the root layout hides the list and
 * the keyboard.
 */
package com.zalmeren.eClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CirclesAdapter;
import com.zalmeren.eClass.bean.CircleClassInfo;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建学习圈成功后，选择 关联父级学习圈 或 发布到公共学习圈界面
 */
public class RelevanceCircleActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    // --------------常量-----------------
    public final static int TYPE_FIRST_CLASS = 1;
    /**
     * These values are kept in mClassType and passed on as the "type" extra of the success screen.
     */
    public final static int TYPE_SON_CLASS = 2;

    // -----------基本信息--------------
    private int mCircleId;
    /**
     * Shown in the save-success message and forwarded to the success screen.
     */
    private String mCircleName;
    /**
     * Taken from the "icon" extra and only forwarded to the success screen.
     */
    private String mIcon;
    private int mClassType = TYPE_FIRST_CLASS; // 分类 默认为一级 1自己的一级学习圈 2自己的二级学习圈
    private boolean isChooseCircle; // 判断当前输入框里的内容是列表点击的还是用户自己输入的

    // ---------------控件---------------
    private TextView mTitleTv, mCircleNameTv, mPublishTv;
    private ImageView mFirstClassIv, mSonClassIv; // 一级学习圈和二级学习圈选择按钮
    private EditText mFatherNameEt; // 父级学习圈名称输入框

    private ListView mFatherNameLv;// 父级学习圈名称
    /**
     * Given to the adapter in initView and never reassigned afterwards. It is only cleared and
     * refilled, each time followed by notifyDataSetChanged.
     */
    private List<CircleClassInfo> mCircleInfoList;
    private CirclesAdapter mCircleAdapter;
    /**
     * The trimmed parent name captured when publishing, forwarded as fatherCircleName.
     */
    private String mFatherCircleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevance_circle);
        // A missing id defaults to 0, and missing name or icon extras are null.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mIcon = getIntent().getStringExtra("icon");
        // setListener attaches to views that initView looks up, so it must run second.
        initView();
        setListener();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.publish_circle);

        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mFirstClassIv = (ImageView) findViewById(R.id.iv_first_class);
        mFirstClassIv.setOnClickListener(this);
        mSonClassIv = (ImageView) findViewById(R.id.iv_son_class);
        mSonClassIv.setOnClickListener(this);
        mFatherNameEt = (EditText) findViewById(R.id.et_father_name);
        // The field starts unfocusable, so nothing can be typed into it until the child option is
        // chosen.
        mFatherNameEt.setFocusable(false);
        mFatherNameEt.setFocusableInTouchMode(false);
        mFatherNameLv = (ListView) findViewById(R.id.lv_father_name);
        mPublishTv = (TextView) findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);
        findViewById(R.id.rl_whole).setOnTouchListener(this);

        mCircleInfoList = new ArrayList<CircleClassInfo>();
        mCircleAdapter = new CirclesAdapter<CircleClassInfo>(mContext, mCircleInfoList);
        mFatherNameLv.setAdapter(mCircleAdapter);

        // The circle name is inserted into the circle_save_success format string.
        mCircleNameTv.setText(String.format(
                getResources().getString(R.string.circle_save_success), mCircleName));
    }

    private void setListener() {
        mFatherNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change made by picking from the list skips the search. The flag is reset after
                // every change, so the user's next edit searches again.
                if (!isChooseCircle) {
                    String input = mFatherNameEt.getText().toString();
                    // Old matches are cleared before each search. Blank or whitespace-only input
                    // hides the list without sending a request.
                    mCircleInfoList.clear();
                    mCircleAdapter.notifyDataSetChanged();
                    if (TextUtils.isEmpty(input.trim())) {
                        mCircleAdapter.notifyDataSetChanged();
                        mFatherNameLv.setVisibility(View.GONE);

                    } else {
                        getCircleByName(input);
                    }
                }
                isChooseCircle = false;
            }
        });
        mFatherNameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCircleInfoList directly, since the adapter displays that
                // list.
                CircleClassInfo classInfo = mCircleInfoList.get(position);
                if (classInfo == null) {
                    return;
                }
                // The flag must be set before setText, because setText calls afterTextChanged
                // synchronously. That call then skips the search and resets the flag.
                isChooseCircle = true;
                mFatherNameLv.setVisibility(View.GONE);
                mFatherNameEt.setText(classInfo.getName());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lv_img_btn_left:
            finish();
            break;
        case R.id.iv_first_class:
            // Going back to first level disables and empties the field. The empty text passes
            // through afterTextChanged, which hides the list. Clicking the option that is already
            // selected does nothing.
            if (mClassType == TYPE_SON_CLASS) {
                mFatherNameEt.setFocusable(false);
                mFatherNameEt.setFocusableInTouchMode(false);
                mFatherNameEt.setText("");
                mFirstClassIv.setImageResource(R.drawable.public_or_private);
                mSonClassIv.setImageResource(R.drawable.range_not_select);
                mClassType = TYPE_FIRST_CLASS;
            }
            break;
        case R.id.iv_son_class:
            // Choosing the child option makes the field editable, focuses it and swaps the two
            // selection icons.
            if (mClassType == TYPE_FIRST_CLASS) {
                mFatherNameEt.setFocusable(true);
                mFatherNameEt.setFocusableInTouchMode(true);
                mFatherNameEt.requestFocus();
                mSonClassIv.setImageResource(R.drawable.public_or_private);
                mFirstClassIv.setImageResource(R.drawable.range_not_select);
                mClassType = TYPE_SON_CLASS;
            }
            break;
        case R.id.tv_publish:
            // The request sent depends on which option is currently selected.
            if (mClassType == TYPE_FIRST_CLASS) {
                editPublish();
            } else if (mClassType == TYPE_SON_CLASS) {
                associateCircle();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 发布到公共学习圈
     */
    private void editPublish() {
        // Posts the token and circleId. On an accepted reply it opens the success screen, with no
        // parent name, and closes.
        String url = MyApplication.getInstance().getConfig().EDIT_PUBLISH;

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            startActivity(new Intent(RelevanceCircleActivity.this,
                                    CreateCircleSuccessActivity.class).putExtra(
                                    "type", mClassType).putExtra(
                                    "circleId", mCircleId).putExtra(
                                    "circleName", mCircleName).putExtra(
                                    "icon", mIcon));
                            finish();
                        }
                    }
                }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Sends page index 1, rows -1, appId 1 and the raw, untrimmed input as the keyword.
     */
    private void getCircleByName(String name) {
        String url = MyApplication.getInstance().getConfig().GET_CIRCLE_BY_NAME;

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("appId", String.valueOf(1L));
        params.put("keyword", name);
        // Captured so the reply can be matched against what the field holds when the reply
        // arrives.
        final String keyword = name;

        StringJsonArrayRequest<CircleClassInfo> userRequest = new StringJsonArrayRequest<>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a failure a data-error toast appears, and the list stays as
                        // afterTextChanged left it, cleared.
                        ToastUtil.showErrorData(RelevanceCircleActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<CircleClassInfo>() {

            @Override
            public void onResponse(ArrayResult<CircleClassInfo> result) {
                // Out-of-date replies are dropped. For example, typing "ab" and then "abc" sends
                // two requests, and if the reply for "ab" arrives after the field reads "abc",
                // that reply is ignored.
                if (!keyword.equals(mFatherNameEt.getText().toString())) {
                    return;
                }
                if (Result.defaultParser(RelevanceCircleActivity.this, result, true)) {
                    // Results replace the list contents, and only for the keyword still in the
                    // field. The list is shown only when at least one circle came back.
                    if (result.getData() != null && result.getData().size() > 0) {
                        mCircleInfoList.clear();
                        mCircleInfoList.addAll(result.getData());
                        mCircleAdapter.notifyDataSetChanged();
                        mFatherNameLv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, CircleClassInfo.class, params);
        addDefaultRequest(userRequest);
    }

    /**
     * 关联父级学习圈
     */
    private void associateCircle() {
        // A blank parent name shows a toast and sends nothing.
        mFatherCircleName = mFatherNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(mFatherCircleName)) {
            ToastUtil.showToast(mContext, "请输入关联父级学习圈名称！");
            return;
        }

        String url = MyApplication.getInstance().getConfig().ASSOCIATE_CIRCLE;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The parent is identified by its name, whether typed or picked, with a fixed sort value
        // of 4 and this circle's id as mine_id.
        params.put("sort", String.valueOf(4));
        params.put("name", mFatherCircleName);
        params.put("mine_id", String.valueOf(mCircleId));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            // Unlike the publish path, the success screen here also receives the
                            // parent circle's name.
                            startActivity(new Intent(RelevanceCircleActivity.this,
                                    CreateCircleSuccessActivity.class)
                                    .putExtra("type", mClassType)
                                    .putExtra("circleId", mCircleId)
                                    .putExtra("circleName", mCircleName)
                                    .putExtra("icon", mIcon)
                                    .putExtra("fatherCircleName",
                                            mFatherCircleName));
                            finish();
                        }
                    }
                }, Integer.class, params);
        addDefaultRequest(request);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only ACTION_DOWN on the root layout acts: it hides the match list if it is showing, then
        // asks SystemUtil to hide the keyboard.
        if (v.getId() == R.id.rl_whole) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mFatherNameLv.getVisibility() == View.VISIBLE) {
                    mFatherNameLv.setVisibility(View.GONE);
                }
                SystemUtil.hideSoftKeyborad(this);
                break;
            default:
                break;
            }
        }
        // The touch is not consumed, so the views under it still receive it.
        return false;
    }
}
