package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's text body of a message.
 */
public class TextElem {
    private String content;

    public TextElem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
