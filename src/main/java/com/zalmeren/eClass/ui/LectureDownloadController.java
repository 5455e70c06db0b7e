/*
 * Connects one lecture's resource list to DownloadSourceService, which it binds and reaches
 * through the binder's getService. Callers set isCache and a listener, bind the service, then pass
 * sources to setmStudentSourceList. That method copies and validates them in prepareSourceList and
 * queues the download through addLectureDownloadTask. If the service is not connected yet, the
 * request is remembered in mRecheckDownloadTaskFlag and replayed from onServiceConnected, so
 * sources may arrive before or after binding. The remaining public methods forward thread,
 * reminder and progress calls to the service once it is connected.
 */
package com.zalmeren.eClass.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.LectureSource;

import java.util.ArrayList;
import java.util.List;

public class LectureDownloadController {
    public String liveId;
    /**
     * Holds the validated copies built by prepareSourceList; the caller's list is never stored.
     */
    public ArrayList<LectureSource> mSourceList;    // 某节课的资源
    public String lectureId;
    public DownloadSourceService mDownloadService;
    /**
     * Holds the result of bindService; unbindResDownloadService only unbinds when this is true.
     */
    public boolean mDownloadServiceBind;
    /**
     * Moves from DEFAULT to NEED_RECHECK when a task is requested before the service connects, and
     * to RECHECKED after checkDownloadTask has run.
     */
    public int mRecheckDownloadTaskFlag = RecheckFlag.DEFAULT;
    public onLectureDownloadControllerListener mListener;
    private boolean isCache;

    public interface onLectureDownloadControllerListener {
        void onSuccessConnection();

        void onSourceFail();
    }

    public LectureDownloadController(String lectureId) {
        this.lectureId = lectureId;
    }

    public LectureDownloadController() {

    }

    /**
     * Stores the service and notifies the listener, then runs any pending check, so the listener
     * hears of the connection before checkDownloadTask runs.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            if (mListener != null) {
                mListener.onSuccessConnection();
            }

            if (mRecheckDownloadTaskFlag == RecheckFlag.NEED_RECHECK) {
                checkDownloadTask();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that the null-guarded forwarders below do nothing while the service is
            // disconnected.
            mDownloadService = null;
        }
    };

    /**
     * 校验并添加下载资源
     */
    protected void checkDownloadTask() {
        // 缓存模式下检查资源中是否含有类型为2的资源
        boolean downvideo = false;
        // downvideo can only become true in cache mode, and only when at least one copied source
        // has type 2.
        if (isCache && mSourceList != null) {
            if (mSourceList.size() > 0) {
                for (int i = 0; i < mSourceList.size(); i++) {
                    if (mSourceList.get(i).getType() == 2) {
                        downvideo = true;
                        break;
                    }
                }
            }
        }

        // Example outcomes: if the task exists and updateCheck returns false, the result is
        // setLectureCurrentRes(id, -1, -1), whether or not downvideo is set. If the task is absent
        // or updateCheck returns true, the result is addDownloadTask. Needs a connected service,
        // and lectureId must parse as an int or Integer.valueOf throws NumberFormatException.
        if (!mDownloadService.isDownloadTaskExist(Integer.valueOf(lectureId))
                || mDownloadService.updateCheck(Integer.valueOf(lectureId), mSourceList) || downvideo) {

            if (isCache && downvideo && mDownloadService.isDownloadTaskExist(Integer.valueOf(lectureId))
                    && !mDownloadService.updateCheck(Integer.valueOf(lectureId), mSourceList)) {
                mDownloadService.setLectureCurrentRes(Integer.valueOf(lectureId),
                        -1,
                        -1);
            } else {

                // The service's video-download switch is set from isCache before each new task is
                // added.
                if (isCache) {
                    mDownloadService.setDownloadVideo(true);
                } else {

                    mDownloadService.setDownloadVideo(false);
                }

                mDownloadService.addDownloadTask(Integer.valueOf(lectureId),
                        mSourceList,
                        -1,
                        -1);
            }
        } else {
            // 任务已存在且无需更新
            mDownloadService.setLectureCurrentRes(Integer.valueOf(lectureId),
                    -1,
                    -1);
        }
        // Set on every path, including when only the current resource is reset, so
        // updateCheckCompeleted then reports true.
        mRecheckDownloadTaskFlag = RecheckFlag.RECHECKED;
    }

