package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.message.NewFriendMessage;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * Singleton access to the friend requests sent and received. No version step of SQLiteHelper
 * makes their table, so it is made here on first use.
 */
public class NewFriendDao {
    public Dao<NewFriendMessage, Integer> dao;
    private static volatile NewFriendDao instance;

    private NewFriendDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            TableUtils.createTableIfNotExists(dbHelper.getConnectionSource(), NewFriendMessage.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), NewFriendMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final NewFriendDao getInstance() {
        if (instance == null) {
            synchronized (NewFriendDao.class) {
                if (instance == null) {
                    instance = new NewFriendDao();
                }
            }
        }
        return instance;
    }

    public void createOrUpdateNewFriend(NewFriendMessage message) {
        try {
            dao.createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the request with its new state (1 waiting for the answer, 2 accepted).
     */
    public void ascensionNewFriend(NewFriendMessage message, int state) {
        message.setState(state);
        createOrUpdateNewFriend(message);
    }
}
