package app.selranix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks that the app holds a permission the network code needs; a missing one is logged.
 */
public class PermissionChecker {

	public static boolean checkPermission(Context context, String permission) {
		boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		if (!granted) {
			Log.e("PermissionChecker", "permission missing: " + permission);
		}
		return granted;
	}
}
