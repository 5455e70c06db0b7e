/*
 * Persists resource download tasks in tbl_res through a lazily created ORMLite DAO, identifying
 * each task by login user, live id, resource id and page number. addDownloadRes inserts or
 * refreshes a task under that key, updateDownloadResState then changes its state and downloaded
 * size, and the delete and query methods remove or read tasks by parts of the same key. Per-user
 * operations take the login id as an argument, though getDownloadResState does not filter by it.
 * SQLExceptions are printed and yield false, null or no change.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.ResDownloadTask;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class ResourceDao {

    private SQLiteHelper mHelper;
    public Dao<ResDownloadTask, Integer> dao;

    private static volatile ResourceDao instance;

    private ResourceDao() {
        try {
            mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(),
                    ResDownloadTask.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking with a volatile field, so only one instance is built even when
     * threads race on first use.
     */
    public static final ResourceDao getInstance() {
        if (null == instance) {
            synchronized (ResourceDao.class) {
                if (null == instance) {
                    instance = new ResourceDao();
                }
            }
        }
        return instance;
    }

    /**
     * Upserts by login user, live id, resource id and page number. A row found by that key keeps
     * its own id while the listed fields are copied from task, so createOrUpdate updates it; when
     * none exists, a fresh object without an id is created. The id of task itself is not copied.
     * Returns true if a row was created or updated, and false otherwise or on SQLException.
     */
    public boolean addDownloadRes(ResDownloadTask task) {
        QueryBuilder<ResDownloadTask, Integer> queryBuilder = dao.queryBuilder();

        try {
            queryBuilder.where().eq("loginUserId", task.getLoginUserId()).and().eq("liveId", task.getLiveId())
                    .and().eq("resId", task.getResId()).and().eq("pageNo", task.getPageNo());
            PreparedQuery<ResDownloadTask> pq = queryBuilder.prepare();
            ResDownloadTask resTask = dao.queryForFirst(pq);

            if(resTask == null) {
                resTask = new ResDownloadTask();
            }
            resTask.setLoginUserId(task.getLoginUserId());
            resTask.setLiveId(task.getLiveId());
            resTask.setName(task.getName());
            resTask.setResId(task.getResId());
            resTask.setPageNo(task.getPageNo());
            resTask.setType(task.getType());
            resTask.setDownloadUrl(task.getDownloadUrl());
            resTask.setSavePath(task.getSavePath());
            resTask.setUserId(task.getUserId());
            resTask.setFileSize(task.getFileSize());
            resTask.setDownloadedSize(task.getDownloadedSize());
            resTask.setUpdateNo(task.getUpdateNo());
            resTask.setDownloadState(task.getDownloadState());

            Dao.CreateOrUpdateStatus result = dao.createOrUpdate(resTask);
            if (result.isCreated() || result.isUpdated()) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearAll() {
        String sql = "delete from tbl_res;";
        try {
            dao.executeRaw(sql);
            // Resetting the sqlite_sequence entry makes the next autoincrement id of tbl_res start
            // again at 1 after the table is emptied.
            sql = "update sqlite_sequence SET seq = 0 where name ='tbl_res';";
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The login id comes from the argument, not from resTask, while live id, resource id and page
     * number come from resTask.
     */
    public void deleteResTask(String loginId, ResDownloadTask resTask) {
        DeleteBuilder<ResDownloadTask, Integer> resDeleterBuilder = dao.deleteBuilder();

        try {
            resDeleterBuilder.where().eq("loginUserId", loginId).and().eq("liveId", resTask.getLiveId()).and().eq("resId", resTask.getResId()).and()
                    .eq("pageNo", resTask.getPageNo());
            PreparedDelete<ResDownloadTask> preparedDelete = resDeleterBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * lectureId is matched against the liveId column, so for an equal number this removes the same
     * rows as deleteResTasksByLiveId.
     */
    public void deleteResTasksByLectureId(String loginId, int lectureId) {
        DeleteBuilder<ResDownloadTask, Integer> resDeleterBuilder = dao.deleteBuilder();

        try {
            resDeleterBuilder.where().eq("loginUserId", loginId).and().eq("liveId", lectureId);
            PreparedDelete<ResDownloadTask> preparedDelete = resDeleterBuilder.prepare();
            dao.delete(preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteResTasksByLiveId(String loginId, int liveId) {
        DeleteBuilder<ResDownloadTask, Integer> resDeleterBuilder = dao.deleteBuilder();

        try {
            resDeleterBuilder.where().eq("loginUserId", loginId).and().eq("liveId", liveId);
            PreparedDelete<ResDownloadTask> preparedDelete = resDeleterBuilder.prepare();
            dao.delete(preparedDelete);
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
     * Has no login user condition: if several users have rows for the same lecture, resource and
     * page, queryForFirst returns whichever comes first. Returns null when nothing matches or on
     * SQLException.
     */
    public ResDownloadTask getDownloadResState(int lectureId, int resId, int pageNo) {
        QueryBuilder<ResDownloadTask, Integer> queryBuilder = dao
                .queryBuilder();
        ResDownloadTask resDownloadTask = null;
        try {
            queryBuilder.where().eq("liveId", lectureId).and().eq("resId", resId).and().eq("pageNo", pageNo);

            resDownloadTask = dao.queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resDownloadTask;
    }

    public List<ResDownloadTask> getResDownloadTasks(String loginId) {
        QueryBuilder<ResDownloadTask, Integer> queryBuilder = dao.queryBuilder();

        try {
            // A null or empty loginId leaves out the where clause, so the rows of every user are
            // returned.
            if (loginId != null && !loginId.isEmpty()) {
                queryBuilder.where().eq("loginUserId", loginId);
            }
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes only downloadState and downloadedSize on rows matching the key, with courseId
     * compared to the resId column. No row is created if none matches, so addDownloadRes must have
     * stored the task first.
     */
    public void updateDownloadResState(String loginId, int lectureId, int courseId,
                                       int pageNo, int state, long downloadedSize) {
        UpdateBuilder<ResDownloadTask, Integer> updateBuilder = dao.updateBuilder();

        try {
            updateBuilder.updateColumnValue("downloadState", state);
            updateBuilder.updateColumnValue("downloadedSize", downloadedSize);
            updateBuilder.where().eq("loginUserId", loginId).and().eq("liveId", lectureId).and().eq("resId", courseId).and().eq("pageNo",
                    pageNo);
            dao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
