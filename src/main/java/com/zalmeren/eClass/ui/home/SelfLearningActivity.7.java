package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a self-study lecture by following a timed script of resource commands, quizzes and audio
 * tracks, with optional seek limits and timed roll checks.
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
    SelfLearningPlayerBarView.SelfLearningPlayerBarListener,
    QuestionDetails.QuestionClickListener, SimpleDownloader.SimpleDownloaderListener,
    TestWebDialog.DialogListener, GestureDetector.OnGestureListener,
    View.OnTouchListener,
    OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {

    private boolean isCache;
    private int mActTimes;
    private int mCircleId;
    private String mCurLiveId;
    private boolean mManageType;
    private int mMaxLearningTime;
    private int mPublicFlag;
    private int mRollFreq;
    private int mSearchFlag;
    BroadcastReceiver broadcastReceiver;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mBgMediaPlayer;
    private CountDownTimer mCountDownTimer;
    private List<Integer> mRollLearningTime;
    private BroadcastReceiver mUpdateReceiver;
    private String mScriptVer;
    private SimpleDownloader mScriptDownloader;
    private JSONArray mTrackArray;
    private long mScriptMsgSendTime;
    private QuestionDetails mQuestionDetails;
    private boolean mTrackBufferingFlag;
    private boolean mResBufferingFlag;
    private int mAudioId;
    private FrameLayout mErrorLayout;
    private boolean mJumpStudy;
    private boolean mIsRolling;
    private boolean mIsReseting;
    private float mCurrentMultiple;
    private RecordInfoResult mRecordInfo;
    private JSONArray jsonArray;
    private JSONObject mQuizJson;
    private int position, recordType;
    private String recordContent;
    private Long lastTime, currentTime, time;
    private Handler mHandler;
    private JSONObject mPushJson;
    private String mExamId;
    private TestWebDialog testWebDialog;
    private SynchronizePlay synPlay;

    private boolean isSeekForbidden() {
        // 管理型且学生状态下，开启了监控(监控频率)时，除非 mPublicFlag 与 mSearchFlag 都为 1，否则不允许拖动
        if(mManageType && !mJumpStudy && mRollFreq >= 0) {
            if(mSearchFlag != 1 || mPublicFlag != 1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Binary search for the entry whose "time" range holds curTime, meaning time[mid] <= curTime <
     * time[mid+1]. mid + 1 never passes right because left < right here. Example: times 1000,
     * 3000, 7000 and curTime 5000 give index 1. A single remaining entry is returned without
     * comparing its time.
     */
    private int locateResPositionRecursive(long curTime, int left, int right){
        if(left < 0 || right >= jsonArray.length() || left > right){
            return -1;
        }
        if(left == right){
            return left;
        }
        int mid = (left + right) / 2;
        int result = -1;
        try{
            long curTime2Compare = jsonArray.getJSONObject(mid).getLong("time");
            long nextTime2Compare = jsonArray.getJSONObject(mid + 1).getLong("time");
            if(curTime >= curTime2Compare && curTime < nextTime2Compare){
                return mid;
            }else{
                if(curTime < curTime2Compare){
                    result = locateResPositionRecursive(curTime, left, mid - 1);
                }else{
                    result = locateResPositionRecursive(curTime, mid + 1, right);
                }
            }
        }catch (JSONException e){
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * newTime is relative to the first script entry. Example: first entry at 1000 and newTime 4000
     * search for 5000. The returned time can be moved back to an unanswered quiz's start.
     */
    private int locateResource(int newTime, boolean bIsNeedClean) {
        if(jsonArray == null) return newTime;

        try {
            long firstTime = jsonArray.getJSONObject(0).getLong("time");
            long targetTime = newTime + firstTime;
            position = locateResPositionRecursive(targetTime, 0, jsonArray.length() - 1);
            recordType = jsonArray.getJSONObject(position).getInt("type");
            if(recordType == 0){
                mHandler.sendEmptyMessage(1009);
            }else{
                recordContent = jsonArray.getJSONObject(position).getString("content");
                Long curTime = jsonArray.getJSONObject(position).getLong("time");
                // 测验未作答时，跳回到该测验的起始位置
                if(recordType==4 && (mQuizJson==null ||mQuizJson.isNull(recordContent) ||mQuizJson.getBoolean(recordContent))){
                    targetTime = jsonArray.getJSONObject(position).getLong("time");
                    newTime = Long.valueOf(targetTime - firstTime).intValue();
                }
                // This is the offset into the current entry. It is 0 when the seek was moved back
                // to a quiz start.
                int newScriptStartTime = (int)(targetTime - curTime);

                doScriptReplay(recordType, recordContent, newScriptStartTime, bIsNeedClean);
                if(position == jsonArray.length() - 1){
                    lastTime = targetTime;
                    time = 0l;
                }else{
                    recordType = jsonArray.getJSONObject(position+1).getInt("type");
                    recordContent = jsonArray.getJSONObject(position+1).getString("content");
                    currentTime = jsonArray.getJSONObject(position+1).getLong("time");
                    time = currentTime - targetTime;
                    position++;
                }
                if (bIsNeedClean) {
                    Message msg = mHandler.obtainMessage(1004);
                    // The gap is scaled by the playback speed. Example: 4000 ms at multiple 2.0 is
                    // sent after 2000 ms.
                    Long sendDelay = (long) (time / mCurrentMultiple);
                    mHandler.sendMessageDelayed(msg, sendDelay);
                    mScriptMsgSendTime = System.currentTimeMillis();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newTime;
    }

    private void makePushMsgRead() {
        PushMessageDao dao = PushMessageDao.getInstance();
        List<PushMessage> userCanDeleteList =
                dao.queryNotReadByTypeAndToUserId(
                        1032,
                        mLoginUser.getUserId());
        if (userCanDeleteList != null && userCanDeleteList.size() > 0) {
            for (int i = 0; i < userCanDeleteList.size(); i++) {
                boolean b = parseMsgToJson(userCanDeleteList.get(i).getContent());
                if(b){

                    try {
                        String liveId = mPushJson.getString("liveId");
                        // Only unread 1032 messages for the current live are marked read. The
                        // unread count is lowered by one per message and never goes below 0.
                        if(!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)){
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = String.valueOf(userCanDeleteList.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(msg);
                            int messageNum = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            if(messageNum > 0){
                                messageNum = messageNum - 1;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(messageNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upload results come back as handler messages. 3001 carries the remote URL and object key.
     * 3002 follows deletion of the local photo.
     */
    private void ossUploadFile(final String photoUrl){
        String faceCheckKey = StringUtils.getFaceCheckKey(photoUrl, mLoginUser.getUserId());
        Log.i("aaa", "objectKey:"+faceCheckKey);
        OssService.asyncPutFile(MyApplication.getInstance().getPutFaceOss(),
                "zg-faces", faceCheckKey, photoUrl, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String objectKey, String ossUrl, long totalSize) {
                        Log.i("aaa", "totalSize:"+totalSize);
                        Message message = mHandler.obtainMessage(3001);
                        Bundle data = new Bundle();
                        data.putString("photoUrl", ossUrl);
                        data.putString("objectKey", objectKey);
                        message.setData(data);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onUploadFailed(String objectKey) {
                        CameraUtil.deleteImage(mContext, photoUrl);
                        Message message = mHandler.obtainMessage(3002);
                        mHandler.sendMessage(message);
                    }
                    @Override
                    public void onUploadProgress(String objectKey, int percent) {}
                });
    }

    /**
     * The command must have at least 4 "_" parts, and the second part is the start time. Example:
     * "a_1500_b_c" gives 1500. A non-numeric second part throws NumberFormatException.
     */
    private long parseAndGetStartTime(String command) {
        String[] split = command.split("_");
        if (split.length < 4) {
            return 0;
        }
        return Long.valueOf(split[1]);
    }

    private void parseCommand(String command, int position, boolean isPlay) {
        if (command == null) {
            return;
        }

        Map<String, String> map;
        String resSubPath = null;
        String resUrl = null;
        mQuestionDetails.setVisibility(View.GONE);
        // A command is "page@view". Scripts with no version or version 2.1 use one-based pages.
        // Example: "3@2" selects page 2 counted from zero. Other versions pass the page as is to
        // the Ex lookup. mScriptVer must already be set by parseScriptTxt.
        if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
            int pagetIndex = Integer.parseInt((command.split("@"))[0]);
            int viewIndex = Integer.parseInt((command.split("@"))[1]);
            map = synPlay.getLectureResourceUrlEx(pagetIndex, viewIndex);
        } else {
            int pagetIndex = Integer.parseInt((command.split("@"))[0]);
            int viewIndex = Integer.parseInt((command.split("@"))[1]);
            map = synPlay.getLectureResourceUrl(pagetIndex - 1, viewIndex);
        }
        if (map != null) {
            resSubPath = map.get("resSubPath");
            resUrl = map.get("resUrl");
        }
        synPlay.selectView(resSubPath, resUrl, position, isPlay, false, mHandler);
    }

    /**
     * On success the parsed object replaces mPushJson. On failure the previous value is kept, so
     * callers read mPushJson only after true.
     */
    private boolean parseMsgToJson(String msgStr) {
        if (TextUtils.isEmpty(msgStr)) {
            return false;
        }
        try {
            mPushJson = new JSONObject(msgStr);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void parseQuestion(String json) {
        if (json == null) {
            return;
        }
        Gson gson = new Gson();
        LectureQuestion quizQuestion;
        quizQuestion = gson.fromJson(json, LectureQuestion.class);
        setQuestion(quizQuestion);
    }

    private boolean parseScriptTxt(String scriptData) {
        // 脚本内容为空则直接返回 false
        if (scriptData == null || scriptData.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return false;
        }
        try {
            // Only a script that starts exactly with "{" is read as an object with "ver" and
            // "script". Anything else is read as a bare array with an empty version.
            if (scriptData.indexOf("{") == 0) {
                JSONObject jsonObject = new JSONObject(scriptData);
                mScriptVer = jsonObject.getString("ver");
                jsonArray = jsonObject.getJSONArray("script");
            } else {
                mScriptVer = "";
                jsonArray = new JSONArray(scriptData);
            }
            // This must run after mScriptVer is set, because the track adjustment depends on the
            // version.
            resetTrackArrary();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void parseTest(String examId) {
        // Asking again for the exam already shown does nothing. Otherwise the old dialog loses its
        // handler and is dismissed before the new one replaces it.
        if (!TextUtils.isEmpty(mExamId) && mExamId.equals(examId)) {
            return;
        }
        mExamId = examId;
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
            testWebDialog.dimiss();
            testWebDialog = null;
        }
        testWebDialog = new TestWebDialog(this);
        String testUrl = MyApplication.getInstance().getConfig().TEST_URL +
                "?examId=" + examId +
                "&userId=" + mLoginUser.getUserId() +
                "&appId=" + "1" +
                "&userName=" + getUserName() +
                "&observerFlag=" + (mLoginUser.isObserverFlag() ? 1 : 0);
        testWebDialog.setContent(testUrl, examId);
        testWebDialog.showDialog();
        testWebDialog.setDialogListener(this);
    }

    private void pausePalyBgMusic() {
        // 若播放背景音乐，暂停播放
        if (mAudioId > 0 && mBgMediaPlayer != null) {
            try {
                if (mBgMediaPlayer.isPlaying()) {
                    mBgMediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void playRetry() {
        if (!MyApplication.getInstance().isNetworkActive()) {
            ToastUtil.showErrorNet(mContext);
            return;
        }
        // Both resource and track buffering are restarted together.
        mErrorLayout.setVisibility(View.GONE);
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
        delaySendNoOperationMsg();
    }

    /**
     * This picks a value between min and max from one character of mStudyTime, so the same study
     * time gives the same result. A string shorter than position is doubled until it is long
     * enough.
     */
    private long randomRoll(long min, long max, int position, String mStudyTime) {
        if (mStudyTime.length() > position) {
            String secondNumStr = mStudyTime.substring(position, position + 1);
            int secondNum = StringUtils.letterToNum(secondNumStr);
            secondNum = secondNum <= 0 ? Integer.parseInt(secondNumStr) : secondNum;
            // n % 11 lies between 0 and 10, so the result stays between min and max. Multiplying
            // before dividing avoids integer truncation. Example: min 60, max 120 and a digit 7
            // give 60 * 7 / 10 + 60 = 102.
            return (max - min) * (secondNum % 11) / 10 + min;
        } else {
            return randomRoll(min, max, position, mStudyTime + mStudyTime);
        }
    }

    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId,"liveId");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        stopTimer();
        if (mScriptDownloader != null) {
            mScriptDownloader.cancel();
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        if (mBgMediaPlayer != null) {
            if (mBgMediaPlayer.isPlaying()) {
                mBgMediaPlayer.stop();
            }
            mBgMediaPlayer.release();
        }
        // Pending script step messages are removed so none runs after the players are released.
        if(mHandler != null){
            mHandler.removeMessages(1004);
            mHandler.removeMessages(1008);
        }
        if (!isCache)
            synPlay.suspendCurrentTask();
        unbindResDownloadService();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mUpdateReceiver);
        if (synPlay != null) {
            synPlay.release();
        }
    }

    private void resetTime() {
        // Only one reset request runs at a time, and none while rolling. The flag is cleared in
        // both callbacks.
        if (mIsReseting || mIsRolling) {
            return;
        }
        mIsReseting = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        // Only from the second roll on, the limit falls back to the previous roll point (mActTimes
        // - 2), stored in seconds and kept here in milliseconds. Example: mActTimes 3 and entry
        // 300 give 300000 ms, sent as "300".
        if (mActTimes > 1) {
            mMaxLearningTime = mRollLearningTime.get(mActTimes - 2) * 1000;
        } else {
            mMaxLearningTime = 0;
        }
        params.put("latestPoint", String.valueOf(mMaxLearningTime / 1000));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().RESET_TIME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                        mIsReseting = false;
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                Result.defaultParser(mContext, result, true);
                mIsReseting = false;
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    private void resetTrackArrary() {
        if (mTrackArray != null && mTrackArray.length() > 1) {
            // Tracks are sorted by startTime through a map keyed by the track objects themselves.
            // A track whose startTime cannot be read is left out of the rebuilt array.
            Map<JSONObject, Long> lowTmpP = new HashMap<>();
            for (int j = 0; j < mTrackArray.length(); j++) {
                try {
                    lowTmpP.put(mTrackArray.getJSONObject(j), mTrackArray.getJSONObject(j).getLong("startTime"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            Map<JSONObject, Long> mapSorted = StringUtils.sortByValueAscending(lowTmpP);

            mTrackArray = new JSONArray();
            for (Map.Entry<JSONObject, Long> entry : mapSorted.entrySet()) {
                mTrackArray.put(entry.getKey());
                Log.e("ddd", "key= " + entry.getKey() + " and value= "
                        + entry.getValue());
            }
        }
        // The gap closing only applies to version 2.1 scripts with source 0 and at least two
        // tracks. Sorting above happens for any script.
        if(mRecordInfo == null || mRecordInfo.getSource() != 0 ||
                mTrackArray == null || mTrackArray.length() <= 1 ||
                TextUtils.isEmpty(mScriptVer) || !mScriptVer.equals("2.1")) {
            return;
        }

        try {
            boolean isForward = mTrackArray.getJSONObject(0).getLong("startTime") <=
                    mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
            if (isForward) {
                // This closes the gaps between tracks. Each track starts where the previous one
                // ends and keeps its own length. Because preEnd is read from the already adjusted
                // previous track, the shifts add up. Example: previous end 5000, current 8000 to
                // 12000 becomes 5000 to 9000, duration 4000.
                for (int k = 1; k < mTrackArray.length(); k++) {
                    JSONObject preTrackObject = mTrackArray.getJSONObject(k - 1);
                    JSONObject curTrackObject = mTrackArray.getJSONObject(k);
                    long preEnd = preTrackObject.getLong("endTime");
                    long curStart = curTrackObject.getLong("startTime");
                    long curEnd = curTrackObject.getLong("endTime");
                    String savePath = curTrackObject.getString("savePath");
                    String url = curTrackObject.getString("url");
                    curTrackObject.put("startTime", preEnd);
                    curTrackObject.put("endTime", curEnd - (curStart - preEnd));
                    curTrackObject.put("duration", curEnd - curStart);
                    curTrackObject.put("savePath", savePath);
                    curTrackObject.put("url", url);
                    mTrackArray.put(k, curTrackObject);
                }
            } else {
                // Every track must have startTime, endTime, savePath and url, or a JSONException
                // stops the pass there and tracks already shifted stay shifted.
                for (int k = mTrackArray.length() - 2; k < mTrackArray.length(); k++) {
                    JSONObject preTrackObject = mTrackArray.getJSONObject(k + 1);
                    JSONObject curTrackObject = mTrackArray.getJSONObject(k);
                    long preEnd = preTrackObject.getLong("endTime");
                    long curStart = curTrackObject.getLong("startTime");
                    long curEnd = curTrackObject.getLong("endTime");
                    String savePath = curTrackObject.getString("savePath");
                    String url = curTrackObject.getString("url");
                    curTrackObject.put("startTime", preEnd);
                    curTrackObject.put("endTime", curEnd - (curStart - preEnd));
                    curTrackObject.put("duration", curEnd - curStart);
                    curTrackObject.put("savePath", savePath);
                    curTrackObject.put("url", url);
                    mTrackArray.put(k, curTrackObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
