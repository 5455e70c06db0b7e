/*
 * Titled text-input dialog with a ClearEditText capped at 64 characters, plus OK and Cancel
 * buttons that forward to an onClickListener. The buttons only report the click. Closing is left
 * to the caller through hideDialog, which also clears the field for the next use.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;

public class MyInputDialog implements View.OnClickListener {
    /**
     * Input length cap, enforced in afterTextChanged below.
     */
    private static final int MAX_NUM = 64;
    private Dialog dialog;
    private TextView mCancelTv, mOkTv;
    private TextView mTitleTv;
    private ClearEditText mContentEt;
    private Activity mActivity;
    private onClickListener mListener;
    private String mTitle;

    public MyInputDialog(Activity context, String title) {
        mActivity = context;
        mTitle = title;
        initView();
    }

    private void initView() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Tapping outside dismisses the dialog without calling either listener method and without
        // clearing the text.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.my_input_dialog);
        mTitleTv = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        mContentEt = (ClearEditText) dialog.findViewById(R.id.et_content);
        mCancelTv = (TextView) dialog.findViewById(R.id.tv_cancel);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);
        mTitleTv.setText(mTitle);
        mCancelTv.setOnClickListener(this);
        mOkTv.setOnClickListener(this);
        mContentEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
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
                selectionStart = mContentEt.getSelectionStart();
                selectionEnd = mContentEt.getSelectionEnd();
                // temporary stored characters
                if (temp.length() > MAX_NUM) {
                    long curTime = System.currentTimeMillis();
                    // The over-limit toast shows at most once every 3000 ms.
                    if (curTime - lastToast > 3 * 1000) {
                        ToastUtil.showToast(mActivity, "超出字数限制!");
                        lastToast = curTime;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int editableStart = selectionStart;
                    // Rewriting the text runs this watcher again; by then the length is within the
                    // cap, so nothing more is deleted.
                    mContentEt.setText(s);
                    mContentEt.setSelection(editableStart);
                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        // Clearing before dismissing means the next showDialog starts empty unless setContent is
        // called.
        mContentEt.setText("");
        dialog.dismiss();
    }

    public void setContent(String content) {
        mContentEt.setText(content);
    }

    public void setListener(onClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are told apart by view id. The listener is optional, and without one both buttons
        // do nothing.
        switch (view.getId()) {
            case R.id.tv_ok:
                if (mListener != null) {
                    mListener.onOkClick(mContentEt.getText().toString());
                }
                break;
            case R.id.tv_cancel:
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
        }
    }

    public interface onClickListener {


        void onOkClick(String content);

        void onCancelClick();
    }

}
