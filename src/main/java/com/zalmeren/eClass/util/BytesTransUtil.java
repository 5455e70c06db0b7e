package com.zalmeren.eClass.util;

/**
 * Turns PCM bytes (16 bit, little endian) into samples.
 */
public class BytesTransUtil {
    private static BytesTransUtil instance = null;

    private BytesTransUtil() {
    }

    public static BytesTransUtil getInstance() {
        if (instance == null) {
            instance = new BytesTransUtil();
        }
        return instance;
    }

    /**
     * Reads the first size bytes of buf as size / 2 samples.
     */
    public short[] Bytes2Shorts(byte[] buf, int size) {
        short[] shorts = new short[size / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        }
        return shorts;
    }
}
