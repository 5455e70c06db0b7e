/*
 * Keeps each user's lecture in preparation in the local database through one ORMLite Dao keyed by
 * a String id. save inserts or overwrites a lecture, queryByUserId reads one user's rows and
 * clearAll empties the table. Errors are printed and swallowed, and a failed query returns null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the lecture being prepared (tb_lecture_info, one row per user).
 */
public class LectureInfoDao {
    public Dao<TeachLecture, String> dao;
    /**
     * volatile lets the unlocked check in getInstance see the Dao the constructor set.
     */
    private static volatile LectureInfoDao instance;

    private LectureInfoDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), TeachLecture.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final LectureInfoDao getInstance() {
        if (instance == null) {
            synchronized (LectureInfoDao.class) {
                if (instance == null) {
                    instance = new LectureInfoDao();
                }
            }
        }
        return instance;
    }

    public void save(TeachLecture lecture) {
        try {
            // Inserts when the lecture's String id is not yet stored, otherwise overwrites that
            // row.
            dao.createOrUpdate(lecture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TeachLecture> queryByUserId(int userId) {
        try {
            // The int is turned into its text before matching the USERID column, e.g. 42 becomes
            // "42". An empty list means no row; null means the query failed.
            return dao.queryForEq(TeachLecture.USERID, String.valueOf(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearAll() {
        try {
            // Deletes the rows of every user, not only the current one.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
