/*
 * A FrameLayout with the two usual constructors that adds nothing of its own beyond the shown and
 * hidden callback interfaces, and nothing in it calls them.
 */
package com.zalmeren.eClass.view.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 网易播放器的播放控制条；页面通过 OnShownListener / OnHiddenListener 得知它显示或隐藏
 */
public class NEMediaController extends FrameLayout {

    public NEMediaController(Context context) {
        super(context);
    }

    public NEMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
