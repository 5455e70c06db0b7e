/*
 * Runs under Robolectric against the app's database, always through the DAO singletons. One test
 * opens a DAO for every mapped bean and reads all rows. The others save rows, some through the
 * cache helper, then check the DAOs' per-user filters, the ordering by cache type, deletes and
 * single-column updates. AppTest.forgetEarlierProcess runs before each test, and each test uses
 * user and live ids that no other test uses.
 */
package com.zalmeren.eClass.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.db.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.util.List;

/**
 * The DAOs work on the database the app ships (res/raw/eclass, version 1), copied at the app's
 * start and brought to version 23 by SQLiteHelper's steps. The DAOs are singletons that outlive
 * one test's application, so each test uses its own users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DaoQueriesTest {

    @org.junit.Before
    public void newProcess() {
        com.zalmeren.eClass.AppTest.forgetEarlierProcess();
    }

    @Test
    public void shippedDatabaseUpgradedHasEveryColumnTheBeansMap() throws SQLException {
        // ORMLite's OpenHelperManager gives the helper for the running application; getDao then
        // builds a DAO for any class passed to it.
        SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        Class<?>[] beans = {com.zalmeren.eClass.bean.Company.class, User.class, com.zalmeren.eClass.bean.VideoFile.class,
                com.zalmeren.eClass.bean.AuthCode.class, com.zalmeren.eClass.bean.MyPhoto.class,
                com.zalmeren.eClass.bean.circle.CircleMessage.class, com.zalmeren.eClass.bean.ResDownloadTask.class,
                com.zalmeren.eClass.bean.Command.class, com.zalmeren.eClass.bean.CloudCourseware.class,
                com.zalmeren.eClass.bean.TeachLecture.class, com.zalmeren.eClass.bean.CloudCoursewareSave.class,
                com.zalmeren.eClass.bean.Announcement.class, UserEventState.class, com.zalmeren.eClass.bean.Remind.class,
                com.zalmeren.eClass.bean.PushMessage.class, com.zalmeren.eClass.bean.PushMessageNum.class,
                CacheLecture.class, com.zalmeren.eClass.bean.LiveRecord.class, com.zalmeren.eClass.bean.CloudDocument.class,
                com.zalmeren.eClass.bean.SourceData.class, com.zalmeren.eClass.bean.NewChairs.LectureListEntity.class};
        // queryForAll selects every mapped column, so if a bean maps a column the upgraded table
        // lacks, it throws SQLException and the test fails; not throwing is the whole check.
        for (Class<?> bean : beans) {
            helper.getDao(bean).queryForAll();
        }
    }

    /**
     * Saves one lecture row for a user and live with the given cache type, through the DAO
     * singleton.
     */
    private static CacheLecture cache(String userId, String liveId, int type) {
        CacheLecture lecture = new CacheLecture();
        lecture.setUserId(userId);
        lecture.setLiveId(liveId);
        lecture.setType(type);
        CacheLectureDao.getInstance().save(lecture);
        return lecture;
    }

    @Test
    public void cachedLecturesListDownloadingThenWaitingThenFinished() {
        // User 7 gets one lecture of each type, saved in the order finished, wait, being; user 8's
        // row tests the user filter.
        cache("7", "301", CacheLecture.TYPE_CACHE_FINISH);
        cache("7", "302", CacheLecture.TYPE_CACHE_WAIT);
        cache("7", "303", CacheLecture.TYPE_CACHE_BEING);
        cache("8", "304", CacheLecture.TYPE_CACHE_BEING);

        // The expected order is being (303), then wait (302), then finished (301), the reverse of
        // saving, so it must come from the type and not from row order.
        List<CacheLecture> list = CacheLectureDao.getInstance().queryOrderByType("7");

        assertEquals(3, list.size());
        assertEquals("303", list.get(0).getLiveId());
        assertEquals("302", list.get(1).getLiveId());
        assertEquals("301", list.get(2).getLiveId());
    }

    @Test
    public void beingOrWaitingLeavesOutFinishedAndOtherUsers() {
        // Only user 17's waiting row (312) qualifies: 311 is finished, and 313 belongs to user 18.
        cache("17", "311", CacheLecture.TYPE_CACHE_FINISH);
        cache("17", "312", CacheLecture.TYPE_CACHE_WAIT);
        cache("18", "313", CacheLecture.TYPE_CACHE_BEING);

        List<CacheLecture> list = CacheLectureDao.getInstance().queryByTypeBeingOrWait("17");

        assertEquals(1, list.size());
        assertEquals("312", list.get(0).getLiveId());
    }

    @Test
    public void deletingALiveOfOneUserKeepsTheOtherUsersCopy() {
        // The same live id 321 is cached for two users.
        cache("27", "321", CacheLecture.TYPE_CACHE_FINISH);
        cache("28", "321", CacheLecture.TYPE_CACHE_FINISH);

        // The delete is keyed by user and live id, so only user 27's row goes; queryOnlyByLiveId
        // filters by live id alone and still finds user 28's.
        CacheLectureDao.getInstance().deleteByLiveId("27", "321");

        assertTrue(CacheLectureDao.getInstance().queryByLiveId("27", "321").isEmpty());
        assertEquals(1, CacheLectureDao.getInstance().queryOnlyByLiveId("321").size());
    }

    @Test
    public void loggedInUserIsStoredAndOneColumnUpdated() {
        User user = new User();
        user.setUserId("1001");
        user.setNickName("小明");
        user.setJobnumber("A-1");
        // A second user shows that the updates touch only the user id they are given.
        User other = new User();
        other.setUserId("1002");
        other.setNickName("小红");
        assertTrue(UserDao.getInstance().saveUserLogin(user));
        assertTrue(UserDao.getInstance().saveUserLogin(other));

        UserDao.getInstance().updateNickName("1001", "大明");
        // The seniority goes in as the string "3" and is read back as the int 3.
        UserDao.getInstance().updateSeniority("1001", "3");

        User stored = UserDao.getInstance().getUserByUserId("1001");
        assertEquals("大明", stored.getNickName());
        assertEquals(3, stored.getSeniority());
        // The job number is written by neither update, so each update changes just its own column.
        assertEquals("A-1", stored.getJobnumber());
        assertEquals("小红", UserDao.getInstance().getUserByUserId("1002").getNickName());
        // An unknown user id gives null rather than an exception.
        assertNull(UserDao.getInstance().getUserByUserId("9999"));
    }

    @Test
    public void learningProgressIsKeptPerUserUntilDeleted() {
        // A progress row holds a watched fragment as text plus the latest point; it is saved, read
        // back by user id, then deleted using the bean the query returned.
        UserEventState state = new UserEventState();
        state.setUserId("1001");
        state.setLiveId("301");
        state.setLearningFragment("0-120");
        state.setLatestPoint(120);
        UserEventDao.getInstance().save(state);

        List<UserEventState> states = UserEventDao.getInstance().queryByUserId("1001");
        assertEquals(1, states.size());
        assertEquals("0-120", states.get(0).getLearningFragment());
        assertEquals(120, states.get(0).getLatestPoint());

        UserEventDao.getInstance().delete(states.get(0));
        assertTrue(UserEventDao.getInstance().queryByUserId("1001").isEmpty());
    }
}
