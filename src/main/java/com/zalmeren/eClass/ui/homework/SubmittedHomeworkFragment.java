/*
 * One page of the submitted-homework pager: a pull-to-refresh XListView with load-more that lists
 * either marked or unmarked submissions, chosen by the "type" argument. Both loaders call the same
 * endpoint. They differ in the grade value and in which half of the response they read, and they
 * share one 1-based page counter and a single-request guard. Each response appends its rows, moves
 * the page forward, sets the footer hint, and broadcasts the new total so the hosting activity can
 * update the tab title. Refresh and load-more run one second later through mloadHandler, and the
 * refresh time shown is kept in SPUtils under a separate key for each type.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.SubmittedHomeworkAdapter;
import com.zalmeren.eClass.bean.SubmittedHomeworkResult;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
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

public class SubmittedHomeworkFragment extends EasyFragment implements XListView.IXListViewListener {
    private XListView mDataXlv;
    private int mType;
    private int mHomeworkId;
    private String mHomeworkName;
    /**
     * Only the list matching mType is created in initView; the other stays null and is never read
     * on that path.
     */
    private List<SubmittedHomeworkResult.CorrectBean> mMarkList;
    private List<SubmittedHomeworkResult.UnCorrectBean> mUnMarkList;

    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.CorrectBean> mMarkAdapter;
    private SubmittedHomeworkAdapter mUnMarkAdapter;


    private BaseActivity mBaseActivity;

    private Handler mloadHandler;
    // 分页加载参数设置
    private int mStartPageNo = 1;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Set in loadData and cleared in every success and error listener, so at most one page request
     * is in flight at a time.
     */
    private boolean mIsLoading = false;
    private boolean mIsFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_find_sort;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            // Code when view created
            mBaseActivity = (BaseActivity) getActivity();
            // Defaults to 0, so a fragment without arguments behaves as the unmarked tab.
            mType = getArguments().getInt("type", 0);
            mHomeworkId = getArguments().getInt("homeworkId", 0);
            mHomeworkName = getArguments().getString("homeworkName");
            initView();
            // Created before loadData so that refresh and load-more callbacks, which the list can
            // trigger once data exists, have a handler to post to.
            mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String refreshTime = "";
            // The marked tab keeps its time under "all_topic_time" and the unmarked tab under
            // "free_topic_time".
            if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK)
                refreshTime = SPUtils.get("all_topic_time", "");
            else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK)
                refreshTime = SPUtils.get("free_topic_time", "");

            // With no stored time, the list keeps whatever refresh label XListView shows by
            // default.
            if (refreshTime != null && !refreshTime.isEmpty()) {
                mDataXlv.setRefreshTime(refreshTime);
            }

            loadData();
            // Registered on the host activity, not on the fragment, so onDestroy must unregister
            // it from the same activity.
            mBaseActivity.registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
        }
    }

    /**
     * initview
     */
    private void initView() {
        mDataXlv = (XListView) findViewById(R.id.xlv_find_sort);
        mDataXlv.setPullLoadEnable(true);
        mDataXlv.setXListViewListener(this);
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
            mMarkList = new ArrayList<>();
            mMarkAdapter = new SubmittedHomeworkAdapter<>(mBaseActivity, mMarkList);
            mDataXlv.setAdapter(mMarkAdapter);
        } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
            mUnMarkList = new ArrayList<>();
            mUnMarkAdapter = new SubmittedHomeworkAdapter(mBaseActivity, mUnMarkList);
            mDataXlv.setAdapter(mUnMarkAdapter);
        }

        mDataXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list header, so data rows are shifted by one; for example, position
                // 3 maps to list item 2.
                if (position == 0) {
                    return;
                }
                if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
                    // Positions past the data, such as the footer row, fall outside the list and
                    // are ignored.
                    if (position - 1 >= mMarkList.size())
                        return;
                } else {
                    if (position - 1 >= mUnMarkList.size())
                        return;
                }
                if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK) {
                    // Marked submissions only show a toast; only unmarked ones open the correction
                    // screen.
                    ToastUtil.showToast(mBaseActivity, getString(R.string.homework_remarked));
                } else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK) {
                    SubmittedHomeworkResult.UnCorrectBean uncorrectResult = mUnMarkList.get(position - 1);
                    Intent intent = new Intent(mBaseActivity, CorrectHomeworkActivity.class);
                    intent.putExtra("submitUserName", uncorrectResult.getUserName());
                    intent.putExtra("submitUserId", uncorrectResult.getUserId());
                    intent.putExtra("submitTime", uncorrectResult.getSubmitTime());
                    intent.putExtra("submitId", uncorrectResult.getSubmitId());
                    intent.putExtra("homeworkId", mHomeworkId);
                    // Carries the submission's objective score, and "marked" false tells the
                    // correction screen this is a first marking.
                    intent.putExtra("score", uncorrectResult.getObjScore());
                    intent.putExtra("marked", false);
                    intent.putExtra("homeworkName", mHomeworkName);

                    // Started from the fragment with request code 14, so the result is delivered
                    // to this fragment.
                    startActivityForResult(intent, 14);

                }
            }
        });
    }

    /**
     * loaddata
     */
    private void loadData() {
        // A second call while a page is loading is dropped rather than queued; onRefresh waits
        // instead, but onLoadMore does not.
        if (mIsLoading) {
            // 正在加载中，不重复请求
            return;
        }
        mIsLoading = true;
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK)
            loadMark();
        else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK)
            loadUnMark();
    }

    /**
     * load mark homework
     */
    private void loadMark() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        // The marked loader sends grade 1 and the unmarked loader sends grade 0; both read the
        // response of the same URL.
        params.put("grade", String.valueOf(1));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("examId", String.valueOf(mHomeworkId));
        StringJsonObjectRequest<SubmittedHomeworkResult> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the guard is cleared: the list, the footer and the tab
                        // count stay unchanged, and no broadcast is sent.
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {

                    @Override
                    public void onResponse(ObjectResult<SubmittedHomeworkResult> response) {
                        boolean isSuc = Result.defaultParser(mBaseActivity, response, true);
                        // Clearing happens before the result is checked, so a failed first page
                        // still leaves the list empty.
                        if (mStartPageNo == 1) {
                            mMarkList.clear();
                        }
                        if (isSuc && response.getData() != null) {
                            if (response.getData().getCorrectNum() > 0) {
                                mMarkList.addAll(response.getData().getCorrectList());
                                mStartPageNo++;
                                // A page exactly PAGE_SIZE long suggests more may follow. For
                                // example, with a page size of 10, a page of 10 rows keeps the
                                // normal hint, while a page of 7 rows shows "no more data" even
                                // though mStartPageNo has already advanced.
                                if (response.getData().getCorrectList().size() == HomeFragment.PAGE_SIZE) {
                                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mDataXlv.showFooterHint();
                                } else {
                                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mDataXlv.showFooterHint();
                                }
                            } else {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mDataXlv.showFooterHint();
                            }

                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }
                        mMarkAdapter.notifyDataSetChanged();


                        mIsLoading = false;
                        // Reports the accumulated list size, not the page size; for example, two
                        // pages of 10 rows send 20, and the activity puts that number in tab 1.
                        mBaseActivity.sendBroadcast(new Intent("action.mark.load.finish").putExtra("number", mMarkList.size()));
                    }

                }, SubmittedHomeworkResult.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * load unMark homework
     */
    private void loadUnMark() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        // Mirrors loadMark with grade 0, reading the uncorrected count and list into mUnMarkList.
        params.put("grade", String.valueOf(0));
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("examId", String.valueOf(mHomeworkId));
        StringJsonObjectRequest<SubmittedHomeworkResult> request = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsLoading = false;
                    }
                }, new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {

                    @Override
                    public void onResponse(ObjectResult<SubmittedHomeworkResult> response) {
                        boolean isSuc = Result.defaultParser(mBaseActivity, response, true);
                        // As in loadMark, the first page clears the list even when the request is
                        // rejected.
                        if (mStartPageNo == 1) {
                            mUnMarkList.clear();
                        }
                        if (isSuc && response.getData() != null) {
                            if (response.getData().getUnCorrectNum() > 0) {
                                mUnMarkList.addAll(response.getData().getUnCorrectList());
                                mStartPageNo++;
                                if (response.getData().getUnCorrectList().size() == HomeFragment.PAGE_SIZE) {
                                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    mDataXlv.showFooterHint();
                                } else {
                                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                    mDataXlv.showFooterHint();
                                }
                            } else {
                                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mDataXlv.showFooterHint();
                            }
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }
                        mUnMarkAdapter.notifyDataSetChanged();


                        mIsLoading = false;
                        // The activity writes this total into the tab at index 0.
                        mBaseActivity.sendBroadcast(new Intent("action.unmark.load.finish").putExtra("number", mUnMarkList.size()));
                    }

                }, SubmittedHomeworkResult.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Stops both pull indicators. It then shows the previously stored time, or the current time if
     * none is stored, and stores the current time, so the label shows when the list was last
     * refreshed before this one.
     */
    private void updateRefreshTime() {
        mDataXlv.stopRefresh();
        mDataXlv.stopLoadMore();
        String refreshTime = "";
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK)
            refreshTime = SPUtils.get("all_topic_time", "");
        else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK)
            refreshTime = SPUtils.get("free_topic_time", "");
        if (refreshTime == null || refreshTime.isEmpty()) {
            mDataXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mDataXlv.setRefreshTime(refreshTime);
        }
        // The time is stored when the request is sent, not when its response arrives.
        if (mType == SubmittedHomeworkActivity.TYPE_MARK_HOMEWORK)
            SPUtils.put("all_topic_time", mSimpleDateFormat.format(new Date()));
        else if (mType == SubmittedHomeworkActivity.TYPE_UNMARK_HOMEWORK)
            SPUtils.put("free_topic_time", mSimpleDateFormat.format(new Date()));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mBaseActivity.unregisterReceiver(mUpdateReceiver);
        // Drops pending refresh or load-more runnables, including a refresh retry loop, so none
        // run after the fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // Waits one second. While a request is in flight it re-posts itself every second, so the
        // refresh is delayed rather than lost.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    // 等待当前请求结束后再刷新
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                // Resetting to page 1 makes the next response clear the list before appending.
                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // Does not check mIsLoading; if a request is in flight, loadData drops this call but
        // updateRefreshTime still runs and stops the indicator.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);

    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // On this action the list refreshes from page 1, using the same delayed path as a
            // pull-to-refresh.
            if (action.equals("ationn.submit.homework.success")) {
                onRefresh();
            }
        }
    };


}
