/*
 * Wraps an ORMLite Dao for CacheLecture in a lazily created singleton. The first getInstance()
 * call obtains the app's SQLiteHelper and builds the Dao, and each method after that runs one
 * query or write against it. The query methods filter by user, live id or type, and most of them
 * return null when the database throws an SQLException. queryOrderByType instead returns an empty
 * list. The write methods only print the exception.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the cached (downloaded) lectures of each user.
 */
public class CacheLectureDao {
    public Dao<CacheLecture, Integer> dao;
    /**
     * volatile makes the fully built instance visible to other threads once assigned, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile CacheLectureDao instance;

    private CacheLectureDao() {
        try {
            // OpenHelperManager hands back its shared SQLiteHelper for the application context,
            // and createDao builds the Dao on that helper's connection source.
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), CacheLecture.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final CacheLectureDao getInstance() {
        // The outer test skips the lock once the instance exists. The inner test, run under the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CacheLectureDao.class) {
                if (instance == null) {
                    instance = new CacheLectureDao();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts the record, or overwrites the one with its id.
     */
    public void save(CacheLecture cacheLecture) {
        try {
            dao.createOrUpdate(cacheLecture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CacheLecture> queryAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query gives null, not an empty list, so callers must check for it.
        return null;
    }

    public List<CacheLecture> queryByUserId(String userId) {
        try {
            return dao.queryForEq(CacheLecture.KEY_USERID, userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The records of the liveId, of every user.
     */
    public List<CacheLecture> queryByLiveId(String liveId) {
        try {
            return dao.queryForEq(CacheLecture.KEY_LIVEID, liveId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheLecture> queryByLiveId(String userId, String liveId) {
        try {
            // The two conditions are joined with and(), so only rows of this user with this liveId
            // match. This overload narrows to one user, unlike the one-argument version of the
            // same name.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, userId)
                    .and().eq(CacheLecture.KEY_LIVEID, liveId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as queryByLiveId(liveId): not limited to one user.
     */
    public List<CacheLecture> queryOnlyByLiveId(String liveId) {
        return queryByLiveId(liveId);
    }

    public List<CacheLecture> queryByType(String userId, int type) {
        try {
            return dao.queryBuilder().orderBy(CacheLecture.KEY_ID, true).where()
                    .eq(CacheLecture.KEY_USERID, userId).and().eq(CacheLecture.KEY_TYPE, type).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The user's records that are being downloaded or waiting.
     */
    public List<CacheLecture> queryByTypeBeingOrWait(String userId) {
        try {
            // in() matches either type value, so one query returns the user's rows in both states.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, userId).and()
                    .in(CacheLecture.KEY_TYPE, CacheLecture.TYPE_CACHE_BEING, CacheLecture.TYPE_CACHE_WAIT).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The user's records by type (downloading 1, waiting 2, finished 3), then in the order saved.
     * An empty list when the query fails.
     */
    public List<CacheLecture> queryOrderByType(String userId) {
        try {
            QueryBuilder<CacheLecture, Integer> queryBuilder = dao.queryBuilder();
            // The first orderBy sorts by type and the second breaks ties by id. For example, rows
            // with (type, id) of (3,5), (1,9) and (1,2) come back as (1,2), (1,9), (3,5).
            queryBuilder.orderBy(CacheLecture.KEY_TYPE, true).orderBy(CacheLecture.KEY_ID, true);
            queryBuilder.where().eq(CacheLecture.KEY_USERID, userId);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new java.util.ArrayList<CacheLecture>();
    }

    public void deleteByLiveId(String userId, String liveId) {
        try {
            DeleteBuilder<CacheLecture, Integer> deleteBuilder = dao.deleteBuilder();
            // Deletes every row matching both the user and the liveId; rows of other users with
            // the same liveId stay.
            deleteBuilder.where().eq(CacheLecture.KEY_USERID, userId).and().eq(CacheLecture.KEY_LIVEID, liveId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
