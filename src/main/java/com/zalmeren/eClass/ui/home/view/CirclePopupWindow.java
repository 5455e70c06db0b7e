/*
 * Shows a drop-down menu with exit, share, give, invite and member rows. Tapping a row calls the
 * matching listener method when a listener is set, then dismisses the menu. Callers hide rows with
 * the setShow methods and use the toggle methods to open or close the menu. Each toggle shows the
 * menu below an anchor view when it is hidden and dismisses it when it is showing.
 */
package com.zalmeren.eClass.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalmeren.eClass.R;

public class CirclePopupWindow extends PopupWindow implements View.OnClickListener {
	
	private View conentView;
	private CirclePopupWindowListener mListener;

    private LinearLayout mExitLl, mGiveLl, mInviteLl, mMemberLl;


    public CirclePopupWindow(Activity context, CirclePopupWindowListener listener) {
		mListener=listener;
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = mLayoutInflater.inflate(R.layout.circle_pop_window,null);
        mExitLl = (LinearLayout) conentView.findViewById(R.id.ll_exit_circle);
        mGiveLl = (LinearLayout) conentView.findViewById(R.id.ll_give_circle);
        mInviteLl = (LinearLayout) conentView.findViewById(R.id.ll_circle_invite);
        mMemberLl = (LinearLayout) conentView.findViewById(R.id.ll_circle_member);
    	
    	context.getWindowManager().getDefaultDisplay().getWidth();
    	setContentView(conentView);  
    	// Sizes the popup to fit its content.
    	setWidth(LayoutParams.WRAP_CONTENT);  
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable, so a tap outside closes the
        // menu.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());  
        setAnimationStyle(R.style.AnimationPreview);
        
        // Share has no field and so no visibility setter; it is looked up only to attach the click
        // handler.
        conentView.findViewById(R.id.ll_exit_circle).setOnClickListener(this);
        conentView.findViewById(R.id.ll_share_circle).setOnClickListener(this);
        mGiveLl.setOnClickListener(this);
        mInviteLl.setOnClickListener(this);
        mMemberLl.setOnClickListener(this);
    }
    
    
    public void hideWindow() {
    	dismiss();
    }

    @Override  
    public void onClick(View v) {
        // Every row dismisses the menu even when no listener is set.
        switch (v.getId()) {
        case R.id.ll_exit_circle:
            if (mListener != null) {
                mListener.onExitCircleClicked();
            }
            dismiss();
            break;
        case R.id.ll_give_circle:
            if (mListener != null) {
                mListener.onGive();
            }
            dismiss();
            break;
        case R.id.ll_circle_invite:
            if (mListener != null) {
                mListener.onInvite();
            }
            dismiss();
            break;
        case R.id.ll_circle_member:
            if (mListener != null) {
                mListener.onMember();
            }
            dismiss();
            break;
        case R.id.ll_share_circle:
            if (mListener != null) {
                mListener.onShare();
            }
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * Uses GONE, so a hidden row takes no space in the menu; the next three setters work the same
     * way.
     */
    public void setShowExitLl(boolean b) {
    	if (b) {
			mExitLl.setVisibility(View.VISIBLE);
		} else {
			mExitLl.setVisibility(View.GONE);
		}
    }

    public void setShowGiveLl(boolean b) {
    	if (b) {
    	    mGiveLl.setVisibility(View.VISIBLE);
		} else {
		    mGiveLl.setVisibility(View.GONE);
		}
    }

    public void setShowInviteLl(boolean b) {
    	if (b) {
    	    mInviteLl.setVisibility(View.VISIBLE);
		} else {
		    mInviteLl.setVisibility(View.GONE);
		}
    }

    public void setShowMemberLl(boolean b) {
    	if (b) {
    	    mMemberLl.setVisibility(View.VISIBLE);
		} else {
		    mMemberLl.setVisibility(View.GONE);
		}
    }

    /**
     * Shows the menu below parent, shifted by x and y pixels, or dismisses it if already showing.
     */
    public void setXYshowHideWindow(View parent, int x, int y) {
    	if (!isShowing() ) {
    		showAsDropDown(parent, x, y);
    	}else{
    		dismiss();
    	}
    }

    /**
     * Same toggle with a fixed offset of 5 pixels to the right.
     */
    public void showHideWindow(View parent) {  
    	if (!isShowing() ) {
    		showAsDropDown(parent, 5, 0);
    	}else{
    		dismiss();
    	}
    }
    
    /**
     * Callbacks for the five rows, each called before the menu closes.
     */
    public interface CirclePopupWindowListener {  
    	void onMember();

        void onInvite();

        void onExitCircleClicked();

        void onGive();

        void onShare();
    }
    
}
