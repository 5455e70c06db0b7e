/*
 * Maps a file extension to a ResourceType constant, ignoring case; null, empty or unlisted
 * extensions give UNDEFINED.
 */
package com.zalmeren.eClass.util;

import com.zalmeren.eClass.dataType.ResourceType;

public class ResourceTypeUtil {

    public static int checkResourceTypeByPostfix(String postfix) {
        int type =ResourceType.UNDEFINED;
        if(postfix==null||postfix.isEmpty()){
            return type;
        }
        // Lowercasing lets "JPG" match. The extension must come without its dot: ".mp4" matches no
        // case and gives UNDEFINED. Zip and rar archives both map to RAR.
        switch (postfix.toLowerCase()){
            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
                //图片
                type = ResourceType.IMAGE;
                break;
            case "mp4":
            case "flv":
                //视频
                type = ResourceType.VIDEO;
                break;
            case "ppt":
            case "pptx":
                //ppt
                type = ResourceType.PPT;
                break;
            case "pdf":
                type = ResourceType.PDF;
                break;
            case "zip":
            case "rar":
                //压缩文件
                type = ResourceType.RAR;
                break;
            case "mp3":
            case "wav":
                //音频
                type = ResourceType.AUDIO;
                break;
        }
        return type;
    }

}
