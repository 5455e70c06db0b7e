package com.zalmeren.eClass.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.db.SQLiteHelper;

/**
 * Singleton access to a user's friends (tb_friend, one row per owner and friend): the status of
 * the relation and the remark name. No version step of SQLiteHelper makes the table, so it is
 * made here on first use.
 */
public class FriendDao {
    public static final int STATUS_ATTENTION = 1;   //我关注了对方
    public static final int STATUS_FRIEND = 2;      //互相关注（好友）
    private SQLiteDatabase db;
    private static volatile FriendDao instance;

    private FriendDao() {
        SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        db = dbHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_friend` (`ownerId` TEXT NOT NULL, `userId` TEXT NOT NULL, "
                + "`status` INTEGER DEFAULT 0, `remarkName` TEXT, PRIMARY KEY (`ownerId`, `userId`));");
    }

    public static final FriendDao getInstance() {
        if (instance == null) {
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FriendDao();
                }
            }
        }
        return instance;
    }

    private void ensureRow(String ownerId, String friendId) {
        db.execSQL("INSERT OR IGNORE INTO `tb_friend` (`ownerId`, `userId`) VALUES (?, ?);",
                new Object[]{ownerId, friendId});
    }

    public void updateFriendStatus(String ownerId, String friendId, int status) {
        ensureRow(ownerId, friendId);
        db.execSQL("UPDATE `tb_friend` SET `status` = ? WHERE `ownerId` = ? AND `userId` = ?;",
                new Object[]{status, ownerId, friendId});
    }

    /**
     * Sets the name the owner gave the friend; other owners' names for the friend stay.
     */
    public void setRemarkName(String ownerId, String friendId, String remarkName) {
        ensureRow(ownerId, friendId);
        db.execSQL("UPDATE `tb_friend` SET `remarkName` = ? WHERE `ownerId` = ? AND `userId` = ?;",
                new Object[]{remarkName, ownerId, friendId});
    }
}
