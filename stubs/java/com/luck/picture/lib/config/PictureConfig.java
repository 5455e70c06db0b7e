package com.luck.picture.lib.config;

/**
 * Replacement for the picture selector library: its request code and result extra.
 */
public final class PictureConfig {

    public static final int CHOOSE_REQUEST = 188;

    /** Extra of the result Intent: an ArrayList of LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
}
