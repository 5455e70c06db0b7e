/*
 * Builds a three-button popup from a shared save-dialog layout, relabelling two of its buttons as
 * a write-form choice and a phone choice and keeping the third as cancel. The constructor inflates
 * the layout and finds the buttons, setListener attaches click handlers that dismiss the popup and
 * then report which button was pressed, and showDialog displays it. setListener must be called
 * before the buttons do anything, because until then none of them has a click handler.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.eClass.R;

public class CreateCircleDialog {
    private Button mWriteForm;
    private Button mPhone;
    private Button mCancel;
    private Dialog dialog;
    private Activity mActivity;
    private OnClickListener mListener;
    private JSONArray mAnswer;
    public CreateCircleDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.is_save_dialog);
        // The layout's ids are reused under new roles: the button with id delete_ok becomes the
        // write-form choice and save_ok becomes the phone choice, so their text and colour are
        // overwritten here.
        mWriteForm = (Button) dialog.findViewById(R.id.delete_ok);
        mWriteForm.setText(mActivity.getString(R.string.write_form));
        mWriteForm.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mPhone = (Button) dialog.findViewById(R.id.save_ok);
        mPhone.setText(mActivity.getString(R.string.phone_manager));
        mPhone.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button) dialog.findViewById(R.id.cancel_finish);
    }

    public void setContent(JSONArray answer) {
        mAnswer=answer;

    }

    public CreateCircleDialog setListener(OnClickListener listener) {
        mListener = listener;
        // Each handler dismisses the popup before calling back, so anything the callback opens
        // appears after this popup is closed; returning this lets setListener be chained with
        // showDialog.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onPhoneClick();
            }
        });
        mWriteForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onWriteFormClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onWriteFormClick();

        void onPhoneClick();

        void onCancelClick();
    }
}
