/*
 * Shows an undimmed single-button notice from the shut-up layout. The sure button dismisses it and
 * then calls onSureClick, and dismisDialog lets the caller close it with no callback.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class ShutUpDialog {
    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;

    private TextView mSureTv;

    public ShutUpDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Outside touches are ignored, but the back key still cancels the dialog by default
        // without calling the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0); // 设置无阴影
        dialog.setContentView(R.layout.dialog_shut_up);

        mSureTv = (TextView) dialog.findViewById(R.id.tv_shut_up_sure);
    }

    public void dismisDialog() {
        dialog.dismiss();
    }

    public ShutUpDialog setListener(OnClickListener listener) {
        mListener = listener;
        // The listener is read when the button is clicked, so a non-null one must be set before
        // the user can tap.
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onSureClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onSureClick();
    }
}
