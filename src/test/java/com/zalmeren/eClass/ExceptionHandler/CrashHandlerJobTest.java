package com.zalmeren.eClass.ExceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Test;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash capture: an uncaught exception is written to the error log, the abnormal exit is marked,
 * the screens are closed and the process ends; the next main screen checks the user again.
 */
public class CrashHandlerJobTest extends ShellTestBase {

    @Test
    public void aCrashIsLoggedAndMarkedAndTheNextStartChecksTheUser() throws Exception {
        session();
        bindable(MyUploadService.class);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("showDiscoverFlag", true));
        CrashHandler handler = new CrashHandler(MyApplication.getInstance());

        PrintStream err = System.err;
        // the process ends after the capture
        assertTrue(endsTheProcess(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("课件页码越界"))));
        System.setErr(err);
        assertTrue(SPUtils.get("app_unnormal_exit", false));
        assertTrue(main.isFinishing());

        File[] logs = new File(AppDirsUtil.getErrorLogDir()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().startsWith(USER + "_13900000007_") && logs[0].getName().endsWith(".log"));
        String trace = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(trace, trace.contains("IllegalStateException: 课件页码越界"));

        // the next start: the main screen sees the mark, checks the stored user again and clears it
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_NO_USER;
        launch(MainActivity.class, new Intent().putExtra("showDiscoverFlag", true));
        assertFalse(SPUtils.get("app_unnormal_exit", true));
        assertEquals(LoginHelper.STATUS_USER_FULL, MyApplication.getInstance().mUserStatus);
    }
}
