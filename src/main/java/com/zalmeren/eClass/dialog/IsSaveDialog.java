/*
 * Builds a three-button modal from the is_save_dialog layout and forwards each tap to a
 * caller-supplied callback. The constructor inflates and styles the buttons, but they do nothing
 * until setListener wires them; returning this allows new
 * IsSaveDialog(a).setListener(l).showDialog(). Each button closes the dialog before calling its
 * callback, and tapping outside closes it with no callback.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.eClass.R;

public class IsSaveDialog {
    private Activity mActivity;
    private Dialog dialog;
    private Button mCancel;
    private Button mDelete;
    private Button mSave;
    private JSONArray mAnswer;
    private OnClickListener mListener;

    public IsSaveDialog(Activity activity){
        mActivity = activity;
        init();
    }

    private void init() {
        // The delete and save buttons get their label text and colors here in code, while the
        // cancel button keeps whatever its layout defines.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.is_save_dialog);
        mDelete = (Button)dialog.findViewById(R.id.delete_ok);
        mDelete.setText("删除草稿");
        mDelete.setTextColor(mActivity.getResources().getColor(R.color.gray_text_color_43));
        mSave = (Button)dialog.findViewById(R.id.save_ok);
        mSave.setText("保存草稿");
        mSave.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button)dialog.findViewById(R.id.cancel_finish);
    }

    public void setContent(JSONArray answer){
        mAnswer = answer;
    }

    public IsSaveDialog setListener(OnClickListener mListener){
        this.mListener = mListener;

        // The handlers capture the parameter rather than the field, and call it with no null
        // check, so the listener passed here must be non-null.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mjn","save");
                dialog.dismiss();
                mListener.onSaveClick();
            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mjn","not save");
                dialog.dismiss();
                mListener.onOkClick();
            }
        });

        return this;
    }
    public void showDialog(){
        dialog.show();
    }
    public interface OnClickListener{
        public void onOkClick();
        public void onSaveClick();
        public void onCancelClick();
    }
}
