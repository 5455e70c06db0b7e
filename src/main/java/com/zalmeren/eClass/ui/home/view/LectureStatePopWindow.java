/*
 * Offers a small dropdown-style popup with two choices, the "all" and "ground" rows by their view
 * ids, and forwards a tap to a listener before closing itself. The constructor inflates the
 * layout, sizes the window to its content, makes it focusable and closable by outside touches, and
 * wires both rows. Callers show the window with PopupWindow's own show methods.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalmeren.eClass.R;

public class LectureStatePopWindow extends PopupWindow {

    private View conentView;

    private LinearLayout mALlLl;
    private LinearLayout mGroundLl;

    private LectureStatePopWindowListener mListener;

    /**
     * The listener may be null. In that case a tap only dismisses the window.
     */
    public LectureStatePopWindow(final Activity context, LectureStatePopWindowListener listener) {
        this.mListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.lecture_state_window, null);
        mALlLl = (LinearLayout) conentView.findViewById(R.id.ll_state_all);
        mGroundLl = (LinearLayout) conentView.findViewById(R.id.ll_state_ground);
        context.getWindowManager().getDefaultDisplay().getWidth();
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

        // The listener runs before dismiss, so the callback sees the window still showing.
        mALlLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAll();
                }
                dismiss();
            }
        });
        mGroundLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGround();
                }
                dismiss();
            }
        });

    }

    /**
     * Callbacks for the two rows, one per row. Exactly one fires per tap.
     */
    public interface LectureStatePopWindowListener{
        void onAll();
        void onGround();
    }

}
