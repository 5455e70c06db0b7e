/*
 * Stores Announcement rows through an ORMLite DAO and identifies each row by its userId and id
 * together. A lazily created singleton gets the shared SQLiteHelper once and builds the DAO from
 * its connection source. The other methods then build queries, updates and deletes on that DAO.
 * SQLExceptions are printed and swallowed, so callers get -1, null or false instead of an error.
 * The isRead column holds the read state: getIsRead reads it and the two mark methods write it.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.Announcement;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class AnnouncementDao {

    /**
     * Built once in the constructor. It stays null if DAO creation throws, because the exception
     * is only printed.
     */
    public Dao<Announcement, Integer> announcementDao;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AnnouncementDao instance;
    private SQLiteHelper mHelper;

    private AnnouncementDao() {
        try {
            mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            announcementDao = DaoManager.createDao(mHelper.getConnectionSource(),
                    Announcement.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks once without the lock for the fast path and again inside it, so concurrent first
     * calls build only one instance.
     */
    public static final AnnouncementDao getInstance() {
        if (instance == null) {
            synchronized (AnnouncementDao.class) {
                if (instance == null) {
                    instance = new AnnouncementDao();
                }
            }
        }
        return instance;
    }

    /**
     * Upserts by the (userId, id) pair. If a row with both values exists, update(announcement)
     * rewrites the row with the entity's id; otherwise create inserts it. Returns ORMLite's row
     * count, or -1 after an SQLException.
     */
    public int createOrUpdateFriend(Announcement announcement) {
        try {
            PreparedQuery<Announcement> preparedQuery = announcementDao
                    .queryBuilder()
                    .where()
                    .eq("userId", announcement.getUserId())
                    .and()
                    .eq("id", announcement.getId())
                    .prepare();
            List<Announcement> list = announcementDao.query(preparedQuery);
            if (list.size() > 0) {
                return announcementDao.update(announcement);
            } else {
                return announcementDao.create(announcement);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes every row whose userId and id both match. No match is a no-op.
     */
    public void deleteAnnouncement(String userId, int id) {
        try {
            DeleteBuilder<Announcement, Integer> deleteBuilder = announcementDao.deleteBuilder();
            deleteBuilder.where().eq("userId", userId).and().eq("id", id);
            announcementDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Balances the getHelper call in the constructor by releasing the helper back to
     * OpenHelperManager.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * queryForFirst yields null when no row matches, and the catch also ends in null.
     */
    public Announcement getAnnouncement(String userId, int id) {
        try {
            PreparedQuery<Announcement> preparedQuery = announcementDao
                    .queryBuilder()
                    .where()
                    .eq("userId", userId)
                    .and()
                    .eq("id", id)
                    .prepare();
            Announcement announcement = announcementDao.queryForFirst(preparedQuery);
            return announcement;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stored flag again by userId and id instead of trusting the passed object. A
     * missing row counts as unread.
     */
    public boolean getIsRead(Announcement announcement) {
        Announcement temp = getAnnouncement(announcement.getUserId(), announcement.getId());
        if (temp == null) {
            return false;
        } else {
            return temp.getIsRead();
        }
    }

    /**
     * Sets isRead in one UPDATE over all matching rows without loading them.
     */
    public void markUserNoteRead(String userId, int id) {
        UpdateBuilder<Announcement, Integer> updateBuilder = announcementDao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("isRead", true);
            updateBuilder.where().eq("userId", userId).and().eq("id", id);
            announcementDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isRead only on the first matching row. It then writes that whole entity back by its
     * id, so the row's other columns are rewritten with the values just read.
     */
    public void markUserNoteUnRead(String userId, int id) {
        try {
            PreparedQuery<Announcement> preparedQuery = announcementDao
                    .queryBuilder()
                    .where()
                    .eq("userId", userId)
                    .and()
                    .eq("id", id)
                    .prepare();
            List<Announcement> list = announcementDao.query(preparedQuery);
            if (list != null && list.size() > 0) {
                Announcement announceme = list.get(0);
                announceme.setIsRead(false);
                announcementDao.update(announceme);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
