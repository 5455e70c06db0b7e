/*
 * Builds a focusable popup from a hint layout that drops down below an anchor view. Each show call
 * toggles it: the popup opens if it is hidden and is dismissed if it is already showing. The
 * constructor sets up the whole window once. Callers then use setXYshowHideWindow or
 * showHideWindow to toggle it, and hideWindow to close it.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalmeren.eClass.R;

public class HintPopupWindow extends PopupWindow {

    private View conentView;

    public HintPopupWindow(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_activity_hint, null);
        context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        //刷新状态
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

    }

    public void hideWindow() {
        this.dismiss();
    }


    /**
     * Toggles the window. When hidden, it drops down below parent, offset by x and y pixels. When
     * it is already showing, the same call dismisses it instead.
     */
    public void setXYshowHideWindow(View parent, int x, int y) {

        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, x, y);
        } else {
            this.dismiss();
        }
    }

    /**
     * Same toggle as setXYshowHideWindow, but with a fixed offset of 5 pixels to the right and 0
     * down.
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
