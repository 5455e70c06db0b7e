/*
 * Bottom-sheet dialog that lets the user pick a circle and then an item from two scrolling
 * pickers, and reports the choice through OnClickListener.onRightClick. The lists can be filled
 * before or after the dialog is created: initView binds mCircleList and mItemList to the pickers
 * in onCreate, and setCircleContent and setItemContent bind them again once the views exist. The
 * two steps share the title, back button and right-hand button. The circle step labels the right
 * button next_item and hides the back button, while the item step labels it finish and shows the
 * back button. onClick tells the steps apart by that label text.
 */
package com.zalmeren.eClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.MyCircleItem;
import com.zalmeren.eClass.bean.MyShareCircle;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.view.OptionPickerView;

import java.util.ArrayList;
import java.util.List;

public class ShareCircleDialog extends Dialog implements View.OnClickListener {
    /**
     * Padding, text sizes and spacing are in dp and are converted to pixels with
     * DisplayUtil.dip2px before being passed to setPara.
     */
    private static final int LEFT_PADDING = 12;
    private static final int RIGHT_PADDING = 12;
    private static final int TOP_PADDING = 25;
    private static final int BOTTOM_PADDING = 25;
    private static final int MAX_TEXT_SIZE = 18;
    private static final int MIN_TEXT_SIZE = 9;
    private static final int TEXT_SPACE = 50;

    /**
     * Type codes for onRightClick: TYPE_NEXT_0 when leaving the circle step, TYPE_FINISH_1 when
     * finishing the item step.
     */
    public static final int TYPE_NEXT_0 = 0;
    public static final int TYPE_FINISH_1 = 1;
    /**
     * Display names bound to the two pickers; picker positions index into these lists.
     */
    private List<String> mCircleList = new ArrayList<>();
    private List<String> mItemList = new ArrayList<>();
    private Dialog dialog;
    private Context mContext;
    private TextView mSelectNameTv;
    private TextView mLastItemTv;
    private TextView mNextItemTv;
    private TextView mNoCircleTv;
    private OptionPickerView mCirclesOpv;
    private OptionPickerView mItemsOpv;
    private InputMethodManager mInputManager;
    private OnClickListener mListener;

    public ShareCircleDialog(Context context) {
        // Views exist only after onCreate, so setters called before the first show only fill the
        // lists, and initView binds them later.
        super(context, R.style.ReplyDialog);
        mContext = context;
    }

