/*
 * Keeps per-user CloudDocument records in a singleton ORMLite DAO built from the shared
 * SQLiteHelper. Rows are found and removed by userId together with path or parentFolderId. Their
 * numeric state column drives two methods: queryByUserIdAndParentId hides states 3 and 4, and
 * deleteByStateFailOrSuccess removes exactly those states. save upserts one record, and clearAll
 * empties the table with raw SQL. SQLExceptions are printed, and queries then return null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CloudDocument;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class CloudDocumentDao {
    public Dao<CloudDocument, String> dao;
    private static volatile CloudDocumentDao instance;

    private CloudDocumentDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), CloudDocument.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds at most one instance by checking the volatile field before and after taking the lock.
     */
    public static final CloudDocumentDao getInstance() {
        if (instance == null) {
            synchronized (CacheLectureDao.class) {
                if (instance == null) {
                    instance = new CloudDocumentDao();
                }
            }
        }
        return instance;
    }

    public void clearAll() {
        try {
            // Deletes every user's rows, unlike deleteByUserId.
            dao.executeRaw("DELETE FROM tb_cloud_document");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地记录(根据文件路径)
     */
    public void deleteByPath(String userId, String path) {
        try {
            DeleteBuilder<CloudDocument, String> builder = dao.deleteBuilder();
            builder.where().eq("userId", userId).and().eq("path", path);
            // builder.delete() runs the DELETE directly and returns the count, which is ignored
            // here. No match is a no-op.
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除上传成功或失败的记录
     */
    public void deleteByStateFailOrSuccess(String userId) {
        try {
            DeleteBuilder<CloudDocument, String> builder = dao.deleteBuilder();
            // The clause-argument forms of and and or build userId = ? AND (state = 4 OR state =
            // 3), so the OR groups inside the AND. Chaining eq/and/or instead would group
            // differently.
            Where<CloudDocument, String> where = builder.where();
            where.and(where.eq("userId", userId), where.or(where.eq("state", 4), where.eq("state", 3)));
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地记录
     */
    public void deleteByUserId(String userId) {
        try {
            DeleteBuilder<CloudDocument, String> builder = dao.deleteBuilder();
            // Removes all of this user's records, whatever their state or path.
            builder.where().eq("userId", userId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * 查询本地记录
     */
    public List<CloudDocument> queryByPath(String userId, String path) {
        try {
            QueryBuilder<CloudDocument, String> queryBuilder = dao.queryBuilder();
            // Returns a list because nothing here makes the userId and path pair unique. It is
            // empty when no record matches.
            queryBuilder.where().eq("userId", userId).and().eq("path", path);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CloudDocument> queryByUserIdAndParentId(String userId, int parentId) {
        try {
            QueryBuilder<CloudDocument, String> queryBuilder = dao.queryBuilder();
            // Descending state puts higher state values first. The where below filters out states
            // 3 and 4.
            queryBuilder.orderBy("state", false);
            Where<CloudDocument, String> where = queryBuilder.where();
            where.eq("userId", userId).and().eq("parentFolderId", parentId)
                    .and().ne("state", 3).and().ne("state", 4);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(CloudDocument data) {
        try {
            // Inserts or updates by the record's String id.
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
