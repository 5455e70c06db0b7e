/*
 * Passes the content view and size straight to PopupWindow and adds no behavior of its own.
 */
package com.zalmeren.eClass.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 页面的下拉弹窗；Android 7.0 以上的高度由页面在显示前自己设置
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