    public void bindResDownloadService(Context context) {
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected arrives
        // asynchronously, so mDownloadService is still null right after this returns.
        mDownloadServiceBind = context.bindService(new Intent().setClass(context, DownloadSourceService.class),
                mDownloadResServiceConnection,
                Context.BIND_AUTO_CREATE);

    }

    public void unbindResDownloadService(Context context) {
        if (mDownloadServiceBind) {
            context.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * Runs the check at once when connected; otherwise it marks NEED_RECHECK so that
     * onServiceConnected runs it.
     */
    public void addLectureDownloadTask() {
        if (mDownloadServiceBind && mDownloadService != null) {
            checkDownloadTask();
        } else {
            mRecheckDownloadTaskFlag = RecheckFlag.NEED_RECHECK;
        }
    }

    public boolean updateCheckCompeleted() {
        return mRecheckDownloadTaskFlag == RecheckFlag.RECHECKED;
    }

    public void setUpdateState(boolean isUpdate) {
        // Needs a connected service: this method and getWorkThreadState use mDownloadService with
        // no null check, unlike the forwarders around them.
        mDownloadService.setIsNeedUpdate(isUpdate);
    }

    public void startWorkThread() {
        if (mDownloadService != null) {
            mDownloadService.startWorkThread();
        }
    }

    public void stoptWorkThread() {
        if (mDownloadService != null) {
            mDownloadService.stopWorkThread();
        }
    }

    public void setDownloadServiceRemind(boolean isNeedRemind) {
        if (mDownloadService != null) {
            mDownloadService.setNeedRemind(isNeedRemind);
        }
    }

    public int getLectureDownloadProgress() {
        if (mDownloadService != null) {
            // Returns 0 while disconnected, which a caller cannot tell apart from a progress of 0
            // reported by the service.
            int lectureIdInt = Integer.valueOf(lectureId).intValue();
            int progress = mDownloadService.getLectureDownloadProgress(lectureIdInt);
            return progress;
        } else {
            return 0;
        }
    }

    public int getWorkThreadState() {

        return mDownloadService.getThreadState();
    }

    public void setmStudentSourceList(List<LectureSource> sources) {
        // Returns without queuing a download when any source fails validation.
        if (!prepareSourceList(sources)) {
            return;
        }
        addLectureDownloadTask();
    }

    public boolean prepareSourceList(List<LectureSource> sources) {
        if (mSourceList == null) {
            mSourceList = new ArrayList<>();
        }
        // Clearing the list makes each call replace the previous one. Each source is copied field
        // by field, with lastestPage reset to -1. A source of type 3 or 5 with page 0 or below
        // stops the loop, calls onSourceFail and returns false. For example, the input [type 1,
        // type 3 with page 0] leaves only the first copy in mSourceList.
        mSourceList.clear();
        for (int i = 0; i < sources.size(); i++) {
            // 类型为3或5的资源页数必须大于0
            if ((sources.get(i).getType() == 3
                    || sources.get(i).getType() == 5)
                    && sources.get(i).getPage() <= 0) {

                if (mListener != null) {
                    mListener.onSourceFail();
                }
                return false;
            }
            LectureSource studentSource = new LectureSource();
            studentSource.setBucket(sources.get(i).getBucket());
            studentSource.setSourceurl(sources.get(i).getSourceurl());
            studentSource.setPage(sources.get(i).getPage());
            studentSource.setId(sources.get(i).getId());
            studentSource.setPublishurl(sources.get(i).getPublishurl());
            studentSource.setM3u8Url(sources.get(i).getM3u8Url());
            studentSource.setType(sources.get(i).getType());
            studentSource.setUserId(sources.get(i).getUserId());
            studentSource.setName(sources.get(i).getName());
            studentSource.setSize(sources.get(i).getSize());
            studentSource.setLastestPage(-1);
            mSourceList.add(studentSource);
        }
        return true;
    }

    /**
     * Values used by mRecheckDownloadTaskFlag.
     */
    public class RecheckFlag {
        public static final int DEFAULT = 0;
        public static final int NEED_RECHECK = 1;
        public static final int RECHECKED = 2;
    }

    public void setOnLectureDownloadControllerListener(onLectureDownloadControllerListener listener) {
        mListener = listener;
    }

    public void setIsCache(boolean isCache) {
        this.isCache = isCache;
    }
}
