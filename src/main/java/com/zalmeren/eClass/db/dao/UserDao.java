/*
 * Stores the users who logged in on this device in the user table through one ORMLite Dao keyed by
 * userId. saveUserLogin writes whole users, and updateByUser and updateByUserWx both end up there.
 * Each single-field update goes through updateColumnValue, which runs one raw UPDATE on one row. A
 * SQLException is printed; only the whole-user writes report it, by returning false.
 */
package com.zalmeren.eClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * Singleton access to the users who logged in on this device (table "user", keyed by userId).
 * Each updateX writes one column of one user's row.
 */
public class UserDao {
    public Dao<User, String> dao;
    /**
     * volatile lets the unlocked check in getInstance see the Dao the constructor set.
     */
    private static volatile UserDao instance;

    private UserDao() {
        try {
            SQLiteHelper dbHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(dbHelper.getConnectionSource(), User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static final UserDao getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    /**
     * The stored user, or null when there is none.
     */
    public User getUserByUserId(String userId) {
        try {
            // queryForId looks the user up by the userId key. A missing row gives null, and so
            // does a SQLException.
            return dao.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the user who just logged in (a new row, or the user's row overwritten); false when
     * it could not be stored.
     */
    public boolean saveUserLogin(User user) {
        try {
            // Inserts when no row has this userId, otherwise overwrites every column of that row
            // with the given user.
            dao.createOrUpdate(user);
            // Reached only when the write returned without a SQLException.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the user's row with the user the server answered; false when it could not.
     */
    public boolean updateByUser(User user) {
        // Uses the same write as a login, so a user who is not yet stored is inserted rather than
        // skipped.
        return saveUserLogin(user);
    }

    /**
     * As updateByUser, after a WeChat account was bound.
     */
    public boolean updateByUserWx(User user) {
        return updateByUser(user);
    }

    /**
     * Writes value into the column of the user's row.
     */
    public void updateColumnValue(String userId, String columnName, Object value) {
        try {
            // The column name is placed in the SQL text, not bound, so it must be a column of the
            // user table spelled exactly. The value is bound as its text, e.g. updateCityId(id,
            // 12) binds "12", and null stays SQL NULL. A userId with no row updates nothing and
            // raises no error.
            dao.updateRaw("UPDATE `user` SET `" + columnName + "` = ? WHERE `userId` = ?",
                    value == null ? null : String.valueOf(value), userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAdminFlag(String userId, int adminFlag) {
        // The column names in these helpers are fixed strings and must match the user table's
        // columns.
        updateColumnValue(userId, "adminFlag", adminFlag);
    }

    public void updateAge(String userId, String age) {
        updateColumnValue(userId, "age", age);
    }

    public void updateCityId(String userId, int cityId) {
        updateColumnValue(userId, "cityId", cityId);
    }

    public void updateDescription(String userId, String description) {
        updateColumnValue(userId, "description", description);
    }

    public void updateFaceState(String userId, int faceState) {
        updateColumnValue(userId, "faceState", faceState);
    }

    public void updateIntroduce(String userId, String introduce) {
        updateColumnValue(userId, "introduce", introduce);
    }

    public void updateJobNumber(String userId, String jobnumber) {
        updateColumnValue(userId, "jobnumber", jobnumber);
    }

    public void updateJobTitle(String userId, String job) {
        // The job title is written to the column named job.
        updateColumnValue(userId, "job", job);
    }

    public void updateLevel(String userId, String identitieslevel) {
        // The level is written to the identitieslevel column.
        updateColumnValue(userId, "identitieslevel", identitieslevel);
    }

    public void updateMenuList(String userId, String menuList) {
        updateColumnValue(userId, "menuList", menuList);
    }

    public void updateNickName(String userId, String nickName) {
        updateColumnValue(userId, "nickName", nickName);
    }

    public void updateOfficeId(String userId, int officeId) {
        updateColumnValue(userId, "officeId", officeId);
    }

    public void updateOfficeName(String userId, String officeName) {
        // The office name is written to the column named office.
        updateColumnValue(userId, "office", officeName);
    }

    public void updateOpenid(String userId, String openid) {
        updateColumnValue(userId, "openid", openid);
    }

    public void updateOrganization(String userId, String organization) {
        updateColumnValue(userId, "organization", organization);
    }

    public void updateOrganizationId(String userId, String organizationId) {
        updateColumnValue(userId, "organizationId", organizationId);
    }

    public void updatePosition(String userId, String position) {
        updateColumnValue(userId, "position", position);
    }

    public void updateProvinceId(String userId, int provinceId) {
        updateColumnValue(userId, "provinceId", provinceId);
    }

    public void updateRealName(String userId, String realName) {
        // The real name is written to the column named name.
        updateColumnValue(userId, "name", realName);
    }

    public void updateSeniority(String userId, String seniority) {
        updateColumnValue(userId, "seniority", seniority);
    }

    public void updateSex(String userId, String sex) {
        updateColumnValue(userId, "sex", sex);
    }

    public void updateSfzh(String userId, String sfzh) {
        updateColumnValue(userId, "sfzh", sfzh);
    }

    public void updateStudyNum(String userId, String studyNum) {
        updateColumnValue(userId, "studyNum", studyNum);
    }

    public void updateTeacherFlag(String userId, int teacherFlag) {
        updateColumnValue(userId, "teacherFlag", teacherFlag);
    }

    public void updateTelephone(String userId, String telephone) {
        updateColumnValue(userId, "telephone", telephone);
    }

    /**
     * The long is bound as its decimal text, e.g. 120000 becomes "120000", and is written to the
     * offlineTime column.
     */
    public void updateUnLineTime(String userId, long offlineTime) {
        updateColumnValue(userId, "offlineTime", offlineTime);
    }
}
