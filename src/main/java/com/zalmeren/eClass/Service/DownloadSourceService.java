/*
 * Keeps per-lecture download task lists in memory and in the database and drains them with a
 * single worker thread. addDownloadTask expands each source into per-file tasks and picks the
 * lecture to fetch first; the worker takes the next waiting task under mLock, downloads it outside
 * the lock, then marks it done or failed and broadcasts. mLock guards the task maps, the current
 * lecture, resource and page and every task's state; the idle worker waits on it and setCurrent or
 * stopWorkThread wakes it. Workers are started by onCreate, startWorkThread and the return of
 * Wi-Fi.
 */
package com.zalmeren.eClass.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.ResDownloadTask;
import com.zalmeren.eClass.bean.ResourceManager;
import com.zalmeren.eClass.db.dao.ResourceDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads the resources of lectures (audio, video when caching, and the pages of courseware and
 * interactive resources) into Downloads/source/liveId/resId/, one file at a time on a work thread.
 * Each file is one ResDownloadTask row of the lecture's ResourceManager, kept in tbl_res so that
 * unfinished downloads go on after a restart.
 *
 * The state the work thread stops in (3 stopped, 4 no Wi-Fi) is kept under
 * SPUtils.KEY_EXIT_DOWNLOAD_STATE for the cache list.
 *
 * Broadcasts: RESOURCE_DOWNLOAD_ACTION (a file is complete; RES_SUB_PATH is its path under
 * source/), RESOURCE_DOWNLOAD_PROGRESS ("liveId"), DOWNLOAD_AUTO_STOP (stopped for lack of Wi-Fi)
 * and DOWNLOAD_WIFI_START (Wi-Fi is back and the download goes on).
 */
public class DownloadSourceService extends Service {
    private static final String TAG = "DownloadSourceService";

    // 工作线程状态
    public static final int THREAD_STATE_NONE = 0;        // 未启动
    /**
     * The stopped and no-Wi-Fi values are also stored under KEY_EXIT_DOWNLOAD_STATE, so changing a
     * number changes how a stored state is read.
     */
    public static final int THREAD_STATE_RUNNING = 1;     // 正在下载
    public static final int THREAD_STATE_WAITING = 2;     // 没有待下载的资源, 等待新任务
    public static final int THREAD_STATE_STOPPED = 3;     // 已停止 (stopWorkThread)
    public static final int THREAD_STATE_NO_WIFI = 4;     // 非 Wi-Fi 网络下自动停止

    // ResDownloadTask.downloadState
    public static final int DOWNLOAD_STATE_WAIT = 0;
    /**
     * firstWaiting picks only WAIT, so LOADING marks a file the worker has taken and DONE or
     * FAILED keep a file out of the queue.
     */
    public static final int DOWNLOAD_STATE_DONE = 1;
    public static final int DOWNLOAD_STATE_FAILED = 2;   // 本次运行中下载失败, 课程再次设为当前时重试
    public static final int DOWNLOAD_STATE_LOADING = 3;  // 正在下载

    private static final int NOTIFICATION_ID = 1001;
    private static final String NOTIFICATION_CHANNEL = "resource_download";

    /**
     * Bound clients reach this instance through getService; the public task methods take mLock, so
     * they can run while the worker is busy.
     */
    private final SourceServiceBinder mBinder = new SourceServiceBinder();

    public class SourceServiceBinder extends Binder {
        public DownloadSourceService getService() {
            return DownloadSourceService.this;
        }
    }

    // liveId -> 该课程的资源文件任务
    private final Map<Integer, ResourceManager> mLectureTasks = new LinkedHashMap<>();
    /**
     * Lectures the worker skips; only addDownloadTask, setLectureCurrentRes and the two clear
     * methods take a lecture out again.
     */
    private final Set<Integer> mSuspendedLectures = new HashSet<>();
    /**
     * Guards mLectureTasks, mSuspendedLectures, the current lecture, resource and page,
     * mWorkThread, mWorkGeneration and task states; it is also the monitor the idle worker waits
     * on.
     */
    private final Object mLock = new Object();

