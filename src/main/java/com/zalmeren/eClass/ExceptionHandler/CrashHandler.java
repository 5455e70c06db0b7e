/*
 * Replaces the default uncaught-exception handling. On a crash it reports the throwable to
 * UMCrashManager and writes its stack trace to a log file. A helper thread then finishes every
 * activity in the application's list except the first and shows a crash toast. The crashing thread
 * waits three seconds so the toast can appear, then clears cloud documents, records an
 * abnormal-exit flag, releases the application and exits the process. The handler that was the
 * default at construction is called only when there is no throwable to handle.
 */
package com.zalmeren.eClass.ExceptionHandler;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.commonsdk.internal.crash.UMCrashManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

/**
 * 捕获异常工具类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private MyApplication mApplication;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private static final String TAG = "CrashHandler";

    public CrashHandler(MyApplication application) {
        // Whatever handler is the default when this object is built is kept here, and
        // uncaughtException falls back to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mApplication = application;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
            // handleException returns false only for a null throwable, so every real crash takes
            // the else branch.
            boolean handle = handleException(e);
            if (!handle && mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, e);
            } else {
                try {
                    // The toast thread started by handleException needs time to show before
                    // System.exit ends the process.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    Log.e(TAG, "error : ", e1);
                }
                CloudDocumentDao.getInstance().clearAll();
                Log.i("aaa","error:"+e.getMessage()+"----"+e.toString());
                // Stored before the process exits, so the flag outlives it.
                SPUtils.put("app_unnormal_exit",true);
                mApplication.release();
                System.exit(0);

            }
    }

    //自定义错误处理
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        UMCrashManager.reportCrash(mApplication.getApplicationContext(),ex);

        String telephone = LoginHelper.getLoginUserTelephone();
        String openId = LoginHelper.getWxOpenId();
        // The name is userId, contact and time joined by underscores, where contact is the
        // telephone, else the open id, else nothing. For example, user 12 with only open id abc
        // gives 12_abc_<time>.log, and with neither it gives 12__<time>.log.
        StringBuilder logName = new StringBuilder();
        logName.append(LoginHelper.getLoginUserId() + "_");
        if (telephone != null && !telephone.isEmpty()) {
            logName.append(telephone);
        } else if (openId != null && !openId.isEmpty()) {
            logName.append(openId);
        }
        logName.append("_");
        logName.append(TimeUtils.getCurrentTime());
        logName.append(".log");

        String crashFolder = AppDirsUtil.getErrorLogDir();
        File targetFile = new File(crashFolder + File.separator + logName.toString());
        try {
            PrintStream err = new PrintStream(targetFile);
            // printStackTrace writes to System.err, so redirecting it first sends the trace into
            // the file.
            System.setErr(err);
            ex.printStackTrace();
            err.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        new Thread() {
            @Override
            public void run() {
                // Showing a Toast from this non-UI thread needs a Looper, and loop() keeps the
                // thread alive so the toast can display.
                Looper.prepare();
                if (mApplication.getmActivityList().size() > 1) {
                    // The loop starts at 1, so the first activity in the list is left open.
                    for (int i = 1; i < mApplication.getmActivityList().size(); i++) {
                        mApplication.getmActivityList().get(i).finish();
                    }
                }
                Toast.makeText(mApplication.getApplicationContext(), R.string.app_crash_description, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

}
