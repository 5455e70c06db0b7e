/*
 * Shows a dialog where the user types a refusal reason of up to 50 characters and sends it. A text
 * watcher keeps a live character count and removes input that goes past the limit, spacing out its
 * warning toast. The send button does nothing until setListener attaches a handler, which then
 * receives the typed text. Callers build the dialog, set the listener, call showDialog, and later
 * call dismissDialog.
 */
package com.zalmeren.eClass.ui.review;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

public class RefuseDialog {

    /**
     * The counter text in onTextChanged writes the 50 literally, so the two values must change
     * together.
     */
    private final static int MAX_NUM = 50;

    private Dialog dialog;

    private EditText mReasonEt;
    private TextView mNumTv;
    private TextView mSendTv;

    private Activity mActivity;

    private OnClickListener mListener;

    /**
     * Time in milliseconds of the last over-limit toast, kept across edits. Starting at 0 lets the
     * first warning show at once.
     */
    private long lastToast = 0;

    public RefuseDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // A touch outside the dialog closes it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_refuse_reason);

        mReasonEt = (EditText) dialog.findViewById(R.id.et_refuse_reason);
        mNumTv = (TextView) dialog.findViewById(R.id.tv_reason_num);
        mSendTv = (TextView) dialog.findViewById(R.id.tv_send_reason);

        mReasonEt.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text passed in before each edit. afterTextChanged compares its length
                // against MAX_NUM.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int num = mReasonEt.getText().toString().length();
                mNumTv.setText(num + "/50");
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mReasonEt.getSelectionStart();
                selectionEnd = mReasonEt.getSelectionEnd();

                // Over the limit: warn at most every 3 seconds and drop the character before the cursor
                if (temp.length() > MAX_NUM) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToast > 3000) {
                        ToastUtil.showToast(mActivity, "超出字数限制!");
                        lastToast = currentTime;
                    }
                    // Removes the character just before the cursor. For example, typing a 51st
                    // character at the end leaves the cursor at 51, so range 50 to 51 is deleted
                    // and the length drops back to 50.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mReasonEt.setText(s);
                    mReasonEt.setSelection(tempSelection);
                }
            }
        });
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public RefuseDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as it is, even when empty. The dialog stays open until the caller
                // calls dismissDialog.
                mListener.onRefuseClickListener(mReasonEt.getText().toString());
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onRefuseClickListener(String reason);
    }
}
