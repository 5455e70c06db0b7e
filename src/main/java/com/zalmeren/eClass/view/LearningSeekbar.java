/*
 * A SeekBar that also paints a thin background track and, over it, one colored segment for each
 * learning log, placed by the log's start and end times as fractions of the total.
 * setLearningFragment supplies the logs and the total, which are read on each draw, so nothing
 * changes on screen until the view next redraws. This painting happens after the stock SeekBar
 * drawing, so the track and segments lie on top of it.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LearningSeekbar extends SeekBar {


    Paint bgPaint;
    Paint cachPaint;
    /**
     * Vertical bounds of the thin track, recomputed on every draw from the current height.
     */
    private  int pTop;
    private  int pBottom;
    private int mTotalSeconds;

    private List<LearningLog> mLearningLogs;

    /*
 * 薄的bg高度
 */
    public int seekBarBgHeight = 4;
    int progressBarWidth = 0;
    int progressBarHeight = 0;

    public LearningSeekbar(Context context) {
        super(context);
        init(context);
    }

    public LearningSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LearningSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LearningSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.transparent_db));
        cachPaint = new Paint();
        cachPaint.setColor(getResources().getColor(R.color.app_default_green));
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressBarWidth = getWidth();
        progressBarHeight = getHeight();

        // Centers the track vertically: with a height of 40 and seekBarBgHeight 4, pTop is 18 and
        // pBottom is 22.
        pTop = (progressBarHeight - seekBarBgHeight) / 2;
        pBottom = (progressBarHeight - seekBarBgHeight) / 2 + seekBarBgHeight;
        canvas.drawRect(new Rect(0, pTop, progressBarWidth, pBottom), bgPaint);

        // Without logs, or with a total of zero or less, only the track is drawn; the total check
        // also keeps the fractions below from being infinite or NaN.
        if(mLearningLogs!=null&&mTotalSeconds>0){
           // a fixed locale keeps '.' as decimal separator so the result parses back
           NumberFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            for (int i = 0; i < mLearningLogs.size(); i++) {
                double startOne = (double)mLearningLogs.get(i).getStartTime()/(double)mTotalSeconds;
                double endOne = (double)mLearningLogs.get(i).getEndTime()/(double)mTotalSeconds;
                Log.e("ddd","start0ne:"+startOne+"endOne:"+endOne);
                // Formatting and parsing back rounds each fraction to two decimals, so segments
                // snap to hundredths of the width. With a total of 600, a log from 100 to 300
                // gives 0.1667 and 0.5, rounded to 0.17 and 0.5, which on a 1000 px wide bar spans
                // x 170 to 500.
                double startTwo = Double.valueOf(format.format(startOne));
                double endTwo = Double.valueOf(format.format(endOne));
                Log.e("ddd","start:"+startTwo+"end:"+endTwo);
                canvas.drawRect(new Rect(new Double(progressBarWidth*startTwo).intValue(),pTop,new Double(progressBarWidth*endTwo).intValue(), pBottom), cachPaint);

            }

        }

    }

    /**
     * Keeps the caller's list itself and triggers no redraw; the values take effect on the next
     * onDraw.
     */
    public void setLearningFragment(List<LearningLog> learningLogs, int totalSeconds) {
        this.mLearningLogs = learningLogs;
        this.mTotalSeconds = totalSeconds;
    }
}
