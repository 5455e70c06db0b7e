/*
 * Shows a full-width bottom sheet offering a recorded lecture, a live lecture from a PC or a live
 * lecture from the phone, plus cancel. onCreate binds the four views to onClick. A click always
 * dismisses the sheet first. Then, when a listener is set, the clicked view picks which one of the
 * listener's three callbacks runs.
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
 * Bottom sheet for the kind of lecture to create: a recorded lecture, a live lecture from a PC,
 * or a live lecture from the phone. A choice closes the dialog and reports it; cancel only closes
 * it.
 */
public class LectureTypeDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mListener;

    public LectureTypeDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lecture_type);
        // A touch outside cancels the sheet without calling the listener.
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT width and Gravity.BOTTOM make the sheet span the screen width at its bottom
        // edge.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        findViewById(R.id.tv_lecture_type_record).setOnClickListener(this);
        findViewById(R.id.tv_lecture_type_pc).setOnClickListener(this);
        findViewById(R.id.tv_lecture_type_phone).setOnClickListener(this);
        findViewById(R.id.tv_lecture_type_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickListener listener) {
        // The listener is read only when a view is clicked, so it may be set before or after show.
        // With null, a choice only closes the sheet.
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet on every click, whether or not a listener exists and
        // whichever view was hit.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Each view id maps to exactly one callback: record to onRecordClick, pc to onPCClick and
        // phone to onPhoneClick.
        if (v.getId() == R.id.tv_lecture_type_record) {
            mListener.onRecordClick();
        } else if (v.getId() == R.id.tv_lecture_type_pc) {
            mListener.onPCClick();
        } else if (v.getId() == R.id.tv_lecture_type_phone) {
            // The cancel view matches no branch, so none of the three callbacks runs for it.
            mListener.onPhoneClick();
        }
    }

    public interface OnClickListener {
        void onRecordClick();

        void onPCClick();

        void onPhoneClick();
    }
}
