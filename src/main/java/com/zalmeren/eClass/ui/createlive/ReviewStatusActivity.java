/*
 * Shows, for one lecture, each circle it was published to and that circle's review state, and lets
 * the user cancel or delete single entries. getLectureStateInCircle fills mPublishStatusList from
 * the server, and PublishCircleAdapter renders that same list. The adapter's cancel and delete
 * callbacks send one request per row and patch the list in place. Fresh fetches are triggered by
 * matching push-message broadcasts and by an OK result from PublishDetailActivity, with mIsLoading
 * keeping fetches from overlapping. On leaving, goBack returns an isDelete flag saying whether any
 * row is still pending, passed or rejected.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishCircleAdapter;
import com.zalmeren.eClass.bean.CircleState;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewStatusActivity extends BaseActivity implements View.OnClickListener, PublishCircleAdapter.OnPublishOperateListener {

    /**
     * These values are compared with CircleState.getStates(); DELETE is also written locally onto
     * a row once its cancel request succeeds.
     */
    public static final int PASS_CHECK = 1;
    public static final int NO_PASS_CHECK = 2;
    public static final int DELETE = 3;
    public static final int CHECKING = 0;
    private TextView mTitle;
    private ListView mPublishStatusLv;
    private ArrayList<CircleState> mPublishStatusList;
    private PublishCircleAdapter<CircleState> mPublishAdapter;
    private TextView mPublishAgainTv;
    private static final int REQUEST_CODE_PUBLISH_AGAIN = 1;
    private int mLectureId;
    private int mState;
    private String mCoverUrl;
    private String mLectureName;
    private String mTagName;
    private long mStartTime;
    private long mEndTime;
    /**
     * Rebuilt on every tap of the check-state row, holding the circle ids of rows that are passed
     * or being checked.
     */
    private ArrayList<Integer> mRequestCircleList = new ArrayList<>();
    private String mLiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_status);
        // A missing lectureId gives 0, which skips the initial fetch, leaves the list empty and
        // makes goBack report isDelete true.
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCoverUrl = getIntent().getStringExtra("coverurl");
        mLectureName = getIntent().getStringExtra("lecturename");
        mTagName = getIntent().getStringExtra("tagname");
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mState = getIntent().getIntExtra("state", 0);
        mLiveId = getIntent().getStringExtra("liveId");
        initView();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        if (mLectureId != 0)
            getLectureStateInCircle();
    }

    /**
     * True from the moment a fetch is sent until its success or error callback runs; the broadcast
     * receiver reads it to decide whether to fetch now or re-broadcast.
     */
    private boolean mIsLoading = false;
    /**
     * Written only by goBack, just before it is put into the result intent.
     */
    private boolean mIsDelete = false;

    private void getLectureStateInCircle() {
        // A call made while a fetch is in flight is dropped, not queued.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        addDefaultRequest(new StringJsonArrayRequest<CircleState>(MyApplication.getInstance().getConfig().LECTURE_STATE_IN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<CircleState>() {

            @Override
            public void onResponse(ArrayResult<CircleState> arrayResult) {
                // Rows are replaced only when the parser accepts the result and the list is
                // non-empty, so an empty or null reply keeps the old rows on screen. The flag is
                // cleared in both the success path and the error path.
                boolean result = Result.defaultParser(mContext, arrayResult, true);
                List<CircleState> circleStateList = arrayResult.getData();
                if (result && circleStateList != null && circleStateList.size() > 0) {
                    mPublishStatusList.clear();
                    mPublishStatusList.addAll(arrayResult.getData());
                    mPublishAdapter.notifyDataSetChanged();
                }
                mIsLoading = false;
            }
        }, CircleState.class, params));
    }

    private void deleteOneRequest(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The row object is captured now, so the response removes that entry rather than whatever
        // sits at this index when the reply arrives.
        final CircleState circleState = mPublishStatusList.get(position);
        params.put("requestId", String.valueOf(circleState.getRequestId()));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().DELETE_ONE_REQUEST, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(ReviewStatusActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                boolean result = Result.defaultParser(mContext, objectResult, true);
                if (result) {
                    // Only a data value of 1 removes the row and shows the success toast; any
                    // other accepted value leaves the list unchanged without a message.
                    if (objectResult.getData() == 1) {
                        ToastUtil.showToast(ReviewStatusActivity.this, getString(R.string.delete_one_publish_success));
                        mPublishStatusList.remove(circleState);
                        mPublishAdapter.notifyDataSetChanged();
                    }

                }
            }
        }, Integer.class, params));
    }

    /**
     * Unlike deleting, cancelling keeps the row and only marks it DELETE, so it stays visible and
     * counts as removed in goBack.
     */
    private void canclePublish(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        final CircleState circleState = mPublishStatusList.get(position);
        params.put("circleId", String.valueOf(circleState.getCircleId()));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().CANCEL_PUBLISH, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(ReviewStatusActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> objectResult) {
                boolean result = Result.defaultParser(mContext, objectResult, true);
                if (result) {
                    ToastUtil.showToast(ReviewStatusActivity.this, getString(R.string.cancle_publish_success));
                    // The state changes on the shared object, so notifying the adapter is enough
                    // to redraw it.
                    circleState.setStates(DELETE);
                    mPublishAdapter.notifyDataSetChanged();
                }
            }
        }, Integer.class, params));
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.publish_list));

        mPublishAgainTv = (TextView) findViewById(R.id.tv_publish_again);
        mPublishAgainTv.setVisibility(View.VISIBLE);

        // The tappable check-state row is shown and the plain check-state text is hidden; the
        // row's click opens PublishDetailActivity in onClick.
        findViewById(R.id.rl_check_state).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_check_state).setVisibility(View.GONE);
        mPublishStatusLv = (ListView) findViewById(R.id.lv_publish_status);
        mPublishStatusList = new ArrayList<>();
        // The adapter holds this exact list instance, so every update elsewhere mutates it in
        // place (clear, addAll, remove) and then calls notifyDataSetChanged instead of assigning a
        // new list.
        mPublishAdapter = new PublishCircleAdapter<CircleState>(mContext, mPublishStatusList);
        mPublishStatusLv.setAdapter(mPublishAdapter);
        mPublishAdapter.setOnOperateListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_check_state).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    /**
     * isDelete becomes true when the list is empty, or when no row is CHECKING, PASS_CHECK or
     * NO_PASS_CHECK and the last row is DELETE. For example, states [3,3] reach the last index
     * with 3 and give true, while [3,1] hits the break at index 1 and gives false. If no row is
     * active and the last row holds some other value, the field keeps its previous value.
     */
    private void goBack() {
        Intent intent = new Intent();
        if (mPublishStatusList == null || mPublishStatusList.size() == 0) {
            mIsDelete = true;
        } else {
            for (int i = 0; i < mPublishStatusList.size(); i++) {
                int state = mPublishStatusList.get(i).getStates();
                // Any row that is pending, passed or rejected means the publication still exists,
                // so the scan stops at the first one.
                if (state == ReviewStatusActivity.PASS_CHECK || state == ReviewStatusActivity.CHECKING || state == ReviewStatusActivity.NO_PASS_CHECK) {
                    mIsDelete = false;
                    break;
                } else {
                    if (i == mPublishStatusList.size() - 1) {
                        if (state == ReviewStatusActivity.DELETE) {
                            mIsDelete = true;
                        }
                    }
                }
            }
        }
        intent.putExtra("isDelete", mIsDelete);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                goBack();
                break;
            case R.id.rl_check_state:
                Intent intent = new Intent(this, PublishDetailActivity.class);
                mRequestCircleList.clear();
                String liveId = "";
                // With state 1, liveId is passed through directly. Otherwise it is set only if
                // some row is 0, 1 or 2, and only passed or checking rows add their circle ids.
                // For example, if every row is DELETE, liveId stays "" and no circle list is sent.
                if (mState == 1) {
                    liveId = mLiveId;
                } else {
                    for (int i = 0; i < mPublishStatusList.size(); i++) {
                        if (mPublishStatusList.get(i).getStates() == PASS_CHECK) {
                            mRequestCircleList.add(mPublishStatusList.get(i).getCircleId());
                            liveId = mLiveId;
                        } else if (mPublishStatusList.get(i).getStates() == CHECKING) {
                            mRequestCircleList.add(mPublishStatusList.get(i).getCircleId());
                            liveId = mLiveId;
                        } else if (mPublishStatusList.get(i).getStates() == NO_PASS_CHECK) {
                            liveId = mLiveId;
                        }
                    }
                }
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", mCoverUrl);
                intent.putExtra("lecturename", mLectureName);
                intent.putExtra("tagname", mTagName);
                // The extra is omitted when no circle qualified, so the detail screen gets no list
                // at all rather than an empty one.
                if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
                    intent.putIntegerArrayListExtra("requestCircleList", mRequestCircleList);
                }
                intent.putExtra("startTime", mStartTime);
                intent.putExtra("endTime", mEndTime);
                intent.putExtra("state", mState);
                intent.putExtra("publishType", 2);
                intent.putExtra("liveId", liveId);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_AGAIN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("mjn", "onActivityResult:" + requestCode + ",resultcode:" + resultCode);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // A missing extra defaults to true, so only an explicit false triggers a refetch.
            boolean isReturn = data.getBooleanExtra("isReturn", true);
            if (!isReturn) {
                getLectureStateInCircle();
            }

        }
    }

    @Override
    public void onCancleClick(int position) {
        canclePublish(position);
    }

    @Override
    public void onDeleteClick(int position) {
        deleteOneRequest(position);
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            // A message id of -1 is used when the broadcast carries none.
            long messageId = intent.getLongExtra("messageId", -1);
            try {
                // Only the message-update action does any work; the other two actions are
                // recognised and ignored.
                if (intent.getAction().equals("action.ui.my.message.update")) {
                    if (operation == 1) {
                        // Reacts only to new-message broadcasts (operation 1) about review results
                        // or lecture deletion, then checks that the stored push content names this
                        // screen's lecture.
                        if (type == PushType.TYPE_REVIEW_LECTURE_RESULT || type == PushType.TYPE_DELETE_LECTURE) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                            if (pushMessage != null) {
                                // Content that is not valid JSON, or a lectureId that is not an
                                // int, ends in the catch below with a parse-error toast.
                                JSONObject jsonObject = new JSONObject(pushMessage.getContent());
                                if (!jsonObject.isNull("lectureId")) {
                                    int id = jsonObject.getInt("lectureId");
                                    if (id == mLectureId) {

                                        // Asks the shared handler to mark this push message as
                                        // read, passing its id as a string.
                                        Message msg = new Message();
                                        msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                                        msg.obj = String.valueOf(messageId);
                                        MyApplication.getHandlerMessafeUtil().sendMessage(msg);

                                        // while a refresh is running, re-broadcast so the update is not lost
                                        if (mIsLoading) {
                                            MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext, type, 1, 1, messageId);

                                        } else {
                                            getLectureStateInCircle();
                                        }
                                    }
                                }

                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.other.update")) {

                } else if (intent.getAction().equals("action.ui.load.finish")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Placed after super.onDestroy; broadcasts arriving after this point no longer reach the
        // receiver.
        unregisterReceiver(mUpdateReceiver);
    }
}
