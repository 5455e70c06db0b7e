/*
 * A settings screen that stores two toggles in preferences, clears downloaded files and image
 * caches, and logs out or cancels the account through network requests. It binds
 * DownloadSourceService in onCreate and unbinds it in onDestroy. clearCache, the service
 * connection callback and waitResetThread share mDownloadService, mNeedResetDownloadTask and
 * mResetThread, so the download-task reset runs whether or not the service has connected yet. The
 * logout and cancel requests both clear the stored user info, broadcast a logout and finish the
 * screen when the server reports success; a failed logout still does the first two and finishes.
 */
package com.zalmeren.eClass.ui.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.db.dao.CircleLecturesDao;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.LectureSourceDao;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.SettingSp;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.account.RegisterProtocolActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.FileUtil;
import com.zalmeren.eClass.util.GetFileSizeUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import com.bumptech.glide.Glide;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every view registered in initView, switching on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturnBtn;
    private Button mExitBtn;
    private ImageButton mMsgPromptSettingBtn;
    private ImageButton mResDownloadSettingBtn;
    private LinearLayout mResetPromptLayout;

    private TextView mCacheTv;
    private TextView mTitle;
    /**
     * Null until onServiceConnected runs, and set back to null by onServiceDisconnected.
     */
    private DownloadSourceService mDownloadService;
    /**
     * Holds the result of bindService, so unbindService is called only when binding succeeded.
     */
    private boolean mDownloadServiceBind;
    /**
     * Set by clearCache when the service is not yet connected, so that onServiceConnected performs
     * the deferred reset.
     */
    private boolean mNeedResetDownloadTask = false;
    /**
     * The thread returned by clearDownloadTask, polled by waitResetThread to decide when the clear
     * has finished.
     */
    private Thread mResetThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        // Binding here gives the service time to connect before the user can ask for a cache
        // clear.
        bindResDownloadService();
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy releases the connection while the context is still
        // valid.
        unbindResDownloadService();
        super.onDestroy();
    }

    private void initView() {
        // 获取视图
        mMsgPromptSettingBtn = findViewById(R.id.message_prompt_setting);
        mMsgPromptSettingBtn.setOnClickListener(this);
        // A stored value of 0 shows the close image and any other value shows open; onClick uses
        // the same encoding.
        if (SettingSp.getInstance(this).getMessagePromptSetting(0) == 0) {
            mMsgPromptSettingBtn.setImageResource(R.drawable.close);
        } else {
            mMsgPromptSettingBtn.setImageResource(R.drawable.open);
        }
        mResDownloadSettingBtn = findViewById(R.id.res_download_setting);
        mResDownloadSettingBtn.setOnClickListener(this);

        // Falls back to false when the key has never been written, so mobile-network downloads
        // start out off.
        if(SPUtils.get("is_allow_use_mobile_network", false)){
            mResDownloadSettingBtn.setImageResource(R.drawable.open);
        } else {
            mResDownloadSettingBtn.setImageResource(R.drawable.close);
        }
        mExitBtn = findViewById(R.id.exit_btn);
        mExitBtn.setOnClickListener(this);
        mReturnBtn = findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        // The visibility of this layout also serves as the "clear in progress" flag checked by
        // clearCache.
        mResetPromptLayout = findViewById(R.id.ll_reset_prompt);

        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.setting);
        mCacheTv = findViewById(R.id.cache_tv);
        findViewById(R.id.clear_cache_rl).setOnClickListener(this);
        findViewById(R.id.use_help_rl).setOnClickListener(this);
        findViewById(R.id.about_us_rl).setOnClickListener(this);
        findViewById(R.id.cancel_user_rl).setOnClickListener(this);
        findViewById(R.id.privacy_policy_rl).setOnClickListener(this);
        findViewById(R.id.user_agreement_rl).setOnClickListener(this);
    }

    /**
     * Counts the files on the UI thread in onPreExecute, deletes them in doInBackground, and
     * reports progress through onProgressUpdate; params[0] decides whether emptied subdirectories
     * are removed.
     */
    private class ClearCacheAsyncTaska extends AsyncTask<Boolean, String, Integer> {
        private File rootFile;
        private int filesNumber = 0;
        private boolean canceled = false;
        private long notifyTime = 0;

        public ClearCacheAsyncTaska(String folderPath) {
            rootFile = new File(folderPath);
        }

        /**
         * Walks the tree depth first and threads the running delete count through tmpN, so two
         * files at the top plus three in a subfolder return 5; isDelete is not read, and a missing
         * or non-directory root returns 0.
         */
        private int deleteFolder(File rootFile, boolean isDelete, boolean isSelIndex, int tmpN) {
            if (rootFile != null && rootFile.exists()) {
                if (rootFile.isDirectory()) {
                    File[] files = rootFile.listFiles();
                    for (File file : files) {
                        // Once canceled is set, each level returns the count reached so far.
                        if (canceled) {
                            return tmpN;
                        }
                        if (file.isFile()) {
                            file.delete();
                            tmpN++;
                            long curTime = System.currentTimeMillis();
                            // 限制进度通知频率
                            if (curTime - notifyTime > 200) {
                                notifyTime = curTime;
                                // The count travels as a String because the task's progress type
                                // is String; onProgressUpdate parses it back.
                                publishProgress(file.getAbsolutePath(), String.valueOf(tmpN));
                            }
                        } else {
                            tmpN = deleteFolder(file, false, isSelIndex, tmpN);
                            if (isSelIndex) {
                                file.delete();
                            }
                        }
                    }
                    return tmpN;
                }
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            filesNumber = GetFileSizeUtil.getFolderSubFilesNumber(rootFile);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // When onPreExecute counted no files, the tree walk is skipped and 0 is returned.
            if (filesNumber == 0) return 0;
            return deleteFolder(rootFile, true, params[0], 0);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!canceled) {
                int number = integer.intValue();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            int number = Integer.parseInt(values[1]);
        }
    }

    private void clearCache() {
        // A visible prompt means an earlier clear has not finished, so a second tap only shows a
        // toast.
        if (mResetPromptLayout.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(mContext, R.string.deleteing);
            return;
        } else {
            mResetPromptLayout.setVisibility(View.VISIBLE);
        }
        // With cached lectures present, FileUtil.delAppointFlie is handed that list for the source
        // folder instead of emptying it whole.
        List cacheLectures = CacheLectureDao.getInstance().queryAll();
        if (cacheLectures!=null && cacheLectures.size()>0){
            FileUtil.delAppointFlie(AppDirsUtil.getDownloadsDir() + File.separator + "source",cacheLectures);
        } else {
            // Passing true for isDeleteSubDirs removes emptied subfolders too, but the named
            // folder itself is kept.
            deleteFolder(new File(AppDirsUtil.getDownloadsDir() + File.separator + "source"), true, true);
        }
        deleteFolder(new File(AppDirsUtil.getDownloadsDir() + File.separator + "enclosure"), true, true);
        deleteFolder(new File(AppDirsUtil.getDownloadsDir() + File.separator + "pdf"), true, true);
        // Also empties a folder directly under the external storage root, outside the app's
        // download directory.
        deleteFolder(new File(Environment.getExternalStorageDirectory() + File.separator + "zalmeren"), true, true);
        // The LectureSourceDao rows are cleared after the files, through deleteNoCache.
        LectureSourceDao.getInstance().deleteNoCache();
        FileUtil.delFolder(AppDirsUtil.getCloudFileSourceDir());
        // The flag is set first; if the service is already connected it is cleared at once and the
        // reset runs here, otherwise onServiceConnected runs it later.
        mNeedResetDownloadTask = true;
        if (mDownloadService != null) {
            mNeedResetDownloadTask = false;
            mResetThread = mDownloadService.clearDownloadTask();
        }
        // 清除内存缓存,并在子线程清除磁盘缓存
        Glide cacheCleaner = Glide.get(this.getApplicationContext());
        // Glide lets clearMemory run on the main thread but requires clearDiskCache on a
        // background thread, hence the separate thread below.
        cacheCleaner.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(SettingActivity.this.getApplicationContext()).clearDiskCache();
            }
        }).start();

        // When the reset was deferred, onServiceConnected starts the wait instead. The disk-cache
        // thread started above is not waited for.
        if (!mNeedResetDownloadTask) {
            waitResetThread();
        }
    }

    /**
     * Checks on the main thread every 100 ms, without blocking, until the download reset thread
     * terminates. Only then is the prompt hidden and the completion toast shown.
     */
    private void waitResetThread() {
        // Created on the main thread, so each posted check runs there and may touch views.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When no reset thread was returned, the check ends without hiding the prompt.
                if (mResetThread != null) {
                    if (mResetThread.getState() != Thread.State.TERMINATED) {
                        // Re-posts the same runnable, so a reset taking 1 second is checked about
                        // ten times before the prompt is hidden.
                        handler.postDelayed(this, 100);
                        return;
                    }
                    mResetPromptLayout.setVisibility(View.GONE);
                    ToastUtil.showLongPeriodToast(mContext, R.string.clear_completed);
                }
            }
        });
    }

    /**
     * @param tmpFile
     * @param isDeleteFile    未使用
     * @param isDeleteSubDirs 删除子目录
     */
    private void deleteFolder(File tmpFile, boolean isDeleteFile, boolean isDeleteSubDirs) {
        // Empties tmpFile but never deletes tmpFile itself; files are always deleted, and
        // subfolders are emptied recursively and then deleted only when isDeleteSubDirs is true.
        if (tmpFile != null && tmpFile.exists()) {
            if (tmpFile.isDirectory()) {
                File[] files = tmpFile.listFiles();
                // listFiles gives null on an I/O error, and the method then stops without deleting
                // anything.
                if (files == null) return;
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteFolder(file, false, isDeleteSubDirs);
                        if (isDeleteSubDirs) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private void showExitDialog() {
        // Only the OK button leads to the logout request; cancel leaves the user signed in.
        PointDialog point = new PointDialog(this);
        point.showDialog();
        point.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onOkClick() {
                setLogOut();
            }
        });
    }

    private void setLogOut() {
        // Sends the access token and the logged-in telephone to the logout URL from the app
        // config.
        final Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("access_token", mAccessToken);
        parmas.put("telephone", LoginHelper.getLoginUserTelephone());
        final String url = MyApplication.getInstance().getConfig().USER_LOG_OUT;
        final StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a toast is shown; no local data is cleared and the
                // screen stays open.
                ToastUtil.showErrorNet(SettingActivity.this);
            }

        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> objectResult) {
                boolean result = Result.defaultParser(SettingActivity.this, objectResult, true);
                // Push messages for this user are deleted whatever the result; the launcher badge
                // is reset to 0 only when rows were deleted and the device is not MIUI.
                if(PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId())!=0) {
                    if (!SystemUtil.isMIUI()) {
                        ShortcutBadger.applyCount(mContext, 0);
                    }
                }
                // On success the lecture, courseware and circle tables, the alarms and
                // record_last_circle are cleared as well; on failure only the user info is cleared
                // and the logout broadcast sent, then the screen closes either way.
                if (result) {
                    Log.e("mjnout", "success");
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    LectureInfoDao.getInstance().clearAll();
                    CloudCoursewareDao.getInstance().clearAll();
                    CircleLecturesDao.getInstance().clearAll();
                    AlarmController.deleteAlarm(mContext);
                    SPUtils.put("record_last_circle", 0);
                    finish();
                } else {
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    finish();
                }
            }
        }, Boolean.class, parmas);
        addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.use_help_rl:
                ToastUtil.showToast(this, R.string.coming_soon);
                break;
            case R.id.btn_actionbar_left:
                finish();
                break;
            case R.id.exit_btn: // 退出登录
                showExitDialog();
                break;
            case R.id.message_prompt_setting:
                // Flips the stored value between 0 and 1, updating the image before saving the new
                // value.
                if (SettingSp.getInstance(this).getMessagePromptSetting(0) == 0) {
                    mMsgPromptSettingBtn.setImageResource(R.drawable.open);
                    SettingSp.getInstance(this).setMessagePromptSetting(1);
                } else {
                    mMsgPromptSettingBtn.setImageResource(R.drawable.close);
                    SettingSp.getInstance(this).setMessagePromptSetting(0);
                }
                break;
            case R.id.res_download_setting:
                // Turning mobile-network downloads off takes effect at once, but turning them on
                // needs confirmation in a dialog; cancelling leaves both the image and the
                // preference off.
                if (SPUtils.get("is_allow_use_mobile_network", false)) {
                    mResDownloadSettingBtn.setImageResource(R.drawable.close);
                    SPUtils.put("is_allow_use_mobile_network", false);

                } else {
                    PointDialog pointDialog = new PointDialog(SettingActivity.this);
                    pointDialog.setContent(getResources().getString(R.string.deduction_to_remind));
                    pointDialog.setSureText("开启");
                    pointDialog.setContentTextSize(13);
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onOkClick() {
                            mResDownloadSettingBtn.setImageResource(R.drawable.open);
                            SPUtils.put("is_allow_use_mobile_network", true);
                        }
                    });
                    pointDialog.showDialog();
                }
                break;
            case R.id.clear_cache_rl:
                clearCache();
                break;
            case R.id.about_us_rl:
                Intent intent1 = new Intent(mContext, AboutActivity.class);
                startActivity(intent1);
                break;
            case R.id.cancel_user_rl:
                // Account cancellation is sent only after the user confirms this dialog.
                PointDialog pointDialog = new PointDialog(SettingActivity.this);
                pointDialog.setContent(getResources().getString(R.string.cancel_user_hint));
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onOkClick() {
                        canceUser();
                    }
                });
                pointDialog.showDialog();
                break;
            case R.id.privacy_policy_rl:
                intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.user_agreement_rl:
                intent = new Intent(this, RegisterProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void canceUser(){
        // Unlike logout, only the access token is sent.
        final Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("access_token", mAccessToken);
        final String url = MyApplication.getInstance().getConfig().CANCEL_ACCOUNT;
        final StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(SettingActivity.this);
            }

        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> objectResult) {
                boolean result = Result.defaultParser(SettingActivity.this, objectResult, true);
                // Local data is cleared and the screen closed only on success; otherwise nothing
                // else happens here beyond what defaultParser does.
                if (result) {
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    LectureInfoDao.getInstance().clearAll();
                    CloudCoursewareDao.getInstance().clearAll();
                    CircleLecturesDao.getInstance().clearAll();
                    AlarmController.deleteAlarm(mContext);
                    SPUtils.put("record_last_circle", 0);
                    finish();
                }
            }
        }, Boolean.class, parmas);
        addDefaultRequest(request);
    }

    private void bindResDownloadService(){
        // The guard prevents a second binding; BIND_AUTO_CREATE starts the service if it is not
        // already running.
        if(!mDownloadServiceBind){
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    private void unbindResDownloadService(){
        // Only called from onDestroy, and it skips unbindService when binding never succeeded.
        if(mDownloadServiceBind){
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * These callbacks run on the main thread, so they share mDownloadService,
     * mNeedResetDownloadTask and mResetThread with clearCache without extra locking.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Relies on the service returning a SourceServiceBinder from its bind call.
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            // Performs a reset that clearCache deferred because the service was not yet connected,
            // then starts the same polling that clearCache would have started.
            if (mNeedResetDownloadTask) {
                mNeedResetDownloadTask = false;
                mResetThread = mDownloadService.clearDownloadTask();
                waitResetThread();
            }
        }
    };

}
