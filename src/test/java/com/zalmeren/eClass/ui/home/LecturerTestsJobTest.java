/*
 * Drives the lecturer's live room through publishing a test and through the network speed test.
 * Each test sets up its endpoint routes and tables before open(), because the screen asks for the
 * live's info and its test list as soon as it opens. The live is then started through
 * startOnceDownloaded, and refusals are read from the latest toast. A refused publish must leave
 * live/publishExam unsent, and an accepted one must be followed by a statistics request, a running
 * countdown and bound option rows.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The lecturer publishes the live's tests, and runs the network speed test before the live. */
public class LecturerTestsJobTest extends LecturerRoomTest {

    /** Picks row I of the test list and taps the publish button. */
    private static void publish(LecturerLiveRoomActivity room, int i) throws Exception {
        // The test list is opened first so that lv_test has its adapter. Row i is then built
        // straight from the adapter with no recycled view, its selector is clicked, and
        // btn_test_break is pressed. The 250 ms run lets the screen handle these taps before the
        // caller reads the toast or the requests.
        room.findViewById(R.id.btn_test).performClick();
        ListView tests = room.findViewById(R.id.lv_test);
        View row = tests.getAdapter().getView(i, null, tests);
        row.findViewById(R.id.lv_test_selected).performClick();
        room.findViewById(R.id.btn_test_break).performClick();
        runFor(250);
    }

