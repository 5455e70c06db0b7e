/*
 * A screen with no views that asks for runtime permissions on a caller's behalf and finishes with
 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED as its result code. The caller starts it through the
 * static startActivityForResult with the permission names. onResume checks them with
 * PermissionsChecker and either opens the system dialog or finishes at once. The dialog's answer
 * arrives in onRequestPermissionsResult, and isRequireCheck keeps the onResume that follows a
 * denial from asking again.
 */
package com.zalmeren.eClass.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.zalmeren.eClass.util.PermissionsChecker;

/**
 * Asks for the permissions given to startActivityForResult and answers the caller with
 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED. It has no views of its own.
 */
public class PermissionsActivity extends FragmentActivity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.zalmeren.eClass.permission.extra_permission";

    private PermissionsChecker mChecker;
    /**
     * False only between a denial and the next onResume, so the resume that follows the closed
     * dialog does not open it again while the activity is finishing.
     */
    private boolean isRequireCheck;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (mChecker.lacksPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            // The resume that follows a denied dialog lands here; the flag is reset and nothing is
            // requested.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is handled like a denial, as is any result with a single denied
        // permission.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array counts as not granted, so a request that returns no results ends
        // in PERMISSIONS_DENIED.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == android.content.pm.PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
