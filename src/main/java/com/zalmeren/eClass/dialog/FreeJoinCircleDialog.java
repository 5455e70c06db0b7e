/*
 * Reuses the VIP-expiry dialog layout as an accept-or-reject prompt for a free circle invitation.
 * init replaces the message and both button labels and hides the third button row. The buttons get
 * click handlers only in setListener, so a listener must be set before showing for them to
 * respond. Each button dismisses the dialog first, then notifies the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class FreeJoinCircleDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mContentTv;
    private Button mRenewBtn,mExitBtn;
    private LinearLayout mThirdBtnLl;

    public FreeJoinCircleDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setContentView(R.layout.vip_expire_dialog);
        // Outside taps do not close it, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        mContentTv=(TextView)dialog.findViewById(R.id.tv_content);
        mRenewBtn=(Button)dialog.findViewById(R.id.btn_immediately_renew);
        mExitBtn=(Button)dialog.findViewById(R.id.btn_exit_circle);
        mThirdBtnLl = (LinearLayout) dialog.findViewById(R.id.ll_third_btn);
        mThirdBtnLl.setVisibility(View.GONE);

        mContentTv.setText(R.string.free_join_circle);
        mRenewBtn.setText(R.string.accept_the_invitation);
        mExitBtn.setText(R.string.reject_the_invitation);

    }

    public void dimiss(){
        dialog.dismiss();
    }

    /**
     * Returns this for chaining. The click handlers read mListener when clicked, so a null
     * listener fails only at click time.
     */
    public FreeJoinCircleDialog setListener(final OnClickListener listener) {
        mListener=listener;
        mRenewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onAcceptClick();
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                mListener.onRefuseClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onAcceptClick();

        void onRefuseClick();
    }

    private OnClickListener mListener;
}
