package com.zalmeren.eClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PushMessageAdapter;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the logged-in user's push messages. Server pages are first saved to the local database,
 * and the list is then filled from the database in pages of 12.
 */
public class PushMessageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, PushMessageAdapter.TextClickListener {
    private XListView mPushMessagesXlv;
    private PushMessageAdapter<PushMessage> mPushMsgAdapter;
    private List<PushMessage> mPushMessageList;

    private int mStartPageNo = 1;
    /**
     * -1 means no message id has been saved for this user, and loadData then leaves out the
     * messageId parameter.
     */
    private long mLatestMsgId = -1;
    private int mGetMsgCount = 0;
    private Handler mloadHandler;
    private LinearLayout mRightDeleteLl;
    private ImageView mDeleteIv;
    private LinearLayout mDeleteLl;

    private TextView mNotReadNumTv;
    private int mNotReadNum = 0;
    private SimpleDateFormat sdf;
    private boolean mIsLoading = false;
    /**
     * Set only after the server returned a full page of 12. While it is true, load-more asks the
     * server again instead of reading the next page from the database.
     */
    private boolean mServerHasNotEnd = false;
    private boolean mIsSelectAll = false;
    /**
     * Set by delete and mark-all-read so that the next read-finish broadcast re-queries the unread
     * count once, then cleared.
     */
    private boolean mIsReadOrDelete=false;
    private TextView mSelectAllTv;


    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);
            long messageId = intent.getLongExtra("messageId", -1);

            if (intent.getAction().equals("action.ui.my.message.update")) {

                // Only operation 1 with one of the listed types causes a reload.
                if (operation == 1 && (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_INVITE_CIRCLE || type == PushType.TYPE_CIRCLE_OWNER
                        || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_INVITE_ORGANIZATION || type == PushType.TYPE_NEW_LIVING
                        || type == PushType.TYPE_PLATFORM_MESSAGES || type == PushType.TYPE_TRANSCODING_RESULT
                        || type == PushType.TYPE_REFUSE_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_ORGANIZATION_AUTHENTICATION
                        || type == PushType.TYPE_REVIEW_LECTURE_RESULT || type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE
                        || type == PushType.TYPE_NEW_TOPIC || type == PushType.TYPE_NEW_SELFLEARNING || type == PushType.TYPE_TRANSCODING_RESULT)) {
                    // While a request is in flight, the update is broadcast again with operation 1
                    // rather than dropped. It comes back here and reloads once mIsLoading is
                    // false.
                    if (mIsLoading) {
                        MyApplication.getHandlerMessafeUtil().broadcastMyMsgUiUpdate(mContext, type, 1, 1, -1);
                    } else {
                        // Back to page 1 with an empty list, because loadLocalData uses the list
                        // size as its database offset.
                        mStartPageNo = 1;
                        mPushMessageList.clear();
                        mPushMsgAdapter.notifyDataSetChanged();
                        loadData();
                    }
                }
                // 其他页面的消息更新
            } else if (intent.getAction().equals("action.ui.other.update")) {
                // 接受自愿的UI更新广播
            } else if (intent.getAction().equals("action.ui.make.read.finish")) {
                if (mIsReadOrDelete){
                    mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                    mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
                    mIsReadOrDelete=false;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        initView();
        // This per-user key holds the id of the last message of the last fetched page.
        mLatestMsgId = SPUtils.get("pushMessage_type_0_" + LoginHelper.getLoginUserId(), -1L);
        // what 1 fills the list from the database, with arg1 as the number of messages already
        // taken from the server.
        mloadHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    loadLocalData(msg.arg1);
                }
            }
        };

        loadData();
        MyApplication.getHandlerMessafeUtil().setMyMessageNum(0);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String elseMsgTime = SPUtils.get("my_message_update_time", "");
        if (elseMsgTime != null && !elseMsgTime.isEmpty()) {
            mPushMessagesXlv.setRefreshTime(elseMsgTime);
        }
        mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
        mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
        Log.e("mjnONcreate", mNotReadNum + "");
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.my_push_messages));
        mRightDeleteLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mRightDeleteLl.setVisibility(View.VISIBLE);
        mRightDeleteLl.setOnClickListener(this);
        mDeleteIv = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
        mDeleteIv.setVisibility(View.VISIBLE);
        mDeleteIv.setBackgroundResource(R.drawable.cloud_delete);
        findViewById(R.id.btn_actionbar_right).setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mPushMessagesXlv = (XListView) findViewById(R.id.xlv_my_push_messages);
        mPushMessageList = new ArrayList<>();
        mPushMsgAdapter = new PushMessageAdapter<>(mContext, mPushMessageList);
        mPushMessagesXlv.setAdapter(mPushMsgAdapter);
        mPushMessagesXlv.setPullLoadEnable(true);
        mPushMessagesXlv.setXListViewListener(this);

        mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
        mDeleteLl.setVisibility(View.GONE);

        mNotReadNumTv = (TextView) findViewById(R.id.tv_not_read_num);
        mSelectAllTv = (TextView) findViewById(R.id.tv_select_all);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_make_all_read).setOnClickListener(this);
        mPushMsgAdapter.setmListener(this);

    }

    /**
     * Requests server page mStartPageNo with 12 rows and stores the result. Both success and error
     * then post what 1 with arg 0, so the list is always read from the database. A call made while
     * a request is pending is ignored.
     */
    private void loadData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        //获取网络数据，并存储到数据库
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("groupId", "1");

        if (mLatestMsgId > -1) {
            params.put("messageId", String.valueOf(mLatestMsgId));
        }

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_MY_MESSAGES,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsLoading = false;
                        mServerHasNotEnd = false;
                        sendMessage(1, 0);
                    }
                },
                new StringJsonArrayRequest.Listener<PushMessage>() {
                    @Override
                    public void onResponse(ArrayResult<PushMessage> result) {
                        boolean success = Result.defaultParser(PushMessageActivity.this, result, true);
                        mIsLoading = false;
                        mServerHasNotEnd = false;
                        if (success && result.getData() != null && result.getData().size() > 0) {
                            // The id of the last returned message becomes the messageId sent by
                            // the next request.
                            SPUtils.put("pushMessage_type_0_" + LoginHelper.getLoginUserId(), result.getData().get(result.getData().size() - 1).getMessageId());

                            // 存储新加载的消息
                            MyApplication.getHandlerMessafeUtil().saveMessages(result.getData(),false);

                            // 一页已满，服务器可能还有更多消息
                            if (result.getData().size() >= HomeFragment.PAGE_SIZE) {
                                mPushMsgAdapter.notifyDataSetChanged();
                                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mPushMessagesXlv.showFooterHint();
                                mServerHasNotEnd = true;
                            }
                            mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                            mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
                        }

                        // This is posted through the handler after mIsLoading is cleared, because
                        // loadLocalData returns early while it is set.
                        sendMessage(1, 0);

                    }
                }, PushMessage.class, params));
    }

    /**
     * Appends up to 12 - getMsgCountFromServer rows, starting at the current list size. Example:
     * 24 shown and arg 0 reads rows 24 to 35. Every caller here passes 0.
     */
    private void loadLocalData(int getMsgCountFromServer) {
        if (mIsLoading) {
            return;
        }
        // Everything stored is already shown, including the case of 0 shown and 0 stored, so only
        // the no-more-data footer is set.
        if (mPushMessageList.size() == PushMessageDao.getInstance().queryCountByToUserId(LoginHelper.getLoginUserId())) {
            mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
            mPushMessagesXlv.showFooterHint();
            return;
        }
        mIsLoading = true;
        List<PushMessage> msgNotifications = PushMessageDao.getInstance().queryListByToUserIdAndLimitAndOffset(LoginHelper.getLoginUserId(), HomeFragment.PAGE_SIZE - getMsgCountFromServer, mPushMessageList.size());
        if (msgNotifications != null && msgNotifications.size() > 0) {
            mPushMessageList.addAll(msgNotifications);
            mPushMsgAdapter.notifyDataSetChanged();
            // A full page means the database may hold more rows.
            if (msgNotifications.size() + getMsgCountFromServer >= HomeFragment.PAGE_SIZE) {
                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mPushMessagesXlv.showFooterHint();
            } else {
                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                mPushMessagesXlv.showFooterHint();
            }
        } else {
            mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        }

        mIsLoading = false;
    }


    /**
     * Marks unread items as read in the list and sends their ids with what 2, joined by commas.
     * Example: ids 5 and 9 build "5,9," and are sent as "5,9".
     */
    private void makeIsRead() {
        String msgIdList = "";
        for (int i = 0; i < mPushMessageList.size(); i++) {
            if (!mPushMessageList.get(i).getIsRead()) {
                mPushMessageList.get(i).setIsRead(true);
                msgIdList += mPushMessageList.get(i).getMessageId() + ",";
            }
        }
        // A non-empty list holds at least one id and a comma, so this is at least 2 characters.
        // The substring drops the trailing comma.
        if (msgIdList.length() >= 2) {
            Message msg = new Message();
            msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
            Log.e("mjn", msgIdList);
            msg.obj = msgIdList.substring(0, msgIdList.length() - 1);
            Log.e("mjn" + msgIdList, (String) msg.obj);
            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
        }
    }

    private void sendMessage(int what, int arg) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        mloadHandler.sendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Runs after 1000 ms on mloadHandler, so onDestroy removes it if it is still pending.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPushMessagesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mPushMessageList.clear();
                mPushMsgAdapter.notifyDataSetChanged();
                mNotReadNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(3);
                mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));

                // Pull-to-refresh reloads only from the database and does not contact the server.
                loadLocalData(0);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Shows the previously stored time, or now when none is stored, then stores now. The label
     * therefore shows the time of the previous refresh.
     */
    private void updateRefreshTime() {
        mPushMessagesXlv.stopRefresh();
        mPushMessagesXlv.stopLoadMore();
        String elseMsgTime = SPUtils.get("my_message_update_time", "");
        if (elseMsgTime != null && !elseMsgTime.isEmpty()) {
            mPushMessagesXlv.setRefreshTime(elseMsgTime);
        } else {
            mPushMessagesXlv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_message_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runnables and load messages so they do not touch views after
        // destroy.
        mloadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mServerHasNotEnd) {
                    loadData();
                } else {
                    loadLocalData(0);
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_actionbar_find_circle:
                Log.e("mjn", "click");
                mPushMsgAdapter.setmIsDelete();
                if (mPushMsgAdapter.getmIsDelete()) {
                    mDeleteLl.setVisibility(View.VISIBLE);
                } else {
                    mDeleteLl.setVisibility(View.GONE);
                }
                mPushMsgAdapter.notifyDataSetChanged();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            // Any unselected item clears mIsSelectAll, so the whole list is cleared only when
            // every item is selected.
            case R.id.tv_delete: {
                String msgIdList = "";
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    if (mPushMessageList.get(i).getIsSelect()) {
                        msgIdList += mPushMessageList.get(i).getMessageId() + ",";
                    } else {
                        mIsSelectAll = false;
                    }
                }
                if (TextUtils.isEmpty(msgIdList)) {
                    ToastUtil.showToast(mContext, getString(R.string.not_select_msg));
                    return;
                }
                if (mIsSelectAll) {
                    mPushMessageList.clear();
                } else {
                    for (int i = 0; i < mPushMessageList.size(); i++) {
                        if (mPushMessageList.get(i).getIsSelect()) {
                            mPushMessageList.remove(mPushMessageList.get(i));
                            // Steps back because remove shifts the next item into index i.
                            i--;
                        }
                    }
                }
                mPushMsgAdapter.notifyDataSetChanged();
                // The unread count is refreshed when the read-finish broadcast arrives.
                mIsReadOrDelete=true;
                if (msgIdList.length() >= 2) {
                    Message msg = new Message();
                    // The ids use the same comma-joined format as makeIsRead, but are sent with
                    // what 3.
                    msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                    Log.e("mjn", msgIdList);
                    msg.obj = msgIdList.substring(0, msgIdList.length() - 1);
                    MyApplication.getHandlerMessafeUtil().sendMessage(msg);
                }
            }
            break;
            case R.id.tv_make_all_read:
                mIsReadOrDelete=true;
                makeIsRead();
                mPushMsgAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_select_all:
                if (mIsSelectAll) {
                    mSelectAllTv.setText(getString(R.string.select_all));
                } else {
                    mSelectAllTv.setText(getString(R.string.cancel_select_all));
                }
                // The label is set before the toggle, so it names what the next tap will do.
                mIsSelectAll = !mIsSelectAll;
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    mPushMessageList.get(i).setIsSelect(mIsSelectAll);
                }
                mPushMsgAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Counts unread database messages for this user and stores the count under
        // "not_read_msg_num". The ShortcutBadger call is skipped on MIUI.
        int i = 0;
        if (PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
            i = PushMessageDao.getInstance().queryNotReadByToUserId(LoginHelper.getLoginUserId()).size();
        }

        if (!SystemUtil.isMIUI()) {
            ShortcutBadger.applyCount(mContext, i);
        }
        SPUtils.put("not_read_msg_num", i);


    }

    @Override
    public void onTextClick() {
        // Only the shown count is changed, with no database query. onCreate, refresh, a server
        // load and the read-finish broadcast set it again from the database.
        mNotReadNum--;
        mNotReadNumTv.setText(mNotReadNum + getString(R.string.not_read_msg_num));
    }
}
