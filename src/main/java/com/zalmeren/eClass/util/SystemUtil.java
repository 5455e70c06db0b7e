/*
 * Collects Android helpers for device maker checks, the soft keyboard, network state, runtime
 * permissions, the app's settings page, free storage and the clipboard. The permission helpers
 * share one pattern: check with selfPermissionGranted, and when denied call
 * ActivityCompat.requestPermissions with request code 1111 for the camera or 1112 for storage,
 * whose answer arrives later in the activity's onRequestPermissionsResult. getNetworkType uses -1
 * to mean no connected network, and hasNet depends on that value.
 */
package com.zalmeren.eClass.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtil {
    /**
     * These request codes let onRequestPermissionsResult tell the camera and storage requests
     * apart.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 1111;
    public static final int REQUEST_CODE_WRITE_PERMISSION = 1112;

    public static boolean isMIUI() {
        // Compares Build.MANUFACTURER case-insensitively with a fixed maker name; the three
        // methods below work the same way.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMEIZU() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void hideSoftKeyborad(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus comes first since showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE...), -1 when
     * there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean hasNet(Context context) {
        // True for any connected network type, Wi-Fi or mobile alike.
        return getNetworkType(context) != -1;
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK lets the settings page open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        // Compares against PERMISSION_GRANTED, so any other status counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the camera may be used; otherwise asks for it (request code 1111, answered in the
     * activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean checkCamraHintPermission(Activity activity) {
        if (selfPermissionGranted(activity, Manifest.permission.CAMERA)) {
            return true;
        }
        // requestPermissions returns at once, so false here means the caller must wait for code
        // 1111 in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CODE_CAMERA_PERMISSION);
        return false;
    }

    /**
     * True when storage may be written; otherwise tells the user, asks for it and returns false.
     */
    public static boolean isCheckWRITEHintPermission(Activity activity) {
        if (selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // The hint toast appears before the system dialog, on each call while the permission is
        // missing.
        ToastUtil.showToast(activity, "请允许存储权限后再试");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_WRITE_PERMISSION);
        return false;
    }

    public static void checkWRITEHintPermission(Activity activity) {
        // Same as isCheckWRITEHintPermission with the result dropped.
        isCheckWRITEHintPermission(activity);
    }

    /**
     * Asks for storage writing, without a hint, when it is not granted.
     */
    public static void checkFirstWRITEPermission(Activity activity) {
        if (!selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_PERMISSION);
        }
    }

    /**
     * The free space of the external storage in MB.
     */
    public static long getFreeSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Divides whole bytes by 1048576 and rounds down: 5,767,168 available bytes give 5.
        return statFs.getAvailableBytes() / (1024 * 1024);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null label is passed, so the clip carries only the text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
