/*
 * Builds a DivideRadioGroup in code with two RadioButtons, each wrapped in its own FrameLayout, so
 * neither is a direct child of the group. It then checks that checking one button unchecks the
 * other across those layouts. A listener records each reported id in order, so the test can prove
 * exactly one callback per switch.
 */
package com.zalmeren.eClass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs: each tab's button sits in its own layout (beside its badge), and
 * still only one tab is checked at a time; the screen hears of each switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DivideRadioGroupTest {

    @Test
    public void nestedButtonsAreExclusive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The group is made in code, not inflated, so only the views added below take part.
        DivideRadioGroup group = new DivideRadioGroup(activity);
        RadioButton home = new RadioButton(activity);
        home.setId(101);
        RadioButton mine = new RadioButton(activity);
        mine.setId(102);
        FrameLayout homeTab = new FrameLayout(activity);
        homeTab.addView(home);
        FrameLayout mineTab = new FrameLayout(activity);
        mineTab.addView(mine);
        group.addView(homeTab);
        group.addView(mineTab);
        final List<Integer> checked = new ArrayList<>();
        group.setOnCheckedChangeListener(new DivideRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DivideRadioGroup g, int checkedId) {
                checked.add(checkedId);
            }
        });

        // check(101) reports 101 first. The click on mine then reports 102 and unchecks home
        // without a further callback, so two entries are expected in all.
        group.check(101);
        mine.performClick();

        assertFalse(home.isChecked());
        assertTrue(mine.isChecked());
        assertEquals(102, group.getCheckedRadioButtonId());
        assertEquals(2, checked.size());
        assertEquals(101, (int) checked.get(0));
        assertEquals(102, (int) checked.get(1));
    }
}
