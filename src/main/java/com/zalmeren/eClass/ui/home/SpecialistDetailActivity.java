/*
 * Shows one specialist's profile and lectures, looked up by the "userId" extra. onCreate builds
 * the views and an empty adapter, sends a single request, and then installs the click listener.
 * The response fills both the lecture list and the profile text. Tapping a lecture opens a
 * learning or live screen, chosen from its state and from whether the signed-in user is its
 * author.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.SpecialistInfo;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialistDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mReturnBtn;
    private TextView mTitle;
    private CircleImageView mHeadImg;
    private TextView mTruenameTv;
    private TextView mJobnameTv;
    private TextView mWorknameTv;
    private TextView mOfficenameTv;
    private TextView mSkillsTv;
    private TextView mAboutTv;
    private ListView mSpecialistLv;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    /**
     * User id from the intent, sent unchanged as the request's userId parameter.
     */
    private String userId;
    /**
     * Last loaded profile; it stays null until a response with data arrives, and setData is called
     * only after it is assigned.
     */
    private SpecialistInfo specialistInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialist_detail);
        userId = getIntent().getStringExtra("userId");
        // initView must run before the request, because the response handler adds to
        // mNewsChairsList and notifies mChairsAdapter, and both are created there.
        initView();
        getOneSpecialist();
        setListener();
    }

    /**
     * Fetches only the first 15 rows (index 1, rows 15), and nothing requests further pages.
     * Network errors are ignored without feedback, leaving the list empty and the fields blank.
     */
    private void getOneSpecialist() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", "1");
        params.put("rows", "15");
        params.put("userId", userId);
        StringJsonObjectRequest<SpecialistInfo> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ONE_SPECIALIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, new StringJsonObjectRequest.Listener<SpecialistInfo>() {

            @Override
            public void onResponse(ObjectResult<SpecialistInfo> result) {
                if (!Result.defaultParser(SpecialistDetailActivity.this, result, true)) {
                    return;
                }
                if (result.getData() == null) {
                    return;
                }

                specialistInfo = result.getData();
                // Lectures are appended, not replaced; the request runs once per onCreate, so the
                // list starts out empty.
                mNewsChairsList.addAll(specialistInfo.getLectureList());
                mChairsAdapter.notifyDataSetChanged();
                setData();
            }
        }, SpecialistInfo.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.specialist_detail);
        mHeadImg = (CircleImageView) findViewById(R.id.avatar_img);
        mTruenameTv = (TextView) findViewById(R.id.tv_truename);
        mJobnameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorknameTv = (TextView) findViewById(R.id.tv_workname);
        mOfficenameTv = (TextView) findViewById(R.id.tv_officename);
        mSkillsTv = (TextView) findViewById(R.id.tv_skills);
        mAboutTv = (TextView) findViewById(R.id.tv_about);
        mSpecialistLv = (ListView) findViewById(R.id.lv_specialist);
        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this, mNewsChairsList);
        mSpecialistLv.setAdapter(mChairsAdapter);
    }

    /**
     * Copies the profile fields into the header views and loads the avatar by the specialist's
     * user id.
     */
    private void setData() {
        AvatarHelper.getInstance().display(String.valueOf(specialistInfo.getUserId()), mHeadImg, true, true);
        mTruenameTv.setText(specialistInfo.getTruename());
        mJobnameTv.setText(specialistInfo.getJobname());
        mWorknameTv.setText(specialistInfo.getWorkname());
        mOfficenameTv.setText(specialistInfo.getOfficename());
        mAboutTv.setText(specialistInfo.getIntroduce());
        StringBuffer sb = new StringBuffer();

        // Each tag is followed by "; ", so ["a", "b"] gives "a; b; ". A null or empty tag list
        // shows "暂无" instead.
        if (specialistInfo.getTag() != null && specialistInfo.getTag().size() > 0) {
            for (int index = 0; index < specialistInfo.getTag().size(); index++) {
                sb.append(specialistInfo.getTag().get(index) + "; ");
            }
            mSkillsTv.setText(sb);
        } else {
            mSkillsTv.setText("暂无");
        }
    }

    private void setListener() {
        mSpecialistLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no offset here, so the position is used as the list index directly.
                NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position);
                // No server check is made here: state 1 always opens the self-learning screen, and
                // without a circleId extra.
                if (curLecture.getState() == 1) {
                    Intent intent = new Intent(SpecialistDetailActivity.this, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    startActivity(intent);
                } else {
                    // For other states, the author, compared by user id as a string, gets the
                    // lecturer room. Anyone else gets the live room, with start time and state
                    // passed along.
                    if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                        Intent i;
                        i = new Intent(SpecialistDetailActivity.this, LecturerLiveRoomActivity.class);
                        i.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        i.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        i.putExtra("lectureTitle", curLecture.getName());
                        i.putExtra("lectureDesc", curLecture.getDescription());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(SpecialistDetailActivity.this, LiveRoomActivity.class);
                        i.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        i.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        i.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                        i.putExtra("lectureTitle", curLecture.getName());
                        i.putExtra("lectureDesc", curLecture.getDescription());
                        i.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        i.putExtra("state", curLecture.getState());
                        startActivity(i);
                    }

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }
}
