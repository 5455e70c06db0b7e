/*
 * Pairs one tab's title with the fragment shown for it; both are fixed at construction and only
 * read afterwards.
 */
package com.zalmeren.eClass.slidingtablayout;

import android.support.v4.app.Fragment;

/**
 * 标签页的一项：标签名和它的页面
 */
public class PagerItem {
    private final String mTitle;
    private final Fragment mFragment;

    public PagerItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
