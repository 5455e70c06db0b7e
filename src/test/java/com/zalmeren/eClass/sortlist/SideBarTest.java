/*
 * Tests SideBar on a plain Robolectric activity. After layout, a touch's y picks a letter slot.
 * The bar reports that letter to the listener, and shows it in the attached TextView, only if
 * addExist registered a word starting with it. Lifting the finger hides the TextView, and
 * clearExist forgets every registered letter.
 */
package com.zalmeren.eClass.sortlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside the circle list: touching a letter that some circle starts with jumps
 * there and shows the letter; letters no circle has are passed over.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    /**
     * One pointer at x 5, inside the 20 px wide bar, at the given y.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, y, 0);
    }

    @Test
    public void touchingALetterReportsItOnlyWhenPresent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideBar sideBar = new SideBar(activity);
        TextView dialog = new TextView(activity);
        // The bar writes the touched letter here and sets this view's visibility.
        sideBar.setTextView(dialog);
        // 27 letters, 10 px each: "B" is at y 10..20, "C" at 20..30, "#" at 260..270.
        sideBar.layout(0, 0, 20, 270);
        final List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // "beijing" makes B present despite the lower case; "2019班" starts with a digit and makes
        // "#" present.
        sideBar.addExist("beijing");
        sideBar.addExist("2019班");

        // y 25 falls on C, which no word starts with, so nothing is reported.
        sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 25));
        sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 15));
        assertEquals("B", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 265));
        sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 265));

        // Only B and # are reported: C is skipped, and UP on the same # slot adds nothing.
        assertEquals(2, letters.size());
        assertEquals("B", letters.get(0));
        assertEquals("#", letters.get(1));
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        // With every letter cleared, B at y 15 is no longer reported.
        sideBar.clearExist();
        sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 15));
        assertEquals(2, letters.size());
    }
}
