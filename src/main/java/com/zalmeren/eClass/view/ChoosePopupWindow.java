/*
 * A drop-down menu with two text options, shown and hidden by showHideWindow beneath an anchor
 * view. Tapping either option forwards the choice to the listener given at construction and then
 * closes the window. Every close, however caused, is reported through the listener's OnDismiss by
 * the inner dismiss listener. With a null listener the options can still be tapped, but nothing is
 * reported and the window stays open.
 */
package com.zalmeren.eClass.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class ChoosePopupWindow extends PopupWindow implements View.OnClickListener {

    private View conentView;
    private TextView mUpTv;
    private TextView mDownTv;
    private ImageView mLeftIv;
    private ImageView mRightIv;


    /**
     * May be null; every callback site checks it first.
     */
    private ChoosePopupWindowListener mListener;

    public ChoosePopupWindow(final Activity context, ChoosePopupWindowListener listener) {

        this.mListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_window_choose, null);
        WindowManager wm = context.getWindowManager();
        wm.getDefaultDisplay().getWidth();
        this.setContentView(conentView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the menu close it, and that close also goes through OnDismiss.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.setOnDismissListener(new poponDismissListener());
        mUpTv = (TextView) conentView.findViewById(R.id.tv_choose_lecture);
        mUpTv.setOnClickListener(this);
        mDownTv = (TextView) conentView.findViewById(R.id.tv_choose_circle);
        mDownTv.setOnClickListener(this);

        mLeftIv = (ImageView) conentView.findViewById(R.id.iv_left);
        mRightIv = (ImageView) conentView.findViewById(R.id.iv_right);
    }

    @Override
    public void onClick(View v) {
        // tv_choose_lecture maps to OnFirstClicked and tv_choose_circle to OnSecondClicked.
        // Because dismiss runs after the choice callback, the listener sees the choice first and
        // OnDismiss second.
        switch (v.getId()) {
            case R.id.tv_choose_circle:
                if (mListener != null) {
                    mListener.OnSecondClicked();
                    dismiss();
                }
                break;
            case R.id.tv_choose_lecture:
                if (mListener != null) {
                    mListener.OnFirstClicked();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works as a toggle, so one button can both open and close the menu. When shown, the menu sits
     * 14 pixels below the anchor's bottom edge with no horizontal shift.
     */
    public void showHideWindow(View parent) {
        if (!isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 14);

        } else {
            this.dismiss();
        }
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            if (mListener != null) {
                mListener.OnDismiss();
            }
        }
    }


    /**
     * Implemented by the host. OnDismiss fires on every close, including the closes that follow a
     * choice.
     */
    public interface ChoosePopupWindowListener {
        public void OnFirstClicked();

        public void OnSecondClicked();

        public void OnDismiss();
    }
}