    // 优先下载的课程及其资源、页
    private int mCurrentLectureId = 0;
    /**
     * -1 means no particular resource or page, so nextTask starts from the lecture's first waiting
     * file; a current lecture id of 0 means none.
     */
    private int mCurrentResId = -1;
    private int mCurrentPage = -1;

    /**
     * Read only by buildTasks, so a change affects tasks built afterwards, not those already
     * listed.
     */
    private boolean mDownloadVideo = false;
    /**
     * True by default, so addDownloadTask replaces a known lecture's tasks until
     * setIsNeedUpdate(false) is called.
     */
    private boolean mIsNeedUpdate = true;
    // true: 非 Wi-Fi 网络下停止下载并提醒界面
    private boolean mNeedRemind = true;

    /**
     * volatile because getThreadState reads it without the lock.
     */
    private volatile int mThreadState = THREAD_STATE_NONE;
    private volatile boolean mStopRequested = false;
    private Thread mWorkThread;

    /**
     * Set in onCreate; every task built and every database query is tied to this user.
     */
    private String mLoginUserId = "";

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the worker ended for lack of Wi-Fi; a stopped or waiting worker is
            // left alone on any network change.
            if (mThreadState == THREAD_STATE_NO_WIFI
                    && SystemUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                sendBroadcast(new Intent(Constants.DOWNLOAD_WIFI_START));
                startWorkThread();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before loadSavedTasks, whose query is filtered by this user id.
        mLoginUserId = LoginHelper.getLoginUserId();
        loadSavedTasks();
        // Registered before the first worker starts, so a worker that stops at once for lack of
        // Wi-Fi is still restarted when Wi-Fi comes back.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startWorkThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService needs the service in the foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every start command.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.resource_download_channel), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.resource_download_channel))
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // START_NOT_STICKY: a killed service is not recreated until it is started again;
        // unfinished tasks are then reloaded from the database by onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkReceiver);
        // Only asks the worker to stop; a file already downloading runs to its end on the worker
        // thread.
        stopWorkThread();
    }

    /**
     * Rebuilds the lectures' task lists from tbl_res for the logged-in user.
     */
    private void loadSavedTasks() {
        // A null list leaves the maps empty, and the worker started in onCreate then simply waits.
        List<ResDownloadTask> tasks = ResourceDao.getInstance().getResDownloadTasks(mLoginUserId);
        if (tasks == null) {
            return;
        }
        synchronized (mLock) {
            // Tracks which resources of each lecture were already counted, because every page task
            // of a resource carries the whole resource size. Example: a three-page courseware of
            // 1200 bytes gives three rows but adds 1200, not 3600, to the total.
            Map<Integer, Set<Integer>> countedRes = new LinkedHashMap<>();
            for (ResDownloadTask task : tasks) {
                int liveId = task.getLiveId();
                ResourceManager manager = mLectureTasks.get(liveId);
                if (manager == null) {
                    manager = new ResourceManager();
                    manager.setResList(new ArrayList<ResDownloadTask>());
                    mLectureTasks.put(liveId, manager);
                    countedRes.put(liveId, new HashSet<Integer>());
                }
                manager.getResList().add(task);
                // fileSize 是整个资源的大小, 每个资源只计一次
                int resId = task.getResId();
                if (countedRes.get(liveId).add(resId)) {
                    long fileSize = task.getFileSize();
                    manager.setTotalSize(manager.getTotalSize() + fileSize);
                }
            }
        }
    }

    // ---------------------------------------------------------------- tasks

    public boolean isDownloadTaskExist(int lectureId) {
        synchronized (mLock) {
            return mLectureTasks.containsKey(lectureId);
        }
    }

