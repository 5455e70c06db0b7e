/*
 * Stores CloudCourseware rows, keyed by a String id, through a singleton ORMLite DAO built from
 * the shared SQLiteHelper. The read methods differ only in filter and order: all rows, by
 * folderId, by parentId, rows with isSelected set, rows with a nonzero chooseNum, or rows ordered
 * by chooseNum. save upserts one row, and clearAll empties the table with raw SQL. Each query
 * returns null when ORMLite throws an SQLException, so callers must handle both null and an empty
 * list.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.db.SQLiteHelper;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;

import java.sql.SQLException;
import java.util.List;

public class CloudCoursewareDao {
    public Dao<CloudCourseware, String> dao;
    private static volatile CloudCoursewareDao instance;

    /**
     * getHelper is counted by OpenHelperManager. finalize gives the helper back.
     */
    private CloudCoursewareDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), CloudCourseware.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * instance.
     */
    public static final CloudCoursewareDao getInstance() {
        if (instance == null) {
            synchronized (CloudCoursewareDao.class) {
                if (instance == null) {
                    instance = new CloudCoursewareDao();
                }
            }
        }
        return instance;
    }

    /**
     * 删除课件表数据
     */
    public void clearAll() {
        try {
            // Raw SQL skips the entity mapping, so this table name must match the one
            // CloudCourseware maps to. Otherwise the SQLException is only printed.
            dao.executeRaw("DELETE FROM tb_courseware");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public List<CloudCourseware> queryAll() {
        try {
            // Returns every row in no guaranteed order.
            List<CloudCourseware> list = dao.queryForAll();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按chooseNum降序查询全部课件
     */
    public List<CloudCourseware> queryByChooseNum() {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            // false sorts descending, so larger chooseNum values come first. With no where clause,
            // every row is returned.
            queryBuilder.orderBy("chooseNum", false);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询chooseNum不为0的课件
     */
    public List<CloudCourseware> queryByChooseNumNe() {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            // Drops only rows whose chooseNum equals 0. No orderBy is set, so the order is
            // unspecified.
            queryBuilder.where().ne("chooseNum", 0);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据文件夹查询数据
     *
     * @param folderId 文件夹id
     */
    public List<CloudCourseware> queryByFolderId(int folderId) {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            // Returns an empty list when the folder has no rows.
            queryBuilder.where().eq("folderId", folderId);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selected rows in ascending chooseNum, so the smallest chooseNum is first.
     */
    public List<CloudCourseware> queryByIsSelected() {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("chooseNum", true);
            Where<CloudCourseware, String> where = queryBuilder.where();
            where.eq("isSelected", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CloudCourseware> queryByParentIdAndIsSelected(int parentId) {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            // Both conditions must hold. The result has no set order.
            Where<CloudCourseware, String> where = queryBuilder.where();
            where.eq("parentId", parentId).and().eq("isSelected", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按chooseNum升序查询已选且type不为8的课件
     */
    public List<CloudCourseware> queryLast() {
        try {
            QueryBuilder<CloudCourseware, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("chooseNum", true);
            // The type filter uses CloudCoursewareActivity's constant, so changing that constant
            // changes which selected rows this query leaves out.
            Where<CloudCourseware, String> where = queryBuilder.where();
            where.eq("isSelected", true).and().ne("type",CloudCoursewareActivity.FOLDER_TYPE_FILE);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(CloudCourseware data) {
        try {
            // Inserts when no row has the entity's id, and updates that row otherwise.
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
