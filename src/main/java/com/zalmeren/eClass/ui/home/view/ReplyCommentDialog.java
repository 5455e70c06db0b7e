/*
 * Bottom-anchored reply dialog that collects one line of text and hands the trimmed text to a
 * listener. onCreate inflates the layout and wires the send button. show() then stretches the
 * window across the bottom of the screen and, after a 200 ms timer, asks the input method to show
 * the soft keyboard for the text field. Send only acts when a listener is set and the trimmed text
 * is non-empty, and the dialog is dismissed before the listener runs.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyCommentDialog extends Dialog {

    private Context mContext;

    private Button mSendBtn;

    private String mContent;
    private EditText mReplyEt;

    private ReplyCommentDialogListener mReplyCommentDialogListener;

    private InputMethodManager mInputManager;

    public ReplyCommentDialog(Context context) {
        super(context, R.style.ReplyDialog);
        mContext = context;
    }

    private void initView() {
        mReplyEt = findViewById(R.id.et_reply);
        mSendBtn = findViewById(R.id.send_btn);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing at all, not even the empty-text check.
                if (mReplyCommentDialogListener != null) {
                    mContent = mReplyEt.getText().toString().trim();
                    // Whitespace-only input trims to empty, so it is rejected with a toast and the
                    // dialog stays open.
                    if (TextUtils.isEmpty(mContent)) {
                        ToastUtil.showToast(mContext, "请填写内容再回复");
                        return;
                    }
                    // Dismissal comes before the callback, so the listener runs with the dialog
                    // already closed.
                    dismiss();
                    mReplyCommentDialogListener.onSendClick(mContent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply_comment);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * mReplyEt is only assigned in initView during onCreate, so this must be called once the
     * dialog has been created; the hint is the fixed prefix, then hintText, then a colon.
     */
    public void setHintText(String hintText) {
        SpannableString ss = new SpannableString("回复" + hintText + ":");
        mReplyEt.setHint(ss);
    }

    public void setReplyCommentDialogListener(ReplyCommentDialogListener replyCommentDialogListener) {
        mReplyCommentDialogListener = replyCommentDialogListener;
    }

    public interface ReplyCommentDialogListener {
        void onSendClick(String content);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() has built the window; zero decor padding plus MATCH_PARENT
        // width lets the content span the full screen width at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        mInputManager = (InputMethodManager) mReplyEt.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard request runs 200 ms later on the Timer's own background thread, not the UI
        // thread, and a new Timer is created on every show().
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mInputManager.showSoftInput(mReplyEt, 0);
            }
        }, 200);
    }
}
