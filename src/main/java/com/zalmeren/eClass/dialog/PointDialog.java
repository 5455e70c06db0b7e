/*
 * Shows a two-button confirmation dialog whose content text, button labels, button colour and hint
 * line can be changed before display. Callers adjust it with the setters, attach an
 * OnClickListener through setListener, then call showDialog. The show flag is shared by
 * showDialog, the dismiss listener and both button handlers, so getDialogIsShow reports whether
 * the last change was a show or a dismissal.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

/**
 * Wraps a Dialog built from exit_live_dialog with a content line, cancel and sure buttons.
 * mDialogIsShow is set by showDialog and cleared whenever the dialog is dismissed.
 */
public class PointDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private TextView hintTv;
    private OnClickListener mListener;
    /**
     * Set to true only in showDialog; the dismiss listener and both button handlers set it back to
     * false.
     */
    private boolean mDialogIsShow = false;

    public PointDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // A touch outside the dialog closes it, and that close also clears the show flag through
        // the dismiss listener below.
        dialog.setCanceledOnTouchOutside(true);
        // Registered once here so every way of closing the dialog resets the flag, not only the
        // two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mDialogIsShow = false;
            }
        });
        dialog.setContentView(R.layout.exit_live_dialog);
        // The four views come from exit_live_dialog, so that layout must contain these ids or the
        // lookups return null.
        contentTv = (TextView) dialog.findViewById(R.id.tv_exit_content);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_exit_canel);
        sureTv = (TextView) dialog.findViewById(R.id.tv_exit_sure);
        hintTv = (TextView) dialog.findViewById(R.id.tv_hint);
    }

    public String getContent() {
        return contentTv.getText().toString();
    }

    /**
     * Any dismissal, including an outside touch (enabled in init) or back press, clears this flag.
     */
    public boolean getDialogIsShow() {
        return mDialogIsShow;
    }

    public void setBtnTestColorBlue(){
        cancelTv.setTextColor(mActivity.getResources().getColor(R.color.blue));
        sureTv.setTextColor(mActivity.getResources().getColor(R.color.blue));
    }

    public void setCancelText(String text){
        cancelTv.setText(text);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setContentGravity(int gravity){
        contentTv.setGravity(gravity);
    }

    public void setContentTextSize(int size){
        contentTv.setTextSize(size);
    }

    /**
     * The buttons get click handlers only here, so they do nothing until a listener is set;
     * returns this so the call can be chained before showDialog.
     */
    public PointDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before dismiss and the callback, so getDialogIsShow already
                // returns false inside onCancelClick or onOkClick.
                mDialogIsShow = false;
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogIsShow = false;
                dialog.dismiss();
                mListener.onOkClick();
            }
        });
        return this;
    }

    public void setSureText(String text) {
        sureTv.setText(text);
    }

    public void showDialog() {
        // The flag is set before show, so code that runs during show already sees it as true.
        mDialogIsShow = true;
        dialog.show();
    }

    public void showHintView() {
        // No method in the class hides the hint again once it is shown.
        hintTv.setVisibility(View.VISIBLE);
    }

    public interface OnClickListener {
        void onCancelClick();

        void onOkClick();
    }
}
