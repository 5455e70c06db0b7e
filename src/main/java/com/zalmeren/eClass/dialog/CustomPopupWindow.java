package com.zalmeren.eClass.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of the given content shown over the top of a parent view. The page binds the content's
 * views in PopupWindowListener.initView, which runs each time the popup is shown.
 */
public class CustomPopupWindow extends PopupWindow {
    private View mParentView;
    private Context mContext;
    private PopupWindowListener mListener;

    public CustomPopupWindow(View parentView, Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        mParentView = parentView;
        mContext = context;
        // A background lets a touch outside and the back key close the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void setOnPopupWindowListener(PopupWindowListener listener) {
        mListener = listener;
    }

    public void showView() {
        if (mListener != null) {
            mListener.initView();
        }
        showAtLocation(mParentView, Gravity.TOP, 0, 0);
    }

    public interface PopupWindowListener {
        void initView();
    }
}
