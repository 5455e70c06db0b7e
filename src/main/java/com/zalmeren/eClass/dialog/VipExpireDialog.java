/*
 * Shows a three-button prompt whose defaults, set in init from string resources, are an expiry
 * notice, a renew button, an exit button and a think-again button. Before showing it, callers can
 * replace the text and the first two labels, or hide the layout holding the third button. The
 * buttons have no click handlers until setListener runs. After that, each button dismisses the
 * dialog, and renew and exit also call the listener. Only outside touches are blocked, so back can
 * still close it without any callback.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class VipExpireDialog {

    private Activity mActivity;

    private Dialog dialog;

    // 内容
    private TextView mContentTv;

    // 立即续费
    private Button mRenewBtn;

    // 退出圈子
    private Button mExitBtn;

    // 再想想
    private Button mThinkAgainBtn;

    private LinearLayout mThirdLl;

    private OnClickListener mListener;


    public VipExpireDialog(Activity context) {
        mActivity = context;
        init();
    }


    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.vip_expire_dialog);
        dialog.setCanceledOnTouchOutside(false);

        mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
        mRenewBtn = (Button) dialog.findViewById(R.id.btn_immediately_renew);
        mExitBtn = (Button) dialog.findViewById(R.id.btn_exit_circle);
        mThinkAgainBtn = (Button) dialog.findViewById(R.id.btn_think_again);
        mThirdLl = (LinearLayout) dialog.findViewById(R.id.ll_third_btn);

        mContentTv.setText(R.string.vip_expire);
        mRenewBtn.setText(R.string.immediately_renew);
        mExitBtn.setText(R.string.remove_circle);
        mThinkAgainBtn.setText(R.string.think_again);
    }

    public void dimiss() {
        dialog.dismiss();
    }

    /**
     * GONE rather than INVISIBLE, so the third-button layout also gives up its space.
     */
    public void hideThirdView() {
        mThirdLl.setVisibility(View.GONE);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    public void setFirstBtn(String content) {
        mRenewBtn.setText(content);
    }

    public void setSecondBtn(String content) {
        mExitBtn.setText(content);
    }

    /**
     * Returns this so a caller can chain showDialog; the listener is kept in a field that is read
     * at click time.
     */
    public VipExpireDialog setListener(final OnClickListener listener) {
        mListener = listener;
        mRenewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onRenewClick();
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onExitClick();
            }
        });

        mThinkAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return this;
    }


    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onRenewClick();

        void onExitClick();
    }
}
