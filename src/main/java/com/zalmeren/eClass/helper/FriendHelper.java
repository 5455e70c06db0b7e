package com.zalmeren.eClass.helper;

import com.zalmeren.eClass.db.dao.FriendDao;

/**
 * What follows on this device when a user follows another or they become friends.
 */
public class FriendHelper {

    /**
     * After the owner followed the user: the user is kept as followed.
     */
    public static void addAttentionExtraOperation(String ownerId, String userId) {
        FriendDao.getInstance().updateFriendStatus(ownerId, userId, FriendDao.STATUS_ATTENTION);
    }

    /**
     * After the owner and the user followed each other: the user is kept as a friend.
     */
    public static void addFriendExtraOperation(String ownerId, String userId) {
        FriendDao.getInstance().updateFriendStatus(ownerId, userId, FriendDao.STATUS_FRIEND);
    }
}
