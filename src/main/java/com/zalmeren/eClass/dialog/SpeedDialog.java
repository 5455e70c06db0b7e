/*
 * Displays a network speed check: a state label, a speed number, a coloured verdict and an
 * acknowledge button. The dialog cannot be cancelled by back or outside touch, so it closes only
 * through that button, once setListener has wired it, or through dismisDialog. setSpeedNum may be
 * called from any thread, while the other setters touch views directly and need the UI thread.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class SpeedDialog {
    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;

    private TextView mStateTv;
    private TextView mSpeedNumTv;
    private TextView mContentTv;
    private TextView mkonwTv;

    public SpeedDialog(Activity activity) {
        this.mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0); // 设置无阴影
        dialog.setContentView(R.layout.dialog_speed);

        mStateTv = (TextView) dialog.findViewById(R.id.tv_speed_state);
        mSpeedNumTv = (TextView) dialog.findViewById(R.id.tv_speed_num);
        mContentTv = (TextView) dialog.findViewById(R.id.tv_speed_content);
        mkonwTv = (TextView) dialog.findViewById(R.id.tv_konw);
    }

    public void dismisDialog() {
        dialog.dismiss();
    }

    /**
     * Only shows the button; nothing here hides it again.
     */
    public void setKownTvVisible() {
        mkonwTv.setVisibility(View.VISIBLE);
    }

    public SpeedDialog setListener(OnClickListener listener) {
        mListener = listener;
        mkonwTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onSureClick();
            }
        });
        return this;
    }

    /**
     * 根据网速显示内容
     *
     * @param speed
     */
    public void setSpeedContent(int speed) {
        // There are three bands: 600 and above is good (green), 301 to 599 is general (yellow),
        // and 300 or less, including zero and negatives, is not good (red). For example, 450 falls
        // in the middle band and 300 in the last.
        if (speed >= 600) {
            mContentTv.setTextColor(mActivity.getResources().getColor(R.color.app_default_green));
            mContentTv.setText(mActivity.getResources().getString(R.string.network_good));
        } else if (speed < 600 && speed > 300) {
            mContentTv.setTextColor(mActivity.getResources().getColor(R.color.yellow_bg_circle_renew));
            mContentTv.setText(mActivity.getResources().getString(R.string.network_general));
        } else {
            mContentTv.setTextColor(mActivity.getResources().getColor(R.color.red_check_bg));
            mContentTv.setText(mActivity.getResources().getString(R.string.network_not_good));
        }
    }

    public void setSpeedNum(final String string) {
        // 在主线中运行
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpeedNumTv.setText(string);
            }
        });
    }

    public void setSpeedState(int resId) {
        // resId must be a string resource id; it is resolved to text before being set.
        mStateTv.setText(mActivity.getResources().getString(resId));
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onSureClick();
    }
}
