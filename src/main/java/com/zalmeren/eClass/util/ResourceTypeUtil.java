package com.zalmeren.eClass.util;

public class ResourceTypeUtil {

    /**
     * Matching ignores case, and the extension is expected without a dot, so ".jpg" gives -1. A
     * null, empty or unknown extension also returns -1.
     */
    public static int checkResourceTypeByPostfix(String postfix) {
        int type =-1;
        if(postfix==null||postfix.isEmpty()){
            return type;
        }
        switch (postfix.toLowerCase()){
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                //图片
                type = 1;
                break;
            case "mp4":
            case "flv":
                //视频
                type = 2;
                break;
            case "ppt":
            case "pptx":
                //ppt
                type = 3;
                break;
            // PDF gets code 5; no extension here maps to 4.
            case "pdf":
                type = 5;
                break;
            case "zip":
            case "rar":
                //压缩文件
                type = 112;
                break;
            case "mp3":
            case "wav":
                //音频
                type = 113;
                break;
        }
        return type;
    }

}
