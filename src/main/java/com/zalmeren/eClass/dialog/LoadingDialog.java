/*
 * Wraps a Dialog that plays an animated GIF and shows a percentage. Outside touches do not close
 * it, and back-key behaviour depends on isAllowExit. When exit is allowed, back dismisses the
 * dialog and finishes the hosting activity; otherwise back is swallowed and a toast asks the user
 * to wait.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

public class LoadingDialog {
    private boolean isAllowExit = true;
    private Activity mActivity;
    private Dialog dialog;
    private ImageView mLoadingIv;
    private TextView mLoadPercentTv;

    public LoadingDialog(Activity context) {
        mActivity = context;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_record_loading);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // getRepeatCount()==0 limits handling to the first press. Repeats from a held key
                // return false and fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (isAllowExit) {
                        dialogInterface.dismiss();
                        mActivity.finish();
                        // Returning true consumes the key in both branches, so the dialog's
                        // default back handling never runs.
                        return true;
                    } else {
                        ToastUtil.showToast(mActivity, "正在提交讲座录制信息中，请稍候！");
                        return true;
                    }
                }
                return false;
            }
        });
        mLoadingIv = (ImageView) dialog.findViewById(R.id.iv_loading);
        Glide.with(mActivity).asGif().load(R.drawable.record_loading).into(mLoadingIv);

        mLoadPercentTv = (TextView) dialog.findViewById(R.id.tv_loading_percent);

    }

    public void showDialog() {
        dialog.show();
    }


    public void DismissDialog(){
        dialog.dismiss();
    }
    public boolean isShowDialog() {
        return dialog.isShowing();
    }

    /**
     * Example: 42 shows "42%". No range check is done.
     */
    public void setPercent(int percent) {
        mLoadPercentTv.setText(percent + "%");
    }

    public void isAllowExit(boolean isAllow){
        isAllowExit = isAllow;
    }
}
