/*
 * Makes RadioButtons nested at any depth inside this layout mutually exclusive. When a child is
 * added, trackRadioButtons walks its subtree, gives id-less buttons an id and attaches one shared
 * CheckedStateTracker; a button already checked becomes the selection. mCheckedId holds the
 * selected id, -1 for none, and check, the tracker and setCheckedId keep it in step with the
 * buttons and notify the listener. mProtectFromCheckedChange is raised while the group toggles a
 * button itself, so the tracker ignores that callback.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以把 RadioButton 放在子布局里的 RadioGroup(如底部标签里按钮和角标放在一起)：
 * 其中任意层级的 RadioButton 互斥选中
 */
public class DivideRadioGroup extends LinearLayout {
    private int mCheckedId = -1;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();

    public DivideRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DivideRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the subtree present at this moment is scanned, so buttons added later inside a
        // nested layout get no tracker.
        trackRadioButtons(child);
    }

    private void trackRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // setCheckedStateForView finds buttons with findViewById, which needs a real id,
                // so id-less buttons get a generated one.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != -1) {
                    // When several added buttons are already checked, the last one scanned wins
                    // and the earlier ones are unchecked.
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the one checked before; -1 clears the choice.
     * The listener hears of every change.
     */
    public void check(int id) {
        // Re-checking the current id does nothing and calls no listener; check(-1) still calls the
        // listener with -1 even when nothing was selected.
        if (id != -1 && (id == mCheckedId)) {
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; an unknown id, or
        // one on a non-RadioButton, changes nothing.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DivideRadioGroup group, int checkedId);
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made by the group itself are not fed back.
            if (mProtectFromCheckedChange) {
                return;
            }
            // isChecked is not read: the button that fired becomes the selection. Example: with A
            // checked, tapping B unchecks A under protection, then sets mCheckedId to B's id and
            // notifies the listener.
            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            setCheckedId(buttonView.getId());
        }
    }
}
