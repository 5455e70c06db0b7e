/*
 * Shows a circle's statistics in two paged lists, one for lectures and one for exams, with two tab
 * buttons that swap which list is visible. On start it first asks the server for the circle's
 * member total. Only when that succeeds does it pass the total to the lecture adapter and request
 * the first page of both lists. Each list keeps its own page index and in-flight flag.
 * Pull-to-load-more and pull-to-refresh post delayed runnables that load the next page, or go back
 * to page 1, for the tab held in mView. Row callbacks from the two adapters open
 * MemberStatisticsActivity for the chosen lecture or exam with a state code.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ExamStatisticsAdapter;
import com.zalmeren.eClass.adapter.LectureStatisticsAdapter;
import com.zalmeren.eClass.bean.CircleMember;
import com.zalmeren.eClass.bean.ExamStatistics;
import com.zalmeren.eClass.bean.LectureStatistics;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleStatisticsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, LectureStatisticsAdapter.LectureStatisticsClickListener, ExamStatisticsAdapter.ExamStatisticsClickListener {

    /**
     * Circle whose statistics are shown; read from the "circleId" intent extra and sent with every
     * request.
     */
    private int mCircleId;

    private XListView mLectureXLV;
    private TextView  mReviewingTv;      // 讲座
    private XListView mExamXLV;
    private TextView  mReviewedTv;       // 考试
    /**
     * Next 1-based page index for the lecture list (mStartReviewing) and the exam list
     * (mStartReviewed). mView holds the visible tab and starts at 1, which equals
     * CLICK_NOT_REVIEW, so the lecture list is the default, matching the visibility set in
     * initView.
     */
    private int       mStartReviewing = 1, mStartReviewed = 1, mView = 1/*默认为1讲座*/;
    /**
     * Rows asked for per page; a reply with fewer rows than this is taken as the last page.
     */
    private int     LOAD_PAGE_SIZE = 20;
    private Handler mloadHandler;

    //布尔变量预防多次请求
    private boolean mIsLoadingReviewing = false, mIsLoadingReviewed = false;
    //讲座统计数据
    private List<LectureStatistics.LogListBean> mLogListBeanList;
    private LectureStatisticsAdapter<LectureStatistics.LogListBean> mLectureStatisticsAdapter;

    //考试统计数据
    private List<ExamStatistics.ExamListBean> mExamListBeanList;
    private ExamStatisticsAdapter<ExamStatistics.ExamListBean> mExamStatisticsAdapter;

    private       SimpleDateFormat sdf;
    /**
     * Tab codes stored in mView: CLICK_NOT_REVIEW (1) is the lecture tab and CLICK_REVIEW_TYPE (0)
     * is the exam tab.
     */
    private final int CLICK_REVIEW_TYPE = 0, CLICK_NOT_REVIEW = 1;

    /**
     * Member total of the circle from getCircleMember, handed to the lecture adapter before either
     * list is loaded.
     */
    private int mCircleNum;

    /**
     * Asks for the member list with a single row only to read its total. Both statistics lists are
     * first loaded from this success path, so a network error or failed parse leaves them empty
     * until the user pulls to refresh.
     */
    private void getCircleMember() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");
        params.put("type", "1");
        params.put("noManager","0");
        addDefaultRequest(new StringJsonObjectRequest<CircleMember>(MyApplication.getInstance()
                                                                                    .getConfig().GET_CIRCLE_MEMBER,
                                                                           new Response.
                                                                                   ErrorListener() {
                                                                               @Override
                                                                               public void
                                                                               onErrorResponse(VolleyError error) {
                                                                                   ToastUtil.showErrorNet(mContext);
                                                                               }
                                                                           }, new StringJsonObjectRequest.Listener<CircleMember>() {
            @Override
            public void onResponse(ObjectResult<CircleMember> response) {
                if(!Result.defaultParser(mContext, response, true)) {
                } else {
                    // A total of 0 still passes this check and starts both loads.
                    if(response.getData() != null && response.getData().getTotal() >= 0) {
                        mCircleNum = response.getData().getTotal();
                        mLectureStatisticsAdapter.setAllNum(mCircleNum);
                        loadLectureStatisticsData();
                        loadExamStatisticsData();
                    }
                }
            }
        }, CircleMember.class, params));

    }

    /**
     * Sets up both lists with this activity as the adapter click listener and the pull listener,
     * and gives each adapter the backing list that the load callbacks later clear and fill.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.my_statistics));

        //讲座统计初始化数据
        mLectureXLV = (XListView) findViewById(R.id.xlv_lecture_statustics);
        mLogListBeanList = new ArrayList<>();
        mLectureStatisticsAdapter = new LectureStatisticsAdapter(mContext, mLogListBeanList);
        mLectureStatisticsAdapter.setListener(this);
        mLectureXLV.setAdapter(mLectureStatisticsAdapter);
        mLectureXLV.setPullLoadEnable(true);
        mLectureXLV.setPullRefreshEnable(true);
        mLectureXLV.setXListViewListener(this);
        mReviewingTv = (TextView) findViewById(R.id.tv_lecture_statustics);

        //考试统计初始化数据
        mExamXLV = (XListView) findViewById(R.id.xlv_exam_statustics);
        mExamListBeanList = new ArrayList<>();
        mExamStatisticsAdapter = new ExamStatisticsAdapter(mContext, mExamListBeanList);
        mExamStatisticsAdapter.setListener(this);
        mExamXLV.setAdapter(mExamStatisticsAdapter);
        mExamXLV.setPullLoadEnable(true);
        mExamXLV.setPullRefreshEnable(true);
        mExamXLV.setXListViewListener(this);
        mReviewedTv = (TextView) findViewById(R.id.tv_exam_statustics);

        mLectureXLV.setVisibility(View.VISIBLE);
        mExamXLV.setVisibility(View.GONE);

        findViewById(R.id.tv_lecture_statustics).setOnClickListener(this);
        findViewById(R.id.tv_exam_statustics).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        // Minute-precision format for the refresh time labels that are stored through SPUtils.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Restores each list's last stored refresh time so the pull header shows it before any
        // refresh. The "reviewing" key belongs to the lecture list and the "reviewed" key to the
        // exam list.
        String update_time = SPUtils.get("reviewing_lecture_update_time", "");
        if(update_time != null && !update_time.isEmpty()) {
            mLectureXLV.setRefreshTime(update_time);
        }
        update_time = SPUtils.get("reviewed_lecture_update_time", "");
        if(update_time != null && !update_time.isEmpty()) {
            mExamXLV.setRefreshTime(update_time);
        }
    }

    /**
     * Requests page mStartReviewed of exam statistics. While a request is in flight,
     * mIsLoadingReviewed makes a call return at once; both callbacks clear the flag so the next
     * load can run.
     */
    private void loadExamStatisticsData() {
        if(mIsLoadingReviewed) {
            return;
        }
        this.mIsLoadingReviewed = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartReviewed));
        params.put("rows", String.valueOf(LOAD_PAGE_SIZE));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("noManager","0");

        addDefaultRequest(new StringJsonObjectRequest<ExamStatistics>(MyApplication.getInstance
                                                                                      ().getConfig().GET_EXAM_STATISTICS, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsLoadingReviewed = false;
            }
        }, new StringJsonObjectRequest.Listener<ExamStatistics>() {
            @Override
            public void onResponse(ObjectResult<ExamStatistics> response) {
                mIsLoadingReviewed = false;
                // Rows are added only when the reply parses, carries data and holds at least one
                // exam; any other outcome goes to the else branch.
                if(Result.defaultParser(mContext, response, true) && response.getData() != null && response.getData().getExamList() != null && response.getData().getExamList().size() > 0) {
                    // Clearing here, not before the request, keeps the old rows visible until a
                    // first page arrives.
                    if(mStartReviewed == 1) { // 刷新数据
                        mExamListBeanList.clear();
                    }
                    mExamListBeanList.addAll(response.getData().getExamList());
                    mExamStatisticsAdapter.notifyDataSetChanged();
                    // Example with page size 20: a reply of 20 rows keeps the normal footer and
                    // moves the index from 1 to 2. A later reply of 7 rows shows the no-more-data
                    // footer and still moves the index to 3. A request for page 3 that comes back
                    // empty falls to the else branch and leaves the index at 3.
                    if(response.getData().getExamList().size() < LOAD_PAGE_SIZE) {
                        mExamXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mExamXLV.showFooterHint();
                    } else {
                        mExamXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mExamXLV.showFooterHint();
                    }

                    if(response.getData().getExamList().size() > 0) {
                        mStartReviewed++;
                    }
                } else {
                    // Failed parse, null data or an empty page all end up here with the "no more
                    // data" footer. The page index is left unchanged; an empty first page clears
                    // the list.
                    if(response != null && response.getResultCode() == Result.CODE_SUCCESS && mStartReviewed == 1) {
                        mExamListBeanList.clear();
                        mExamStatisticsAdapter.notifyDataSetChanged();
                    }
                    mExamXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mExamXLV.showFooterHint();
                }
            }
        }, ExamStatistics.class, params));

    }

    /**
     * Lecture counterpart of loadExamStatisticsData, with its own page index, in-flight flag, list
     * and footer.
     */
    private void loadLectureStatisticsData() {
        if(mIsLoadingReviewing) {
            return;
        }
        this.mIsLoadingReviewing = true;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartReviewing));
        params.put("rows", String.valueOf(LOAD_PAGE_SIZE));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("noManager","0");

        addDefaultRequest(new StringJsonObjectRequest<LectureStatistics>(MyApplication.getInstance
                                                                                      ().getConfig().GET_LECTURE_STATISTICS, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsLoadingReviewing = false;
            }
        }, new StringJsonObjectRequest.Listener<LectureStatistics>() {
            @Override
            public void onResponse(ObjectResult<LectureStatistics> response) {
                mIsLoadingReviewing = false;
                if(Result.defaultParser(mContext, response, true) && response.getData() != null && response.getData().getLogList() != null && response.getData().getLogList().size() > 0) {
                    if(mStartReviewing == 1) { // 刷新数据
                        mLogListBeanList.clear();
                    }
                    mLogListBeanList.addAll(response.getData().getLogList());
                    mLectureStatisticsAdapter.notifyDataSetChanged();
                    if(response.getData().getLogList().size() < LOAD_PAGE_SIZE) {
                        mLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mLectureXLV.showFooterHint();
                    } else {
                        mLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mLectureXLV.showFooterHint();
                    }
                    if(response.getData().getLogList().size() > 0) {
                        mStartReviewing++;
                    }
                } else {
                    // Only a reply whose result code is success empties the list on page 1; a
                    // failed reply leaves the rows already shown.
                    if(response != null && response.getResultCode() == Result.CODE_SUCCESS && mStartReviewing == 1) {
                        mLogListBeanList.clear();
                        mLectureStatisticsAdapter.notifyDataSetChanged();
                    }
                    mLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mLectureXLV.showFooterHint();
                }
            }
        }, LectureStatistics.class, params));
    }

    /**
     * Makes the given tab current. It records the tab in mView, which onLoadMore and onRefresh
     * read to pick a list, highlights that tab's button and shows only its list. A value other
     * than the two tab codes changes mView but no views.
     */
    private void setBackground(final int view_type) {
        mView = view_type;
        if(view_type == CLICK_NOT_REVIEW) {
            mReviewingTv.setTextColor(getResources().getColor(R.color.white));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mLectureXLV.setVisibility(View.VISIBLE);
            mReviewedTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mExamXLV.setVisibility(View.GONE);
        } else if(view_type == CLICK_REVIEW_TYPE) {
            mReviewedTv.setTextColor(getResources().getColor(R.color.white));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mExamXLV.setVisibility(View.VISIBLE);
            mReviewingTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mLectureXLV.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the exam list's pull animations as soon as the load is queued, not when the reply
     * arrives. It then shows the stored refresh time, or the current time when none is stored, and
     * stores the current time for the next pull. After the first refresh, the label therefore
     * shows the time of the previous pull.
     */
    private void updateReviewedTime() {
        mExamXLV.stopRefresh();
        mExamXLV.stopLoadMore();

        String update_time = SPUtils.get("reviewed_lecture_update_time", "");
        if(update_time != null && !update_time.isEmpty()) {
            mExamXLV.setRefreshTime(update_time);
        } else {
            mExamXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewed_lecture_update_time", sdf.format(new Date()));

    }

    /**
     * Lecture counterpart of updateReviewedTime, using the "reviewing_lecture_update_time" key.
     */
    private void updateReviewingTime() {
        mLectureXLV.stopRefresh();
        mLectureXLV.stopLoadMore();

        String update_time = SPUtils.get("reviewing_lecture_update_time", "");
        if(update_time != null && !update_time.isEmpty()) {
            mLectureXLV.setRefreshTime(update_time);
        } else {
            mLectureXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewing_lecture_update_time", sdf.format(new Date()));
    }

    @Override
    public void onClick(View view) {
        // The tab buttons only switch tabs and load nothing, because getCircleMember has already
        // requested data for both tabs.
        switch(view.getId()) {

            case R.id.tv_lecture_statustics:
                setBackground(CLICK_NOT_REVIEW);
                break;
            case R.id.tv_exam_statustics:
                setBackground(CLICK_REVIEW_TYPE);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_statistics);

        // Created on the main thread in onCreate, so the delayed load runnables run on the UI
        // thread and can touch views and lists.
        mloadHandler = new Handler();

        // A missing extra falls back to 0, which is still sent as the circleId.
        mCircleId = getIntent().getIntExtra("circleId",0);

        initView();
        // initView must run first: the member callback uses the lecture adapter, and the load
        // callbacks use the lists and list views that initView creates.
        getCircleMember();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A refresh that waits for a load re-posts itself; pending runnables go with the screen.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onJoinNum(int index) {
        // index is a position in mLogListBeanList. This callback sends state 1 with the lecture
        // id; onUnJoinNum sends state 2 with a lecture id, and onUnHandNum sends state 3 with an
        // exam id.
        Intent intent = new Intent(this,MemberStatisticsActivity.class);
        intent.putExtra("circleId",mCircleId).putExtra("lectureId",mLogListBeanList.get(index).getLectureId()).putExtra("state",1);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Waits one second, then asks for the next page of the visible tab. If a load for that
        // list is already in flight, the load call does nothing, but the pull indicator is still
        // stopped and the time label updated.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mView == CLICK_NOT_REVIEW) { // 加载讲座数据
                    loadLectureStatisticsData();
                    updateReviewingTime();
                } else if(mView == CLICK_REVIEW_TYPE) {
                    loadExamStatisticsData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Waits one second. If the visible tab's load is still in flight, the runnable re-posts
        // itself every second until it ends, so the page index is reset only when no request for
        // that list is pending.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mView == CLICK_NOT_REVIEW) {
                    if(mIsLoadingReviewing) {
                        mloadHandler.postDelayed(this, 1000);
                        return;
                    }
                    mLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    // Resetting to page 1 makes the response replace the lecture list.
                    mStartReviewing = 1;
                    loadLectureStatisticsData();
                    updateReviewingTime();
                } else if(mView == CLICK_REVIEW_TYPE) {
                    if(mIsLoadingReviewed) {
                        mloadHandler.postDelayed(this, 1000);
                        return;
                    }
                    mExamXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartReviewed = 1;
                    loadExamStatisticsData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    @Override
    public void onUnHandNum(int index) {
        Intent intent = new Intent(this,MemberStatisticsActivity.class);
        // index is a position in mExamListBeanList, so the exam id comes from the row that was
        // tapped.
        intent.putExtra("circleId",mCircleId).putExtra("examId",mExamListBeanList.get(index).getExamId()).putExtra("state",3);
        startActivity(intent);
    }

    @Override
    public void onUnJoinNum(int index) {
        Intent intent = new Intent(this,MemberStatisticsActivity.class);
        intent.putExtra("circleId",mCircleId).putExtra("lectureId",mLogListBeanList.get(index).getLectureId()).putExtra("state",2);
        startActivity(intent);
    }
}
