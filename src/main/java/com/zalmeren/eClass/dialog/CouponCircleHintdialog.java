/*
 * Shows a hint dialog whose message is formatted at init with the telephone number from the
 * application's config, with a confirm view that closes it.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

public class CouponCircleHintdialog {

    private Dialog dialog;
    private OnClickListener mListener;
    private TextView mContentTv;
    private TextView mSureTv;
    private Activity mActivity;

    public CouponCircleHintdialog(Activity mActivity){
        this.mActivity = mActivity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_coupon_circle_hint);

        mContentTv = (TextView) dialog.findViewById(R.id.tv_hint_content);
        // The config is read once here, so the text of an existing dialog keeps the telephone
        // value it was built with.
        mContentTv.setText(String.format(mActivity.getString(R.string.coupon_circle_hint), MyApplication.getInstance().getConfig().telephone));

        mSureTv = (TextView) dialog.findViewById(R.id.tv_sure);
        // This default handler only closes the dialog; setListener replaces it.
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismisDialog();
            }
        });
    }

    public void dismisDialog(){
        dialog.dismiss();
    }

    /**
     * Replaces the whole formatted message, telephone included.
     */
    public void setContent(String content){
        mContentTv.setText(content);
    }

    public CouponCircleHintdialog setListener(OnClickListener listener) {
        this.mListener = listener;
        // Setting a new click listener drops the default one, so the dismiss is repeated here
        // before the callback.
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
