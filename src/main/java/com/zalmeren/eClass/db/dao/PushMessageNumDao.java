/*
 * Keeps per-user counters of push notices in tb_pushMessage_num through one ORMLite DAO, built on
 * the first getInstance call and shared afterwards. Most methods scope rows to the logged-in user
 * from LoginHelper, and circle ids arrive as numeric strings that are parsed to long. save stores
 * only announcement, exam and homework notices, and the query methods narrow to two or three of
 * those types depending on the app3 flag. An SQLException is printed and becomes a null list, a
 * zero count or a skipped write rather than being thrown.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.PushMessageNum;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.SQLiteHelper;
import com.zalmeren.eClass.helper.LoginHelper;

import java.sql.SQLException;
import java.util.List;

public class PushMessageNumDao {
    /**
     * Stays null if DAO creation in the constructor fails, because that SQLException is only
     * printed.
     */
    public Dao<PushMessageNum, Long> dao;

    private static volatile PushMessageNumDao instance;

    private PushMessageNumDao() {
        SQLiteHelper helper = OpenHelperManager.getHelper(
                MyApplication.getInstance(), SQLiteHelper.class);
        try {
            dao = DaoManager.createDao(helper.getConnectionSource(),
                    PushMessageNum.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one. volatile makes the
     * fully constructed object visible to other threads.
     */
    public static final PushMessageNumDao getInstance() {
        if (null == instance) {
            synchronized (PushMessageNumDao.class) {
                if (null == instance) {
                    instance = new PushMessageNumDao();
                }
            }
        }
        return instance;
    }
    public void clearAll() {
        // Raw SQL removes the rows of every user, unlike the delete methods below, which filter by
        // a user id.
        String sql = "DELETE FROM tb_pushMessage_num";
        try {
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the logged-in user's counters in one circle for the five listed types and returns
     * the number of rows deleted, or 0 after an SQLException. A non-numeric circleId throws
     * NumberFormatException, which is not caught here.
     */
    public int deleteByCircleId(String circleId) {
        int num = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> pushMessageNumDeleteBuilder = dao.deleteBuilder();
            pushMessageNumDeleteBuilder.where()
                    .eq("toUserId", LoginHelper.getLoginUserId()).and().eq("circleId", Long.parseLong(circleId))
                    .and().in("type", PushType.TYPE_APPLY_CIRCLE, PushType.TYPE_PUBLISH_LECTURE, PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_ANNOUNCEMENT);
            num = pushMessageNumDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }

    public int deleteByCircleIdAndType(String circleId, int type) {
        int num = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> pushMessageNumDeleteBuilder = dao.deleteBuilder();
            // "0" drops the circle condition, so every row of this type for the logged-in user is
            // deleted; any other value is parsed as a long circle id.
            if ("0".equals(circleId)) {
                pushMessageNumDeleteBuilder.where()
                        .eq("toUserId", LoginHelper.getLoginUserId()).and().eq("type", type);
            } else {
                pushMessageNumDeleteBuilder.where()
                        .eq("toUserId", LoginHelper.getLoginUserId()).and().eq("circleId", Long.parseLong(circleId)).and().eq("type", type);
            }
            num = pushMessageNumDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }

    public int deleteByType(int type){
        int num = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> pushMessageNumDeleteBuilder = dao.deleteBuilder();
            pushMessageNumDeleteBuilder.where()
                    .eq("toUserId", LoginHelper.getLoginUserId()).and().eq("type",type);
            num = pushMessageNumDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Filters on the given id rather than the logged-in user and has no type condition, so all of
     * that user's counters go.
     */
    public int deleteByUserId(String toUserId){
        int num = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> pushMessageNumDeleteBuilder = dao.deleteBuilder();
            pushMessageNumDeleteBuilder.where().eq("toUserId",toUserId);
            num =pushMessageNumDeleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // OpenHelperManager counts each getHelper call, and this release balances the one made in
        // the constructor.
        OpenHelperManager.releaseHelper();
    }

    public List<PushMessageNum> queryByCircleIdAndType(String circleId, int type) {
        // Stays null when the query throws, while a query with no match gives an empty list, so
        // callers must handle both.
        List<PushMessageNum> list = null;
        try {
            list = dao.queryBuilder().where()
                    .eq("toUserId", LoginHelper.getLoginUserId()).and().eq("circleId", Long.parseLong(circleId)).and().eq("type", type).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<PushMessageNum> queryByUserId() {
        List<PushMessageNum> list = null;
        try {
            // The app3 build counts only announcement and exam notices; other builds also count
            // homework.
            if (AppIds.isApp3()) {
                list = dao.queryBuilder().where()
                        .eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM).query();
            } else {
                list = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the same type sets as queryByUserId but picks them from the isApp3 argument, and ne
     * keeps only rows outside the given circle, giving the counts of all other circles.
     */
    public List<PushMessageNum> queryOtherByCircleId(String circleId,
                                                     boolean isApp3) {
        List<PushMessageNum> list = null;
        try {
            if (isApp3) {
                list = dao
                        .queryBuilder()
                        .where()
                        .eq("toUserId", LoginHelper.getLoginUserId())
                        .and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM)
                        .and()
                        .ne("circleId",
                                Long.parseLong(circleId))
                        .query();
            } else {
                list = dao
                        .queryBuilder()
                        .where()
                        .eq("toUserId", LoginHelper.getLoginUserId())
                        .and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_HOMEWORK)
                        .and()
                        .ne("circleId",
                                Long.parseLong(circleId))
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void save(PushMessageNum pushMessageNum) {
        try {
            // Any other type returns without writing. The owner is overwritten with the logged-in
            // user before create.
            if (pushMessageNum.getType() == PushType.TYPE_NEW_ANNOUNCEMENT
                    || pushMessageNum.getType() == PushType.TYPE_NEW_EXAM
                    || pushMessageNum.getType() == PushType.TYPE_NEW_HOMEWORK) {
                pushMessageNum.setToUserId(LoginHelper.getLoginUserId());
                dao.create(pushMessageNum);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int updateByList(List<PushMessageNum> list) {
        int num = 0;
        try {
            // Adds up the row count that each update reports. An SQLException ends the loop and
            // returns the count so far, and updates already made stay in the table.
            for (int i = 0; i < list.size(); i++) {
                num += dao.update(list.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;
    }
}
