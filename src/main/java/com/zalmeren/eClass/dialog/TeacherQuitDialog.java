/*
 * Offers a teacher three ways out of a live session: cancel, leave without ending, or leave and
 * end. Each button dismisses the dialog before calling its matching listener method, so the caller
 * acts on a dialog that is already closed.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class TeacherQuitDialog {

    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView exitEndTv;
    private TextView exitTv;

    public TeacherQuitDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Touching outside dismisses without calling any listener method, so no callback reports
        // that case.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.teacher_exit_live_dialog);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_quit_cancel);
        // exitTv (tv_exit_not_end) drives onExitClick, and exitEndTv (tv_exit_end) drives
        // onExitEndClick.
        exitTv = (TextView) dialog.findViewById(R.id.tv_exit_not_end);
        exitEndTv = (TextView) dialog.findViewById(R.id.tv_exit_end);
    }

    /**
     * Clicks do nothing until this runs. The listener is read on each click and must not be null.
     * Returns this for chaining.
     */
    public TeacherQuitDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onExitClick();
            }
        });
        exitEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onExitEndClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onExitEndClick();

        void onExitClick();

        void onCancelClick();
    }
}
