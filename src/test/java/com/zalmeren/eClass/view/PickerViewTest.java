/*
 * Drives a PickerView by hand with touch events after a fixed measure and layout, and reads the
 * value passed to its select listener. The row spacing follows from the measured height, so the
 * drag distances below are chosen against the 70 px that 350 px gives.
 */
package com.zalmeren.eClass.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The date wheels: dragging a wheel up by one row and letting go picks the next value.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    /**
     * Every event uses x = 50 and the same down and event time, so only y varies between down,
     * move and up.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 50, y, 0);
    }

    @Test
    public void dragUpOneRowPicksTheNextValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        PickerView picker = new PickerView(activity);
        parent.addView(picker);
        picker.setData(Arrays.asList("00", "01", "02", "03", "04"));
        // The wheel starts on index 2, "02", so one row up should land on "03".
        picker.setmCurrentSelected(2);
        // Height 350 gives rows 2.8 * (350 / 7 / 2) = 70 px apart.
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY));
        // Layout is needed as well as measure, so the view has its 350 px height before any touch.
        picker.layout(0, 0, 100, 350);
        final String[] chosen = new String[1];
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                chosen[0] = text;
            }
        });

        picker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
        // From 200 to 130 the finger moves 70 px up, exactly one row.
        picker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130));
        picker.onTouchEvent(event(MotionEvent.ACTION_UP, 130));
        assertEquals("03", chosen[0]);

        // A short drag (less than half a row) keeps the value.
        picker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
        // 20 px is less than half of a 70 px row (35 px), so the wheel snaps back. chosen stays
        // "03" whether or not the listener fires again.
        picker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 180));
        picker.onTouchEvent(event(MotionEvent.ACTION_UP, 180));
        assertEquals("03", chosen[0]);
    }
}
