/*
 * Builds a consent dialog that cannot be cancelled and whose hint text contains three tappable
 * phrases. Taps on agree, disagree and each phrase are forwarded to a
 * PrivacyDialogOnClickListener. init runs once from the constructor and wires up everything, and
 * showDialog only displays the prepared dialog. The button handlers call the listener directly, so
 * setPrivacyDialogOnClickListener must be called before a button can be tapped, while the phrase
 * spans check for null first.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class PrivacyDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mUnAgreeTv;
    private TextView mAgreeTv;
    private PrivacyDialogOnClickListener mListener;
    private TextView hintTv;

    public PrivacyDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    /**
     * Finds the first occurrence of span in contentStr and marks that range; if the phrase is
     * missing, indexOf gives -1 and nothing is attached. For example, a phrase of length 6 found
     * at index 10 is marked over 10 to 16. contentStr must be the same text that was appended to
     * the builder so the indices line up.
     */
    private void addSpan(SpannableStringBuilder spannableString, String contentStr, String span,
                               ClickableSpan clickableSpan) {
        int start = contentStr.indexOf(span);
        if(start >= 0){
            spannableString.setSpan(clickableSpan, start, start+span.length(), 0);
        }

    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Both outside touches and the back key are disabled, so only the two buttons close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_privacy);
        mUnAgreeTv = dialog.findViewById(R.id.tv_unagree);
        mAgreeTv = dialog.findViewById(R.id.tv_agree);
        hintTv = dialog.findViewById(R.id.tv_privacy_hint);

        mUnAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the listener can open other
                // screens without this dialog still on top.
                dialog.dismiss();
                mListener.onUnAgreeClick();
            }
        });
        mAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onAgreeClick();
            }
        });

        // The whole hint comes from a string resource, so each phrase below becomes clickable only
        // if that resource contains it exactly.
        String hintStr = mActivity.getResources().getString(R.string.privacy_hint);
        SpannableStringBuilder style = new SpannableStringBuilder();

        //设置文字
        style.append(hintStr);

        // This span keeps the default link underline from super.updateDrawState and only changes
        // the colour; the other two spans also switch the underline off.
        addSpan(style, hintStr, "《隐私政策》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener is read when the tap happens, so one set after init still receives
                // the call.
                if(mListener != null){
                    mListener.onPrivacyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mActivity.getResources().getColor(R.color.app_default_green));
            }
        });

        addSpan(style, hintStr, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(mListener != null){
                    mListener.onUserClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(mActivity.getResources().getColor(R.color.app_default_green));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });

        addSpan(style, hintStr, "《第三方共享个人信息和SDK清单》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(mListener != null){
                    mListener.onSdkListClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(mActivity.getResources().getColor(R.color.app_default_green));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        });
        //设置部分文字点击事件
        hintTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The builder is set as the text so its ClickableSpans stay attached, and the movement
        // method set just above lets taps reach them.
        hintTv.setText(style);
        // A fully transparent highlight colour keeps the tapped phrase from being shaded while
        // pressed.
        hintTv.setHighlightColor(Color.parseColor("#00000000"));
    }

    public void setPrivacyDialogOnClickListener(PrivacyDialogOnClickListener listener) {
        // Replaces any earlier listener; the buttons and the spans all read this field when
        // tapped.
        this.mListener = listener;

    }

    public void showDialog() {
        dialog.show();
    }

    public interface PrivacyDialogOnClickListener {
        void onPrivacyClick();
        void onUserClick();
        void onSdkListClick();
        void onUnAgreeClick();
        void onAgreeClick();
    }
}
