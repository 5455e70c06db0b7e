package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for the sliding menu library, under the member names the code uses: a menu behind
 * the activity's content, shown by sliding the content to the right. e(activity, SLIDING_CONTENT)
 * moves the activity's content above the menu; setMenu inflates the menu; n() opens or closes it.
 * The open content leaves behindOffset pixels of itself in view; tapping them closes the menu.
 * With TOUCHMODE_FULLSCREEN a fling to the right on the content opens the menu, one to the left
 * closes it; with TOUCHMODE_NONE only n() and the tap do.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final GestureDetector gestureDetector;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context);
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (open) {
                    close();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchModeAbove != TOUCHMODE_FULLSCREEN || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 0 && !open) {
                    show();
                } else if (velocityX < 0 && open) {
                    close();
                }
                return true;
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.rightMargin = behindOffset;
        behind.setLayoutParams(params);
    }

    /** Puts the activity's content above the menu. */
    public void e(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            above.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /** Opens the menu when closed, closes it when open. */
    public void n() {
        if (open) {
            close();
        } else {
            show();
        }
    }

    private void show() {
        open = true;
        behind.setVisibility(View.VISIBLE);
        above.animate().translationX(getWidth() - behindOffset).setDuration(250).start();
    }

    private void close() {
        open = false;
        above.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    behind.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onAbove = ev.getX() >= above.getTranslationX();
        if (open && onAbove) {
            return true;
        }
        if (!open && touchModeAbove == TOUCHMODE_FULLSCREEN) {
            gestureDetector.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
