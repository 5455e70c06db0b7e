/*
 * Tests the learning record screen and the credit screens its rows open. Before each test, user 7
 * is logged in and getMyCircleStudy is set to answer with two circles: a chemistry circle with
 * credits and two unpassed lectures, and a physics circle marked as left. A last-update time is
 * stored in SPUtils, then PersonalCenterActivity is launched and the test waits until the first
 * row is shown. openFromRow taps a credit text in the first circle's row and starts the next
 * screen through startNext. Tests check the request parameters, the list text and snapshots. The
 * date-range tests pick dates in the screen's DatePickerDialog before querying.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The learning record (PersonalCenterActivity, "学习进度" of the "me" tab) and the credit screens each circle's row opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterJobTest extends MeTestBase {
    private PersonalCenterActivity center;
    private ListView records;

    @Before
    public void data() throws Exception {
        user(0, 0);
        route("circle/getMyCircleStudy", "{\"table\":\"studies\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // Only the first circle has creditData; the second has leave "1" and is later expected on
        // the screen for circles that were left.
        table("studies", "[{\"circleId\":5,\"circleName\":\"化学教研圈\",\"lectureUnpass\":2,\"leave\":\"0\","
                + "\"creditData\":{\"totalLectureCredit\":3.5,\"totalLectureHours\":6,\"teachCredit\":2,\"totalSignCredit\":1,\"totalSignHours\":2}},"
                + "{\"circleId\":9,\"circleName\":\"已退出的物理圈\",\"lectureUnpass\":0,\"leave\":\"1\"}]");
        // Every "最近更新" line asserted below, on this screen and on the credit screens, shows this
        // stored value.
        SPUtils.put("my_lecture_update_time", "2026-12-01 08:30");
        center = launch(PersonalCenterActivity.class, null);
        records = center.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(records).contains("化学教研圈"));
    }

    /** Taps a credit line of the first circle's row and starts the screen it opens. */
    private Activity openFromRow(int id) {
        // Position 1 is used as the first circle's row. A fresh view is built from the adapter, so
        // the tap runs whatever listener the adapter binds to that text.
        records.getAdapter().getView(1, null, records).findViewById(id).performClick();
        return startNext(center);
    }

    @Test
    public void showsEachCirclesCreditsAndTheLectureCredits() throws Exception {
        snapshot(center, "personal-center");
        String shown = rows(records);
        // From the stored data, totalLectureCredit 3.5 and totalLectureHours 6 give "讲座学分：3.5
        // 学时：6", and lectureUnpass 2 gives "未通过讲座：2个".
        assertTrue(shown, shown.contains("讲座学分：3.5  学时：6"));
        assertTrue(shown, shown.contains("未通过讲座：2个"));
        assertTrue(shown, shown.contains("最近更新：2026-12-01 08:30"));
        // The default record is requested without any leave parameter.
        assertNull(sent("circle/getMyCircleStudy").getString("leave"));

        route("credit/getOneUserLectureCredit", "{\"table\":\"lectureCredits\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("lectureCredits", "[{\"circleId\":5,\"userId\":7,\"lectureName\":\"电化学基础\",\"lecturePass\":1,\"classHoursPass\":2,\"classCreditPass\":1.5}]");
        Activity study = openFromRow(R.id.tv_study_lecture_credit);
        JSONObject asked = sent("credit/getOneUserLectureCredit");
        assertEquals("5", asked.getString("circleId"));
        // Both ids come from the tapped row and the logged-in user: circle 5 and user 7.
        assertEquals("7", asked.getString("userId"));
        ListView lectures = study.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(lectures).contains("电化学基础"));
        snapshot(study, "study-credit");
        // lecturePass 1 is shown as "已通过".
        assertTrue(rows(lectures).contains("已通过"));
        assertTrue(rows(lectures).contains("最近更新：2026-12-01 08:30"));
    }

    /** The lecture credits of a circle load their next page from the list's footer. */
    @Test
    public void lectureCreditsLoadTheirNextPage() throws Exception {
        route("credit/getOneUserLectureCredit", "{\"table\":\"lectureCredits\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("lectureCredits", "[{\"circleId\":5,\"userId\":7,\"lectureName\":\"电化学基础\"}]");
        Activity study = openFromRow(R.id.tv_study_lecture_credit);
        ListView lectures = study.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(lectures).contains("电化学基础"));
        // The last adapter position is the footer; tapping it asks for the next page.
        lectures.getAdapter().getView(lectures.getAdapter().getCount() - 1, null, lectures).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // After a second of main-looper time, the newest request carries index "2", the second
        // page.
        idleUntil(() -> "2".equals(lastRequest("credit/getOneUserLectureCredit").getJSONObject("params").getString("index")));
    }

    @Test
    public void teachingAndSignInCreditsOfTheCircle() throws Exception {
        route("credit/getOneUserTeachCredit", "{\"table\":\"teachCredits\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("teachCredits", "[{\"circleId\":5,\"userId\":7,\"name\":\"有机合成讲座\",\"teachCredit\":2}]");
        Activity teach = openFromRow(R.id.tv_study_teach_credit);
        // The teaching-credit request also takes its circleId 5 from the tapped row.
        assertEquals("5", sent("credit/getOneUserTeachCredit").getString("circleId"));
        ListView taught = teach.findViewById(R.id.lv_teach_credit);
        idleUntil(() -> rows(taught).contains("有机合成讲座"));
        snapshot(teach, "teach-credit");

        route("credit/getOneUserSignCredit", "{\"table\":\"signCredits\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("signCredits", "[{\"circleId\":5,\"userId\":7,\"name\":\"三楼报告厅\",\"number\":4,\"checkNumber\":3,\"totalSignCredit\":1,\"totalSignHours\":2}]");
        Activity sign = openFromRow(R.id.tv_study_sign_credit);
        assertEquals("5", sent("credit/getOneUserSignCredit").getString("circleId"));
        ListView signs = sign.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(signs).contains("三楼报告厅"));
        snapshot(sign, "sign-credit");
        assertTrue(rows(signs).contains("最近更新：2026-12-01 08:30"));
    }

    /** The unpassed lectures of a circle; one opens with the circle's id as its screen reads it. */
    @Test
    public void anUnpassedLectureOpensInItsCircle() throws Exception {
        // onlyUnpass is left out of the match here, but its value is asserted as "1" below.
        route("lecture/getLectureListEX", "{\"table\":\"unpassed\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"onlyUnpass\"]}");
        table("unpassed", "[{\"circleId\":5,\"lectureList\":[{\"id\":501,\"liveId\":601,\"name\":\"电化学基础\",\"state\":1,\"userId\":20001}]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\",\"itemType\",\"typeId\"]}");
        table("trades", "[{\"itemId\":\"501\",\"needPay\":false}]");
        Activity unpass = openFromRow(R.id.tv_study_lecture_unpass);
        JSONObject asked = sent("lecture/getLectureListEX");
        assertEquals("1", asked.getString("onlyUnpass"));
        assertEquals("5", asked.getString("circleId"));
        ListView lectures = unpass.findViewById(R.id.lv_favorite_lecture);
        idleUntil(() -> rows(lectures).contains("电化学基础"));
        snapshot(unpass, "unpass-lectures");
        // Item position 1 is taken as the first lecture, as with the circle rows.
        lectures.performItemClick(null, 1, 0);
        assertEquals("501", sent("trade/userIsTrade").getString("itemId"));
        Intent open = started(SelfLearningActivity.class);
        assertEquals(5, open.getIntExtra("circleId", 0));
        // The circle id arrives as an int extra of 5, while liveId 601 arrives as the string
        // "601".
        assertEquals("601", open.getStringExtra("liveId"));
    }

    /** Picks a date in the picker that the date field opens, as a user does, and confirms it. */
    private void pickDate(int field, int year, int month, int day) {
        click(center, field);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2026, 1, 1) is February 1 and the field reads
        // "2026-2-1".
        picker.updateDate(year, month, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !picker.isShowing());
    }

    /** A range from a month's last day into the next month is taken; a query that matches nothing empties the list. */
    @Test
    public void aQueryOverAMonthsEndThatMatchesNothingEmptiesTheList() throws Exception {
        // Month 0 is January, so the range runs from January 31 over the month's end to February
        // 1.
        pickDate(R.id.tv_study_start_time, 2026, 0, 31);
        pickDate(R.id.tv_study_stop_time, 2026, 1, 1);
        assertEquals("2026-2-1", ((android.widget.TextView) center.findViewById(R.id.tv_study_stop_time)).getText().toString());
        // The table is replaced so that its only row's endTime lies outside the picked range; the
        // row is expected to be gone after the query.
        table("studies", "[{\"circleId\":5,\"circleName\":\"化学教研圈\",\"endTime\":\"2026-12-31\"}]");
        click(center, R.id.tv_query_record);
        // The test waits first for the request with the picked end date, then for its answer, so
        // the rows checked below are the new ones.
        idleUntil(() -> "2026-2-1".equals(lastRequest("circle/getMyCircleStudy").getJSONObject("params").getString("endTime")));
        idleUntilAnswered();
        // Dates are sent without zero padding: "2026-1-31", not "2026-01-31".
        assertEquals("2026-1-31", lastRequest("circle/getMyCircleStudy").getJSONObject("params").getString("startTime"));
        assertTrue(rows(records), !rows(records).contains("化学教研圈"));
    }

    @Test
    public void circlesLeftAreListedApartAndAQueryNeedsItsDates() throws Exception {
        click(center, R.id.tv_query_record);
        // With no start date picked, the query only shows a toast.
        assertEquals("请选择开始时间", toast());
        click(center, R.id.rl_check_state);
        Activity left = startNext(center);
        // The screen for circles that were left asks with leave "1" and shows the second stored
        // circle.
        idleUntil(() -> "1".equals(lastRequest("circle/getMyCircleStudy").getJSONObject("params").getString("leave")));
        ListView list = left.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(list).contains("已退出的物理圈"));
        assertTrue(rows(list).contains("最近更新：2026-12-01 08:30"));
        snapshot(left, "exit-circle-personal");
    }
}
