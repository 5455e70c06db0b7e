/*
 * Shows a dialog with reply, delete and cancel buttons; the labels and the cancel button's
 * visibility can be changed. setListener wires the buttons. Every button dismisses the dialog, and
 * reply and delete then call the listener.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.eClass.R;

public class DeleteCommentDialog {
    private Activity mActivity;
    private Dialog dialog;//加载dailog的布局文件
    private OnClickListener mListener;
    private Button mReplyBtn, mDeleteBtn, mCancelBtn;
    public DeleteCommentDialog(Activity activity){
        mActivity = activity;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_delete_comment);

        mReplyBtn = (Button) dialog.findViewById(R.id.btn_reply_comment);
        mDeleteBtn = (Button) dialog.findViewById(R.id.btn_delete_comment);
        mCancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_reply);
    }

    /**
     * GONE removes the cancel button's space when it is hidden.
     */
    public void setCancelBtnVisibility(boolean isShow) {
        if (isShow) {
            mCancelBtn.setVisibility(View.VISIBLE);
        } else {
            mCancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setReplyText(int stringId) {
        mReplyBtn.setText(mActivity.getString(stringId));
    }

    public void setDeleteText(int stringId) {
        mDeleteBtn.setText(mActivity.getString(stringId));
    }


    /**
     * Must be called with a non-null listener before showDialog, or the buttons do nothing;
     * returns this for chaining.
     */
    public DeleteCommentDialog setListener(OnClickListener deleteCommentListener) {
        mListener = deleteCommentListener;
        mReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onReplyClick();
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onDeleteClick();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return this;

    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Reply and delete callbacks, run after the dialog closes; cancel has none.
     */
    public interface OnClickListener {
        void onReplyClick();
        void onDeleteClick();
    }

}
