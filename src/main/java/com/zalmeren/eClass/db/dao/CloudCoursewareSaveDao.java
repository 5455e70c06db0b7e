/*
 * Keeps the coursewares chosen for a new live lecture in the local database through one ORMLite
 * Dao, built on the first getInstance call. save inserts or updates a row, queryByState reads the
 * rows of one state and clearAll empties the table. A SQLException is printed and not passed on,
 * so only queryByState shows a failure, by returning null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CloudCoursewareSave;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the coursewares chosen for a new live lecture.
 */
public class CloudCoursewareSaveDao {
    public Dao<CloudCoursewareSave, Integer> dao;
    /**
     * volatile lets the unlocked null check see a fully built instance with its Dao set.
     */
    private static volatile CloudCoursewareSaveDao instance;

    private CloudCoursewareSaveDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), CloudCoursewareSave.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final CloudCoursewareSaveDao getInstance() {
        if (instance == null) {
            synchronized (CloudCoursewareSaveDao.class) {
                if (instance == null) {
                    instance = new CloudCoursewareSaveDao();
                }
            }
        }
        return instance;
    }

    public void save(CloudCoursewareSave save) {
        try {
            // Inserts when the row's id is unset or not yet stored, otherwise overwrites that row.
            dao.createOrUpdate(save);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CloudCoursewareSave> queryByState(int state) {
        try {
            // Matches the state column exactly. No match gives an empty list, while the null below
            // only follows a SQLException, so callers must handle both.
            return dao.queryForEq("state", state);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearAll() {
        try {
            // With no where clause this removes every saved courseware, whatever its state.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
