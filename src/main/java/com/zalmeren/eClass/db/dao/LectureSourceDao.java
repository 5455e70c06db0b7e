/*
 * Tracks SourceData entries per live session in a singleton ORMLite DAO built from the shared
 * SQLiteHelper. An isCache value of 0 marks temporary entries. queryByUseTime picks the temporary
 * entry with the smallest useTime. deleteNoCache drops all temporary entries, and
 * deleteSourceByLiveId drops one session's entries. save upserts, and on SQLException queries
 * return null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class LectureSourceDao {
    public Dao<SourceData, String> dao;
    private static volatile LectureSourceDao instance;

    private LectureSourceDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), SourceData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static final LectureSourceDao getInstance() {
        if (instance == null) {
            synchronized (LectureSourceDao.class) {
                if (instance == null) {
                    instance = new LectureSourceDao();
                }
            }
        }
        return instance;
    }

    /**
     * 清除临时缓存数据
     */
    public void deleteNoCache() {
        try {
            DeleteBuilder<SourceData, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("isCache", 0);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据liveId删除资源
     */
    public void deleteSourceByLiveId(String liveId) {
        try {
            DeleteBuilder<SourceData, String> deleteBuilder = dao.deleteBuilder();
            // Removes the session's entries whether or not they are cached.
            deleteBuilder.where().eq("liveId", liveId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public List<SourceData> queryAll() {
        try {
            // Returns every entry, cached or not.
            List<SourceData> list = dao.queryForAll();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询使用时间最久的未缓存数据
     */
    public List<SourceData> queryByUseTime() {
        try {
            QueryBuilder<SourceData, String> queryBuilder = dao.queryBuilder();
            // Ascending useTime with limit 1 returns at most one row, the temporary entry with the
            // oldest useTime. An empty list means there are no temporary entries.
            queryBuilder.orderBy("useTime", true);
            queryBuilder.limit(1L);
            Where<SourceData, String> where = queryBuilder.where();
            where.eq("isCache", 0);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(SourceData data) {
        try {
            // Inserts or replaces the row sharing data's String id.
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
