/*
 * Explains the upload-to-cloud steps and offers know and do-not-remind buttons. The second step's
 * text is built at construction from two string parts around the app name. The do-not-remind
 * button records a per-user preference before it dismisses and calls back. Outside touches do not
 * close the dialog.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;

public class UploadCloudDialog {
    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;

    private TextView mStepTwoTv;
    private Button mNotRemindBtn;
    private Button mKnowBtn;

    public UploadCloudDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.upload_cloud_dialog);
        dialog.setCanceledOnTouchOutside(false);

        mStepTwoTv = (TextView) dialog.findViewById(R.id.tv_second_step);
        mStepTwoTv.setText(mActivity.getString(R.string.second_step_one) +
                mActivity.getString(R.string.app_name) + mActivity.getString(R.string.second_step_two));
        mNotRemindBtn = (Button) dialog.findViewById(R.id.btn_not_remind);
        mKnowBtn = (Button) dialog.findViewById(R.id.btn_know);
    }

    public void dimiss() {
        dialog.dismiss();
    }

    public UploadCloudDialog setListener(OnClickListener listener) {
        mListener = listener;

        mNotRemindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the logged-in user id followed by "&1", so a user id of 42 gives
                // "42&1" and each user keeps a separate flag. It is written before the dismiss and
                // the callback, so the listener can already read it.
                SPUtils.put(LoginHelper.getLoginUserId() + "&1", true);
                dialog.dismiss();
                mListener.onNotRemindClick();
            }
        });

        mKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the other button, this one stores nothing.
                mListener.onKnowClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onNotRemindClick();

        void onKnowClick();
    }
}
