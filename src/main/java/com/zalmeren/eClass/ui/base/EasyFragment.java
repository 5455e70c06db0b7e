package com.zalmeren.eClass.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. The root view is inflated from inflateLayoutId once and kept, so a
 * fragment that comes back (e.g. in a pager or after a tab switch) gets the same views again;
 * onCreateView(Bundle, boolean) tells the subclass whether the views are new.
 */
public abstract class EasyFragment extends Fragment {
    private View mRootView;

    /**
     * The layout of the fragment's root view.
     */
    protected abstract int inflateLayoutId();

    /**
     * Called each time the fragment's view is (re)attached; createView is true only when the root
     * view was just inflated.
     */
    protected abstract void onCreateView(Bundle savedInstanceState, boolean createView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean createView = false;
        if (mRootView == null) {
            mRootView = inflater.inflate(inflateLayoutId(), container, false);
            createView = true;
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        onCreateView(savedInstanceState, createView);
        return mRootView;
    }

    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }
}
