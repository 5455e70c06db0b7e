/*
 * Shows the submissions for one homework in a two-tab pager, with unmarked work at tab 0 and
 * marked work at tab 1. Each tab is a SubmittedHomeworkFragment that gets its type, homework id
 * and name as arguments. Each tab title holds a count in parentheses. The count starts from the
 * size of this activity's own lists, which are empty at creation, and is later replaced when a
 * load-finish broadcast delivers the fragment's loaded total to the receiver. Leaving through
 * either the back key or the action-bar button returns RESULT_OK with an empty Intent.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.SubmittedHomeworkAdapter;
import com.zalmeren.eClass.bean.SubmittedHomeworkResult;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.slidingtablayout.PagerItem;
import com.zalmeren.eClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubmittedHomeworkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to each fragment as its "type" argument and compared there to choose the loader, the
     * adapter and the click behaviour.
     */
    public static final int TYPE_UNMARK_HOMEWORK = 0;   //未批改
    public static final int TYPE_MARK_HOMEWORK = 1;     //已批改
    private int mHomeworkId;
    private String mHomeworkName;

    private ViewPager mViewPager;
    private OrderSlidingTabLayout mTabLayout;
    private ListView mUnmarkedHomeworkLv;
    private ListView mMarkedHomeworkLv;
    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.CorrectBean> mMarkedHomeworkAdapter;
    private SubmittedHomeworkAdapter<SubmittedHomeworkResult.UnCorrectBean> mUnmarkedHomeworkAdapter;
    private TextView mMarkedCountTv;
    private TextView mUnmarkedCountTv;
    private TextView mTitleTv;

    private SubmittedHomeworkFragment mMarkedHomeworkFragment;
    private SubmittedHomeworkFragment mUnmarkedHomeworkFragment;

    /**
     * Filled only by getOneHomeworkSumittedList; the tab titles read their sizes only when
     * initView builds the tabs.
     */
    private List<SubmittedHomeworkResult.CorrectBean> mMarkedHomeworkList = new ArrayList<>();
    private List<SubmittedHomeworkResult.UnCorrectBean> mUnmarkedHomeworkList = new ArrayList<>();
    /**
     * Position in this list is the pager position, and the receiver below depends on index 0 being
     * the unmarked tab and index 1 the marked tab.
     */
    private List<PagerItem> mTab = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submitted_homework);
        // A missing extra falls back to id 0, which is then forwarded to both fragments and sent
        // as examId.
        mHomeworkId = getIntent().getIntExtra("homeworkId", 0);
        mHomeworkName = getIntent().getStringExtra("homeworkName");
        initView();
        // Kept registered for the whole life of the activity and unregistered in onDestroy, so
        // count updates reach the tabs whichever page is showing.
        registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
    }

    private void initView() {
        mTitleTv = ((TextView) findViewById(R.id.tv_actionbar_title));
        mTitleTv.setText(mHomeworkName);
        mViewPager = (ViewPager) findViewById(R.id.vp_submitted_homework);
        mTabLayout = (OrderSlidingTabLayout) findViewById(R.id.stb_submitted_homework);

        mUnmarkedHomeworkFragment = new SubmittedHomeworkFragment();
        // At creation the list is still empty, so the first title reads "未批改(0)" until a broadcast
        // replaces it.
        mTab.add(new PagerItem("未批改(" + mUnmarkedHomeworkList.size() + ")", mUnmarkedHomeworkFragment));
        Bundle unMarkbundle = new Bundle();
        unMarkbundle.putInt("type", TYPE_UNMARK_HOMEWORK);
        unMarkbundle.putInt("homeworkId", mHomeworkId);
        unMarkbundle.putString("homeworkName", mHomeworkName);

        // Arguments must be attached here, before the pager adapter hands the fragment to the
        // FragmentManager.
        mUnmarkedHomeworkFragment.setArguments(unMarkbundle);

        mMarkedHomeworkFragment = new SubmittedHomeworkFragment();
        mTab.add(new PagerItem("已批改(" + mMarkedHomeworkList.size() + ")", mMarkedHomeworkFragment));
        Bundle markbundle = new Bundle();
        markbundle.putInt("type", TYPE_MARK_HOMEWORK);
        markbundle.putInt("homeworkId", mHomeworkId);
        markbundle.putString("homeworkName", mHomeworkName);
        mMarkedHomeworkFragment.setArguments(markbundle);

        // The adapter reads mTab on every call, so swapping a PagerItem in mTab changes what the
        // pager reports.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUpdateReceiver);
    }

    /**
     * Requests the whole submission list for this homework, sending only the token and examId,
     * without the grade or paging parameters the fragments send.
     */
    public void getOneHomeworkSumittedList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(mHomeworkId));
        StringJsonObjectRequest<SubmittedHomeworkResult> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_HOMEWORK_SUBMIT_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still runs initView, with the lists left as they were.
                initView();
            }
        }, new StringJsonObjectRequest.Listener<SubmittedHomeworkResult>() {
            @Override
            public void onResponse(ObjectResult<SubmittedHomeworkResult> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        mMarkedHomeworkList.clear();
                        // A count of zero leaves the list cleared even if the response carries a
                        // list, so the count decides what is kept.
                        if (result.getData().getCorrectNum() > 0)
                            mMarkedHomeworkList.addAll(result.getData().getCorrectList());
                        mUnmarkedHomeworkList.clear();
                        if (result.getData().getUnCorrectNum() > 0)
                            mUnmarkedHomeworkList.addAll(result.getData().getUnCorrectList());
                    }

                }
                // Runs whether or not the parser accepted the result, so the tabs are rebuilt from
                // whatever the lists now hold.
                initView();
            }
        }, SubmittedHomeworkResult.class, params);
        addDefaultRequest(request);

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller always receives RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }

    }

    /**
     * Serves pager pages and tab titles from mTab by position; getTabName supplies the text
     * OrderSlidingTabLayout draws.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intent.getAction() is compared directly, so this receiver expects every intent it
            // gets to carry an action.
            if (action.equals("action.mark.load.finish")) {
                int size = intent.getIntExtra("number", 0);
                // Sets the marked tab title to the total the fragment reported; for example,
                // "number" 12 gives "已批改(12)", and a missing extra gives "(0)".
                mTab.set(1, new PagerItem("已批改(" + size + ")", mMarkedHomeworkFragment));

            } else if (action.equals("action.unmark.load.finish")) {
                int size = intent.getIntExtra("number", 0);
                mTab.set(0, new PagerItem("未批改(" + size + ")", mUnmarkedHomeworkFragment));
            }
            // Runs for any action that reaches the receiver, so the tab layout redraws from mTab
            // even when neither branch matched.
            mTabLayout.updateViewPager(mViewPager);
        }
    };
}
