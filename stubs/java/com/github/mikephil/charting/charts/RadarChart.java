package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the chart library's radar chart. The code only finds it in its layout and gives
 * it no data, so it is a plain view that draws nothing.
 */
public class RadarChart extends View {

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
