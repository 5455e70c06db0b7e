/*
 * Builds a styled dialog from the activation layout, fills its name and guide lines through
 * setContent, and sends a tap on the detail view to a caller's callback before closing. A caller
 * constructs it, calls setContent and setListener, then showDialog; touching outside closes it.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class ActivationDialog {

    private Activity mActivity;
    private Dialog dialog;
    private OnClickListener mListener;
    private TextView mNameTv;
    private TextView mGuideTv;
    private TextView mCheckTv;

    public ActivationDialog(Activity activity){
        this.mActivity = activity;
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activation_dialog);
        mNameTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_name);
        mGuideTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_guide);
        mCheckTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_detail);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    /**
     * The type picks a prefix or suffix around the name. For example, type 1 with name A gives the
     * lecture label, two tabs, A, two tabs and the success text. Any type other than 1, 2 or 3
     * shows the name unchanged.
     */
    public void setContent(String name,int type){
        if(type == 1){
            name = "讲座"+"\t\t"+name+"\t\t已激活兑换成功";
        }else if(type == 2){
            name = "专题"+"\t\t"+name+"\t\t已激活兑换成功";
        }else if(type == 3){
            name = name+"\t\t"+"学习圈会员已激活兑换成功";
        }
        mNameTv.setText(name);
        mGuideTv.setText("可在「我的」-「已购」中找到并学习");
        mGuideTv.setTextColor(mActivity.getResources().getColor(R.color.gray_text_color_89));
        // The link movement method lets any link spans in the guide text respond to taps.
        mGuideTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置listener
     *
     * @param listener OnClickListener
     * @return ActivationDialog
     */
    public ActivationDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dismiss; the detail view has no click handler until
                // setListener is called.
                mListener.onGoBoughtClick();
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onGoBoughtClick();
    }
}
