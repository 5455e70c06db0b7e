/*
 * Presents a popup of five rate choices (0.75, 1, 1.25, 1.5 and 2) and reports the tapped one as a
 * float to a listener. The window remembers which TextView is current and paints it orange,
 * returning the previous one to white. This happens both on taps and when setCurrentState is
 * called from outside. The toggle methods drop the popup below an anchor view, or dismiss it if it
 * is already open.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class MultiplePopupWindow extends PopupWindow implements View.OnClickListener{

    /**
     * These constants are the values sent to the listener and the inputs setCurrentState accepts.
     * setCurrentState compares with ==, so callers pass these constants exactly.
     */
    public static final float MULTIPLE_1 = 1f;
    public static final float MULTIPLE_125 = 1.25f;
    public static final float MULTIPLE_15 = 1.5f;
    public static final float MULTIPLE_2 = 2f;
    public static final float MULTIPLE_75 = 0.75f;

    private MultiplePopupWindowListener mListener;
    private View conentView;
    private Context mContext;

    private TextView mMultiple1Tv;
    private TextView mMultiple125Tv;
    private TextView mMultiple15Tv;
    private TextView mMultiple2Tv;
    private TextView mMultiple75Tv;
    /**
     * The one option painted orange, or null before any choice is made. onClick and
     * setCurrentState both paint it back to white first, so at most one option is highlighted.
     */
    private TextView mCurrentStateView;

    public interface MultiplePopupWindowListener{
        void onMultipleNum(float multiple);
    }

    /**
     * All five options share this class as their click handler, and onClick tells them apart by
     * view id.
     */
    public MultiplePopupWindow(Context context, MultiplePopupWindowListener listener) {
        this.mListener = listener;
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.multiple_pop_window, null);

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        //刷新状态
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

        mMultiple75Tv = (TextView) conentView.findViewById(R.id.tv_multiple_75);
        mMultiple75Tv.setOnClickListener(this);
        mMultiple1Tv = (TextView) conentView.findViewById(R.id.tv_multiple_1);
        mMultiple1Tv.setOnClickListener(this);
        mMultiple125Tv = (TextView) conentView.findViewById(R.id.tv_multiple_125);
        mMultiple125Tv.setOnClickListener(this);
        mMultiple15Tv = (TextView) conentView.findViewById(R.id.tv_multiple_15);
        mMultiple15Tv.setOnClickListener(this);
        mMultiple2Tv = (TextView) conentView.findViewById(R.id.tv_multiple_2);
        mMultiple2Tv.setOnClickListener(this);
    }

    public void hideWindow() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The old highlight is cleared first, so it is removed even if the tap picks the same
        // option again.
        if (mCurrentStateView != null){
            mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.white));
            mCurrentStateView = null;
        }
        // Each case follows the same order: notify the listener with the matching constant, paint
        // the tapped option orange, then dismiss. An id outside the five cases changes nothing
        // beyond clearing the old highlight.
        switch (v.getId()){
            case R.id.tv_multiple_75:
                if (mListener != null){
                    mListener.onMultipleNum(MULTIPLE_75);
                }
                mCurrentStateView = mMultiple75Tv;
                mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
                this.dismiss();
                break;
            case R.id.tv_multiple_1:
                if (mListener != null){
                    mListener.onMultipleNum(MULTIPLE_1);
                }
                mCurrentStateView = mMultiple1Tv;
                mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
                this.dismiss();
                break;
            case R.id.tv_multiple_125:
                if (mListener != null){
                    mListener.onMultipleNum(MULTIPLE_125);
                }
                mCurrentStateView = mMultiple125Tv;
                mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
                this.dismiss();
                break;
            case R.id.tv_multiple_15:
                if (mListener != null){
                    mListener.onMultipleNum(MULTIPLE_15);
                }
                mCurrentStateView = mMultiple15Tv;
                mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
                this.dismiss();
                break;
            case R.id.tv_multiple_2:
                if (mListener != null){
                    mListener.onMultipleNum(MULTIPLE_2);
                }
                mCurrentStateView = mMultiple2Tv;
                mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
                this.dismiss();
                break;
        }
    }

    /**
     * Syncs the highlight to a rate chosen elsewhere without notifying the listener, so the popup
     * can mirror state without firing a callback. For example, passing MULTIPLE_15 paints the 1.5
     * option orange and turns the previous one white.
     */
    public void setCurrentState(float MULTIPLE){
        if (mCurrentStateView != null){
            mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.white));
            mCurrentStateView = null;
        }
        if (MULTIPLE == MULTIPLE_75){
            mCurrentStateView = mMultiple75Tv;
        }else if (MULTIPLE == MULTIPLE_1){
            mCurrentStateView = mMultiple1Tv;
        }else if (MULTIPLE == MULTIPLE_125){
            mCurrentStateView = mMultiple125Tv;
        }else if (MULTIPLE == MULTIPLE_15){
            mCurrentStateView = mMultiple15Tv;
        }else if (MULTIPLE == MULTIPLE_2){
            mCurrentStateView = mMultiple2Tv;
        }
        mCurrentStateView.setTextColor(mContext.getResources().getColor(R.color.multiple_orange));
    }

    /**
     * Toggles the window. When hidden, it shows below parent, offset by x and y pixels; when
     * showing, it dismisses.
     */
    public void setXYshowHideWindow(View parent, int x , int y) {

        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, x, y);
        } else {
            this.dismiss();
        }
    }

    /**
     * Same toggle with a fixed offset of 5 pixels to the right and 0 down.
     */
    public void showHideWindow(View parent) {
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 5, 0);
        } else {
            this.dismiss();
        }
    }

}
