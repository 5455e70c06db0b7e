/*
 * Makes a list row that slides left to reveal a menu and snaps fully open or fully closed when the
 * finger lifts. init inflates the given layout, which must contain a LinearLayout with id ll_left,
 * and makes that item as wide as the screen so whatever follows it starts off screen. onTouch
 * records the press and last finger positions, and on release the two-argument scroll chooses a
 * direction. showMenu holds whether the menu is open, and it is updated only when the posted full
 * scroll runs. resetScrollView lets the owner close the row, for example when the row is reused.
 */
package com.zalmeren.eClass.ui.createlive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.DisplayUtil;

public class SlideLayout extends HorizontalScrollView implements  View.OnTouchListener {
	private Context mContext;
	private LinearLayout itemLayout;
	/**
	 * Decides which drags count in the two-argument scroll: only a leftward drag while closed or a
	 * rightward drag while open.
	 */
	private boolean showMenu = false;
	private int x;
	private int x0;
	private int screenWidth;
	
	public SlideLayout(Context context, int layout) {
		super(context);
		init(context, layout);
	}

	public SlideLayout(Context context, AttributeSet atte, int layout) {
		super(context, atte);
		init(context, layout);
	}

	public SlideLayout(Context context, AttributeSet atte, int defStyleAttr, int layout) {
		super(context, atte, defStyleAttr);
		init(context, layout);
	}

	private void init(Context context, int layout) {
		mContext = context;
		inflate(context, layout, this);
		// The cast fails if ll_left is not a LinearLayout, and findViewById returns null if the id
		// is missing.
		this.itemLayout = (LinearLayout) findViewById(R.id.ll_left);
		setOnTouchListener(this);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = manager.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		params.width = screenWidth;
		itemLayout.setLayoutParams(params);
	}
	
	private void scroll(int direction) {
		// Posting defers fullScroll until after the current touch event, including
		// super.onTouchEvent's own handling of the release, so the snap is the last movement.
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(direction);
				if(direction == View.FOCUS_LEFT) {
					showMenu = false;
				} else if(direction == View.FOCUS_RIGHT) {
					showMenu = true;
				}
			}
		});
	}
	
	// Snaps the menu open or closed depending on how far the finger moved
	private void scroll(int left, int move) {
		// A negative temp is a leftward drag. For example, x0 = 500 and x = 400 give -100; with
		// the menu closed this opens it if 100 is past the dip2px threshold and otherwise snaps
		// back closed. A zero temp, or a drag toward the current state, changes nothing.
		int temp = move - left;
		int moveLenth = DisplayUtil.dip2px(mContext, 35);
		if(temp < 0 && !showMenu) {
			if(temp < -moveLenth) {
				scroll(FOCUS_RIGHT);
			} else {
				scroll(FOCUS_LEFT);
			}
		} else if(temp > 0 && showMenu) {
			if(temp > moveLenth) {
				scroll(FOCUS_LEFT);
			} else {
				scroll(FOCUS_RIGHT);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Both values are reset on press, so a tap with no move gives temp 0 and no snap.
		case MotionEvent.ACTION_DOWN:
			x0 = (int) event.getRawX();
			x = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			scroll(x0, x);
			break;
		}
		
		// Passing the event on lets the scroll view follow the finger during the drag; the snap
		// then corrects the final position.
		return super.onTouchEvent(event);
	}
	
	public void resetScrollView() {
		scroll(View.FOCUS_LEFT);
	}
}
