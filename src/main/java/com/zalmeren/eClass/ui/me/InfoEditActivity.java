/*
 * Edits one profile field of the logged-in user, chosen by the int "fieldType" intent extra.
 * initView shows only that field's layout and pre-fills it from mLoginUser. For job title,
 * organization and office, typed keywords fetch server suggestions into a list, and picking an
 * item stores its id in the EditText's tag. onClick checks the text and passes it to
 * changeUserInfo, which posts it to the user update endpoint; on success updateUser copies the
 * value into mLoginUser and UserDao. The activity then finishes with RESULT_OK and the text under
 * EXTRA_DATA, except the introduction, which first goes through mHandler's dialog.
 */
package com.zalmeren.eClass.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.JobTitleAdapter;
import com.zalmeren.eClass.adapter.OrganizationAdapter;
import com.zalmeren.eClass.bean.JobTitle;
import com.zalmeren.eClass.bean.Office;
import com.zalmeren.eClass.bean.Organization;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ProgressDialogUtil;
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
 * Implements View.OnClickListener so the back and save buttons in the action bar share one
 * onClick, which dispatches on the clicked view's id.
 */
public class InfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which the saved text goes back to the caller with RESULT_OK, used by
     * changeUserInfo's success path and by both outcomes of the introduction dialog.
     */
    public static final String EXTRA_DATA = "extra_data";

    private ImageView mBackBtn;
    private Button mSaveBtn;
    private TextView mTitleTv;
    /**
     * Suggestion lists are looked up and given adapters only in the initView branch for their own
     * field type, so for every other type these stay null.
     */
    private ListView mJobTitleLv;
    private ListView mOrganizationLv;
    private ListView mOfficeLv;

    /**
     * Created in onCreate and shown for the length of the update request in changeUserInfo, whose
     * response and error paths each dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * One of the FieldType constants, read once from the intent. initView, onClick and
     * changeUserInfo all branch on it. A value outside 0 to 11 shows no field, and saving then
     * hits the empty-text toast, because newData stays empty.
     */
    private int mModifyFieldType;

    private EditText mNickNameEt;
    private LinearLayout mNickNameLayout;

    private EditText mSignatureEt;
    private LinearLayout mSignatureLayout;

    private EditText mIntroduceEt;
    private LinearLayout mIntroducelayout;

    private EditText mRealNameEt;
    private LinearLayout mRealNameLayout;

    /**
     * For job title, organization and office, the EditText tag holds the id of the item picked
     * from the list, or null once the user types. changeUserInfo and updateUser use that id when
     * it is present, and fall back to the plain text when it is not.
     */
    private EditText mJobTitleEt;
    private LinearLayout mJobTitleLayout;

    private EditText mOrganizationEt;
    private LinearLayout mOrganizationLayout;

    private EditText mJobNumberEt;
    private LinearLayout mJobNumberLayout;

    private EditText mOfficeNameEt;
    private LinearLayout mOfficeNameLayout;

    private EditText mLevelEt;
    private LinearLayout mLevelLayout;

    private EditText mAgeEt;
    private LinearLayout mAgeLayout;

    private EditText mPositionEt;
    private LinearLayout mPositionLayout;

    private EditText mSeniorityEt;
    private LinearLayout mSeniorityLayout;

    /**
     * The query responses clear and refill these lists in place and then notify the adapters, so
     * each adapter keeps working on the list instance created in initView.
     */
    private List<JobTitle> mJobTitleList;
    private JobTitleAdapter<JobTitle> mJobTitleAdapter;

    private List<Organization> mOrganizationList;
    private OrganizationAdapter<Organization> mOrganizationAdapter;

    private List<Office> mOfficesList;
    private OrganizationAdapter<Office> mOfficeAdapter;

    /**
     * Values carried by the int "fieldType" extra. Each selects one layout in
     * showLayoutByFieldType, one set of request parameters in changeUserInfo and one local update
     * in updateUser.
     */
    public class FieldType {
        public static final int NICK_NAME = 0;
        public static final int SIGNATURE = 1;
        public static final int REAL_NAME = 2;
        public static final int JOB_TITLE = 3;
        public static final int ORGANIZATION = 4;
        public static final int INTRODUCE = 5;
        public static final int JOB_NUMBER = 6;
        public static final int OFFICE_NAME = 7;
        public static final int LEVEL = 8;
        public static final int AGE = 9;
        public static final int POSITION = 10;
        public static final int SENIORITY = 11;
    }

    // Asks whether the updated introduction should also overwrite earlier lecture information
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled. changeUserInfo posts it with the saved introduction in
            // obj, after the server accepted the change and the local copy was already updated.
            if (msg.what == 1) {
                final String data = (String) msg.obj;
                // A new dialog is built for each message, and both of its callbacks capture the
                // same text.
                final PointDialog dialog = new PointDialog(InfoEditActivity.this);
                dialog.setContent("修改后是否要覆盖之前讲座信息？");
                dialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DATA, data);
                        setResult(RESULT_OK, intent);

                        finish();
                    }

                    @Override
                    public void onOkClick() {
                        // Accepting sends a second request. The activity finishes only when that
                        // request succeeds, so after a failure the screen stays open.
                        updateUsersDescription(data);
                    }
                });
                dialog.showDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_info_edit);

        // Returns before the progress dialog, the field type and the views are set up, so nothing
        // on the screen is wired when the user check fails.
        if (!LoginHelper.isUserValidation(mLoginUser)) {
            return;
        }
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));

        // When the caller passes no "fieldType" extra, the screen edits the nickname.
        mModifyFieldType = getIntent().getIntExtra("fieldType", FieldType.NICK_NAME);
        initView();
    }

    private void initView() {
        mNickNameEt = (EditText) findViewById(R.id.nick_name_et);
        mSignatureEt = (EditText) findViewById(R.id.signature_et);
        mRealNameEt = (EditText) findViewById(R.id.real_name_et);
        mIntroduceEt = (EditText) findViewById(R.id.introduce_et);
        mJobTitleEt = (EditText) findViewById(R.id.job_title_et);
        mOrganizationEt = (EditText) findViewById(R.id.organization_et);
        mJobNumberEt = (EditText) findViewById(R.id.job_number_et);
        mOfficeNameEt = (EditText) findViewById(R.id.office_name_et);
        mLevelEt = (EditText) findViewById(R.id.level_et);
        mAgeEt = (EditText) findViewById(R.id.age_et);
        mPositionEt = (EditText) findViewById(R.id.position_et);
        mSeniorityEt = (EditText) findViewById(R.id.seniority_et);

        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        // Both action bar buttons are made visible and routed to onClick. The right-hand button's
        // label is replaced with the save string.
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mSaveBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSaveBtn.setText(R.string.save);
        mSaveBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setGravity(Gravity.LEFT);
        mNickNameLayout = (LinearLayout) findViewById(R.id.nick_name_layout);
        mSignatureLayout = (LinearLayout) findViewById(R.id.signature_name_layout);
        mRealNameLayout = (LinearLayout) findViewById(R.id.real_name_layout);
        mIntroducelayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mJobTitleLayout = (LinearLayout) findViewById(R.id.job_title_layout);
        mOrganizationLayout = (LinearLayout) findViewById(R.id.organization_layout);
        mJobNumberLayout = (LinearLayout) findViewById(R.id.job_number_layout);
        mOfficeNameLayout = (LinearLayout) findViewById(R.id.office_name_layout);
        mLevelLayout = (LinearLayout) findViewById(R.id.level_layout);
        mAgeLayout = (LinearLayout) findViewById(R.id.age_layout);
        mPositionLayout = (LinearLayout) findViewById(R.id.position_layout);
        mSeniorityLayout = (LinearLayout) findViewById(R.id.seniority_layout);

        // Every change clears the tag first, so a server id from an earlier pick never stays
        // attached to text the user has since edited. A non-empty keyword then refreshes the
        // suggestions.
        mJobTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mJobTitleEt.setTag(null);
                String keyword = mJobTitleEt.getText().toString();
                // An empty box sends no query and keeps the last suggestions in the list.
                if (keyword.isEmpty()) {
                    return;
                }
                queryJobTitlesByKeyword(keyword);
            }
        });
        mOrganizationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same tag-clearing rule as the job title watcher: organization text typed after a
                // pick is sent by name, without the earlier id.
                mOrganizationEt.setTag(null);
                String keyword = mOrganizationEt.getText().toString();
                if (keyword.isEmpty()) {
                    return;
                }
                queryOrganizationsByKeyword(keyword);
            }
        });
        mOfficeNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the job title and organization watchers, this one queries even when the
                // box is empty, as initView does for users with no office yet.
                mOfficeNameEt.setTag(null);
                String keyword = mOfficeNameEt.getText().toString();
                queryOfficeByKetword(keyword);
            }
        });

        // The watchers above are already attached, so the setText calls below for job title,
        // organization and office fire them. Each call clears the tag and starts a keyword query
        // with the pre-filled value.
        showLayoutByFieldType(mModifyFieldType);
        if (mModifyFieldType == FieldType.NICK_NAME) {
            mTitleTv.setText(R.string.name_align);
            mNickNameEt.setText(mLoginUser.getNickName());
            // Puts the cursor at the end of the pre-filled text; the text fields below do the
            // same.
            mNickNameEt.setSelection(mLoginUser.getNickName().length());
        } else if (mModifyFieldType == FieldType.SIGNATURE) {
            mTitleTv.setText(R.string.signature);
            mSignatureEt.setText(mLoginUser.getDescription());
            mSignatureEt.setSelection(mLoginUser.getDescription().length());
        } else if (mModifyFieldType == FieldType.JOB_TITLE) {
            mTitleTv.setText(R.string.job_title);

            String jobTitle = mLoginUser.getJob();
            if (jobTitle != null && !jobTitle.isEmpty()) {
                mJobTitleEt.setText(jobTitle);
                mJobTitleEt.setSelection(jobTitle.length());
            }

            // The Volley response to the query started by the setText above is delivered later on
            // the main thread. By then onCreate has finished, so this list and adapter already
            // exist.
            mJobTitleLv = (ListView) findViewById(R.id.job_title_lv);
            mJobTitleList = new ArrayList<JobTitle>();
            mJobTitleAdapter = new JobTitleAdapter<JobTitle>(mContext, mJobTitleList);
            mJobTitleLv.setAdapter(mJobTitleAdapter);
            mJobTitleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JobTitle jobTitle = mJobTitleList.get(position);
                    if (jobTitle == null) {
                        return;
                    }
                    // setText must come before setTag. setText fires the watcher, which nulls the
                    // tag, so swapping the two lines would lose the picked id.
                    mJobTitleEt.setText(jobTitle.getName());
                    mJobTitleEt.setTag(jobTitle.getId());
                }
            });
        } else if (mModifyFieldType == FieldType.INTRODUCE) {
            mTitleTv.setText(R.string.user_introduce);

            String introduce = mLoginUser.getIntroduce();
            // Introduction, real name, job number and the other text fields are pre-filled only
            // when the stored value is non-null and non-empty; otherwise the box starts empty.
            if (introduce != null && !introduce.isEmpty()) {
                mIntroduceEt.setText(introduce);
                mIntroduceEt.setSelection(introduce.length());
            }
        } else if (mModifyFieldType == FieldType.ORGANIZATION) {
            mTitleTv.setText(R.string.organization);

            String organizationName = mLoginUser.getOrganization();
            if (organizationName != null && !organizationName.isEmpty()) {
                mOrganizationEt.setText(organizationName);
                mOrganizationEt.setSelection(organizationName.length());
            }

            mOrganizationLv = (ListView) findViewById(R.id.organization_lv);
            mOrganizationList = new ArrayList<Organization>();
            mOrganizationAdapter = new OrganizationAdapter<Organization>(mContext, mOrganizationList);
            mOrganizationLv.setAdapter(mOrganizationAdapter);
            mOrganizationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Organization organization = mOrganizationList.get(position);
                    if (organization == null) {
                        return;
                    }
                    // Same order as for job titles: text first, then the id, so the watcher's
                    // reset does not wipe the tag.
                    mOrganizationEt.setText(organization.getName());
                    mOrganizationEt.setTag(organization.getId());
                }
            });
        } else if (mModifyFieldType == FieldType.REAL_NAME) {
            mTitleTv.setText(R.string.real_name);

            String realName = mLoginUser.getName();
            if (realName != null && !realName.isEmpty()) {
                mRealNameEt.setText(realName);
                mRealNameEt.setSelection(realName.length());
            }
        } else if (mModifyFieldType == FieldType.JOB_NUMBER) {
            mTitleTv.setText(R.string.jobnumber);

            String jobNumber = mLoginUser.getJobnumber();
            if (jobNumber != null && !jobNumber.isEmpty()) {
                mJobNumberEt.setText(jobNumber);
                mJobNumberEt.setSelection(jobNumber.length());
            }
        } else if (mModifyFieldType == FieldType.LEVEL) {
            mTitleTv.setText(R.string.level);
            if (!TextUtils.isEmpty(mLoginUser.getIdentitieslevel())) {
                mLevelEt.setText(mLoginUser.getIdentitieslevel());
                mLevelEt.setSelection(mLoginUser.getIdentitieslevel().length());
            }
        } else if (mModifyFieldType == FieldType.OFFICE_NAME) {
            mTitleTv.setText(R.string.officename);

            String officeName = mLoginUser.getOffice();
            mOfficeLv = (ListView) findViewById(R.id.office_name_lv);
            mOfficesList = new ArrayList<Office>();
            mOfficeAdapter = new OrganizationAdapter<Office>(mContext, mOfficesList);
            mOfficeLv.setAdapter(mOfficeAdapter);
            mOfficeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Office office = mOfficesList.get(position);
                    if (office == null) {
                        return;
                    }
                    // Same text-then-tag order, so the picked office id survives the watcher
                    // triggered by setText.
                    mOfficeNameEt.setText(office.getName());
                    mOfficeNameEt.setTag(office.getId());
                }
            });
            // With no office yet, a query with an empty keyword fills the list straight away.
            // Otherwise setText fires the watcher, which queries with the current name.
            if (officeName == null || officeName.isEmpty()) {
                queryOfficeByKetword("");
            } else {
                mOfficeNameEt.setText(officeName);
                mOfficeNameEt.setSelection(officeName.length());
            }
        } else if (mModifyFieldType == FieldType.AGE) {
            mTitleTv.setText(R.string.age);

            // Age is shown only when above zero, while seniority below is shown from zero up. An
            // age of 0 leaves the box empty; a seniority of 0 shows "0".
            if (mLoginUser.getAge() > 0) {
                mAgeEt.setText(mLoginUser.getAge() + "");
            }
        } else if (mModifyFieldType == FieldType.POSITION) {
            mTitleTv.setText(R.string.position);
            if (!TextUtils.isEmpty(mLoginUser.getPosition())) {
                mPositionEt.setText(mLoginUser.getPosition());
                mPositionEt.setSelection(mLoginUser.getPosition().length());
            }
        } else if (mModifyFieldType == FieldType.SENIORITY) {
            mTitleTv.setText(R.string.seniority);

            if (mLoginUser.getSeniority() >= 0) {
                mSeniorityEt.setText(mLoginUser.getSeniority() + "");
            }
        }
    }

    /**
     * Fetches job titles matching keyword and replaces the suggestions. index, rows and type are
     * fixed strings. The creator filter is added only when the user's organization id is above
     * zero; a user with id 0 sends the request without it.
     */
    private void queryJobTitlesByKeyword(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("keyword", keyword);
        params.put("type", "2");
        if (mLoginUser.getOrganizationId() > 0) {
            params.put("creator", String.valueOf(mLoginUser.getOrganizationId()));
        }
        StringJsonArrayRequest<JobTitle> stringJsonArrayRequest =
                new StringJsonArrayRequest<JobTitle>(MyApplication.getInstance().getConfig().GET_JOBOROFFICE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }, new StringJsonArrayRequest.Listener<JobTitle>() {
                    @Override
                    public void onResponse(ArrayResult<JobTitle> response) {
                        // Result.defaultParser decides success. On failure, or on success with
                        // null data, the previous suggestions stay. The empty error listener above
                        // makes network failures silent and leaves the list as it was.
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                // Replaced as a whole, not appended to: a response for keyword
                                // "ab" drops every row from an earlier "a" query.
                                mJobTitleList.clear();
                                mJobTitleList.addAll(response.getData());
                                mJobTitleAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, JobTitle.class, params);
        addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Same pattern as queryJobTitlesByKeyword, sent to the organization endpoint with only paging
     * and keyword, and no type or creator filter.
     */
    private void queryOrganizationsByKeyword(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("keyword", keyword);
        StringJsonArrayRequest<Organization> stringJsonArrayRequest =
                new StringJsonArrayRequest<Organization>(MyApplication.getInstance().getConfig().GET_ORGANIZATION,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }, new StringJsonArrayRequest.Listener<Organization>() {
                    @Override
                    public void onResponse(ArrayResult<Organization> response) {
                        // Same rule as the job title query: a rejected or empty response keeps the
                        // old suggestions, and errors are ignored.
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                mOrganizationList.clear();
                                mOrganizationList.addAll(response.getData());
                                mOrganizationAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, Organization.class, params);
        addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Same pattern for offices. The creator value comes from the user record stored in UserDao,
     * not from mLoginUser, so it reflects the locally saved organization id.
     */
    private void queryOfficeByKetword(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "-1");
        params.put("keyword", keyword);
        params.put("creator",
                String.valueOf(UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getOrganizationId()));
        StringJsonArrayRequest<Office> stringJsonArrayRequest =
                new StringJsonArrayRequest<Office>(MyApplication.getInstance().getConfig().GET_OFFICE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }, new StringJsonArrayRequest.Listener<Office>() {
                    @Override
                    public void onResponse(ArrayResult<Office> response) {
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                mOfficesList.clear();
                                mOfficesList.addAll(response.getData());
                                mOfficeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, Office.class, params);
        addDefaultRequest(stringJsonArrayRequest);
    }

    /**
     * Shows the one layout matching fieldType out of the twelve and hides the rest; an unknown
     * value hides all of them. A new FieldType needs its own pair here, plus branches in initView,
     * onClick, changeUserInfo and updateUser.
     */
    private void showLayoutByFieldType(int fieldType) {
        if (fieldType == FieldType.NICK_NAME) {
            mNickNameLayout.setVisibility(View.VISIBLE);
        } else {
            mNickNameLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.SIGNATURE) {
            mSignatureLayout.setVisibility(View.VISIBLE);
        } else {
            mSignatureLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.INTRODUCE) {
            mIntroducelayout.setVisibility(View.VISIBLE);
        } else {
            mIntroducelayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.REAL_NAME) {
            mRealNameLayout.setVisibility(View.VISIBLE);
        } else {
            mRealNameLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.JOB_TITLE) {
            mJobTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mJobTitleLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.ORGANIZATION) {
            mOrganizationLayout.setVisibility(View.VISIBLE);
        } else {
            mOrganizationLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.JOB_NUMBER) {
            mJobNumberLayout.setVisibility(View.VISIBLE);
        } else {
            mJobNumberLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.OFFICE_NAME) {
            mOfficeNameLayout.setVisibility(View.VISIBLE);
        } else {
            mOfficeNameLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.LEVEL) {
            mLevelLayout.setVisibility(View.VISIBLE);
        } else {
            mLevelLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.AGE) {
            mAgeLayout.setVisibility(View.VISIBLE);
        } else {
            mAgeLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.POSITION) {
            mPositionLayout.setVisibility(View.VISIBLE);
        } else {
            mPositionLayout.setVisibility(View.GONE);
        }

        if (fieldType == FieldType.SENIORITY) {
            mSeniorityLayout.setVisibility(View.VISIBLE);
        } else {
            mSeniorityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without calling setResult, so the caller gets the default cancelled
            // result and nothing is saved.
            case R.id.btn_actionbar_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Starts empty, so a field type that matches no branch is caught by the empty
                // check below.
                String newData = "";
                // Nickname and signature finish early when unchanged, sending no request. The
                // other fields always send, even when the text equals the stored value.
                if (mModifyFieldType == FieldType.NICK_NAME) {
                    newData = mNickNameEt.getText().toString().trim();
                    if (newData.equals(mLoginUser.getNickName())) {
                        finish();
                        return;
                    }

                    // The nickname gets its own toast for empty text. An empty signature that
                    // differs from the stored one falls through to the general check below.
                    if (newData.isEmpty()) {
                        ToastUtil.showToast(mContext, "请填写用户昵称！");
                        return;
                    }
                } else if (mModifyFieldType == FieldType.SIGNATURE) {
                    newData = mSignatureEt.getText().toString().trim();
                    if (newData.equals(mLoginUser.getDescription())) {
                        finish();
                        return;
                    }
                } else if (mModifyFieldType == FieldType.REAL_NAME) {
                    newData = mRealNameEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.JOB_TITLE) {
                    newData = mJobTitleEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.ORGANIZATION) {
                    newData = mOrganizationEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.INTRODUCE) {
                    newData = mIntroduceEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.JOB_NUMBER) {
                    newData = mJobNumberEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.OFFICE_NAME) {
                    newData = mOfficeNameEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.LEVEL) {
                    newData = mLevelEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.AGE) {
                    newData = mAgeEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.POSITION) {
                    newData = mPositionEt.getText().toString().trim();
                } else if (mModifyFieldType == FieldType.SENIORITY) {
                    newData = mSeniorityEt.getText().toString().trim();
                }
                // Runs after trimming, so "   " is rejected just like "", whatever the field.
                if (TextUtils.isEmpty(newData)) {
                    ToastUtil.showToast(this, getString(R.string.info_not_null));
                    return;
                }
                changeUserInfo(mModifyFieldType, newData);
                break;

            default:
                break;
        }
    }

    private void changeUserInfo(int fieldType, String newData) {
        // The dialog is shown first; the error listener and every branch of the response listener
        // below dismiss it.
        ProgressDialogUtil.show(mProgressDialog);

        // Final copies let the anonymous response listener read the field and text after this
        // method has returned.
        final String newStringData = newData;
        final int field = fieldType;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        if (fieldType == FieldType.NICK_NAME) {
            params.put("nickname", newData);
        } else if (fieldType == FieldType.SIGNATURE) {
            params.put("autograph", newData);
        } else if (fieldType == FieldType.JOB_TITLE) {
            // The organization goes as organizationId when above zero, otherwise by name. A picked
            // job title is sent as jobId; typed text is sent as job.
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            if (mJobTitleEt.getTag() != null) {
                params.put("jobId", mJobTitleEt.getTag().toString());
            } else {
                params.put("job", newData);
            }
        } else if (fieldType == FieldType.INTRODUCE) {
            params.put("introduce", newData);
        } else if (fieldType == FieldType.REAL_NAME) {
            params.put("name", newData);
        } else if (fieldType == FieldType.ORGANIZATION) {
            // A picked organization sends both its id and its name; typed text sends only the
            // name.
            if (mOrganizationEt.getTag() != null) {
                params.put("organizationId", mOrganizationEt.getTag().toString());
                params.put("organization", newData);
            } else {
                params.put("organization", newData);
            }
        } else if (fieldType == FieldType.JOB_NUMBER) {
            // Job number, office, position and seniority all send the organization name, plus
            // organizationId when it is above zero.
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
                params.put("organization", mLoginUser.getOrganization());
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            params.put("jobnumber", newData);
        } else if (fieldType == FieldType.OFFICE_NAME) {
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
                params.put("organization", mLoginUser.getOrganization());
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            // A picked office adds officeId next to officename; typed text sends only officename.
            if (mOfficeNameEt.getTag() != null) {
                params.put("officeId", mOfficeNameEt.getTag().toString());
                params.put("officename", newData);
            } else {
                params.put("officename", newData);
            }
        } else if (fieldType == FieldType.LEVEL) {
            params.put("identitieslevel", newData);
        } else if (fieldType == FieldType.AGE) {
            // Age and seniority are sent as the raw trimmed text. updateUser parses them with
            // Integer.valueOf only after the server accepts them.
            params.put("age", newData);
        } else if (fieldType == FieldType.POSITION) {
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
                params.put("organization", mLoginUser.getOrganization());
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            params.put("position", newData);
        } else if (fieldType == FieldType.SENIORITY) {
            if (mLoginUser.getOrganizationId() > 0) {
                params.put("organizationId", String.valueOf(mLoginUser.getOrganizationId()));
                params.put("organization", mLoginUser.getOrganization());
            } else {
                params.put("organization", mLoginUser.getOrganization());
            }
            params.put("seniority", newData);
        }

        StringJsonObjectRequest<Integer> stringJsonObjectRequest =
                new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().USER_UPDATE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure closes the dialog and shows an error but keeps
                                // the activity open, so the user can tap save again.
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                ToastUtil.showErrorNet(InfoEditActivity.this);
                            }
                        }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        if (Result.defaultParser(mContext, response, true)) {
                            // Only a data value of 1 counts as success. Any other value, null
                            // included, just closes the dialog and leaves mLoginUser and UserDao
                            // unchanged.
                            if (response.getData() != null && response.getData() == 1) {
                                // The local state is updated before the result is set, so the
                                // caller sees the new value in mLoginUser and UserDao once this
                                // activity finishes.
                                updateUser(field, newStringData);
                                ProgressDialogUtil.dismiss(mProgressDialog);
                                // The introduction goes to mHandler instead of finishing here, so
                                // the dialog decides whether a second request is made.
                                if (field == FieldType.INTRODUCE) {
                                    Message msg = new Message();
                                    msg.obj = newStringData;
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_DATA, newStringData);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                ProgressDialogUtil.dismiss(mProgressDialog);
                            }
                        } else {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                        }
                    }
                }, Integer.class, params);
        addDefaultRequest(stringJsonObjectRequest);
    }

    /**
     * Copies a saved value into both the in-memory mLoginUser and the stored UserDao record, one
     * field at a time. It is called only after the server accepted the change.
     */
    private void updateUser(int fieldType, String newData) {
        if (fieldType == FieldType.NICK_NAME) {
            mLoginUser.setNickName(newData);
            UserDao.getInstance().updateNickName(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.SIGNATURE) {
            mLoginUser.setDescription(newData);
            UserDao.getInstance().updateDescription(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.INTRODUCE) {
            mLoginUser.setIntroduce(newData);
            UserDao.getInstance().updateIntroduce(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.JOB_TITLE) {
            mLoginUser.setJob(newData);
            UserDao.getInstance().updateJobTitle(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.ORGANIZATION) {
            // Compares by name against the value held before this call, so it must stay ahead of
            // setOrganization below. A new organization also resets job, job number, office id and
            // name, position and seniority, in memory and in UserDao. The same name changes
            // nothing, including the stored id.
            if (!newData.equals(mLoginUser.getOrganization())) {
                mLoginUser.setJob("");
                UserDao.getInstance().updateJobTitle(mLoginUser.getUserId(), "");
                mLoginUser.setJobnumber("");
                UserDao.getInstance().updateJobNumber(mLoginUser.getUserId(), "");
                mLoginUser.setOfficeId(0);
                UserDao.getInstance().updateOfficeId(mLoginUser.getUserId(), 0);
                mLoginUser.setOffice("");
                UserDao.getInstance().updateOfficeName(mLoginUser.getUserId(), "");
                mLoginUser.setOrganization(newData);
                UserDao.getInstance().updateOrganization(mLoginUser.getUserId(), newData);
                // The id comes from the picked item's tag, cast back to Integer for mLoginUser and
                // passed to UserDao as a string. Typed text without a pick stores 0.
                if (mOrganizationEt.getTag() != null) {
                    mLoginUser.setOrganizationId((Integer) mOrganizationEt.getTag());
                    UserDao.getInstance().updateOrganizationId(mLoginUser.getUserId(),
                            mOrganizationEt.getTag().toString());
                } else {
                    mLoginUser.setOrganizationId(0);
                    UserDao.getInstance().updateOrganizationId(mLoginUser.getUserId(), "0");
                }
                mLoginUser.setPosition("");
                UserDao.getInstance().updatePosition(mLoginUser.getUserId(), "");
                mLoginUser.setSeniority(0);
                UserDao.getInstance().updateSeniority(mLoginUser.getUserId(), "0");
            }
        } else if (fieldType == FieldType.REAL_NAME) {
            mLoginUser.setName(newData);
            UserDao.getInstance().updateRealName(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.JOB_NUMBER) {
            mLoginUser.setJobnumber(newData);
            UserDao.getInstance().updateJobNumber(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.OFFICE_NAME) {
            // Same rule as for organization: a same-named office changes nothing, and a new one
            // stores the picked id, or 0 when it was typed.
            if (!newData.equals(mLoginUser.getOffice())) {
                mLoginUser.setOffice(newData);
                UserDao.getInstance().updateOfficeName(mLoginUser.getUserId(), newData);
                if (mOfficeNameEt.getTag() != null) {
                    mLoginUser.setOfficeId((Integer) mOfficeNameEt.getTag());
                    UserDao.getInstance().updateOfficeId(mLoginUser.getUserId(), (Integer) mOfficeNameEt.getTag());
                } else {
                    mLoginUser.setOfficeId(0);
                    UserDao.getInstance().updateOfficeId(mLoginUser.getUserId(), 0);
                }
            }
        } else if (fieldType == FieldType.LEVEL) {
            mLoginUser.setIdentitieslevel(newData);
            UserDao.getInstance().updateLevel(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.AGE) {
            // Integer.valueOf throws NumberFormatException for text that is not a whole number,
            // such as "12a", while UserDao receives the original string.
            mLoginUser.setAge(Integer.valueOf(newData));
            UserDao.getInstance().updateAge(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.POSITION) {
            mLoginUser.setPosition(newData);
            UserDao.getInstance().updatePosition(mLoginUser.getUserId(), newData);
        } else if (fieldType == FieldType.SENIORITY) {
            mLoginUser.setSeniority(Integer.valueOf(newData));
            UserDao.getInstance().updateSeniority(mLoginUser.getUserId(), newData);
        }
    }

    /**
     * Sends the follow-up request chosen in the introduction dialog, with only the access token as
     * a parameter; the saved text goes back to the caller under EXTRA_DATA. Here any non-null data
     * counts as success, unlike the check for 1 in changeUserInfo.
     */
    private void updateUsersDescription(final String newData) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<Integer> stringJsonObjectRequest =
                new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().UPDATE_USERS_DESCRIPTION,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On network failure an error toast appears and the activity stays
                                // open; the introduction itself was already saved by the first
                                // request.
                                ToastUtil.showErrorNet(InfoEditActivity.this);
                            }
                        }, new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> response) {
                        // When Result.defaultParser rejects the response, or data is null, the
                        // activity is not finished and no result is set.
                        if (Result.defaultParser(mContext, response, true)) {
                            if (response.getData() != null) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_DATA, newData);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }, Integer.class, params);
        addDefaultRequest(stringJsonObjectRequest);
    }
}
