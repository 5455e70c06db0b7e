/*
 * Shows upload progress for a batch of recordings. setData updates the count text and the
 * RecordUploadView, and setOnePercent updates a percentage label. Outside touches are ignored and
 * the first back press is consumed and reported to RecordUploadListener, so the dialog is normally
 * closed through DismissDialog or dismissDialog.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.RecordUploadView;

public class RecordUploadDialog {
    private Activity mActivity;
    private Dialog dialog;
    private RecordUploadView mUploadRuv;
    private TextView mUploadNumTv;
    private TextView mPercentTv;
    private int mCurrentNum = 0;
    private int mSum = 0;
    private RecordUploadListener mUploadListener;

    public RecordUploadDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.record_upload_dialog);

        mUploadRuv = dialog.findViewById(R.id.ruv_progress);
        mUploadNumTv = dialog.findViewById(R.id.tv_upload_num);
        mPercentTv = dialog.findViewById(R.id.tv_one_percent);

        // Replaces the default back handling so the back key cannot cancel the upload dialog on
        // its own.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                switch (keyEvent.getAction()){
                    case KeyEvent.ACTION_DOWN:
                        // Only the initial down event of a back press is handled, and held-key
                        // repeats fall through. Returning true consumes it, so the listener
                        // decides what happens next.
                        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0){
                            if (mUploadListener != null){
                                mUploadListener.onBackListener();
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void DismissDialog(){
        dialog.dismiss();
    }

    public void setData(int currentNum, int sum, int total) {
        this.mCurrentNum = currentNum;
        this.mSum = sum;
        // The shown count is total - sum + currentNum. For example, total 10, sum 4 and currentNum
        // 1 give "7/10".
        mUploadNumTv.setText((total - sum + currentNum) + "/" + total);
        mUploadRuv.setData(currentNum, sum);
    }

    public void setOnePercent(int percent) {
        // The value is shown as given with a percent sign, with no clamping to 0..100.
        mPercentTv.setText(percent + "%");
    }

    public void setRecordUploadListener(RecordUploadListener listener) {
        this.mUploadListener = listener;
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public interface RecordUploadListener {
        void onBackListener();
    }
}
