/*
 * Shows the user's study progress per circle as a paged list with pull-to-refresh. The list can be
 * filtered by an optional watch-completion date range, an optional publish date range and an
 * availability state. getMyCircleStudy builds each request from the shared filter fields and page
 * counter, then appends to or replaces mStudyList when the response arrives. onRefresh, onLoadMore
 * and the query button drive it, with isLoadingLectures and isDownUpdate coordinating those paths.
 * Date pickers write the filter fields, and tapping a row action opens a per-circle screen with
 * that row's circle id.
 */
package com.zalmeren.eClass.ui.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.StudyAdapter;
import com.zalmeren.eClass.bean.Study;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.AllCertActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.view.LectureStatePopWindow;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener, StudyAdapter.StudyListener {
    /**
     * Passed to both showStudytime and showPublishtime to choose which end of the range the picked
     * date sets.
     */
    private static final int START_TIME = 1;
    private static final int STOP_TIME = 2;
    private TextView mTitle;
    private TextView mExitCircleTv;
    private RelativeLayout mExitCircleRl;
    private TextView mStartTimeTv;
    private TextView mStopTimeTv;
    private TextView mStateTv;
    private TextView mQueryTv;
    private TextView mPubStartTimeTv;
    private TextView mPubStopTimeTv;
    /**
     * Picked dates as year-month-day text, sent to the server as filters; null until a date is
     * chosen.
     */
    private String mStartTimeStr;
    private String mStopTimeStr;
    private String mPubStartTimeStr;
    private String mPubStopTimeStr;
    /**
     * Copied from the four fields above only when a query passes validation, so
     * UnpassLectureActivity gets the last queried ranges rather than half-edited picks; null
     * before the first query.
     */
    private String mStartTimeStrSave;
    private String mStopTimeStrSave;
    private String mPubStartTimeStrSave;
    private String mPubStopTimeStrSave;
    /**
     * Set to 1 by the ground choice and -1 by the all choice, and 0 until either is chosen; only 1
     * is sent as a request parameter.
     */
    private int available;

    private LinearLayout mSearhLv;
    private XListView mStudyXLV;
    private List<Study> mStudyList;
    private StudyAdapter<Study> mStudyAdapter;
    /**
     * 1-based index of the next page to request; reset to 1 by refresh and query, and advanced
     * only by a successful non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * True from the start of a request until either listener runs; read by getMyCircleStudy,
     * onRefresh's runnable and the query button.
     */
    private boolean isLoadingLectures = false;
    /**
     * Marks that the next successful response must replace the list instead of appending to it.
     */
    private boolean isDownUpdate = false;
    private SimpleDateFormat mDateFormat;
    private Handler mLoadHandler;
    /**
     * Midnight of each picked day in milliseconds, with 0 meaning not chosen; the pickers use them
     * to keep start at or before stop, and the query button checks that each range is complete.
     */
    private long mStartTime = 0;
    private long mStopTime = 0;
    private long mPubStartTime = 0;
    private long mPubStopTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        // Requests the first page at once with no filters; initView then builds the list and
        // adapter that the response fills.
        getMyCircleStudy();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables, including a refresh that is still
        // retrying, so none runs after the screen is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    private void getMyCircleStudy() {
        // Ignores calls while a request is in flight, so a pull and a query cannot fetch the same
        // page twice. Both listeners below clear the flag again; a refresh or query made meanwhile
        // waits in onRefresh until then.
        if (isLoadingLectures) {
            return;
        }
        isLoadingLectures = true;
        // The page size here and the full-page check in the response both use
        // HomeFragment.PAGE_SIZE.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        // A range is sent only when its start is set, and the query check makes sure a stop comes
        // with it. These read the current picks, not the saved copies, so a date picked after the
        // last query also applies to later load-more pages.
        if (mStartTime > 0) {
            params.put("startTime", mStartTimeStr);
            params.put("endTime", mStopTimeStr);
        }
        if (mPubStartTime > 0) {
            params.put("publishStartTime", mPubStartTimeStr);
            params.put("publishEndTime", mPubStopTimeStr);
        }
        // An unset state (0) and the all state (-1) both leave the parameter out.
        if (available == 1) {
            params.put("available", String.valueOf(available));
        }
        StringJsonArrayRequest<Study> request = new StringJsonArrayRequest<Study>(
                MyApplication.getInstance().getConfig().GET_CIRCLE_STUDY,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        isLoadingLectures = false;
                    }
                }, new StringJsonArrayRequest.Listener<Study>() {

            @Override
            public void onResponse(ArrayResult<Study> result) {
                // A null result shows a data error and leaves the list, page index and refresh
                // flag unchanged.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    isLoadingLectures = false;
                    return;
                }
                boolean isSuccess = Result.defaultParser(mContext,
                        result, true);
                List<Study> lectures = result.getData();
                // Rows are used only when defaultParser reports success; otherwise the else branch
                // only sets the no-more footer and, on an empty success, clears for a refresh.
                if (isSuccess && lectures != null && lectures.size() > 0) {
                    // A refresh clears the list here when a non-empty page arrives, or below when
                    // it succeeds with no rows. A failed refresh keeps the old rows and the flag.
                    if (isDownUpdate) {
                        mStudyList.clear();
                        isDownUpdate = false;
                    }
                    mStudyList.addAll(lectures);
                    // A full page means more rows may follow. A shorter page marks the end, so the
                    // footer switches to the no-more hint.
                    if (lectures.size() == HomeFragment.PAGE_SIZE) {
                        mStudyXLV
                                .resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else {
                        mStudyXLV
                                .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    // Because the index advances only here, a failed or empty load asks for the
                    // same page on the next pull.
                    mStartPageNo++;
                } else {
                    if (isSuccess && isDownUpdate) {
                        mStudyList.clear();
                        isDownUpdate = false;
                    }
                    mStudyXLV
                            .resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                // Redraws after every non-null response, so a list cleared by an empty refresh
                // shows as empty.
                mStudyAdapter.notifyDataSetChanged();
                isLoadingLectures = false;
            }
        }, Study.class, params);
        // The request is queued through the base class; the listeners above run when it completes.
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.study_progress);

        mExitCircleTv = (TextView) findViewById(R.id.tv_check_state);
        mExitCircleTv.setText(R.string.exit_circle_progress);

        mExitCircleRl = (RelativeLayout) findViewById(R.id.rl_check_state);
        mExitCircleRl.setVisibility(View.VISIBLE);
        mExitCircleRl.setOnClickListener(this);

        mStudyList = new ArrayList<Study>();
        mStudyAdapter = new StudyAdapter<Study>(this, mStudyList);
        mStudyAdapter.setStudyListener(this);
        mStudyXLV = (XListView) findViewById(R.id.lv_person_center);
        mStudyXLV.setAdapter(mStudyAdapter);
        // Load-more stays enabled even after a short page. Only the footer text changes, and a
        // further pull asks for the next index.
        mStudyXLV.setPullLoadEnable(true);
        mStudyXLV.setXListViewListener(this);

        mSearhLv = (LinearLayout) findViewById(R.id.search_time_lv);
        mSearhLv.setVisibility(View.VISIBLE);
        mStartTimeTv = (TextView) findViewById(R.id.tv_study_start_time);
        mStopTimeTv = (TextView) findViewById(R.id.tv_study_stop_time);
        mPubStartTimeTv = (TextView) findViewById(R.id.tv_publish_start_time);
        mPubStopTimeTv = (TextView) findViewById(R.id.tv_publish_stop_time);
        mStateTv = (TextView) findViewById(R.id.tv_lecture_state);
        mQueryTv = (TextView) findViewById(R.id.tv_query_record);
        mStartTimeTv.setOnClickListener(this);
        mStopTimeTv.setOnClickListener(this);
        mPubStartTimeTv.setOnClickListener(this);
        mPubStopTimeTv.setOnClickListener(this);
        mStateTv.setOnClickListener(this);
        mQueryTv.setOnClickListener(this);
        // Shows the time that the last onLoad saved under the same key, if one exists.
        String lastRefreshStr = SPUtils.get(
                "my_lecture_update_time", "");
        if (lastRefreshStr != null && !lastRefreshStr.isEmpty()) {
            mStudyXLV.setRefreshTime(lastRefreshStr);
        }
    }

    /**
     * Ends both the pull and load-more animations and rotates the refresh time. The header shows
     * the previously stored time, or now if none is stored, and now is stored for next time.
     * Callers run it right after starting the request, so the spinner stops before the data
     * arrives.
     */
    private void onLoad() {
        mStudyXLV.stopRefresh();
        mStudyXLV.stopLoadMore();
        String lastRefreshStr = SPUtils.get("my_lecture_update_time", "");
        if (lastRefreshStr != null && !lastRefreshStr.isEmpty()) {
            mStudyXLV.setRefreshTime(lastRefreshStr);
        } else {
            mStudyXLV.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Waits a second, then re-posts itself every second while a request is in flight. Only
        // when no request is running does it reset to page 1 and mark the next result as a
        // replacement. The loop ends only when it runs or when onDestroy removes it.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isLoadingLectures) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mStudyXLV
                        .resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                isDownUpdate = true;
                getMyCircleStudy();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Has no in-flight check. If a request is running, getMyCircleStudy returns at once, but
        // onLoad still stops the footer animation.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getMyCircleStudy();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLectureSiteClick(int which) {
        // Each row handler looks up the row by adapter position and passes its circle id to the
        // target screen.
        if (mStudyList.get(which) != null) {
            startActivity(new Intent(PersonalCenterActivity.this,
                    StudyCreditActivity.class).putExtra("circleId", mStudyList
                    .get(which).getCircleId()));
        }
    }

    @Override
    public void onTeachSiteClick(int which) {
        if (mStudyList.get(which) != null) {
            startActivity(new Intent(PersonalCenterActivity.this,
                    TeachCreditActivity.class).putExtra("circleId", mStudyList
                    .get(which).getCircleId()));
        }
    }

    @Override
    public void onSignSiteClick(int which) {
        if (mStudyList.get(which) != null) {
            startActivity(new Intent(PersonalCenterActivity.this,
                    SignCreditActivity.class).putExtra("circleId", mStudyList
                    .get(which).getCircleId()));
        }
    }

    @Override
    public void onOtherSiteClick(int which) {
    }

    @Override
    public void onCheck(int which) {
        if (mStudyList.get(which) != null) {
            startActivity(new Intent(PersonalCenterActivity.this,
                    AllCertActivity.class).putExtra("circleId", mStudyList
                    .get(which).getCircleId()));
        }
    }

    @Override
    public void onLectureNoReadClick(int which) {
        // Also forwards the ranges saved at the last accepted query; these are null if no query
        // has run yet.
        if (mStudyList.get(which) != null) {
            startActivity(new Intent(PersonalCenterActivity.this,
                    UnpassLectureActivity.class).putExtra("circleId", mStudyList
                    .get(which).getCircleId()).putExtra("startTimeStr", mStartTimeStrSave)
                    .putExtra("stopTimeStr", mStopTimeStrSave)
                    .putExtra("pubStartTimeStr", mPubStartTimeStrSave)
                    .putExtra("pubStopTimeStr", mPubStopTimeStrSave));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.rl_check_state:
                startActivity(new Intent(PersonalCenterActivity.this,
                        ExitCirclePersonalActivity.class));
                break;
            case R.id.tv_study_start_time:
                showStudytime(START_TIME);
                break;
            case R.id.tv_study_stop_time:
                showStudytime(STOP_TIME);
                break;
            case R.id.tv_publish_start_time:
                showPublishtime(START_TIME);
                break;
            case R.id.tv_publish_stop_time:
                showPublishtime(STOP_TIME);
                break;
            case R.id.tv_lecture_state:
                new LectureStatePopWindow(PersonalCenterActivity.this,
                        new LectureStatePopWindow.LectureStatePopWindowListener() {

                            @Override
                            public void onGround() {
                                available = 1;
                                mStateTv.setText(R.string.ground);
                            }

                            @Override
                            public void onAll() {
                                available = -1;
                                mStateTv.setText(R.string.all);
                            }
                        }).showAsDropDown(mStateTv);
                break;
            case R.id.tv_query_record:
                // The checks run in order, and the first failure shows its toast and stops. For
                // example, a full watch range plus a publish start with publish stop 0 passes the
                // first two checks and fails the third. With no start date at all, the first toast
                // fires even if a stop date was chosen.
                if (mStartTime == 0 && mPubStartTime == 0) {
                    ToastUtil.showToast(mContext, "请选择开始时间");
                } else if (mStartTime != 0 && mStopTime == 0) {
                    ToastUtil.showToast(mContext, "请选择讲座观看完成结束时间");
                } else if (mPubStartTime != 0 && mPubStopTime == 0) {
                    ToastUtil.showToast(mContext, "请选择讲座发布结束时间");
                } else if (mStartTime == 0 && mStopTime != 0) {
                    ToastUtil.showToast(mContext, "请选择讲座观看完成开始时间");
                } else if (mPubStartTime == 0 && mPubStopTime != 0) {
                    ToastUtil.showToast(mContext, "请选择讲座发布开始时间");
                } else {
                    // Only here are the current picks copied into the saved fields.
                    mStartTimeStrSave = mStartTimeStr;
                    mStopTimeStrSave = mStopTimeStr;
                    mPubStartTimeStrSave = mPubStartTimeStr;
                    mPubStopTimeStrSave = mPubStopTimeStr;
                    // A request in flight would make getMyCircleStudy drop this query. Instead it
                    // goes to onRefresh, which waits for that request to finish and then reloads
                    // page 1 with the same fields.
                    if (isLoadingLectures) {
                        onRefresh();
                        break;
                    }
                    // Does the same reset as onRefresh, but directly, because no request is
                    // running.
                    mStartPageNo = 1;
                    isDownUpdate = true;
                    getMyCircleStudy();
                    // Scrolls the list to position 1 once the query has started.
                    mStudyXLV.setSelection(1);
                }
                break;
        }
    }


    private void showStudytime(final int state) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {
                        // Date takes years since 1900 and a 0-based month, which gives local
                        // midnight of the picked day.
                        Date date = new Date(year - 1900, month, day);
                        long time = date.getTime();
                        // Equal start and stop dates are accepted. A start later than an existing
                        // stop is rejected and keeps the old value, while an unset other bound (0)
                        // lets any date through.
                        if (state == START_TIME) {
                            if (time > mStopTime && mStopTime != 0) {
                                ToastUtil.showToast(mContext, "开始时间要小于结束时间");
                            } else {
                                mStartTime = date.getTime();
                                // The month is shifted to 1-based with no zero padding; for
                                // example, month index 2 and day 5 become "-3-5" after the year.
                                mStartTimeStr = year + "-" + (month + 1) + "-"
                                        + day;
                                mStartTimeTv.setText(mStartTimeStr);
                            }
                        } else if (state == STOP_TIME) {
                            if (time < mStartTime && mStartTime != 0) {
                                ToastUtil.showToast(mContext, "结束时间要小大于开始时间");
                            } else {
                                mStopTime = date.getTime();
                                mStopTimeStr = year + "-" + (month + 1) + "-"
                                        + day;
                                mStopTimeTv.setText(mStopTimeStr);
                            }
                        }
                    }
                }, year, month, day);
        dialog.show();
    }

    private void showPublishtime(final int state) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {
                        // Applies the same checks and text format as showStudytime, but to the
                        // publish range fields.
                        Date date = new Date(year - 1900, month, day);
                        long time = date.getTime();
                        if (state == START_TIME) {
                            if (time > mPubStopTime && mPubStopTime != 0) {
                                ToastUtil.showToast(mContext, "开始时间要小于结束时间");
                            } else {
                                mPubStartTime = date.getTime();
                                mPubStartTimeStr = year + "-" + (month + 1)
                                        + "-" + day;
                                mPubStartTimeTv.setText(mPubStartTimeStr);
                            }
                        } else if (state == STOP_TIME) {
                            if (time < mPubStartTime && mPubStartTime != 0) {
                                ToastUtil.showToast(mContext, "结束时间要小大于开始时间");
                            } else {
                                mPubStopTime = date.getTime();
                                mPubStopTimeStr = year + "-" + (month + 1) + "-"
                                        + day;
                                mPubStopTimeTv.setText(mPubStopTimeStr);
                            }
                        }
                    }
                }, year, month, day);
        dialog.show();
    }

}
