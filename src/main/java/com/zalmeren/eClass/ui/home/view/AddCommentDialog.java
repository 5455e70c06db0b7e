/*
 * Builds a rating dialog with five tappable stars and a comment box. Star taps set mStarNum and
 * redraw the stars. setListener attaches the cancel and submit handlers, so it must be called
 * before showDialog for those buttons to respond. Submit requires non-blank text, dismisses the
 * dialog and then passes the rating and trimmed text to the listener.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ToastUtil;

public class AddCommentDialog implements View.OnClickListener {
    private Activity mActivity;
    private Dialog dialog;//加载dailog的布局文件
    private OnClickListener mListener;
    private TextView cancelTv,sureTv;
    private ImageView mStarOneIv,mStarTwoIv,mStarThreeIv,mStarFourIv,mStarFiveIv;
    private EditText mContentEt;
    private String mContent;

    /**
     * Rating sent on submit; it starts at 5, so submitting without tapping a star sends 5.
     */
    private int mStarNum = 5;

    public AddCommentDialog(Activity activity){
        mActivity = activity;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // A tap outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_add_comment);
        mStarOneIv = (ImageView) dialog.findViewById(R.id.iv_star_one);
        mStarTwoIv = (ImageView) dialog.findViewById(R.id.iv_star_two);
        mStarThreeIv = (ImageView) dialog.findViewById(R.id.iv_star_three);
        mStarFourIv = (ImageView) dialog.findViewById(R.id.iv_star_four);
        mStarFiveIv = (ImageView) dialog.findViewById(R.id.iv_star_five);
        mStarOneIv.setOnClickListener(this);
        mStarTwoIv.setOnClickListener(this);
        mStarThreeIv.setOnClickListener(this);
        mStarFourIv.setOnClickListener(this);
        mStarFiveIv.setOnClickListener(this);
        mContentEt = (EditText) dialog.findViewById(R.id.et_comment_into);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_next_comment);
        sureTv = (TextView) dialog.findViewById(R.id.tv_sure);
    }

    /**
     * Star N sets the rating to N, draws stars 1 to N pressed and the rest normal; e.g. tapping
     * the third gives 3, with the fourth and fifth cleared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star_one:
                mStarNum = 1;
                mStarOneIv.setImageResource(R.drawable.comment_press);
                mStarTwoIv.setImageResource(R.drawable.comment_normal);
                mStarThreeIv.setImageResource(R.drawable.comment_normal);
                mStarFourIv.setImageResource(R.drawable.comment_normal);
                mStarFiveIv.setImageResource(R.drawable.comment_normal);
                break;
            case R.id.iv_star_two:
                mStarNum = 2;
                mStarOneIv.setImageResource(R.drawable.comment_press);
                mStarTwoIv.setImageResource(R.drawable.comment_press);
                mStarThreeIv.setImageResource(R.drawable.comment_normal);
                mStarFourIv.setImageResource(R.drawable.comment_normal);
                mStarFiveIv.setImageResource(R.drawable.comment_normal);
                break;
            case R.id.iv_star_three:
                mStarNum = 3;
                mStarOneIv.setImageResource(R.drawable.comment_press);
                mStarTwoIv.setImageResource(R.drawable.comment_press);
                mStarThreeIv.setImageResource(R.drawable.comment_press);
                mStarFourIv.setImageResource(R.drawable.comment_normal);
                mStarFiveIv.setImageResource(R.drawable.comment_normal);
                break;
            case R.id.iv_star_four:
                mStarNum = 4;
                mStarOneIv.setImageResource(R.drawable.comment_press);
                mStarTwoIv.setImageResource(R.drawable.comment_press);
                mStarThreeIv.setImageResource(R.drawable.comment_press);
                mStarFourIv.setImageResource(R.drawable.comment_press);
                mStarFiveIv.setImageResource(R.drawable.comment_normal);
                break;
            case R.id.iv_star_five:
                mStarNum = 5;
                mStarOneIv.setImageResource(R.drawable.comment_press);
                mStarTwoIv.setImageResource(R.drawable.comment_press);
                mStarThreeIv.setImageResource(R.drawable.comment_press);
                mStarFourIv.setImageResource(R.drawable.comment_press);
                mStarFiveIv.setImageResource(R.drawable.comment_press);
                break;
        }
    }

    /**
     * Stores the listener, which must be non-null, and wires both buttons. It returns this so it
     * can be chained before showDialog; calling it again replaces the handlers.
     */
    public AddCommentDialog setListener(OnClickListener addCommentListener) {
        mListener = addCommentListener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStarNum == 0) {
                    ToastUtil.showToast(mActivity,"请评分后再提交");
                    return;
                }
                // The text is trimmed before the check, so whitespace-only input shows a toast and
                // keeps the dialog open.
                mContent = mContentEt.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    ToastUtil.showToast(mActivity,"请评价后再提交");
                    return;
                }
                // The dialog closes before the listener runs.
                dialog.dismiss();
                mListener.onSubmitClick(mStarNum,mContent);
            }
        });

        return this;

    }

    /**
     * Rating and text are never reset, so showing the same instance again keeps the earlier input.
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * Receives a rating from 1 to 5 and the trimmed, non-empty comment.
     */
    public interface OnClickListener {
        void onSubmitClick(int starNum, String evaContent);
    }

}
