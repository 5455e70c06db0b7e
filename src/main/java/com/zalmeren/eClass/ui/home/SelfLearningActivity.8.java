package com.zalmeren.eClass.ui.home;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.db.dao.UserEventDao;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfLearningActivity extends BaseActivity implements View.OnClickListener, SelfLearningPlayerBarView
        .SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener, SimpleDownloader.SimpleDownloaderListener
        , TestWebDialog.DialogListener, GestureDetector.OnGestureListener, View.OnTouchListener, OssService
                .OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {

    private static final int SCRIPT_REPLAY_CMD = 1004;
    private static final int MSG_CHECK = 1007;
    private static final int TRACK_REPLAY_CMD = 1008;

    private String mSavePath;
    private Handler mHandler;
    private List<LearningLog> mLearningLogs;
    private int mLearningStartTime;
    private boolean mIsSelfLearningPlayEnd;
    private boolean mManageType;
    private int mPraiseNum;
    private int mLikeFlag;
    private QuestionDetails mQuestionDetails;
    private FrameLayout mErrorLayout;
    private boolean isExit;
    private String mLectureId;
    private int mLecturePosition;
    private Drawable drawable;
    private boolean isLikeBeing;
    private boolean isSelfStart;
    private Integer mRollBack;
    private String mCurLiveId;
    private MyVideoView mVideoView;
    private ImageButton mStartBtn;
    private LectureDetailFragment mDetailFragment;
    private int totalSeconds;
    private ImageView mPhotoIV;
    private MediaPlayer mMediaPlayer;
    private ImageView mFullIV;
    private int mMaxLearningTime;
    private List<Integer> mRollLearningTime;
    private int mRollFreq;
    private FrameLayout mMissRollFl;
    private int mTotalTimeSec;
    private int leftOffset;
    private int rightOffset;
    private int mActTimes;
    private TextView mLikeNumTv;
    private LinearLayout mActionBarLL;
    private LinearLayout mRollLl;
    private SelfLearningPlayerBarView mPlayerBar;
    private boolean mJumpStudy;
    private SynchronizePlay synPlay;
    private boolean isExiting;
    private int mCircleId, mPublicFlag, mSearchFlag;
    private float mCurrentMultiple;
    private boolean isCache;
    private UserEventState mUserEventState;

    private int recordType;
    private String recordContent;
    private Long lastTime;
    private int position;
    private Long currentTime, time;
    private long mScriptMsgSendTime, mTrackMsgSendTime;
    private Long mTrackMsgDelayTime;
    private float mLastMultiple;
    private JSONArray jsonArray;

    private void rollTime() {

        mRollLearningTime.clear();

        // mMaxLearningTime is in milliseconds and mTotalTimeSec in seconds. Within one second of
        // the full length, snap to it and schedule no roll calls.
        int diff = mMaxLearningTime - mTotalTimeSec*1000;
        if (diff <= 1000 && diff >= -1000) {
            mMaxLearningTime = mTotalTimeSec*1000;
            return;
        }

        boolean flag = mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1
                || mSearchFlag != 1);
        if (flag) {
            // Whole mRollFreq-minute slots, plus one for a remainder of at least 60 s. Example:
            // 1500 s at 10 min gives 2 slots, remainder 300 s, so 3 roll calls. 630 s gives 1,
            // because its 30 s remainder is dropped.
            int n = mTotalTimeSec / (mRollFreq * 60) + (mTotalTimeSec % (mRollFreq * 60) < 60 ? 0 : 1);
            // Clips under a minute would otherwise get 0 slots. They always get exactly one.
            n = mTotalTimeSec < 60 ? 1 : n;
            // Needs a user id of at least four characters, or substring throws. The hash seeds
            // randomRoll together with the slot index.
            String md5 = mCurLiveId + mLoginUser.getUserId().substring(mLoginUser.getUserId().length() - 4);
            md5 = Md5Util.toMD5(md5);
            long lastRollTimeBuffer = 0;
            // One roll call per mRollFreq-minute slot, at least 60 seconds after the previous one
            for (int i = 0; i < n; i++) {
                long rollTimeBegin = i * mRollFreq * 60;
                long rollTimeEnd = (i + 1) * mRollFreq * 60;
                if (rollTimeEnd > mTotalTimeSec) {
                    // Last, partial slot: the window starts leftOffset+100 percent of the way into
                    // the remaining seconds and ends one second before the end.
                    rollTimeBegin = rollTimeBegin + (mTotalTimeSec - rollTimeBegin) * (leftOffset + 100) / 100;
                    if (rollTimeBegin < lastRollTimeBuffer + 60) {
                        rollTimeBegin = lastRollTimeBuffer + 60;
                    }
                    rollTimeEnd = mTotalTimeSec - 1;
                } else {
                    // Offsets are percentages of the slot added to 100. Example: 10 min slot,
                    // leftOffset -50, rightOffset -10 gives a window of 300 to 540 s within the
                    // slot.
                    rollTimeBegin += (leftOffset + 100) * (long) (mRollFreq * 60) / 100;
                    if (rollTimeBegin < lastRollTimeBuffer + 60) {
                        rollTimeBegin = lastRollTimeBuffer + 60;
                    }
                    rollTimeEnd =
                            i * 60 * mRollFreq + (rightOffset + 100) * (long) (mRollFreq * 60) / 100;
                    if (rollTimeEnd > mTotalTimeSec) {
                        rollTimeEnd = mTotalTimeSec;
                    }
                }
                long rollTime = 0;
                // If the 60 s spacing pushed the start past the end, the end is used as is.
                if (rollTimeEnd < rollTimeBegin) {
                    rollTime = rollTimeEnd;
                } else {
                    rollTime = randomRoll(rollTimeBegin, rollTimeEnd, i, md5);
                }
                lastRollTimeBuffer = rollTime;
                // Values beyond int range make parseInt throw.
                mRollLearningTime.add(Integer.parseInt(String.valueOf(rollTime)));
                Log.e("mjn", "rollLearningTime:" + rollTime);
            }
            // An mActTimes of 0 means this is the first schedule. Roll calls already passed by the
            // learned time go to doAddRoll.
            if (0 == mActTimes) {
                mActTimes = getActTime(mMaxLearningTime);
                if (mActTimes > 1) {
                    doAddRoll(mActTimes - 1);
                }
            } else {
                mActTimes = getActTime(mMaxLearningTime);
            }
            // mActTimes must be between 1 and the slot count, or get() throws.
            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes - 1), mActTimes);
            Log.e("mjn", "rollLearningTime:" + String.valueOf(mRollLearningTime.get(mActTimes - 1)) +
                    ",actTimes:" + mActTimes);
        }

    }

    private void saveSourceData() {
        SourceData sourceData = new SourceData();

        sourceData.setLiveId(mCurLiveId);
        sourceData.setLocalUrl(mSavePath);
        sourceData.setUseTime(System.currentTimeMillis());
        // Cache state is set only for cached sources and otherwise left at its default.
        if (isCache) {
            sourceData.setCacheState(1);
        }
       LectureSourceDao.getInstance().save(sourceData);
    }

    private void sendDelayMsg(int what, long delayMillis) {
        // Keeps at most one pending message per what.
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        Message message = mHandler.obtainMessage(what);
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Unlike sendDelayMsg, pending checks are not removed, so every call queues another one.
     */
    private void sendResDownloadCheckMsg() {
        Message message = mHandler.obtainMessage(MSG_CHECK);
        mHandler.sendMessageDelayed(message, 1000);
    }

    private void sendScriptReplayCmd() {
        try {
            recordType = jsonArray.getJSONObject(position).getInt("type");
            recordContent = jsonArray.getJSONObject(position).getString("content");
            currentTime = jsonArray.getJSONObject(position).getLong("time");
            // lastTime is a Long and must be non-null. The first record, or one after a reset to
            // 0, fires at once. Later ones wait for the gap between record times.
            if (lastTime == 0) lastTime = currentTime;
            time = currentTime - lastTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message message = mHandler.obtainMessage(SCRIPT_REPLAY_CMD);
        mHandler.sendMessageDelayed(message, time);
        // Start of this delay, which setMultiple needs to compute what remains.
        mScriptMsgSendTime = System.currentTimeMillis();
    }

    private void setFullLearningLog(List<LearningLog> learningBlockList) {
        if (learningBlockList == null) {
            return;
        }
        // Replaces every block with a single 0 to totalSeconds block.
        learningBlockList.clear();
        LearningLog learningLog = new LearningLog();
        learningLog.setStartTime(0);
        learningLog.setEndTime(totalSeconds);
        learningBlockList.add(learningLog);
        Log.d("eee", "seekForbidden,playEnd,learningBlock:" + learningBlockList.toString());
    }

    /**
     * Appends to mLearningLogs without clearing. A malformed entry stops parsing, and entries read
     * before it are kept.
     */
    private void setLearningLogs(String learningFragment) {
        try {
            JSONArray jsonArray = new JSONArray(learningFragment);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int st = jsonObject.getInt("s");
                    int et = jsonObject.getInt("e");
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(st);
                    learningLog.setEndTime(et);
                    mLearningLogs.add(learningLog);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLikeState() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        parameters.put("isLike", "1");
        parameters.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> likeRequest = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LIKE_LIVE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared in both callbacks so the next like can be sent. The count only rises
                // locally on success.
                isLikeBeing = false;
                ToastUtil.showToast(mContext, R.string.like_failed);
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                isLikeBeing = false;
                if (Result.defaultParser(mContext, result, true)) {
                    mLikeFlag = 1;
                    drawable = getResources().getDrawable(R.drawable.self_like_num);
                    mPraiseNum++;
                    mLikeNumTv.setText(String.valueOf(mPraiseNum));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }, Boolean.class, parameters);

        addDefaultRequest(likeRequest);
    }

    private void setMultiple(float multiple) {

        mCurrentMultiple = multiple;
        synPlay.setMyVideoViewSpeed(mCurrentMultiple);

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                // Speed is applied to the background player only while it is playing, on API 23
                // and up.
                if (mMediaPlayer.isPlaying()) {
                    PlaybackParams params = new PlaybackParams().setSpeed(mCurrentMultiple);
                    mMediaPlayer.setPlaybackParams(params);
                    mMediaPlayer.start();
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }

        mPlayerBar.setRunTimeMultiple(multiple);
        // mTrackMsgDelayTime is a Long, so it must be non-null here or unboxing throws.
        if (mTrackMsgSendTime > 0 && mTrackMsgDelayTime > 0) {
            Log.d("ggg", "mTrackMsgDelayTime1:" + mTrackMsgDelayTime);
            // Remaining delay is kept in content time: subtract the wall time elapsed since the
            // last send, scaled by the old speed. Example: 10000 ms pending at 1x, 4000 ms
            // elapsed, switch to 2x leaves 6000 ms, re-sent below as 6000 / 2 = 3000 ms.
            mTrackMsgDelayTime -= (long) ((System.currentTimeMillis()-mTrackMsgSendTime)*mLastMultiple);
            if (mTrackMsgDelayTime > 0) {
                mHandler.removeMessages(TRACK_REPLAY_CMD);
                Message message = mHandler.obtainMessage(TRACK_REPLAY_CMD);
                long tempTime = (long) (mTrackMsgDelayTime/mCurrentMultiple);
                mHandler.sendMessageDelayed(message, tempTime);
                mTrackMsgSendTime = System.currentTimeMillis();
                Log.d("ggg", "trackMsgDelayTime:" + tempTime + "---mTrackMsgDelayTime:" + mTrackMsgDelayTime);
            }
        }

        if (mScriptMsgSendTime > 0 && time > 0) {
            time -= (long) ((System.currentTimeMillis()-mScriptMsgSendTime)*mLastMultiple);
            if (time > 0) {
                mHandler.removeMessages(SCRIPT_REPLAY_CMD);
                Message message = mHandler.obtainMessage(SCRIPT_REPLAY_CMD);
                long tempTime = (long) (time/mCurrentMultiple);
                mHandler.sendMessageDelayed(message, tempTime);
                mScriptMsgSendTime = System.currentTimeMillis();
            }
        }

        // Must stay last: both reschedules above need the speed that was in force while the old
        // delay ran.
        mLastMultiple = mCurrentMultiple;
    }

    private void setQuestion(LectureQuestion question) {
        String questionTitle = question.getTitle();
        String questionInfo = question.getContent();
        String initiatorName = question.getUsername();
        String initiatorID = String.valueOf(question.getUserId());
        Long pute = question.getAsktime();

        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            // The question view replaces the video, so playback stops before the view is hidden.
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(initiatorID);
        mQuestionDetails.setQuestionTitle(questionTitle);
        mQuestionDetails.setQuestionInitiatorName(initiatorName);
        mQuestionDetails.setQuestionPoseTime(pute);
        mQuestionDetails.setQuestionInfo(questionInfo);

        if (question.getImgurl() != null) {
            List<String> imgUrl = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgUrl);
        }

    }

    /**
     * The isExiting guard drops repeat taps while a quit request is in flight. Both callbacks
     * clear it so a later attempt can send again.
     */
    private void setQuitSelfStudy() {
        if (isExiting) {
            return;
        }
        isExiting = true;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("access_token", mAccessToken);
        parameters.put("liveId", mCurLiveId);
        parameters.put("circleId", String.valueOf(mCircleId));
        int latestPoint = 0;

        // While a roll panel is up, or a missed roll rolls back, resume from the previous roll
        // time, or 0 before the second one. Otherwise use progress in ms rounded up to seconds,
        // for example 12001 gives 13.
        if (mRollLl.getVisibility() != View.VISIBLE && !(mMissRollFl.getVisibility() == View
                .VISIBLE && !Integer.valueOf(0).equals(mRollBack)) ) {
            if (mPlayerBar != null) {
                if (mIsSelfLearningPlayEnd) {
                    latestPoint = mTotalTimeSec;
                } else {
                    latestPoint = (int) Math.ceil(mPlayerBar.getProgress() * 1.0 / 1000);
                }
            }
        } else {
            if (mActTimes>1) {
                latestPoint = mRollLearningTime.get(mActTimes-2);
            }
        }
        // A copy, so the callbacks report this snapshot and mLearningLogs itself is left
        // unchanged.
        final List<LearningLog> newLogs = new ArrayList<>();
        newLogs.addAll(mLearningLogs);
        // Playback finished with seeking forbidden credits the whole lecture.
        if (mIsSelfLearningPlayEnd && isSeekForbidden()) {
            setFullLearningLog(newLogs);
        } else if (!mIsSelfLearningPlayEnd) {
            if (isSelfStart) {
                if (mLearningStartTime < mPlayerBar.getProgress()) {
                    LearningLog learningLog = new LearningLog();
                    learningLog.setStartTime(getFinalTime(mLearningStartTime));
                    learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                    newLogs.clear();
                    newLogs.addAll(getFinalLearningLog(mLearningLogs, learningLog));
                }
            }
        }
        parameters.put("learningTime", String.valueOf(getAllPoint(newLogs)));
        // The request sends getNewLogs(newLogs), but the locally saved fragment below stores
        // newLogs itself.
        parameters.put("learningBlock", getLearningLogsJson(getNewLogs(newLogs)));
        parameters.put("latestPoint", String.valueOf(latestPoint));

        Log.i("aaa", "latestPoint:" + latestPoint);

        StringJsonObjectRequest<Boolean> quitSelfLearningRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().QUIT_SELFSTUDY, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the progress is kept in UserEventDao instead.
                isExiting = false;
                if (mIsSelfLearningPlayEnd) {
                    mUserEventState.setLatestPoint(mTotalTimeSec);
                } else {
                    mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                }
                mPlayerBar.stopPlayerBarTimer();
                mUserEventState.setLearningTime(getAllPoint(newLogs));
                mUserEventState.setLearningFragment(getLearningLogsJson(newLogs));
                UserEventDao.getInstance().save(mUserEventState);
                LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition,
                        mLectureId, getAllPoint(newLogs));
                if (isExit) {
                    finish();
                }
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {

            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                isExiting = false;
                boolean requestResult = Result.defaultParser(mContext, result, true);
                LectureBroadcast.broadcastUpdateUi(SelfLearningActivity.this, mLecturePosition,
                        mLectureId, getAllPoint(newLogs));
                if (requestResult) {
                    // Stored progress is removed only after the server accepts it. A rejected
                    // request saves it like a network failure does.
                    UserEventDao.getInstance().delete(mUserEventState);
                    Log.i("aaa", "deleteSuccess");
                } else {
                    if (mIsSelfLearningPlayEnd) {
                        mUserEventState.setLatestPoint(mTotalTimeSec);
                    } else {
                        mUserEventState.setLatestPoint(getFinalTime(mPlayerBar.getProgress()));
                    }
                    mUserEventState.setLearningTime(getAllPoint(newLogs));
                    mUserEventState.setLearningFragment(getLearningLogsJson(newLogs));
                    UserEventDao.getInstance().save(mUserEventState);
                }
                mPlayerBar.stopPlayerBarTimer();
                if (isExit) {
                    finish();
                }
            }
        }, Boolean.class, parameters);

        addShortRequest(quitSelfLearningRequest);
    }

    private void showHideTopAndBottomLayout() {

        // No toggling while the start button, error layout or missed-roll panel is showing.
        if (mStartBtn.getVisibility() == View.VISIBLE) {
            return;
        }

        if(mErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if(mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mActionBarLL.getVisibility() == View.VISIBLE || mPlayerBar.getVisibility() == View.VISIBLE) {
            hideTopAndBottomLayout();
        } else {
            showTopAndBottomLayout();
            // Only after showing, so the bars hide again after a period with no input.
            delaySendNoOperationMsg();
        }
    }

    private void showJoinCircleBar(boolean b) {
        if (b) {
            if (mDetailFragment != null) {
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(true);
            }
        } else {
            if (mDetailFragment != null) {
                // The sign-up bar is hidden in both cases.
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(false);
            }
        }
    }

    private void showMissRoll(boolean isMissRollTime) {
        if (isMissRollTime) {
            mPlayerBar.stopPlayerBarTimer();
            pausePalyBgMusic();
            hideTopAndBottomLayout();
            doPauseSelflearning(mIsSelfLearningPlayEnd);
            mMissRollFl.setVisibility(View.VISIBLE);
            // Saves the segment watched up to now before the roll-back or reset changes the
            // position.
            if (mLearningStartTime < mPlayerBar.getProgress()) {
                LearningLog learningLog = new LearningLog();
                learningLog.setStartTime(getFinalTime(mLearningStartTime));
                learningLog.setEndTime(getFinalTime(mPlayerBar.getProgress()));
                mLearningLogs = getFinalLearningLog(mLearningLogs, learningLog);
            }
            if (Integer.valueOf(0).equals(mRollBack)) {
                doAddRoll(-1);
            } else {
                resetTime();
            }
        } else {
            mMissRollFl.setVisibility(View.GONE);
        }
    }

    private void showRoll(boolean isRollTime) {
        if (isRollTime) {
            // Seeking is disabled while the roll-call panel is shown.
            mPlayerBar.setTouchEnable(false);
            stopTimer();
            mRollLl.setVisibility(View.VISIBLE);
        } else {
            mPlayerBar.setTouchEnable(true);
            startTime();
            mRollLl.setVisibility(View.GONE);
        }
    }
}
