/*
 * Builds relative avatar paths that group each hash into a folder named by its remainder modulo
 * 10000.
 */
package com.zalmeren.eClass.util;

public class HeadImgUtil {
    /**
     * Hash 123456 gives "avatar/t/3456/123456.jpg".
     */
    public static String getTHeadUrl(int headImgHash) {
        return "avatar/t/" + headImgHash % 10000 + "/" + headImgHash + ".jpg";
    }

    public static String getOHeadUrl(int headImgHash) {
        return "avatar/o/" + headImgHash % 10000 + "/" + headImgHash + ".jpg";
    }
}
