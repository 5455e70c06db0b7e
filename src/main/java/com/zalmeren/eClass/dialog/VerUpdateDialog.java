/*
 * Builds and shows an app update prompt that cannot be cancelled, with the version name, the
 * download size in megabytes and an HTML change description. The constructor stores its arguments
 * and calls init. Init inflates the layout, wires both buttons to this object's onClick and fills
 * in the name and size, so setContent and showDialog work right after construction. Each button
 * dismisses the dialog first and then calls back the listener, if one was given.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.eClass.R;

import java.text.DecimalFormat;

public class VerUpdateDialog implements View.OnClickListener {

    private Activity mActivity;

    private Dialog dialog;

    private TextView mVerNameTv;

    private TextView mVerSizeTv;

    private WebView mVerDescWv;

    private TextView mUpdateLaterTv;

    private TextView mUpdateNowTv;

    private boolean mForceUpdateFlag;

    private String mVersionName;

    private long mApkSize;

    private OnClickListener mListener;

    public VerUpdateDialog(Activity context, OnClickListener listener, String versionName,
                           long size, boolean isForceUpdate) {
        mActivity = context;
        mForceUpdateFlag = isForceUpdate;
        mVersionName = versionName;
        mApkSize = size;
        mListener = listener;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        // Together with the line above, neither back nor an outside touch closes the dialog, so it
        // only closes through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ver_update_dialog);
        mVerNameTv = (TextView) dialog.findViewById(R.id.ver_name_tv);
        mVerSizeTv = (TextView) dialog.findViewById(R.id.ver_size_tv);
        mVerDescWv = (WebView) dialog.findViewById(R.id.ver_desc_wv);
        mUpdateLaterTv = (TextView) dialog.findViewById(R.id.update_later_tv);
        mUpdateNowTv = (TextView) dialog.findViewById(R.id.update_now_tv);

        // With a forced update the later button is removed, which leaves update now as the only
        // way to close the dialog.
        if (mForceUpdateFlag) {
            mUpdateLaterTv.setVisibility(View.GONE);
        }

        mVerNameTv.setText("Ver:" + mVersionName);
        mUpdateLaterTv.setOnClickListener(this);
        mUpdateNowTv.setOnClickListener(this);

        // 转为M
        float M = mApkSize * 1.0f / (1024 * 1024);

        // Bytes divided by 1048576 give megabytes, shown with exactly two decimals: 5242880 bytes
        // becomes 5.00 and 1572864 bytes becomes 1.50.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        String format = decimalFormat.format(M);// format 返回的是字符串

        mVerSizeTv.setText("大小：" + format + "M");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_later_tv:
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancelUpDate();
                }
                break;
            case R.id.update_now_tv:
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onUpdateNow();
                }
                break;
        }
    }

    /**
     * 设置版本更新的内容
     */
    public void setContent(String content) {
        // The description is wrapped in a div that sets 14px text and a fixed color, then loaded
        // as UTF-8 HTML with no base URL.
        content = "<div style='font-size:14px;color:#434343'>" + content + "</div>";
        mVerDescWv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onCancelUpDate();

        void onUpdateNow();
    }
}
