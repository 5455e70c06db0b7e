/*
 * Lists all learning circles in a paged pull-to-refresh list and opens a circle's detail screen on
 * tap, tracking whether that screen asked for a refresh. onCreate builds the list and calls
 * setData, which shows the stored refresh time and fetches page one. Refresh and load-more post
 * delayed calls into the same loader, which shares the page index and refresh flag with the reply
 * handler. Both the back key and the back button leave through finishActivity, which returns the
 * gathered refresh flag as the result.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Desc 学习圈列表页
 */
public class LearningCirclesActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener
{
    private XListView mLearningCircleLv;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    private List<LearningCircle> mLearningCircleList;

    private Handler mloadHandler;
    private int mStartPageNo = 1;
    /**
     * Set by onRefresh so that the next non-empty reply replaces the list instead of appending to
     * it.
     */
    private boolean mIsDownUpdate = false;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Once a detail screen reports refreshFlag, this stays true until the activity finishes and is
     * passed back in its result.
     */
    private boolean mMyCircleListRefreshFlag = false;

    /**
     * The result code is RESULT_OK on every exit, whatever the flag holds.
     */
    private void finishActivity()
    {
        Intent data = new Intent().putExtra("refreshFlag",
                mMyCircleListRefreshFlag);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initView()
    {
        TextView mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.all_learning_circle);

        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);

        mLearningCircleList = new ArrayList<>();
        mLearningCircleAdapter = new MyListViewAdapter<>(mContext,
                mLearningCircleList);

        mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // Position 0 is not a circle row; position n maps to list index n - 1.
                        if (position == 0) {
                            return;
                        }

                        LearningCircle circle = mLearningCircleList
                                .get(position - 1);

                        if (circle == null) {
                            return;
                        }

                        Intent intent = new Intent(mContext,
                                LearningCircleDetailActivity.class);
                        intent.putExtra("circleId", circle.getCircleId());
                        // Request code 12 is matched in onActivityResult to pick up the detail
                        // screen's refreshFlag.
                        startActivityForResult(intent, 12);
                    }
                });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void loadLearningCircles()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        // my is sent as 0 for this list of all circles.
        params.put("my", String.valueOf(0));

        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new com.android.volley.Response.ErrorListener()
                {
                    // Errors are ignored: no message is shown, and the list, the page index and
                    // the refresh flag stay unchanged.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>()
        {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result)
            {
                if (!Result.defaultParser(mContext, result, true)) {
                    return;
                }

                // A null data array returns before mIsDownUpdate is cleared, so a pending refresh
                // still replaces the list on the next non-empty reply.
                if (result.getData() == null) {
                    return;
                }

                List<LearningCircle> circleList = result.getData();
                // Old rows are cleared only when the new page has items, so a refresh that returns
                // nothing keeps the current list. The page index also advances only here.
                if (circleList.size() > 0) {
                    if (mIsDownUpdate) {
                        mLearningCircleList.clear();
                    }

                    mLearningCircleList.addAll(circleList);
                    ++mStartPageNo;
                }

                // If PAGE_SIZE were 10, a reply of 10 would keep the load-more hint, while a reply
                // of 7 or 0 would show no-more-data and hide it.
                if (circleList.size() == HomeFragment.PAGE_SIZE) {
                    mLearningCircleLv.resetFooterContent(
                            getString(R.string.xlistview_footer_hint_normal));
                    mLearningCircleLv.showFooterHint();
                }
                else {
                    mLearningCircleLv.resetFooterContent(getString(
                            R.string.xlistview_footer_hint_no_more_data));
                    mLearningCircleLv.hideFooterHint();
                }
                mLearningCircleAdapter.notifyDataSetChanged();
                mIsDownUpdate = false;
            }
        }, LearningCircle.class, params);
        addDefaultRequest(request);
    }

    /**
     * Puts the last saved refresh time into the list header before the first load. On a first
     * visit nothing is set here.
     */
    private void setData()
    {
        String time = SPUtils.get("circle_list_update_time", "");
        if (null != time && !time.isEmpty()) {
            mLearningCircleLv.setRefreshTime(time);
        }
        loadLearningCircles();
    }

    /**
     * Stops both indicators and shows the time stored by the previous call, or the current time if
     * none is stored. It then saves the current time for the next call.
     */
    private void updateRefreshTime()
    {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String time = SPUtils.get("circle_list_update_time", "");
        if (null == time || time.isEmpty()) {
            mLearningCircleLv
                    .setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        else {
            mLearningCircleLv.setRefreshTime(time);
        }
        SPUtils.put("circle_list_update_time",
                mSimpleDateFormat.format(new Date()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK from the detail screen with refreshFlag true can set the flag; other
        // results leave it as it was.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("refreshFlag", false)) {
                mMyCircleListRefreshFlag = true;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the back key through finishActivity so the refresh flag is returned, not the plain
     * cancelled result a bare finish would give.
     */
    @Override
    public void onBackPressed()
    {
        finishActivity();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finishActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);

        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        setData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes delayed loads still waiting, so none runs after the activity is gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadMore()
    {
        // Keeps the current page index and refresh flag, so the reply appends.
        mloadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh()
    {
        mloadHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mLearningCircleLv.resetFooterContent(
                        getString(R.string.xlistview_footer_hint_normal));
                // The flag and the page reset come before the load, so the request asks for page 1
                // and a non-empty reply replaces the list.
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }
}
