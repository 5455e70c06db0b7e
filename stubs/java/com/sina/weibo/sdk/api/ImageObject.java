package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image part of a share; a(Bitmap) sets the image.
 */
public class ImageObject {

    private Bitmap image;

    public void a(Bitmap bitmap) {
        this.image = bitmap;
    }
}
