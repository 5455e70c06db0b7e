/*
 * Draws the 27 entries of LETTERS in rows of equal height and maps each touch back to a row.
 * mExistLetters is filled by addExist and emptied by clearExist; it sets each row's colour and
 * decides whether touching that row counts. mChoose holds the last reported row, so a finger
 * resting in one row reports it once, and up or cancel resets it and hides the hint view.
 */
package com.zalmeren.eClass.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 列表右侧的字母索引条(A-Z 和 #)：列表里有的字母用默认颜色画，没有的画成灰色；
 * 手指按到或滑到一个有的字母时回调它，并在提示框里显示该字母，抬起时提示框隐藏
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int COLOR_NOT_EXIST = 0xFFC9C9C9;

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into LETTERS of the row last reported to the listener, or -1 between gestures.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private int mDefaultColor = 0xFF2BB38A;
    private int mTextSize = 24;
    private final Set<String> mExistLetters = new HashSet<>();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    /**
     * @param color 颜色字符串，如 "#2BB38A"
     */
    public void setDefaultColor(String color) {
        mDefaultColor = Color.parseColor(color);
        invalidate();
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        invalidate();
    }

    /**
     * Marks the letter of this word as present: its first character upper-cased, or "#" when that
     * is not a letter A-Z.
     */
    public void addExist(String word) {
        mExistLetters.add(letterOf(word));
        invalidate();
    }

    /**
     * Empties the set, so every letter draws grey and no touch fires until addExist runs again.
     */
    public void clearExist() {
        mExistLetters.clear();
        invalidate();
    }

    /**
     * "shanghai" gives "S"; "9am", "" and null give "#". Only the first char is read, so a word
     * starting with a non-Latin character also lands under "#".
     */
    static String letterOf(String word) {
        if (word == null || word.length() == 0) {
            return "#";
        }
        String first = word.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // A height of 540 gives rows of 20 px, and "C" (i = 2) at text size 24 gets its baseline
        // at 40 + 10 + 12 = 62. drawText places text by its baseline, so adding half the text size
        // brings the glyph near the row's centre.
        float singleHeight = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setTextSize(mTextSize);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setColor(mExistLetters.contains(LETTERS[i]) ? mDefaultColor : COLOR_NOT_EXIST);
            float xPos = width / 2f - mPaint.measureText(LETTERS[i]) / 2;
            float yPos = singleHeight * i + singleHeight / 2 + mTextSize / 2f;
            canvas.drawText(LETTERS[i], xPos, yPos, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Truncates y scaled to 27 rows: with height 540, y 95 gives 4.75, which is row 4, "E". A
        // y beyond the bottom gives 27 or more and fails the range check below.
        final int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Only a change of row onto a present letter fires; passing over a grey letter leaves
        // mChoose and the hint on the last present letter.
        if (mChoose != c && c >= 0 && c < LETTERS.length && mExistLetters.contains(LETTERS[c])) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            mChoose = c;
            invalidate();
        }
        // Every event is consumed, so the moves and the final up of the gesture keep arriving
        // here.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
