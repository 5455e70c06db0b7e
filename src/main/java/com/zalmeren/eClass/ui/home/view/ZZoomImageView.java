/*
 * Adds nothing of its own: both constructors pass straight to ScaleView, so any zoom or drag
 * handling is ScaleView's.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmeren.eClass.view.ScaleView;

/**
 * 文章图片的大图：可双指缩放、拖动，双击还原；没有放大时外层 ViewPager 照常翻页
 */
public class ZZoomImageView extends ScaleView {

    public ZZoomImageView(Context context) {
        super(context);
    }

    public ZZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
