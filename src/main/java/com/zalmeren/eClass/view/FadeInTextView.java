/*
 * Reveals a stored string one character at a time. setTextString only stores the text;
 * startFadeInAnimation runs a linear ValueAnimator from 0 to the length and sets the text to that
 * many leading characters on each frame. The animator is kept so that a restart or detaching from
 * the window cancels the previous run.
 */
package com.zalmeren.eClass.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 文字逐个显示出来的 TextView(打字效果)：先 setTextString，再 startFadeInAnimation
 */
public class FadeInTextView extends TextView {
    // 每个字出现的间隔(毫秒)
    private static final int DURATION_PER_CHAR = 100;

    private String mTextString = "";
    private ValueAnimator mAnimator;

    public FadeInTextView(Context context) {
        super(context);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the text to reveal; nothing shows until the animation starts.
     */
    public FadeInTextView setTextString(String textString) {
        mTextString = textString == null ? "" : textString;
        return this;
    }

    /**
     * Starts the reveal from the first character; a running reveal is restarted.
     */
    public FadeInTextView startFadeInAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setText("");
        // The string is captured, so a setTextString call during a run doesn't change what that
        // run shows.
        final String text = mTextString;
        final int length = text.length();
        mAnimator = ValueAnimator.ofInt(0, length);
        // Duration grows with length: 20 characters give 20 × 100 = 2000 ms; an empty string gives
        // a zero-length run.
        mAnimator.setDuration((long) length * DURATION_PER_CHAR);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) animation.getAnimatedValue();
                // ofInt ends exactly at length, so the last frame shows the whole text.
                setText(text.substring(0, index));
            }
        });
        mAnimator.start();
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Cancelling stops frames from calling setText on a view that has left the window.
            mAnimator.cancel();
        }
    }
}
