package com.zalmeren.eClass.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.recording.Mp3RecordController;
import com.zalmeren.eClass.ui.recording.RecordVoiceListener;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LandscapeChatContentView;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        LandscapeChatContentView.MessageEventListener,
        lsMessageHandler,
        NetWorkObservable.NetWorkObserver,
        RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {
    private ImageButton mLastPageBtn;
    private ImageButton mNextPageBtn;

    private LinearLayout mLLNetworkRemind;
    private TextView mNetworkRemindTV;
    private ImageButton mPauseLiveBtn;
    private ImageButton mStartLiveBtn;
    private Button mSoundBtn;

    private TextView mActionBarTitleTV;
    private TextView mActionBarPersonNumTv;

    private LinearLayout mBufferingLl;
    private String mCurLiveId;
    private int mExamId;
    private String mExamName;
    private ImageView mFullScreenIM;
    private MyVideoView mFullScreenVideo;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private int mLecturePosition;
    private String mLectureTitle;
    private Mp3RecordController mMp3RecordController;
    private String mRoomId;
    private List<String> mRoomUserIds;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private List<LectureSource> mSourceList;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private List<LectureTest> mTestList;
    private long mTestTime;
    private byte[] mp3buffer;
    private FileOutputStream output;
    private boolean mIsClosing;
    private boolean mIsCloseLive;
    private SynchronizePlay synPlay;
    private boolean mIsHaveBroadcast;
    private boolean mIsNeedRelease;
    private Handler mHandler;
    private boolean m_liveIsOpening;
    private boolean mIsCount;
    private boolean mIsLiveStreamingError;
    private lsMediaCapture mLSMediaCapture;

    private boolean mIsTesting;
    private boolean isMicrophoneOpen;
    private boolean mIsNeedPlay;
    private int mPersonNum;
    private boolean mIsVideo;

    /**
     * Empty log text is not sent. A failed upload shows an error toast.
     */
    private void addLog(final String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        params.put("appVer", DeviceInfoUtil.getVersionName(mContext));
        params.put("logInfo", log);
        StringJsonObjectRequest<String> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_LOG,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(LecturerLiveRoomActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<String>() {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true)) {
                            Log.i("aaa", "success");
                        }
                    }
                }, String.class, params);

        addDefaultRequest(request);
    }

    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;

    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            // The flag takes bindService's result, so a bind that fails is tried again on the next
            // call.
            mDownloadServiceBind =
                    mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection mDownloadResServiceConnection;

    private FrameLayout mSourceContentFL;
    private LinearLayout mFloatingContentLayout;

    private void changePageBtnVisibility(boolean flag) {
        if (flag) {
            mLastPageBtn.setVisibility(View.VISIBLE);
            mNextPageBtn.setVisibility(View.VISIBLE);
        } else {
            mLastPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty arrays are skipped and the rest are joined in order. For example, {1,2},
     * null, {} and {3} give {1,2,3}. With no input the result is an empty array, not null.
     */
    private static byte[] byteMergerAll(byte[]... values) {
        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].length > 0) {
                length_byte += values[i].length;
            }
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].length > 0) {
                byte[] b = values[i];
                System.arraycopy(b, 0, all_byte, countLength, b.length);
                countLength += b.length;
            }
        }
        return all_byte;
    }

    /**
     * An addOrReduce of 0 counts a join and any other value counts a leave. A join from a user id
     * already in mRoomUserIds returns without changing the count. A join with a null bean or an
     * empty sender id is still counted, because it cannot be deduplicated.
     */
    private void changePersonNum(int addOrReduce, IMMessgeBean bean) {
        if (addOrReduce == 0) {
            if (bean != null && !TextUtils.isEmpty(bean.getFromUserId())) {
                if (mRoomUserIds.size() > 0) {
                    boolean isExist = false;
                    for (int i = 0; i < mRoomUserIds.size(); i++) {
                        if (bean.getFromUserId().equals(mRoomUserIds.get(i))) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        mRoomUserIds.add(bean.getFromUserId());
                    } else {
                        return;
                    }
                } else {
                    mRoomUserIds.add(bean.getFromUserId());
                }
            }
            ++mPersonNum;
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        } else {
            // A leave removes only the first matching id. The count still drops when the sender
            // was never tracked, and the displayed count never goes below 1, so 0 leaves from 1
            // shows 1.
            if (mRoomUserIds.size() > 0) {
                for (int i = 0; i < mRoomUserIds.size(); i++) {
                    if (bean.getFromUserId().equals(mRoomUserIds.get(i))) {
                        mRoomUserIds.remove(mRoomUserIds.get(i));
                        break;
                    }
                }
            }
            --mPersonNum;
            if (mPersonNum < 1) {
                mPersonNum = 1;
            }
            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
        }
    }

    /**
     * isMicrophoneOpen holds the state before this call and is flipped at the end. When it is
     * true, audio is paused and the sound-off icon is shown. The icon changes even when
     * mLSMediaCapture is null.
     */
    private void changeSound() {
        Drawable left;
        if (isMicrophoneOpen) {
            left = getResources().getDrawable(R.drawable.im_btn_sound_off);
            if (mLSMediaCapture != null) {
                mLSMediaCapture.pauseAudioLiveStream();
            }
        } else {
            left = getResources().getDrawable(R.drawable.im_btn_sound_on);
            if (mLSMediaCapture != null) {
                mLSMediaCapture.resumeAudioLiveStream();
            }
        }
        // setCompoundDrawables uses the drawable's own bounds, so without them the icon would not
        // be drawn.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        mSoundBtn.setCompoundDrawables(null, left, null, null);
        isMicrophoneOpen = !isMicrophoneOpen;
    }

    private void changeTopAndBottomLayout() {
        if (isActionBarVisible()) {
            showActionBarLayout(false);
            showBottomLayout(false);
        } else {
            showActionBarLayout(true);
            showBottomLayout(true);
        }
        // The page buttons stay hidden while the floating content or the source panel is visible,
        // whatever the bars do.
        if (mFloatingContentLayout.getVisibility() == View.VISIBLE || mSourceContentFL.getVisibility() == View.VISIBLE) {
            changePageBtnVisibility(false);
        } else {
            changePageBtnVisibility(true);
        }
    }

    /**
     * mIsNeedPlay marks that this method paused the video. A resume restarts only a video paused
     * here, and a video the user had paused stays paused.
     */
    private void changeVideoStatus(boolean pause) {
        if (mFullScreenVideo.isPlaying() && pause) {
            mIsNeedPlay = true;
            mFullScreenVideo.pause();
            mFullScreenVideo.manualPause(true);
        } else if (mIsNeedPlay && !pause) {
            mFullScreenVideo.start();
            mIsNeedPlay = false;
            mFullScreenVideo.manualPause(false);
        }
    }

    private void clearCountdownMsg() {
        if (mHandler.hasMessages(1017)) {
            mHandler.removeMessages(1017);
        }
    }

    //res跳页进度检查
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(1111)) {
            mHandler.removeMessages(1111);
        }
    }

    /**
     * The break dialog is shown first, and message 1012 follows one second later.
     */
    private void countDown() {
        showBreakDialog();
        mHandler.sendEmptyMessageDelayed(1012, 1000);
    }

    private void doCloseLive(final String fileHttpUrl) {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        // Video lives send liveType 1 and no script URL. Other lives send fileHttpUrl as
        // scripturl.
        if (mIsVideo) {
            params.put("liveType", String.valueOf(1));
        } else {
            params.put("scripturl", fileHttpUrl);
        }
        // The two callbacks end differently. An error still marks the live as closed and sends
        // 1009, so closing goes on without the server. A parser failure leaves mIsCloseLive false
        // and sends nothing, so another close can be tried.
        StringJsonObjectRequest request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CLOSE_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsCloseLive = true;
                        mIsClosing = false;
                        mHandler.sendEmptyMessage(1009);
                    }
                },
                new StringJsonObjectRequest.Listener<Void>() {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (Result.defaultParser(mContext, result, true)) {
                            mIsHaveBroadcast = true;
                            LectureBroadcast.broadcastUpdateUi(LecturerLiveRoomActivity.this, mLecturePosition, mLectureId, 2, false);
                            // Any queued 1009 is removed before sending a new one, so the close
                            // step is handled once.
                            if (mHandler.hasMessages(1009)) {
                                mHandler.removeMessages(1009);
                            }
                            // mLectureId must be a decimal integer string here, or Integer.valueOf
                            // throws.
                            CommandDao.getInstance().clearLectureCommands(Integer.valueOf(mLectureId));
                            Log.e("mjnUpdateLiveRecord", "" + LiveRecordDao.getInstance().updateLiveRecordList(mCurLiveId, fileHttpUrl));
                            mIsCloseLive = true;
                            mHandler.sendEmptyMessage(1009);
                        }
                        // This runs whether or not parsing succeeded, so a new close attempt is
                        // never blocked.
                        mIsClosing = false;
                    }
                },
                Void.class,
                params);
        addShortRequest(request);
    }

    /**
     * Flags are reset first so that nothing started by the failed stream is treated as still
     * running.
     */
    private void doError() {
        mIsLiveStreamingError = true;
        m_liveIsOpening = false;
        mIsCount = false;
        mIsNeedRelease = false;
        if (mNetworkRemindTV.getText().equals(getString(R.string.starting_living))) {
            mLLNetworkRemind.setVisibility(View.GONE);
        }
        // A pause command is recorded only if the live was running, shown by the visible pause
        // button.
        if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
            mIsCount = false;
            mStartLiveBtn.setVisibility(View.VISIBLE);
            mPauseLiveBtn.setVisibility(View.GONE);
            recordLivingPauseCmd();
        }
        // The capture is released before start is enabled again, so a new start never finds the
        // old capture.
        releaseNELive();
        setStartClickAble(true);
    }

    /**
     * The chunk is written only when both the output stream and the buffer exist. The controller
     * is dropped either way, so a second call does nothing.
     */
    private void endRecord() {
        if (mMp3RecordController != null) {
            if (null != output && null != mp3buffer) {
                mMp3RecordController.setmIsShowToast(false);
                mMp3RecordController.endRecord(output, mp3buffer);
            }
            mMp3RecordController = null;
        }
    }

    /**
     * 拉取群聊真实成员数
     */
    private void fetchGroupMemberCount() {
        if (TextUtils.isEmpty(mRoomId)) {
            return;
        }
        // Exceptions thrown while issuing the group query are logged and swallowed, and the
        // displayed count is left as it was.
        try {
            List<String> groupIds = new ArrayList<>();
            groupIds.add(mRoomId);
            OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e("ddd", "getGroupsInfo_onError: code=" + errCode + " error=" + errMsg);
                }

                @Override
                public void onSuccess(List<GroupInfo> groupList) {
                    if (groupList != null && !groupList.isEmpty()) {
                        GroupInfo groupInfo = groupList.get(0);
                        // A null or zero member count is ignored, so the count from join and leave
                        // messages stays in place.
                        if (groupInfo != null && groupInfo.getMemberCount() != null
                                && groupInfo.getMemberCount() > 0) {
                            Log.e("ddd", "getGroupsInfo_onSuccess: memberCount=" + groupInfo.getMemberCount());
                            mPersonNum = groupInfo.getMemberCount();
                            mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                            // The server member count becomes the new baseline. Clearing the
                            // tracked ids means later join messages are deduplicated only against
                            // users seen after this reset, so a user already in the group who
                            // joins again adds one.
                            mRoomUserIds.clear();
                        }
                    }
                }
            }, groupIds);
        } catch (Exception e) {
            Log.e("ddd", "getGroupsInfo error: " + e.getMessage());
        }
    }

    private void getCurrentQuestion(long questionId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("questionId", String.valueOf(questionId));
        StringJsonObjectRequest<LectureQuestion> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LiveRoomActivity", error.getMessage(), error);
                    }
                },
                new StringJsonObjectRequest.Listener<LectureQuestion>() {
                    @Override
                    public void onResponse(ObjectResult<LectureQuestion> result) {
                        // A question is re-answered only when parsing succeeds and data is
                        // present. Request errors are only logged.
                        if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                            LectureQuestion currentQuestion = result.getData();
                            reAnswer(currentQuestion);
                        }
                    }
                }, LectureQuestion.class, params);
        addDefaultRequest(request);
    }
    private void getLectureInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean ok = Result.defaultParser(mContext, result, true);
                SharedJumpInfo data = result.getData();
                if (ok && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();
                    // The fetched title is used only when the action bar has no title, so a title
                    // set earlier is kept.
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }
                    String url = StringUtils.getFullUrl(mLectureCoverUrl);
                    ImageLoader
                            .getInstance().displayImage(url, mFullScreenIM);
                    // The cover image replaces the buffering indicator once lecture info arrives.
                    mFullScreenIM.setVisibility(View.VISIBLE);
                    mBufferingLl.setVisibility(View.GONE);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    private void getLectureResList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<LectureSource> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                    }
                }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                    // The list is refilled in place because the adapter and synPlay use this same
                    // list object.
                    mSourceList.clear();
                    mSourceList.addAll(result.getData());
                    mSourceAdapter.notifyDataSetChanged();
                    // mDownloadService must be non-null by the time this response arrives, since
                    // it is used without a check.
                    Log.i("aaa", "LecturerLiveRoomActivity--state:" + mDownloadService.getThreadState());
                    // The download worker is restarted only when the service reports state 3 or 4.
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        Log.i("aaa", "LecturerLiveRoomActivity---startWorkThread");
                        mDownloadService.startWorkThread();
                    }
                    // The list must be filled before the progress check, before synPlay gets it,
                    // and before the received message is sent.
                    sendResDownloadCheckMsg();
                    synPlay.prepareSourceList(mSourceList);
                    sendMsgLectureResListReceived();
                }
            }
        }, LectureSource.class, params);
        addDefaultRequest(request);
    }

    private void getLectureTestList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("index", "1");
        params.put("rows", "-1");
        StringJsonArrayRequest<LectureTest> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_TEST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_resource_fail);
                    }
                }, new StringJsonArrayRequest.Listener<LectureTest>() {
            @Override
            public void onResponse(ArrayResult<LectureTest> result) {
                if (Result.defaultParser(LecturerLiveRoomActivity.this, result, true) && result.getData() != null) {
                    mTestList.clear();
                    mTestList.addAll(result.getData());
                    mTestAdapter.notifyDataSetChanged();

                    // While a test is running, the first test whose id matches mExamId gives its
                    // name, and the elapsed time is reset to 0 before statistics are requested.
                    // When nothing matches, nothing is requested.
                    if (mIsTesting) {
                        for (int i = 0; i < mTestList.size(); i++) {
                            if (mTestList.get(i).getExamId() == mExamId) {
                                mExamName = mTestList.get(i).getExamName();
                                mTestTime = 0;
                                getTestStatisticsInfo();
                                break;
                            }
                        }
                    }
                }
            }
        }, LectureTest.class, params);
        addDefaultRequest(request);
    }
}
