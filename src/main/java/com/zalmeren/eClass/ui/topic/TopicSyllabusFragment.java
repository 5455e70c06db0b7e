/*
 * Shows a topic's syllabus. When isFirstEnter is true it fetches the theme with the ONE_THEME
 * request, keeps the response data in programme, and copies its content items into mProgrammeList,
 * each tagged with the current exit and search flags. mExitFlag comes from the arguments and
 * becomes 1 when the response reports a trade. That value decides whether the look-original button
 * opens the source in PdfActivity or only shows a toast, and whether the first item is opened.
 */
package com.zalmeren.eClass.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Programme;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicSyllabusFragment extends EasyFragment {

    private BaseActivity mBaseActivity;

    private LinearLayout mTopicAllLl;
    private List<Programme.ContentListBean> mProgrammeList;
    private String mTopicId;
    /**
     * Replaced by the argument value in onCreateView, which is 0 when exitFlag is absent; a value
     * of 1 unlocks the source and opens the first item.
     */
    private int mExitFlag = -1;
    private TextView mLookTv;
    /**
     * Holds the last response data for the click handler; it is assigned even when parsing fails.
     */
    private Programme programme;
    /**
     * Taken from the arguments and copied onto each item; a value of 2 also opens the first item.
     */
    private int mSearchFlag = 0;


    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_topic_syllabus;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstEnter) {
        if (isFirstEnter) {
            mBaseActivity = (BaseActivity) getActivity();
            Bundle bundle = getArguments();
            mTopicId = bundle.getString("topicId");
            mExitFlag = bundle.getInt("exitFlag");
            mSearchFlag = bundle.getInt("searchFlag");
            initView();
            getProgramme();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initView() {
        mTopicAllLl = (LinearLayout) findViewById(R.id.ll_topic_all);
        mLookTv = (TextView) findViewById(R.id.tv_look_original);
        mProgrammeList = new ArrayList<>();
        mLookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing when the theme has no source.
                if (!TextUtils.isEmpty(programme.getSource())) {
                    if(mExitFlag == 1){
                        Intent intent = new Intent(mBaseActivity, PdfActivity.class);
                        intent.putExtra("source", programme.getSource());
                        startActivity(intent);
                    }else {
                        ToastUtil.showToast(mBaseActivity, "加入学习圈才能查看");
                    }
                }
            }
        });
    }

    private void initData() {

    }

    private void getProgramme() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("themeId", mTopicId);
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Programme>() {
            @Override
            public void onResponse(ObjectResult<Programme> result) {
                boolean parsed = Result.defaultParser(mBaseActivity, result, true);
                programme = result.getData();
                // The response is used only when the parser accepts it and data is present.
                if (parsed && null != programme) {
                    if (!TextUtils.isEmpty(programme.getSource())) {
                        mLookTv.setVisibility(View.VISIBLE);
                    }
                    // A traded theme sets mExitFlag to 1 before the items are tagged, so every
                    // item receives 1.
                    if (result.getData().getIsTrade()) {
                        mExitFlag = 1;
                    }
                    if (programme.getContentList() != null && programme.getContentList().size() > 0) {
                        for (int i = 0; i < programme.getContentList().size(); i++) {
                            programme.getContentList().get(i).setExitFlag(mExitFlag);
                            programme.getContentList().get(i).setSearchFlag(mSearchFlag);
                            mProgrammeList.add(programme.getContentList().get(i));
                        }
                        // Only the first item is opened; the enclosing size check guarantees that
                        // it exists.
                        if(mExitFlag == 1 || mSearchFlag == 2){
                            mProgrammeList.get(0).setIsOpen(true);
                        }
                        initData();
                    }
                }
            }
        }, Programme.class, params);
        mBaseActivity.addDefaultRequest(request);
    }
}
