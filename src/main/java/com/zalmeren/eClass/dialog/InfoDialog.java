/*
 * Builds a one-button notice dialog whose message and button text can be set at construction. It
 * reports button taps and cancels to an optional OnClickListener. isCanBack and isCloseDialog
 * together decide whether the button closes the dialog, while setCantBack and setCancelTouch limit
 * the other ways it can close. init saves the button's starting text and color, so setOkText
 * changes are undone by resetOkText, which showDialog calls on every open.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.StringUtils;

public class InfoDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mRemindContentTv, mOkTv;
    private FrameLayout mHintRl;
    private OnClickListener mListener;
    private boolean isCanBack = true;
    private boolean isCloseDialog = true;
    private int mDefaultTextColor;
    private String mDefaultOkText;

    public InfoDialog(Activity activity) {
        this.mActivity = activity;
        init(null, null);
    }

    public InfoDialog(Activity activity, String remindContent, String okText) {
        this.mActivity = activity;
        init(remindContent, okText);
    }

    private void init(String remindContent, String okText) {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.info_dialog);

        mHintRl = (FrameLayout) dialog.findViewById(R.id.rl_hint_content);
        mRemindContentTv = (TextView) dialog.findViewById(R.id.tv_remind_content);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);
        mDefaultTextColor = mOkTv.getCurrentTextColor();
        // An empty or null okText falls back to the button text from the layout.
        mDefaultOkText = StringUtils.isEmpty(okText) ? mOkTv.getText().toString() : okText;

        if (!StringUtils.isEmpty(remindContent)) {
            mRemindContentTv.setText(remindContent);
        }
        if (!StringUtils.isEmpty(mDefaultOkText)) {
            mOkTv.setText(mDefaultOkText);
        }

        // Runs only when the dialog is cancelled, such as by the back key or an outside touch.
        // dismissDialog and the button's own dismiss do not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mListener != null) {
                    mListener.onCancelClick();
                }
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public interface OnClickListener {

        void onOkClick();

        void onCancelClick();
    }

    /**
     * The button gets its click handler only here, so without setListener it does nothing when
     * tapped.
     */
    public InfoDialog setListener(final OnClickListener listener) {
        mListener = listener;
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags must still be true to close. After setCantBack or setCantNeedDismiss
                // the tap only notifies the listener and the dialog stays open.
                if (isCanBack && isCloseDialog) {
                    dialog.dismiss();
                }
                if (mListener != null) {
                    mListener.onOkClick();
                }
            }
        });
        return this;
    }

    /**
     * Blocks outside-touch cancel and stops the button from closing the dialog. Blocking the back
     * key as well takes setCancelTouch.
     */
    public void setCantBack() {
        isCanBack = false;
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCantNeedDismiss() {
        isCloseDialog = false;
    }

    /**
     * Lets the frame and message grow to fit long text. The casts assume the frame's parent is a
     * LinearLayout and the message sits in a FrameLayout.
     */
    public void setContentViewParams() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHintRl.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mHintRl.setLayoutParams(lp);

        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mRemindContentTv.getLayoutParams();
        fl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRemindContentTv.setLayoutParams(fl);
    }

    public void setTextCenter() {
        mRemindContentTv.setGravity(Gravity.CENTER);
    }

    /**
     * A color of 0 keeps the current color. These changes last until resetOkText runs, which
     * showDialog does each time.
     */
    public void setOkText(String content, boolean isClickAble, int color) {
        if (mOkTv != null) {
            mOkTv.setText(content);
            mOkTv.setEnabled(isClickAble);
            if (color != 0) {
                mOkTv.setTextColor(color);
            }
        }
    }

    public void resetOkText() {
        if (mOkTv != null) {
            if (!StringUtils.isEmpty(mDefaultOkText)) {
                mOkTv.setText(mDefaultOkText);
            }
            mOkTv.setEnabled(true);
            mOkTv.setTextColor(mDefaultTextColor);
        }
    }

    public void showDialog() {
        // Undoes any earlier setOkText, so a disabled or relabelled button does not carry over
        // into the next showing.
        resetOkText();
        dialog.show();
    }

    public void setCancelTouch() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

}
