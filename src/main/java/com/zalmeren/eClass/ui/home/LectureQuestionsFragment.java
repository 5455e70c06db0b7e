/*
 * Shows the current user's questions for one live session in a pull-to-refresh list and lets the
 * user post a new question. Setup reads the session id from the fragment arguments, builds the
 * list and adapter, shows the last stored refresh time, and then fetches the questions from the
 * server. A pull-down refresh waits one second, fetches again and updates the stored refresh time.
 * Tapping the ask icon opens AskQuestionActivity for a result. A successful return notifies any
 * registered QuestionChangeListener and reloads the list.
 */
package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyQuestionAdapter;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LectureQuestionsFragment extends EasyFragment implements XListView.IXListViewListener,View.OnClickListener,ViewPager.OnPageChangeListener {

    /**
     * Formats the refresh time as "yyyy-MM-dd HH:mm". It is created only in onCreateView, so
     * onLoad must not run before setup.
     */
    private SimpleDateFormat sdf;

    /**
     * Optional callback, fired after a question is posted successfully. It stays null until
     * setQuestionChangeListener is called.
     */
    private QuestionChangeListener mQuestionChangeListener;

    //提问requestCode
    private static final int CODE_QUESTION_ASK_RESULT = 1;
    /**
     * Session id taken from the "liveId" argument. It is sent with every fetch and passed on to
     * the ask screen.
     */
    private String mCurLiveId;
    private BaseActivity mBaseActivity;
    private XListView mQuestionsLv;
    /**
     * Backing list shared with mQuestionAdapter. It is changed in place, so the adapter sees each
     * change after notifyDataSetChanged.
     */
    private List<LectureQuestion> mQuestionList;
    private MyQuestionAdapter<LectureQuestion> mQuestionAdapter;
    private ImageView mPoseIv;

    /**
     * Runs delayed refresh work on the main thread. Its pending callbacks are removed in
     * onDestroy.
     */
    private Handler mloadHandler;

    public interface QuestionChangeListener {
        void onQuestionChangeListener();
    }

    public void setQuestionChangeListener(QuestionChangeListener mQuestionChangeListener) {
        this.mQuestionChangeListener = mQuestionChangeListener;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_questions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, boolean isCreated) {
        if (isCreated) {
            mCurLiveId = getArguments().getString("liveId");
            mBaseActivity = (BaseActivity) getActivity();

            mloadHandler = new Handler();

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            initView();
            setData();
            getMyQuestionsList();
        }
    }

    private void initView() {

        mPoseIv = (ImageView) findViewById(R.id.iv_pose);
        mQuestionsLv = (XListView) findViewById(R.id.lv_questions_view);
        mQuestionsLv.setPullLoadEnable(true);
        mQuestionsLv.setXListViewListener(this);

        mPoseIv.setOnClickListener(this);

        mQuestionList = new ArrayList<>();
        // The adapter gets the logged-in user's id and nickname along with the shared list.
        mQuestionAdapter = new MyQuestionAdapter<>(mBaseActivity, mQuestionList, mBaseActivity.mLoginUser.getUserId(), mBaseActivity.mLoginUser.getNickName());
        mQuestionsLv.setAdapter(mQuestionAdapter);
        mQuestionsLv.hideFooterHint();
    }

    private void setData() {

        // Only shows an earlier stored refresh time. When none is stored, the header is left as it
        // is.
        String questionsTime = SPUtils.get("KEY_LECTURE_QUESTION_UPDATE", "");
        if (questionsTime == null || questionsTime.isEmpty()) {
            return;
        }
        mQuestionsLv.setRefreshTime(questionsTime);
    }

    /**
     * Stops both list indicators, then shows the time stored by the previous refresh, or the
     * current time on the first refresh. It then stores the current time, so the next refresh
     * shows this one. It runs right after the request is queued and does not wait for the
     * response.
     */
    private void onLoad() {
        mQuestionsLv.stopRefresh();
        mQuestionsLv.stopLoadMore();

        String questionsTime = SPUtils.get("KEY_LECTURE_QUESTION_UPDATE", "");
        if (questionsTime != null && !questionsTime.isEmpty()) {
            mQuestionsLv.setRefreshTime(questionsTime);
        } else {
            mQuestionsLv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("KEY_LECTURE_QUESTION_UPDATE", sdf.format(new Date()));
    }

    /**
     * Requests all questions for mCurLiveId using the user's access token. No paging parameters
     * are sent.
     */
    private void getMyQuestionsList() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", mCurLiveId);

        StringJsonArrayRequest<LectureQuestion> stringJsonArrayRequest = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().QUESTION_URL, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<LectureQuestion>() {
            @Override
            public void onResponse(ArrayResult<LectureQuestion> response) {
                // When defaultParser returns false, the response is not used.
                if (!Result.defaultParser(mBaseActivity, response, true)) {
                    return;
                }
                List<LectureQuestion> serverList = response.getData();
                if (response.getData() == null) {
                    return;
                }
                // A non-empty result replaces the whole list. An empty list keeps the questions
                // already shown and only triggers a redraw. For example, 3 shown and 0 returned
                // still shows 3.
                if (serverList != null && serverList.size() > 0) {
                    mQuestionList.clear();
                     mQuestionList.addAll(serverList);
                }

                mQuestionAdapter.notifyDataSetChanged();
            }
        }, LectureQuestion.class, params);

        mBaseActivity.addDefaultRequest(stringJsonArrayRequest);

    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyQuestionsList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pose:
                // Observer users only get a toast and cannot open the ask screen.
                if (mBaseActivity.mLoginUser.isObserverFlag()) {
                    ToastUtil.showToast(mBaseActivity, R.string.observer_not_question);
                    return;
                }
                Intent createIntent = new Intent(mBaseActivity,
                        AskQuestionActivity.class);
                createIntent.putExtra("liveId", mCurLiveId);
                startActivityForResult(createIntent, CODE_QUESTION_ASK_RESULT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the ask screen (request code 1) triggers the listener and a
        // reload.
        if (requestCode == CODE_QUESTION_ASK_RESULT && resultCode == Activity.RESULT_OK) {
            if (mQuestionChangeListener != null) {
                mQuestionChangeListener.onQuestionChangeListener();
            }
            getMyQuestionsList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending delayed refresh, so it cannot touch views after the fragment is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