    @Test
    public void publishesATestWithItemsOnlyDuringTheLive() throws Exception {
        // These routes must exist before open(), since the room sends live/getLiveExam right after
        // joining.
        route("live/getLiveExam", "{\"table\":\"exams\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("live/publishExam", "{\"table\":\"exams\",\"op\":\"update\",\"key\":\"examId\",\"data\":\"ok\"}");
        // Exam 71 has three items and exam 72 has none. The tests reach them as rows 0 and 1, so
        // they rely on the list keeping this order.
        table("exams", "[{\"liveId\":\"31\",\"examId\":71,\"examName\":\"随堂测验\",\"itemCount\":3,\"examDuration\":60,\"useFlag\":0,\"ok\":1},"
                + "{\"liveId\":\"31\",\"examId\":72,\"examName\":\"空测验\",\"itemCount\":0,\"examDuration\":60,\"useFlag\":0,\"ok\":1}]");
        route("exam/getExamStatisticalInfo", "{\"table\":\"stats\",\"op\":\"one\",\"data\":\"stat\",\"ignore\":[\"access_token\",\"firstFlag\",\"teacherFlag\"]}");
        // Option A's percent of 1 is what the option rows later show as "100.0%".
        table("stats", "[{\"examId\":\"71\",\"liveId\":\"31\",\"stat\":{\"examDuration\":60,\"joinNum\":1,\"submitNum\":1,\"itemList\":[{\"itemTitle\":\"1+1=?\","
                + "\"itemType\":\"1\",\"correctList\":\"A\",\"options\":[{\"optionId\":\"A\",\"content\":\"2\",\"percent\":1},{\"optionId\":\"B\",\"content\":\"3\",\"percent\":0}]}]}}]");
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        sent("live/getLiveExam");
        // the list once its answer is handled (with the others the room asked for at its start, which may toast)
        idleUntilAnswered();
        // The live has not started yet, so even exam 71, which has items, is refused.
        publish(room, 0);
        assertEquals("直播没开始，测验不能发布", ShadowToast.getTextOfLatestToast());

        startOnceDownloaded(room);
        // Once the live has started, row 1 is exam 72 with itemCount 0. It is refused on the
        // screen, before any request is made.
        publish(room, 1);
        assertEquals("测验题目数为0，不能发布!", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("live/publishExam"));

        publish(room, 0);
        JSONObject published = sent("live/publishExam");
        assertEquals("71", published.getString("examId"));
        assertEquals("31", published.getString("liveId"));
        // published: the countdown runs and the statistics of exam 71 are asked for
        JSONObject statistics = sent("exam/getExamStatisticalInfo");
        assertEquals("71", statistics.getString("examId"));
        // teacherFlag "1" marks the lecturer's statistics request. The student's room sends "0"
        // for the same exam.
        assertEquals("1", statistics.getString("teacherFlag"));
        // the test's 60 seconds, then counting down by seconds
        TextView remaining = room.findViewById(R.id.tv_remaining_time);
        assertEquals("00:01:00", remaining.getText().toString());
        runFor(1000);
        // Only the prefix is checked: after one second the clock may read 00:59 or a little less,
        // depending on when its tick fell.
        assertTrue(remaining.getText().toString().startsWith("倒计时：00:5"));
        // the answer's option rows bind
        final ListView options = room.findViewById(R.id.mlv_test_content);
        idleUntil(() -> options.getAdapter().getCount() == 2);
        assertEquals(true, rows(options).contains("100.0%"));
    }

    @Test
    public void theStatisticsOfATestWithAQuestionWithoutOptionsShowTheOthers() throws Exception {
        route("live/getLiveExam", "{\"table\":\"exams\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("live/publishExam", "{\"table\":\"exams\",\"op\":\"update\",\"key\":\"examId\",\"data\":\"ok\"}");
        table("exams", "[{\"liveId\":\"31\",\"examId\":71,\"examName\":\"随堂测验\",\"itemCount\":2,\"examDuration\":60,\"useFlag\":0,\"ok\":1}]");
        route("exam/getExamStatisticalInfo", "{\"table\":\"stats\",\"op\":\"one\",\"data\":\"stat\",\"ignore\":[\"access_token\",\"firstFlag\",\"teacherFlag\"]}");
        // The first item, of type 4, has an empty option list and no correct answer. The two
        // option rows expected below come only from the second item.
        table("stats", "[{\"examId\":\"71\",\"liveId\":\"31\",\"stat\":{\"examDuration\":60,\"joinNum\":1,\"submitNum\":1,\"itemList\":["
                + "{\"itemTitle\":\"简述勾股定理\",\"itemType\":\"4\",\"correctList\":\"\",\"options\":[]},"
                + "{\"itemTitle\":\"1+1=?\",\"itemType\":\"1\",\"correctList\":\"A\",\"options\":[{\"optionId\":\"A\",\"content\":\"2\",\"percent\":1},{\"optionId\":\"B\",\"content\":\"3\",\"percent\":0}]}]}}]");
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        sent("live/getLiveExam");
        idleUntilAnswered();
        startOnceDownloaded(room);
        // itemCount is 2, so this publish passes the item-count check that refused exam 72 above.
        publish(room, 0);
        sent("exam/getExamStatisticalInfo");
        final ListView options = room.findViewById(R.id.mlv_test_content);
        idleUntil(() -> options.getAdapter().getCount() == 2);
        assertEquals(true, rows(options).contains("100.0%"));
    }

    @Test
    public void theSpeedTestShowsTheLastRoundAndIsRefusedDuringTheLive() throws Exception {
        liveInfo(false);
        LecturerLiveRoomActivity room = open();
        // One second of clock lets the room handle its opening answers before the speed button is
        // tapped.
        runFor(1000);
        room.findViewById(R.id.tv_actionbar_speed).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.speed_being), text(dialog, R.id.tv_speed_state));
        // the OK button shows only once the measure is done
        assertEquals(false, dialog.findViewById(R.id.tv_konw).isShown());
        // the push SDK reports two rounds of measures (kbit/s) to the screen's message handler
        room.handleMessage(44, "speed:4000kbps,speed:4800kbps");
        room.handleMessage(44, "speed:3200kbps");
        // Four seconds lets the measure finish, so the state text, the rating and the OK button
        // all switch.
        runFor(4000);
        assertEquals(room.getString(R.string.speed_end), text(dialog, R.id.tv_speed_state));
        assertEquals("当前网速为：400KB/s", text(dialog, R.id.tv_speed_num));
        assertEquals(room.getString(R.string.network_general), text(dialog, R.id.tv_speed_content));
        assertEquals(true, dialog.findViewById(R.id.tv_konw).isShown());

        // Once the live is running, the same button is refused with a toast instead of opening the
        // dialog.
        startOnceDownloaded(room);
        room.findViewById(R.id.tv_actionbar_speed).performClick();
        assertEquals("直播中不可操作", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a text view of the dialog. The id must name a TextView in that dialog, or the cast or
     * the lookup fails.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
