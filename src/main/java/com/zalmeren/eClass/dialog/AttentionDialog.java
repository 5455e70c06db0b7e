/*
 * Wraps a styled notice dialog with one message and one confirm view, whose texts can come from
 * the constructor or from setContent. Two flags decide whether the confirm tap closes the dialog:
 * setCantBack and setCantNeedDismiss each clear one, and the handler set in setListener only
 * dismisses while both stay true. setCancelTouch and setCantBack separately lock outside touches,
 * and setCancelTouch also locks the back key.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class AttentionDialog {

    private Dialog dialog;
    private OnClickListener mListener;
    private Activity mActivity;

    private FrameLayout mHintRl;
    private TextView mRemindContentTv;
    private TextView mOkTv;

    private boolean isCanBack = true;
    private boolean isCloseDialog = true;

    public AttentionDialog(Activity mActivity){
        this.mActivity = mActivity;
        // Passing nulls keeps whatever message and button text the layout defines.
        init(null,null);
    }

    public AttentionDialog(Activity mActivity,String content,String sureString){
        this.mActivity = mActivity;
        init(content,sureString);
    }

    private void init(String content,String sureString){
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.attention_dialog);

        mHintRl = (FrameLayout) dialog.findViewById(R.id.rl_hint_content);
        mRemindContentTv = (TextView) dialog.findViewById(R.id.tv_remind_content);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);
        if(content!=null) mRemindContentTv.setText(content);
        if(sureString!=null) mOkTv.setText(sureString);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public boolean isShow(){
        return dialog.isShowing();
    }

    public void setCancelTouch(){
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void setCantBack(){
        isCanBack = false;
        // Unlike setCancelTouch, this leaves the dialog cancelable by the back key, but it also
        // stops the confirm tap from closing it.
        dialog.setCanceledOnTouchOutside(false);
    }

    //设置点击确定按钮时不关闭dialog
    public void setCantNeedDismiss(){
        isCloseDialog = false;
    }

    public void setContent(String content){
        mRemindContentTv.setText(content);
    }

    /**
     * Switches the hint container and the message to wrap their content height; the casts require
     * the container to sit in a LinearLayout and the message in a FrameLayout.
     */
    public void setContentViewParams(){
        LinearLayout.LayoutParams hint = (LinearLayout.LayoutParams) mHintRl.getLayoutParams();
        hint.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mHintRl.setLayoutParams(hint);

        FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) mRemindContentTv.getLayoutParams();
        content.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mRemindContentTv.setLayoutParams(content);
    }

    public AttentionDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss is decided first, and the callback still runs when the dialog stays
                // open; a null listener just skips the callback.
                if(isCanBack&&isCloseDialog) dialog.dismiss();
                if(mListener!=null)mListener.onOkClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onOkClick();
    }

}
