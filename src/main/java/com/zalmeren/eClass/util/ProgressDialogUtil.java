/*
 * Builds ProgressDialogs and shows or dismisses them null-safely, so callers may pass a dialog
 * that was never created.
 */
package com.zalmeren.eClass.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    public static ProgressDialog init(Context context, CharSequence title, CharSequence message) {
        // Defaults to a spinning dialog that the back key can cancel.
        return init(context, title, message, true, true);
    }

    public static ProgressDialog init(Context context, CharSequence title, CharSequence message,
                                      boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // Touches outside never close it, even when cancelable is true; only the back key can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void show(ProgressDialog dialog) {
        // Only a dialog that is not yet showing gets shown.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the dialog with the message.
     */
    public static void show(ProgressDialog dialog, CharSequence message) {
        if (dialog != null) {
            // The message is replaced even when the dialog is already on screen, updating its text
            // in place.
            dialog.setMessage(message);
            show(dialog);
        }
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
