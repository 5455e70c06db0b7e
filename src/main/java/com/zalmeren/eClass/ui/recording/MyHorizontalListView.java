/*
 * A HorizontalListView that keeps its parent from taking over touches while the user drags, and
 * slows flings by dividing their speed. setSelection scrolls to an x offset computed from the item
 * layout numbers given to setPara, so setPara must be called first. With every value left at zero,
 * the target is 0. setPlaying chooses between a fixed divisor and a speed-based divisor for
 * flings.
 */
package com.zalmeren.eClass.ui.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalmeren.eClass.view.HorizontalListView;

public class MyHorizontalListView extends HorizontalListView {
    private int positionX;
    private int width;
    private int size;
    private int kong;
    private int margin;
    private int error;
    private boolean isPlaying = false;
    private int selectIndex;
    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Asks the parent to leave further touch events in this gesture to this view.
        requestDisallowInterceptTouchEvent(true);
        // x is reset on every fling, so when not playing, fling speed is divided by 4. When
        // playing, x is |velocityX|/10 in integer math, at least 1: 2505 gives x 250 and a speed
        // of about 10.
        x = 4;
        if(isPlaying){
            x = Math.max(1, Math.abs((int)velocityX)/10);
        }

        return super.onFling(e1, e2, velocityX/x, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent is blocked from intercepting on down and move and allowed again on up, so a
        // vertical container cannot steal a horizontal drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(ev);
    }
    /**
     * Fling divisor, rewritten by every onFling call.
     */
    private int x = 4;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        getParent().requestDisallowInterceptTouchEvent(false);
        // Simplifies to position*(width+margin+error). With width 100, margin 10, error 2 and
        // position 3, the result is 336. The maximum with kong 50 and size 5 is 100+60+500 = 660,
        // and the value is clamped to between 0 and that maximum.
        positionX = (position-1)*width+position*margin + width + position * error;
        int positionMax = kong*2+(size+1)*margin+size*width;
        if(positionX <= 0){
            positionX = 0;
        }
        if(positionX > positionMax){
            positionX = positionMax;
        }
        // The scroll runs 100 ms later and reads positionX at that moment, so another setSelection
        // within that time changes the target.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(positionX);
            }
        },100);
    }
    /**
     * isPlaying switches onFling from the fixed divisor 4 to a divisor based on speed.
     */
    public void setPlaying(boolean isPlay,int selectIndex){
        isPlaying = isPlay;
        this.selectIndex = selectIndex;
    }
    public void setPara(int width,int size,int kong,int margin,int error){
        this.width = width;
        this.size = size;
        this.kong = kong;
        this.margin = margin;
        this.error = error;
    }
}
