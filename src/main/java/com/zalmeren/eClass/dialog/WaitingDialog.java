/*
 * Shows a transparent loading dialog that does not dim the screen, with an animated image and a
 * caption that can be changed. It is tied to a BaseActivity so that backing out also calls that
 * activity's cancelAll. show, dismiss and isShowing pass straight through to the wrapped dialog.
 */
package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

import com.bumptech.glide.Glide;

public class WaitingDialog {

    private BaseActivity mActivity;

    private Dialog dialog;

    // 登录中文字
    private TextView mLoginTv;

    private ImageView mWaitingIv;

    public WaitingDialog(BaseActivity context) {
        mActivity = context;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.transparent_dialog);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_login_waiting);

        mLoginTv = (TextView) dialog.findViewById(R.id.tv_login);

        // Dimming is turned off by editing the window attributes and writing them back, so the
        // screen behind keeps its brightness.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press is handled, not key repeats; it closes the dialog and
                // calls cancelAll, and returning true consumes the key so the default back
                // handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    mActivity.cancelAll();
                    return true;
                }
                return false;
            }
        });

        mWaitingIv = (ImageView) dialog.findViewById(R.id.iv_waiting);
        Glide.with(mActivity)
                .asDrawable()
                .load(R.drawable.loading)
                .into(mWaitingIv);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 切换等待状态时显示的标题
     */
    public void setTitleName(String title) {
        mLoginTv.setText(title);
    }
}
