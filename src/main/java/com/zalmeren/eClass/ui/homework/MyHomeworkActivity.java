/*
 * Shows the signed-in user's homework as a paged pull-to-refresh list, for one circle or, when
 * circleId is 0, with no circle filter. Pages come from the HOMEWORK_LIST request: onCreate,
 * refresh, load-more and a return from the detail screen all call loadNewHomeWork, and the
 * mStartPage and ismloadingWork fields carry the paging state between those calls. Tapping an
 * unfinished item sends a judge request before the detail screen opens for a result. Unread
 * homework push messages from PushMessageDao are compared against the loaded exams, and the
 * leftovers are handed to HandlerMessafeUtil. A broadcast receiver triggers refreshes when new
 * homework pushes arrive.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewHomework;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeworkActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, ViewPager.OnPageChangeListener {
    private static final int DEFAULT_ROWS = 5;

    private LinearLayout mReturnLl, mBackgroundView;
    private ImageView mReturnBtn, mNoticeImg;
    private TextView mTitle;
    private XListView mHomeWork;

    private SimpleDateFormat sdf;
    private MyListViewAdapter<NewHomework> mWorkAdapter;
    private List<NewHomework> mNewWorkList;
    private List<PushMessage> mPushMessageList;

    /**
     * Runs the delayed refresh and load-more runnables; onDestroy clears it so none of them runs
     * after the activity is gone.
     */
    private Handler mloadHandler;
    /**
     * A value of 0 means no circle filter, and every request then leaves out the circleId
     * parameter.
     */
    private int mCircleId;
    /**
     * Page index starting at 1, sent as "index"; it only advances after a page returns non-null
     * data.
     */
    private int mStartPage = 1;         // 当前查询的页数

    /**
     * Set before each list request and cleared in every callback path, so only one list request is
     * in flight at a time.
     */
    private boolean ismloadingWork = false;  // 是否正在加载作业
    private boolean mIsJudging = false;      // 是否正在判定作业
    /**
     * Becomes true once the last page is seen; here it only decides whether makeIsRead runs after
     * a page, not whether load-more is allowed.
     */
    private boolean mIsAll = false;   //是否到底了

    /**
     * Rows asked for per request; a reply shorter than this is taken as the last page.
     */
    private int PAGE_SIZE = 50;   // 查询作业条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        setListener();
        setData();
        // Opening the list clears the pending new-homework counter.
        MyApplication.getHandlerMessafeUtil().setmNewHomeWorkNum(0);
        // Paired with unregisterReceiver in onDestroy; removing either call leaves the
        // registration unbalanced.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        loadMsgData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("我的作业");
        mNoticeImg = (ImageView) findViewById(R.id.notice_no_homework);
        mBackgroundView = (LinearLayout) findViewById(R.id.all_view);
        mHomeWork = (XListView) findViewById(R.id.lv_homework);
        mNewWorkList = new ArrayList<>();
        mWorkAdapter = new MyListViewAdapter<>(this, mNewWorkList);
        mHomeWork.setAdapter(mWorkAdapter);
        mHomeWork.setPullRefreshEnable(true);
        mHomeWork.setPullLoadEnable(true);
        mHomeWork.setXListViewListener(this);
        mloadHandler = new Handler();
        // Minute-precision format used for the "last refreshed" text.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  // 设置日期格式
        Log.e("mjn",mLoginUser.getUserId());
    }

    private void setListener() {
        mHomeWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 carries no homework, so list rows are shifted by one: tapping row 3 reads
                // mNewWorkList.get(2).
                if (position == 0) {
                    return;
                }
                final NewHomework mNewHomework = mNewWorkList.get(position - 1);
                // Completed and with a correct flag of 1 or -1, the detail opens directly with the
                // summed score, e.g. exam score 80 plus sub score 15 passes 95.
                if (mNewHomework.getCompleteFlag() == 1 && (mNewHomework.getCorrectFlag() == 1
                        || mNewHomework.getCorrectFlag() == -1)) {
                    Intent intent = new Intent(MyHomeworkActivity.this, OneHomeworkActivity.class);
                    intent.putExtra("examId", mNewHomework.getExamId());
                    intent.putExtra("examName", mNewHomework.getExamName());
                    intent.putExtra("score", mNewHomework.getExamScore() + mNewHomework.getSubScore());
                    startActivity(intent);
                } else if (mNewHomework.getCompleteFlag() == 1 && mNewHomework.getCorrectFlag() == 0) {
                    ToastUtil.showToast(mContext, R.string.homework_complete_not_correct);
                } else {
                    // Every other case counts as not completed: out of time shows a toast,
                    // otherwise the item is marked locally and sent for judging.
                    if (mNewHomework.getOuttimeFlag() == 1) {
                        ToastUtil.showToast(mContext, R.string.homework_outtime);
                    } else {
                        makeOneRead(mNewHomework);
                        judgeHomework(mNewHomework);
                    }
                }
            }
        });
    }

    /**
     * Request code used only for the detail screen opened after a successful judge; its result
     * reloads the list.
     */
    private static final int REQUEST_IS_CHANGAE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IS_CHANGAE) {
            // While a load is running, onRefresh polls each second until it ends and then reloads
            // from page 1; otherwise the list is emptied and reloaded at once.
            if (ismloadingWork) {
                onRefresh();
                return;
            }
            mStartPage = 1;
            mNewWorkList.clear();
            mWorkAdapter.notifyDataSetChanged();
            loadNewHomeWork();
        }
    }

    private void setData() {
        // Shows the last stored refresh time in the list header, if one was saved.
        String updateTime = SPUtils.get("work_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mHomeWork.setRefreshTime(updateTime);
        }
        loadNewHomeWork();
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
    protected void onDestroy() {
        super.onDestroy();
        // Sends a UI update broadcast when leaving, before the unread check below.
        LectureBroadcast.broadcastUpdateUi(MyApplication.getInstance(), 0, "0", 0, false);
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(), mCircleId, false);
        // When no unread homework pushes remain for this user and circle, the handler is told to
        // reset the count for this type, with the circle id passed as a string.
        if (mPushMessageList == null || mPushMessageList.size() == 0) {
            Message message = new Message();
            message.what = HandlerMessafeUtil.RESET_PUSHMEAAGE_NUM_6;
            message.arg1 = PushType.TYPE_NEW_HOMEWORK;
            message.obj = String.valueOf(mCircleId);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }
        // Drops queued refresh and load runnables, including a self-reposting refresh loop.
        mloadHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mUpdateReceiver);
    }

    /*
     * 判卷
     */
    private void judgeHomework(final NewHomework item) {
        // Repeated taps are ignored while a judge request is outstanding; both callbacks clear the
        // flag.
        if (mIsJudging) {
            return;
        }
        mIsJudging = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("examId", String.valueOf(item.getExamId()));
        // The circle is only sent when the list is filtered by one.
        if (mCircleId != 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsJudging = false;
                ToastUtil.showErrorNet(MyHomeworkActivity.this);
            }
        };
        StringJsonObjectRequest.Listener<Void> listener = new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                // The detail opens only when the default parser accepts the reply; the flag is
                // cleared either way.
                if (Result.defaultParser(MyHomeworkActivity.this, response, true)) {
                    Intent intent = new Intent(MyHomeworkActivity.this, OneHomeworkActivity.class);
                    intent.putExtra("examId", item.getExamId());
                    intent.putExtra("examName", item.getExamName());
                    startActivityForResult(intent, REQUEST_IS_CHANGAE);
                }
                mIsJudging = false;
            }
        };
        StringJsonObjectRequest<Void> request = new
                StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().JUDGE_HOMEWORK,
                errorListener, listener, Void.class, params);
        addDefaultRequest(request);
    }


    /*
     * 获取作业列表
     */
    private void loadNewHomeWork() {
        // A second call while a page is loading is dropped, not queued.
        if (ismloadingWork) {    // 正在加载时直接返回
            return;
        }
        ismloadingWork = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Pages are 1-based: the first request sends index 1 and rows 50.
        params.put("index", String.valueOf(mStartPage));
        params.put("rows", String.valueOf(PAGE_SIZE));

        if (mCircleId != 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ismloadingWork = false;
                ToastUtil.showErrorNet(MyHomeworkActivity.this);
            }
        };
        StringJsonArrayRequest.Listener<NewHomework> listener =
                new StringJsonArrayRequest.Listener<NewHomework>() {
                    @Override
                    public void onResponse(ArrayResult<NewHomework> response) {
                        boolean isSuccess;
                        // A null reply still runs makeIsRead so the unread check happens even on
                        // failure.
                        if (response == null) {
                            ToastUtil.showErrorData(MyHomeworkActivity.this);
                            ismloadingWork = false;
                            makeIsRead();
                            return;
                        }
                        // A non-null result message is treated as the end of the list; the
                        // empty-state image is shown only when there is no data and nothing was
                        // loaded before.
                        if (response.getResultMsg() != null) {
                            mIsAll = true;
                            mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            ismloadingWork = false;
                            makeIsRead();
                            if (response.getData() == null && mNewWorkList.size() == 0) {
                                mNoticeImg.setVisibility(View.VISIBLE);
                                mBackgroundView.setBackgroundResource(R.color.white);
                                mHomeWork.hideFooterHint();
                            }
                            return;
                        }
                        isSuccess = Result.defaultParser(MyHomeworkActivity.this, response, true);
                        // On page 1 the list is cleared before adding, so a refresh replaces old
                        // rows instead of appending; this also happens when the reply is not a
                        // success.
                        if (mStartPage == 1) {
                            mNewWorkList.clear();
                        }
                        if (isSuccess && response.getData() != null) {
                            mStartPage++;
                            mNewWorkList.addAll(response.getData());
                            // For example, 50 rows back means more may follow and the footer stays
                            // normal, while 12 rows back marks the end.
                            if (response.getData().size() < PAGE_SIZE) {
                                mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mIsAll = true;
                            } else {
                                mIsAll = false;
                                mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                        } else {
                            mHomeWork.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mIsAll = true;
                        }
                        mWorkAdapter.notifyDataSetChanged();
                        ismloadingWork = false;
                        // The unread check waits for the last page so it compares against the full
                        // list.
                        if (mIsAll) {
                            makeIsRead();
                        }
                    }
                };
        StringJsonArrayRequest<NewHomework> request = new
                StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().HOMEWORK_LIST,
                errorListener, listener, NewHomework.class, params);
        addDefaultRequest(request);
    }


    /*
    查询消息是否读取
     */
    private void makeIsRead() {
        // Loads unread homework pushes, drops those whose exam id is in the loaded list, and
        // reports the rest to the handler.
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(), mCircleId, false);
        if (mPushMessageList != null && mPushMessageList.size() != 0) {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                for (int j = 0; j < mNewWorkList.size(); j++) {
                    // After remove(i) the index steps back so the element shifted into slot i is
                    // checked next. With pushes for exams 7 and 9 and exam 9 loaded, 9 is removed
                    // and only 7 remains.
                    if (mPushMessageList.get(i).getxId() == mNewWorkList.get(j).getExamId()) {
                        mPushMessageList.remove(i);
                        i = i - 1;
                        Log.e("mjnHome" + i, mPushMessageList.size() + "***" + mNewWorkList.size() + "---" + j);
                        break;
                    }
                }
            }

            // Ids are joined with trailing commas, e.g. "11,12,", and the last comma is cut before
            // sending, giving "11,12".
            String messageIds = "";
            String startId = "";
            if (mPushMessageList != null && mPushMessageList.size() > 0) {
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    messageIds = messageIds + mPushMessageList.get(i).getMessageId() + ",";
                    startId = startId + mPushMessageList.get(i).getxId() + ",";
                }
            }
            // A length of at least 2 means at least one id plus its comma was added.
            if (messageIds.length() >= 2) {
                Message message = new Message();
                message.what = HandlerMessafeUtil.CANCEL_PUBLISH_5;
                Bundle bundle = new Bundle();
                // The matching exam ids travel in the bundle, in the same order as the message ids
                // in obj.
                bundle.putString("examId", startId.substring(0, startId.length() - 1));
                message.setData(bundle);
                message.obj = messageIds.substring(0, messageIds.length() - 1);
                MyApplication.getHandlerMessafeUtil().sendMessage(message);
            }
        }
    }

    /*
    查询单个消息是否读取
     */
    private void makeOneRead(NewHomework newHomework) {
        // Hands the tapped exam id to the adapter and redraws the list; onRefresh resets it to 0.
        mWorkAdapter.setRemoveExamId(newHomework.getExamId());
        mWorkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Waits one second, then reposts itself every second while a load is running, so a refresh
        // is never dropped by the loading guard.
        mloadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ismloadingWork) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPage = 1;
                // Reloads unread pushes into the adapter before fetching page 1 again.
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(), mCircleId, false);
                mWorkAdapter.setPushMessageList(mPushMessageList);
                mWorkAdapter.setRemoveExamId(0);
                loadNewHomeWork();
                // Runs right after the request is queued, so the header stops before the reply
                // arrives.
                onLoad();
            }

        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Loads the page in mStartPage after one second; it does not check mIsAll, so the request
        // is still sent after the last page.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewHomeWork();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Shows the previously saved time (or now, if none was saved) and then saves the current time
     * for the next refresh.
     */
    private void onLoad() {
        mHomeWork.stopRefresh();
        mHomeWork.stopLoadMore();
        String updateTime = SPUtils.get("work_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mHomeWork.setRefreshTime(updateTime);
        } else {
            mHomeWork.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("work_update_time", sdf.format(new Date()));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Asks the handler for unread homework messages of this circle, then clears the stored counts
     * for this type.
     */
    private void loadMsgData() { //1034 作业消息类型
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_NEW_HOMEWORK;
        message.arg2 = mCircleId;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
        JSONObject json = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
        // isNull is also true for a missing key, so the entry is only removed when a non-null
        // value is present.
        if (json != null && !json.isNull(String.valueOf(PushType.TYPE_NEW_HOMEWORK))) {
            json.remove(String.valueOf(PushType.TYPE_NEW_HOMEWORK));
        }
        // Without a circle, counts are deleted for the whole type; with one, only that circle's
        // counts are deleted.
        if (mCircleId == 0) {
            PushMessageNumDao.getInstance().deleteByType(PushType.TYPE_NEW_HOMEWORK);
        } else {
            PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_HOMEWORK);
        }
    }


    /*
     *  接收广播 更新作业列表
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int HomeworkType = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            try {
                // Updates with this action are received but do nothing here.
                if (intent.getAction().equals("action.ui.my.message.update")) {
                } else if (intent.getAction().equals("action.ui.other.update")) {
                    // Only operation 1 updates of the homework type cause a reload.
                    if (operation == 1) {
                        if (HomeworkType == PushType.TYPE_NEW_HOMEWORK) {
                            // With a circle filter, the push is looked up and its JSON content
                            // checked; a missing message, a missing circleId or another circle's
                            // id is ignored.
                            if (mCircleId != 0) {
                                PushMessage pushmessage = PushMessageDao.getInstance().queryByMessageId(messageId);
                                if (pushmessage == null) {
                                    return;
                                }
                                JSONObject json = new JSONObject(pushmessage.getContent());
                                if (json.isNull("circleId")
                                        || json.getInt("circleId") != mCircleId) {
                                    return;
                                }
                            }

                            // While a load is running, the same update is broadcast again with its
                            // message id so it is handled again later; otherwise a refresh starts.
                            if (ismloadingWork) {
                                MyApplication.getHandlerMessafeUtil().broadcastOtherUiUpdate(mContext,
                                        PushType.TYPE_NEW_HOMEWORK,
                                        1,
                                        1,
                                        messageId);
                            } else {
                                onRefresh();
                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.load.finish")) {
                    // After loading finishes elsewhere, the adapter gets the latest unread pushes
                    // and redraws.
                    mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(PushType.TYPE_NEW_HOMEWORK, mLoginUser.getUserId(), mCircleId, false);
                    mWorkAdapter.setPushMessageList(mPushMessageList);
                    mWorkAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));
            }
        }
    };

}
