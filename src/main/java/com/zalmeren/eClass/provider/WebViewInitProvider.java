/*
 * On Android 9 and above, onCreate looks up the current process name through ActivityManager and
 * passes a sanitized form of it to WebView.setDataDirectorySuffix. The query and update methods
 * are inert stubs, so the provider matters only for this side effect at creation.
 */
package com.zalmeren.eClass.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Android 9.0 及以上, 多进程使用 WebView 时每个子进程需要单独设置 DataDirectorySuffix.
 * <p>
 * 该 ContentProvider 在进程启动早期被系统加载, 在 onCreate 中按进程名提前完成 suffix 设置.
 */
public class WebViewInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Context context = getContext();
            if (context != null) {
                String processName = getCurrentProcessName(context);
                // Only secondary processes, whose names contain ':', get a suffix; the main
                // process keeps the default directory. For example, "com.zalmeren.eClass:push" gives
                // "com_zalmeren_eClass_push".
                if (!TextUtils.isEmpty(processName) && processName.contains(":")) {
                    // The platform rejects this call once WebView has been initialized in the
                    // process, which is why it runs this early.
                    WebView.setDataDirectorySuffix(
                            processName.replace(":", "_").replace(".", "_"));
                }
            }
        }
        // Reports a successful load even when no suffix was set.
        return true;
    }

    private String getCurrentProcessName(Context context) {
        // The pid of this process is matched against the running processes to find its name.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // An empty result makes onCreate skip the suffix.
        return "";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The provider exposes no data, so every data method returns null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
