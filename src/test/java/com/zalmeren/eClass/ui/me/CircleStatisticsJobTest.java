/*
 * Drives the admin statistics screens against a stub server. Setup serves one admin circle of 40
 * members, one lecture with its attendance and one exam with its papers, stores the update times
 * the lists show, and opens CircleAdminActivity. Each test taps the circle to reach its statistics
 * screen, then taps a count in a row to open the member list behind it. The tests check that each
 * request names the circle, lecture or exam tapped, and that the next screen lists the served
 * member.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Circle statistics: CircleAdminActivity ("统计" of the "me" tab, for an admin), a circle's lectures and exams, and their members. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleStatisticsJobTest extends MeTestBase {
    /**
     * Opened fresh by setup before each test; both tests start from its circle list.
     */
    private CircleAdminActivity admin;

    @Before
    public void data() throws Exception {
        user(1, 1);
        route("circle/getCircleOrOrganizationByAdmin", "{\"table\":\"adminCircles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"userType\"]}");
        table("adminCircles", "[{\"userId\":\"7\",\"id\":5,\"name\":\"化学教研圈\"}]");
        route("user/getCircleMember", "{\"table\":\"memberCounts\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"type\",\"noManager\"]}");
        table("memberCounts", "[{\"circleId\":5,\"total\":40}]");
        route("learningLog/getLectureStatistics", "{\"table\":\"lectureStats\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"noManager\"]}");
        table("lectureStats", "[{\"circleId\":5,\"logList\":[{\"lectureId\":501,\"name\":\"电化学基础\",\"username\":\"王老师\",\"joinTotal\":30,\"pass\":24}]}]");
        route("learningLog/getExamStatisticsDetailInfo", "{\"table\":\"examStats\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"noManager\"]}");
        table("examStats", "[{\"circleId\":5,\"examList\":[{\"examId\":77,\"examName\":\"期中考试\",\"username\":\"王老师\",\"completeNum\":35,\"passedNum\":30,\"totalNum\":40}]}]");
        // The stored value must reappear as "最近更新：2026-12-02 09:15" on the circle list and the
        // absent-member list, so it is put under this exact key before the screen is launched.
        SPUtils.put(" circle_member_update_time", "2026-12-02 09:15");
        admin = launch(CircleAdminActivity.class, null);
    }

    @Test
    public void aCirclesLecturesShowAttendanceAndItsMembers() throws Exception {
        ListView circles = admin.findViewById(R.id.xlv_member_list);
        // The circle query carries user id "7", the same userId as the served circle row.
        assertEquals("7", sent("circle/getCircleOrOrganizationByAdmin").getString("userId"));
        idleUntil(() -> rows(circles).contains("化学教研圈"));
        assertTrue(rows(circles).contains("最近更新：2026-12-02 09:15"));
        snapshot(admin, "circle-admin");
        // Position 1 is the first circle, because the data rows in these lists start at 1, as the
        // getView(1) calls on the lecture and exam lists also show.
        circles.performItemClick(null, 1, 0);
        Activity stats = startNext(admin);
        assertEquals("5", sent("user/getCircleMember").getString("circleId"));
        ListView lectures = stats.findViewById(R.id.xlv_lecture_statustics);
        idleUntil(() -> rows(lectures).contains("电化学基础"));
        snapshot(stats, "circle-statistics");
        String shown = rows(lectures);
        assertTrue(shown, shown.contains("主讲人：王老师"));
        // Worked numbers from the served rows: 24 passes of 40 members gives 60.0%, and 40 members
        // less the 30 who joined gives the 10 shown.
        assertTrue(shown, shown.contains("60.0%"));
        assertTrue(shown, shown.contains("10"));

        // Routed only after the statistics screen has loaded, because the absent list is requested
        // only when tv_no_join_num is tapped.
        route("learningLog/getLectureAbsentIFrameStatistics", "{\"table\":\"absent\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"noManager\"]}");
        table("absent", "[{\"circleId\":5,\"lectureId\":501,\"logList\":[{\"name\":\"赵同学\",\"telephone\":\"13700000001\"}]}]");
        lectures.getAdapter().getView(1, null, lectures).findViewById(R.id.tv_no_join_num).performClick();
        Activity absent = startNext(stats);
        JSONObject asked = sent("learningLog/getLectureAbsentIFrameStatistics");
        assertEquals("501", asked.getString("lectureId"));
        assertEquals("5", asked.getString("circleId"));
        ListView members = absent.findViewById(R.id.xlv_member_list);
        idleUntil(() -> rows(members).contains("赵同学"));
        assertTrue(shown(absent).contains("未参加人员"));
        snapshot(absent, "member-statistics");
        assertTrue(rows(members).contains("最近更新：2026-12-02 09:15"));
    }

    @Test
    public void anExamsMissingPapersListTheirMembers() throws Exception {
        // The exam list shows its own update time from this separate key, so the value is stored
        // before the exam tab is opened.
        SPUtils.put("reviewed_lecture_update_time", "2026-12-02 11:45");
        ListView circles = admin.findViewById(R.id.xlv_member_list);
        idleUntil(() -> rows(circles).contains("化学教研圈"));
        circles.performItemClick(null, 1, 0);
        Activity stats = startNext(admin);
        click(stats, R.id.tv_exam_statustics);
        ListView exams = stats.findViewById(R.id.xlv_exam_statustics);
        idleUntil(() -> rows(exams).contains("期中考试"));
        assertTrue(rows(exams).contains("最近更新：2026-12-02 11:45"));
        route("learningLog/getUncompletedUser", "{\"table\":\"uncompleted\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"noManager\"]}");
        table("uncompleted", "[{\"circleId\":5,\"examId\":77,\"userList\":[{\"username\":\"钱同学\",\"telephone\":\"13700000002\"}]}]");
        // Tapping the unsubmitted-papers count in the first exam row opens the members who have
        // not handed in, requested by examId 77.
        exams.getAdapter().getView(1, null, exams).findViewById(R.id.tv_no_hand_paper_num).performClick();
        Activity missing = startNext(stats);
        assertEquals("77", sent("learningLog/getUncompletedUser").getString("examId"));
        ListView members = missing.findViewById(R.id.xlv_member_list);
        idleUntil(() -> rows(members).contains("钱同学"));
        assertTrue(shown(missing).contains("未交卷人员"));
    }
}
