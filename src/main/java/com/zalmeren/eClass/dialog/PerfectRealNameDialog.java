/*
 * Prompt dialog with a message, cancel and go buttons, and a "do not remind" toggle saved in
 * preferences. Click handlers are attached only in setListener, so the buttons and the toggle do
 * nothing until it is called. Both buttons dismiss the dialog first and then call the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;

public class PerfectRealNameDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private OnClickListener mListener;
    private LinearLayout mNotRemindLl;
    private ImageView mNotRemindIv;
    /**
     * Mirrors the last value the toggle wrote. It is not read from preferences at construction, so
     * it starts false.
     */
    private boolean mIsNotRemid = false;

    public PerfectRealNameDialog(Activity context) {
        mActivity = context;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.perfect_name_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_perfect_content);
        cancelTv = (TextView) dialog.findViewById(R.id.btn_cancle_perfect);
        sureTv = (TextView) dialog.findViewById(R.id.btn_go_perfect);
        mNotRemindLl = (LinearLayout) dialog.findViewById(R.id.ll_not_remind);
        mNotRemindIv = (ImageView) dialog.findViewById(R.id.iv_not_remind);
    }

    public void showDialog() {
        dialog.show();
    }

    public String getContent() {
        return contentTv.getText().toString();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PerfectRealNameDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOkClick();

            }
        });

        mNotRemindLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is keyed by the logged-in user's id and defaults to false. Each
                // tap inverts the stored value, so the first tap stores true and shows the
                // selected icon.
                mIsNotRemid = !SPUtils.get(LoginHelper.getLoginUserId(), false);
                if (mIsNotRemid) {
                    mNotRemindIv.setBackgroundResource(R.drawable.test_doing);
                } else {
                    mNotRemindIv.setBackgroundResource(R.drawable.test_not_selected);
                }
                // The value is written back under the same key it was read from, so the preference
                // and the icon stay in step across taps.
                SPUtils.put(LoginHelper.getLoginUserId(), mIsNotRemid);
            }
        });

        return this;
    }

    public interface OnClickListener {

        void onOkClick();

        void onCancelClick();
    }

}
