/*
 * Wraps a Dialog in which the user types a reason for joining a circle, capped at MAX_NUM
 * characters. The constructor builds the dialog and attaches a length watcher. The apply button
 * only gets its click handler in setListener, so that must be called before showDialog for a tap
 * to do anything. A tap dismisses the dialog and passes the current text to the listener.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

/**
 * 向圈子申请加入
 */

public class JoinCircleDialog {
    private Activity mActivity;
    private Dialog dialog;
    private EditText applyReasonEt;
    private TextView mApplyTv;
    private OnClickListener mListener;
    private String mHint;
    /**
     * Longest reason allowed, in characters; longer text is trimmed in afterTextChanged.
     */
    private static final int MAX_NUM = 48;

    public interface OnClickListener {
        void onApplyToJoinCircle(String reason);
    }

    public JoinCircleDialog(Activity activity, String hint) {
        mActivity = activity;
        mHint = hint;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.join_circle_dialog);
        applyReasonEt = (EditText) dialog.findViewById(R.id.et_apply_reason);
        mApplyTv = (TextView) dialog.findViewById(R.id.tv_apply_to_join);
        // Falls back to the string resource hint when the given hint is null or empty.
        if (TextUtils.isEmpty(mHint)) {
            applyReasonEt.setHint(mActivity.getString(R.string.input_apply_reason));
        } else {
            applyReasonEt.setHint(mHint);
        }
        applyReasonEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            // Time of the last warning toast, kept across edits so that at most one warning
            // appears every 3000 ms however fast the user types.
            private long lastToast = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = applyReasonEt.getSelectionStart();
                selectionEnd = applyReasonEt.getSelectionEnd();
                // Length is checked after the change. For example, typing a 49th character past
                // the 48 limit takes this branch.
                if (temp.length() > MAX_NUM) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToast > 3000) {
                        ToastUtil.showToast(mActivity, "字数不能超过" + MAX_NUM + "!");
                        lastToast = currentTime;
                    }
                    // Removes from one before the cursor up to the selection end, which is the
                    // character just typed. With the cursor at 49, the range 48 to 49 is deleted
                    // and the length drops back to 48. The setText below runs the watcher again,
                    // but at 48 characters this branch is skipped.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    applyReasonEt.setText(s);
                    applyReasonEt.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Returns this so that calls can be chained, for example new JoinCircleDialog(a,
     * hint).setListener(l).showDialog().
     */
    public JoinCircleDialog setListener(OnClickListener listener) {
        mListener = listener;
        mApplyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes the raw text, which may be empty, since no check is made here; any
                // validation is left to the listener.
                mListener.onApplyToJoinCircle(applyReasonEt.getText().toString());
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }
}
