/*
 * Stores LiveRecord rows, each tied to a liveId and a recordFileName, through a singleton ORMLite
 * DAO built from the shared SQLiteHelper. save adds records. Queries find them by liveId, file
 * name or both, or by the isNeedUpload flag. Deletes remove them by liveId, by file name within a
 * session, or by their own id. updateLiveRecordList marks every record of a session for upload and
 * attaches a script URL. Delete and update methods return affected-row counts, 0 after an
 * SQLException, and queries then return null.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class LiveRecordDao {
    public Dao<LiveRecord, Long> dao;
    private static volatile LiveRecordDao instance;

    private LiveRecordDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), LiveRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static final LiveRecordDao getInstance() {
        if (instance == null) {
            synchronized (LiveRecordDao.class) {
                if (instance == null) {
                    instance = new LiveRecordDao();
                }
            }
        }
        return instance;
    }

    /**
     * 删除直播间下的录像数据
     */
    public int deleteByLiveId(String liveId) {
        try {
            DeleteBuilder<LiveRecord, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("liveId", liveId);
            // Returns how many records of the session were removed.
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int deleteByLiveIdAndFileName(String liveId, String fileName) {
        try {
            DeleteBuilder<LiveRecord, Long> deleteBuilder = dao.deleteBuilder();
            // Both liveId and recordFileName must match, so the same file name under another
            // session is kept.
            deleteBuilder.where().eq("liveId", liveId).and()
                    .eq("recordFileName", fileName);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除录像记录
     */
    public int deleteByLiveRecord(LiveRecord liveRecord) {
        try {
            DeleteBuilder<LiveRecord, Long> deleteBuilder = dao.deleteBuilder();
            // Matches on the id column alone, so liveRecord's other fields are ignored.
            deleteBuilder.where().eq("id", liveRecord.getId());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public List<LiveRecord> queryAll() {
        try {
            List<LiveRecord> list = dao.queryForAll();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<LiveRecord> queryByFileName(String fileName) {
        try {
            QueryBuilder<LiveRecord, Long> queryBuilder = dao.queryBuilder();
            // Matches across all sessions, so records from different liveIds can be returned.
            queryBuilder.where().eq("recordFileName", fileName);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据直播id查询所有记录
     */
    public List<LiveRecord> queryByLiveId(String liveId) {
        try {
            QueryBuilder<LiveRecord, Long> queryBuilder = dao.queryBuilder();
            // startTime descending lists the latest recordings first.
            queryBuilder.orderBy("startTime", false);
            queryBuilder.where().eq("liveId", liveId);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<LiveRecord> queryByLiveIdAndFileName(String liveId, String fileName) {
        try {
            QueryBuilder<LiveRecord, Long> queryBuilder = dao.queryBuilder();
            Where<LiveRecord, Long> where = queryBuilder.where();
            where.eq("liveId", liveId).and().eq("recordFileName", fileName);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据是否需要上传查询，按liveId分组
     */
    public List<LiveRecord> queryByNeedUpload(boolean isNeedUpload) {
        try {
            QueryBuilder<LiveRecord, Long> queryBuilder = dao.queryBuilder();
            // GROUP BY liveId returns one row per session. SQLite picks which row of each group
            // supplies the other columns, so only liveId is dependable in the results.
            queryBuilder.groupBy("liveId");
            queryBuilder.where().eq("isNeedUpload", isNeedUpload);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存
     */
    public void save(LiveRecord data) {
        try {
            // create always inserts, unlike the other DAOs' createOrUpdate. A failed insert is
            // only printed.
            dao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int updateLiveRecord(LiveRecord data) {
        try {
            // Writes data to the row with its id and returns the number of rows changed.
            return dao.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Marks every record whose liveId equals data: it sets needUpload, replaces scriptUrl and
     * updates each row one at a time. The summed counts are returned, so three matching records
     * give 3. An SQLException partway keeps the earlier updates and returns the count so far.
     */
    public int updateLiveRecordList(String data, String scriptUrl) {
        int result = 0;
        List<LiveRecord> list;
        try {
            list = dao.queryBuilder().where().eq("liveId", data).query();
            // No matching records returns 0 without running an update.
            if (list.size() <= 0) {
                return result;
            }
            for (int i = 0; i < list.size(); i++) {
                LiveRecord record = list.get(i);
                record.setNeedUpload(true);
                record.setScriptUrl(scriptUrl);
                int temp = dao.update(record);
                result += temp;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
