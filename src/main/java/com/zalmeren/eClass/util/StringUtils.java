/*
 * Static helpers used across the app for strings: checking user input (emails, phones, ID numbers,
 * nicknames, passwords), formatting sizes and numbers, masking phone numbers, and building file
 * names and OSS object keys. The URL helpers share one flow. getBucket and getObjectKey split an
 * OSS location into a bucket and a key, and the application's OSS client presigns it after
 * ensureOssCredentialValidity runs. The getOssHead prefix is then replaced by one of the CDN base
 * constants. The config's cdnMode decides between that host swap and a CDN URL carrying an
 * MD5-signed auth_key, and the object-key builders shard paths by numeric user id modulo 10000.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Base used when cdnMode is not 0: getCdnPath and getFullUrl append the object path and an
     * auth_key query to it.
     */
    public static final String testCdnUrl = "http://test.cdn.example";
    /**
     * Default CDN base that replaces the OSS bucket head in presigned URLs; getOssBucketUrl also
     * recognises URLs that contain this value.
     */
    public static final String cdnUrl = "http://oss.cdn.example";
    public static final String iconCdnUrl = "http://icon.cdn.example";
    public static final String mediaCdnUrl = "http://media.cdn.example";
    public static final String forumCdnUrl = "http://forum.cdn.example";
    /**
     * Used with matches(), so the whole string must be one address: word runs joined by - + .
     * before the @, and at least one dot-separated part after it.
     */
    private final static Pattern email_pattern = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * Formats the current year and month as six digits (e.g. 202401 style) to form a folder in
     * upload object keys; the instance is static and shared by every caller.
     */
    public final static SimpleDateFormat ym_format = new SimpleDateFormat("yyyyMM");
    static Pattern phoneNumberPat = Pattern.compile("^((13[0-9])|(147)|(15[0-3,5-9])|(17[0,6-8])|(18[0-9]))\\d{8}$");
    /**
     * Allows CJK unified ideographs, ASCII letters, digits and underscore; the {3,15} counts
     * characters, so one ideograph counts as one.
     */
    static Pattern nickNamePat = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9_]{3,15}$"); //名字必须是3-15个字符
    /**
     * Same character set as nickNamePat but any length, so an empty string matches.
     */
    static Pattern searchNickNamePat = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9_]*$");
    static Pattern companyNamePat = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9_]{3,50}$");
    /**
     * Only checks for exactly eleven ASCII digits, with no prefix rule; both isMobileNumber
     * overloads use it.
     */
    static Pattern newphoneNumberPat = Pattern.compile("^[0-9]{11}$");
    /**
     * The four negative lookaheads each reject one missing class, so a match needs an uppercase
     * letter, a lowercase letter, a digit and a non-word symbol, all within 8 to 16 characters.
     * Underscore is a word character and falls outside [a-zA-Z0-9\W], so it is never accepted.
     */
    private static Pattern passwordPat = Pattern.compile("^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9\\W]{8,16}$");
    /**
     * These four values choose the OSS image-processing string that getImageUrl attaches to the
     * presign request.
     */
    public static final int ICON_STATE_CIRCLE = 1;
    public static final int ICON_STATE_LECTURE = 2;
    public static final int ICON_STATE_QUESTION = 3;
    public static final int ICON_STATE_QUESTION_DEFAULT = 4;

    /**
     * Reads in 4096-byte chunks until read returns -1 and gathers them in memory; the caller owns
     * the stream and must close it.
     */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int count = -1;
        while ((count = in.read(data, 0, 4096)) != -1)
            outStream.write(data, 0, count);
        return outStream.toByteArray();

    }

    /**
     * Divides by 1048576 and keeps one decimal, e.g. 1572864 bytes gives "1.5M".
     */
    public static String FormetFileSizeToMb(long fileS) {
        Long mb = (long) (1024 * 1024);
        DecimalFormat df = new DecimalFormat("0.0");
        String filesize = "";
        filesize = df.format((double) fileS / mb) + "M";
        return filesize;

    }


    ///替换手机号
    public static String changeMobileNumber(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber))
            return "";
        // Keeps the first three and last four digits of the first run of eleven digits, e.g.
        // "12345678901" becomes "123****8901"; a string without such a run comes back unchanged.
        return mobileNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Scans UTF-16 code units one at a time. Emoji outside the basic plane are stored as
        // surrogate pairs (0xD800 to 0xDFFF), which are outside every allowed range, so the first
        // surrogate half makes this return true.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for characters that are allowed (tab, newline, carriage return, and the
     * printable ranges), so a false result marks a character to flag. A char never exceeds 0xFFFF,
     * so control characters 0x1 to 0x8 and surrogates are the values that fail.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Looks up the string resource and wraps it in a red font tag so an EditText error shows in
     * red.
     */
    public static CharSequence editTextHtmlErrorTip(Context context, int text) {
        return Html.fromHtml("<font color='red'>" + context.getString(text) + "</font>");
    }

    /**
     * Percent-encodes for use in a URL or form, with spaces turned into "+". Empty or null input
     * gives "", and if encoding throws, the result is null.
     */
    public static String encodeUtf8(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        String encode = null;

        try {
            encode = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return encode;
    }

    public static String getBucket(String endPoint) {
        String bucketName = "";
        if (TextUtils.isEmpty(endPoint))
            return bucketName;
        if (endPoint.contains("oss-cn-hangzhou.aliyuncs.com")) {
            if (endPoint.contains("http://"))
                bucketName = endPoint.substring(7, endPoint.indexOf("."));
            else if (endPoint.contains("https://"))
                bucketName = endPoint.substring(8, endPoint.indexOf("."));
            else
                bucketName = endPoint.substring(0, endPoint.indexOf("."));
        }
        return bucketName;
    }

    public static String getBucketUrl(String objectKey) {
        return "zg-source.oss-cn-hangzhou.aliyuncs.com/" + objectKey;
    }

    /**
     * Presigns the object for 1800 seconds after asking the application to keep OSS credentials
     * valid for that long. The bucket head is then replaced with the media or default CDN base,
     * or, when cdnMode is not 0, an auth_key URL is signed. A ClientException leaves the result as
     * "".
     */
    public static String getCdnPath(String url) {
        String backetName = getBucket(url);
        String finalUrl = "";
        Log.d("ddd", "getCdnPath:" + url);
        try {
            MyApplication.getInstance().ensureOssCredentialValidity(1800);
            String fileHttpUrl = MyApplication.getInstance().getPutOss().presignConstrainedObjectURL(backetName, getObjectKey(url),
                    1800);
            // The media bucket always goes through mediaCdnUrl, whatever cdnMode is set to.
            if (backetName.equals("zg-source-media"))
                finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), mediaCdnUrl);
            else {
                if (MyApplication.getInstance().getConfig().cdnMode == 0)
                    finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), cdnUrl);
                else {
                    // CDN URL signing: md5 of "path-timestamp-0-0-key"
                    String identification = "YOUR_CDN_AUTH_KEY";
                    // Seconds rather than milliseconds are used, and the same value goes into both
                    // the hashed string and the auth_key, so a CDN that recomputes the hash sees
                    // matching inputs.
                    long timestamp = System.currentTimeMillis() / 1000;
                    // Only the path of the presigned URL is hashed. The presign query (signature,
                    // expiry) is dropped from the final URL, which keeps just testCdnUrl, the path
                    // and auth_key.
                    String keyStr = Uri.parse(fileHttpUrl).getPath() + "-" + timestamp + "-0-0-" + identification;
                    String md5Str = Md5Util.toMD5(keyStr);
                    Log.d("ddd", "md5Str:" + Uri.parse(fileHttpUrl).getPath() + "-" + timestamp + "-0-0-");
                    // The auth_key value is "<unix seconds>-0-0-<md5>". The hash input is built
                    // from the same path (the presigned URL's path, without host and query) and
                    // seconds.
                    finalUrl = testCdnUrl + Uri.parse(fileHttpUrl).getPath() + "?auth_key=" + timestamp + "-0-0-" + md5Str;
                }

            }
        } catch (ClientException e1) {
            e1.printStackTrace();
        }
        return finalUrl;
    }

    public static String getCustomBucketUrl(String bucketName, String objectKey) {
        return bucketName + ".oss-cn-hangzhou.aliyuncs.com/" + objectKey;
    }

    /**
     * Unlike getCdnPath, this builds an unsigned public URL, so no credential refresh or
     * ClientException handling takes place, and cdnMode is not consulted.
     */
    public static String getDownloadCdnPath(String url) {
        String backetName = getBucket(url);
        String fileHttpUrl = MyApplication.getInstance().getPutOss().presignPublicObjectURL(backetName, getObjectKey(url));
        String finalUrl;
        if (backetName.equals("zg-source-media"))
            finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), mediaCdnUrl);
        else
            finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), cdnUrl);
        return finalUrl;
    }

    /**
     * The extension comes from the last dot in filePath, so a path with no dot throws
     * StringIndexOutOfBoundsException. For userId "123456" the key is "3456/123456/<current
     * millis><ext>", and parseInt throws NumberFormatException for a non-numeric id.
     */
    public static String getFaceCheckKey(String filePath, String userId) {
        String postFix = filePath.substring(filePath.lastIndexOf("."));
        return Integer.parseInt(userId) % 10000 + "/" + userId + "/" + System.currentTimeMillis() + postFix;
    }

    /**
     * A faceKey that already contains "http" is returned as is. Otherwise it is presigned for 1800
     * seconds in the face bucket through the separate face OSS client, and a ClientException gives
     * "".
     */
    public static String getFaceFullUrl(String faceKey) {
        String httpUrl = "";
        if (TextUtils.isEmpty(faceKey))
            return "";
        if (faceKey.contains("http"))
            return faceKey;
        try {
            MyApplication.getInstance().ensureOssCredentialValidity(1800);
            httpUrl = MyApplication.getInstance().getPutFaceOss().presignConstrainedObjectURL("zg-faces", faceKey, 1800);
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return httpUrl;
    }

    /**
     * Same sharding as getFaceCheckKey, but the file name is the user id itself, so each upload
     * for a user maps to the same key, e.g. "3456/123456/123456.jpg".
     */
    public static String getFaceObjectKey(String filePath, String userId) {
        String postFix = filePath.substring(filePath.lastIndexOf("."));
        return Integer.parseInt(userId) % 10000 + "/" + userId + "/" + userId + postFix;
    }

    /**
     * Adds an extension to the md5 name unless it already ends with it. An explicit extension wins
     * over the one taken from fileName. For example, ("abc", "mp4", any) gives "abc.mp4",
     * ("abc.mp4", "mp4", any) keeps "abc.mp4", and ("abc", "", "x.pdf") gives "abc.pdf".
     */
    public static String getFileName(String md5, String extension, String fileName) {
        if (TextUtils.isEmpty(fileName) && TextUtils.isEmpty(extension))
            return md5;
        String finalFileName = md5;
        // A dot at index 0 is not treated as an extension separator, since the checks below need
        // prefixIndex > 0.
        int prefixIndex = finalFileName.lastIndexOf(".");
        if (TextUtils.isEmpty(extension)) {
            // This branch is reached with an empty extension and a non-empty fileName, because the
            // both-empty case has already returned.
            int index = fileName.lastIndexOf(".");
            if (index > 0) {
                String postFix = fileName.substring(index);
                if (prefixIndex > 0 && postFix.equals(finalFileName.substring(prefixIndex)))
                    return finalFileName;
                finalFileName += postFix;
            }
            return finalFileName;
        }
        if (prefixIndex > 0 && finalFileName.substring(prefixIndex).equals("." + extension))
            return finalFileName;
        finalFileName += "." + extension;
        return finalFileName;
    }

    /**
     * Reverses getFileName. It strips the extension from fileMd5Name only when it matches
     * fileExtension or, if that is empty, the extension of fileName. For example, ("abc.mp4",
     * "mp4", null) gives "abc", while ("abc.mp4", "pdf", null) returns "abc.mp4" unchanged.
     */
    public static String getFileNameNoPostFix(String fileMd5Name, String fileExtension, String fileName) {
        if (TextUtils.isEmpty(fileMd5Name))
            return "";
        int prefixIndex = fileMd5Name.lastIndexOf(".");
        if (!TextUtils.isEmpty(fileExtension)) {
            if (prefixIndex > 0 && fileMd5Name.substring(prefixIndex).equals("." + fileExtension))
                return fileMd5Name.substring(0, prefixIndex);
        } else {

            if (TextUtils.isEmpty(fileName))
                return fileMd5Name;
            int index = fileName.lastIndexOf(".");
            if (index > 0) {
                String postFix = fileName.substring(index);
                if (prefixIndex > 0 && fileMd5Name.substring(prefixIndex).equals(postFix))
                    return fileMd5Name.substring(0, prefixIndex);
            }
        }
        return fileMd5Name;
    }

    public static String getFirstTel(String tel) {
        if (TextUtils.isEmpty(tel))
            return "";
        String firstTel = "";
        // Several numbers are separated by "/", and only the first part is kept, e.g. "111/222"
        // gives "111".
        String[] tels = tel.split("/");
        firstTel = tels[0];
        return firstTel;
    }

    /**
     * Input containing "http" is returned as is. An OSS-host location such as "bucket.<host>/key"
     * is presigned and moved to the CDN, or signed with auth_key when cdnMode is not 0. Any other
     * relative path is prefixed with the config downloadUrl.
     */
    public static String getFullUrl(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl))
            return "";
        if (imgUrl.contains("http"))
            return imgUrl;
        Log.d("ddd", "getFullUrl:" + imgUrl);
        if (imgUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            String fileHttpUrl = null;
            String finalUrl;
            if (MyApplication.getInstance().getConfig().cdnMode == 0) {
                String backetName = getBucket(imgUrl);
                try {
                    MyApplication.getInstance().ensureOssCredentialValidity(1800);
                    // The key is everything after the first "/", since a string without "http"
                    // begins with the bucket host.
                    fileHttpUrl = MyApplication.getInstance().getPutOss().presignConstrainedObjectURL(backetName, imgUrl.substring(imgUrl.indexOf("/") + 1), 1800);
                    finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), cdnUrl);
                } catch (ClientException e1) {
                    e1.printStackTrace();
                    finalUrl = null;
                }
            } else {
                // CDN URL signing: md5 of "path-timestamp-0-0-key"
                String identification = "YOUR_CDN_AUTH_KEY";
                long timestamp = System.currentTimeMillis() / 1000;
                // Here the substring keeps its leading "/", so the hashed path and the URL path
                // both start with a slash, as Uri.getPath does in getCdnPath.
                String keyStr = imgUrl.substring(imgUrl.indexOf("/")) + "-" + timestamp + "-0-0-" + identification;
                String md5Str = Md5Util.toMD5(keyStr);
                Log.d("ddd", "md5Str:" + imgUrl.substring(imgUrl.indexOf("/")) + "-" + timestamp + "-0-0-");
                finalUrl = testCdnUrl + imgUrl.substring(imgUrl.indexOf("/")) + "?auth_key=" + timestamp + "-0-0-" + md5Str;
            }
            Log.d("ddd", "fileHttpUrl:" + finalUrl);
            return finalUrl;
        } else
            return MyApplication.getInstance().getConfig().downloadUrl + imgUrl;
    }

    /**
     * Accepts "country-number" or a bare number and hides about a third of the digits in the
     * middle. For "12345678901": 11 % 3 = 2, so length = 3 + 1 = 4 and start = (11 - 4) / 2 = 3,
     * giving "123****8901". A prefix of "86" or none is dropped from the output; any other prefix
     * is kept as "44-123****8901".
     */
    public static String getHideTelephone(String tel) {
        if (TextUtils.isEmpty(tel))
            return "";

        String country = "";
        String telPhone = "";
        String[] tmp = tel.split("-");
        if (tmp.length == 1)
            telPhone = tel;
        else {
            country = tmp[0];
            telPhone = tmp[1];
        }
        int yu = telPhone.length() % 3;
        // This is the ceiling of length / 3, so at least one star is written for any non-empty
        // number.
        int length = telPhone.length() / 3 + (yu > 0 ? 1 : 0);
        int start = (telPhone.length() - length) / 2;
        String stars = "*";
        for (int i = 1; i < length; i++) {
            stars += "*";
        }
        stars = telPhone.substring(0, start) + stars + telPhone.substring((start + length), telPhone.length());
        if (TextUtils.isEmpty(country) || country.equals("86"))
            return stars;
        return country + "-" + stars;

    }

    /**
     * For OSS-host URLs, the type picks a resize or fit process that the presigned request
     * carries, and any other type presigns with no processing. Relative paths starting with "u/"
     * that contain "/o/" switch between the "/o/" and "/t/" folders. Empty input gives null, and a
     * presign failure gives "".
     */
    public static String getImageUrl(int type, String imgUrl, boolean isSmallImage) {
        if (TextUtils.isEmpty(imgUrl))
            return null;
        String finalUrl;
        if (imgUrl.contains("oss-cn-hangzhou.aliyuncs.com")) {
            String backetName = getBucket(imgUrl);
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(backetName, getObjectKey(imgUrl), 1800);
            if (type == ICON_STATE_CIRCLE)
                request.setProcess("image/resize,w_200,h_200");
            else if (type == ICON_STATE_LECTURE)
                request.setProcess("image/resize,w_400,h_200");
            else if (type == ICON_STATE_QUESTION)
                request.setProcess("image/resize,m_fill,w_200,h_200/auto-orient,1");
            else if (type == ICON_STATE_QUESTION_DEFAULT)
                request.setProcess("image/resize,m_lfit,w_3000,h_3000/auto-orient,1");
            try {
                MyApplication.getInstance().ensureOssCredentialValidity(1800);
                // Presigns the request object so the process parameter is part of the signature;
                // adding it to the URL afterward would not be covered by that signature.
                String fileHttpUrl = MyApplication.getInstance().getPutOss().presignConstrainedObjectURL(request);
                finalUrl = fileHttpUrl.replaceAll(getOssHead(backetName), cdnUrl);
                return finalUrl;
            } catch (ClientException e1) {
                e1.printStackTrace();
                return "";
            }
        } else {
            finalUrl = imgUrl;
            int index = finalUrl.indexOf("/o/");
            if (finalUrl.startsWith("u/") && index >= 0) {
                if (isSmallImage) {
                    finalUrl = finalUrl.replaceFirst("/o/", "/t/");
                } else
                    finalUrl = finalUrl.replaceFirst("/t/", "/o/");
            }
            return finalUrl;
        }
    }

    /**
     * Builds a string of random ASCII letters of the given length; a length of 0 or less gives "".
     */
    public static String getItemName(int length) {
        Random rand = new Random();
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = rand.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static String getKeepTwoDecimals(double duration) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(duration);
    }

    /**
     * 获取保留两位小数或者是整数的格式
     */
    public static String getKeepTwoDecimalsOrInteger(double mlkLength) {
        // A whole number prints with no decimals, e.g. 3.0 gives "3", while 3.456 gives "3.46"
        // with DecimalFormat's default half-even rounding.
        double xs = mlkLength % 1;
        if (xs == 0)
            return String.valueOf((int) mlkLength);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(mlkLength);
    }

    /**
     * Uses integer division in binary units. In the MB and GB branches, round digits come from the
     * remainder scaled by 10^round and zero-padded. For example, 1572864 bytes with round 1 gives
     * 1 MB, remainder 524288 × 10 / 1048576 = 5, so "1.5MB". With round 0 the value is truncated,
     * so this gives "1MB".
     */
    public static String getNewFileSize(long size, int round) {
        String fileSize;
        if (size < 1024) {
            fileSize = String.valueOf(size) + "B";
        } else if (size < 1024 * 1024) {
            fileSize = String.valueOf(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            fileSize = String.valueOf(size / (1024 * 1024));
            if (round > 0)
                fileSize += "." + String.format(Locale.US, "%0" + round + "d", (int) (size % (1024 * 1024)) * (int) (Math.pow(10, round)) / (1024 * 1024));
            fileSize += "MB";
        } else {
            fileSize = String.valueOf(size / (1024 * 1024 * 1024));
            if (round > 0)
                fileSize += "." + String.format(Locale.US, "%0" + round + "d", (int) ((size % (1024 * 1024 * 1024)) * (long) (Math.pow(10, round)) / (1024 * 1024 * 1024)));
            fileSize += "GB";
        }
        return fileSize;
    }

    public static String getNewLineStyle() {
        return "word-wrap: break-word;word-break: break-all;";
    }

    public static String getObjectKey(String endPoint) {
        String objectKey = "";
        if (TextUtils.isEmpty(endPoint))
            return "";
        if (endPoint.contains("oss-cn-hangzhou.aliyuncs.com")) {
            if (endPoint.contains("http://")) {
                objectKey = endPoint.substring(7);
                return objectKey.substring(objectKey.indexOf("/") + 1);
            } else if (endPoint.contains("https://")) {
                objectKey = endPoint.substring(8);
                return objectKey.substring(objectKey.indexOf("/") + 1);
            } else
                objectKey = endPoint.substring(endPoint.indexOf("/") + 1);
            return objectKey;
        }
        return endPoint;
    }

    /**
     * Builds the public URL of the avatar key for userId headName. The small variant adds a
     * 200×200 resize query before the bucket head is swapped for iconCdnUrl.
     */
    public static String getOssAvatarUrl(String headName, boolean isSmallImage) {
        String fileHttpUrl = MyApplication.getInstance().getPutOss().presignPublicObjectURL("zalmeren-source-icon",
                getUploadAvatarObjectkey(headName));
        if (isSmallImage)
            fileHttpUrl += "?x-oss-process=image/resize,w_200,h_200";
        return fileHttpUrl.replaceAll(getOssHead("zalmeren-source-icon"), iconCdnUrl);
    }

    /**
     * Strips the query (for example a presign signature or auth_key) from URLs on the default CDN
     * or OSS host, leaving a stable URL to store or compare; other URLs come back unchanged.
     */
    public static String getOssBucketUrl(String url) {
        if (url.contains("http://oss.cdn.example") || url.contains("oss-cn-hangzhou.aliyuncs.com")) {
            return url.split("\\?")[0];
        } else
            return url;
    }

    public static String getOssHead(String bucketName) {
        return "http://" + bucketName + ".oss-cn-hangzhou.aliyuncs.com";
    }

    /**
     * Same "/o/" to "/t/" switch as getImageUrl, but applied to any path containing "/o/" with no
     * "u/" prefix required.
     */
    public static String getQuestionImageUrl(String imgUrl, boolean isSmallImage) {
        if (TextUtils.isEmpty(imgUrl))
            return null;
        String finalUrl = imgUrl;
        int index = finalUrl.indexOf("/o/");
        if (index >= 0) {
            if (isSmallImage) {
                finalUrl = finalUrl.replaceFirst("/o/", "/t/");
            } else
                finalUrl = finalUrl.replaceFirst("/t/", "/o/");
        }
        return finalUrl;
    }

    public static String getSplashUrl(String url) {
        // Drops everything before the first "/" (the bucket host) and prefixes cdnUrl, e.g.
        // "b.<host>/s/1.png" becomes cdnUrl + "/s/1.png".
        return StringUtils.cdnUrl + url.substring(url.indexOf("/"));
    }

    public static String getUploadAvatarObjectkey(String userId) {
        // For userId "123456" this gives "avatar/120/3456/123456.jpg"; getOssAvatarUrl uses the
        // same key.
        return "avatar/120/" + Integer.parseInt(userId) % 10000 + "/" + userId + ".jpg";
    }

    public static String getUploadObjectKey(String md5, String userId) {
        // The extension comes from the md5 name's last dot, which must exist, and a fresh
        // dash-free UUID replaces the file name so repeated uploads in the same month do not
        // collide.
        String postFix = md5.substring(md5.lastIndexOf("."));
        return "opt/easy/resources/u/" + Integer.parseInt(userId) % 10000 + "/" + userId + "/" + ym_format.format(new Date()) + "/"
                + randomUUID() + postFix;
    }

    public static String getUploadTrackObjectKey(String md5, String userId) {
        // Unlike getUploadObjectKey, the file name is kept: only the part after the last "/" is
        // used, so the same name in one month maps to the same key.
        String postFix = md5;
        if (md5.contains("/"))
            postFix = md5.substring(md5.lastIndexOf("/") + 1);
        return "opt/easy/resources/u/" + Integer.parseInt(userId) % 10000 + "/" + userId + "/" + ym_format.format(new Date()) + "/"
                + postFix;
    }

    public static boolean isCompanyName(String company) {
        if (TextUtils.isEmpty(company))
            return false;
        return companyNamePat.matcher(company).matches();
    }

    public static boolean isEasyID(String easyId) {
        if (TextUtils.isEmpty(easyId))
            return false;
        // Only the length (15 or 18) is checked here; isIDNumber does the full format and
        // check-digit test.
        return easyId.length() == 15 || easyId.length() == 18;
    }

    /**
     * 判断邮箱
     */
    public static boolean isEmail(String email) {
        if (null == email || "".equals(email.trim()))
            return false;
        return email_pattern.matcher(email).matches();
    }

    public static boolean isIDNumber(String IDNumber) {
        if (IDNumber == null || "".equals(IDNumber)) {
            return false;
        }
        // 18位及15位身份证验证规则
        String regularExpression = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        // The 18-digit form needs a birth year starting with 18, 19 or 20 and may end in X or x;
        // the 15-digit form is all digits with a two-digit year. Month and day are checked only by
        // range, not against the calendar.
        boolean matches = IDNumber.matches(regularExpression);

        //判断验证码
        if (matches) {
            if (IDNumber.length() == 18) {
                try {
                    char[] charArray = IDNumber.toCharArray();
                    //前17位的加权因子
                    int valCodeArr[] = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                    //最后一位验证码
                    String valCodeArrStr[] = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                    int totalSum = 0;
                    for (int i = 0; i < 17; i++) {
                        // The weighted sum of the first 17 digits modulo 11 indexes valCodeArrStr
                        // to give the expected last character, which is compared without regard to
                        // case.
                        totalSum += Integer.parseInt(String.valueOf(charArray[i])) * valCodeArr[i];
                    }
                    String lastVal = String.valueOf(charArray[17]);
                    // totalSum % 11 is always in 0 to 10, which matches the eleven entries of
                    // valCodeArrStr.
                    String lastTrueVal = valCodeArrStr[totalSum % 11];
                    //验证码
                    if (lastTrueVal.toUpperCase().equals(lastVal.toUpperCase())) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        // A 15-digit number that passed the regex is accepted with no checksum, because that form
        // has no check digit.
        return matches;
    }

    /**
     * 验证手机号码字段
     */
    public static boolean isMobileNumber(String s) {
        // Throws NullPointerException for null, since the matcher is created with no null check.
        return newphoneNumberPat.matcher(s).matches();
    }

    public static boolean isNickName(String nickName) {
        if (TextUtils.isEmpty(nickName))
            return false;
        return nickNamePat.matcher(nickName).matches();
    }

    public static boolean isNumeric(String str) {
        // The * lets an empty string count as numeric, so "" returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static boolean isPasswordName(String pwd) {
        if (TextUtils.isEmpty(pwd))
            return false;
        return passwordPat.matcher(pwd).matches();
    }

    public static boolean isSearchNickName(String keyword) {
        // An empty keyword passes, since the pattern allows zero characters; only null is
        // rejected.
        if (keyword == null)
            return false;
        return searchNickNamePat.matcher(keyword).matches();
    }

    public static int letterToNum(String letter) {
        // Uses the first byte in the platform default charset minus 'A', so "C" gives 2, lowercase
        // letters give 32 or more, and an empty string gives -1.
        byte bytes[] = letter.getBytes();
        return bytes.length > 0 ? bytes[0] - 'A' : -1;
    }

    /**
     * 随机生成的UUID
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * symbol is used as a regex by split, and split drops trailing empty parts, so the length
     * check restores one trailing replacement. For name "a,b," with symbol "," and replace ";",
     * the parts are ["a","b"], giving "a;b". Then 3 + 1×0 + 1 = 4 equals the name's length, so ";"
     * is appended for "a;b;". For "a,b", the sum 4 is not 3, so nothing is appended.
     */
    public static String replaceAll(String name, String symbol, String replace) {
        String[] split = name.split(symbol);
        String everyName = "";
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                everyName += split[i];
                if (everyName.length() + (split.length - 1) * (symbol.length() - replace.length()) + symbol.length() == name.length())
                    everyName += replace;
            } else {
                everyName += split[i] + replace;
            }
        }
        return everyName;
    }

    public static String replaceSpecialChar(String strContent) {
        if (strContent != null && strContent.length() > 0) {
            // "\r\n" is collapsed to "\n" before every "\n" is widened, so existing CRLF pairs do
            // not become "\r\r\n".
            strContent = strContent
                    .replaceAll("&#39;", "’")
                    .replaceAll("&#039;", "’")
                    .replaceAll("&nbsp;", " ")
                    .replaceAll("\r\n", "\n")
                    .replaceAll("\n", "\r\n");
        } else {
            strContent = "";
        }
        return strContent;
    }

    /**
     * 排序Map<K,V>
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueAscending(Map<K, V> map) {

        // Collections.sort is stable, so entries with equal values keep the map's iteration order.
        // The LinkedHashMap then keeps the sorted order for whoever iterates the result.
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * 排序Map<K,V>
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValueDescending(Map<K, V> map) {

        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                // Negating compareTo reverses the order; equal values still keep their original
                // relative order.
                return -(o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static List<String> splitString(String contacts) {
        if (contacts == null)
            return null;
        // Empty pieces from ",," or a leading comma are skipped, so "a,,b" gives [a, b]. Null
        // input returns null, not an empty list.
        String[] split = contacts.split(",");
        List<String> contactList = new ArrayList<String>();
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i]))
                contactList.add(split[i]);
        }
        return contactList;
    }

    /**
     * null and "" count as empty; whitespace does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean strEquals(String str1, String str2) {
        if (str1 == str2)
            return true;
        // null, "" and whitespace-only strings count as equal to each other, so strEquals(null, "
        // ") is true. Non-blank values are compared exactly, with no trim, so " a" and "a" differ.
        boolean empty1 = !(str1 != null && str1.trim().length() != 0);
        boolean empty2 = !(str2 != null && str2.trim().length() != 0);
        if (empty1 && empty2)
            return true;
        else if (str1 != null)
            return str1.equals(str2);
        else if (str2 != null)
            return str2.equals(str1);
        else
            return false;
    }

    /**
     * Percent-decodes, and "+" becomes a space. Empty input gives "", and if decoding throws, the
     * result is null.
     */
    public static String toUtf8(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        String dncode = null;
        try {
            dncode = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dncode;
    }

    /**
     * This is an instance method, unlike the rest of the class. The "#.00" pattern omits a leading
     * zero, so 0 bytes prints ".00B", and 1536 bytes gives "1.50K".
     */
    public String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String filesize = "";

        if (fileS < 1024) {
            filesize = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            filesize = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            filesize = df.format((double) fileS / 1048576) + "M";
        } else {
            filesize = df.format((double) fileS / 1073741824) + "G";
        }
        return filesize;
    }

    /**
     * The text is placed into the HTML as is, so any markup in it is interpreted by Html.fromHtml.
     */
    public static CharSequence editTextHtmlErrorTip(Context context, String text) {
        return Html.fromHtml("<font color='red'>" + text + "</font>");
    }

    /**
     * For the China area code from resources, exactly eleven digits are required; for any other
     * code, any string of four or more characters is accepted. A null argument returns false.
     */
    public static boolean isMobileNumber(String phoneNumber, String countryCode, Context context) {
        if (phoneNumber == null || countryCode == null || context == null)
            return false;
        if (countryCode.equals(context.getString(R.string.china_area_code)))
            return newphoneNumberPat.matcher(phoneNumber).matches();
        else {
            if (phoneNumber.length() < 4)
                return false;
            return true;
        }
    }
}
