/*
 * Collects the publish settings for a lecture and submits them as a new live publish, a recorded
 * publish or an update to an existing live. onCreate reads the lecture, live, state and circle
 * extras, and initView derives a default start and end time from the clock. onClick opens the time
 * dialogs and the circle and authority screens, and onActivityResult turns their answers into
 * circle lists and the publicFlag/searchFlag pair. The apply button checks these, optionally runs
 * the private-circle limit check, and calls pulishLecture, which routes to doPublish,
 * publishRecord or updateLive. All three share the isPublishLecture guard, and on success they
 * return to the caller through surePublish.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishCircleAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateChooseUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.PickerView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Time, authority and circle state lives in fields, because dialog callbacks and activity results
 * fill it in before the apply button reads it.
 */
public class PublishDetailActivity extends BaseActivity implements View.OnClickListener, PickerView.onSelectListener {

    private TextView mTitle;
    private Button mRightBtn;
    private ImageView mCoverImg;
    private TextView mLectureTitle;
    private TextView mTeacherName;
    private TextView mDepartment;
    private TextView mStartTimeTV;
    private TextView mEndTimeTV;
    private TextView mRange;
    private FlowLayout mTagsFl;
    private TextView mAuthorityTv;                  //发布权限
    private DateChooseUtil dateStart, dateEnd;
    /**
     * Start and end as sent to the server: epoch milliseconds written as decimal text, or "0" on
     * the branches that keep the live's own times.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Set only in pairs with mSearchFlag, either by the authority result or by the isApp4
     * shortcut; null or empty blocks the apply button.
     */
    private String mPublicFlag;
    private String mSearchFlag;
    private String mCoverUrl;
    private String mLectureName;
    private String mTagName;
    private String mTime;
    private String initTime;
    private int mLectureId;
    private int mDefaultCircleId;               //默认选择的圈子Id
    private String mDefaultCircleMsg;           //默认选择的圈子信息
    /**
     * Only the values 6 and 1 change behaviour here; 0 is the default when the extra is absent.
     */
    private int mState; //当前直播状态
    private LinearLayout mLivingTimeLl; //开始时间及结束时间的布局
    private int mLectureType; //讲座的类型

    private SimpleDateFormat mSdf;

    private ArrayList<String> mCircleMsg;   //被选中圈子的信息(图标&名称&Id)
    private ArrayList<Integer> mRequestCircleList; //请求需要的圈子Id
    private List<LearningCircle> mCircleList;   //存储从第二个界面得到的圈子
    private List<LearningCircle> mPrivateCircle;    //有发布限制的圈子
    /**
     * Filled in the same loop as mCircleMsg, so both lists stay the same length and order.
     */
    private ArrayList<Integer> mCircleId;       //存储被选中圈子的Id
    private MyListView mCircles;
    private PublishCircleAdapter<String> mPublishCircle;

    /**
     * Value 2 is handled separately from every other value other than 1, both when hiding the time
     * rows and when routing in pulishLecture.
     */
    private int mPublishType = 0;     //发布的类型，1代表录播
    private final int REQUEST_CODE_PUBLISH = 1;
    private final int REQUEST_CODE_PUBLISH_AUTORITY = 3;//设置发布权限的请求码

    /**
     * Empty until a range comes back from the authority screen, or until the circle button fills
     * in the appoint-circle text.
     */
    private String mRangeString = "";
    /**
     * Parsed millisecond forms of the two times, compared with each other and with the clock; the
     * start also feeds the reminder.
     */
    private long mStartMillionSeconds = 0;
    private long mEndMillionSeconds = 0;

