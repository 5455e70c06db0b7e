/*
 * Collects a handwritten signature on a LinePathView and saves it as a PNG in the app's pictures
 * directory. The views exist only after onCreate, which the platform runs on the first show, so
 * init wires them there. The listener may be set at any time because the submit handler reads it
 * on click. A saved file hands its path to the listener, while an untouched canvas or a failed
 * save only shows a toast and leaves the dialog open.
 */
package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LinePathView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SignatureDialog extends Dialog {
    private Context mContext;

    private LinePathView mPathView;
    private TextView mSubmitTv;
    private TextView mCancleTv;

    private SignatureDialogListener mListener;

    public SignatureDialog(Context context) {
        super(context, R.style.ReplyDialog);
        this.mContext = context;
    }

    /**
     * Must run after setContentView in onCreate, because findViewById finds nothing before the
     * layout is set.
     */
    private void init() {
        mPathView = (LinePathView) findViewById(R.id.lpv_signture);
        mPathView.setBackColor(Color.TRANSPARENT);
        mPathView.setPaintWidth(12);
        mPathView.setPenColor(Color.BLACK);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit_sign);
        mCancleTv = (TextView) findViewById(R.id.tv_cancel_sign);

        // 清除签名重写
        mCancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the canvas and then reapplies a transparent background and black
                // pen; the width becomes 20 here, against 12 at start.
                mPathView.clear();
                mPathView.setBackColor(Color.TRANSPARENT);
                mPathView.setPaintWidth(20);
                mPathView.setPenColor(Color.BLACK);
            }
        });

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPathView.getTouched()) {
                    String dir = AppDirsUtil.getPicturesDir();
                    File file = new File(dir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Removing the UUID's dashes gives a name of sign_, then 32 hex digits, then
                    // .png, so each submit writes a new file.
                    String save = dir + File.separator + "sign_" + UUID.randomUUID().toString().replaceAll("-", "") + ".png";
                    boolean result = false;
                    Log.d("ccc", "save:" + save);
                    try {
                        mPathView.save(save, true, 10);
                        file = new File(save);
                        // Success is judged by the file existing after save, not just by save
                        // returning without an exception.
                        result = file.exists();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // With a saved file but no listener, nothing happens; submitting never
                    // dismisses the dialog here.
                    if (result && mListener != null) {
                        mListener.onSubmitClick(save);
                    } else if (!result) {
                        ToastUtil.showToast(mContext, "签名保存失败，请重试！");
                    }
                } else {
                    ToastUtil.showToast(mContext, "请签名后再提交！");
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_signature);
        init();
    }

    public void setSignatureDialogListener(SignatureDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        android.view.WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Applied after super.show; clearing the decor padding and using MATCH_PARENT lets the
        // content span the full width, centred.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

    }

    public interface SignatureDialogListener {
        void onSubmitClick(String path);
    }
}
