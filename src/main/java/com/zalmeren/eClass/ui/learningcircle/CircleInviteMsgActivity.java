/*
 * Shows the signed-in user's pending learning-circle and organization invitations in a
 * pull-to-refresh list, and lets the user accept or reject each one. Rows with circle id 0 are
 * organization invitations and are handled by invite id; all other rows are handled by circle id.
 * Each list change runs on the main thread, through mHandler or a Volley callback, so the list and
 * its adapter are never touched from two threads. mIsLoading keeps one list request in flight at a
 * time. mIsLoadFinish pairs the first load with a load-finish broadcast so that invitations are
 * marked read only after both have happened.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CircleInviteMsgAdapter;
import com.zalmeren.eClass.bean.LearningCircleInviteMsg;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the list's pull listener and as the adapter's callback for row clicks and the
 * accept and reject buttons.
 */
public class CircleInviteMsgActivity extends BaseActivity implements View.OnClickListener, XListView
        .IXListViewListener, CircleInviteMsgAdapter.CircleInviteMsgAdapterListener {

    private XListView mInviteMsgLv;
    /**
     * Formats refresh times as "yyyy-MM-dd HH:mm"; the same text is stored in preferences and
     * shown in the list header.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private List<LearningCircleInviteMsg> mLearningCircleInviteMsgList;
    private CircleInviteMsgAdapter mCircleInviteMsgAdapter;
    private JSONObject mInviteIdJson;

    /**
     * Asks the handler to remove a circle invitation by circle id and then open that circle's
     * detail screen.
     */
    private final int MSG_REFRESH_INVITE_MSG_LIST = 1000;
    /**
     * Asks the handler to remove an organization invitation by invite id; no screen is opened.
     */
    private final int MSG_ORGANIZATION_INVITE_MSG_LIST = 1001;
    /**
     * Set before a reload to mean "replace the rows": a parsed response then clears the list
     * first, even when it is empty.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Guard against overlapping list requests; set when a request is queued and cleared in both
     * the error and success callbacks.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true after the first list load finishes or a load-finish broadcast arrives,
     * whichever comes first; the second of these events calls makeIsRead.
     */
    private boolean mIsLoadFinish = false;

    /**
     * Created on the main thread, so it runs on the main looper and can safely change the list and
     * the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_INVITE_MSG_LIST:
                    Bundle data = msg.getData();
                    int circleId = data.getInt("circleId", 0);
                    // Only the first row with a matching circle id is removed; -1 means no row
                    // matched.
                    int index = -1;
                    for (int i = 0; i < mLearningCircleInviteMsgList.size(); ++i) {
                        LearningCircleInviteMsg inviteMsg = mLearningCircleInviteMsgList.get(i);
                        if (inviteMsg != null && inviteMsg.getCircleId() == circleId) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        mLearningCircleInviteMsgList.remove(index);
                        mCircleInviteMsgAdapter.notifyDataSetChanged();
                    }
                    // The detail screen opens even when no row matched. Request code 12 is checked
                    // in onActivityResult.
                    Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", circleId);
                    startActivityForResult(intent, 12);

                    break;
                case MSG_ORGANIZATION_INVITE_MSG_LIST:
                    // The row is found again by the invite id sent with the request.
                    long inviteId = msg.getData().getLong("inviteId");
                    // Only rows with circle id 0 can match, so a circle invitation that happens to
                    // share the same invite id is left in place.
                    for (int j = 0; j < mLearningCircleInviteMsgList.size(); ++j) {
                        LearningCircleInviteMsg orgMsg = mLearningCircleInviteMsgList.get(j);
                        if (orgMsg != null && orgMsg.getCircleId() == 0 && orgMsg.getInviteId() == inviteId) {
                            mLearningCircleInviteMsgList.remove(j);
                            mCircleInviteMsgAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this screen
     * exists.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("type", 0); // 消息类型
            int updateType = intent.getIntExtra("operation", 0); // 更新类型
            long msgId = intent.getLongExtra("messageId", -1); // 消息id

            if (intent.getAction().equals("action.ui.my.message.update")) {
                // Operation 1 for either invitation type marks that pushed message read by id; the
                // id travels as a String in obj.
                if (updateType == 1
                        && (msgType == PushType.TYPE_INVITE_CIRCLE
                        || msgType == PushType.TYPE_INVITE_ORGANIZATION)) {
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                    message.obj = String.valueOf(msgId);
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                    // A reload now would be dropped by the guard in loadCircleInviteMsgs, so while
                    // a load is running a UI-update broadcast for the circle-invite type is sent
                    // instead.
                    if (mIsLoading) {
                        MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext,
                                PushType.TYPE_INVITE_CIRCLE, 1, 1, -1L);
                    } else {
                        // Makes the reload replace the rows rather than append to them.
                        mIsDownUpdate = true;
                        loadCircleInviteMsgs();
                    }
                }
            } else if (intent.getAction().equals("action.ui.other.update")) {

            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // Example: if the list response arrives first it sets the flag, and this broadcast
                // then marks the invitations read; in the other order the response callback marks
                // them read.
                if (mIsLoadFinish) {
                    makeIsRead();
                }
                mIsLoadFinish = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_invite_msg);
        // Created before initView and loadData, because the list header and updateRefreshTime both
        // use it.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        loadData();
        // Volley delivers callbacks on the main thread, so the response cannot run before onCreate
        // returns; the receiver is therefore registered before any list result is handled.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        // Requests the unread messages of the circle-invite type through the shared application
        // handler.
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_INVITE_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    private void initView() {
        mInviteMsgLv = (XListView) findViewById(R.id.lv_invite_msg);
        mLearningCircleInviteMsgList = new ArrayList<>();
        mCircleInviteMsgAdapter = new CircleInviteMsgAdapter(mContext, mLearningCircleInviteMsgList);
        mInviteMsgLv.setAdapter(mCircleInviteMsgAdapter);

        // Loading more pages is turned off; all invitations come back in a single request, and
        // onLoadMore does nothing.
        mInviteMsgLv.setPullLoadEnable(false);
        mInviteMsgLv.hideFooterHint();
        mInviteMsgLv.setXListViewListener(this);

        mCircleInviteMsgAdapter.setMsgAdapterListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.circle_invite_msg);
    }

    /**
     * Shows the stored last-refresh time in the header, if there is one, and then starts the first
     * load. mIsDownUpdate is false at that point, so the rows are appended to the empty list.
     */
    private void loadData() {
        String updateTime = SPUtils.get("circle_invitation_list_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mInviteMsgLv.setRefreshTime(updateTime);
        }
        loadCircleInviteMsgs();
    }

    /**
     * Fetches every invitation with the access token and puts it into the list. A failed or
     * rejected response leaves the rows and mIsDownUpdate unchanged, so the next successful load
     * still replaces them.
     */
    private void loadCircleInviteMsgs() {
        // A second call while a request is running returns at once and does not queue a new
        // request.
        if (mIsLoading) {
            return;
        } else {
            mIsLoading = true;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);

        addDefaultRequest(new StringJsonArrayRequest<LearningCircleInviteMsg>(MyApplication.getInstance().getConfig().INVITATION_FROM_CIRCLE, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the guard so that a later refresh can load again.
                mIsLoading = false;
                if (mIsLoadFinish) {
                    makeIsRead();
                }
                mIsLoadFinish = true;
            }
        }, new StringJsonArrayRequest
                .Listener<LearningCircleInviteMsg>() {
            @Override
            public void onResponse(ArrayResult<LearningCircleInviteMsg> result) {
                // Rows change only when the parser accepts the result and it carries a non-null
                // list.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    List<LearningCircleInviteMsg> inviteMsgList = result.getData();
                    // With mIsDownUpdate set, the list is cleared even when the result is empty.
                    if (mIsDownUpdate) {
                        mLearningCircleInviteMsgList.clear();
                    }
                    if (inviteMsgList.size() > 0) {
                        mLearningCircleInviteMsgList.addAll(inviteMsgList);
                    }
                    mCircleInviteMsgAdapter.notifyDataSetChanged();
                    // Reset only after a successful replace, so a plain append never clears the
                    // rows.
                    mIsDownUpdate = false;
                }
                // The guard and the read handshake run whether or not the result was accepted.
                mIsLoading = false;
                if (mIsLoadFinish) {
                    makeIsRead();
                }
                mIsLoadFinish = true;
            }
        }, LearningCircleInviteMsg.class, params));
    }


    /**
     * Asks the shared handler to mark every circle-invite message read; the type goes in arg1, not
     * a message id in obj.
     */
    private void makeIsRead() {
        Message message = new Message();
        message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
        message.arg1 = PushType.TYPE_INVITE_CIRCLE;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen after the detail screen returns OK and no invitations remain.
        // Example: one row is accepted, removed, and the user comes back with RESULT_OK, so the
        // screen finishes.
        if (requestCode == 12 && resultCode == RESULT_OK && mLearningCircleInviteMsgList
                .size() == 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any refresh runnable still waiting from onRefresh, so it cannot run after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onRefresh() {
        // The reload starts after a one-second delay on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsDownUpdate = true;
                loadCircleInviteMsgs();
                // Runs right after the request is queued, so the pull spinner stops before the
                // response arrives.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops the header animations and shows the time of the previous refresh, or the current time
     * the first time. It then stores the current time for the next refresh.
     */
    private void updateRefreshTime() {
        mInviteMsgLv.stopRefresh();
        mInviteMsgLv.stopLoadMore();

        String updateTime = SPUtils.get("circle_invitation_list_update_time", "");
        if (updateTime == null || updateTime.isEmpty()) {
            // With no stored time yet, the header shows the current time.
            String currentTime = mSimpleDateFormat.format(new Date());
            mInviteMsgLv.setRefreshTime(currentTime);
        } else {
            mInviteMsgLv.setRefreshTime(updateTime);
        }
        // Saved after the header is set, so the header always lags one refresh behind what is
        // stored.
        SPUtils.put("circle_invitation_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    /**
     * Fetches the current user again after an organization invitation is accepted. It saves the
     * user through UserDao and, only when that save succeeds, swaps mLoginUser and broadcasts a
     * user update.
     */
    private void downloadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest<User>(MyApplication.getInstance()
                .getConfig().USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest
                .Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (Result.defaultParser(mContext, result, false)) {
                    User user = result.getData();
                    // A failed local save keeps the old mLoginUser and shows the same failure
                    // toast as a rejected response.
                    if (UserDao.getInstance().updateByUser(user)) {
                        mLoginUser = user;
                        MyApplication.getHandlerMessafeUtil().broadcastUpdateUser
                                (CircleInviteMsgActivity.this);
                    } else {
                        ToastUtil.showToast(CircleInviteMsgActivity.this, getString(R.string.user_update_fail));
                    }
                } else {
                    ToastUtil.showToast(CircleInviteMsgActivity.this, getString(R.string.user_update_fail));
                }
            }
        }, User.class, params));

    }

    @Override
    public void onInviteMsgClicked(int position) {
        // Unlike accept and reject, this does not check the position against the list size.
        int circleId = mLearningCircleInviteMsgList.get(position).getCircleId();
        // Organization rows, which have circle id 0, have no circle screen, so clicks on them do
        // nothing.
        if (circleId != 0) {
            Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        }
    }

    @Override
    public void onAcceptInvitation(int position) {
        // Ignores positions beyond the current list, for example a tap on a row removed by a
        // reload.
        if (position >= mLearningCircleInviteMsgList.size()) {
            return;
        }

        int circleId = mLearningCircleInviteMsgList.get(position).getCircleId();
        // Organization invitations are accepted by invite id, which is also used to find the row
        // to remove later.
        if (circleId == 0) {
            acceptOrganizationInvitation(mLearningCircleInviteMsgList.get(position)
                    .getInviteId());
        } else {
            acceptTheInvitation(circleId);
        }
    }

    @Override
    public void onRejectInvitation(int position) {
        if (position >= mLearningCircleInviteMsgList.size()) {
            return;
        }
        // Chooses the endpoint the same way as onAcceptInvitation: circle id 0 means organization,
        // which is rejected by invite id.
        int circleId = mLearningCircleInviteMsgList.get(position).getCircleId();
        if (circleId == 0) {
            rejectOrganizationInvitation(mLearningCircleInviteMsgList.get(position)
                    .getInviteId());
        } else {
            rejectTheInvitation(circleId);
        }
    }

    /**
     * Accepts an organization invitation by sending its invite id as "id". A result of 1 means
     * success; any other value, or a rejected parse, shows the failure toast.
     */
    private void acceptOrganizationInvitation(final long inviteId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", String.valueOf(inviteId));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance()
                .getConfig().ACCEPT_JOIN_ORGANIZATION, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest
                .Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (result.getData() == 1) {
                        // Membership changes the user's profile, so the user is loaded again
                        // before the row is removed through the handler.
                        downloadUserInfo();
                        Message message = mHandler.obtainMessage
                                (MSG_ORGANIZATION_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putLong("inviteId", inviteId);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.accept_organization_invitation_failed);
                }
            }
        }, Integer.class, params));
    }

    /**
     * Accepts a circle invitation by circle id. When the server returns 1, the handler removes the
     * row and opens the circle's detail screen.
     */
    private void acceptTheInvitation(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance()
                .getConfig().ACCEPT_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest
                .Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (result.getData() == 1) {
                        // Example: accepting circle 5 removes the first row with circle id 5 and
                        // then opens detail for circle 5 with request code 12.
                        Message message = mHandler.obtainMessage(MSG_REFRESH_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putInt("circleId", circleId);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                }
            }
        }, Integer.class, params));
    }

    /**
     * Rejects an organization invitation by invite id and, when the server returns 1, removes the
     * row through the handler.
     */
    private void rejectOrganizationInvitation(final long inviteId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("id", String.valueOf(inviteId));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance()
                .getConfig().REFUSE_JOIN_ORGANIZATION, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest
                .Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // A parse the parser does not accept, or a null result, shows no toast on this
                // path.
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getData() != null) {
                        if (result.getData() == 1) {
                            Message message = mHandler.obtainMessage
                                    (MSG_ORGANIZATION_INVITE_MSG_LIST);
                            Bundle bundle = new Bundle();
                            bundle.putLong("inviteId", inviteId);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            ToastUtil.showLongPeriodToast(mContext, R.string.reject_organization_invitation_success);
                        } else {
                            ToastUtil.showLongPeriodToast(mContext, R.string.reject_organization_invitation_failed);
                        }
                    }
                }
            }
        }, Integer.class, params));
    }

    /**
     * Rejects a circle invitation by circle id. It sends the same handler message as accepting, so
     * the row is removed and the circle's detail screen is also opened.
     */
    private void rejectTheInvitation(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<Integer>(MyApplication.getInstance()
                .getConfig().REFUSE_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest
                .Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // Only 1 counts as success; a 0 or any other value leaves the row in place.
                    if (result.getData() == 1) {
                        Message message = mHandler.obtainMessage
                                (MSG_REFRESH_INVITE_MSG_LIST);
                        Bundle bundle = new Bundle();
                        bundle.putInt("circleId", circleId);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        ToastUtil.showLongPeriodToast(mContext, R.string
                                .reject_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string
                                .reject_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string
                            .reject_the_invitation_failed);
                }
            }
        }, Integer.class, params));
    }

}
