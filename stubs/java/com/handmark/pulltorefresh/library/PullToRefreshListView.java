package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Replacement for the pull-to-refresh list: it hosts a ListView (getRefreshableView). The code sets
 * no refresh listener, so a pull starts no refresh; onRefreshComplete ends the refresh state,
 * setShowIndicator whether a refresh indicator would show.
 */
public class PullToRefreshListView extends FrameLayout {

    private final ListView listView;
    private boolean showIndicator = true;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
