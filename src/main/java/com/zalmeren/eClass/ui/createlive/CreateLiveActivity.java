/*
 * Runs one screen that creates a new live lecture, or edits an existing one when the lectureId
 * extra is not 0, behind real-name and face checks that onCreate opens. Form state lives in fields
 * filled from a local draft in the DAOs, from a server fetch, and from child screens that report
 * back through onActivityResult. On submit a cover is taken from the pager; a built-in cover is
 * first drawn to a bitmap and uploaded, and the OssService callbacks pass through mHandler, which
 * then calls createLecture or updateLecture. isCreatingLive blocks repeat submits and is cleared
 * on every failure path. Back either drafts the form or discards it.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CourSewareAdapter;
import com.zalmeren.eClass.adapter.LearningAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.CloudCoursewareSave;
import com.zalmeren.eClass.bean.LectureCover;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.IsSaveDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.ui.me.FaceBuildActivity;
import com.zalmeren.eClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.LCViewPagerUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建直播页面
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener,
        CourSewareAdapter.CourSewareAdapterListener, InfoDialog.OnClickListener,
        LearningAdapter.LearningAdapterListener, LCViewPagerUtil.OnAdPageChangeListener, OssService.OssUploadListener {
    /**
     * Request code checked in onRequestPermissionsResult. A grant with this code starts takePhoto;
     * any refusal opens the dialog that leads to the app settings.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111;

    /**
     * Handling this result does not upload anything yet: it starts a crop, and the crop's result
     * comes back as REQUEST_CODE_CROP_PHOTO.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;  //拍摄和裁剪图片

    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;    //选择和裁剪图片

    /**
     * Both the camera flow and the album flow end here, and the cropped file in mNewPhotoUri is
     * the one that gets uploaded.
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 6;        //裁剪图片

    /**
     * Result of the cloud picker. Its coverUrl extra is uploaded as it is, with no local crop
     * step.
     */
    private static final int REQUEST_CODE_CROP_CLOUDSOURCE = 7;//裁剪云课程图片

    /**
     * Face verification result. onActivityResult handles it before its RESULT_OK filter, because a
     * cancelled or failed check must still close this screen.
     */
    private static final int REQUEST_CODE_FACE_VERIFY = 1112;

    /**
     * Rows shown on screen and sent as sourceList, in the order changeCourSeware keeps.
     * mCoursewareBack holds the fuller selection that is drafted and handed to the picker.
     */
    private List<CloudCourseware> mCoursewareList = new ArrayList<>();//课件

    /**
     * Shown learning rows, sent as extendSourceList. mLearningBack is the fuller selection behind
     * it.
     */
    private List<CloudCourseware> mLearningList = new ArrayList<>();//拓展学习资料

    private CourSewareAdapter mCourSewareAdapter;

    private LearningAdapter mLearningAdapter;

    /**
     * Name overlay drawn on the cover banner. It mirrors the name field, and onPageSelected or
     * initData recolours or hides it for each cover page.
     */
    private TextView mNameTv;

    /**
     * Builds the cover pages from mCoverList. setCoverList must be called again after mCoverList
     * grows, or the new page is not shown.
     */
    private LCViewPagerUtil mDefaultVPUtil;

    private static final int DEFUALT_COVER_NUM = 6;

    private TextView mMoreCoverTv;//更多封面

    /**
     * Set from the pager at submit or draft time: pages 1 to 6 give their own number and any later
     * page gives 0. initData uses a positive value to select that page again.
     */
    private int mCoverTemp;//封面模板id，0没有

    private TextView mTitle;//标题

    private LinearLayout mBackLl;//返回按钮的父控件

    private ScrollView mAllSv;//总ScrollView布局

    private EditText mLectureNameEt;//课程名编辑框

    private TextView mNameNumtv;//课程名字数限制

    /**
     * Sized to 16:9 of the screen width. Its bitmap is what gets uploaded when a built-in cover is
     * submitted, so everything drawn inside it ends up in the cover.
     */
    private FrameLayout mBannerFl;//封面广告布局

    private ViewPager mCoverVP;

    /**
     * Page indicator dots. They are hidden while the banner is captured so they do not show in the
     * uploaded cover.
     */
    private LinearLayout mPointLL;

    private ListView mCoursewareLv;//课件列表

    private ListView mLearningLv;//拓展学习列表

    private TextView mContentState;//简介状态

    private TextView mEditContentTv;//编辑后的简介内容

    private TextView mCreateLiveTv;//创建按钮

    private RelativeLayout mCoverRl;

    private RelativeLayout mCreateSortRl;

    private RelativeLayout mContentIntroduceRl;

    private RelativeLayout mLectureCoursewareRl;

    private RelativeLayout mLearningMaterialsRl;

    private TextView mSortContenttv;

    private ImageView mCoverIv;//封面

    private TextView mTagStateTv;//标签状态

    private RelativeLayout mCreateTagRl;

    private LinearLayout mTagLl;//已编辑标签的布局

    private FlowLayout mTagFl;//已编辑的标签

    private TextView mLectureCoursewareTv;

    private View mLectureCoursewareView;

    private ImageView mLectureCoursewareRightIv;

    private TextView mCoursewareHintTv;

    private ImageView mLearningRightIv;

    // 封面列表
    private List<LectureCover> mCoverList;

    /**
     * Number of built-in covers. Pager positions 1 to 6 map to them, so the mCoverList index is
     * the position minus one; higher positions are uploaded covers that already carry a URL.
     */
    private static final int DEFAULT_COVER_NUM = 6;

    /**
     * Layout params of the courseware and learning lists. initLeactureData and initLearningData
     * capture them, and a delete reuses them to shrink the list by one row.
     */
    private LinearLayout.LayoutParams sp_params, params;

    private PointDialog exitDialog;//退出弹窗

    private IsSaveDialog saveDialog;//是否保存弹窗

    /**
     * Request codes for the child screens. Each is matched in onActivityResult after the RESULT_OK
     * check, so a cancelled child screen changes nothing.
     */
    private static final int SORT_RESULT = 101;//分类返回界面

    private static final int CONTENT_RESULT = 102;//简介返回界面

    private static final int LECTURE_RESULT = 103;//课件返回界面

    private static final int LEARNING_RESULT = 104;//拓展学习返回界面

    private static final int TAG_RESULT = 105;//标签返回界面

    /**
     * Action codes that the adapter callbacks pass into changeCourSeware and changeLearning.
     */
    private static final int UP = 1, DOWN = 2, DELETE = 3;

    /**
     * Limit used both by the counter text and by the watcher that trims input past it.
     */
    private static final int MAX_NUM = 30;//课程名最大值

    /**
     * Passed unchanged to LectureDetailActivity after a successful create.
     */
    private int mIsJump;

    /**
     * Filled from the loaded lecture or draft, from the selected cover at submit, and from
     * mHandler after an upload. It is sent as coverurl in both requests.
     */
    private String mPictureUrl;//封面链接

    /**
     * Description from LectureIntroduceActivity or from the loaded lecture. It is sent and drafted
     * only when not empty.
     */
    private String content;

    /**
     * The circle id and message are only forwarded to LectureDetailActivity.
     */
    private int mCircleId;

    /**
     * mLastName holds the last submitted name in the form name&userId, or null when it is absent
     * or belongs to another user.
     */
    private String mCircleMsg = "", mLastName = "";
    /**
     * mIsClick lets the one layout pass after a click skip the last-name prompt. The two check
     * flags tell onOkClick and onCancelClick which verification dialog is open.
     */
    private boolean mIsClick = false, mIsInfoCheck = false, mIsFaceCheck = false;

    private String mLectureName;

    /**
     * Message codes for mHandler. onUploadSuccess and onUploadFailed post the first two.
     */
    private static final int UPLOAD_SUCCESS = 1001;

    private static final int UPLOAD_FAILED = 1002;

    private static final int UPLOAD_PROGRESS = 1003;

    /**
     * Pager positions whose built-in cover takes white name text. Every other built-in position
     * uses black.
     */
    private static final int TEXT_WHITE_1 = 1;

    private static final int TEXT_WHITE_2 = 5;

    /**
     * A value of 5 makes the courseware section read-only: no arrow, a hint instead, no row tools
     * in the adapter, and taps on the section are ignored.
     */
    private int mState;//从哪启动

    private boolean mIsUploadDrawble = false;

    /**
     * Time of the last over-limit toast, so the text watcher shows that toast at most once every
     * 3000 ms.
     */
    private long lastToast = 0;//前一个toast

    /**
     * Screen width in pixels. It sets the banner height and the crop output size.
     */
    private int mScreenwidth = 0;

    /**
     * -1 means no category is chosen. classifyId is then left out of both requests and the draft.
     */
    private int mClassifyId = -1;

    private String mClassifyName;

    /**
     * Split with StringUtils.splitString for display. An empty value makes updateLecture send
     * tagDelete.
     */
    private String keywordTag;//标签

    /**
     * Type 2 hides the courseware section, drops the courseware check on submit, and makes
     * createLecture send liveStyle instead of sourceList.
     */
    private int mLectureType;

    /**
     * Full courseware selection from the picker or the draft, including rows that are not shown.
     * It is what the picker receives and what saveData stores with state 1.
     */
    private List<CloudCourseware> mCoursewareBack = new ArrayList<>();

    /**
     * Learning counterpart of mCoursewareBack, stored with state 2.
     */
    private List<CloudCourseware> mLearningBack = new ArrayList<>();

    /**
     * 0 means a new lecture. Any other value switches the titles, the loading path, the back
     * handling and the submit request to edit mode.
     */
    private int mLectureId;

    /**
     * Source lists of the fetched or drafted lecture. initData copies them into the shown lists.
     */
    private List<LectureSource> mLectureSources;

    private List<LectureSource> mLearningSources;

    /**
     * Set once a submit passes validation. It blocks further taps until a request or upload fails,
     * and stays set on success because the screen finishes.
     */
    private boolean isCreatingLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live);
        Intent intent = getIntent();
        mLectureId = intent.getIntExtra("lectureId", 0);
        mIsJump = intent.getIntExtra("isJump", 0);
        mState = intent.getIntExtra("state", 0);
        mCircleId = intent.getIntExtra("circleId", 0);
        mCircleMsg = intent.getStringExtra("circleMsg");
        mLectureType = intent.getIntExtra("lectureType", 0);

        // initView must run first: loadData and initData write into its views and append to the
        // mCoverList it builds.
        initView();
        loadData();
        // Listeners are attached after loadData, so a name filled from the local draft does not
        // pass through the text watcher; initData sets the counter itself for that reason.
        setListener();
        initExitDialog();
        initSaveDialog();
        // Real-name data is checked only when the user has a phone number or AppIds.isApp4() is
        // true. Otherwise the plain InfoDialog is shown, and its OK opens MyBaseInfoActivity.
        if (!TextUtils.isEmpty(mLoginUser.getTelephone()) || AppIds.isApp4()) {
            if (!TextUtils.isEmpty(mLoginUser.getName()) && !TextUtils.isEmpty(mLoginUser.getSfzh())) {
                // Name and id number are present but the face state is not 1, so the dialog leads
                // to FaceBuildActivity through onOkClick.
                if (mLoginUser.getFaceState() != 1) {
                    mIsFaceCheck = true;
                    InfoDialog infoDialog = new InfoDialog(this, getString(R.string.create_live_need_face_verify), getString(R.string.go_verify));
                    infoDialog.setListener(this);
                    infoDialog.showDialog();
                }
            } else {
                // Name or id number is missing. OK opens MyBaseInfoActivity and closes this
                // screen; cancel just closes it.
                mIsInfoCheck = true;
                InfoDialog infoDialog = new InfoDialog(this, getString(R.string.create_live_need_real_name), getString(R.string.go_verify));
                infoDialog.setListener(this);
                infoDialog.showDialog();
            }
        } else {
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.setListener(this);
            infoDialog.showDialog();
        }
        // Type 2 lectures have no courseware, so the whole section, its list and its divider are
        // hidden.
        if (mLectureType == 2) {
            mLectureCoursewareRl.setVisibility(View.GONE);
            mCoursewareLv.setVisibility(View.GONE);
            mLectureCoursewareView.setVisibility(View.GONE);
        }
    }

    private Uri mNewPhotoUri;

    /**
     * 改变课件
     * @param position 下标
     * @param i 状态
     */
    private void changeCourSeware(int position, int i) {
        // A delete also drops every mCoursewareBack row with the same source id. The loop walks
        // backwards so a removal does not shift rows it has not checked yet.
        if (i == DELETE) {
            CloudCourseware deleted = mCoursewareList.remove(position);
            for (int j = mCoursewareBack.size() - 1; j >= 0; j--) {
                if (mCoursewareBack.get(j).getSourceId() == deleted.getSourceId()) {
                    mCoursewareBack.remove(j);
                }
            }
            // Every path that fills mCoursewareList also calls initLeactureData, so sp_params is
            // set by the time a row can be deleted. The height shrinks to 40dp times the new
            // count.
            sp_params.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();
            mCoursewareLv.setLayoutParams(sp_params);
            mCourSewareAdapter.notifyDataSetChanged();
            return;
        }

        // A move swaps the row with its neighbour. On the first row UP only toasts, and DOWN swaps
        // unless that row is also the last, as with a single row, which toasts instead.
        if (position == 0) {
            if (i == UP) {
                ToastUtil.showToast(this, "已处于第一个");
            } else if (i == DOWN) {
                if (position == mCoursewareList.size() - 1) {
                    ToastUtil.showToast(this, "已处于最后一个");
                } else {
                    CloudCourseware temp = mCoursewareList.get(position + 1);
                    mCoursewareList.set(position + 1, mCoursewareList.get(position));
                    mCoursewareList.set(position, temp);
                }
            }
        } else if (position == mCoursewareList.size() - 1) {
            if (i == UP) {
                CloudCourseware temp = mCoursewareList.get(position - 1);
                mCoursewareList.set(position - 1, mCoursewareList.get(position));
                mCoursewareList.set(position, temp);
            } else if (i == DOWN) {
                ToastUtil.showToast(this, "已处于最后一个");
            }
        } else {
            // Middle row: swap in the chosen direction. Example: DOWN at 1 in [A,B,C] gives
            // [A,C,B].
            if (i == UP) {
                CloudCourseware temp = mCoursewareList.get(position - 1);
                mCoursewareList.set(position - 1, mCoursewareList.get(position));
                mCoursewareList.set(position, temp);
            } else if (i == DOWN) {
                CloudCourseware temp = mCoursewareList.get(position + 1);
                mCoursewareList.set(position + 1, mCoursewareList.get(position));
                mCoursewareList.set(position, temp);
            }
        }

        // Only the order changed, so the list height stays as it is.
        mCourSewareAdapter.notifyDataSetChanged();
    }

    /**
     * 改变拓展学习资料
     * @param position 下标
     * @param type 状态
     */
    private void changeLearning(int position, int type) {
        // Same rules as changeCourSeware, applied to mLearningList and mLearningBack with the
        // learning list's params.
        if (type == DELETE) {
            CloudCourseware deleted = mLearningList.remove(position);
            for (int j = mLearningBack.size() - 1; j >= 0; j--) {
                if (mLearningBack.get(j).getSourceId() == deleted.getSourceId()) {
                    mLearningBack.remove(j);
                }
            }
            params.height = DisplayUtil.dip2px(this, 40) * mLearningList.size();
            mLearningLv.setLayoutParams(params);
            mLearningAdapter.notifyDataSetChanged();
            return;
        }

        if (position == 0) {
            if (type == UP) {
                ToastUtil.showToast(this, "已处于第一个");
            } else if (type == DOWN) {
                // A single row is both first and last, so DOWN only toasts here.
                if (position == mLearningList.size() - 1) {
                    ToastUtil.showToast(this, "已处于最后一个");
                } else {
                    CloudCourseware temp = mLearningList.get(position + 1);
                    mLearningList.set(position + 1, mLearningList.get(position));
                    mLearningList.set(position, temp);
                }
            }
        } else if (position == mLearningList.size() - 1) {
            if (type == UP) {
                CloudCourseware temp = mLearningList.get(position - 1);
                mLearningList.set(position - 1, mLearningList.get(position));
                mLearningList.set(position, temp);
            } else if (type == DOWN) {
                ToastUtil.showToast(this, "已处于最后一个");
            }
        } else {
            if (type == UP) {
                CloudCourseware temp = mLearningList.get(position - 1);
                mLearningList.set(position - 1, mLearningList.get(position));
                mLearningList.set(position, temp);
            } else if (type == DOWN) {
                CloudCourseware temp = mLearningList.get(position + 1);
                mLearningList.set(position + 1, mLearningList.get(position));
                mLearningList.set(position, temp);
            }
        }

        mLearningAdapter.notifyDataSetChanged();
    }

    /**
     * 创建直播间
     */
    private void createLecture() {
        // Builds the form fields for the create call from the current views and fields.
        // mPictureUrl must already hold the cover URL, which onClick or mHandler makes sure of.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("name", mLectureNameEt.getText().toString().trim());
        params.put("coverurl", mPictureUrl);
        // Type 2 sends liveStyle and no sourceList. Otherwise the shown courseware ids are joined
        // with commas in list order, e.g. ids 7, 12 and 3 give 7,12,3; the else-if leaves
        // sourceList out when the list is empty.
        if (mLectureType == 2) {
            params.put("liveStyle", String.valueOf(Constants.LIVE_STYLE_MAJOR));
        } else if (mCoursewareList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mCoursewareList.size(); i++) {
                if (i == mCoursewareList.size() - 1) {
                    sb.append(mCoursewareList.get(i).getSourceId());
                } else {
                    sb.append(mCoursewareList.get(i).getSourceId() + ",");
                }
            }
            params.put("sourceList", sb.toString());
        }

        // Learning ids are joined the same way. With none, extendSourceList is simply left out.
        if (mLearningList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mLearningList.size(); i++) {
                if (i == mLearningList.size() - 1) {
                    sb.append(mLearningList.get(i).getSourceId());
                } else {
                    sb.append(mLearningList.get(i).getSourceId() + ",");
                }
            }
            params.put("extendSourceList", sb.toString());
        }

        if (mClassifyId != -1) {
            params.put("classifyId", String.valueOf(mClassifyId));
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("description", content);
        }
        if (!TextUtils.isEmpty(keywordTag)) {
            params.put("tagList", keywordTag);
        }
        // Always sent: 0 marks an uploaded cover, 1 to 6 a built-in one.
        params.put("coverTemp", String.valueOf(mCoverTemp));
        StringJsonObjectRequest<Integer> createLecture = new StringJsonObjectRequest(MyApplication.getInstance().getConfig()
                .CREATE_LECTURE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                isCreatingLive = false;
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // A positive data value is the id of the new lecture; 0 or less counts as failure.
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() > 0) {
                        // Stored as name&userId so initView offers it again only to the same user.
                        // The untrimmed text is stored.
                        SPUtils.put("last_lecture_name", mLectureNameEt.getText().toString() + "&" + mLoginUser.getUserId());

                        ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.create_lecture_success));
                        // The picker cache and both drafts are cleared, since the lecture now
                        // exists on the server.
                        CloudCoursewareDao.getInstance().clearAll();
                        LectureInfoDao.getInstance().clearAll();
                        CloudCoursewareSaveDao.getInstance().clearAll();
                        // The detail screen gets the new id, publishFlag 0, and the circle, jump
                        // and type values this screen received.
                        startActivity(new Intent(CreateLiveActivity.this, LectureDetailActivity.class).putExtra
                                ("lectureId", result.getData()).putExtra("creatorId", mLoginUser.getUserId()).putExtra
                                ("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("publishFlag", 0).putExtra
                                ("isJump", mIsJump).putExtra("lectureType", mLectureType));
                        finish();
                    } else {
                        // Both failure branches clear isCreatingLive so the button works again;
                        // the error listener above does the same.
                        ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.create_lecture_failed));
                        isCreatingLive = false;
                    }
                } else {
                    ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.create_lecture_failed));
                    isCreatingLive = false;
                }
            }

        }, Integer.class, params);
        addShortRequest(createLecture);
    }

    /**
     * 获得直播间信息
     */
    private void getOneLecture() {
        // Fetches the lecture being edited. initData runs only when the parser accepts the result
        // and it carries data.
        HashMap<String, String> params = new HashMap();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        StringJsonObjectRequest<TeachLecture> returnLectureRequest = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().RETURN_LECTURE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<TeachLecture>() {
            @Override
            public void onResponse(ObjectResult<TeachLecture> result) {

                // A null result gets a data-error toast and does not reach the parser.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }

                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() == null) {
                        return;
                    }
                    initData(result.getData());
                }
            }
        }, TeachLecture.class, params);
        addDefaultRequest(returnLectureRequest);
    }

    /**
     * Fills fields and views from a TeachLecture, for both the server copy and the local draft. It
     * appends to mCoverList and to the shown lists rather than replacing them.
     */
    private void initData(TeachLecture data) {
        mPictureUrl = data.getCoverurl();
        mLectureName = data.getName();
        content = data.getDescription();
        mClassifyId = data.getClassifyId();
        mClassifyName = data.getClassifyname();
        mLectureSources = data.getSourceList();
        mLearningSources = data.getExtendSourceList();
        keywordTag = data.getTagname();
        mCoverTemp = data.getCoverTemp();

        // A template id selects its built-in page directly, since pager position and template id
        // are the same number. Covers 1 and 5 take white text, the rest black.
        if (mCoverTemp > 0) {
            mCoverVP.setCurrentItem(mCoverTemp);
            if (mCoverTemp == TEXT_WHITE_1 || mCoverTemp == TEXT_WHITE_2) {
                mNameTv.setHintTextColor(getResources().getColor(R.color.white));
                mNameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                mNameTv.setHintTextColor(getResources().getColor(R.color.black));
                mNameTv.setTextColor(getResources().getColor(R.color.black));
            }
        } else if (!TextUtils.isEmpty(mPictureUrl)) {
            LectureCover tmp = new LectureCover();
            // URLs already on the object storage host are used as they are. Others are made
            // absolute with StringUtils.getFullUrl, but only when editing.
            if (mPictureUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
                tmp.setUrl(mPictureUrl);
            } else {
                if (mLectureId != 0) {
                    mPictureUrl = StringUtils.getFullUrl(mPictureUrl);
                }
                tmp.setUrl(mPictureUrl);
            }
            mCoverList.add(tmp);
            mDefaultVPUtil.setCoverList(mCoverList);
            mCoverVP.setCurrentItem(mCoverList.size());
        }

        // The counter is written here because the text watcher may not be attached yet. Example: a
        // 12-character name shows 12/30.
        if (!TextUtils.isEmpty(mLectureName)) {
            mLectureNameEt.setText(mLectureName);
            mNameNumtv.setText(mLectureName.length() + "/30");
            mNameTv.setText(mLectureName);

            // A page past the six built-ins shows an uploaded image, so the overlay name is
            // hidden.
            if (mCoverVP.getCurrentItem() > DEFAULT_COVER_NUM) {
                mNameTv.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(content)) {

            mContentState.setText("已编辑");
            mEditContentTv.setText(content);
            mEditContentTv.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mClassifyName)) {
            mSortContenttv.setText(mClassifyName);
        }

        // Server sources become shown rows with only id and name; mCoursewareBack is not filled
        // from them.
        if (mLectureSources != null) {
            for (int i = 0; i < mLectureSources.size(); i++) {
                CloudCourseware cc = new CloudCourseware();
                cc.setSourceId(mLectureSources.get(i).getId());
                cc.setName(mLectureSources.get(i).getName());
                mCoursewareList.add(cc);
            }
            initLeactureData();
        }

        // An existing type 0 lecture without courseware is switched to type 2. This hides the
        // section and drops the courseware requirement on submit.
        if (mLectureId != 0 && mLectureType == 0 && (mLectureSources == null || mLectureSources.size() == 0)) {
            mLectureCoursewareRl.setVisibility(View.GONE);
            mCoursewareLv.setVisibility(View.GONE);
            mLectureType = 2;
        }

        if (mLearningSources != null) {
            for (int i = 0; i < mLearningSources.size(); i++) {
                CloudCourseware cc = new CloudCourseware();
                cc.setSourceId(mLearningSources.get(i).getId());
                cc.setName(mLearningSources.get(i).getName());
                mLearningList.add(cc);
            }
            initLearningData();
        }

        // Tags come last, so an empty value can return early without skipping any other step.
        if (TextUtils.isEmpty(keywordTag)) {
            return;
        }
        mTagStateTv.setText("已编辑");
        mTagLl.setVisibility(View.VISIBLE);
        mTagFl.setTags(StringUtils.splitString(keywordTag), true);
    }

    /**
     * 设置退出弹窗
     */
    private void initExitDialog() {
        // Back dialog for edit mode. Confirming finishes without saving; cancelling keeps the
        // screen.
        exitDialog = new PointDialog(this);
        exitDialog.setContent("退出将不保存修改的内容，确定退出吗?");
        exitDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                finish();
            }
        });
    }

    /**
     * Sizes the courseware list to 40dp per row so every row shows inside the ScrollView. Example:
     * 3 rows at density 2 give 240px.
     */
    private void initLeactureData() {
        sp_params = (LinearLayout.LayoutParams) mCoursewareLv.getLayoutParams();
        sp_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        sp_params.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();
        mCoursewareLv.setLayoutParams(sp_params);
        mCourSewareAdapter.notifyDataSetChanged();
    }

    /**
     * Learning-list counterpart of initLeactureData, with the same 40dp-per-row height.
     */
    private void initLearningData() {
        params = (LinearLayout.LayoutParams) mLearningLv.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtil.dip2px(this, 40) * mLearningList.size();
        mLearningLv.setLayoutParams(params);
        mLearningAdapter.notifyDataSetChanged();
    }


    /**
     * 设置是否保存弹窗
     */
    private void initSaveDialog() {
        // Back dialog for create mode with three choices: cancel stays, OK discards the drafts and
        // resets the saved type to 0, save writes the draft and finishes.
        saveDialog = new IsSaveDialog(this);

        saveDialog.setListener(new IsSaveDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                CloudCoursewareSaveDao.getInstance().clearAll();
                LectureInfoDao.getInstance().clearAll();
                SPUtils.put("save_lecture_info_type", 0);
                finish();

            }

            @Override
            public void onSaveClick() {
                // saveData runs before finish, so the draft is stored when loadData reads it the
                // next time this screen opens.
                saveData();
                finish();
            }
        });
    }

    /**
     * Binds the views, builds the six built-in covers in pager order 1 to 6, and sizes the banner.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setVisibility(View.VISIBLE);
        if (mLectureId == 0) {
            mTitle.setText(R.string.create_live);
        } else {
            mTitle.setText(R.string.modify_lecture);
        }
        mCoverRl = (RelativeLayout) findViewById(R.id.rl_cover);
        mCoverIv = (ImageView) findViewById(R.id.iv_create_cover);

        // 默认封面
        mCoverList = new ArrayList<>();
        // Built-in covers carry only a drawable id. Their URL stays empty until a submit uploads
        // them, which is how onClick tells them apart.
        LectureCover cover1 = new LectureCover();
        cover1.setResId(R.drawable.default_cover_1);
        mCoverList.add(cover1);

        LectureCover cover2 = new LectureCover();
        cover2.setResId(R.drawable.default_cover_2);
        mCoverList.add(cover2);

        LectureCover cover3 = new LectureCover();
        cover3.setResId(R.drawable.default_cover_3);
        mCoverList.add(cover3);

        LectureCover cover4 = new LectureCover();
        cover4.setResId(R.drawable.default_cover_4);
        mCoverList.add(cover4);

        LectureCover cover5 = new LectureCover();
        cover5.setResId(R.drawable.default_cover_5);
        mCoverList.add(cover5);

        LectureCover cover6 = new LectureCover();
        cover6.setResId(R.drawable.default_cover_6);
        mCoverList.add(cover6);

        mCoverVP = (ViewPager) findViewById(R.id.vp_lecture_cover);
        mBannerFl = (FrameLayout) findViewById(R.id.fl_cover_banner);

        // The banner frame is 16:9 of the screen width. Example: 1080px wide gives 607px high
        // after integer division.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, 9 * width / 16);
        mBannerFl.setLayoutParams(params);

        mPointLL = (LinearLayout) findViewById(R.id.ll_cover_point);
        // Page changes reach onPageSelected once setListener registers this activity with the
        // helper.
        mDefaultVPUtil = new LCViewPagerUtil(this, mCoverVP, mPointLL, 8, 4, mCoverList, false);

        mNameTv = (TextView) findViewById(R.id.tv_lecture_cover_name);
        // White is the colour onPageSelected gives the first built-in page.
        mNameTv.setHintTextColor(getResources().getColor(R.color.white));
        mNameTv.setTextColor(getResources().getColor(R.color.white));

        mMoreCoverTv = (TextView) findViewById(R.id.tv_more_cover);
        mMoreCoverTv.measure(0, 0);
        mMoreCoverTv.setOnClickListener(this);
        mLastNameTv = (TextView) findViewById(R.id.tv_last_lecture_name);
        mLastNameTv.setOnClickListener(this);
        // The last name is offered only when the part after its last & equals the current user id.
        // Example: Math&42 for user 42 shows Math; a name that itself contains & still splits
        // correctly.
        mLastName = SPUtils.get("last_lecture_name", "");
        if (TextUtils.isEmpty(mLastName) || !mLastName.substring(mLastName.lastIndexOf("&") + 1).equals(mLoginUser.getUserId())) {
            mLastName = null;
        } else {
            mLastNameTv.setText(mLastName.substring(0, mLastName.lastIndexOf("&")));
        }
        mAllSv = (ScrollView) findViewById(R.id.sv_all_view);

        mLectureNameEt = (EditText) findViewById(R.id.et_lecture_name);

        // Colours the hint red from its last * to the end. The string resource needs a * in it for
        // the span start to be valid.
        String nameText = getString(R.string.lecture_name);
        SpannableStringBuilder builder = new SpannableStringBuilder(nameText);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_swipe_menu_bg_ff));
        int start = nameText.lastIndexOf("*");
        int last = nameText.length();
        builder.setSpan(redSpan, start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLectureNameEt.setHint(builder);

        mNameNumtv = (TextView) findViewById(R.id.tv_name_num);
        mSortContenttv = (TextView) findViewById(R.id.tv_sort_content);
        mCreateSortRl = (RelativeLayout) findViewById(R.id.rl_create_sort);
        mContentState = (TextView) findViewById(R.id.tv_content_introduce_state);

        mEditContentTv = (TextView) findViewById(R.id.tv_edited_content);
        mContentIntroduceRl = (RelativeLayout) findViewById(R.id.rl_create_content_introduce);

        //课件
        mLectureCoursewareRl = (RelativeLayout) findViewById(R.id.rl_create_lecture_courseware);
        mLectureCoursewareTv = (TextView) findViewById(R.id.tv_lectrue_courseware);
        mLectureCoursewareView = findViewById(R.id.line_lecture_courseware);
        // A * is appended to the courseware label, so the red span always covers exactly that one
        // character.
        String courseText = getString(R.string.lecture_courseware);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(courseText + "*");
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_swipe_menu_bg_ff));
        int start2 = (courseText + "*").lastIndexOf("*");
        int last2 = (courseText + "*").length();
        builder2.setSpan(redSpan2, start2, last2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLectureCoursewareTv.setText(builder2);
        mLectureCoursewareRightIv = (ImageView) findViewById(R.id.iv_lecture_courseware);
        mCoursewareHintTv = (TextView) findViewById(R.id.tv_courseware_hint);
        mLearningRightIv = (ImageView) findViewById(R.id.iv_lecture_learning);
        // In state 5 the courseware section is read-only: the arrow goes and the hint shows.
        if (mState == 5) {
            mLectureCoursewareRightIv.setVisibility(View.GONE);
            mCoursewareHintTv.setVisibility(View.VISIBLE);
        }
        mCoursewareLv = (ListView) findViewById(R.id.lv_lecture_courseware);
        mCourSewareAdapter = new CourSewareAdapter(this, mCoursewareList);

        mCoursewareLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);

        //拓展学习资料
        mLearningMaterialsRl = (RelativeLayout) findViewById(R.id.rl_create_learning_materials);
        mLearningLv = (ListView) findViewById(R.id.lv_learning_materials);
        mLearningAdapter = new LearningAdapter(this, mLearningList);
        mLearningLv.setAdapter(mLearningAdapter);
        mLearningAdapter.setLearningAdapterListener(this);

        if (mState == 5) {
            mCourSewareAdapter.setHideToolView(true);
        }
        mTagStateTv = (TextView) findViewById(R.id.tv_tag_state);
        mCreateTagRl = (RelativeLayout) findViewById(R.id.rl_create_tag);
        mTagLl = (LinearLayout) findViewById(R.id.ll_tag_detail);
        mTagFl = (FlowLayout) findViewById(R.id.fl_tag);

        mCreateLiveTv = (TextView) findViewById(R.id.tv_create_live);
        // The submit button reads create or save depending on mLectureId.
        if (mLectureId == 0) {
            mCreateLiveTv.setText(R.string.create_live);
        } else {
            mCreateLiveTv.setText(R.string.save);
        }
        // mCoverRl gets the same 16:9 size as the banner frame.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth(); //屏幕宽度
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mCoverRl.getLayoutParams();
        linearParams.width = mScreenwidth;
        linearParams.height = 9 * mScreenwidth / 16;
        mCoverRl.setLayoutParams(linearParams);
    }

    /**
     * 判断键盘是否打开
     */
    private boolean isKeyboardShown(View rootView) {
        // Treats a gap of more than 100dp between the root's bottom and the bottom of the visible
        // frame as the soft keyboard. Example: at density 3 the gap must exceed 300px.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * New lectures restore the local draft; edits fetch the lecture from the server instead.
     */
    private void loadData() {
        if (mLectureId == 0) {
            // Only the first stored draft for this user is used.
            List<TeachLecture> listLectures = LectureInfoDao.getInstance().queryByUserId(Integer.parseInt(mLoginUser.getUserId()));

            if (listLectures != null && listLectures.size() > 0) {
                initData(listLectures.get(0));
            }

            // State 1 rows are the courseware draft, as saveData writes them. Every row goes to
            // mCoursewareBack, and rows whose type is not FOLDER_TYPE_FILE are also shown.
            List<CloudCoursewareSave> listCourseware = CloudCoursewareSaveDao.getInstance().queryByState(1);

            if (listCourseware != null && listCourseware.size() > 0) {
                for (int i = 0; i < listCourseware.size(); i++) {
                    CloudCourseware cw = new CloudCourseware();
                    cw.setFolderId(listCourseware.get(i).getFolderId());
                    cw.setSourceId(listCourseware.get(i).getSourceId());
                    cw.setName(listCourseware.get(i).getName());
                    cw.setIsSelected(listCourseware.get(i).isSelected());
                    cw.setParentId(listCourseware.get(i).getParentId());
                    cw.setType(listCourseware.get(i).getType());
                    mCoursewareBack.add(cw);
                    if (listCourseware.get(i).getType() != CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                        mCoursewareList.add(cw);
                    }
                }
                initLeactureData();
            }

            // State 2 rows are the learning draft, split between mLearningBack and mLearningList
            // the same way.
            List<CloudCoursewareSave> listLearning = CloudCoursewareSaveDao.getInstance().queryByState(2);

            if (listLearning != null && listLearning.size() > 0) {
                for (int i = 0; i < listLearning.size(); i++) {
                    CloudCourseware cw = new CloudCourseware();
                    cw.setFolderId(listLearning.get(i).getFolderId());
                    cw.setSourceId(listLearning.get(i).getSourceId());
                    cw.setName(listLearning.get(i).getName());
                    cw.setIsSelected(listLearning.get(i).isSelected());
                    cw.setParentId(listLearning.get(i).getParentId());
                    cw.setType(listLearning.get(i).getType());
                    mLearningBack.add(cw);
                    if (listLearning.get(i).getType() != CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                        mLearningList.add(cw);
                    }
                }

                initLearningData();
            }
        } else {
            getOneLecture();
        }
    }

    /**
     * Writes the create-mode draft: lecture fields into LectureInfoDao and both full selections
     * into CloudCoursewareSaveDao, where loadData finds them next time.
     */
    private void saveData() {

        TeachLecture lecture = new TeachLecture();
        lecture.setUserId(Integer.parseInt(mLoginUser.getUserId()));

        // Only non-empty values are copied; the rest are left unset on the bean.
        if (!TextUtils.isEmpty(mPictureUrl)) {
            lecture.setCoverurl(mPictureUrl);
        }

        if (!TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
            lecture.setName(mLectureNameEt.getText().toString().trim());
        }

        if (mClassifyId != -1) {
            lecture.setClassifyId(mClassifyId);
        }

        if (!TextUtils.isEmpty(mClassifyName)) {
            lecture.setClassifyname(mClassifyName);
        }

        if (!TextUtils.isEmpty(content)) {
            lecture.setDescription(content);
        }

        // Same rule as at submit: built-in positions keep their number and uploaded covers store
        // 0.
        if (mCoverVP.getCurrentItem() <= DEFAULT_COVER_NUM) {
            mCoverTemp = mCoverVP.getCurrentItem();
        } else {
            mCoverTemp = 0;
        }

        lecture.setCoverTemp(mCoverTemp);

        // Older rows are cleared first, so the draft holds the current selection and not a mix
        // with earlier saves.
        CloudCoursewareSaveDao.getInstance().clearAll();

        if (mCoursewareBack.size() > 0) {
            for (int i = 0; i < mCoursewareBack.size(); i++) {
                CloudCoursewareSave save = new CloudCoursewareSave();
                save.setState(1);
                save.setFolderId(mCoursewareBack.get(i).getFolderId());
                save.setSourceId(mCoursewareBack.get(i).getSourceId());
                save.setName(mCoursewareBack.get(i).getName());
                save.setIsSelected(mCoursewareBack.get(i).isSelected());
                save.setParentId(mCoursewareBack.get(i).getParentId());
                save.setType(mCoursewareBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(save);
            }
        }

        if (mLearningBack.size() > 0) {
            for (int i = 0; i < mLearningBack.size(); i++) {
                CloudCoursewareSave save = new CloudCoursewareSave();
                save.setState(2);
                save.setFolderId(mLearningBack.get(i).getFolderId());
                save.setSourceId(mLearningBack.get(i).getSourceId());
                save.setName(mLearningBack.get(i).getName());
                save.setIsSelected(mLearningBack.get(i).isSelected());
                save.setParentId(mLearningBack.get(i).getParentId());
                save.setType(mLearningBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(save);
            }
        }

        if (!TextUtils.isEmpty(keywordTag)) {
            lecture.setTagname(keywordTag);
        }

        LectureInfoDao.getInstance().save(lecture);
        // Stores mLectureType with the draft; the discard choice writes 0 instead.
        SPUtils.put("save_lecture_info_type", mLectureType);
        ToastUtil.showToast(this, "保存成功");
    }

    private TextView mLastNameTv;

    private View.OnLayoutChangeListener mListener;

    /**
     * 设置事件监听
     */
    private void setListener() {

        // After each layout, if the keyboard is up, a last name exists and the field is empty,
        // shows the suggestion and scrolls to the category row. The layout right after a click
        // skips this once.
        mListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isKeyboardShown(mAllSv) && !TextUtils.isEmpty(mLastName) && TextUtils.isEmpty(mLectureNameEt.getText().toString()) && !mIsClick) {
                    mLastNameTv.setVisibility(View.VISIBLE);
                    mAllSv.scrollTo(0, mCreateSortRl.getTop());
                }
                // Reset on every pass, so the flag set in onClick suppresses only the next layout.
                mIsClick = false;
            }
        };
        mAllSv.addOnLayoutChangeListener(mListener);

        // Focus on an empty name field shows the suggestion when one exists; any other focus
        // change hides it.
        mLectureNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && TextUtils.isEmpty(mLectureNameEt.getText().toString()) && !TextUtils.isEmpty(mLastName)) {
                    mLastNameTv.setVisibility(View.VISIBLE);
                    mAllSv.scrollTo(0, mLectureNameEt.getTop());
                    Log.e("mjn", "visible");
                } else {
                    mLastNameTv.setVisibility(View.GONE);
                }
            }
        });

        mLectureNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter shows the current length over the limit, e.g. 12/30.
                int length = mLectureNameEt.getText().toString().length();
                mNameNumtv.setText(length + "/" + MAX_NUM);
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mLectureNameEt.getSelectionStart();
                selectionEnd = mLectureNameEt.getSelectionEnd();
                // Over the limit: toast at most once per 3000 ms, remove the character before the
                // cursor, write the text back and restore the cursor.
                if (temp.length() > MAX_NUM) {
                    long time = System.currentTimeMillis();
                    long delatime = time - lastToast;
                    if (delatime > 3000) {
                        ToastUtil.showToast(CreateLiveActivity.this, "超出字数限制!");
                        lastToast = time;
                    }

                    // Assumes the cursor sits just past the extra character, as after typing. The
                    // removal and setText change the text again and re-enter this watcher, which
                    // repeats until the text fits.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mLectureNameEt.setText(s);
                    mLectureNameEt.setSelection(tempSelection);
                }
                // The banner overlay always mirrors the field, including after trimming.
                mNameTv.setText(mLectureNameEt.getText().toString());

                // Emptying the field brings back the last-name suggestion and scrolls to the
                // category row.
                if (TextUtils.isEmpty(mLectureNameEt.getText().toString()) && !TextUtils.isEmpty(mLastName)) {
                    mLastNameTv.setVisibility(View.VISIBLE);
                    mAllSv.scrollTo(0, mCreateSortRl.getTop());
                } else {
                    mLastNameTv.setVisibility(View.GONE);
                }
            }
        });


        // 列表消费所有触摸事件
        mCoursewareLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                // Returning true stops the list from scrolling itself; its height is already set
                // to fit every row.
                return true;
            }
        });

        mLearningLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return true;
            }
        });

        mBackLl.setOnClickListener(this);
        mCreateSortRl.setOnClickListener(this);
        mContentIntroduceRl.setOnClickListener(this);
        mLectureCoursewareRl.setOnClickListener(this);
        mLearningMaterialsRl.setOnClickListener(this);
        mCreateTagRl.setOnClickListener(this);
        mCreateLiveTv.setOnClickListener(this);
        mDefaultVPUtil.setOnAdPageChangeListener(CreateLiveActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK with data updates the user's face state only when faceState is 1. Any other result
        // closes the screen, since this screen needs a verified face.
        if (requestCode == REQUEST_CODE_FACE_VERIFY) {
            if (resultCode == RESULT_OK&&data!=null) {
                int faceState=data.getIntExtra("faceState",0);
                if(faceState==1){
                    mLoginUser.setFaceState(1);
                }

            } else {
                finish();
            }

            return;
        }
        // Every other request ignores cancelled or failed results.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The captured file gets a random sibling path as crop output, and the crop is
                    // asked for 16:9 at banner size, e.g. 1080 by 607.
                    String replaceExternalPath = CameraUtil.replaceExternalPath(mNewPhotoUri.getPath());
                    Uri imgContentUri = CameraUtil.getContentUri(CreateLiveActivity.this, new File
                            (replaceExternalPath));
                    mNewPhotoUri = Uri.fromFile(new File(CameraUtil.getRandomPath(replaceExternalPath)));
                    //进行裁剪
                    CameraUtil.cropImage(CreateLiveActivity.this, imgContentUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, 9 * mScreenwidth / 16);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (data == null || data.getData() == null) {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                } else {
                    // An album pick goes through the same crop, starting from the picked file's
                    // path.
                    String imagePath = CameraUtil.getImagePathFromUri(CreateLiveActivity.this, data.getData());
                    Uri imgContentUri = CameraUtil.getContentUri(CreateLiveActivity.this, new File(imagePath));
                    mNewPhotoUri = Uri.fromFile(new File(CameraUtil.getRandomPath(imagePath)));
                    //进行裁剪
                    CameraUtil.cropImage(CreateLiveActivity.this, imgContentUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, 9 * mScreenwidth / 16);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The cropped file is uploaded; onUploadSuccess or onUploadFailed reports back
                // through mHandler.
                if (mNewPhotoUri != null) {
                    OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", StringUtils
                                    .getUploadObjectKey(mNewPhotoUri.getPath(), mLoginUser.getUserId()),
                            mNewPhotoUri.getPath(), this);
                    Log.d("aaa", "mNewPhotoUri:" + mNewPhotoUri.getPath());
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_CLOUDSOURCE) {//云课程裁剪

            // The cloud picker's coverUrl is uploaded as a file path. An empty value does nothing.
            String coverUrl = data.getStringExtra("coverUrl");
            if (!TextUtils.isEmpty(coverUrl)) {
                OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", StringUtils.getUploadObjectKey(coverUrl, mLoginUser.getUserId()),
                        coverUrl, CreateLiveActivity.this);
            }
        } else if (requestCode == TAG_RESULT) {

            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            // An empty keyword also clears the tag label and hides the tag views.
            keywordTag = extras.getString("keyword");
            if (!TextUtils.isEmpty(keywordTag)) {
                mTagStateTv.setText("已编辑");
                mTagLl.setVisibility(View.VISIBLE);
                mTagFl.setTags(StringUtils.splitString(keywordTag), true);
            } else {
                mTagStateTv.setText("");
                mTagLl.setVisibility(View.GONE);
                mTagFl.setTags(null, false);
            }


        } else if (requestCode == CONTENT_RESULT) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            // Only a non-empty description updates the label and the shown text.
            content = extras.getString("content");
            if (!TextUtils.isEmpty(content)) {
                mContentState.setText("已编辑");
                mEditContentTv.setText(content);
                mEditContentTv.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == LECTURE_RESULT) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // submit 0 means the picker closed without confirming, so the current selection is
            // kept.
            if (bundle.getInt("submit") == 0) {
                return;
            }
            // The returned full selection replaces mCoursewareBack, and the shown rows are
            // reloaded from CloudCoursewareDao.queryLast().
            mCoursewareBack = (List<CloudCourseware>) bundle.getSerializable("courseware");
            mCoursewareList.clear();
            List<CloudCourseware> tempList = CloudCoursewareDao.getInstance().queryLast();
            if (tempList != null && tempList.size() > 0) {
                mCoursewareList.addAll(tempList);
            }
            initLeactureData();
        } else if (requestCode == LEARNING_RESULT) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("submit") == 0) {
                return;
            }
            // Learning reads the same cache query as courseware, then resizes its own list.
            mLearningBack = (List<CloudCourseware>) bundle.getSerializable("courseware");
            mLearningList.clear();
            List<CloudCourseware> tempList = CloudCoursewareDao.getInstance().queryLast();
            if (tempList != null && tempList.size() > 0) {
                mLearningList.addAll(tempList);
            }
            initLearningData();
        } else if (requestCode == SORT_RESULT) {

            mClassifyName = data.getStringExtra("classifyName");
            if (!TextUtils.isEmpty(mClassifyName)) {
                mSortContenttv.setText(mClassifyName);
            }
            // A missing id leaves the previous category id in place.
            int classifyId = data.getIntExtra("classifyId", -1);
            if (classifyId != -1) {
                mClassifyId = classifyId;
            }
        }
    }

    /**
     * 显示选中封面类型
     */
    private void showSelectCoverDialog() {
        // Offers camera, album and cloud sources. The video and other-file entries are hidden and
        // their callbacks do nothing.
        final ChooseTypeDialog dialog = new ChooseTypeDialog(this);
        dialog.showDialog();
        dialog.setChooseVideoViewGone();
        dialog.setOtherFileViewGone();
        dialog.setListener(new ChooseTypeDialog.OnClickListener() {

            @Override
            public void onTakePhotoClick() {
                // takePhoto runs only when the SystemUtil check passes.
                if (SystemUtil.checkCamraHintPermission(CreateLiveActivity.this)) {
                    takePhoto();
                }
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onChooseCloudClick() {
                selectCover();
            }

            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onOtherFileClick() {

            }
        });
    }

    /**
     * 相机权限设置弹窗
     */
    private void showSetDialog() {
        // Shown after camera permission is refused. OK opens the app's settings page through
        // SystemUtil.
        PointDialog exitDialog = new PointDialog(this);
        exitDialog.setContent(getString(R.string.no_camera_permission));
        exitDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(CreateLiveActivity.this);
            }
        });
        exitDialog.showDialog();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // mNewPhotoUri is kept so the capture result can find the file.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateLiveActivity.this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(CreateLiveActivity.this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * 选取图片
     */
    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * 跳转到云课程
     */
    private void selectCover() {
        // The cloud picker opens with isSelectCover set; its result comes back as
        // REQUEST_CODE_CROP_CLOUDSOURCE.
        startActivityForResult(new Intent(this, CloudCoursewareActivity.class).putExtra("isSelectCover", true),
                REQUEST_CODE_CROP_CLOUDSOURCE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            // A grant starts the capture; a refusal or an empty result offers the settings dialog.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                takePhoto();
            } else {
                showSetDialog();
            }
        }
    }

    @Override
    public void onDownCourSeware(int position) {
        // The adapter callbacks only forward to changeCourSeware or changeLearning with the
        // matching action code.
        changeCourSeware(position, DOWN);
    }

    @Override
    public void onUpCourSeware(int position) {
        changeCourSeware(position, UP);
    }

    @Override
    public void onDeleteCourSeware(int position) {
        changeCourSeware(position, DELETE);
    }

    @Override
    public void onDownLearning(int position) {
        changeLearning(position, DOWN);
    }

    @Override
    public void onUpLearning(int position) {
        changeLearning(position, UP);
    }

    @Override
    public void onDeleteLearning(int position) {
        changeLearning(position, DELETE);
    }

    @Override
    public void onClick(View v) {
        // Any click hides the suggestion and sets mIsClick, so the next layout pass does not show
        // it again.
        mLastNameTv.setVisibility(View.GONE);
        mIsClick = true;
        // Shared by the two list sections: both open UploadCoursewareActivity with their full
        // selection and a root folder id of 0.
        Intent intent = new Intent(this, UploadCoursewareActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // In create mode back offers to save a draft; in edit mode it only confirms
                // leaving.
                if (mLectureId == 0) {
                    saveDialog.showDialog();
                } else {
                    exitDialog.showDialog();
                }
                break;
            case R.id.rl_create_lecture_courseware:
                if (mState == 5) {
                    return;
                }
                bundle.putSerializable("coursewares", (Serializable) mCoursewareBack);
                // isCourseware marks the main list; the learning section leaves it out.
                bundle.putBoolean("isCourseware", true);
                bundle.putInt("parentFolderId", 0);
                bundle.putString("parentFolderName", getString(R.string.lecture_resource));
                intent.putExtras(bundle);
                startActivityForResult(intent, LECTURE_RESULT);
                break;
            case R.id.rl_create_sort:
                startActivityForResult(new Intent(this, ClassifyActivity.class), SORT_RESULT);
                break;
            case R.id.rl_create_tag:
                startActivityForResult(new Intent(this, LectureTagActivity.class).putExtra("lecturName",
                        mLectureNameEt.getText().toString().trim()).putExtra("keyword", keywordTag), TAG_RESULT);
                break;
            case R.id.rl_create_learning_materials:
                bundle.putSerializable("coursewares", (Serializable) mLearningBack);
                bundle.putInt("parentFolderId", 0);
                bundle.putString("parentFolderName", getString(R.string.lecture_resource));
                intent.putExtras(bundle);
                startActivityForResult(intent, LEARNING_RESULT);
                break;
            case R.id.rl_create_content_introduce:
                startActivityForResult(new Intent(this, LectureIntroduceActivity.class).putExtra("content", content), CONTENT_RESULT);
                break;
            case R.id.tv_create_live:
                // Checks run in order: busy, empty name, then courseware unless type 2. Each
                // failure returns before isCreatingLive is set.
                if (isCreatingLive) {
                    return;
                }
                if (TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
                    ToastUtil.showToast(this, getString(R.string.lecture_name_cannot_null));
                    return;
                }
                if (mLectureType != 2 && mCoursewareList.size() == 0) {
                    ToastUtil.showToast(this, getString(R.string.lecture_source_cannot_null));
                    return;
                }

                isCreatingLive = true;

                // Position 1 to 6 becomes the template id. An uploaded cover at position 7 or
                // later gives 0.
                if (mCoverVP.getCurrentItem() <= DEFAULT_COVER_NUM) {
                    mCoverTemp = mCoverVP.getCurrentItem();
                } else {
                    mCoverTemp = 0;
                }

                // Pager position counts from one over mCoverList, so position 3 reads index 2.
                mPictureUrl = mCoverList.get(mCoverVP.getCurrentItem() - 1).getUrl();
                if (TextUtils.isEmpty(mPictureUrl)) {
                    // 如果是本地的封面, 截图上传到服务器
                    mPointLL.setVisibility(View.GONE);
                    // The dots and the more-covers text are hidden only while the banner is drawn
                    // to a bitmap, so the upload shows just the cover and the name.
                    mMoreCoverTv.setVisibility(View.GONE);
                    Bitmap tmp = BitmapUtil.getBitmap(this, mBannerFl);
                    String path = AppDirsUtil.getPicturesDir() + File.separator + "cover.jpg";
                    BitmapUtil.saveBitmapToSDCard(tmp, path);
                    mPointLL.setVisibility(View.VISIBLE);
                    mMoreCoverTv.setVisibility(View.VISIBLE);
                    // The upload result continues in mHandler, where a positive mCoverTemp
                    // together with isCreatingLive leads on to create or update.
                    OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", StringUtils
                            .getUploadObjectKey(path, mLoginUser.getUserId()), path, this);
                } else {
                    // The cover already has a URL, so the request is sent at once.
                    if (mLectureId == 0) {
                        createLecture();
                    } else {
                        updateLecture();
                    }
                }
                break;
            case R.id.tv_more_cover:
                showSelectCoverDialog();
                break;
            case R.id.tv_last_lecture_name:
                // Fills the field with the saved name minus its &userId part and puts the cursor
                // at its end.
                mLectureNameEt.setText(mLastName.substring(0, mLastName.lastIndexOf("&")));
                mLectureNameEt.setSelection(mLastName.lastIndexOf("&"));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued upload results, so mHandler does not touch views or send requests after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mAllSv.removeOnLayoutChangeListener(mListener);
    }

    @Override
    public void onCancelClick() {
        // Cancelling any verification dialog closes the screen; the flags are cleared first.
        if (mIsInfoCheck) {
            mIsInfoCheck = false;
        }
        if (mIsFaceCheck) {
            mIsFaceCheck = false;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the same dialogs as the back button and is consumed. Repeats
        // of a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mLectureId == 0) {
                saveDialog.showDialog();
            } else {
                exitDialog.showDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onOkClick() {
        // Routes by which dialog was open: real-name goes to MyBaseInfoActivity and closes, face
        // verification waits for FaceBuildActivity's result, and the plain dialog behaves like
        // real-name.
        if (mIsInfoCheck) {
            mIsInfoCheck = false;
            startActivity(new Intent(this, MyBaseInfoActivity.class));
            finish();
            return;
        }
        if (mIsFaceCheck) {
            mIsFaceCheck = false;
            startActivityForResult(new Intent(CreateLiveActivity.this, FaceBuildActivity.class), REQUEST_CODE_FACE_VERIFY);
            return;
        }
        startActivity(new Intent(this, MyBaseInfoActivity.class));
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 1 to the cover count are ignored. Example: 5 shows white text, 3
        // black, and 7, the first uploaded cover, hides the name.
        if (position >= 1 && position <= mCoverList.size()) {
            mNameTv.setVisibility(View.VISIBLE);
            if (position > DEFAULT_COVER_NUM) {
                mNameTv.setVisibility(View.GONE);
            } else if (position == TEXT_WHITE_1 || position == TEXT_WHITE_2) {
                mNameTv.setHintTextColor(getResources().getColor(R.color.white));
                mNameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                mNameTv.setHintTextColor(getResources().getColor(R.color.black));
                mNameTv.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Uri outputFileUri = null;

    @Override
    public void onUploadProgress(String objectKey, int percent) {

    }

    @Override
    public void onUploadSuccess(String objectKey, String filePath, long fileSize) {
        // Passes the file path and object key to mHandler, so the rest runs on the thread that
        // created it, the activity's, whatever thread OssService calls back on.
        Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("objectKey", objectKey);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUploadFailed(String objectKey) {
        // Failure carries no data; the handler only toasts and clears isCreatingLive.
        Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
        mHandler.sendMessage(msg);
    }

    // 处理封面上传结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS: {
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString("filePath");
                    String objectKey = bundle.getString("objectKey");

                    // 删除输出文件
                    File file = new File(filePath);
                    file.delete();

                    // The stored URL is derived from the object key with StringUtils.getBucketUrl.
                    mPictureUrl = StringUtils.getBucketUrl(objectKey);
                    Log.e("aaa", "mPictureUrl:" + mPictureUrl);

                    ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.cover_upload_success));
                    // With isCreatingLive set and a built-in cover chosen at the tap, this upload
                    // is the rendered banner. Its URL is stored on that cover so a retry skips the
                    // upload, then the lecture is created or updated. Otherwise the upload came
                    // from the cover picker, and it becomes a new page that is selected at once.
                    if (mCoverTemp > 0 && isCreatingLive) {
                        mCoverList.get(mCoverTemp - 1).setUrl(mPictureUrl);
                        if (mLectureId == 0) {
                            createLecture();
                        } else {
                            updateLecture();
                        }
                    } else {
                        LectureCover tmp = new LectureCover();
                        tmp.setUrl(mPictureUrl);
                        mCoverList.add(tmp);
                        mDefaultVPUtil.setCoverList(mCoverList);
                        mCoverVP.setCurrentItem(mCoverList.size());
                    }
                }
                break;
                case UPLOAD_FAILED: {
                    Log.i("aaa", "onFailure");
                    ToastUtil.showToast(CreateLiveActivity.this, "封面上传失败,请重新上传!");
                    // Clearing the flag lets the user submit again, which draws and uploads the
                    // banner once more.
                    if (isCreatingLive) {
                        isCreatingLive = false;
                    }
                }
                break;
            }
        }
    };

    /**
     * 更新直播间信息
     */
    private void updateLecture() {
        // Edit counterpart of createLecture: the same fields plus lectureId, with explicit delete
        // flags where createLecture just leaves a field out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("name", mLectureNameEt.getText().toString().trim());
        params.put("coverurl", mPictureUrl);
        // Type 2 sends no sourceList and, unlike createLecture, no liveStyle.
        if (mLectureType != 2) {
            if (mCoursewareList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mCoursewareList.size(); i++) {
                    if (i == mCoursewareList.size() - 1) {
                        sb.append(mCoursewareList.get(i).getSourceId());
                    } else {
                        sb.append(mCoursewareList.get(i).getSourceId() + ",");
                    }
                }
                params.put("sourceList", sb.toString());
            }
        }

        if (mLearningList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mLearningList.size(); i++) {
                if (i == mLearningList.size() - 1) {
                    sb.append(mLearningList.get(i).getSourceId());
                } else {
                    sb.append(mLearningList.get(i).getSourceId() + ",");
                }
            }
            params.put("extendSourceList", sb.toString());
        } else {
            // No learning rows sends exSourceDelete=1 instead of leaving the field out.
            params.put("exSourceDelete", "1");
        }

        if (mClassifyId != -1) {
            params.put("classifyId", String.valueOf(mClassifyId));
        }

        if (!TextUtils.isEmpty(content)) {
            params.put("description", content);
        }

        if (!TextUtils.isEmpty(keywordTag)) {
            params.put("tagList", keywordTag);
        } else {
            // Tags follow the same rule: empty sends tagDelete=1.
            params.put("tagDelete", "1");
        }

        params.put("coverTemp", String.valueOf(mCoverTemp));

        StringJsonObjectRequest<Integer> updateRquest = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LECTURE_UPDATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                isCreatingLive = false;
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // Success is judged by the result code, not by the data value as in
                    // createLecture.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {

                        SPUtils.put("last_lecture_name", mLectureNameEt.getText().toString() + "&" + mLoginUser.getUserId());

                        ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.update_lecture_success));
                        // Clears the picker cache and the courseware drafts but not
                        // LectureInfoDao, unlike createLecture.
                        CloudCoursewareDao.getInstance().clearAll();
                        CloudCoursewareSaveDao.getInstance().clearAll();
                        Intent intent = new Intent();
                        // isEdit in an OK result tells the calling screen that the lecture
                        // changed.
                        intent.putExtra("isEdit", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.update_lecture_failed));
                        isCreatingLive = false;
                    }
                } else {
                    ToastUtil.showToast(CreateLiveActivity.this, getString(R.string.update_lecture_failed));
                    isCreatingLive = false;
                }
            }
        }, Integer.class, params);
        addShortRequest(updateRquest);
    }
}
