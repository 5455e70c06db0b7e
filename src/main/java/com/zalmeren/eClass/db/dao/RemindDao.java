/*
 * Stores and looks up reminder rows in tb_remind through one lazily created ORMLite DAO shared by
 * all callers. Unlike the push counter DAO, every per-user method takes the user id as an argument
 * instead of reading the logged-in user. Most lookups pair that id with one or two exact-match
 * columns such as circle, exam, live, lecture, type or remind time. An SQLException is printed,
 * after which a query returns null or the write is skipped.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class RemindDao {
	public Dao<Remind, String> dao;
	
	private static volatile RemindDao instance;

	private RemindDao() {
		SQLiteHelper helper = OpenHelperManager.getHelper(
				MyApplication.getInstance(), SQLiteHelper.class);
		try {
			dao = DaoManager.createDao(helper.getConnectionSource(),
					Remind.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same double-checked locking as the other DAOs; volatile publishes the constructed object
	 * safely to other threads.
	 */
	public static final RemindDao getInstance() {
		if (null == instance) {
			synchronized (RemindDao.class) {
				if (null == instance) {
					instance = new RemindDao();
				}
			}
		}
		return instance;
	}
	
	public void clearAll() {
		// Deletes every reminder of every user.
		String sql = "DELETE FROM tb_remind";
		try {
			dao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the rows whose id matches; nothing is returned, and an SQLException is only printed.
	 */
	public void deleteById(int reminderId) {
		try {
			DeleteBuilder<Remind, String> reminderDeleterBuilder = dao
					.deleteBuilder();
			reminderDeleterBuilder.where().eq("id", reminderId);
			reminderDeleterBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both user and exact reminder time must match, so reminders of other users at the same time
	 * are kept.
	 */
	public void deleteByUserIdAndTime(String userId, long time) {
		try {
			DeleteBuilder<Remind, String> reminderDeleterBuilder = dao
					.deleteBuilder();
			reminderDeleterBuilder.where().eq("userId", userId).and()
					.eq("remindTime", time);
			reminderDeleterBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Balances the getHelper call made in the constructor in OpenHelperManager's usage count.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Returns the reminders of all users, or null if the query throws.
	 */
	public List<Remind> queryAll() {
		List<Remind> list = null;
		
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByCircleId(String userId, int circleId) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).and().eq("circleId", circleId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByExamId(String userId, int examId) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).and().eq("examId", examId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByLiveId(String userId, String liveId) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).and().eq("liveId", liveId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * remindTime is compared for equality, so a reminder is found only with the exact stored
	 * value, not within a time range.
	 */
	public List<Remind> queryByRemindTime(String myId, long remindTime) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", myId).and().eq("remindTime", remindTime).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByTypeAndLectureId(String userId, int type, String lectureUid) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).and().eq("type", type).and().eq("lectureId", lectureUid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByTypeAndTime(String userId, int type, long remindTime) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).and().eq("type", type).and().eq("remindTime", remindTime).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List<Remind> queryByUserId(String userId) {
		List<Remind> list = null;
		
		try {
			list = dao.queryBuilder().where().eq("userId", userId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	public void save(Remind reminder) {
		try {
			// Inserts a new row directly; no lookup for an existing reminder happens first.
			dao.create(reminder);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
