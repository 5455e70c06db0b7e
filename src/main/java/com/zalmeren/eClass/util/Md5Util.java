/*
 * Hashes text to a lower-case hex MD5 string, and makes a nonce by hashing a random number joined
 * with the current nanosecond clock.
 */
package com.zalmeren.eClass.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Md5Util {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String toMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking makes the signed byte 0..255, and values below 16 get a leading zero so
                // each byte gives two digits: 0x0a becomes "0a", keeping the length at 32.
                int value = b & 0xff;
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A random string of 32 hex digits.
     */
    public static String getNonceStr() {
        Random random = new Random();
        return toMD5(String.valueOf(random.nextInt(10000)) + System.nanoTime());
    }
}
