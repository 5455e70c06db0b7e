/*
 * Keeps circle lectures in the local database through one shared ORMLite Dao. The first
 * getInstance call builds that Dao from the app-wide SQLiteHelper. After that, save inserts or
 * updates a lecture, deleteLecture removes rows by id and clearAll empties the table. Each
 * SQLException is printed and swallowed, so callers get neither a result nor an error back.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the circle lectures kept in tb_circle_lecture.
 */
public class CircleLecturesDao {
    public Dao<NewChairs.LectureListEntity, Integer> dao;
    /**
     * volatile makes a thread that sees a non-null instance in the unlocked check also see the Dao
     * the constructor set.
     */
    private static volatile CircleLecturesDao instance;

    private CircleLecturesDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), NewChairs.LectureListEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final CircleLecturesDao getInstance() {
        if (instance == null) {
            synchronized (CircleLecturesDao.class) {
                // Checked again under the lock, so two threads that both passed the first check
                // still build only one instance.
                if (instance == null) {
                    instance = new CircleLecturesDao();
                }
            }
        }
        return instance;
    }

    public void save(NewChairs.LectureListEntity lecture) {
        try {
            // createOrUpdate inserts when the lecture's id is unset or has no row yet, and
            // otherwise overwrites that row.
            dao.createOrUpdate(lecture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows of the lecture's id.
     */
    public void deleteLecture(NewChairs.LectureListEntity lecture) {
        try {
            DeleteBuilder<NewChairs.LectureListEntity, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes by the id column rather than by the object, so every row with this id goes,
            // and nothing happens when the id is not stored.
            deleteBuilder.where().eq("id", lecture.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            // A delete builder with no where clause deletes every row of the table.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
