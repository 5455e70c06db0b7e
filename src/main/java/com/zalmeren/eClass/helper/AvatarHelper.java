package com.zalmeren.eClass.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.util.StringUtils;

/**
 * Shows the users' avatars, which are stored on OSS under the user id.
 */
public class AvatarHelper {
    private static volatile AvatarHelper instance;

    private AvatarHelper() {
    }

    public static AvatarHelper getInstance() {
        if (instance == null) {
            synchronized (AvatarHelper.class) {
                if (instance == null) {
                    instance = new AvatarHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The url of the user's avatar, the small (200 x 200) one or the original.
     */
    public static String getAvatarUrl(String userId, boolean isSmall) {
        return StringUtils.getOssAvatarUrl(userId, isSmall);
    }

    public void displayAvatar(String userId, ImageView imageView, boolean isSmall) {
        display(userId, imageView, isSmall, false);
    }

    /**
     * Shows the avatar, cut round when isRound; the default avatar while loading or when there
     * is none.
     */
    public void display(String userId, ImageView imageView, boolean isSmall, boolean isRound) {
        ImageLoader.getInstance().displayImage(getAvatarUrl(userId, isSmall), imageView,
                isRound ? MyApplication.mAvatarRoundImageOptions : MyApplication.mMessageAvatarDefaultLogoOptions);
    }

    /**
     * Drops the user's avatars from the image caches, so a new one is loaded next time.
     */
    public void deleteAvatar(String userId) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (boolean isSmall : new boolean[]{true, false}) {
            String url = getAvatarUrl(userId, isSmall);
            MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
        }
    }
}
