package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the Baidu player SDK's parse failure, under the name the code uses: it wraps the
 * cause.
 */
public class cl extends Exception {

    public cl(Throwable cause) {
        super(cause);
    }
}
