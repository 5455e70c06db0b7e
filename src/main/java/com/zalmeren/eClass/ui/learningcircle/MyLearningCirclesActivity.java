/*
 * Shows the circles returned by the learning circle list request with my=1 in a pull-to-refresh
 * list that loads one page at a time. Tapping a row opens that circle's detail, and the action bar
 * button opens the full circle list. loadMyLearningCircles fetches the page at mStartPageNo and
 * either appends it to mLearningCircleList or replaces that list, which also backs the adapter.
 * Pull-down refresh, load-more and a child screen that returns refreshFlag all go through that
 * same loader after setting the paging state. The last refresh time is stored with SPUtils so the
 * list header can show it on a later launch.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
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

public class MyLearningCirclesActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Delays refresh and load-more by one second; onDestroy clears its pending callbacks.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Next page index, sent as "index"; it starts at 1 and moves forward only after a non-empty
     * page arrives.
     */
    private int mStartPageNo = 1;
    /**
     * When true, the next accepted response clears the list before adding rows, so the load
     * replaces the list instead of appending; every parsed response resets it to false.
     */
    private boolean mIsDownUpdate = false;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<LearningCircle> mLearningCircleList;
    private XListView mLearningCircleLv;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    private TextView mActionBarTitleTv;
    private Button mActionBarRightBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_learning_circles);
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initView must run first because setData uses the list view it finds.
        initView();
        setData();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops delayed refresh or load-more runnables that have not run yet when the activity
        // goes away.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        mActionBarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mLearningCircleLv = (XListView) findViewById(R.id.lv_my_learning_circle);
        // Enables the footer pull, which is what triggers onLoadMore.
        mLearningCircleLv.setPullLoadEnable(true);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mLearningCircleList = new ArrayList<LearningCircle>();
        mLearningCircleAdapter = new MyListViewAdapter<LearningCircle>(mContext, mLearningCircleList);
        mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position == 0) return;
                // The header takes position 0, so data index i sits at position i+1; tapping
                // position 3 opens the circle at index 2.
                LearningCircle learningCircle = mLearningCircleList.get(position - 1);
                if (learningCircle == null) return;
                Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", learningCircle.getCircleId());
                // Request code 12 lets onActivityResult recognise a return from the detail screen.
                startActivityForResult(intent, 12);
            }
        });
        mActionBarTitleTv.setText(R.string.my_learning_circles);
        mActionBarRightBtn.setText(R.string.add_more_circle);
        mActionBarRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));
        mActionBarRightBtn.setOnClickListener(this);
        mActionBarRightBtn.setVisibility(View.VISIBLE);
    }

    private void loadMyLearningCircles() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", mAccessToken);
        paramMap.put("index", String.valueOf(mStartPageNo));
        // The row count uses the same constant that the response handler compares against to
        // decide whether more pages may follow.
        paramMap.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        paramMap.put("my", "1");
        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<LearningCircle>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> response) {
                // The list changes only when defaultParser accepts the response; otherwise the
                // footer switches to the no-more-data hint.
                if (Result.defaultParser(mContext, response, true)) {
                    if (mIsDownUpdate) mLearningCircleList.clear();
                    List<LearningCircle> learningCircles = response.getData();
                    if (learningCircles != null && learningCircles.size() > 0) {
                        mLearningCircleList.addAll(learningCircles);
                        // A full page means more may follow, so the footer offers another load.
                        // With a page size of 10, for example, 10 rows keep loading open, while 6
                        // rows mark the end.
                        if (learningCircles.size() == HomeFragment.PAGE_SIZE) {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mLearningCircleLv.showFooterHint();
                        } else {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        // Advancing only after rows arrive means an empty page is asked for again
                        // at the same index on the next load-more.
                        mStartPageNo++;
                    } else {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    mLearningCircleAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                } else {
                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mIsDownUpdate = false;
                }
            }
        }, LearningCircle.class, paramMap);
        addDefaultRequest(request);
    }

    private void setData() {
        // Shows the saved time of the previous refresh in the header before the first load, if one
        // was stored.
        String time = SPUtils.get("my_circle_list_update_time", "");
        if (time != null && !time.isEmpty()) {
            mLearningCircleLv.setRefreshTime(time);
        }
        loadMyLearningCircles();
    }

    /**
     * Stops both the header and footer animations, then shows the stored time, or the current time
     * if none is stored. It then stores the current time, so the header always shows the time of
     * the previous refresh.
     */
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        String time = SPUtils.get("my_circle_list_update_time", "");
        if (time == null || time.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(time);
        }
        SPUtils.put("my_circle_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the full circle list and 12 is the circle detail, as started in onClick and the
        // item listener. Either one asks for a reload by returning refreshFlag as true.
        if ((requestCode == 11
                || requestCode == 12) && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("refreshFlag", false)) {
                // Resets paging so the reload starts at page 1 and replaces the list.
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadMyLearningCircles();
                updateRefreshTime();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh runs one second after the pull through the shared handler, so onDestroy can
        // cancel it.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears any no-more-data footer left from earlier paging, because the list starts
                // again from page 1.
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadMyLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more leaves mStartPageNo and mIsDownUpdate unchanged, so the next page is added to
        // the end of the list.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMyLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_right:
                Intent intent = new Intent(mContext, LearningCirclesActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }
}
