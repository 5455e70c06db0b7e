/*
 * Shows one lecture's details from the server and sends the user on to the edit, review, publish,
 * record, self-learning or live-room screen, depending on the lecture's state and type. onCreate
 * copies the launching intent's extras into fields. onResume calls getOneLecture whenever a
 * lecture id was given, and its success callback stores the lecture in teachLecture and calls
 * initData to fill and show or hide the views. The click handlers read teachLecture, so they need
 * at least one successful fetch first. onActivityResult closes this screen when a child screen
 * reports completion or deletion, and whenever isJump is 1 each of these exits opens
 * MyTeachLectureActivity before finishing.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.SourceAdapter;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Handles every button on the screen through one onClick switch on view id, and registers itself
 * with the attachment adapter for its source callbacks.
 */
public class LectureDetailActivity extends BaseActivity implements View.OnClickListener, SourceAdapter.SourceAdapterListener {

    private LinearLayout mBackLl; // 返回键
    private TextView mTitleTv; // 标题
    private ImageView mRightBtn; // 编辑
    private LinearLayout mRightBtnLL; // 编辑
    private RelativeLayout mCheckRl; // 审核
    private ImageView mPictureIv; // 封面图片
    private TextView mNametv; // 直播名字
    private ImageView mApproveUserIv; // 头像认证
    private TextView mLectureAboutTv; // 直播描述
    private CircleImageView mHeadIv; // 头像
    private TextView mTrueNameTv; // 名字
    private TextView mJobNameTv; // 职位
    private TextView mWorkNameTv; // 公司
    private WebView mPersonAboutTv; // 关于我
    private TextView mSortContentTv;
    private ListView mLectureCoursewareLv;
    private LinearLayout mLectureEnclosureLl;
    private MyListView mLectureEnclosureMLv;
    private FlowLayout mTagFl;
    private TextView mLiveTimeTv;  // 直播时间
    private TextView mStartLiveTv;  // 开始直播
    private LinearLayout mCreateLiveLl;
    private TextView mReleaseLiveTv; // 发布直播
    private TextView mRecordedLectureTv; // 录制课程

    private TextView mPublishRecordTv; // 发布直播或录制微课
    private TextView mSourceTv; // 课件资料
    private View mSourceLineV; // 课件资料下方横线

    /**
     * Pixel width of the default display, read once in initView to size the cover image.
     */
    private int mScreenwidth = 0;
    /**
     * Stays 0 when the intent carries no lectureId, and then onResume never fetches anything.
     */
    private int mLectureId; // 直播id
    /**
     * Taken only from the launching intent and never from the fetched lecture; initData and
     * onClick both branch on it.
     */
    private int mState; // 直播状态
    /**
     * 0 makes the screen editable (edit icon and create bar shown); any other value hides editing
     * and lets mState pick the controls.
     */
    private int mPublishFlag = 0; // 发布标识
    private int mCircleId = 0; // 群聊的id
    /**
     * 3 leads to recording and 1 to publishing; initData turns 0 into 2 when the lecture has no
     * courseware.
     */
    private int mLectureType = 0;
    private String mCircleMsg = ""; // 群聊室提示信息
    private String mCreatorId;
    /**
     * Null until the first successful fetch, then replaced by the new server copy on every resume.
     */
    private TeachLecture teachLecture;
    private SimpleAdapter mSimpleAdapter;
    private LinearLayout.LayoutParams params;
    /**
     * Built fresh in initData only when the lecture has courseware; each map holds one "name"
     * entry for the SimpleAdapter.
     */
    private List<Map<String, String>> mDataList; // 课件资料数据列表
    private Map<String, String> mItemMap; // 课件资料信息
    /**
     * Created once and then cleared and refilled in place, so the adapter that holds this same
     * list sees each refresh.
     */
    private ArrayList<LectureSource> mExtendSourceList;  // 附件列表
    private SourceAdapter<LectureSource> mSourceAdapter; // 附件适配器
    /**
     * When 1, every path that leaves this screen first starts MyTeachLectureActivity.
     */
    private int isJump;

