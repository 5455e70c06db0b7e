/*
 * Wraps a transparent dialog that shows the forum record layout and does not dim the screen behind
 * it. The dialog is built in the constructor, closes on an outside touch, and is opened and closed
 * through showDialog and dismissDialog.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.zalmeren.eClass.R;

public class ForumRecordDialog {
    private Activity mActivity;
    private Dialog dialog;
    public ForumRecordDialog(Activity activity) {
        super();
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.transparent_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_forum_record);
        dialog.getWindow().setDimAmount(0f);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

}
