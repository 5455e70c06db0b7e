/*
 * Stores Command rows for a lecture, each with a time, a type and content, through a singleton
 * ORMLite DAO built from the shared SQLiteHelper. addCommand builds and stores a command.
 * getLectureCommands and getLastCommand read a lecture's commands back, and clearLectureCommands
 * removes them all. Failures are printed and become false, null or 0.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class CommandDao {
    private static volatile CommandDao instance;
    public Dao<Command, Integer> dao;

    private CommandDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), Command.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final CommandDao getInstance() {
        if (instance == null) {
            synchronized (CommandDao.class) {
                if (instance == null) {
                    instance = new CommandDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when createOrUpdate reports the row as created or updated. Returns false when
     * it reports neither or throws.
     */
    public boolean addCommand(int lectureId, long time, int type, String content) {
        Command command = new Command();
        command.setLectureId(lectureId);
        command.setTime(time);
        command.setType(type);
        command.setContent(content);
        Dao.CreateOrUpdateStatus status = null;
        try {
            status = dao.createOrUpdate(command);
            if (status.isCreated() || status.isUpdated()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every command of the lecture in one statement.
     */
    public void clearLectureCommands(int lectureId) {
        DeleteBuilder<Command, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("lectureId", lectureId);
            dao.delete(deleteBuilder.prepare());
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
     * Sorts by id descending and takes element 0, so it returns the lecture's command with the
     * largest id, or null when it has none. Every matching row is loaded just to pick that one.
     */
    public Command getLastCommand(int lectureId) {
        try {
            QueryBuilder<Command, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false); // false = 降序排列，true = 升序排列
            List<Command> list = queryBuilder.where().eq("lectureId", lectureId).query();
            if (list == null || list.size() == 0) {
                return null;
            } else {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order is unspecified. The list is empty when the lecture has no commands, and null only
     * after an SQLException.
     */
    public List<Command> getLectureCommands(int lectureId) {
        QueryBuilder<Command, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("lectureId", lectureId);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the row with command's id. Returns the changed-row count, which is 0 when no row
     * matched or on error.
     */
    public int updateCommand(Command command) {
        try {
            return dao.update(command);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
