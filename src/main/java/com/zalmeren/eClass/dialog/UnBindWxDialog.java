/*
 * Confirms unbinding an account. The unbind button dismisses the dialog and calls onUnBindClick,
 * while the cancel button and outside touches only close it, with no callback.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.eClass.R;

public class UnBindWxDialog {
    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;
    private Button mUnbindBtn;
    private Button mCancelBtn;

    public UnBindWxDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_unbind_wx);

        mUnbindBtn = (Button) dialog.findViewById(R.id.btn_sure_unbind);
        mCancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_unbind);
    }

    /**
     * Neither button responds until this runs. The listener is read on click and must be non-null.
     * Returns this for chaining.
     */
    public UnBindWxDialog setListener(OnClickListener listener) {
        mListener = listener;
        mUnbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onUnBindClick();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports nothing, so the listener only hears about the unbind choice.
                dialog.dismiss();
            }
        });

        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onUnBindClick();
    }
}
