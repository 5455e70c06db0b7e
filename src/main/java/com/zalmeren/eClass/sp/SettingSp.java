/*
 * Holds two app settings, message prompting and resource download mode, as ints in the CommonSp
 * store "app_setting", reached through one lazily created shared instance.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;

public class SettingSp extends CommonSp {

    /**
     * Values meant for setMessagePromptSetting: 0 for no prompt, 1 for automatic prompt.
     */
    public static final int MESSAGE_NO_PROMPT = 0;   //消息提示：不提示
    public static final int MESSAGE_AUTO_PROMPT = 1;    //消息提示：自动提示
    /**
     * The download values reuse 0 and 1, but under their own key, so they never mix with the
     * message prompt values.
     */
    public static final int RES_4G_DOWNLOADING = 0;    //资源下载设置：4g
    public static final int RES_WIFI_DOWNLOADING = 1;   //资源下载设置：wifi
    private static final String SP_NAME = "app_setting";
    private static final String KEY_MESSAGE_PROMPT = "message_prompt_setting";  //key消息提示
    private static final String KEY_RES_DOWNLOAD = "res_download_seting";   //key资源下载
    private static volatile SettingSp instance;

    private SettingSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * Double-checked locking on SettingSp.class; only the first Context passed in builds the
     * instance.
     */
    public static final SettingSp getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingSp.class) {
                if (instance == null) {
                    instance = new SettingSp(context);
                }
            }
        }
        return instance;
    }

    public void setMessagePromptSetting(int setting) {
        setValue(KEY_MESSAGE_PROMPT, setting);
    }

    public int getMessagePromptSetting(int defaultMessageType) {
        return getValue(KEY_MESSAGE_PROMPT, defaultMessageType);
    }

    public void setResDownloadSetting(int setting) {
        setValue(KEY_RES_DOWNLOAD, setting);
    }

    public int getResDownloadSetting(int defaultDownloadType) {
        return getValue(KEY_RES_DOWNLOAD, defaultDownloadType);
    }
}
