/*
 * Builds every row an adapter makes, laid out or not, and joins the texts of its visible TextViews
 * one per line, reading nested adapter views through their own adapters.
 */
package com.zalmeren.eClass.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of every row an adapter view's adapter makes, laid out on screen or not. */
final class Rows {
    private Rows() {
    }

    static String of(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, so rows off screen are
            // read too; a null row is skipped.
            View row = adapter.getView(i, null, list);
            if (row != null) collect(row, out);
        }
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        // GONE or INVISIBLE views drop out together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // A nested list is read through its adapter as one joined entry, not through its laid-out
        // children; one with no adapter falls to the ViewGroup walk.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            String rows = of((AdapterView<?>) v);
            if (!rows.isEmpty()) out.add(rows);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
