/*
 * Drop-down popup offering two search choices, each reported to a listener before the popup
 * closes. The constructor inflates the layout and sets wrap-content size, focus and outside-touch
 * dismissal. It also hooks both text views to this class's onClick. showHideWindow toggles the
 * popup under an anchor view. The setters let the caller relabel the two choices or swap which
 * arrow image is visible.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class SearchChoosePopupWindow extends PopupWindow implements
        View.OnClickListener {

    /**
     * mUpTv is bound to the lecture choice view and mDownTv to the circle choice view.
     */
    private TextView mUpTv, mDownTv;
    private ImageView mLeftIv, mRightIv;

    private View conentView;
    private SearchChoosePopupWindowListener mListener;

    public SearchChoosePopupWindow(final Activity context, SearchChoosePopupWindowListener listener) {
        mListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.search_choose_pop_window, null);
        context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(conentView);
        // 设置弹出窗体的宽高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 设置背景，点击窗体外部或返回键时窗体消失
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);

        // Both choice views share this object as click listener and are told apart by view ID in
        // onClick.
        mUpTv = conentView.findViewById(R.id.tv_choose_lecture);
        mUpTv.setOnClickListener(this);

        mDownTv = conentView.findViewById(R.id.tv_choose_circle);
        mDownTv.setOnClickListener(this);

        mLeftIv = conentView.findViewById(R.id.iv_left);
        mRightIv = conentView.findViewById(R.id.iv_right);
    }

    /**
     * Hides the left arrow and shows the right one; nothing in this class reverses it.
     */
    public void changeTopView() {
        mLeftIv.setVisibility(View.GONE);
        mRightIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_lecture:
                // With no listener the click neither reports nor dismisses, so the popup stays
                // open.
                if (mListener != null) {
                    mListener.onLectureSearchClicked();
                    dismiss();
                }
                break;

            case R.id.tv_choose_circle:
                if (mListener != null) {
                    mListener.onCircleSearchClicked();
                    dismiss();
                }
                break;
        }
    }

    public void setDownContent(String content) {
        mDownTv.setText(content);
    }

    public void setUpContent(String content) {
        mUpTv.setText(content);
    }

    /**
     * Toggles the popup: when hidden it drops down 14 px below the anchor with no horizontal
     * offset, otherwise it is dismissed.
     */
    public void showHideWindow(View view) {
        if (!isShowing()) {
            showAsDropDown(view, 0, 14);
        } else {
            dismiss();
        }
    }

    public interface SearchChoosePopupWindowListener {
        void onLectureSearchClicked();

        void onCircleSearchClicked();
    }
}
