/*
 * Shows a full-width bottom sheet for choosing whether a forum topic links to a lecture or to a
 * theme. onCreate binds the lecture, theme and cancel views to onClick. Each click dismisses the
 * sheet, then passes type 1 for lecture or 2 for theme to the listener, if one is set.
 */
package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zalmeren.eClass.R;

/**
 * Bottom sheet for linking a forum topic to a lecture (type 1) or to a theme (type 2). A choice
 * closes the dialog and reports its type; cancel only closes it.
 */
public class ForumChooseDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public ForumChooseDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forum_choose);
        // A touch outside cancels the sheet without a callback.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT width and Gravity.BOTTOM make the sheet span the screen width at its bottom
        // edge.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        findViewById(R.id.tv_forum_choose_lecture).setOnClickListener(this);
        findViewById(R.id.tv_forum_choose_theme).setOnClickListener(this);
        findViewById(R.id.tv_forum_choose_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        // The listener is read at click time, so it may be set before or after show. With null, a
        // choice only closes the sheet.
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet on every click, including cancel and clicks with no
        // listener.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_forum_choose_lecture) {
            // The lecture view maps to 1 and the theme view to 2, the values the listener's type
            // parameter expects.
            mListener.onChooseType(1);
        } else if (v.getId() == R.id.tv_forum_choose_theme) {
            // The cancel view matches neither branch, so no type is reported.
            mListener.onChooseType(2);
        }
    }

    public interface OnClickListener {
        /**
         * @param type 1 课表(讲座)，2 主题
         */
        void onChooseType(int type);
    }
}
