package com.zalmeren.eClass.ui.home;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.FaceBean;
import com.zalmeren.eClass.bean.LearningLog;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.dialog.TestWebDialog;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.MultiplePopupWindow;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.FadeInTextView;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Self-study playback screen. It loads lecture sources first, then record info, which sets
 * progress, join state, tracks, roll call and quiz data.
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, OssService.OssDownloaderListener, MultiplePopupWindow.MultiplePopupWindowListener {
    private SelfLearningPlayerBarView mPlayerBar;
    private LinearLayout mActionBarLL;
    private FrameLayout mUserWifiFl;
    private LectureDetailFragment mDetailFragment;
    private LectureCommentFragment mCommentFragment;
    private RelativeLayout mOperationRl;
    private RecordInfoResult mRecordInfo;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private Drawable drawable;
    private MultiplePopupWindow mMultiplePopupWindow;
    private TextView mMultipleHintTv;
    private FadeInTextView mHintContentTv;
    private TextView mTipsTv;
    private SynchronizePlay synPlay;
    private boolean isFromCache;
    /**
     * Server sources, followed by locally built track entries of type 111.
     */
    private List<LectureSource> mSourceList;
    private String mSavePath;
    private TextView mFavoriteTv;
    private TextView mGiveTv;
    private TextView mLikeNumTv;
    private TextView mJoinNumTv;
    private LinearLayout mRollLl;
    private JSONArray jsonArray;
    /**
     * Latest learning point in ms
     */
    private int mLearningTime;
    private float mDurationRule;
    private JSONObject mQuizJson;
    private boolean isLoadLectureInfo;
    /**
     * Whether the lecture comes with tracks
     */
    private boolean mSelfLearningIncludeTrack;
    private boolean mJumpStudy;
    /**
     * Roll call frequency
     */
    private int mRollFreq;
    /**
     * Roll call type
     */
    private int mRollType;
    private boolean mForegroundLearning;
    /**
     * Maximum learning point overall
     */
    private int mMaxLearningTime;
    private int mActTimes;
    /**
     * Commodity ID
     */
    private long mGoodsId;
    /**
     * Lecture price
     */
    private double mPrice;
    /**
     * Promotional price
     */
    private double mPromotionPrice;
    /**
     * 1 when the user has joined the circle, 0 otherwise
     */
    private int mJoinCircleFlag;
    /**
     * Whether it is my lecture
     */
    private boolean isMyLecture;
    private boolean mFavoriteFlag;
    private LinearLayout mFriendlyHintLl;
    private int mLikeFlag;
    private CountDownTimer mCountDownTimer;
    private int mPraiseNum;
    /**
     * Lecture ID
     */
    private String mLectureId;
    /**
     * Single Live Broadcast ID
     */
    private String mCurLiveId;
    /**
     * Circle ID
     */
    private int mCircleId;
    /**
     * Null when not sent by the server; 0 shows the missed-rollback tip.
     */
    private Integer mRollBack;
    /**
     * Background music audio ID
     */
    private int mAudioId;
    /**
     * volume
     */
    private int mVolume;
    /**
     * Has the background music been checked
     */
    private boolean isCheckBgMusicPlay;
    private boolean mManageType;
    private int mPublicFlag;
    private int mSearchFlag;
    private Integer mSpeedup;

    /**
     * Merges two log entries in place: the merged log replaces the entry at remainIndex, then the
     * entry at removeIndex is dropped. The set runs before the remove so that remainIndex still
     * points at the intended entry; if removeIndex is lower, the merged entry ends up one index
     * lower. The returned list is the same object that was passed in.
     */
    private List<LearningLog> getMergeLogs(int remainIndex, int removeIndex, List<LearningLog> logs, LearningLog
            learningLog) {
        logs.set(remainIndex, learningLog);
        logs.remove(removeIndex);
        return logs;
    }

    /**
     * Span between the "time" of the first and last entries, assuming they are in time order, e.g.
     * 1000 and 61000 give 60000. Returns 0 for a null or empty array, a single entry, or a JSON
     * error, and wraps on int overflow.
     */
    private int getLectureTotalTime() {
        if (jsonArray == null) {
            return 0;
        }
        Long totalTime = (long) 0;
        try {
            int length = jsonArray.length();
            if (length <= 0) {
                return 0;
            }
            JSONObject startObject = jsonArray.getJSONObject(0);
            Long startTime = startObject.getLong("time");
            JSONObject endObject = jsonArray.getJSONObject(length - 1);
            totalTime = endObject.getLong("time") - startTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalTime.intValue();
    }

    private int mIdentityCheckFlag;
    private String mUserName;
    private String mJobName;
    private String mTagName;

    /**
     * Falls back to the nick name when the real name is null or empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * Sends only the access token; a network error shows the generic network toast.
     */
    private void getMyFaceArchive() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest faceRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .GET_MY_FACE_ARCHIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<FaceBean>() {
            @Override
            public void onResponse(ObjectResult<FaceBean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    result.getData();
                }
            }
        }, FaceBean.class, params);
        addShortRequest(faceRequest);
    }

    /**
     * Returns null for a null or empty list and the same list for one entry. Otherwise it merges
     * passes until a pass leaves the size unchanged, e.g. 5 → 3 → 2 → 2 stops after the size stays
     * at 2.
     */
    private List<LearningLog> getNewLogs(List<LearningLog> learningLogs) {
        if (learningLogs == null || learningLogs.size() == 0) {
            return null;
        } else if (learningLogs.size() == 1) {
            return learningLogs;
        }
        // This aliases the caller's list rather than copying it.
        List<LearningLog> nerLogs = learningLogs;
        List<LearningLog> oldLogs = editLearningLogs(nerLogs);
        // merge repeatedly until the list no longer shrinks
        while (oldLogs.size() != editLearningLogs(oldLogs).size()) {
            oldLogs = editLearningLogs(oldLogs);
        }
        Log.d("xxx", "list:" + oldLogs.toString());
        return oldLogs;
    }

    /**
     * resultCode 0 quits self-study before the success check is read. Any other code stores the
     * data even when parsing failed, but the UI is only filled on success with non-null data.
     */
    private void getRecordInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("quizFlag", "1");
        params.put("checkflag", "1");
        params.put("supportFace", "1");
        StringJsonObjectRequest recordRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .RECORD_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showLongPeriodToast(mContext, getString(R.string.get_lecture_info_fail));
            }
        }, new StringJsonObjectRequest.Listener<RecordInfoResult>() {
            @Override
            public void onResponse(ObjectResult<RecordInfoResult> result) {
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                if (result.getResultCode() == 0) {
                    setQuitSelfStudy();
                } else {
                    mRecordInfo = result.getData();
                    if (isSuccess) {
                        if (result.getData() == null) {
                            ToastUtil.showToast(mContext, R.string.fanhui_null);
                            return;
                        } else {
                            mAudioId = mRecordInfo.getAudioId();
                            // A volume of 0 from the server falls back to 50.
                            if (mRecordInfo.getVolume() == 0) {
                                mVolume = 50;
                            } else {
                                mVolume = mRecordInfo.getVolume();
                            }
                            if (mAudioId > 0) {
                                checkBgMusicDownload();
                            } else {
                                // With no background audio there is nothing to download, so the
                                // music check counts as done.
                                isCheckBgMusicPlay = true;
                            }
                        }
                        // Only set once data is present; the null-data branch returns before
                        // reaching this.
                        isLoadLectureInfo = true;
                        if (result.getData().isCenter()) {// center the roll call layout
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px
                                    (mContext, 120), DisplayUtil.dip2px(mContext,
                                    128));
                            layoutParams.gravity = Gravity.CENTER;
                            mRollLl.setLayoutParams(layoutParams);
                        }

                        mDetailFragment.setRecordInfo(result.getData());
                        mDetailFragment.setPlayerBar(mPlayerBar);
                        mDurationRule = result.getData().getDurationRule();
                        mPlayerBar.setDurationRule(mDurationRule);
                        mCircleList = result.getData().getCircleList();
                        // latestPoint is multiplied by 1000 to give milliseconds, e.g. 90 becomes
                        // 90000.
                        mLearningTime = result.getData().getLatestPoint() * 1000;
                        mPlayerBar.setProgress(mLearningTime);
                        mPublicFlag = result.getData().getPublicFlag();
                        mSearchFlag = result.getData().getSearchFlag();
                        mIdentityCheckFlag = result.getData().getLecture().getIdentityCheckFlag();
                        mUserName = result.getData().getLecture().getUsername();
                        mJobName = result.getData().getLecture().getJobname();
                        mTagName = result.getData().getLecture().getTagname();
                        mFavoriteFlag = result.getData().isFavoriteflag();
                        mLikeFlag = result.getData().getLikeFlag();
                        mPraiseNum = result.getData().getLecture().getPraisepoint();
                        mJoinNumTv.setText(String.valueOf(result.getData().getLecture().getJoinnum()));
                        mManageType = result.getData().isManageType();
                        mJumpStudy = result.getData().isJumpStudy();
                        mRollFreq = result.getData().getRollFreq();
                        mRollType = result.getData().getRollType();
                        mForegroundLearning = result.getData().isForegroundLearning();
                        // The long maximum learning time is narrowed to int and wraps if it
                        // exceeds Integer.MAX_VALUE.
                        mMaxLearningTime = Long.valueOf(result.getData().getMaxLearningTime()).intValue();
                        mActTimes = result.getData().getActTimes();
                        mGoodsId = result.getData().getLecture().getGoodsId();
                        mPrice = result.getData().getLecture().getPrice();
                        mPromotionPrice = result.getData().getLecture().getPromotionPrice();
                        mSpeedup = result.getData().getSpeedup();
                        mRollBack = result.getData().getRollBack();
                        // The null check comes first so that auto-unboxing a missing rollBack
                        // value cannot throw.
                        if (mRollBack != null && mRollBack == 0) {
                            mTipsTv.setText(getString(R.string.miss_rollback));
                        }
                        if (mGoodsId > 0) {
                            mGiveTv.setVisibility(View.VISIBLE);
                        }
                        if (mFavoriteFlag) {
                            drawable = getResources().getDrawable(R.drawable.self_favorite);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                        }
                        // setCompoundDrawables draws with the drawable's own bounds, so they must
                        // be set before the call.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mFavoriteTv.setCompoundDrawables(null, drawable, null, null);
                        if (mLikeFlag == 0) {
                            drawable = getResources().getDrawable(R.drawable.self_cancel_like_num);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.self_like_num);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                        mLikeNumTv.setText(String.valueOf(mPraiseNum));
                        String script = result.getData().getScript();
                        if (script != null && !script.isEmpty()) {
                            checkAndDownloadScript(script);
                        }
                        String learningBlock = result.getData().getLearningBlock();
                        if (!TextUtils.isEmpty(learningBlock)) {
                            setLearningLogs(learningBlock);
                        }

                        if (result.getData().getTracks() != null && result.getData().getTracks().size() != 0) {
                            // Every track shares id -2000 and one folder under mSavePath. The loop
                            // runs from last to first, and order is tag - i, so with three tracks
                            // they get orders -2002, -2001, -2000.
                            int tag = -2000;
                            List<String> mTracks = result.getData().getTracks();
                            for (int i = mTracks.size() - 1; i >= 0; i--) {
                                String fileUrl = mTracks.get(i);
                                String fileName;
                                // Blank URLs and URLs lacking a "/" or a "." are skipped and add
                                // nothing to the source list.
                                if (fileUrl != null && !fileUrl.trim().equals("")) {
                                    if (fileUrl.contains("/") && fileUrl.contains(".")) {
                                        fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                                String filePath = mSavePath + String.valueOf(tag) + File.separator + fileName;
                                LectureSource item = new LectureSource();
                                item.setId(tag);
                                item.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                item.setPage(1);
                                item.setOrder(tag - i);
                                // Only the first track carries the reported track size; the others
                                // get 0.
                                if (i == 0) {
                                    item.setSize(result.getData().getTrackSize());
                                } else {
                                    item.setSize(0);
                                }
                                item.setPublishurl(fileUrl);
                                item.setSourceurl(fileUrl);
                                // The name is the text between the last "/" and the last ".", e.g.
                                // "a/b/song.mp3" gives "song".
                                item.setName(fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.lastIndexOf
                                        (".")));
                                item.setType(111);// type 111 marks a track
                                mSourceList.add(item);

                                // retry once if adding the track fails
                                if (!addTrackToArray(fileName, filePath, mTracks.size(), fileUrl)) {
                                    addTrackToArray(fileName, filePath, mTracks.size(), fileUrl);
                                }
                                // This is only set when at least one URL passes the checks. If
                                // every URL is skipped, the flag keeps its previous value.
                                mSelfLearningIncludeTrack = true;
                            }
                        } else {
                            mSelfLearningIncludeTrack = false;
                        }
                        resetTrackArrary();
                        // joined by join flag 1 or 2, by goods or by trade
                        if (result.getData().getJoinFlagEX() == 1 || result.getData().getJoinFlagEX() == 2 || result
                                .getData().getGoodsId() > 0 || result.getData().getLecture().getIsTrade()) {
                            mJoinCircleFlag = 1;
                        } else {
                            mJoinCircleFlag = 0;
                        }
                        // isMyLecture is never reset to false here, and the owner is always
                        // treated as joined.
                        if (mLoginUser.getUserId().equals(String.valueOf(result.getData().getLecture().getUserId()))) {
                            isMyLecture = true;
                        }
                        if (isMyLecture) {
                            mJoinCircleFlag = 1;
                            mOperationRl.setVisibility(View.VISIBLE);
                        }

                        mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);

                        if (mJoinCircleFlag == 0) {// not joined: show the join bar
                            showJoinCircleBar(true);
                        } else {
                            if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)
                                    && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                                SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                                mFriendlyHintLl.setVisibility(View.VISIBLE);
                                mCountDownTimer.start();
                                mHintContentTv.startFadeInAnimation();
                            }
                            mOperationRl.setVisibility(View.VISIBLE);
                            // Sources are only handed to the player for joined users. By this
                            // point the list holds the server sources followed by any tracks added
                            // above.
                            synPlay.prepareSourceList(mSourceList);
                            showJoinCircleBar(false);
                            // network type 1 is wifi
                            if (!isFromCache && SystemUtil.getNetworkType(SelfLearningActivity.this) !=
                                    1 && !SPUtils.get("is_allow_use_mobile_network",
                                    false)) {
                                mUserWifiFl.setVisibility(View.VISIBLE);
                            }
                        }

                        // Quiz list
                        try {
                            if (!TextUtils.isEmpty(result.getData().getTakeQuizList())) {
                                // A malformed quiz list leaves the previous mQuizJson in place.
                                mQuizJson = new JSONObject(result.getData().getTakeQuizList());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, RecordInfoResult.class, params);
        addDefaultRequest(recordRequest);
    }

    /**
     * Record info is requested only after sources arrive. Clearing first means tracks appended by
     * getRecordInfo on an earlier load are dropped before being added again. A null data list
     * keeps the old sources and skips the record request.
     */
    private void getSource() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest sourceRequest = new StringJsonArrayRequest
                <>(MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showLongPeriodToast(mContext, getString(R.string.get_lecture_source_fail));
            }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> arrayResult) {
                if (Result.defaultParser(SelfLearningActivity.this, arrayResult, true)) {
                    if (arrayResult.getData() != null) {
                        mSourceList.clear();
                        mSourceList.addAll(arrayResult.getData());
                        getRecordInfo();
                    }
                }
            }
        }, LectureSource.class, params);
        addDefaultRequest(sourceRequest);
    }

    /**
     * Each view is only animated out when it is not already GONE, so repeated calls do not replay
     * the animation. The popup is hidden every time.
     */
    private void hideTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
        if (mMultipleHintTv.getVisibility() != View.GONE) {
            mMultipleHintTv.setVisibility(View.GONE);
        }
        mMultiplePopupWindow.hideWindow();
    }

}
