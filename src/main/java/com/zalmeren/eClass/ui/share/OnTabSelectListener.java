/*
 * Callback contract for a tab being selected and for the already-selected tab being tapped again.
 */
package com.zalmeren.eClass.ui.share;

public interface OnTabSelectListener {
    /**
     * Tab选中监听
     */
    void onTabSelect(int position);

    /**
     * Tab重复选中监听
     */
    void onTabReselect(int position);
}
