/*
 * Shows the current user's cached lectures and keeps each row's download state in step with a
 * bound DownloadSourceService. Progress broadcasts tell the activity which lecture the service is
 * working on. On each switch it writes the previous lecture back as waiting or finished, marks the
 * new one as being cached, reloads the list from CacheLectureDao ordered by type, and starts a
 * one-second Handler poll that redraws that row until it reaches 100. The receiver, the poll and
 * the click handlers share mCacheLectures (the adapter's backing list) and the tracked id
 * mDownloadLiveId, where 0 means nothing is tracked. Deleting rows or tapping a waiting lecture
 * hands the next lecture to the service.
 */
package com.zalmeren.eClass.ui.me;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.NetWorkObservable;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.CacheLectureAdapter;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CacheListActivity extends BaseActivity implements View.OnClickListener, CacheLectureAdapter.CacheLectureAdapterListener, NetWorkObservable.NetWorkObserver {

    private ListView mCacheLv;
    private LinearLayout mRightDeleteLl, mDeleteLl, mNoWifiHintLl;
    private CacheLectureAdapter mCacheLectureAdapter;
    private List<CacheLecture> mCacheLectures;
    private ImageView mRightDeleteIv;
    private TextView mSelectAllTv;
    private boolean mIsSelectAll = false;
    private Button mGoOnCacheBtn;
    /**
     * Live id of the lecture the poll is following. It is 0 when none is tracked, so the receiver
     * treats the next progress broadcast as a switch.
     */
    private int mDownloadLiveId = 0;
    private DownloadSourceService mDownloadService;
    /**
     * Holds what bindService returned, so binding happens once and unbinding is only tried after a
     * successful bind.
     */
    private boolean mDownloadServiceBind = false;
    /**
     * isWifi stays true until the user agrees to cache without Wi-Fi, after which opening a
     * waiting lecture skips the network check. isFirstLoad makes the first progress broadcast
     * rerun initValue once.
     */
    private boolean isWifi = true, isFirstLoad = true;
    /**
     * Handles three actions: download progress (a switch of the active lecture), an automatic stop
     * when Wi-Fi is lost, and Wi-Fi returning.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_PROGRESS)) {
                int liveId = intent.getIntExtra("liveId", 0);
                // After setCurrentRes asks for a specific lecture, broadcasts about any other
                // lecture are dropped until one for the requested id arrives. That arrival clears
                // the filter.
                if (mNewStartResLiveId != 0) {
                    if (mNewStartResLiveId != liveId) {
                        return;
                    }
                }

                mNewStartResLiveId = 0;
                // Service values may have changed since the bind-time initValue ran, so the first
                // broadcast refreshes every unfinished row once.
                if (isFirstLoad) {
                    initValue();
                    isFirstLoad = false;
                }

                // Repeated broadcasts for the lecture already tracked are left to the Handler
                // poll. Without the service there is no progress to read.
                if (mDownloadLiveId == liveId || mDownloadService == null) {
                    return;
                }
                isDownloading = true;
                // Stop polling the previous lecture before tracking switches to the new one, so
                // two polls never run at once.
                clearResDownloadCheckMsg();
                // Write the previous lecture back: finished at 100 or more, otherwise waiting with
                // its last percent. Then repaint its row grey.
                if (mDownloadLiveId != 0) {
                    int percent = mDownloadService.getLectureDownloadProgress(mDownloadLiveId);
                    long lectureSize = mDownloadService.getLectureSourceSize(mDownloadLiveId);
                    List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(),
                            String.valueOf(mDownloadLiveId));
                    if (cacheLectures != null && cacheLectures.size() > 0) {
                        CacheLecture cacheLecture = cacheLectures.get(0);
                        if (percent >= 100) {
                            Log.i("aaa", "percent=100==" + liveId);
                            isDownloading = false;
                            cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
                        } else {
                            cacheLecture.setProgress(percent);
                            cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
                        }
                        CacheLectureDao.getInstance().save(cacheLecture);
                    }
                    int lastPosition = getPositionByLiveId(String.valueOf(mDownloadLiveId));
                    // The previous lecture is no longer listed (for example, deleted). Tracking
                    // resets to 0 and the method returns before the new lecture is marked, so the
                    // next broadcast for it is handled as a fresh switch.
                    if (lastPosition == -1) {
                        mDownloadLiveId = 0;
                        mCacheLectures.clear();
                        mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
                        mCacheLectureAdapter.notifyDataSetChanged();
                        return;
                    }
                    View view = getViewByPosition(lastPosition, mCacheLv);
                    LinearLayout downloadLl = (LinearLayout) view.findViewById(R.id.ll_downLoad_data);
                    ProgressBar downloadProgress = (ProgressBar) view.findViewById(R.id.pb_download_source);
                    TextView percentageTv = (TextView) view.findViewById(R.id.tv_percentage);
                    TextView tvLectureSize = (TextView) view.findViewById(R.id.tv_lecture_size);
                    downloadProgress.setProgress(percent);
                    downloadProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_gray_bg));
                    // The done part is percent * size / 100. For example, 40 and 50,000,000 give
                    // 20,000,000. The int is promoted to long, so the product does not overflow
                    // int.
                    percentageTv.setText(StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/" + StringUtils.FormetFileSizeToMb(lectureSize));
                    percentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                    if (percent >= 100) {
                        downloadLl.setVisibility(View.GONE);
                        tvLectureSize.setVisibility(View.VISIBLE);
                    } else {
                        downloadProgress.setProgress(percent);
                    }
                }
                // The new lecture is stored as being cached, with its size and a done/total text,
                // before the list is reloaded.
                final int pro = mDownloadService.getLectureDownloadProgress(liveId);
                final long lectureSize = mDownloadService.getLectureSourceSize(liveId);
                List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(),
                        String.valueOf(liveId));
                if (cacheLectures != null && cacheLectures.size() > 0) {
                    CacheLecture cacheLecture = cacheLectures.get(0);
                    cacheLecture.setType(CacheLecture.TYPE_CACHE_BEING);
                    cacheLecture.setProgress(pro);
                    cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(lectureSize));
                    cacheLecture.setPercentage(StringUtils.FormetFileSizeToMb(pro * lectureSize / 100) + "/"
                            + StringUtils.FormetFileSizeToMb(lectureSize));
                    CacheLectureDao.getInstance().save(cacheLecture);
                }

                // The reload comes first so that the poll's position lookup sees the new order.
                // mDownloadLiveId is set last, after the previous-lecture branch has used the old
                // value.
                mCacheLectures.clear();
                mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
                mCacheLectureAdapter.notifyDataSetChanged();
                sendResDownloadCheckMsg(liveId);
                mDownloadLiveId = liveId;
            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
                mNoWifiHintLl.setVisibility(View.VISIBLE);
                if (isWifi && isDownloading) {
                    changeStateAndView(mDownloadLiveId);
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)) {
                if (mNoWifiHintLl.getVisibility() == View.VISIBLE) {
                    mNoWifiHintLl.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Freezes the row of liveId in the paused (grey) style and persists its state. At 100 or more
     * it becomes finished and the list is reloaded. Otherwise it becomes waiting with its percent.
     * In both cases tracking and polling stop.
     */
    private void changeStateAndView(int liveId) {
        final int position = getPositionByLiveId(String.valueOf(liveId));
        // When the lecture is not listed, the method returns before tracking is reset and before
        // the poll is cleared.
        if (position == -1)
            return;
        View view = getViewByPosition(position, mCacheLv);
        LinearLayout downloadLl = (LinearLayout) view.findViewById(R.id.ll_downLoad_data);
        ProgressBar downloadProgress = (ProgressBar) view.findViewById(R.id.pb_download_source);
        TextView tvLectureSize = (TextView) view.findViewById(R.id.tv_lecture_size);
        TextView percentageTv = (TextView) view.findViewById(R.id.tv_percentage);
        downloadLl.setVisibility(View.VISIBLE);
        tvLectureSize.setVisibility(View.GONE);
        final int percent = mDownloadService.getLectureDownloadProgress(liveId);
        final long lectureSize = mDownloadService.getLectureSourceSize(liveId);
        downloadProgress.setProgress(percent);
        downloadProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_gray_bg));
        String percentage = StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/" + StringUtils.FormetFileSizeToMb(lectureSize);
        percentageTv.setText(percentage);
        percentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
        Log.i("aaa", "percent:" + percent + "===position:" + position);
        if (percent >= 100) {
            isDownloading = false;
            downloadLl.setVisibility(View.GONE);
            tvLectureSize.setVisibility(View.VISIBLE);
            tvLectureSize.setText(StringUtils.FormetFileSizeToMb(lectureSize));
            CacheLecture cacheLecture = mCacheLectures.get(position);
            cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(lectureSize));
            cacheLecture.setProgress(percent);
            cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
            CacheLectureDao.getInstance().save(cacheLecture);
            // Only a change to finished reloads from the database, because the type decides the
            // sort order. A waiting row keeps its position.
            mCacheLectures.clear();
            mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
            mCacheLectureAdapter.notifyDataSetChanged();
        } else {
            CacheLecture cacheLecture = mCacheLectures.get(position);
            cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
            cacheLecture.setPercentage(percentage);
            cacheLecture.setProgress(percent);
            CacheLectureDao.getInstance().save(cacheLecture);
        }
        // Clearing the tracked id lets the next progress broadcast for any lecture count as a
        // switch.
        mDownloadLiveId = 0;
        clearResDownloadCheckMsg();
    }

    /**
     * Polling loop for the tracked lecture. Message 1007 carries its live id and re-posts itself
     * every second until the lecture reaches 100, leaves the list, or the messages are cleared.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // periodic progress check for the lecture currently downloading
            if (msg.what == 1007) {
                // msg.obj holds the Integer boxed by sendResDownloadCheckMsg and is unboxed here.
                final int liveId = (int) msg.obj;
                if (mDownloadService != null) {
                    final int position = getPositionByLiveId(String.valueOf(liveId));
                    Log.i("aaa", "mHandlerposition:" + position);
                    // Returning here posts no new message, so polling ends when the lecture is not
                    // in the list. It also ends when the service is null.
                    if (position == -1)
                        return;
                    View view = getViewByPosition(position, mCacheLv);
                    LinearLayout downloadLl = (LinearLayout) view.findViewById(R.id.ll_downLoad_data);
                    ProgressBar downloadProgress = (ProgressBar) view.findViewById(R.id.pb_download_source);
                    TextView tvLectureSize = (TextView) view.findViewById(R.id.tv_lecture_size);
                    TextView percentageTv = (TextView) view.findViewById(R.id.tv_percentage);
                    downloadLl.setVisibility(View.VISIBLE);
                    tvLectureSize.setVisibility(View.GONE);
                    final int percent = mDownloadService.getLectureDownloadProgress(liveId);
                    final long lectureSize = mDownloadService.getLectureSourceSize(liveId);
                    downloadProgress.setProgress(percent);
                    // The active row uses the green drawable and colour. Paused rows elsewhere use
                    // the grey ones.
                    downloadProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_bg));

                    String percentage = StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/" + StringUtils.FormetFileSizeToMb(lectureSize);
                    percentageTv.setText(percentage);
                    percentageTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    Log.i("aaa", "percent:" + percent + "===position:" + position);
                    // Completion marks the row finished, stops tracking, reloads the sorted list
                    // and drops any pending check.
                    if (percent >= 100) {
                        isDownloading = false;
                        downloadLl.setVisibility(View.GONE);
                        tvLectureSize.setVisibility(View.VISIBLE);
                        tvLectureSize.setText(StringUtils.FormetFileSizeToMb(lectureSize));
                        CacheLecture cacheLecture = mCacheLectures.get(position);
                        cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(lectureSize));
                        cacheLecture.setProgress(percent);
                        cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
                        mDownloadLiveId = 0;
                        CacheLectureDao.getInstance().save(cacheLecture);
                        mCacheLectures.clear();
                        mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
                        mCacheLectureAdapter.notifyDataSetChanged();
                        clearResDownloadCheckMsg();
                    } else {
                        CacheLecture cacheLecture = mCacheLectures.get(position);
                        cacheLecture.setType(CacheLecture.TYPE_CACHE_BEING);
                        cacheLecture.setPercentage(percentage);
                        cacheLecture.setProgress(percent);
                        CacheLectureDao.getInstance().save(cacheLecture);
                        // Not yet done: store the progress as being cached and check again in one
                        // second.
                        sendResDownloadCheckMsg(liveId);
                    }
                }
            }
        }
    };

    private void bindResDownloadService() {
        // The flag prevents a second bind when this is called again.
        if (!mDownloadServiceBind) {
            Intent bindIntent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(bindIntent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Removes every pending 1007 check, which stops the poll.
     */
    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(1007)) {
            mHandler.removeMessages(1007);
        }
    }

    /**
     * Linear scan comparing string live ids. Returns the first matching index, or -1 for an empty
     * list or no match.
     */
    private int getPositionByLiveId(String liveId) {
        if (mCacheLectures.size() > 0) {
            for (int i = 0; i < mCacheLectures.size(); i++) {
                if (mCacheLectures.get(i).getLiveId().equals(liveId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Set when a progress broadcast switches to a new lecture. Cleared when a lecture reaches 100.
     * Read by the auto-stop branch.
     */
    private boolean isDownloading = false;

    /**
     * Rebuilds the state of every unfinished lecture of the user from the service's progress and
     * size, persists them, decides whether to show the no-Wi-Fi hint, and reloads the list. It
     * does nothing when the user has no cached lectures.
     */
    private void initValue() {
        List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByUserId(mLoginUser.getUserId());
        if (cacheLectures != null && cacheLectures.size() > 0) {
            for (int i = 0; i < cacheLectures.size(); i++) {
                // With no service connected, no lecture is updated or saved, but the hint check
                // and the reload below still run.
                if (mDownloadService != null) {
                    final CacheLecture cacheLecture = cacheLectures.get(i);
                    if (cacheLecture.getType() != CacheLecture.TYPE_CACHE_FINISH) {
                        // The stored live id string is parsed as an int for the service. A
                        // non-numeric id throws NumberFormatException.
                        final int percent = mDownloadService.getLectureDownloadProgress(Integer.valueOf(cacheLectures.get(i).getLiveId()));
                        final long lectureSize = mDownloadService.getLectureSourceSize(Integer.valueOf(cacheLectures.get(i).getLiveId()));
                        // A size of 0 gets fixed zero texts instead of the formatted done/total
                        // string.
                        if (lectureSize == 0) {
                            cacheLecture.setLectureSize("0.0M");
                            cacheLecture.setPercentage("0.0M/0.0M");
                        } else {
                            cacheLecture.setLectureSize(StringUtils.FormetFileSizeToMb(lectureSize));
                            cacheLecture.setPercentage(StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/"
                                    + StringUtils.FormetFileSizeToMb(lectureSize));
                        }
                        Log.i("aaa", "percent:" + percent + "---lectureName" + cacheLectures.get(i).getName()
                                + "---lectureSize:" + lectureSize
                                + "---Percentage:" + StringUtils.FormetFileSizeToMb(percent * lectureSize / 100) + "/"
                                + StringUtils.FormetFileSizeToMb(lectureSize));
                        // Progress below 100 is stored as waiting, not being cached. The progress
                        // broadcast later promotes the active lecture to being cached.
                        if (percent >= 100) {
                            cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
                        } else {
                            cacheLecture.setType(CacheLecture.TYPE_CACHE_WAIT);
                            cacheLecture.setProgress(percent);
                        }
                    }
                    CacheLectureDao.getInstance().save(cacheLecture);
                }
            }
            // The hint is shown only when the stored exit state is stopped or no-Wi-Fi and at
            // least one lecture is still being cached or waiting. An unset value reads as 0.
            if (SPUtils.get(SPUtils.KEY_EXIT_DOWNLOAD_STATE, 0) == DownloadSourceService.THREAD_STATE_STOPPED || SPUtils.get(SPUtils.KEY_EXIT_DOWNLOAD_STATE, 0) == DownloadSourceService.THREAD_STATE_NO_WIFI) {
                List<CacheLecture> cacheLecture = CacheLectureDao.getInstance().queryByTypeBeingOrWait(mLoginUser.getUserId());
                if (cacheLecture != null && cacheLecture.size() > 0)
                    mNoWifiHintLl.setVisibility(View.VISIBLE);
            }

            if (mCacheLectures.size() > 0)
                mCacheLectures.clear();
            mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
            mCacheLectureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * initValue runs as soon as the service is available, because row state depends on the
     * service's progress and size. Callers check mDownloadService for null to cover the time
     * before connect and after disconnect.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadSourceService.SourceServiceBinder binder = (DownloadSourceService.SourceServiceBinder) service;
            mDownloadService = binder.getService();
            // Turns the service's reminder on for this screen. The continue-caching dialog turns
            // it off.
            mDownloadService.setNeedRemind(true);
            initValue();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }
    };

    /**
     * Finds the action bar, the delete bar, the no-Wi-Fi hint and the list. It wires every
     * clickable view to onClick.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(getString(R.string.cache_list));
        mRightDeleteLl = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mRightDeleteLl.setVisibility(View.VISIBLE);
        mRightDeleteLl.setOnClickListener(this);
        mRightDeleteIv = (ImageView) findViewById(R.id.iv_actionbar_find_circle);
        mRightDeleteIv.setBackgroundResource(R.drawable.cloud_delete);

        mDeleteLl = (LinearLayout) findViewById(R.id.ll_delete_all);
        mNoWifiHintLl = (LinearLayout) findViewById(R.id.ll_cache_no_wifi_hint);
        mGoOnCacheBtn = (Button) findViewById(R.id.btn_cache_go_on);
        mGoOnCacheBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mSelectAllTv = (TextView) findViewById(R.id.tv_select_all);
        mSelectAllTv.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        mCacheLv = (ListView) findViewById(R.id.lv_cache_list);
        mCacheLectures = new ArrayList<>();
        // The adapter is built over mCacheLectures. The rest of the class refills this same list
        // in place and then calls notifyDataSetChanged.
        mCacheLectureAdapter = new CacheLectureAdapter(mContext, mCacheLectures);
        mCacheLectureAdapter.setCacheLectureAdapterListener(this);
        mCacheLv.setAdapter(mCacheLectureAdapter);
    }

    /**
     * Returns the on-screen row for pos when it is visible. Otherwise it asks the adapter for a
     * new view with no recycled view. Changes to that view do not reach the screen, so off-screen
     * rows rely on the saved CacheLecture and a later notifyDataSetChanged.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // For example, with first visible 3 and 5 children, rows 3 to 7 are visible, and pos 5
        // maps to child index 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                // Toggles the adapter's delete mode and shows the bottom delete bar only while
                // that mode is on.
                mCacheLectureAdapter.setmIsDelete();
                mCacheLectureAdapter.notifyDataSetChanged();
                if (mCacheLectureAdapter.getmIsDelete()) {
                    mDeleteLl.setVisibility(View.VISIBLE);
                } else {
                    mDeleteLl.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_delete:
                // Deletes every selected lecture. It collects their ids for the service, removes
                // files and source rows when no other cache record uses that live id, deletes this
                // user's record, and finally hands the next waiting lecture to the service.
                List<Integer> mIntelligence = new ArrayList<>();
                int size = mCacheLectures.size();
                for (int i = 0; i < size; i++) {
                    if (mCacheLectures.get(i).isSelect()) {
                        // Deleting the tracked lecture resets tracking and raises a flag so the
                        // pending poll is cleared after the loop.
                        if (mDownloadLiveId == Integer.valueOf(mCacheLectures.get(i).getLiveId())) {
                            mDownloadLiveId = 0;
                            isHasDownloading = true;
                        }
                        mIntelligence.add(Integer.valueOf(mCacheLectures.get(i).getLiveId()));
                        List<CacheLecture> lectureCourses = CacheLectureDao.getInstance().queryOnlyByLiveId(mCacheLectures.get(i).getLiveId());
                        // queryOnlyByLiveId is not limited to this user. Exactly one record means
                        // this user's is the last, so the saved folder and source rows can go.
                        if (lectureCourses != null && lectureCourses.size() == 1) {
                            FileUtil.delFolder(mCacheLectures.get(i).getSavefile());
                            LectureSourceDao.getInstance().deleteSourceByLiveId(mCacheLectures.get(i).getLiveId());
                        }
                        CacheLectureDao.getInstance().deleteByLiveId(mLoginUser.getUserId(), mCacheLectures.get(i).getLiveId());
                        // After a removal, later items shift down, so i and size step back. For
                        // example, with [A,B,C] and A and B selected, A is removed, i returns to
                        // 0, and B, now at index 0, is checked next.
                        mCacheLectures.remove(i);
                        i--;
                        size--;
                    }
                }

                if (isHasDownloading) {
                    clearResDownloadCheckMsg();
                    isHasDownloading = false;
                }
                if (mDownloadService != null) {
                    mDownloadService.clearCachedData(mLoginUser.getUserId(), mIntelligence);
                }
                // After deleting, the first waiting lecture from the database is passed to the
                // service, or the hint is hidden if none is waiting.
                startNewResourceDownload();
                mCacheLectureAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_select_all:
                // The label shows the opposite of the new state: after selecting everything it
                // offers to cancel.
                if (mIsSelectAll)
                    mSelectAllTv.setText(getString(R.string.select_all));
                else
                    mSelectAllTv.setText(getString(R.string.cancel_select_all));
                mIsSelectAll = !mIsSelectAll;
                for (int i = 0; i < mCacheLectures.size(); i++) {
                    mCacheLectures.get(i).setSelect(mIsSelectAll);
                }
                mCacheLectureAdapter.notifyDataSetChanged();
                break;
            // Asks for confirmation before caching without Wi-Fi. On OK it records the opt-in,
            // turns off the service reminder, restarts the worker thread and hides the hint.
            case R.id.btn_cache_go_on:
                PointDialog pointDialog = new PointDialog(this);
                pointDialog.setContent(getString(R.string.cache_hint));
                pointDialog.setContentTextSize(13);
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onOkClick() {
                        isWifi = false;
                        if (mDownloadService != null) {
                            mDownloadService.setNeedRemind(false);
                            mDownloadService.startWorkThread();
                        }
                        mNoWifiHintLl.setVisibility(View.GONE);
                    }
                });
                pointDialog.showDialog();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_list);
        // Binding is requested before initView, but the connection callback is delivered on the
        // main thread after onCreate returns, so the views exist when initValue runs.
        bindResDownloadService();
        initView();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Constants.RESOURCE_DOWNLOAD_PROGRESS);
        intentFilter1.addAction(Constants.DOWNLOAD_AUTO_STOP);
        intentFilter1.addAction(Constants.DOWNLOAD_WIFI_START);
        registerReceiver(broadcastReceiver, intentFilter1);
        MyApplication.getInstance().registerNetWorkObserver(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        unbindResDownloadService();
        // Pending 1007 messages would otherwise run after destroy and touch the list views.
        clearResDownloadCheckMsg();
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        super.onDestroy();
    }

    private void unbindResDownloadService() {
        // Unbinding is skipped when the bind failed.
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    @Override
    public void onOpenLecture(int position) {
        Log.i("aaa", "position:" + position);
        final CacheLecture cacheLecture = mCacheLectures.get(position);
        if (cacheLecture.getType() == CacheLecture.TYPE_CACHE_FINISH) {
            Intent intent = new Intent(CacheListActivity.this, SelfLearningActivity.class);
            intent.putExtra("lectureId", cacheLecture.getLectureId());
            intent.putExtra("liveId", cacheLecture.getLiveId());
            intent.putExtra("lectureTitle", cacheLecture.getName());
            intent.putExtra("lectureDesc", cacheLecture.getDescription());
            intent.putExtra("lectureCoverUrl", cacheLecture.getCoverurl());
            intent.putExtra("circleId", cacheLecture.getCircleId());
            // The flag tells the study screen the lecture comes from the cache.
            intent.putExtra("isFromCache", true);
            startActivity(intent);
        } else if (cacheLecture.getType() == CacheLecture.TYPE_CACHE_WAIT) {
            if (!isWifi) {
                setCurrentRes(cacheLecture.getLiveId());
            } else {
                // Caching goes ahead when SystemUtil.getNetworkType returns 1 or the preference
                // allowing mobile network is true. Otherwise the user must confirm first.
                if ((SystemUtil.getNetworkType(CacheListActivity.this) == 1 || SPUtils.get("is_allow_use_mobile_network", false))) {
                    isWifi = true;
                    setCurrentRes(cacheLecture.getLiveId());
                } else {
                    PointDialog pointDialog = new PointDialog(this);
                    pointDialog.setContent(getString(R.string.cache_hint));
                    pointDialog.setContentTextSize(13);
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onOkClick() {
                            // Confirming records the opt-in, so later taps on waiting lectures
                            // skip this dialog.
                            isWifi = false;
                            if (mDownloadService != null) {
                                mDownloadService.setNeedRemind(false);
                            }
                            setCurrentRes(cacheLecture.getLiveId());
                            mNoWifiHintLl.setVisibility(View.GONE);
                        }
                    });
                    pointDialog.showDialog();
                }
            }
        } else {
            ToastUtil.showToast(this, "正在缓存中");
        }
    }

    @Override
    public void onDeleteLecture(int position) {

        List<Integer> mIntelligence = new ArrayList<>();
        if (mCacheLectures.get(position) != null)
            mIntelligence.add(Integer.valueOf(mCacheLectures.get(position).getLiveId()));
        if (mDownloadService != null) {
            mDownloadService.clearCachedData(mLoginUser.getUserId(), mIntelligence);
        }
        // Reads the row again before removal, so it must run before
        // mCacheLectures.remove(position).
        if (mDownloadLiveId == Integer.valueOf(mCacheLectures.get(position).getLiveId())) {
            mDownloadLiveId = 0;
            isHasDownloading = true;
        }

        if (isHasDownloading) {
            clearResDownloadCheckMsg();
            isHasDownloading = false;
        }
        List<CacheLecture> lectureCourses = CacheLectureDao.getInstance().queryOnlyByLiveId(mCacheLectures.get(position).getLiveId());
        if (lectureCourses != null && lectureCourses.size() == 1) {
            FileUtil.delFolder(mCacheLectures.get(position).getSavefile());
            LectureSourceDao.getInstance().deleteSourceByLiveId(mCacheLectures.get(position).getLiveId());
        }
        CacheLectureDao.getInstance().deleteByLiveId(mLoginUser.getUserId(), mCacheLectures.get(position).getLiveId());
        // Removal happens after every lookup that uses position.
        mCacheLectures.remove(position);
        startNewResourceDownload();
        mCacheLectureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    @Override
    public void onNetWorkStatusChange(boolean networkStatus) {

    }

    @Override
    public void onNetWorkStatusChangeEx(boolean connected) {
        if (connected) {
            if (mDownloadService != null && mDownloadLiveId != 0)
                mDownloadService.setLectureCurrentRes(mDownloadLiveId, -1, -1);
        }
    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    /**
     * Set only while deleting the tracked lecture, so the poll is cleared once and the flag reset.
     */
    private boolean isHasDownloading = false;

    /**
     * Starts caching one lecture. The receiver filter is set first so progress for other lectures
     * is ignored until this one reports.
     */
    private void setCurrentRes(String liveId) {
        ToastUtil.showToast(CacheListActivity.this, "开始缓存当前讲座资源");
        int id = Integer.valueOf(liveId);
        mNewStartResLiveId = id;
        if (mDownloadService != null) {
            int percent = mDownloadService.getLectureDownloadProgress(id);
            // Already at 100 or more: the lecture is marked finished and the list reloaded. The
            // method returns before any service call, so mNewStartResLiveId stays set.
            if (percent >= 100) {
                List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(),
                        String.valueOf(liveId));
                if (cacheLectures != null && cacheLectures.size() > 0) {
                    CacheLecture cacheLecture = cacheLectures.get(0);
                    cacheLecture.setType(CacheLecture.TYPE_CACHE_FINISH);
                    cacheLecture.setProgress(percent);
                    CacheLectureDao.getInstance().save(cacheLecture);
                }
                mCacheLectures.clear();
                mCacheLectures.addAll(CacheLectureDao.getInstance().queryOrderByType(mLoginUser.getUserId()));
                mCacheLectureAdapter.notifyDataSetChanged();
                return;
            }
        }
        // The worker thread is restarted only when the service reports it stopped or halted for
        // lack of Wi-Fi.
        if (mDownloadService != null && (mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_STOPPED || mDownloadService.getThreadState() == DownloadSourceService.THREAD_STATE_NO_WIFI)) {
            mDownloadService.startWorkThread();
        }
        if (mDownloadService != null)
            mDownloadService.setLectureCurrentRes(Integer.valueOf(liveId), -1, -1);
    }

    private void startNewResourceDownload() {
        // Takes the first waiting lecture in the order queryByType returns and makes it the
        // service's current resource.
        List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByType(mLoginUser.getUserId(), CacheLecture.TYPE_CACHE_WAIT);
        if (cacheLectures != null && cacheLectures.size() > 0 && mDownloadService != null) {
            Log.i("aaa", "startNewResourceDownload===LiveId:" + cacheLectures.get(0).getLiveId());
            mDownloadService.setLectureCurrentRes(Integer.valueOf(cacheLectures.get(0).getLiveId()), -1, -1);
        } else if (mNoWifiHintLl.getVisibility() == View.VISIBLE) {
            mNoWifiHintLl.setVisibility(View.GONE);
        }
    }

    /**
     * Live id requested by setCurrentRes. The receiver ignores progress for other ids until this
     * one arrives; 0 means no filter.
     */
    private int mNewStartResLiveId = 0;

    /**
     * Posts the next poll for liveId one second later. The id is boxed into msg.obj and read back
     * by the Handler.
     */
    private void sendResDownloadCheckMsg(int liveId) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1007;
        msg.obj = liveId;
        mHandler.sendMessageDelayed(msg, 1000);
    }
}