    /**
     * Whether sources hold a resource the lecture's task does not have yet, or one whose page
     * count or address changed. A lecture without a task counts as changed.
     */
    public boolean updateCheck(int lectureId, List<LectureSource> sources) {
        synchronized (mLock) {
            ResourceManager manager = mLectureTasks.get(lectureId);
            // An unknown lecture reports true, so a caller treats it as needing a download.
            if (manager == null) {
                return true;
            }
            if (sources == null) {
                return false;
            }
            // Rebuilds the expected tasks with the current video flag and compares them by
            // resource, page and URL; the first one without a match returns true, so a changed URL
            // counts as a new file.
            for (LectureSource source : sources) {
                List<ResDownloadTask> newTasks = buildTasks(lectureId, source);
                for (ResDownloadTask newTask : newTasks) {
                    if (findTask(manager, newTask) == null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private ResDownloadTask findTask(ResourceManager manager, ResDownloadTask target) {
        int resId = target.getResId();
        int pageNo = target.getPageNo();
        String url = target.getDownloadUrl();
        for (ResDownloadTask task : manager.getResList()) {
            int taskResId = task.getResId();
            int taskPageNo = task.getPageNo();
            String taskUrl = task.getDownloadUrl();
            // All three must match; url is built by buildTasks and so is non-null here.
            if (taskResId == resId && taskPageNo == pageNo && url.equals(taskUrl)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Registers the files of the lecture's sources and makes the lecture (from resId / page, -1
     * for its start) the one downloaded first. While setIsNeedUpdate(false) is in force the
     * sources are added to the lecture's task; otherwise they replace it.
     */
    public void addDownloadTask(int lectureId, List<LectureSource> sources, int resId, int page) {
        synchronized (mLock) {
            ResourceManager manager = mLectureTasks.get(lectureId);
            // A missing lecture, or mIsNeedUpdate true, takes the replace path; otherwise new
            // sources are merged into the existing list.
            if (manager == null || mIsNeedUpdate) {
                ResourceManager old = manager;
                manager = new ResourceManager();
                manager.setResList(new ArrayList<ResDownloadTask>());
                // 已下载的文件保留其状态
                if (old != null) {
                    // Deleting the old rows first keeps one row per file, since addSource writes
                    // every task of the new list again.
                    ResourceDao.getInstance().deleteResTasksByLiveId(mLoginUserId, lectureId);
                }
                if (sources != null) {
                    for (LectureSource source : sources) {
                        // old is passed so addSource can carry over finished states; a file absent
                        // from the new sources is dropped from both the list and the database.
                        addSource(manager, old, lectureId, source);
                    }
                }
                mLectureTasks.put(lectureId, manager);
            } else if (sources != null) {
                for (LectureSource source : sources) {
                    // Passing the same manager as old makes addSource skip files already listed
                    // and add only new ones.
                    addSource(manager, manager, lectureId, source);
                }
            }
            // Re-adding a lecture lifts its suspension and, through setCurrent, wakes the worker.
            mSuspendedLectures.remove(lectureId);
            setCurrent(lectureId, resId, page);
        }
    }

    private void addSource(ResourceManager manager, ResourceManager old, int lectureId, LectureSource source) {
        List<ResDownloadTask> tasks = buildTasks(lectureId, source);
        boolean added = false;
        // known tells whether the list already held this resource before this call, so its size is
        // not added to the total twice.
        boolean known = false;
        for (ResDownloadTask task : manager.getResList()) {
            if (task.getResId() == source.getId()) {
                known = true;
            }
        }
        for (ResDownloadTask task : tasks) {
            ResDownloadTask existing = old == null ? null : findTask(old, task);
            // Merge mode: the file is already listed, so the existing task and its state are kept.
            if (existing != null && old == manager) {
                continue;
            }
            if (existing != null) {
                int state = existing.getDownloadState();
                // Replace mode: a finished old file stays DONE; a waiting or failed one takes the
                // new task's state, which is DONE only when the file already exists on disk.
                if (state == DOWNLOAD_STATE_DONE) {
                    task.setDownloadState(DOWNLOAD_STATE_DONE);
                }
            }
            manager.getResList().add(task);
            // Each added task gets its own database row, so it comes back after a restart through
            // loadSavedTasks.
            ResourceDao.getInstance().addDownloadRes(task);
            added = true;
        }
        // The size counts once per resource and only when at least one of its files was added;
        // merging a source whose files are all listed adds nothing.
        if (added && !known) {
            manager.setTotalSize(manager.getTotalSize() + source.getSize());
        }
    }

    /**
     * The files of one source: one file for audio (type 1) and video (type 2, only when video is
     * downloaded), one file per page for courseware (3) and interactive resources (5). Other types
     * have nothing to download.
     */
    private List<ResDownloadTask> buildTasks(int lectureId, LectureSource source) {
        List<ResDownloadTask> tasks = new ArrayList<>();
        String publishUrl = source.getPublishurl();
        if (publishUrl == null || publishUrl.isEmpty()) {
            return tasks;
        }
        // A relative publish URL is resolved against the downloadUrl of the current config; an
        // absolute one is used as it is.
        String baseUrl = publishUrl.startsWith("http") ? publishUrl
                : MyApplication.getInstance().getConfig().downloadUrl + publishUrl;
        // The text after the last slash, or the whole URL when it has none.
        String baseFileName = publishUrl.substring(publishUrl.lastIndexOf("/") + 1);
        String resDir = lectureId + File.separator + source.getId();
        // Type 2 falls through into type 1 when video is on, giving one file under its own name;
        // with video off it yields no task.
        switch (source.getType()) {
            case 2:
                if (!mDownloadVideo) {
                    break;
                }
            case 1:
                tasks.add(newTask(lectureId, source, 0, baseUrl, resDir + File.separator + baseFileName));
                break;
            case 3:
            case 5:
                // 每页一个文件: 页号 + 后缀, 与发布地址同目录
                if (publishUrl.lastIndexOf(".") < 0) {
                    break;
                }
                String suffix = publishUrl.substring(publishUrl.lastIndexOf("."));
                // Example: a three-page courseware published as ".../doc/lesson.pdf" gives
                // ".../doc/1.pdf" to ".../doc/3.pdf", saved as liveId/resId/1.pdf to 3.pdf; a page
                // count of 0 gives no task.
                String urlDir = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1);
                for (int page = 1; page <= source.getPage(); page++) {
                    tasks.add(newTask(lectureId, source, page, urlDir + page + suffix,
                            resDir + File.separator + page + suffix));
                }
                break;
            default:
                break;
        }
        return tasks;
    }

    private ResDownloadTask newTask(int lectureId, LectureSource source, int pageNo, String url, String subPath) {
        ResDownloadTask task = new ResDownloadTask();
        task.setLoginUserId(mLoginUserId);
        task.setLiveId(lectureId);
        task.setResId(source.getId());
        task.setPageNo(pageNo);
        task.setType(source.getType());
        task.setName(source.getName());
        task.setDownloadUrl(url);
        task.setSavePath(subPath);
        // Every page task of a resource carries the whole resource size, which loadSavedTasks
        // relies on to count it once.
        task.setFileSize((long) source.getSize());
        task.setDownloadedSize(0L);
        // 文件已在本地 (之前下载过) 则不再下载
        boolean exists = new File(getSourceDir(), subPath).exists();
        task.setDownloadState(exists ? DOWNLOAD_STATE_DONE : DOWNLOAD_STATE_WAIT);
        return task;
    }

    private static String getSourceDir() {
        // The same folder as AppConstant.cacheUrl, computed on each call.
        return AppDirsUtil.getDownloadsDir() + File.separator + "source";
    }

    /**
     * Makes lectureId (from resId / page on, -1 for its start) the lecture downloaded first.
     */
    public void setLectureCurrentRes(int lectureId, int resId, int page) {
        synchronized (mLock) {
            mSuspendedLectures.remove(lectureId);
            setCurrent(lectureId, resId, page);
        }
    }

    private void setCurrent(int lectureId, int resId, int page) {
        // Only this lecture's failed files go back to WAIT; failed files of other lectures stay
        // out of the queue.
        ResourceManager manager = mLectureTasks.get(lectureId);
        if (manager != null) {
            for (ResDownloadTask task : manager.getResList()) {
                int state = task.getDownloadState();
                if (state == DOWNLOAD_STATE_FAILED) {
                    task.setDownloadState(DOWNLOAD_STATE_WAIT);
                }
            }
        }
        mCurrentLectureId = lectureId;
        mCurrentResId = resId;
        mCurrentPage = page;
        // Wakes a worker waiting for work; a worker busy with a file sees the new priority at its
        // next nextTask.
        mLock.notifyAll();
    }

    /**
     * Stops downloading the lecture's files until it is set current or added again.
     */
    public void suspendDownloadTask(int lectureId) {
        synchronized (mLock) {
            mSuspendedLectures.add(lectureId);
            if (mCurrentLectureId == lectureId) {
                // Clearing the current lecture sends nextTask straight to the other lectures; a
                // file of this lecture already downloading still finishes.
                mCurrentLectureId = 0;
            }
        }
    }

    public void setDownloadVideo(boolean downloadVideo) {
        mDownloadVideo = downloadVideo;
    }

    public void setIsNeedUpdate(boolean isNeedUpdate) {
        mIsNeedUpdate = isNeedUpdate;
    }

    public void setNeedRemind(boolean needRemind) {
        mNeedRemind = needRemind;
    }

    /**
     * The share of the lecture's files already downloaded, 0 to 100. A lecture without files to
     * download counts as complete; an unknown lecture as 0.
     */
    public int getLectureDownloadProgress(int lectureId) {
        synchronized (mLock) {
            ResourceManager manager = mLectureTasks.get(lectureId);
            if (manager == null) {
                return 0;
            }
            List<ResDownloadTask> tasks = manager.getResList();
            // Example: 8 files with 3 done give 3 * 100 / 8 = 37, rounded down by integer
            // division; 100 needs every file DONE.
            if (tasks.isEmpty()) {
                return 100;
            }
            int done = 0;
            for (ResDownloadTask task : tasks) {
                int state = task.getDownloadState();
                if (state == DOWNLOAD_STATE_DONE) {
                    done++;
                }
            }
            return done * 100 / tasks.size();
        }
    }

    /**
     * The total size of the lecture's sources, as the server gives them.
     */
    public long getLectureSourceSize(int lectureId) {
        synchronized (mLock) {
            ResourceManager manager = mLectureTasks.get(lectureId);
            return manager == null ? 0 : manager.getTotalSize();
        }
    }

    /**
     * Drops the tasks of the given lectures (their files are deleted by the caller).
     */
    public void clearCachedData(String loginUserId, List<Integer> liveIds) {
        synchronized (mLock) {
            for (Integer liveId : liveIds) {
                mLectureTasks.remove(liveId);
                mSuspendedLectures.remove(liveId);
                // The boxed liveId is unboxed here, so values, not objects, are compared.
                if (mCurrentLectureId == liveId) {
                    mCurrentLectureId = 0;
                }
                // Rows are deleted under the caller's loginUserId, not under mLoginUserId.
                ResourceDao.getInstance().deleteResTasksByLiveId(loginUserId, liveId);
            }
        }
    }

    /**
     * Drops every task, on a thread of its own; the returned thread ends when it is done.
     */
    public Thread clearDownloadTask() {
        // The clearing takes mLock and empties the database, so it runs off the caller's thread;
        // the worker holds the lock only between files. Callers can join the returned thread to
        // wait for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    mLectureTasks.clear();
                    mSuspendedLectures.clear();
                    mCurrentLectureId = 0;
                    ResourceDao.getInstance().clearAll();
                }
            }
        });
        thread.start();
        return thread;
    }

    // ---------------------------------------------------------------- work thread

    public int getThreadState() {
        return mThreadState;
    }

    public void startWorkThread() {
        synchronized (mLock) {
            // A live worker that was not asked to stop is left running; a finished one, or one
            // still ending its file after stopWorkThread, is superseded.
            if (mWorkThread != null && mWorkThread.isAlive() && !mStopRequested) {
                return;
            }
            mStopRequested = false;
            // Set before the new thread starts, so getThreadState no longer reports the old
            // stopped or no-Wi-Fi state.
            mThreadState = THREAD_STATE_RUNNING;
            // 工作线程退出时的状态, 缓存列表据此提示
            SPUtils.put(SPUtils.KEY_EXIT_DOWNLOAD_STATE, THREAD_STATE_RUNNING);
            // 仍在结束当前文件的旧线程见到新的编号后退出
            mWorkGeneration++;
            mWorkThread = new Thread(new WorkRunnable(mWorkGeneration), "DownloadSourceService");
            mWorkThread.start();
        }
    }

    /**
     * Stops after the file being downloaded now.
     */
    public void stopWorkThread() {
        synchronized (mLock) {
            mStopRequested = true;
            mThreadState = THREAD_STATE_STOPPED;
            mLock.notifyAll();
        }
    }

    private boolean isNetworkAllowed() {
        // Wi-Fi always passes; any other network passes only when reminders are off or the user
        // allowed mobile data.
        int networkType = SystemUtil.getNetworkType(this);
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return !mNeedRemind || SPUtils.get(SPUtils.KEY_IS_ALLOW_USE_MOBILE_NETWORK, false);
    }

    /**
     * The next file to download: the current lecture's first (from the current resource and page
     * on), then those of the other lectures in the order they were added.
     */
    private ResDownloadTask nextTask() {
        // Example: current lecture 12 with resource 7 and page 3 picks the first waiting page of
        // resource 7 numbered 3 or higher, then any waiting file of lecture 12, then the first
        // waiting file of the other lectures in insertion order.
        ResourceManager current = mLectureTasks.get(mCurrentLectureId);
        if (current != null && !mSuspendedLectures.contains(mCurrentLectureId)) {
            ResDownloadTask task = null;
            if (mCurrentResId != -1) {
                task = firstWaiting(current, mCurrentResId, mCurrentPage);
            }
            if (task == null) {
                task = firstWaiting(current, -1, -1);
            }
            if (task != null) {
                return task;
            }
        }
        // LinkedHashMap keeps insertion order; a lecture replaced by addDownloadTask keeps its
        // place, because put on an existing key does not move it.
        for (Map.Entry<Integer, ResourceManager> entry : mLectureTasks.entrySet()) {
            if (mSuspendedLectures.contains(entry.getKey())) {
                continue;
            }
            ResDownloadTask task = firstWaiting(entry.getValue(), -1, -1);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    /**
     * Walks the list in stored order; resId -1 accepts any waiting file, otherwise only that
     * resource's pages at or after fromPage.
     */
    private ResDownloadTask firstWaiting(ResourceManager manager, int resId, int fromPage) {
        for (ResDownloadTask task : manager.getResList()) {
            int state = task.getDownloadState();
            if (state != DOWNLOAD_STATE_WAIT) {
                continue;
            }
            int taskResId = task.getResId();
            int taskPage = task.getPageNo();
            if (resId == -1 || (taskResId == resId && taskPage >= fromPage)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Raised by every startWorkThread under mLock; a worker whose number differs ends at its next
     * loop.
     */
    private int mWorkGeneration = 0;

    private class WorkRunnable implements Runnable {
        private final int mGeneration;

        WorkRunnable(int generation) {
            mGeneration = generation;
        }

        @Override
        public void run() {
            while (true) {
                ResDownloadTask task;
                synchronized (mLock) {
                    // Checked first, so a superseded worker exits without touching the state
                    // fields the new worker now owns.
                    if (mGeneration != mWorkGeneration) {
                        return;
                    }
                    if (mStopRequested) {
                        mThreadState = THREAD_STATE_STOPPED;
                        SPUtils.put(SPUtils.KEY_EXIT_DOWNLOAD_STATE, THREAD_STATE_STOPPED);
                        return;
                    }
                    task = nextTask();
                    if (task == null) {
                        mThreadState = THREAD_STATE_WAITING;
                        try {
                            // Releases mLock until setCurrent or stopWorkThread calls notifyAll;
                            // after waking, the loop checks generation and stop again before
                            // looking for work.
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker with the state left at WAITING.
                            return;
                        }
                        continue;
                    }
                    // Checked only once a task is found, so an idle worker on mobile data stays
                    // WAITING instead of stopping.
                    if (!isNetworkAllowed()) {
                        mThreadState = THREAD_STATE_NO_WIFI;
                        SPUtils.put(SPUtils.KEY_EXIT_DOWNLOAD_STATE, THREAD_STATE_NO_WIFI);
                        sendBroadcast(new Intent(Constants.DOWNLOAD_AUTO_STOP));
                        // The worker ends here; mNetworkReceiver starts a new one when Wi-Fi
                        // returns, and startWorkThread can start one at any time.
                        return;
                    }
                    mThreadState = THREAD_STATE_RUNNING;
                    // Marked LOADING under the lock, so no later nextTask returns the same file.
                    task.setDownloadState(DOWNLOAD_STATE_LOADING);
                }
                // The download runs without the lock, so callers can change tasks and priorities
                // meanwhile.
                download(task);
            }
        }
    }

    /**
     * Downloads one file into a ".tmp" file beside its place and moves it there when it is
     * complete, so that a screen never finds a partial file.
     */
    private void download(ResDownloadTask task) {
        String subPath = task.getSavePath();
        File file = new File(getSourceDir(), subPath);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tmpFile = new File(file.getPath() + ".tmp");
        int liveId = task.getLiveId();
        int resId = task.getResId();
        String url = task.getDownloadUrl();

        FileListener listener = new FileListener();
        // This thread blocks on the latch until the listener hears success or failure.
        new DownloadTaskEx(url, tmpFile.getPath(), liveId, resId, subPath, listener).start();
        try {
            listener.mLatch.await();
        } catch (InterruptedException e) {
            return;
        }

        // A failed rename counts as a failure too, and the partial .tmp file is then deleted.
        if (listener.mSuccess && tmpFile.renameTo(file)) {
            int pageNo = task.getPageNo();
            synchronized (mLock) {
                // State, size and database row are updated together under mLock.
                task.setDownloadState(DOWNLOAD_STATE_DONE);
                task.setDownloadedSize(file.length());
                ResourceDao.getInstance().updateDownloadResState(mLoginUserId, liveId, resId, pageNo,
                        DOWNLOAD_STATE_DONE, file.length());
            }
            Intent intent = new Intent(Constants.RESOURCE_DOWNLOAD_ACTION);
            intent.putExtra(Constants.RES_SUB_PATH, subPath);
            intent.putExtra("liveId", liveId);
            sendBroadcast(intent);
            broadcastProgress(liveId);
        } else {
            Log.e(TAG, "download failed: " + url);
            tmpFile.delete();
            synchronized (mLock) {
                // FAILED keeps the file out of the queue for this run; its database row is not
                // updated, so after a restart it loads in its earlier state and is tried again.
                task.setDownloadState(DOWNLOAD_STATE_FAILED);
            }
        }
    }

    private void broadcastProgress(int liveId) {
        Intent intent = new Intent(Constants.RESOURCE_DOWNLOAD_PROGRESS);
        intent.putExtra("liveId", liveId);
        sendBroadcast(intent);
    }

    /**
     * Waits for the end of one file's download.
     */
    private class FileListener implements DownloadTaskEx.FileDownloadListener {
        /**
         * Counted down once by either outcome, which releases the worker waiting in download.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        /**
         * volatile because it is written by the download callbacks and read by the worker after
         * await returns.
         */
        private volatile boolean mSuccess = false;

        @Override
        public void onDownloadProgress(int percent) {
        }

        @Override
        public void onDownloadProgress(int liveId, int resId, String resName, long downloadBytes) {
            // The broadcast carries only the lecture id; getLectureDownloadProgress counts
            // finished files, so its value changes only when a file completes.
            broadcastProgress(liveId);
        }

        @Override
        public void onDownloadSuccess(int liveId, int resId, String resName, String filePath, String fileDownloadUrl) {
            mSuccess = true;
            mLatch.countDown();
        }

        @Override
        public void onDownloadFailed(int liveId, int resId, String resName, String filePath, long downloadBytes) {
            mSuccess = false;
            mLatch.countDown();
        }
    }
}
