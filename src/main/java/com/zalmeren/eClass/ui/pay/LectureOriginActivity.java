/*
 * Shows the sources a lecture is offered under, and sends a tapped source to the matching lecture
 * screen. onCreate reads the lecture from one of two serializable extras, keeps its id and the
 * "classify" type, builds the list, wires the listeners and requests the sources once. A tapped
 * row passes its circle id to checkTrade. checkTrade asks the server for a Boolean trade result,
 * then uses the lecture's state and owner to open the self-learning, lecturer live room or live
 * room screen, choosing the pay variant when the result is true. Two flags, mIsLoading and
 * mIsChecking, keep at most one request of each kind in flight, and every listener clears its flag
 * on success and on error.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.LectureOriginAdapter;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.LectureOrigin;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讲座来源界面
 *
 * 部分操作说明：
 *     点击来源条目后检查交易状态，再根据讲座状态进入自学、讲师直播间或直播界面
 */
public class LectureOriginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mLectureId comes from whichever lecture bean was passed in; mClassify is sent as the "type"
     * parameter of the source request and is 0 when the extra is absent.
     */
    private int mLectureId, mClassify;

    /**
     * Only one of these two beans is expected to be non-null; together they supply the lecture id
     * here and the screen details in checkTrade.
     */
    private Find.Lecture.ClassifyListBean mLectureSort;
    private SearchAll.LectureListBean mLectureSearch;

    private ListView mOriginLv;
    // 讲座来源信息列表
    private List<LectureOrigin> mOriginList;

    private TextView mTitleTv;

    /**
     * The adapter is built around mOriginList itself, so responses change that list in place and
     * then call notifyDataSetChanged instead of replacing it.
     */
    private LectureOriginAdapter mAdapter;

    // 避免重复请求加载数据
    private boolean mIsLoading = false;

    // 正在检查交易状态
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_origin);

        // 获取当前讲座条目信息
        mLectureSort = (Find.Lecture.ClassifyListBean) getIntent().getSerializableExtra("lectureSort");
        mLectureSearch = (SearchAll.LectureListBean) getIntent().getSerializableExtra("lectureSearch");

        // The sort bean is preferred here, while checkTrade reads the other fields from the search
        // bean first, so with both extras present the id and the details come from different
        // beans.
        if (mLectureSort != null) {
            mLectureId = mLectureSort.getId();
        } else {
            mLectureId = mLectureSearch.getId();
        }

        // 获取请求的参数
        mClassify = getIntent().getIntExtra("classify", 0);

        // initView must run first because it creates mOriginList and the adapter, which the item
        // listener and the load response both use.
        initView();

        setListener();

        loadData();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.lecture_origin);

        mOriginLv = (ListView) findViewById(R.id.lv_lecture_origin);

        mOriginList = new ArrayList<>();
        mAdapter = new LectureOriginAdapter(this, mOriginList);
        mOriginLv.setAdapter(mAdapter);
    }

    private void loadData() {
        // 防止重复请求加载数据
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        // The lecture id and classify type are sent as strings, e.g. id 15 and type 0 become "15"
        // and "0".
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("type", String.valueOf(mClassify));

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.
                                getInstance().getConfig().GET_LECTURE_ORIGIN,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorData(LectureOriginActivity.this);

                                mIsLoading = false;
                            }
                        },
                        new StringJsonArrayRequest.Listener<LectureOrigin>() {
                            @Override
                            public void onResponse(ArrayResult<LectureOrigin> result) {
                                // A result is shown only if Result.defaultParser accepts it, and
                                // then it replaces the whole list; otherwise the previous rows
                                // stay on screen.
                                if (Result.defaultParser(LectureOriginActivity.this, result, true)) {
                                    mOriginList.clear();
                                    mOriginList.addAll(result.getData());
                                    mAdapter.notifyDataSetChanged();
                                }

                                // Cleared on every response, accepted or not, so a later loadData
                                // call is not blocked forever.
                                mIsLoading = false;
                            }
                        },
                        LectureOrigin.class,
                        params));
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mOriginLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the list, since the rows are the server result and may
                // not match the position reported by the tap.
                if (position < 0 || position >= mOriginList.size()) {
                    return;
                }

                // Only the row's circle id is taken from the source; the lecture itself is still
                // identified by mLectureId.
                checkTrade(mOriginList.get(position).getCircleId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left :
                finish();
                break;
        }
    }

    private void checkTrade(final int circleId) {
        // 防止重复点击
        if (mIsChecking) {
            // A second tap while a check is pending shows a toast and sends nothing.
            ToastUtil.showToast(this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;

        // Final so the response callback can reuse it; the same string goes out as the "itemId"
        // parameter and as the "lectureId" extra.
        final String itemId = String.valueOf(mLectureId);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", itemId);
        // itemType is always 1 and type is always "3"; only typeId changes between taps, carrying
        // the tapped source's circle id.
        params.put("itemType", String.valueOf(1));
        params.put("typeId", String.valueOf(circleId));
        params.put("type", "3");

        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.
                                getInstance().getConfig().CHECK_IS_TRADE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showErrorNet(LectureOriginActivity.this);
                                // Clearing the flag on a network error lets the user tap again.
                                mIsChecking = false;
                            }
                        },
                        new StringJsonObjectRequest.Listener<Boolean>() {

                            @Override
                            public void onResponse(ObjectResult<Boolean> result) {
                                if (Result.defaultParser(LectureOriginActivity.this, result, true)) {
                                    String mLiveId, mTitle, mDescription, mCoverUrl;
                                    long mStartTime;
                                    int mState, mUserId;
                                    // Lecture details are copied into locals from the search bean
                                    // when present, else from the sort bean, so all three screen
                                    // branches below read the same values.
                                    if (mLectureSearch != null) {
                                        mLiveId = String.valueOf(mLectureSearch.getLiveId());
                                        mTitle = mLectureSearch.getName();
                                        mDescription = mLectureSearch.getDescription();
                                        mCoverUrl = mLectureSearch.getCoverurl();
                                        mStartTime = mLectureSearch.getStarttime();
                                        mState = mLectureSearch.getState();
                                        mUserId = mLectureSearch.getUserId();
                                    } else {
                                        mLiveId = String.valueOf(mLectureSort.getLiveId());
                                        mTitle = mLectureSort.getName();
                                        mDescription = mLectureSort.getDescription();
                                        mCoverUrl = mLectureSort.getCoverurl();
                                        mStartTime = mLectureSort.getStarttime();
                                        mState = mLectureSort.getState();
                                        mUserId = mLectureSort.getUserId();
                                    }

                                    // State 1 always opens self-learning, whoever owns the
                                    // lecture; any other state checks whether the logged-in user
                                    // is the lecturer.
                                    if (mState == 1) {
                                        // 进入自学界面，根据交易检查结果选择付费或免费页面
                                        Intent intent;
                                        // A true trade result picks the paid self-learning screen,
                                        // false the free one.
                                        if (result.getData()) {
                                            intent = new Intent(LectureOriginActivity.this, PaySelfLearningActivity.class);
                                        } else {
                                            intent = new Intent(LectureOriginActivity.this, SelfLearningActivity.class);
                                        }
                                        intent.putExtra("lectureId", itemId);
                                        intent.putExtra("liveId", mLiveId);
                                        intent.putExtra("lectureTitle", mTitle);
                                        intent.putExtra("lectureDesc", mDescription);
                                        intent.putExtra("lectureCoverUrl", mCoverUrl);
                                        intent.putExtra("circleId", circleId);
                                        startActivity(intent);
                                    } else {
                                        // The int owner id is turned into a string to compare with
                                        // the login user's id, e.g. 42 becomes "42".
                                        if (String.valueOf(mUserId).equals(mLoginUser.getUserId())) { // 讲师本人进入讲师直播间
                                            // The lecturer room gets no cover URL, start time or
                                            // state extra, unlike the other two screens.
                                            Intent intent = new Intent(LectureOriginActivity.this, LecturerLiveRoomActivity.class);
                                            intent.putExtra("lectureId", itemId);
                                            intent.putExtra("liveId", mLiveId);
                                            intent.putExtra("lectureTitle", mTitle);
                                            intent.putExtra("lectureDesc", mDescription);
                                            intent.putExtra("circleId", circleId);
                                            startActivity(intent);
                                        } else { // 其他用户进入付费直播或直播界面
                                            Intent intent;
                                            if (result.getData()) {
                                                intent = new Intent(LectureOriginActivity.this, PayLiveLectureActivity.class);      // 付费直播页
                                            } else {
                                                intent = new Intent(LectureOriginActivity.this, LiveRoomActivity.class);            // 直播页
                                            }
                                            intent.putExtra("lectureId", itemId);
                                            intent.putExtra("liveId", mLiveId);
                                            // Only this branch passes a start time, and it is
                                            // formatted by DateFormatUtil from the raw long before
                                            // it is sent.
                                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(mStartTime));    // 开课时间
                                            intent.putExtra("lectureTitle", mTitle);                                        // 标题
                                            intent.putExtra("lectureDesc", mDescription);                                   // 描述
                                            intent.putExtra("lectureCoverUrl", mCoverUrl);                                  // 封面路径
                                            intent.putExtra("state", mState);                                               // 直播状态
                                            intent.putExtra("circleId", circleId);                                          // 学习圈ID
                                            startActivity(intent);
                                        }
                                    }
                                }
                                // Cleared after any response, including one rejected by the
                                // parser, so the next tap can start a new check.
                                mIsChecking = false;
                            }
                        },
                        Boolean.class,
                        params));
    }
}
