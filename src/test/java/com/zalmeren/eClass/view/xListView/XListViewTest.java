/*
 * Drives an XListView with a two-item adapter and a listener that only counts onLoadMore calls.
 * Clicks on the footer stand in for a load-more gesture. The tests read the footer's hint text to
 * check what the list shows while loading, after stopLoadMore and when loading is disabled.
 * mLoadMoreCount is reset for each test because setUp builds a fresh list.
 */
package com.zalmeren.eClass.view.xListView;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The paged lists: a load-more runs once until the screen stops it, and the footer then shows the
 * text the screen set (e.g. that everything is loaded).
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView mListView;
    private int mLoadMoreCount;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mListView = new XListView(activity);
        mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                mLoadMoreCount++;
            }
        });
    }

    /** The footer is the list's last footer view: a layout holding the hint text. */
    private TextView footerHint() {
        // After a footer is added, the list's adapter wraps the two items, so its last position
        // holds the footer view itself.
        View footer = mListView.getAdapter().getView(mListView.getAdapter().getCount() - 1, null, mListView);
        return (TextView) ((ViewGroup) footer).getChildAt(0);
    }

    @Test
    public void loadMoreRunsOnceUntilStopped() {
        mListView.setPullLoadEnable(true);
        View footer = (View) footerHint().getParent();

        footer.performClick();
        footer.performClick();
        // The second click comes while the first load is still running, so it must not call
        // onLoadMore again.
        assertEquals(1, mLoadMoreCount);

        mListView.resetFooterContent("已经全部加载完毕");
        // The custom text must be set before stopLoadMore for the footer to show it once loading
        // stops.
        mListView.stopLoadMore();
        assertEquals("已经全部加载完毕", footerHint().getText().toString());

        footer.performClick();
        // After stopLoadMore, the next click starts a new load.
        assertEquals(2, mLoadMoreCount);
    }

    @Test
    public void loadMoreEnabledAgainKeepsTheRunningLoad() {
        mListView.setPullLoadEnable(true);
        View footer = (View) footerHint().getParent();
        footer.performClick();

        mListView.setPullLoadEnable(true);
        footer.performClick();
        assertEquals(1, mLoadMoreCount);
        // Enabling again while a load runs must not reset it. The hint stays on its loading text,
        // and no second call is made.
        assertEquals("正在加载...", footerHint().getText().toString());
    }

    @Test
    public void noLoadMoreWhileDisabled() {
        mListView.setPullLoadEnable(false);
        ((View) footerHint().getParent()).performClick();
        assertEquals(0, mLoadMoreCount);
        // Disabled, the footer is hidden and its click starts nothing.
        assertEquals(View.GONE, ((View) footerHint().getParent()).getVisibility());
    }
}
