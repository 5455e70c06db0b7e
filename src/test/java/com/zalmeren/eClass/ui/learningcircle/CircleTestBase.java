package com.zalmeren.eClass.ui.learningcircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Data of the circle job tests: a logged-in user (10001) and circle 101 that the user joined,
 * with one lecture, topic, exam, exam pool, questionnaire and coupon, served by the stub server.
 */
public abstract class CircleTestBase extends AppTest {
    protected static final String USER = "10001";

    /** A route that answers the records of TABLE that match the request. */
    protected void listRoute(String path, String table) throws IOException {
        route(path, "{\"table\":\"" + table + "\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
    }

    /** A route that answers the first record of TABLE that matches the request. */
    protected void oneRoute(String path, String table) throws IOException {
        route(path, "{\"table\":\"" + table + "\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
    }

    /** A route that answers DATA whatever is asked. */
    protected void fixed(String path, String data) throws IOException {
        String table = "fixed_" + path.replace('/', '_');
        route(path, "{\"table\":\"" + table + "\",\"op\":\"one\",\"data\":\"v\",\"ignore\":[\"access_token\"]}");
        table(table, "[{\"v\":" + data + "}]");
    }

    /** The joined circle 101 with what its home shows. */
    protected void joinedCircle() throws IOException {
        loginAs(USER, "13800138000", "林晓雨");
        oneRoute("circle/getOneCircle", "circles");
        table("circles", "[" + circle(101, "数字素养学习圈", 1) + "]");
        oneRoute("lecture/getCircleLecture", "circleLectures");
        table("circleLectures", "[{\"circleId\":101,\"lectureList\":[{\"id\":501,\"name\":\"信息检索入门\",\"circleId\":101,"
                + "\"username\":\"王老师\",\"state\":2,\"starttime\":1765000000000,\"userId\":20001}]}]");
        listRoute("theme/getThemeList", "topics");
        table("topics", "[{\"id\":601,\"title\":\"数据思维专题\",\"circleId\":101,\"lectureNum\":3,\"coverImg\":\"\"}]");
        listRoute("circle/getCircleExam", "exams");
        table("exams", "[{\"examId\":701,\"circleId\":101,\"examName\":\"期中测验\",\"submitFlag\":0,\"outtimeFlag\":0,"
                + "\"startTime\":1765000000000,\"endTime\":4102444800000,\"examDuration\":3725}]");
        listRoute("examPool/selectCieclePaper", "examPools");
        table("examPools", "[{\"examId\":801,\"circleId\":101,\"paperId\":802,\"examName\":\"综合题库\",\"state\":3,\"endTime\":4102444800000}]");
        listRoute("live/getCircleNaireList", "naires");
        table("naires", "[{\"examId\":901,\"circleId\":101,\"paperId\":902,\"examName\":\"学习需求问卷\",\"infoEx\":false,"
                + "\"submitFlag\":0,\"endTime\":4102444800000}]");
        listRoute("circleSale/listCircleCoupon", "coupons");
        table("coupons", "[{\"couponId\":\"c1\",\"circleId\":101,\"templetName\":\"新人优惠券\",\"discount\":20}]");
    }

    /** An unread push of circle 101 (its type 1004) stored as message 7, with message/readMessage routed to record the reports. */
    protected void unreadPushOfTheCircle() throws Exception {
        route("message/readMessage", "{\"table\":\"readMessages\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        com.zalmeren.eClass.bean.PushMessage push = new com.zalmeren.eClass.bean.PushMessage();
        push.setMessageId(7);
        push.setType(1004);
        push.setUserId(USER);
        push.setContent("{\"101\":\"数字素养学习圈\"}");
        com.zalmeren.eClass.db.dao.PushMessageDao.getInstance().dao.createOrUpdate(push);
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    protected static String dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        return String.join("\n", texts(d.getWindow().getDecorView()));
    }

    /** The texts of a list's footer (the last view of its adapter), e.g. a load-more hint. */
    protected static String footer(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return String.join("\n", texts(adapter.getView(adapter.getCount() - 1, null, list)));
    }

    /** The text of the last toast, or null. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen that ACTIVITY started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Stores the logged-in user's profile fields as the profile screens leave them. */
    protected void profile(String studyNum, String name, String organization, String office, String job) {
        User user = UserDao.getInstance().getUserByUserId(USER);
        user.setStudyNum(studyNum);
        user.setName(name);
        user.setOrganization(organization);
        user.setOffice(office);
        user.setJob(job);
        UserDao.getInstance().saveUserLogin(user);
    }

    /** A circle record: EXIT_FLAG 1 joined, 2 invited, other not joined. */
    protected static String circle(int id, String name, int exitFlag) {
        return circle(id, name, exitFlag, "");
    }

    /** A circle record with EXTRA fields (",\"infoEx\":1"...). */
    protected static String circle(int id, String name, int exitFlag, String extra) {
        return "{\"circleId\":" + id + ",\"name\":\"" + name + "\",\"introduce\":\"<p>圈子简介</p>\",\"membernum\":12,"
                + "\"lecturenum\":5,\"exitFlag\":" + exitFlag + ",\"userId\":20001,\"username\":\"王老师\",\"isInvalid\":true,"
                + "\"requestReason\":true,\"canInvite\":true,\"adminList\":[{\"userId\":20001,\"username\":\"王老师\"}]" + extra + "}";
    }
}
