package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text part of a share, under the field names the code uses:
 * a the link, d the title, g the text.
 */
public class TextObject {
    public String a;
    public String d;
    public String g;
}
