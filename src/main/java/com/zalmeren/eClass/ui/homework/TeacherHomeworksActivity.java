/*
 * Shows a teacher's homework list and a paged questionnaire list as two tabs, fetching both over
 * network requests and marking related push messages as read. onCreate builds the views and lists,
 * wires listeners, registers a broadcast receiver and starts the homework fetch and an
 * unread-message request through the shared HandlerMessafeUtil. The homework adapter gets push
 * messages from PushMessageDao whenever the receiver reacts, and gets an exam id to hide when a
 * row is tapped. Questionnaire pages are kept in mQuestionnaireList with mNaireStartPage as the
 * next page index, reset to 1 on refresh and after a delete. On destroy, push messages not tied to
 * any listed homework are sent off for deletion.
 */
package com.zalmeren.eClass.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.QuestionnaireAdapter;
import com.zalmeren.eClass.adapter.TeacherHomeworkAdapter;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.bean.TeacherHomework;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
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

public class TeacherHomeworksActivity extends BaseActivity implements View.OnClickListener, TeacherHomeworkAdapter.HomewrokAdapterListener,
        XListView.IXListViewListener, QuestionnaireAdapter.QuestionnaireAdapterListener {
    private TextView mTitleTv;
    /**
     * Guards getHomeworkList so only one homework request runs at a time; it is cleared on both
     * the error and the response path, so a failed request does not block later fetches.
     */
    private boolean mIsLoading = false;
    private TextView mHomeworkTv;
    private TextView mQuestionnaireTv;
    /**
     * Tab currently shown, TYPE_HOMEWORK or TYPE_QUESTIONNAIRE; onLoadMore and onRefresh check it
     * and do nothing while the homework tab is showing.
     */
    private int mView = 0;
    private ListView mHomeworkLv;
    private XListView mQuestionnaireLv;
    private List<TeacherHomework> mHomeworkList;
    private TeacherHomeworkAdapter<TeacherHomework> mHomeworkAdapter;
    private QuestionnaireAdapter<Questionnaire> mQuestionnaireAdapter;
    private List<PushMessage> mPushMessageList;
    private final int TYPE_HOMEWORK = 0;
    private final int TYPE_QUESTIONNAIRE = 1;
    /**
     * One-based index of the next questionnaire page to request; it advances only after a
     * successful response, so a failed load retries the same page.
     */
    private int mNaireStartPage = 1;
    private List<Questionnaire> mQuestionnaireList;
    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    /**
     * Stays true until the first successful questionnaire response, so tapping the questionnaire
     * tab keeps triggering a load until one succeeds, and afterwards only pull gestures reload.
     */
    private boolean isFirstInto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_homeworks);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initView must run before setListener and getHomeworkList, because both use the list view
        // and the lists it creates.
        initView();
        setListener();
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        getHomeworkList();
        // Resets the submit counter held by the application-wide HandlerMessafeUtil when this
        // screen opens.
        MyApplication.getHandlerMessafeUtil().setmSubmitNum(0);
        loadMsg();
    }

    /**
     * Builds both lists with empty backing lists that the adapters share, so later clear/addAll
     * calls followed by notifyDataSetChanged refresh the rows without replacing the adapters.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.homework_management);
        mHomeworkLv = (ListView) findViewById(R.id.lv_homework);
        mHomeworkList = new ArrayList<>();
        mHomeworkAdapter = new TeacherHomeworkAdapter<>(mContext, mHomeworkList);
        mHomeworkLv.setAdapter(mHomeworkAdapter);
        // Gives the adapter one fixed reference time taken at screen creation; it is not updated
        // afterwards.
        mHomeworkAdapter.setmCurrentTime(System.currentTimeMillis());
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mHomeworkTv = (TextView) findViewById(R.id.tv_homework);
        mHomeworkTv.setOnClickListener(this);
        mQuestionnaireTv = (TextView) findViewById(R.id.tv_questionnaire);
        mQuestionnaireTv.setOnClickListener(this);
        mQuestionnaireLv = (XListView) findViewById(R.id.lv_questionnaire);
        mQuestionnaireList = new ArrayList<>();
        mQuestionnaireAdapter = new QuestionnaireAdapter<>(mContext, mQuestionnaireList);
        mQuestionnaireAdapter.setQuestionnaireAdapterListener(this);
        mQuestionnaireLv.setAdapter(mQuestionnaireAdapter);
        // Pull-to-refresh and pull-to-load are both routed back to this activity through onRefresh
        // and onLoadMore.
        mQuestionnaireLv.setPullRefreshEnable(true);
        mQuestionnaireLv.setPullLoadEnable(true);
        mQuestionnaireLv.setXListViewListener(this);
    }

    /**
     * Requests one page of questionnaires at mNaireStartPage with HomeFragment.PAGE_SIZE rows;
     * results are appended, or replace the list when the page is 1.
     */
    private void loadNaireList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mNaireStartPage));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("appId", String.valueOf(1L));

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_NAIRE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(TeacherHomeworksActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<Questionnaire>() {
            @Override
            public void onResponse(ArrayResult<Questionnaire> result) {
                // A response counts only if Result.defaultParser accepts it and it carries data;
                // anything else sets the footer to the no-more-data hint.
                if (Result.defaultParser(TeacherHomeworksActivity.this, result, true) && result.getData() != null) {
                    isFirstInto = false;
                    // Page 1 means a first load, a refresh or a reload after delete, so old rows
                    // are dropped before the new ones are added.
                    if (mNaireStartPage == 1) {
                        mQuestionnaireList.clear();
                    }
                    mQuestionnaireList.addAll(result.getData());
                    mNaireStartPage++;
                    // A short page marks the end: for example a last page of 3 items against a
                    // larger PAGE_SIZE shows the no-more-data hint, while a full page shows the
                    // normal hint inviting another load.
                    if (result.getData().size() < HomeFragment.PAGE_SIZE) {
                        mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    } else {
                        mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    }
                } else {
                    mQuestionnaireLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mQuestionnaireAdapter.notifyDataSetChanged();
            }
        }, Questionnaire.class, params));
    }

    /**
     * Reloads the whole homework list; called at startup and again when SubmittedHomeworkActivity
     * returns RESULT_OK.
     */
    public void getHomeworkList() {
        if (mIsLoading) return;
        mIsLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().TEACHER_GET_HOMEWORK_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoading = false;
                    }
                }, new StringJsonArrayRequest.Listener<TeacherHomework>() {
            @Override
            public void onResponse(ArrayResult<TeacherHomework> result) {
                if (Result.defaultParser(TeacherHomeworksActivity.this, result, true) && result.getData() != null) {
                    // Unlike the questionnaires, homework is not paged, so each successful
                    // response replaces the full list.
                    mHomeworkList.clear();
                    mHomeworkList.addAll(result.getData());
                    mHomeworkAdapter.notifyDataSetChanged();
                }
                mIsLoading = false;
            }
        }, TeacherHomework.class, params));
    }


    /**
     * Switches tabs by swapping text colour and background on the two tab labels and showing only
     * the matching list; any other value only updates mView.
     */
    private void setBackground(int type) {
        mView = type;
        if (type == TYPE_HOMEWORK) {
            mHomeworkTv.setTextColor(getResources().getColor(R.color.white));
            mHomeworkTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mHomeworkLv.setVisibility(View.VISIBLE);

            mQuestionnaireTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mQuestionnaireTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mQuestionnaireLv.setVisibility(View.GONE);
        } else if (type == TYPE_QUESTIONNAIRE) {
            mQuestionnaireTv.setTextColor(getResources().getColor(R.color.white));
            mQuestionnaireTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mQuestionnaireLv.setVisibility(View.VISIBLE);

            mHomeworkTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mHomeworkTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mHomeworkLv.setVisibility(View.GONE);
        }
    }


    private void setListener() {
        mHomeworkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one to mHomeworkList because the adapter was built on that same
                // list.
                TeacherHomework homework = mHomeworkList.get(position);
                // The row is marked read before the check below, so its marker is cleared even
                // when the screen stays here.
                makeOneRead(homework);
                // Stays here with a toast saying the homework has no subjective questions and
                // needs no correcting, when it has no subjective part and the submit count minus
                // the corrected count is zero, for example 12 submitted and 12 corrected.
                if (!homework.isHaveSub() && homework.getSubmitNum() - homework.getCorrectNum() == 0) {
                    ToastUtil.showToast(TeacherHomeworksActivity.this, "该作业无主观题，无需批改");
                    return;
                }
                Intent intent = new Intent(mContext, SubmittedHomeworkActivity.class);
                intent.putExtra("homeworkId", homework.getExamId());
                intent.putExtra("homeworkName", homework.getExamName());
                // Request code 15 is matched in onActivityResult to reload the homework list after
                // grading.
                startActivityForResult(intent, 15);
            }
        });

    }

    /**
     * Refreshes the push messages the homework adapter shows, depending on the broadcast action;
     * extras default to 0 or -1 when absent.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                // nothing to refresh on this screen
            } else if (intent.getAction().equals("action.ui.other.update")) {
                // Only operation 1 for homework or exam submission types is handled; the message
                // is looked up by id and used only if it belongs to a homework in the current
                // list.
                if (operation == 1) {
                    switch (type) {
                        case PushType.TYPE_SUBMIT_HOMEWORK:
                        case PushType.TYPE_SUBMIT_EXAM:
                            PushMessage message = PushMessageDao.getInstance().queryByMessageId(messageId);
                            if (message != null) {
                                for (int i = 0; i < mHomeworkList.size(); i++) {
                                    // There is no break, so the push list is reloaded once for
                                    // every listed homework whose exam id equals the message's
                                    // xId.
                                    if (message.getxId() == mHomeworkList.get(i).getExamId()) {
                                        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                                                2, mLoginUser.getUserId(), 0, false);
                                        mHomeworkAdapter.setPushMessageList(mPushMessageList);
                                        // Setting the hidden exam id back to 0 undoes an earlier
                                        // makeOneRead, so a row the teacher had opened can show
                                        // its marker again for the new submission.
                                        mHomeworkAdapter.setRemoveExamId(0);
                                        mHomeworkAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                    }
                }
            } else if (intent.getAction().equals("action.ui.load.finish")) {
                // Reloads the push messages for the logged-in user; unlike the branch above it
                // keeps the exam id currently hidden by makeOneRead.
                mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                        2, mLoginUser.getUserId(), 0, false);
                mHomeworkAdapter.setPushMessageList(mPushMessageList);
                mHomeworkAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy but before the receiver is unregistered; it reads
        // mHomeworkList, which still holds the last fetched homework.
        makeIsRead();
        unregisterReceiver(mUpdateReceiver);
        // Drops pending delayed loads from onLoadMore and onRefresh so they cannot run after the
        // activity is gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Collects the user's push messages whose xId matches no listed homework and sends their ids,
     * comma-joined, for deletion; messages tied to a listed homework are kept.
     */
    private void makeIsRead() {
        mPushMessageList = PushMessageDao.getInstance().queryOrderByDeadTimeAndExamId(
                2, mLoginUser.getUserId(), 0, false);
        if (mPushMessageList == null || mPushMessageList.size() == 0) return;
        for (int i = 0; i < mPushMessageList.size(); i++) {
            for (int j = 0; j < mHomeworkList.size(); j++) {
                if (mPushMessageList.get(i).getxId() == mHomeworkList.get(j).getExamId()) {
                    // After removing index i the next message slides into i, so i-- makes the
                    // outer loop check that slot again, and break stops comparing the removed
                    // entry.
                    mPushMessageList.remove(i);
                    i--;
                    break;
                }
            }
        }
        String messageIds = "";
        if (mPushMessageList != null && mPushMessageList.size() > 0) {
            for (int i = 0; i < mPushMessageList.size(); i++) {
                messageIds += mPushMessageList.get(i).getMessageId() + ",";
            }
        }
        // Any id leaves at least two characters, such as "7,", so this is true only when something
        // is left; ids 5 and 9 give "5,9," and the substring drops the trailing comma to send
        // "5,9".
        if (messageIds.length() > 1) {
            Message message = new Message();
            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            message.obj = messageIds.substring(0, messageIds.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }
    }
    /**
     * Asks the shared handler for unread messages of the homework-submission type.
     */
    private void loadMsg() {
        Message message = new Message();
        message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
        message.arg1 = PushType.TYPE_SUBMIT_HOMEWORK;
        MyApplication.getHandlerMessafeUtil().sendMessage(message);
    }

    /**
     * Tells the adapter which exam id to treat as read and redraws; only one id is held at a time,
     * so opening another row replaces the previous one.
     */
    private void makeOneRead(TeacherHomework teacherHomework) {
        mHomeworkAdapter.setRemoveExamId(teacherHomework.getExamId());
        mHomeworkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_homework:
                setBackground(TYPE_HOMEWORK);
                break;
            case R.id.tv_questionnaire:
                setBackground(TYPE_QUESTIONNAIRE);
                // The questionnaire list is loaded on the first switch to its tab, not at startup,
                // and only until a load has succeeded.
                if (isFirstInto) {
                    loadNaireList();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the grading screen started with code 15 reloads the
        // homework list.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            getHomeworkList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDeleteHomework() {

    }

    @Override
    public void onPublishHomework() {

    }

    @Override
    public void onEditHomework() {

    }

    /**
     * Opens the statistics screen for the questionnaire at this position, passing its exam ids and
     * paper id.
     */
    @Override
    public void onStatistical(int position) {//学生答题情况统计
        startActivity(new Intent(this, StatisticalResultActivity.class)
                .putExtra("examId", mQuestionnaireList.get(position).getExamIds()).putExtra("paperId", mQuestionnaireList.get(position).getPaperId()));
    }

    @Override
    public void onShare(int position) {
        startActivity(new Intent(this, QuestionnaireShareActivity.class).putExtra("paperId", mQuestionnaireList.get(position).getPaperId()));
    }

    @Override
    public void onDelete(int position) {
        // The list is reloaded from page 1 only after the server confirms the delete.
        deletePaper(mQuestionnaireList.get(position).getPaperId());
    }

    @Override
    public void onStart(int position) {
        // Sends the questionnaire's current runState to the server; the local item is not changed
        // here.
        updatePaperState(mQuestionnaireList.get(position));
    }

    @Override
    public void onLoadMore() {
        // The load starts after a one-second delay and is skipped while the homework tab is
        // showing; mNaireStartPage is not reset, so the next page is requested.
        mloadHandler.postDelayed(new Runnable() {
            public void run() {
                if (mView != TYPE_HOMEWORK) {
                    loadNaireList();
                    onLoadNaire();
                }
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != TYPE_HOMEWORK) {
                    // Resetting to page 1 makes the response clear the list before adding rows, so
                    // a refresh replaces the questionnaires instead of appending.
                    mNaireStartPage = 1;
                    loadNaireList();
                    onLoadNaire();
                }
            }
        }, 1000);
    }

    /**
     * Stops both pull indicators right after the request is queued, not when its response arrives,
     * and sets the header time.
     */
    private void onLoadNaire() {
        mQuestionnaireLv.stopRefresh();
        mQuestionnaireLv.stopLoadMore();
        String workUpTime = SPUtils.get("work_update_time", "");
        if (workUpTime != null && !workUpTime.isEmpty()) {
            // The header shows the time stored by the previous refresh, and the current time is
            // then saved for the next one; on the first ever refresh nothing is stored, so the
            // current time is shown.
            mQuestionnaireLv.setRefreshTime(workUpTime);
        } else {
            mQuestionnaireLv.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("work_update_time", sdf.format(new Date()));
    }

    //停用 启用
    private void updatePaperState(final Questionnaire questionnaire) {
        // The runState sent is the questionnaire's current value; the server response decides the
        // outcome and the toast is picked from that same value.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("paperId", String.valueOf(questionnaire.getPaperId()));
        params.put("runState", String.valueOf(questionnaire.getRunState()));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_PAPER_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(TeacherHomeworksActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(TeacherHomeworksActivity.this, result, true)) {
                    // A runState of 0 shows the stop-success toast, any other value the
                    // enable-success toast.
                    if (questionnaire.getRunState() == 0) {
                        ToastUtil.showToast(mContext, "停用成功！");
                    } else {
                        ToastUtil.showToast(mContext, "启用成功！");
                    }
                }
            }
        }, Integer.class, params));
    }

    //删除问卷
    private void deletePaper(final int paperId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The paperIdList parameter here always carries a single paper id.
        params.put("paperIdList", String.valueOf(paperId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_BY_PAPERID,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(TeacherHomeworksActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(TeacherHomeworksActivity.this, result, true)) {
                    ToastUtil.showToast(mContext, "删除成功！");
                    // Resetting to page 1 makes loadNaireList clear and rebuild the list, so the
                    // deleted questionnaire disappears from the screen.
                    mNaireStartPage = 1;
                    loadNaireList();
                }
            }
        }, Integer.class, params));
    }
}
