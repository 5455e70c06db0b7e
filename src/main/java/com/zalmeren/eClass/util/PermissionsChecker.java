/*
 * Reports whether any of a set of runtime permissions is still denied, checked against the
 * application context.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeping the application context means the checker holds no reference to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Whether any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // With no permissions given, the loop never runs and the result is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
