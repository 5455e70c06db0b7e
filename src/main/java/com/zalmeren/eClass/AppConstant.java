package com.zalmeren.eClass;

import com.zalmeren.eClass.util.AppDirsUtil;

import java.io.File;

public class AppConstant {
    /**
     * The folder of the downloaded lecture sources, one subfolder per liveId. Set when the class
     * is first used, after the application has started.
     */
    public static String cacheUrl = AppDirsUtil.getDownloadsDir() + File.separator + "source";
}