    private String mLiveId;
    /**
     * Set just before a publish, record or update request is queued, and cleared in both its error
     * and response callbacks; while set, every click only shows a toast.
     */
    private boolean isPublishLecture = false; //是否正在发布课程
    /**
     * Time of the last accepted apply click, used for the 3-second throttle in onClick.
     */
    private long lastPubllishTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_detail);

        // Each missing int extra becomes 0 and each missing string extra becomes null; the later
        // checks rely on those defaults.
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCoverUrl = getIntent().getStringExtra("coverurl");
        mLectureName = getIntent().getStringExtra("lecturename");
        mTagName = getIntent().getStringExtra("tagname");
        mLiveId = getIntent().getStringExtra("liveId");
        mState = getIntent().getIntExtra("state", 0);
        mDefaultCircleId = getIntent().getIntExtra("circleId", 0);
        mDefaultCircleMsg = getIntent().getStringExtra("circleMsg");
        mPublishType = getIntent().getIntExtra("publishType", 0);
        // May be null; it is only forwarded to the circle screen when it is non-empty.
        mRequestCircleList = getIntent().getIntegerArrayListExtra("requestCircleList");
        mLectureType = getIntent().getIntExtra("lectureType", 0);
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.publish_lecture);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText("申请发布");
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);

        mCoverImg = (ImageView) findViewById(R.id.iv_lecture_picture);
        mLectureTitle = (TextView) findViewById(R.id.tv_lecture_title);
        mTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        mDepartment = (TextView) findViewById(R.id.tv_teacher_department);
        mLivingTimeLl = (LinearLayout) findViewById(R.id.ll_publish_living_time);
        // The time rows are hidden for a recorded publish, and for publish type 2 when an existing
        // live is not in state 6. In those cases the times shown are never sent.
        if (mPublishType == 1) {
            mLivingTimeLl.setVisibility(View.GONE);
        } else if (mPublishType == 2) {
            if (mState != 6 && !TextUtils.isEmpty(mLiveId)) {
                mLivingTimeLl.setVisibility(View.GONE);
            }
        }
        mStartTimeTV = (TextView) findViewById(R.id.tv_living_time);
        mEndTimeTV = (TextView) findViewById(R.id.tv_living_end_time);
        mRange = (TextView) findViewById(R.id.tv_publish_range);
        mTagsFl = (FlowLayout) findViewById(R.id.fl_tag_name);

        mCircleId = new ArrayList<>();
        mCircles = (MyListView) findViewById(R.id.xlv_learning_circles);
        mCircleList = new ArrayList<>();
        mCircleMsg = new ArrayList<>();
        mPublishCircle = new PublishCircleAdapter<>(mContext, mCircleMsg);
        mCircles.setAdapter(mPublishCircle);

        mAuthorityTv = (TextView) findViewById(R.id.tv_publish_authority_setting);
        mRangeTv = (TextView) findViewById(R.id.tv_range);

        // Fixed-width pattern, so the text offsets used below hold: day at 8 to 10, hour at 12 to
        // 14, minute at 15 to 17.
        mSdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        initTime = mSdf.format(new Date());
        String day = initTime.substring(8, 10);
        String start_hour = initTime.substring(12, 14);
        String start_minute = initTime.substring(15, 17);
        int day_int = Integer.parseInt(day);
        int start_hour_int = Integer.parseInt(start_hour);
        int start_minute_int = Integer.parseInt(start_minute);
        // Rounds the current time up to the next half or full hour. For example, 14:10 becomes
        // 14:30, 14:30 stays 14:30, 14:45 becomes 15:00 and 08:45 becomes 09:00, with the leading
        // zero added by hand for hours below 9.
        if (start_minute_int <= 30) {
            initTime = initTime.substring(0, 15) + "30";
        } else {
            if (start_hour_int < 9) {
                initTime = initTime.substring(0, 12) + "0" + String.valueOf(start_hour_int + 1) + ":00";
            } else {
                // At 23:xx past the half hour, the start moves to 00:00 on the next day. The date
                // is taken from the current time plus one day.
                if (start_hour_int == 23) {
                    initTime = mSdf.format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000)).substring(0, 12) + "00:00";
                } else {
                    initTime = initTime.substring(0, 12) + String.valueOf(start_hour_int + 1) + ":00";
                }
            }
        }
        mStartTimeTV.setText(initTime);
        // The end defaults to one hour after the rounded start, with the same minute. For example,
        // 14:30 gives 15:30 and 08:00 gives 09:00. A start at 23:30 gives 00:30, with the date
        // taken from the clock plus one day.
        String end_hour = initTime.substring(12, 14);
        int end_hour_int = Integer.parseInt(end_hour);
        String end_minute = initTime.substring(15, 17);
        if (end_hour_int == 23) {
            mEndTimeTV.setText(mSdf.format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000)).substring(0, 12) + "00:" + end_minute);
        } else if (end_hour_int < 9) {
            mEndTimeTV.setText(initTime.substring(0, 12) + "0" + String.valueOf(end_hour_int + 1) + ":" + end_minute);
        } else {
            mEndTimeTV.setText(initTime.substring(0, 12) + String.valueOf(end_hour_int + 1) + ":" + end_minute);
        }

        // Rebuilds the start as digits only, in the form year, month, day, hour, minute, so that
        // the pattern below can parse it.
        mTime = initTime;
        String date_year = mTime.substring(0, 4);
        String date_month = mTime.substring(5, 7);
        String date_day = mTime.substring(8, 10);
        String date_hour = mTime.substring(12, 14);
        String date_minute = mTime.substring(15, 17);
        mTime = date_year + date_month + date_day + date_hour + date_minute;
        // With hh, an hour of 12 means the hour after midnight, while other values from 00 to 23
        // parse leniently as written. So only 12 needs the correction below.
        DateFormat format = new SimpleDateFormat("yyyyMMddhhmm");
        try {
            Date date = format.parse(mTime);
            mStartMillionSeconds = date.getTime();
            // Moves an hour of 12 from midnight to noon. Without it, a 12:30 start would parse 12
            // hours early.
            if (date_hour.equals("12")) {
                mStartMillionSeconds = mStartMillionSeconds + 12 * 60 * 60 * 1000;
            }
            mStartTime = String.valueOf(mStartMillionSeconds);
            // The default end is exactly 3600000 ms after the start, matching the text set on
            // mEndTimeTV above.
            mEndMillionSeconds = mStartMillionSeconds + 3600000;
            mEndTime = String.valueOf(mEndMillionSeconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //选择时间
        dateStart = new DateChooseUtil(this, initTime);
        // Both pickers start from the default texts shown above; a parse failure leaves the
        // millisecond fields at 0.
        dateEnd = new DateChooseUtil(this, mEndTimeTV.getText().toString());

        findViewById(R.id.fl_start_time).setOnClickListener(this);
        findViewById(R.id.fl_end_time).setOnClickListener(this);
        findViewById(R.id.fl_publish).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.fl_publish_authority).setOnClickListener(this);
        // For this app the authority row is hidden and the flags are fixed to the same pair as the
        // public-live range, so the authority check on the apply button always passes.
        if (AppIds.isApp4()) {// 该app直接填入发布权限
            findViewById(R.id.ll_publish_authority).setVisibility(View.GONE);
            mPublicFlag = "1";
            mSearchFlag = "1";
        }

        /* 初始化数据 */
        if (!TextUtils.isEmpty(mCoverUrl)) {
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mCoverUrl), mCoverImg);
        }
        if (!TextUtils.isEmpty(mLectureName)) {
            mLectureTitle.setText(mLectureName);
        }
        if (!TextUtils.isEmpty(mTagName)) {
            mTagsFl.setTags(StringUtils.splitString(mTagName), false);
            mTagsFl.setSingleLine();
        }
        // Shows the real name if there is one, otherwise the nickname.
        if (!TextUtils.isEmpty(mLoginUser.getName())) {
            mTeacherName.setText(mLoginUser.getName());
        } else {
            mTeacherName.setText(mLoginUser.getNickName());
        }
        if (!TextUtils.isEmpty(mLoginUser.getJob())) {
            mDepartment.setText(mLoginUser.getJob());
        }
    }

    /**
     * Required by PickerView.onSelectListener; selections made here have no effect.
     */
    @Override
    public void onSelect(String text) {

    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so even the back button in the action bar is blocked while a
        // request is in flight.
        if (isPublishLecture) {
            ToastUtil.showToast(this, getString(R.string.publishing));
            return;
        }
        switch (v.getId()) {
            case R.id.fl_start_time://开始时间
                // A new listener is attached on every click, and it reads the dialog's current
                // date when OK is pressed.
                dateStart.showDialog();
                dateStart.setListener(new DateChooseUtil.OnClickListener() {

                    @Override
                    public void onOkClick() {
                        String startTime = dateStart.returnDate();
                        mStartTimeTV.setText(startTime);
                        // Briefly holds the display text; the parsed millisecond string replaces
                        // it a few lines below.
                        mStartTime = startTime;

                        String date_year = startTime.substring(0, 4);
                        String date_month = startTime.substring(5, 7);
                        String date_day = startTime.substring(8, 10);
                        String date_hour = startTime.substring(12, 14);
                        String date_minute = startTime.substring(15, 17);
                        String time = date_year + date_month + date_day + date_hour + date_minute;
                        DateFormat format = new SimpleDateFormat("yyyyMMddhhmm");
                        try {
                            Date date = format.parse(time);
                            mStartMillionSeconds = date.getTime();
                            if (date_hour.equals("12")) {
                                mStartMillionSeconds = mStartMillionSeconds + 12 * 60 * 60 * 1000;
                            }
                            mStartTime = String.valueOf(mStartMillionSeconds);
                            long currentTime = System.currentTimeMillis();
                            // A start at or before now only shows a toast and reopens the dialog.
                            // The picked value stays in the fields until a new one is chosen.
                            if (mStartMillionSeconds <= currentTime) {
                                ToastUtil.showToast(mContext, "开始时间不能小于当前时间！");
                                dateStart.showDialog();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            case R.id.fl_end_time://结束时间
                dateEnd.showDialog();
                dateEnd.setListener(new DateChooseUtil.OnClickListener() {

                    @Override
                    public void onOkClick() {
                        String endTime = dateEnd.returnDate();
                        mEndTimeTV.setText(dateEnd.returnDate());
                        // Display text for a moment; it is replaced by the millisecond string
                        // after parsing, exactly as for the start.
                        mEndTime = dateEnd.returnDate();

                        String end_year = endTime.substring(0, 4);
                        String end_month = endTime.substring(5, 7);
                        String end_day = endTime.substring(8, 10);
                        String end_hour = endTime.substring(12, 14);
                        String end_minute = endTime.substring(15, 17);
                        String time = end_year + end_month + end_day + end_hour + end_minute;
                        DateFormat format = new SimpleDateFormat("yyyyMMddhhmm");
                        try {
                            // 时间戳(毫秒)
                            Date date = format.parse(time);
                            mEndMillionSeconds = date.getTime();
                            if (end_hour.equals("12")) {
                                mEndMillionSeconds = mEndMillionSeconds + 12 * 60 * 60 * 1000;
                            }
                            mEndTime = String.valueOf(mEndMillionSeconds);
                            // Compared against the start currently stored, so changing the start
                            // later is not rechecked against an end already chosen.
                            if (mEndMillionSeconds <= mStartMillionSeconds) {
                                ToastUtil.showToast(mContext, "结束时间必须晚于开始时间！");
                                dateEnd.showDialog();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                break;
            case R.id.fl_publish://发布
                Intent intent = new Intent(mContext, PublishActivity.class);
                // Filling the range with the appoint-circle text here also decides how
                // onActivityResult shows the range label when the circles come back.
                if (TextUtils.isEmpty(mRangeString)) {
                    mRangeString = getString(R.string.appoint_circle);
                }
                // The current selection goes out so the circle screen can show it; the chosen set
                // comes back under the same "circles" key.
                intent.putExtra("circles", (Serializable) mCircleList);
                intent.putExtra("defaultCircleId", mDefaultCircleId);
                intent.putExtra("range", mRangeString);
                intent.putExtra("lectureId", mLectureId);
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    intent.putIntegerArrayListExtra("requestCircleList", mRequestCircleList);
                }
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                break;
            case R.id.btn_actionbar_right://申请发布
                // A chosen circle is required for every authority, including the all-platform
                // range, where the circle list is hidden.
                if (mCircleMsg == null || mCircleMsg.size() == 0) {
                    ToastUtil.showToast(this,getString(R.string.please_select_circles));
                    return;
                }
                if (TextUtils.isEmpty(mPublicFlag)) {
                    ToastUtil.showToast(this, getString(R.string.please_select_authority));
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Clicks within 3000 ms of the last accepted one are silently dropped. The
                // private-limit check does not set isPublishLecture, so this throttle is its only
                // repeat guard.
                if (currentTime - lastPubllishTime > 3000) {
                    // A publicFlag of "0" (the private and half-public ranges) first asks the
                    // server whether any chosen circle limits such lectures.
                    if (mPublicFlag.equals("0")) {
                        getPrivateLectureLimit();
                    } else {
                        pulishLecture();
                    }
                    lastPubllishTime = currentTime;
                }
                break;
            case R.id.lv_img_btn_left://左上角返回键
                returnNormal();
                break;
            case R.id.fl_publish_authority://发布权限
                Intent authorityIntent = new Intent(this, PublishAuthorityActivity.class);
                authorityIntent.putExtra("range", mRangeString);
                startActivityForResult(authorityIntent, REQUEST_CODE_PUBLISH_AUTORITY);
                break;
            default:
                break;
        }
    }

    private void pulishLecture() {
        // Routing order: a recorded publish first, then state 6 with the picked times, then
        // publish type 2, and otherwise the default live path. A missing live id always means a
        // new live publish.
        if (mPublishType == 1) {
            publishRecord();
        } else {
            // Tested before publish type 2, so a type 2 live in state 6 sends the picked start and
            // end, matching the time rows left visible for it.
            if (mState == 6) {
                updateLive();
            } else if (mPublishType == 2) {
                if (TextUtils.isEmpty(mLiveId)) {
                    doPublish();
                } else {
                    // An existing live in state 1 is published as a recording, by live id and
                    // without times.
                    if (mState == 1) {
                        publishRecord();
                    } else {
                        // These branches send "0" for both times instead of the picked values,
                        // matching the time rows hidden in initView for this case. The live keeps
                        // its own start, which the review screen hands over, and the reminder
                        // (addLiveAlarm) takes that start.
                        mStartTime = "0";
                        mEndTime = "0";
                        mStartMillionSeconds = getIntent().getLongExtra("startTime", 0);
                        updateLive();
                    }
                }
            } else {
                if (TextUtils.isEmpty(mLiveId)) {
                    doPublish();
                } else {
                    // The picked times are still validated on this path even though "0" is sent
                    // for both. The checked start stays in mStartMillionSeconds for the reminder.
                    if (mEndMillionSeconds <= mStartMillionSeconds) {
                        ToastUtil.showToast(mContext, getString(R.string.endtime_too_bigger));
                        return;
                    }
                    if (isPublishLecture) {
                        ToastUtil.showToast(this, getString(R.string.publishing));
                        return;
                    }
                    mStartTime = "0";
                    mEndTime = "0";
                    updateLive();
                }
            }
        }
    }

    /**
     * 发布课程
     */
    private void doPublish() {
        // Rejects an end equal to or before the start; the values compared are the last parsed
        // ones, or the defaults from initView.
        if (mEndMillionSeconds <= mStartMillionSeconds) {
            ToastUtil.showToast(mContext, getString(R.string.endtime_too_bigger));
            return;
        }
        if (isPublishLecture) {
            ToastUtil.showToast(this, getString(R.string.publishing));
            return;
        }
        isPublishLecture = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("startTime", mStartTime);
        params.put("endTime", mEndTime);
        params.put("publicFlag", mPublicFlag);
        params.put("searchFlag", mSearchFlag);
        // Joins the chosen ids with commas, so [3, 7, 9] becomes "3,7,9". With no ids, the
        // circleList parameter is left out.
        if (mCircleId.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mCircleId.size(); i++) {
                if (i == mCircleId.size() - 1) {
                    sb.append(mCircleId.get(i));
                } else {
                    sb.append(mCircleId.get(i) + ",");
                }
            }
            params.put("circleList", sb.toString());
        }
        // Only lecture type 2 adds the liveStyle parameter, and only it opens the success screen
        // after publishing.
        if (mLectureType == 2) {
            params.put("liveStyle", String.valueOf(Constants.LIVE_STYLE_MAJOR));
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().PUBLISH_LIVING,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(PublishDetailActivity.this);
                        isPublishLecture = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        // The flag is cleared whatever the outcome. Here success depends only on
                        // what defaultParser returns, while the other two requests also require
                        // CODE_SUCCESS.
                        boolean result = Result.defaultParser(mContext, response, true);
                        isPublishLecture = false;
                        if (result) {
                            // The new live's id comes from the response and must be set before
                            // addLiveAlarm, which puts it into the reminder.
                            mLiveId = response.getDataEx();
                            addLiveAlarm();//添加提醒
                            ToastUtil.showToast(PublishDetailActivity.this, getString(R.string.publish_success));
                            if (mLectureType == 2) {
                                startActivity(new Intent(PublishDetailActivity.this, PublishSuccessActivity.class));
                            }
                            surePublish();
                        }
                    }
                }, Void.class, params);
        addShortRequest(request);
    }

    /**
     * 添加直播前提醒
     */
    private void addLiveAlarm() {
        // The reminder is of the live-start type and carries the user, lecture title, lecture id
        // and live id; AlarmController schedules it.
        Remind remind = new Remind();
        remind.setUserId(mLoginUser.getUserId());
        remind.setType(PushType.TYPE_START_LIVE);
        remind.setTitleName(mLectureName);
        // The reminder uses the start in milliseconds. For a live updated with "0" times and its
        // time rows hidden, this is the live's own start from the review screen (0, so no reminder,
        // when that screen did not have it); with the rows shown, the last picked or default start.
        remind.setStartTime(mStartMillionSeconds);
        remind.setLectureId(String.valueOf(mLectureId));
        remind.setLiveId(mLiveId);
        AlarmController.addAlarm(mContext, remind);
    }

    /**
     * 发布录播课程
     */
    private void publishRecord() {
        if (isPublishLecture) {
            ToastUtil.showToast(this, getString(R.string.publishing));
            return;
        }
        isPublishLecture = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // A null live id is sent as "0" and is also kept in mLiveId.
        if (mLiveId == null) {
            mLiveId = "0";
        }
        params.put("liveId", String.valueOf(mLiveId));
        params.put("publicFlag", mPublicFlag);
        params.put("searchFlag", mSearchFlag);
        if (mCircleId.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mCircleId.size(); i++) {
                if (i == mCircleId.size() - 1) {
                    sb.append(mCircleId.get(i));
                } else {
                    sb.append(mCircleId.get(i) + ",");
                }
            }
            params.put("circleList", sb.toString());
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().PUBLISH_RECORD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(PublishDetailActivity.this);
                        isPublishLecture = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        boolean result = Result.defaultParser(mContext, response, true);
                        isPublishLecture = false;
                        // A recorded publish adds no reminder; it only shows a toast and finishes.
                        if (result && response.getResultCode() == Result.CODE_SUCCESS) {
                            ToastUtil.showToast(PublishDetailActivity.this, getString(R.string.publish_success));
                            surePublish();
                        }
                    }
                }, Void.class, params);
        addShortRequest(request);
    }


    /**
     * 更新直播
     */
    private void updateLive() {
        if (isPublishLecture) {
            ToastUtil.showToast(this, getString(R.string.publishing));
            return;
        }
        isPublishLecture = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Sends the live id as is, either from the extras or from a "0" set earlier by
        // publishRecord.
        params.put("liveId", mLiveId);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("startTime", mStartTime);
        params.put("endTime", mEndTime);
        params.put("publicFlag", mPublicFlag);
        params.put("searchFlag", mSearchFlag);
        if (mCircleId.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mCircleId.size(); i++) {
                if (i == mCircleId.size() - 1) {
                    sb.append(mCircleId.get(i));
                } else {
                    sb.append(mCircleId.get(i) + ",");
                }
            }
            params.put("circleList", sb.toString());
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(PublishDetailActivity.this);
                        isPublishLecture = false;
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        boolean result = Result.defaultParser(mContext, response, true);
                        isPublishLecture = false;
                        if (result && response.getResultCode() == Result.CODE_SUCCESS) {
                            addLiveAlarm();//添加提醒
                            ToastUtil.showToast(PublishDetailActivity.this, getString(R.string.publish_success));
                            surePublish();
                        }
                    }
                }, Void.class, params);
        addShortRequest(request);
    }

    /**
     * Label for the chosen authority range; it is assigned in initView and shown once a range
     * comes back.
     */
    private TextView mRangeTv;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Works from the returned Intent without checking the result code. An Intent with no
        // "circles" extra leaves the previous selection untouched.
        if (requestCode == REQUEST_CODE_PUBLISH) {
            if (data.getSerializableExtra("circles") == null) {
                return;
            }
            // The three lists are cleared together and refilled from the same source, so the
            // adapter, the ids and the list sent back to the picker stay in step.
            mCircleList.clear();
            mCircleId.clear();
            mCircleMsg.clear();
            mCircleList.addAll((ArrayList<LearningCircle>) data.getSerializableExtra("circles"));
            // Whenever the range holds the appoint-circle text or nothing was chosen, the range
            // label is cleared back to its hint; otherwise it offers a re-selection and shows the
            // list.
            if (mRangeString.equals(getString(R.string.appoint_circle)) || mCircleList.size() == 0) {
                mRange.setText("");
                mRange.setHint(getString(R.string.please_select));
            } else {
                mRange.setHint(getString(R.string.select_again));
                mCircles.setVisibility(View.VISIBLE);
            }
            // An empty result ends with all lists cleared, so the apply button will then ask for
            // circles again.
            if (mCircleList.size() == 0) {
                return;
            }
            for (int i = 0; i < mCircleList.size(); i++) {
                LearningCircle circle = mCircleList.get(i);
                // Each adapter row is encoded as icon, name and id joined by "&", for example
                // "icon&Math&12".
                mCircleMsg.add(circle.getIcon() + "&" + circle.getName() + "&" + circle.getCircleId());
                mCircleId.add(circle.getCircleId());
            }
            mPublishCircle.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_PUBLISH_AUTORITY) {// 发布权限选择
            // Maps the returned range text to the flag pair: all-platform gives public 1 and
            // search 0, public live 1/1, private live 0/0, and half-public live 0/1.
            mRangeString = data.getStringExtra("range");
            // An empty range keeps the earlier flags and labels, although mRangeString itself is
            // overwritten.
            if (TextUtils.isEmpty(mRangeString)) {
                return;
            }
            mRangeTv.setVisibility(View.VISIBLE);
            mRangeTv.setText(mRangeString);
            mAuthorityTv.setHint("");
            if (mRangeString.equals(getString(R.string.all_platform))) {
                mPublicFlag = "1";
                mSearchFlag = "0";
                // The all-platform range hides the circle list, but the circles chosen before stay
                // selected and are still sent.
                mCircles.setVisibility(View.GONE);
            } else if (mRangeString.equals(getString(R.string.living_public))) {
                mPublicFlag = "1";
                mSearchFlag = "1";
                mCircles.setVisibility(View.VISIBLE);
            } else if (mRangeString.equals(getString(R.string.living_private))) {
                mPublicFlag = "0";
                mSearchFlag = "0";
                mCircles.setVisibility(View.VISIBLE);
            } else if (mRangeString.equals(getString(R.string.living_half_public))) {
                mPublicFlag = "0";
                mSearchFlag = "1";
                mCircles.setVisibility(View.VISIBLE);
            } else {
                // Any other text clears both flags, so the apply button refuses to publish until a
                // known range is picked.
                mPublicFlag = null;
                mSearchFlag = null;
                mAuthorityTv.setHint(getString(R.string.please_select));
            }
        }

    }

    /**
     * isReturn false with state 0 tells the caller that a publish went through; the activity then
     * closes.
     */
    private void surePublish() {
        Intent intent = new Intent();
        intent.putExtra("isReturn", false);
        intent.putExtra("state", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // returnNormal sets the cancel result and finishes before the default back handling runs,
        // so the caller always receives isReturn true and state -1.
        returnNormal();
        super.onBackPressed();
    }

    /**
     * 返回第一个界面
     */
    private void returnNormal() {
        // isReturn true with state -1 tells the caller that nothing was published.
        Intent intent = new Intent();
        intent.putExtra("isReturn", true);
        intent.putExtra("state", -1);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getPrivateLectureLimit() {
        // Builds the same comma-joined id list as the publish requests; it is empty only if no
        // circle id was recorded.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mCircleId.size(); i++) {
            if (i == mCircleId.size() - 1) {
                sb.append("" + mCircleId.get(i));
            } else {
                sb.append(mCircleId.get(i) + ",");
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The circleIds parameter is left out entirely when no ids were joined.
        if (!TextUtils.isEmpty(sb)) {
            params.put("circleIds", String.valueOf(sb));
        }
        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_PRIVAT_ELCTURE_LIMIT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(PublishDetailActivity.this);
                    }
                },
                new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> response) {
                        boolean result = Result.defaultParser(mContext, response, true);
                        if (result) {
                            // A null or empty list ends the flow without publishing and without a
                            // message.
                            if (response.getData() == null) {
                                return;
                            }
                            mPrivateCircle = new ArrayList<>();
                            List<LearningCircle> resultList = response.getData();
                            if (resultList != null && resultList.size() > 0) {

                                StringBuffer circlesName = new StringBuffer();
                                // Collects every circle whose limitFlag is set, but names at most
                                // two in the message. For example, limited circles A, B and C give
                                // "A"、"B", with the two names quoted.
                                for (int i = 0; i < resultList.size(); i++) {
                                    if (resultList.get(i).isLimitFlag()) {
                                        //该圈子有发布限制
                                        mPrivateCircle.add(resultList.get(i));
                                        if (mPrivateCircle.size() == 1) {
                                            circlesName.append("\"" + resultList.get(i).getName() + "\"");
                                        } else if (mPrivateCircle.size() < 3) {
                                            circlesName.append("、\"" + resultList.get(i).getName() + "\"");
                                        }
                                    }
                                }

                                // Any limited circle stops the publish: the dialog lists the names
                                // and the configured telephone number, and its OK button does
                                // nothing more.
                                if (mPrivateCircle.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String info = String.format(getResources().getString(R.string.publish_private_hint), circlesName,
                                                    MyApplication.getInstance().getConfig().telephone);

                                            InfoDialog infoDialog = new InfoDialog(PublishDetailActivity.this, info, "确定");
                                            infoDialog.setContentViewParams();
                                            infoDialog.setListener(new InfoDialog.OnClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                }

                                                @Override
                                                public void onCancelClick() {

                                                }
                                            });
                                            infoDialog.showDialog();
                                        }
                                    });
                                } else {
                                    // With no limited circles, publishing goes on through the
                                    // normal routing, which checks the isPublishLecture guard
                                    // itself.
                                    pulishLecture();
                                }
                            }
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(request);
    }

}
