package com.zalmeren.eClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.AnnouncementAdapter;
import com.zalmeren.eClass.bean.Announcement;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.dao.AnnouncementDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the announcements of one learning circle page by page, clears its type-1036 badges on
 * entry, and refreshes when a matching push arrives.
 */
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mAnnouncementXLV;

    /**
     * Next page to request, 1-based; reset to 1 on refresh and advanced only after a non-empty
     * page.
     */
    private int mStartPageNo = 1;
    private List<Announcement> mAnnouncementList;
    private AnnouncementAdapter<Announcement> mAdapter;
    /**
     * Guards loadData against overlapping requests; every response and error path clears it again.
     */
    private boolean mIsLoading = false;
    /**
     * True once a short or empty page shows there is nothing more to fetch; makeIsRead runs only
     * then.
     */
    private boolean mIsAll = false;
    private TextView mActionbarTitleTV;
    private Handler mloadHandler;
    private int mCircleId;
    private List<PushMessage> mPushMessageList;
    /**
     * 修改上拉刷新,下拉加载的时间格式
     */
    private SimpleDateFormat sdf;

    //监听系统通知栏变更广播
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to type 0, operation 0 and messageId -1, which match none
            // of the branches below.
            int type = intent.getIntExtra("type", 0);
            int position = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                //个人消息更新无需处理
            } else if (intent.getAction().equals("action.ui.other.update")) {
                if (position == 1) {
                    switch (type) {
                        case PushType.TYPE_NEW_ANNOUNCEMENT:
                            //接收公告
                            PushMessage mpushMessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                            // Only a type-1036 push whose JSON content names this activity's
                            // circleId triggers a reload.
                            if (mpushMessage != null) {
                                try {
                                    JSONObject JosnPush = new JSONObject(mpushMessage.getContent());
                                    if (!JosnPush.isNull("circleId")) {
                                        if (JosnPush.getInt("circleId") == mCircleId) {
                                            // loadData ignores calls while mIsLoading is set, so
                                            // the update goes back to broadcastOtherUiUpdate with
                                            // the same type and messageId, and reaches this
                                            // receiver again, instead of refreshing now.
                                            if (mIsLoading) {
                                                MyApplication.getHandlerMessafeUtil().broadcastOtherUiUpdate(mContext, type, 1, 1, messageId);
                                            } else {
                                                AnnouncementActivity.this.onRefresh();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        default:
                            break;
                    }

                }
            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // After a load finishes elsewhere, the adapter gets the current type-1036 push
                // list for this user and circle.
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_ANNOUNCEMENT, mLoginUser.getUserId(), mCircleId, false);
                mAdapter.setmPushMessageList(mPushMessageList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void initView() {
        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.announcement));
        mAnnouncementXLV = (XListView) findViewById(R.id.xlv_announcements);
        mAnnouncementXLV.setPullRefreshEnable(true);
        mAnnouncementXLV.setPullLoadEnable(true);
        mAnnouncementXLV.setXListViewListener(this);
        mAnnouncementList = new ArrayList<>();
        mAdapter = new AnnouncementAdapter<>(mContext, mAnnouncementList);
        mAnnouncementXLV.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // A missing circleId becomes 0 and is then sent as is in every request and DAO query.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        // Registered before the first load so pushes that arrive during it are seen; unregistered
        // in onDestroy.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        setListener();
        loadData();
        loadMsgData();
        MyApplication.getHandlerMessafeUtil().setmNewAnnouncementNum(0);

        /**
         * 是否是第一次进入页面, 刷新时间
         */
        mloadHandler = new Handler();
        // Also used by updateRefreshTime, so it must exist before the first pull-to-refresh.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String refreshTime = SPUtils.get("my_circle_list_update_time", "");
        if (refreshTime != null && !refreshTime.isEmpty()) {
            mAnnouncementXLV.setRefreshTime(refreshTime);
        }
    }

    private void loadData() {
        if (mIsLoading) return;
        mIsLoading = true;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", mAccessToken);
        param.put("index", String.valueOf(mStartPageNo));
        // Page size 12; the check further down compares against the same number to decide whether
        // more pages exist.
        param.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        param.put("circleId", String.valueOf(mCircleId));
        StringJsonArrayRequest<Announcement> request = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().GET_NOTE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Announcement>() {
            @Override
            public void onResponse(ArrayResult<Announcement> result) {
                boolean success = Result.defaultParser(AnnouncementActivity.this, result, true);
                // An empty first page clears any earlier list, so a circle with no announcements
                // shows an empty list.
                if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                    mAnnouncementList.clear();
                    mAdapter.notifyDataSetChanged();
                    mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mAnnouncementXLV.showFooterHint();
                    mIsLoading = false;
                    mIsAll = true;
                    makeIsRead();
                    return;
                }
                if (success && result.getData() != null) {
                    List<Announcement> data = result.getData();
                    if (data.size() > 0) {
                        if (mStartPageNo == 1) {
                            mAnnouncementList.clear();
                        }
                        for (int i = 0; i < data.size(); i++) {
                            // The read flag is looked up before createOrUpdateFriend writes the
                            // row, so a saved read state survives the overwrite.
                            data.get(i).setUserId(mLoginUser.getUserId());
                            data.get(i).setIsRead(AnnouncementDao.getInstance().getIsRead(data.get(i)));
                            AnnouncementDao.getInstance().createOrUpdateFriend(data.get(i));
                        }
                        mAnnouncementList.addAll(data);
                        // The page only advances when data came back, so an empty later page asks
                        // for the same index again.
                        mStartPageNo++;
                    }
                    // A full page of 12 means another may exist; for example 7 items shows the
                    // no-more-data footer and sets mIsAll.
                    if (data.size() == HomeFragment.PAGE_SIZE) {
                        mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mAnnouncementXLV.showFooterHint();
                        mIsAll = false;
                    } else {
                        mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mAnnouncementXLV.showFooterHint();
                        mIsAll = true;
                    }
                    mAdapter.notifyDataSetChanged();

                } else {
                    mIsAll = true;
                    mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mAnnouncementXLV.showFooterHint();
                }
                mIsLoading = false;
                if (mIsAll) {
                    makeIsRead();
                }
            }
        }, Announcement.class, param);
        addDefaultRequest(request);
    }

    private void loadMsgData() {
        //消除消息提示，根据type类型
        Message message = new Message();
        // Asks HandlerMessafeUtil (what 4) to clear the badge for type 1036 in this circle.
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_NEW_ANNOUNCEMENT;
        message.arg2 = mCircleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);

        JSONObject mJSONObject = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        if (mJSONObject != null) {
            // Drops the "1036" key from the shared circle-type counts so the badge does not come
            // back from that cache.
            if (!mJSONObject.isNull(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))) {
                mJSONObject.remove(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT));
            }
        }

        PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_ANNOUNCEMENT);
    }


    /**
     * 如果所有消息都已经读了，就把某一page页面的消息设为已读
     */
    private void makeIsRead() {
        //将pushMessage中对应的数据删除
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_ANNOUNCEMENT, mLoginUser.getUserId(), mCircleId, false);
        if (mPushMessageList == null || mPushMessageList.size() == 0) {
            return;
        } else {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                // For each push, finds a loaded announcement whose id equals the push's xId;
                // matched pushes are removed from the list.
                for (int y = 0; y < mAnnouncementList.size(); y++) {
                    if (mPushMessageList.get(i).getxId() == mAnnouncementList.get(y).getId()) {
                        mPushMessageList.remove(i);
                        // After remove(i) the next element moves into slot i, so stepping back
                        // keeps it from being skipped.
                        i--;
                        break;
                    }
                }
            }

            //将批量删除操作发往后台
            String messageIds = "";
            if (mPushMessageList != null && mPushMessageList.size() > 0) {
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    messageIds += mPushMessageList.get(i).getMessageId() + ",";
                }
            }
            if (messageIds.length() > 1) {
                Message message = new Message();
                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                // Drops the trailing comma before sending with what 3, e.g. "5,9," becomes "5,9".
                message.obj = messageIds.substring(0, messageIds.length() - 1);
                MyApplication.getHandlerMessafeUtil().sendMessage(message);
            }
        }
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mAnnouncementXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView's refresh header sits at position 0, so list items are offset by one.
                int p = position - 1;
                Announcement news = mAnnouncementList.get(p);
                news.setIsRead(true);
                AnnouncementDao.getInstance().markUserNoteRead(news.getUserId(), news.getId());
                startActivity(new Intent(mContext, AnnounceDetailActivity.class).putExtra("noteId", news.getId()));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The 1 s delay lets the pull-to-refresh animation show before the reload starts.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mAnnouncementXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Restarting at page 1 makes the next response replace the list instead of
                // appending.
                mStartPageNo = 1;
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_ANNOUNCEMENT, mLoginUser.getUserId(), mCircleId, false);
                mAdapter.setmPushMessageList(mPushMessageList);
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 修改刷新时间并更新sp文件
     */
    private void updateRefreshTime() {
        mAnnouncementXLV.stopRefresh();
        mAnnouncementXLV.stopLoadMore();
        String refreshTime = SPUtils.get("my_circle_list_update_time", "");
        if (refreshTime != null && !refreshTime.isEmpty()) {
            mAnnouncementXLV.setRefreshTime(refreshTime);
        } else {
            // The label shows the time saved by the previous refresh, or now if none was saved;
            // then now is stored for the next one.
            mAnnouncementXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mloadHandler.removeCallbacksAndMessages(null);
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_ANNOUNCEMENT, mLoginUser.getUserId(), mCircleId, false);
        // Only when no type-1036 pushes remain for this circle is what 6 sent, with the circle id
        // as a string.
        if (mPushMessageList == null || mPushMessageList.size() == 0) {
            Message message2 = new Message();
            message2.what = HandlerMessafeUtil.RESET_PUSHMEAAGE_NUM_6;
            message2.arg1 = PushType.TYPE_NEW_ANNOUNCEMENT;
            message2.obj = String.valueOf(mCircleId);
            MyApplication.getHandlerMessafeUtil().sendMessage(message2);
        }
        unregisterReceiver(mUpdateReceiver);
    }
}
