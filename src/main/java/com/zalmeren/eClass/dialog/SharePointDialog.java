/*
 * Wraps an Android Dialog built from the exit-live layout as a two-button prompt, with its confirm
 * button relabelled to the go-on string. The constructor builds the views at once, so setContent
 * and getContent work before showDialog. Each button first dismisses the dialog and then reports
 * the choice to the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class SharePointDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;

    private OnClickListener mListener;

    public SharePointDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        // Touching outside closes the dialog without calling either listener method.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.exit_live_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_exit_content);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_exit_canel);
        sureTv = (TextView) dialog.findViewById(R.id.tv_exit_sure);
        sureTv.setText(R.string.go_on);
    }

    public String getContent() {
        return contentTv.getText().toString();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    /**
     * Until this runs, the buttons have no click handlers. The listener is read at click time, so
     * it must not be null. Returns this so it can be chained before showDialog.
     */
    public SharePointDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOkClick(v);
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onOkClick(View view);

        void onCancelClick();
    }
}
