/*
 * Shows a volume meter with a result line and a confirm label, over a background that is not
 * dimmed. A caller pushes levels through setProgress, which counts readings and, once enough are
 * high, switches the result text to a good message in green. The confirm tap is wired only after
 * setListener; it dismisses the dialog and notifies the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class VolumeDialog {

    private Activity mActivity;

    private Dialog dialog;

    private TextView mSureTv;

    private ProgressBar mVolumeBar;

    private TextView mResultTv;

    /**
     * Running count of progress values at or above 7; it is never reset.
     */
    private int mQualifiedNum;

    private boolean isFirstShow = true;

    private OnClickListener mListener;

    public VolumeDialog(Activity context) {
        mActivity = context;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0);

        dialog.setContentView(R.layout.dialog_volume_bar);
        mSureTv = (TextView) dialog.findViewById(R.id.tv_stop_volume);
        mVolumeBar = (ProgressBar) dialog.findViewById(R.id.pb_speed);
        mResultTv = (TextView) dialog.findViewById(R.id.tv_volume_result);
    }

    public void dismisDialog() {
        dialog.dismiss();
    }

    public VolumeDialog setListener(final OnClickListener listener) {
        mListener = listener;
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onSureClick();
            }
        });
        return this;
    }

    public void setProgress(int prog) {
        mVolumeBar.setProgress(prog);
        if (prog >= 7) {
            mQualifiedNum++;
        }
        // The check fires once: values 8, 3, 9 raise the count to 2 on the third call, and later
        // calls leave the text alone because isFirstShow is then false.
        if (mQualifiedNum >= 2 && isFirstShow) {
            mResultTv.setText(mActivity.getString(R.string.volume_result_good));
            mResultTv.setTextColor(mActivity.getResources().getColor(R.color.app_default_green));
            isFirstShow = false;
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onSureClick();
    }
}
