package com.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import j6.b_2;
import j6.c_2;

/**
 * Replacement for the wheel view library: a wheel of the adapter's items (a NumberPicker), under
 * the member names the code uses: h adds a click listener (a tap reports the item shown), g adds a
 * change listener; items are counted from 0.
 */
public class WheelView extends NumberPicker {

    private c_2 clickingListener;
    private b_2 changingListener;
    private final GestureDetector tapDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reports the centre item for any tap. The wheel library reports only taps on rows
                // off the centre, and names the row tapped.
                if (clickingListener != null) {
                    clickingListener.onItemClicked(WheelView.this, getCurrentItem());
                }
                return false;
            }
        });
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (changingListener != null) {
                    changingListener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    /**
     * Replaces the earlier listener, while the wheel library's add method keeps every listener
     * added.
     */
    public void h(c_2 listener) {
        this.clickingListener = listener;
    }

    public void g(b_2 listener) {
        this.changingListener = listener;
    }

    public void setViewAdapter(k6.c_2 adapter) {
        int count = adapter.getItemsCount();
        String[] items = new String[Math.max(1, count)];
        for (int i = 0; i < count; i++) {
            items[i] = adapter.getItemText(i).toString();
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(count > 0 ? items : null);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
