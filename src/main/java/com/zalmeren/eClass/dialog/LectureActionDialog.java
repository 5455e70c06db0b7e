/*
 * Shows a bottom-anchored action sheet for a lecture with edit, copy, cancel-publish and delete
 * entries plus a close entry. The constructor inflates the layout and wires every entry once. Each
 * action entry dismisses the dialog first and then calls the matching OnActionClickListener method
 * if one is set, so a listener can be attached or replaced at any time before a tap. Callers hide
 * entries with the show* methods before showDialog, and the close entry or a touch outside closes
 * the sheet with no callback.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class LectureActionDialog {
    private Dialog dialog;

    private TextView editTv;
    private TextView copyTv;
    private TextView cancelPublishTv;
    private TextView deleteTv;

    /**
     * Each divider is toggled together with its entry so that a hidden entry leaves no stray
     * separator; the delete entry has no divider of its own.
     */
    private View dividerEdit;
    private View dividerCopy;
    private View dividerCancel;

    private OnActionClickListener mListener;

    public LectureActionDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);


        View view = View.inflate(activity, R.layout.dialog_lecture_action, null);
        dialog.setContentView(view);
        editTv = (TextView) view.findViewById(R.id.tv_action_edit);
        copyTv = (TextView) view.findViewById(R.id.tv_action_copy);
        cancelPublishTv = (TextView) view.findViewById(R.id.tv_action_cancel_publish);
        deleteTv = (TextView) view.findViewById(R.id.tv_action_delete);
        dividerEdit = view.findViewById(R.id.divider_edit);
        dividerCopy = view.findViewById(R.id.divider_copy);
        dividerCancel = view.findViewById(R.id.divider_cancel);

        // The close entry is used only for its click handler here, so it is not kept in a field.
        TextView dismissTv = (TextView) view.findViewById(R.id.tv_action_dismiss);

        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null){
                    mListener.onEditClick();
                }
            }
        });

        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null){
                    mListener.onCopyClick();
                }
            }
        });

        cancelPublishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null){
                    mListener.onCancelPublishClick();
                }
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null){
                    mListener.onDeleteClick();
                }
            }
        });
        dismissTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Checking isShowing lets every entry handler call this unconditionally, even when the dialog
     * has already closed.
     */
    public void dismiss() {
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void setListener(OnActionClickListener listener) {
        mListener = listener;
    }

    /**
     * GONE rather than INVISIBLE removes the row from layout, so the sheet shrinks instead of
     * leaving a blank gap.
     */
    public void showCancelPublish(boolean isShow) {
        cancelPublishTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        dividerCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    public void showCopy(boolean isShown){
        copyTv.setVisibility(isShown?View.VISIBLE:View.GONE);
        dividerCopy.setVisibility(isShown?View.VISIBLE:View.GONE);
    }
    public void showDelete(boolean isShown){
        deleteTv.setVisibility(isShown?View.VISIBLE:View.GONE);
    }

    /**
     * Gravity and the slide animation are applied on every show, so the window opens at the bottom
     * each time; if getWindow returns null the dialog still shows with its default placement.
     */
    public void showDialog() {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        }
        dialog.show();
    }

    public void showEdit(boolean isShown){
        editTv.setVisibility(isShown?View.VISIBLE:View.GONE);
        dividerEdit.setVisibility(isShown?View.VISIBLE:View.GONE);
    }

    /**
     * Neither a close-entry tap nor a touch outside reaches this interface, so implementers cannot
     * observe a plain close.
     */
    public interface OnActionClickListener {
        void onDeleteClick();

        void onEditClick();

        void onCancelPublishClick();

        void onCopyClick();

    }
}
