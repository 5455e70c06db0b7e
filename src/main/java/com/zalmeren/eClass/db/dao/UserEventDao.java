/*
 * Keeps learning progress that could not be sent yet in the local database through one ORMLite Dao
 * keyed by a String id. save stores or overwrites a state, queryByUserId reads a user's pending
 * rows and delete drops one of them. Errors are printed and swallowed, and a failed query returns
 * null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the learning progress kept while it could not be sent (one row per user).
 */
public class UserEventDao {
    public Dao<UserEventState, String> dao;
    /**
     * volatile lets the unlocked check in getInstance see the Dao the constructor set.
     */
    private static volatile UserEventDao instance;

    private UserEventDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), UserEventState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final UserEventDao getInstance() {
        if (instance == null) {
            synchronized (UserEventDao.class) {
                if (instance == null) {
                    instance = new UserEventDao();
                }
            }
        }
        return instance;
    }

    public void save(UserEventState userEventState) {
        try {
            // Inserts when the state's String id is not yet stored, otherwise overwrites that row.
            dao.createOrUpdate(userEventState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UserEventState> queryByUserId(String userId) {
        try {
            // Matches the USERID column exactly. An empty list means nothing is pending; null
            // means the query failed.
            return dao.queryForEq(UserEventState.USERID, userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void delete(UserEventState userEventState) {
        try {
            // Removes the row whose id equals the object's id. Other fields are not compared, and
            // a missing row deletes nothing.
            dao.delete(userEventState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
