package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's custom body of a message: data, extension, description.
 */
public class CustomElem {
    private String data;
    private String extension;
    private String description;

    public CustomElem(String data, String extension, String description) {
        this.data = data;
        this.extension = extension;
        this.description = description;
    }

    public String getData() {
        return data;
    }
}
