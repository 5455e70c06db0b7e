/*
 * Exercises ReviewStatusActivity, opened with a lecture detail's extras for lecture 7 and live 70,
 * against a fake states table that has one row per circle. data() backs the state list and the
 * endpoints for withdrawing by circle and deleting by request, and open() launches and waits until
 * the last row shows. The tests check the status texts and the refusal reason, the keys that
 * withdrawing and deleting send and the row changes that follow. They also check the extras handed
 * to PublishDetailActivity for publishing again, and that two quick deletes each remove their own
 * row.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The publication status of a lecture per circle, as the author's lecture detail opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewStatusJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        route("lecture/getLectureStateInCircle", "{\"table\":\"states\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Withdrawing updates a states row found by circleId, and deleting removes one found by
        // requestId.
        route("lecture/deleteLectureRequest", "{\"table\":\"states\",\"op\":\"update\",\"key\":\"circleId\",\"ignore\":[\"access_token\",\"lectureId\"],\"data\":\"requestId\"}");
        route("lecture/deleteLectureRequestById", "{\"table\":\"states\",\"op\":\"delete\",\"key\":\"requestId\",\"ignore\":[\"access_token\"],\"data\":\"deleted\"}");
        // Circle 6 carries the remark shown as the refusal reason, and 5 and 7 are the rows handed
        // on for publishing again.
        table("states", "[{\"lectureId\":7,\"circleId\":5,\"name\":\"数学组\",\"requestId\":51,\"states\":1,\"ispublic\":true,\"searchenable\":true,\"deleted\":1},"
                + "{\"lectureId\":7,\"circleId\":6,\"name\":\"初二(3)班\",\"requestId\":61,\"states\":2,\"remark\":\"封面不清晰\",\"deleted\":1},"
                + "{\"lectureId\":7,\"circleId\":7,\"name\":\"教研室\",\"requestId\":71,\"states\":0,\"deleted\":1}]");
    }

    private ReviewStatusActivity open() {
        // liveId "70" is handed on unchanged when publishing again.
        final ReviewStatusActivity a = launch(ReviewStatusActivity.class, new Intent().putExtra("lectureId", 7)
                .putExtra("coverurl", "").putExtra("lecturename", "一次函数").putExtra("tagname", "初中")
                .putExtra("startTime", 0L).putExtra("endTime", 0L).putExtra("state", 3).putExtra("liveId", "70"));
        // 教研室 is the table's last row, so once its name shows the list has loaded.
        idleUntil(() -> shown(a).contains("教研室"));
        return a;
    }

    /** The states per circle with the refusal's reason; a publication is withdrawn and a refused one deleted. */
    @Test
    public void showsStatesCancelsAndDeletes() throws Exception {
        final ReviewStatusActivity a = open();
        String shown = shown(a);
        assertTrue(shown.contains("已通过"));
        assertTrue(shown.contains("审核中"));
        assertTrue(shown.contains("拒绝理由:封面不清晰"));
        snapshot(a, "review-status");

        View cancel = rowOf(a, "数学组").findViewById(R.id.tv_cancle_publish);
        cancel.performClick();
        // Withdrawing is keyed by circle, so circleId 5 is sent.
        assertEquals("5", sent("lecture/deleteLectureRequest").getString("circleId"));
        idleUntil(() -> shown(a).contains("已撤回"));
        assertEquals(a.getString(R.string.cancle_publish_success), ShadowToast.getTextOfLatestToast());

        rowOf(a, "初二(3)班").findViewById(R.id.tv_delete_publish).performClick();
        // Deleting is keyed by the request, so requestId 61 is sent.
        assertEquals("61", sent("lecture/deleteLectureRequestById").getString("requestId"));
        idleUntil(() -> !shown(a).contains("初二(3)班"));
        assertEquals(a.getString(R.string.delete_one_publish_success), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.lv_img_btn_left).performClick();
        // The default of true makes a missing isDelete extra fail.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isDelete", true));
    }

    /** Publishing again hands on the circles that passed or wait (not the refused one) and the live. */
    @Test
    public void publishAgainHandsOnAppliedCircles() throws Exception {
        ReviewStatusActivity a = open();
        a.findViewById(R.id.rl_check_state).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishDetailActivity.class.getName(), again.getComponent().getClassName());
        ArrayList<Integer> applied = again.getIntegerArrayListExtra("requestCircleList");
        assertEquals(2, applied.size());
        // Only circles 5 and 7 are handed on; the refused circle 6 is left out.
        assertTrue(applied.contains(5) && applied.contains(7));
        assertEquals(2, again.getIntExtra("publishType", 0));
        assertEquals("70", again.getStringExtra("liveId"));
    }

    /** Two refused publications deleted one after the other, before the first answer: both rows go, the passed one stays. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnRows() throws Exception {
        table("states", "[{\"lectureId\":7,\"circleId\":6,\"name\":\"初二(3)班\",\"requestId\":61,\"states\":2,\"remark\":\"封面不清晰\",\"deleted\":1},"
                + "{\"lectureId\":7,\"circleId\":8,\"name\":\"初二(4)班\",\"requestId\":81,\"states\":2,\"remark\":\"标题重复\",\"deleted\":1},"
                + "{\"lectureId\":7,\"circleId\":7,\"name\":\"教研室\",\"requestId\":71,\"states\":1,\"deleted\":1}]");
        final ReviewStatusActivity a = open();
        rowOf(a, "初二(3)班").findViewById(R.id.tv_delete_publish).performClick();
        // Both deletes are tapped before the looper runs either answer.
        rowOf(a, "初二(4)班").findViewById(R.id.tv_delete_publish).performClick();
        idleUntil(() -> !shown(a).contains("初二(3)班") && !shown(a).contains("初二(4)班"));
        idleUntilAnswered();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The untouched 教研室 row is still shown after both answers.
        assertTrue(shown(a).contains("教研室"));
    }

    /** The row view (SlideLayout) that shows the circle's name. */
    private static View rowOf(ReviewStatusActivity a, String name) {
        // Only laid-out children are searched, so the row must be on screen, and the first whose
        // texts contain the name is returned.
        android.widget.ListView list = a.findViewById(R.id.lv_publish_status);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