    /**
     * Request codes that onActivityResult uses to tell the publish, record and review screens'
     * results apart.
     */
    private final int REQUEST_CODE_LECTURE = 1;
    private final int RECORD_CODE_LECTURE = 2;
    private final int REQUEST_CODE_REVIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_detail);

        // Missing int extras fall back to 0, which the later checks treat as "not given".
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleMsg = getIntent().getStringExtra("circleMsg");
        mPublishFlag = getIntent().getIntExtra("publishFlag", 0);
        mCreatorId = getIntent().getStringExtra("creatorId");
        isJump = getIntent().getIntExtra("isJump", 0);
        mLectureType = getIntent().getIntExtra("lectureType", 0);
        // Only binds views and listeners here; the lecture data arrives later from onResume.
        initView();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("讲座详情");
        mRightBtn = (ImageView) findViewById(R.id.iv_actionbar_right); // 编辑
        mRightBtnLL = (LinearLayout) findViewById(R.id.lv_img_share_right); // 编辑
        // The right-hand container, not the icon inside it, takes the edit click, and initData
        // shows or hides this container.
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mCheckRl = (RelativeLayout) findViewById(R.id.rl_check_state); // 审核
        mCheckRl.setOnClickListener(this);
        mPictureIv = (ImageView) findViewById(R.id.tv_lecture_picture); // 封面图片
        mNametv = (TextView) findViewById(R.id.tv_lecture_name); // 直播名字
        mApproveUserIv = (ImageView) findViewById(R.id.iv_approve_user); // 头像认证
        mLectureAboutTv = (TextView) findViewById(R.id.tv_lecture_about); // 直播描述
        mHeadIv = (CircleImageView) findViewById(R.id.avatar_img); //头像
        mTrueNameTv = (TextView) findViewById(R.id.tv_truename); // 名字
        mJobNameTv = (TextView) findViewById(R.id.tv_jobname); // 职位
        mWorkNameTv = (TextView) findViewById(R.id.tv_workname); // 公司
        mPersonAboutTv = (WebView) findViewById(R.id.tv_person_about); // 关于我
        mSortContentTv = (TextView) findViewById(R.id.tv_sort_content); // 分类
        mLectureCoursewareLv = (ListView) findViewById(R.id.lv_lecture_courseware); // 直播课件
        mLectureEnclosureLl = (LinearLayout) findViewById(R.id.ll_lecture_enclosure); // 直播附件
        mLectureEnclosureMLv = (MyListView) findViewById(R.id.mlv_lecture_enclosure);
        mTagFl = (FlowLayout) findViewById(R.id.tv_tag_state);  // 标签
        mCreateLiveLl = (LinearLayout) findViewById(R.id.ll_create_live); // 发布直播按钮
        mReleaseLiveTv = (TextView) findViewById(R.id.tv_release_live); // 去发布
        mRecordedLectureTv = (TextView) findViewById(R.id.tv_recorded_lecture); // 录制课程
        mLiveTimeTv = (TextView) findViewById(R.id.tv_live_time); // 直播时间
        mStartLiveTv = (TextView) findViewById(R.id.tv_live_start); // 开始直播
        mStartLiveTv.setOnClickListener(this);

        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams imgLayoutLL =
                (LinearLayout.LayoutParams) mPictureIv.getLayoutParams();
        imgLayoutLL.width = mScreenwidth;
        // Keeps the cover at 16:9 across the full width, e.g. a width of 1080 gives 1080 * 9 / 16
        // = 607 by integer division.
        imgLayoutLL.height = mScreenwidth * 9 / 16;
        mPictureIv.setLayoutParams(imgLayoutLL);

        mPublishRecordTv = (TextView) findViewById(R.id.tv_publish_or_record); // 发布直播或录制微课
        mSourceTv = (TextView) findViewById(R.id.tv_lecture_sources);
        mSourceLineV = findViewById(R.id.v_line_source);

        // All three publish or record buttons share onClick; initData decides which of them is
        // visible.
        mPublishRecordTv.setOnClickListener(this);
        mReleaseLiveTv.setOnClickListener(this);
        mRecordedLectureTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume refreshes the page after the edit, publish or record screens
        // return.
        super.onResume();
        if (mLectureId != 0) {
            getOneLecture();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the teaching-lecture list before the default back handling finishes this screen.
        if (isJump == 1) {
            Intent intent = new Intent(this, MyTeachLectureActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left: // 返回键
                if (isJump == 1) {
                    Intent intent = new Intent(this, MyTeachLectureActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.lv_img_share_right: // 编辑
                // Only the id is handed to the edit screen; any edits appear here through the
                // refetch in onResume.
                Intent editIntent = new Intent(this, CreateLiveActivity.class);
                editIntent.putExtra("lectureId", mLectureId);
                startActivity(editIntent);
                break;
            case R.id.rl_check_state: // 审核
                // The review screen gets the lecture's fields from teachLecture and is started for
                // a result, so a deletion there can close this screen.
                Intent intent = new Intent(this, ReviewStatusActivity.class);
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", teachLecture.getCoverurl());
                intent.putExtra("lecturename", teachLecture.getName());
                intent.putExtra("tagname", teachLecture.getTagname());
                intent.putExtra("startTime", teachLecture.getStarttime());
                intent.putExtra("endTime", teachLecture.getEndtime());
                intent.putExtra("state", teachLecture.getState());
                intent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                startActivityForResult(intent, REQUEST_CODE_REVIEW);
                break;
            case R.id.tv_live_start: //开始直播
                // State 1 opens self-learning, 6 opens the publish screen, 2 and 3 both try the
                // live room, and any other state does nothing.
                if (mState == 1) { //自学中
                    Intent startLearningIntent = new Intent(this, SelfLearningActivity.class);
                    startLearningIntent.putExtra("lectureId", String.valueOf(teachLecture.getId()));
                    startLearningIntent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                    startLearningIntent.putExtra("lectureTitle", teachLecture.getName());
                    startLearningIntent.putExtra("lectureDesc", teachLecture.getDescription());
                    startLearningIntent.putExtra("lectureCoverUrl", teachLecture.getCoverurl());
                    startLearningIntent.putExtra("isMyLecture", true);
                    startLearningIntent.putExtra("position", -1);
                    this.startActivity(startLearningIntent);
                } else if (mState == 6){  // 准备提交
                    // Unlike the other publish paths, this one also forwards the current state, so
                    // the publish screen knows it is a re-submission from state 6.
                    Intent publishIntent = new Intent(this, PublishDetailActivity.class);
                    publishIntent.putExtra("lectureId", mLectureId);
                    publishIntent.putExtra("coverurl", teachLecture.getCoverurl());
                    publishIntent.putExtra("lecturename", teachLecture.getName());
                    publishIntent.putExtra("tagname", teachLecture.getTagname());
                    publishIntent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                    publishIntent.putExtra("state", mState);
                    publishIntent.putExtra("circleId", mCircleId);
                    publishIntent.putExtra("circleMsg", mCircleMsg);
                    publishIntent.putExtra("lectureType", mLectureType);
                    startActivityForResult(publishIntent, REQUEST_CODE_LECTURE);
                } else if (mState == 2){
                    startLiveActivity();
                } else if (mState == 3) {
                    startLiveActivity();
                }
                break;
            case R.id.tv_publish_or_record: // 发布直播或录制微课
                // Type 3 goes to recording; every other type goes to the publish screen and also
                // passes the current state.
                if (mLectureType == 3) {
                    Intent recordedIntent = new Intent(this, RecordLectureActivity.class);
                    recordedIntent.putExtra("lectureId", mLectureId);
                    recordedIntent.putExtra("lectureName", teachLecture.getName());
                    recordedIntent.putExtra("liveId", teachLecture.getLiveId());
                    startActivityForResult(recordedIntent, RECORD_CODE_LECTURE);
                } else {
                    Intent publishIntent = new Intent(this, PublishDetailActivity.class);
                    publishIntent.putExtra("lectureId", mLectureId);
                    publishIntent.putExtra("coverurl", teachLecture.getCoverurl());
                    publishIntent.putExtra("lecturename", teachLecture.getName());
                    publishIntent.putExtra("tagname", teachLecture.getTagname());
                    publishIntent.putExtra("circleId", mCircleId);
                    publishIntent.putExtra("circleMsg", mCircleMsg);
                    // liveId is only added when it is set and above 0, so the publish screen sees
                    // no liveId extra for a lecture that has none yet.
                    if (teachLecture.getLiveId() != null && teachLecture.getLiveId() > 0) {
                        publishIntent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                    }
                    publishIntent.putExtra("lectureType", mLectureType);
                    publishIntent.putExtra("state", mState);
                    startActivityForResult(publishIntent, REQUEST_CODE_LECTURE);
                }
                break;
            case R.id.tv_release_live: // 发布直播
                // Same extras as the publish branch above except state, which this button leaves
                // out.
                Intent publishIntent = new Intent(this, PublishDetailActivity.class);
                publishIntent.putExtra("lectureId", mLectureId);
                publishIntent.putExtra("coverurl", teachLecture.getCoverurl());
                publishIntent.putExtra("lecturename", teachLecture.getName());
                publishIntent.putExtra("tagname", teachLecture.getTagname());
                publishIntent.putExtra("circleId", mCircleId);
                publishIntent.putExtra("circleMsg", mCircleMsg);
                if (teachLecture.getLiveId() != null && teachLecture.getLiveId() > 0) {
                    publishIntent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
                }
                publishIntent.putExtra("lectureType", mLectureType);
                startActivityForResult(publishIntent, REQUEST_CODE_LECTURE);
                break;
            case R.id.tv_recorded_lecture: // 录制微课
                // Recording results come back under RECORD_CODE_LECTURE and close this screen once
                // recording is finished.
                Intent recordedIntent = new Intent(this, RecordLectureActivity.class);
                recordedIntent.putExtra("lectureId", mLectureId);
                recordedIntent.putExtra("lectureName", teachLecture.getName());
                recordedIntent.putExtra("liveId", teachLecture.getLiveId());
                startActivityForResult(recordedIntent, RECORD_CODE_LECTURE);
                break;
        }
    }

    /**
     * 请求讲座详情
     */
    private void getOneLecture() {
        // The request carries only the access token and the lecture id as string parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token",mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        StringJsonObjectRequest<TeachLecture> addPasswordRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().RETURN_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast; teachLecture and the views keep
                        // whatever the previous fetch set.
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<TeachLecture>() {
                    @Override
                    public void onResponse(ObjectResult<TeachLecture> result) {
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }

                        // The data is used only when defaultParser accepts the result and its
                        // payload is present; otherwise nothing is updated.
                        if (Result.defaultParser(mContext, result, true)) {
                            if (result.getData() != null){
                                teachLecture = result.getData();
                                initData();
                            }
                        }
                    }
                }, TeachLecture.class, params);
        // Queued through the base activity's addDefaultRequest; the callbacks above run when it
        // completes.
        addDefaultRequest(addPasswordRequest);
    }

    private void initData() {
        // With mPublishFlag 0 the lecture can be edited; otherwise state 0 shows only the start
        // time, and a nonzero state shows the start button, with the review row for every state
        // but 2.
        if (mPublishFlag == 0) { // 可以编辑
            mRightBtn.setBackgroundResource(R.drawable.live_edit);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtnLL.setVisibility(View.VISIBLE);
            mCreateLiveLl.setVisibility(View.VISIBLE);
        } else { // 不可以编辑
            if (mState != 0) {
                mRightBtnLL.setVisibility(View.GONE);
                mStartLiveTv.setVisibility(View.VISIBLE);
                if (mState == 2) {
                    mCheckRl.setVisibility(View.GONE);
                } else {
                    mCheckRl.setVisibility(View.VISIBLE);
                }
                if (mState == 6) {  // 准备提交
                    mCreateLiveLl.setVisibility(View.VISIBLE);
                    // State 6 shows the create bar again and relabels the start button as a
                    // republish.
                    mStartLiveTv.setText(getString(R.string.again_publish_live));
                } else if (mState == 1) {  // 自学中
                    mStartLiveTv.setText(getString(R.string.into_self_learning));
                }
            } else {
                mLiveTimeTv.setVisibility(View.VISIBLE);
                // State 0 shows the scheduled start time, formatted from the lecture's start
                // timestamp by TimeUtils.
                mLiveTimeTv.setText("直播时间:" + TimeUtils.long_to_yMdHm_str(teachLecture.getStarttime()));
                mRightBtnLL.setVisibility(View.GONE);
            }

        }

        List< LectureSource > sourceList = teachLecture.getSourceList();
        if (sourceList != null && sourceList.size() > 0) {
            mDataList = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                mItemMap = new HashMap<>();
                // Each row's label comes from StringUtils.getFileName, built from the source's
                // name, postfix and URL.
                mItemMap.put("name", StringUtils.getFileName(sourceList.get(i).getName(),sourceList.get(i).getPostfix(),sourceList.get(i).getSourceurl()));
                mDataList.add(mItemMap);
            }
            mSimpleAdapter = new SimpleAdapter(this, mDataList, R.layout.item_courseware_info, new String[]{"name"}, new int[]{R.id.tv_courseware_name});
            mLectureCoursewareLv.setAdapter(mSimpleAdapter);
            params = (LinearLayout.LayoutParams) mLectureCoursewareLv.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Fixes the list height at 40dp per row so every row is laid out at once, e.g. 3
            // sources give a 120dp tall list.
            params.height = DisplayUtil.dip2px(this, 40) * sourceList.size();
            mLectureCoursewareLv.setLayoutParams(params);
            mSimpleAdapter.notifyDataSetChanged();
        }

        if (mExtendSourceList == null) {
            mExtendSourceList = new ArrayList<>();
        }
        // Clearing first means an empty server list leaves the attachment list empty rather than
        // stale.
        mExtendSourceList.clear();
        if (teachLecture.getExtendSourceList() != null ) {
            mExtendSourceList.addAll(teachLecture.getExtendSourceList());
        }
        if (mExtendSourceList != null && mExtendSourceList.size() > 0){
            // The adapter is built and bound only once; later refreshes just notify it because it
            // shares mExtendSourceList.
            if (mSourceAdapter == null){
                mSourceAdapter = new SourceAdapter<LectureSource>(mContext,mExtendSourceList);
                mLectureEnclosureMLv.setAdapter(mSourceAdapter);
                mSourceAdapter.setmListener(this);
            }
            mSourceAdapter.notifyDataSetChanged();
            mLectureEnclosureLl.setVisibility(View.VISIBLE);
        } else {
            mLectureEnclosureLl.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(teachLecture.getUsername())) {
            mTrueNameTv.setText(teachLecture.getUsername()); // 名字
        }
        // A flag of 0 hides the verification badge, 1 shows it, and any other value leaves it
        // unchanged.
        if (teachLecture.getIdentityCheckFlag() == 0) {
            mApproveUserIv.setVisibility(View.GONE);
        } else if (teachLecture.getIdentityCheckFlag() == 1){
            mApproveUserIv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(teachLecture.getJobname())) {
            mJobNameTv.setText(teachLecture.getJobname()); // 职位
        }
        // Shows work name and office name joined by two tabs, whichever one exists alone, or an
        // empty string when neither exists.
        if (!TextUtils.isEmpty(teachLecture.getWorkname())) {
            if (TextUtils.isEmpty(teachLecture.getOfficename())) {
                mWorkNameTv.setText(teachLecture.getWorkname());
            } else {
                mWorkNameTv.setText(teachLecture.getWorkname() + "\t\t" + teachLecture.getOfficename());
            }
        } else {
            if (!TextUtils.isEmpty(teachLecture.getOfficename())) {
                mWorkNameTv.setText(teachLecture.getOfficename());
            } else {
                mWorkNameTv.setText("");
            }
        }
        if (!TextUtils.isEmpty(teachLecture.getDescription())) {
            mLectureAboutTv.setText(teachLecture.getDescription()); // 直播描述
        }

        if (!TextUtils.isEmpty(teachLecture.getUserdescription())) {
            // The user description is rendered as HTML in the WebView with no base URL; without a
            // description the WebView is hidden.
            mPersonAboutTv.loadDataWithBaseURL(null, teachLecture.getUserdescription(), "text/html", "utf-8", null); // 关于我
        } else {
            mPersonAboutTv.setVisibility(View.GONE);
        }
        mSortContentTv.setText(teachLecture.getClassifyname()); // 分类
        if (!TextUtils.isEmpty(teachLecture.getTagname())) {
            // Tags are split from the single tag-name string and drawn on one line.
            mTagFl.setTags(StringUtils.splitString(teachLecture.getTagname()), true);
            mTagFl.setSingleLine();
        }
        if (!TextUtils.isEmpty(teachLecture.getCoverurl())) {
            // The stored cover path is made into a full URL before ImageLoader loads it into the
            // 16:9 view.
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(teachLecture.getCoverurl()), mPictureIv);
        }
        if (!TextUtils.isEmpty(teachLecture.getName())) {
            mNametv.setText(teachLecture.getName()); // 直播名字
        }

        // 显示用户头像
        AvatarHelper.getInstance().displayAvatar(String.valueOf(teachLecture.getUserId()), mHeadIv, true);

        // 没有课件且未指定类型时按类型2处理
        if ((sourceList == null || sourceList.size() == 0) && mLectureType == 0) {
            // E.g. a lecture opened without a type and with no courseware is treated as type 2,
            // which the block below treats as a plain live lecture.
            mLectureType = 2;
        }

        // Only when the create bar was shown (publish flag 0 or state 6) and a type is known, it
        // is swapped for one button labelled by type; types other than 1 and 3 also hide the
        // courseware header and its divider.
        if (mCreateLiveLl.getVisibility() == View.VISIBLE && mLectureType != 0) {
            mCreateLiveLl.setVisibility(View.GONE);
            mPublishRecordTv.setVisibility(View.VISIBLE);
            if (mLectureType == 3) {
                mPublishRecordTv.setText(getString(R.string.record_lecture));
            } else if (mLectureType == 1) {
                mPublishRecordTv.setText(getString(R.string.publish_live));
            } else {
                mSourceTv.setVisibility(View.GONE);
                mSourceLineV.setVisibility(View.GONE);
                mPublishRecordTv.setText(getString(R.string.publish_live));
            }
        }
    }

    /**
     * 开始直播
     */
    private void startLiveActivity() {
        // The lecture's user id, turned into a string, must match the logged-in user's id before
        // the live room opens; this screen then finishes.
        if (String.valueOf(teachLecture.getUserId()).equals(mLoginUser.getUserId())) {
            Intent liveIntent = new Intent(this, LecturerLiveRoomActivity.class);
            liveIntent.putExtra("lectureId", String.valueOf(teachLecture.getId()));
            liveIntent.putExtra("liveId", String.valueOf(teachLecture.getLiveId()));
            liveIntent.putExtra("lectureTitle", teachLecture.getName());
            liveIntent.putExtra("lectureDesc", teachLecture.getDescription());
            liveIntent.putExtra("circleId", mCircleId);
            liveIntent.putExtra("position", -1);
            startActivity(liveIntent);
            finish();
        } else {
            // A user who created the lecture but is not its speaker gets a toast; anyone else gets
            // no feedback.
            if (mCreatorId.equals(mLoginUser.getUserId())) {
                ToastUtil.showToast(mContext, "您是该讲座创建者而不是主讲人，无法进行直播！");
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves this one
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LECTURE) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // The publish screen sets isReturn to keep this screen; without it this screen
                // closes, after opening the list when isJump is 1.
                if (!bundle.getBoolean("isReturn")) {
                    if (isJump == 1) {
                        Intent backIntent = new Intent(this, MyTeachLectureActivity.class);
                        startActivity(backIntent);
                    }
                    finish();

                }
            } else if (requestCode == RECORD_CODE_LECTURE) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // Closes only when the record screen reports that recording finished.
                if (bundle.getBoolean("isRecordFinish")) {
                    if (isJump == 1) {
                        Intent backIntent = new Intent(this, MyTeachLectureActivity.class);
                        startActivity(backIntent);
                    }
                    finish();

                }
            } else if (requestCode == REQUEST_CODE_REVIEW) {
                boolean isDelete = intent.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    // For a state 3 lecture being deleted, every alarm stored for this user,
                    // reminder type and lecture id is cancelled by its id before the screen
                    // closes.
                    if (mState == 3) {
                        List< Remind > dbDataList =
                                RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2001, String.valueOf(mLectureId));
                        if (dbDataList != null && dbDataList.size() > 0) {
                            for (int i = 0; i < dbDataList.size(); i++) {
                                AlarmController.deleteAlarmById(this, dbDataList.get(i).getId());
                            }
                        }
                    }
                    finish();
                }
            }
        }
    }

    @Override
    public void onOpenSource(int position) {

    }
}
