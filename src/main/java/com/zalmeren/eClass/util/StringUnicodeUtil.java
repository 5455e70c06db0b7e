/*
 * Decodes backslash-u escapes followed by four hex digits into characters, copying all other text
 * unchanged.
 */
package com.zalmeren.eClass.util;

public class StringUnicodeUtil {

    /**
     * Turns each "\\uXXXX" escape in the text into its character; the rest stays as it is.
     */
    public static String ascii2Native(String str) {
        StringBuilder sb = new StringBuilder();
        int begin = 0;
        int index = str.indexOf("\\u");
        while (index != -1) {
            sb.append(str.substring(begin, index));
            // An escape needs six characters in all; one cut short at the end breaks the loop and
            // is copied unchanged from begin.
            if (index + 6 <= str.length()) {
                try {
                    sb.append((char) Integer.parseInt(str.substring(index + 2, index + 6), 16));
                } catch (NumberFormatException e) {
                    // Non-hex digits keep the six characters verbatim; a decoded escape turns six
                    // characters into one, so backslash-u0041 gives A.
                    sb.append(str.substring(index, index + 6));
                }
                begin = index + 6;
            } else {
                begin = index;
                break;
            }
            index = str.indexOf("\\u", begin);
        }
        sb.append(str.substring(begin));
        return sb.toString();
    }
}
