package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.message.SharedJumpInfo;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import com.zalmeren.eClass.util.PlayerMsgUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyVideoView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {

    private String mLectureId;
    private String mLectureTitle;
    private String mLectureDesc;
    private ImageButton mStartBtn;
    private ImageView mPhotoIV;
    private String mLectureCoverUrl;
    private Drawable drawable;
    private TextView mFavoriteTv;
    private LinearLayout mRollLl;
    private FrameLayout mMissRollFl;
    private int mLearningStartTime;
    private Handler mHandler;
    private int mCircleId;
    private String mCurLiveId;
    private String mObjectKey;
    private boolean mTrackAutoPlayFlag;
    int mPausedPosition;
    private JSONObject mQuizJson;
    private List<LearningLog> mLearningLogs;
    private UserEventState mUserEventState;
    private int mRollType;
    private List<Integer> mRollLearningTime;
    private int totalSeconds;
    private int mActTimes;
    private int mMaxLearningTime;
    private boolean mIsSend;
    private Uri mCameraUri;
    private Integer mRollBack;
    private boolean mIsSelfLearningStarted;
    private boolean mTrackBufferingFlag;
    private boolean mResBufferingFlag;
    private InfoDialog mInfoDialog;
    private boolean isCache;
    private boolean isNeedVerify;
    private boolean isDownloadSourceStarted;
    private String mOrderId;
    private boolean mIsCheckOrdering;
    private CircleInviteDialog mDialog;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    private SelfLearningPlayerBarView mPlayerBar;
    private double mPrice;
    private double mPromotionPrice;
    private boolean mFavoriteFlag;
    private long mGoodsId;
    private boolean mSelfLearningIncludeTrack;
    private MediaPlayer mMediaPlayer;
    private boolean mIsRolling;
    private int mTotalTimeSec;
    private MyVideoView mVideoView;
    private SynchronizePlay synPlay;

    private void checkOrder() {
        // Stops a repeat tap from sending a second order check. The flag is reset in both
        // callbacks.
        if (mIsCheckOrdering) {
            return;
        }
        mIsCheckOrdering = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", mLectureId);
        params.put("itemType", String.valueOf(1));
        params.put("circleId", String.valueOf(mCircleId));
        params.put("isGive", "1");
        mIsSend = true;
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(SelfLearningActivity.this);
                        mIsCheckOrdering = false;
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // An existing order shows the dialog. A failed parse or a null order opens the
                // order screen with the lecture details instead.
                if (Result.defaultParser(SelfLearningActivity.this, result, true) && result.getData() != null) {
                    mOrderId = result.getData().getOrderId();
                    mDialog.showDialog();
                } else {
                    Intent intent = new Intent(SelfLearningActivity.this, OtherOrderActivity.class);
                    intent.putExtra("logo", mLectureCoverUrl);
                    intent.putExtra("name", mLectureTitle);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("goodsId", mGoodsId);
                    intent.putExtra("lectureState", 1);
                    intent.putExtra("price", mPrice);
                    intent.putExtra("promotionPrice", mPromotionPrice);
                    intent.putExtra("type", 1);
                    intent.putExtra("state", 2);
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    startActivity(intent);
                }

                mIsCheckOrdering = false;
            }
        }, OrderDetail.class, params));
    }

    private void cleanCameraUri() {
        // Deletion is attempted only on Android Q and above, and any failure is ignored. On older
        // versions mCameraUri is kept.
        if (mCameraUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                getContentResolver().delete(mCameraUri, null, null);
            } catch (Exception e) {
            }
            mCameraUri = null;
        }
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(1006)) {
            mHandler.removeMessages(1006);
        }
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(1007)) {
            mHandler.removeMessages(1007);
        }
    }

    /**
     * Debounces the idle message: at most one 1006 is pending, and it fires 5000 ms after the
     * latest call.
     */
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(1006)) {
            mHandler.removeMessages(1006);
        }
        Message msg = mHandler.obtainMessage(1006);
        mHandler.sendMessageDelayed(msg, 5000);
    }

    private void deleteFavorite() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveIds", mCurLiveId);
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().DELETE_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(mContext, R.string.cancel_favorite);
                    mFavoriteFlag = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                    // setCompoundDrawables needs bounds set on the drawable or it is not drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                }
            }
        }, Boolean.class, params));
    }

    private void doAddRoll(int act_time) {
        // Keeps a second roll request from being sent while one is in flight. The flag is cleared
        // in both the error and the response callback.
        if (mIsRolling) {
            return;
        }
        mIsRolling = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        int latestPoint;
        // A positive act_time is a 1-based roll number, so its point is the (act_time - 1) entry.
        // Zero or -1, as sent from doScriptReplay, falls back to the player position.
        if (act_time > 0) {
            params.put("times", String.valueOf(act_time));
            latestPoint = mRollLearningTime.get(act_time - 1);
        } else {
            // Progress is in milliseconds and is floored to seconds. Example: 65400 ms gives 65,
            // so mMaxLearningTime becomes 65000. If that rounds to 0 and a roll has already been
            // counted, the last reached roll point is used instead.
            latestPoint = (int) Math.floor(mPlayerBar.getProgress() * 1.0 / 1000);
            if ((mPlayerBar == null || latestPoint == 0) && mActTimes > 0) {
                latestPoint = mRollLearningTime.get(mActTimes - 1);
            }
        }
        params.put("latestPoint", String.valueOf(latestPoint));
        mMaxLearningTime = latestPoint * 1000;
        // Roll type 2 uploads the verification image reference with the request. Other types hide
        // the roll panel before the request, and an error brings back the missed-roll panel.
        if (mRollType == 2) {
            params.put("bucket", "zg-faces");
            params.put("url", mObjectKey);
        } else {
            showRoll(false);
        }
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().ADD_ROLL_EVENT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        mIsRolling = false;
                        if (mRollType == 2) {
                            ToastUtil.showToast(mContext, "认证失败，请重新认证！");
                        } else {
                            showMissRoll(true);
                        }
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (mRollType == 2) {
                        isNeedVerify = false;
                        mPlayerBar.setNeedVerify(isNeedVerify);
                        mInfoDialog.dismissDialog();
                        ToastUtil.showToast(mContext, "认证成功");
                        doStartSelflearning();
                    } else {
                        if (mHandler.hasMessages(1010)) {
                            mHandler.removeMessages(1010);
                        }
                        if (mMissRollFl.getVisibility() == View.VISIBLE && mRollBack != Integer.valueOf(0)) {
                            showMissRoll(false);
                            startTime();
                            doStartSelflearning();
                        }
                    }
                    // The next roll point is only pushed to the bar for script-triggered rolls
                    // (act_time < 0). Once every roll point is used, -1 clears the bar's roll
                    // marker.
                    if (mActTimes < mRollLearningTime.size()) {
                        if (act_time < 0) {
                            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes), mActTimes + 1);
                        }
                    } else {
                        mPlayerBar.setRollLearningTime(-1, -1);
                        // The start button comes back only after all rolls are done and the
                        // learned time has reached the total length.
                        if (mUserEventState.getLearningTime() >= mTotalTimeSec) {
                            mStartBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showMissRoll(true);
                }
                mIsRolling = false;
            }
        }, Void.class, params));
    }

    private void doPauseSelflearning(final boolean clear_flag) {
        mIsSelfLearningStarted = false;
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        stopTimer();
        mHandler.removeMessages(1004);

        if (mSelfLearningIncludeTrack) {
            mHandler.removeMessages(1008);
            if (mMediaPlayer != null) {
                // pause() throws IllegalStateException if the player is not in a playable state,
                // so the call is guarded.
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        pausePalyBgMusic();
        // The resume position is saved only when the video is visible and actually playing.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        // This copy is what the bar shows when no new interval was learned since the last start.
        final List<LearningLog> learninglogs = new ArrayList<>();
        learninglogs.addAll(mLearningLogs);
        // Both values are in milliseconds and the new log is stored in whole seconds, rounded up.
        // Note that getFinalLearningLog edits mLearningLogs in place, so the field is updated as
        // well as the local copy.
        if (mLearningStartTime < mPlayerBar.getProgress()) {
            LearningLog log = new LearningLog();
            log.setStartTime(getFinalTime(mLearningStartTime));
            log.setEndTime(getFinalTime(mPlayerBar.getProgress()));
            learninglogs.clear();
            learninglogs.addAll(getFinalLearningLog(mLearningLogs, log));
        }
        // Bar updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerBar.setLearningFragment(learninglogs, totalSeconds);
            }
        });
        delaySendNoOperationMsg();
    }

    private void doScriptReplay(int event_type, String event, int point, boolean event_flag) {
        if (event_type == 3) {
            parseCommand(event, point, event_flag);
        } else if (event_type == 2) {
            parseQuestion(event);
        } else if (event_type == 4) {
            try {
                // The test runs when there is no quiz JSON, when the key is missing or null, or
                // when its value is true. A false value skips it. A visible roll panel is counted
                // and submitted before the test opens.
                if (mQuizJson == null || mQuizJson.isNull(event) || mQuizJson.getBoolean(event)) {
                    if (mRollLl.getVisibility() == View.VISIBLE) {
                        mActTimes++;
                        doAddRoll(-1);
                    }
                    parseTest(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event_type != 1 && event_type != 0) {
            Log.e("mjnTypeError", String.valueOf(event_type));
        }
    }

    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        startTime();
        // Both buffering flags are raised before the buffering messages are sent, and the idle
        // timer is restarted.
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
        delaySendNoOperationMsg();
    }

    private void downloadSource() {
        // Runs once per activity instance. The cache flag has to be set on synPlay before the
        // download task is added.
        if (isDownloadSourceStarted) {
            return;
        }
        isDownloadSourceStarted = true;
        synPlay.setIsCache(isCache);
        synPlay.addLectureDownloadTask();
        sendResDownloadCheckMsg();
    }

    // Finds the first pair of overlapping logs and merges them into one
    private List<LearningLog> editLearningLogs(List<LearningLog> logs) {
        boolean isMatch = false;
        for (int i = 0; i < logs.size() - 1; i++) {
            for (int j = i + 1; j < logs.size(); j++) {
                int i_from = logs.get(i).getStartTime();
                int i_end = logs.get(i).getEndTime();
                int j_from = logs.get(j).getStartTime();
                int j_end = logs.get(j).getEndTime();
                LearningLog log = new LearningLog();
                if (j_from >= i_from && j_from <= i_end) {
                    isMatch = true;
                    log.setStartTime(i_from);
                    if (j_end <= i_end) {
                        log.setEndTime(i_end);
                    } else {
                        log.setEndTime(j_end);
                    }
                } else if (j_from < i_from && j_end >= i_from) {
                    isMatch = true;
                    log.setStartTime(j_from);
                    if (j_end >= i_end) {
                        log.setEndTime(j_end);
                    } else {
                        log.setEndTime(i_end);
                    }
                }
                if (isMatch) {
                    return getMergeLogs(i, j, logs, log);
                }
            }
        }
        return logs;
    }

    /**
     * Returns the 1-based number of the first roll point not yet reached. Example: points
     * [60,120,180] at 90000 ms gives 2. Past the last point it gives the list size, and an empty
     * list gives 0.
     */
    private int getActTime(long progress) {
        for (int i = 0; i < mRollLearningTime.size(); i++) {
            if (progress / 1000 < mRollLearningTime.get(i)) {
                return i + 1;
            }
        }
        return mRollLearningTime.size();
    }

    /**
     * Sums entry durations in seconds and returns 0 for a null or empty list. Overlapping entries
     * are summed as they are.
     */
    private int getAllPoint(List<LearningLog> learningLogs) {
        int allTime = 0;
        if (learningLogs != null && learningLogs.size() != 0) {
            for (int i = 0; i < learningLogs.size(); i++) {
                allTime += learningLogs.get(i).getEndTime() - learningLogs.get(i).getStartTime();
            }
        } else {
            return allTime;
        }
        Log.e("ddd", "latestPoint:" + allTime);
        return allTime;
    }

    /**
     * Folds currentLog into the first entry it overlaps and edits that entry in place, or appends
     * it if none overlaps. An empty list just gets it appended. Example: [[0,30]] with [25,60]
     * gives [[0,60]]. A current interval that strictly contains an entry, such as [10,40] against
     * [20,30], matches neither branch and is appended.
     */
    private List<LearningLog> getFinalLearningLog(List<LearningLog> list, LearningLog currentLog) {
        int currentStartTime = currentLog.getStartTime();
        int currentEndTime = currentLog.getEndTime();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                int startTime = list.get(i).getStartTime();
                int endTime = list.get(i).getEndTime();
                if (currentStartTime >= startTime && currentStartTime <= endTime) {
                    list.get(i).setStartTime(startTime);
                    if (currentEndTime <= endTime) {
                        list.get(i).setEndTime(endTime);
                    } else {
                        list.get(i).setEndTime(currentEndTime);
                    }
                    break;
                } else if (currentEndTime <= endTime && currentEndTime >= startTime) {
                    list.get(i).setEndTime(endTime);
                    if (currentStartTime <= startTime) {
                        list.get(i).setStartTime(currentStartTime);
                    } else {
                        list.get(i).setStartTime(startTime);
                    }
                    break;
                } else {
                    if (i == list.size() - 1) {
                        list.add(currentLog);
                        break;
                    }
                }
            }
            return list;
        } else {
            list.add(currentLog);
            return list;
        }
    }

    // Converts milliseconds to seconds, rounding up
    private int getFinalTime(int time) {
        if (time % 1000 > 0) {
            return time / 1000 + 1;
        } else {
            return time / 1000;
        }
    }

    private String getLearningLogsJson(List<LearningLog> logs) {
        // An empty or null list gives an empty string, not "[]". Each entry is written as {"s":
        // start, "e": end}.
        if (logs == null || logs.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < logs.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("s", logs.get(i).getStartTime());
                jsonObject.put("e", logs.get(i).getEndTime());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("xxx", "json:" + jsonArray.toString());
        return jsonArray.toString();
    }

    private void getLectureInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonObjectRequest(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> response) {
                boolean isSuccess = Result.defaultParser(mContext, response, true);
                SharedJumpInfo data = response.getData();
                if (isSuccess && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();
                    // Title, description and cover URL are always stored for later order screens.
                    // The cover image is only loaded while self-learning has not started.
                    if (!mIsSelfLearningStarted) {
                        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                            String logoUrl = StringUtils.getFullUrl(mLectureCoverUrl);
                            ImageLoader.getInstance().displayImage(logoUrl, mPhotoIV);
                        } else {
                            ImageLoader.getInstance().displayImage("drawable://2131166086", mPhotoIV);
                        }
                    }
                }
            }
        }, SharedJumpInfo.class, params));
    }
}
