/*
 * Abstract base for views that show one item by its content type. A page hands the view the item's
 * full address and passes its own pause, resume and destroy callbacks on to it.
 */
package com.zalmeren.eClass.ui.circle.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 按内容类型显示一条内容的视图(如视频)：页面把地址交给它，并把自己的生命周期转告它
 */
public abstract class PMsgTypeView extends FrameLayout {

    public PMsgTypeView(Context context) {
        super(context);
    }

    /**
     * 要显示的内容的完整地址
     */
    public abstract void attachPublicUrl(String url);

    public abstract void onPause();

    public abstract void onResume();

    /**
     * 页面销毁时释放资源；可以调用多次
     */
    public abstract void onDestory();
}
