package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message, under the field names the code uses: b the text,
 * c the image.
 */
public class WeiboMultiMessage {
    public TextObject b;
    public ImageObject c;
}