    private void initView() {
        mSelectNameTv = findViewById(R.id.tv_select_name);
        mNoCircleTv = findViewById(R.id.tv_no_circle);
        mLastItemTv = findViewById(R.id.tv_last_item);
        // Hidden at start because the dialog opens on the circle step.
        mLastItemTv.setVisibility(View.GONE);
        mNextItemTv = findViewById(R.id.tv_next_item);

        mCirclesOpv = findViewById(R.id.opv_my_circles);
        // With no circles, the empty-state text is shown and showNoCircle also hides the next
        // button, so the user cannot move to the item step.
        if (mCircleList == null || mCircleList.size() <= 0) {
            showNoCircle(true);
            showCircle(false);
        } else {
            mCirclesOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, LEFT_PADDING),
                    DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                    DisplayUtil.dip2px(mContext, TOP_PADDING),
                    DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                    false,
                    DisplayUtil.dip2px(mContext, TEXT_SPACE));
            mCirclesOpv.setData(mCircleList);
            // The first entry is preselected, so a next tap without scrolling reports position 0.
            mCirclesOpv.setmCurrentSelected(0);
            showNoCircle(false);
            showCircle(true);
        }

        mItemsOpv = findViewById(R.id.opv_my_items);
        // When there are no items, the item picker is left as the layout defines it.
        if (mItemList != null && mItemList.size() > 0) {
            mItemsOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, LEFT_PADDING),
                    DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                    DisplayUtil.dip2px(mContext, TOP_PADDING),
                    DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                    false,
                    DisplayUtil.dip2px(mContext, TEXT_SPACE));

            mItemsOpv.setData(mItemList);
            mItemsOpv.setmCurrentSelected(0);
            showItem(true);
        }

        // Both buttons send their clicks to this class's onClick.
        findViewById(R.id.tv_last_item).setOnClickListener(this);
        findViewById(R.id.tv_next_item).setOnClickListener(this);
    }

    private void setOpvListener() {
        mCirclesOpv.setOnSelectListener(new OptionPickerView.onSelectListener() {
            @Override
            public void onSelect(int pos) {

            }
        });
    }

    private void showCircle(boolean show) {
        if (show) {
            if (mCirclesOpv != null) mCirclesOpv.setVisibility(View.VISIBLE);
        } else {
            if (mCirclesOpv != null) mCirclesOpv.setVisibility(View.GONE);
        }
    }

    private void showItem(boolean show) {
        if (mItemsOpv == null) return;
        if (show) {
            mItemsOpv.setVisibility(View.VISIBLE);
        } else {
            mItemsOpv.setVisibility(View.GONE);
        }
    }

    private void showNoCircle(boolean show) {
        // The next button is hidden together with the empty text, so it only appears when there
        // are circles to choose from.
        if (mNoCircleTv == null) return;
        if (show) {
            mNoCircleTv.setVisibility(View.VISIBLE);
            if (mNextItemTv != null) {
                mNextItemTv.setVisibility(View.GONE);
            }
        } else {
            mNoCircleTv.setVisibility(View.GONE);
            if (mNextItemTv != null) {
                mNextItemTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, then the step is decided by the text the button
        // currently shows.
        switch (v.getId()) {
            case R.id.tv_next_item:
                if (mListener != null) {
                    // The next_item label means the circle step, so only the circle position is
                    // sent, with -1 for the item. Otherwise the label is finish and both positions
                    // are sent: circle 2 and item 0 give onRightClick(1, 2, 0).
                    if (((TextView) v).getText().equals(mContext.getString(R.string.next_item))) {
                        mListener.onRightClick(TYPE_NEXT_0, mCirclesOpv.getCurrentSelected(), -1);
                    } else {
                        mListener.onRightClick(TYPE_FINISH_1, mCirclesOpv.getCurrentSelected(), mItemsOpv.getCurrentSelected());
                    }
                }
                break;
            case R.id.tv_last_item:
                // Going back restores the circle-step title, swaps the pickers and sets the right
                // button back to next_item.
                if (((TextView) v).getText().equals(mContext.getString(R.string.last_item))) {
                    mSelectNameTv.setText(mContext.getString(R.string.select_circle));
                    showItem(false);
                    showCircle(true);
                    mLastItemTv.setVisibility(View.GONE);
                    mNextItemTv.setText(mContext.getString(R.string.next_item));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_share_circle);
        // A touch outside closes this dialog.
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void setCircleContent(List<MyShareCircle> myCircles) {
        // The item picker is hidden first because this call always returns to the circle step.
        showItem(false);
        if (myCircles != null && myCircles.size() > 0) {
            // 添加圈子到滚动列表
            if (mCircleList.size() == 0) {
                // The names are copied only while mCircleList is empty, so once circles are
                // loaded, later calls neither replace nor append to them.
                for (int i = 0; i < myCircles.size(); i++) {
                    mCircleList.add(myCircles.get(i).getName());
                }
                showNoCircle(false);
                // Before onCreate the picker is still null, so only the list is filled and
                // initView binds it later.
                if (mCirclesOpv != null) {
                    mCirclesOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE),
                            DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                            DisplayUtil.dip2px(mContext, LEFT_PADDING),
                            DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                            DisplayUtil.dip2px(mContext, TOP_PADDING),
                            DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                            false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
                    mCirclesOpv.setData(mCircleList);
                    mCirclesOpv.setmCurrentSelected(0);

                }
            }
        } else {
            showNoCircle(true);
            showCircle(false);
        }
        // The title view is non-null only after onCreate; when it exists the title, back button
        // and right button are reset for the circle step.
        if (mSelectNameTv != null) {
            mSelectNameTv.setText(mContext.getString(R.string.select_circle));
            mLastItemTv.setVisibility(View.GONE);
            mNextItemTv.setText(mContext.getString(R.string.next_item));

            if (mCircleList == null || mCircleList.size() == 0) {
                showCircle(false);
            }
        }

        // Runs only when circles were given, so the no-circle state keeps the picker hidden.
        if (myCircles != null && myCircles.size() > 0) {
            // Runs only when circles were given, so the empty state keeps the picker hidden.
            showCircle(true);
        }
    }

    /**
     * Switches to the item step. Unlike the circle list, the item list is cleared and refilled on
     * every call with items; a null or empty list keeps the previous names but still switches the
     * step.
     */
    public void setItemContent(List<MyCircleItem> items) {
        showCircle(false);
        if (items != null && items.size() > 0) {
            mItemList.clear();
            for (int i = 0; i < items.size(); i++) {
                mItemList.add(items.get(i).getTypeName());
            }

            if (mItemsOpv != null) {
                mItemsOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE),
                        DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                        DisplayUtil.dip2px(mContext, LEFT_PADDING),
                        DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                        DisplayUtil.dip2px(mContext, TOP_PADDING),
                        DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                        false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
                mItemsOpv.setData(mItemList);
                mItemsOpv.setmCurrentSelected(0);
            }
        }
        if (mSelectNameTv != null) {
            // The title, the back button and the finish label together mark the item step, and
            // onClick relies on that label.
            mSelectNameTv.setText(mContext.getString(R.string.select_item));
            mLastItemTv.setVisibility(View.VISIBLE);
            mNextItemTv.setText(mContext.getString(R.string.finish));
        }
        // Before onCreate this does nothing because the picker is still null.
        showItem(true);
    }

    public void setListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void show() {
        // Runs after super.show, so onCreate has already built the content; the window is then
        // made full width, wrapped in height and pinned to the bottom with its decor padding
        // removed.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public interface OnClickListener {
        /**
         * type is TYPE_NEXT_0 or TYPE_FINISH_1; itemPosition is -1 for TYPE_NEXT_0.
         */
        void onRightClick(int type, int circlePosition, int itemPosition);
    }
}
