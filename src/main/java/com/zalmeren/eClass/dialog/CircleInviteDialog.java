/*
 * Shows an invitation notice with a message, an optional refusal reason and one look view. One
 * layout serves two cases chosen by setContent: a count of new invitations or, with the
 * SHOW_REFUSE_REASON marker, a refused-application notice. The look label is captured from the
 * layout at init, so the count case can restore it after the refusal case has replaced it. A tap
 * on the look view closes the dialog and then calls the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class CircleInviteDialog {

    private Dialog dialog;
    private OnClickListener mListener;
    private TextView contentTv;
    private TextView mLookTv;
    private TextView mRefuseReasonTv;
    private Activity mActivity;
    private CharSequence mDefaultLookText;

    /**
     * Marker count for setContent; any other value, zero or negative included, is displayed as an
     * invitation count.
     */
    public final static int SHOW_REFUSE_REASON =-1;

    public CircleInviteDialog(Activity mActivity){
        this.mActivity = mActivity;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.circle_invite_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_invite_content);
        mLookTv = (TextView) dialog.findViewById(R.id.tv_invite_look);
        mDefaultLookText = mLookTv.getText();
        mRefuseReasonTv = (TextView) dialog.findViewById(R.id.tv_refuse_reason);
    }

    public void dismisDialog(){
        dialog.dismiss();
    }

    public void setContent(int count,String refuseReason){
        if(count==SHOW_REFUSE_REASON){
            contentTv.setText("您的加圈申请被拒绝");
            // A null or empty reason hides the reason line rather than showing an empty row.
            if(TextUtils.isEmpty(refuseReason)){
                mRefuseReasonTv.setVisibility(View.GONE);
            }else{
                mRefuseReasonTv.setText(refuseReason);
                mRefuseReasonTv.setVisibility(View.VISIBLE);
            }
            mLookTv.setText("知道了");
        }else{
            // The count is shown as given, for example 3 gives "您有3条新的邀请". The reason line is
            // hidden and the look text goes back to the layout's label.
            contentTv.setText("您有"+count+"条新的邀请");
            mRefuseReasonTv.setVisibility(View.GONE);
            mLookTv.setText(mDefaultLookText);
        }
    }

    /**
     * Leaves the reason line's visibility as the previous setContent call left it.
     */
    public void setContent(String content,String lookText){
        contentTv.setText(content);
        mLookTv.setText(lookText);
    }

    public CircleInviteDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mLookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onLookClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onLookClick();
    }

}
