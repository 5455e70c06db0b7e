/*
 * Shows a blocking break dialog with a countdown text and one end button, which neither outside
 * touches nor the back key close. showDialog resets the button label. The handler added by
 * setListener fires the callback once per showing: it switches the label to the restart text and
 * ignores taps while that text is shown.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class BreakDialog {

    private Dialog dialog;
    private OnClickListener mListener;
    private Button endBreakBtn;
    private TextView contentTv;
    private Activity mActivity;

    /**
     * Consuming back-key events that are not repeats keeps the back key from cancelling the
     * dialog.
     */
    DialogInterface.OnKeyListener keylistener =new DialogInterface.OnKeyListener(){
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
        }

    };

    public BreakDialog(Activity mActivity){
        this.mActivity = mActivity;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);
        dialog.setContentView(R.layout.break_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.break_count_down);
        endBreakBtn = (Button) dialog.findViewById(R.id.end_break_btn);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public void setContent(String content){
        contentTv.setText(content);
    }

    public void setEndBtnText(String text){
        endBreakBtn.setText(text);
    }

    public BreakDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        endBreakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the state: once it reads the restart text, further taps do
                // nothing until showDialog or setEndBtnText changes it.
                if(endBreakBtn.getText().equals(mActivity.getString(R.string.restart_living_stream))){
                    return;
                }else{
                    endBreakBtn.setText(mActivity.getString(R.string.restart_living_stream));
                    mListener.onOkClick();
                }
            }
        });
        return this;
    }

    public void showDialog() {
        // Resetting the label here re-arms the button on every show.
        endBreakBtn.setText(mActivity.getString(R.string.end_break));
        dialog.show();
    }

    public interface OnClickListener {
        void onOkClick();
        void onCancelClick();
    }
}
