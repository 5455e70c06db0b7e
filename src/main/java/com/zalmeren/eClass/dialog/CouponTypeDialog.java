/*
 * Shows a full-width sheet at the bottom of the screen with public, private and cancel choices.
 * onCreate binds all three views to onClick. A click always dismisses the sheet first. Then, if a
 * listener was set through setListener, it reports true for public or false for private.
 */
package com.zalmeren.eClass.dialog;

import android.content.Context;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalmeren.eClass.R;

/**
 * Bottom sheet for creating a coupon: a public coupon (anyone in the circle can claim it) or a
 * private one. Either choice closes the dialog and reports it; cancel only closes it.
 */
public class CouponTypeDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public CouponTypeDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_type);
        // A touch outside the sheet cancels it without any callback.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT width and Gravity.BOTTOM make the sheet span the screen width at its bottom
        // edge.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        findViewById(R.id.tv_coupon_type_public).setOnClickListener(this);
        findViewById(R.id.tv_coupon_type_private).setOnClickListener(this);
        findViewById(R.id.tv_coupon_type_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        // The listener is read only at click time, so it may be set before or after show. With
        // null, a choice just closes the sheet.
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the listener check closes the sheet even when there is no listener or
        // cancel was hit.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_coupon_type_public) {
            mListener.onPublicType(true);
        } else if (v.getId() == R.id.tv_coupon_type_private) {
            // The cancel view matches neither id, so it reports nothing.
            mListener.onPublicType(false);
        }
    }

    public interface OnClickListener {
        void onPublicType(boolean isPublic);
    }
}
