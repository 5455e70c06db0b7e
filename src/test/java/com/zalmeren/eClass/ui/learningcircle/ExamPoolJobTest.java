/*
 * Drives the circle's exam-pool list and the page for a single pool against the test server's
 * tables, using the helpers of CircleTestBase. openList signs in, stores the test server's "exam/"
 * path as the exam system URL and reloads the app config, then seeds four pools of circle 101 with
 * states 3, 0, 2 and 1. Each test taps rows of that list. Row positions run one ahead of the
 * seeded records: position 1 is the first record, exam 801. The tests check which screen or toast
 * each state gives, and what a refresh during a pending load-more leaves in the list.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Exam pool: a circle's exam pools and one pool's paper or report; an in-page payment stays unpaid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExamPoolJobTest extends CircleTestBase {

    private MoreExamPoolActivity openList() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // commit() writes the preference before the next line reads the config; an asynchronous
        // apply() could leave the old URL in place.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        // The config is installed again so that the exam page URL checked below starts with the
        // test server's base URL.
        MyApplication.getInstance().setConfig(AppConfig.initConfig(app, null));
        listRoute("examPool/selectCieclePaper", "examPools");
        // States as the tests check them: 3 opens the report, 0 opens the paper, 2 gives the
        // "still generating" toast and 1 gives the "no longer valid" toast.
        table("examPools", "["
                + "{\"examId\":801,\"circleId\":101,\"paperId\":802,\"examName\":\"综合题库\",\"state\":3,\"endTime\":4102444800000,\"submitNum\":2},"
                + "{\"examId\":811,\"circleId\":101,\"paperId\":812,\"examName\":\"专项练习\",\"state\":0,\"endTime\":4102444800000},"
                + "{\"examId\":821,\"circleId\":101,\"paperId\":822,\"examName\":\"生成中的题库\",\"state\":2,\"endTime\":4102444800000},"
                + "{\"examId\":831,\"circleId\":101,\"paperId\":832,\"examName\":\"失效的题库\",\"state\":1,\"endTime\":1700000000000}]");
        // the circle's "显示更多考试题库" passes the circle's id as text
        final MoreExamPoolActivity list = launch(MoreExamPoolActivity.class, new Intent().putExtra("circleId", "101"));
        // The id is sent to the server as the text "101", exactly as the intent carried it.
        assertEquals("101", sent("examPool/selectCieclePaper").getString("circleId"));
        // Waiting for the last record's name ensures that all four rows are in the list before any
        // tap.
        idleUntil(() -> shown(list).contains("失效的题库"));
        return list;
    }

    @Test
    public void showsTheReportOrThePaperAndLeavesAPaymentUnpaid() throws Exception {
        MoreExamPoolActivity list = openList();
        snapshot(list, "more-exam-pools");
        ListView pools = list.findViewById(R.id.xlv_more_exam_pool_list);

        // a generated pool: its report
        pools.performItemClick(null, 1, 0);
        // started() returns the intent the list fired for the tap, which is then launched by hand
        // to get the pool's screen.
        Intent open = started(list);
        assertEquals(OneExamPoolActivity.class.getName(), open.getComponent().getClassName());
        OneExamPoolActivity report = launch(OneExamPoolActivity.class, open);
        WebView page = report.findViewById(R.id.wv_exam_pool_content);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the exam system URL plus ExamSystem/evalStartPage, with the pool's examId,
        // the signed-in user's token and its paperId in that order.
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/evalStartPage?examId=801&access_token=token-" + USER + "&paperId=802"));
        // A state-3 pool adds getReport=1 at the end, which switches the page to the report.
        assertTrue(url, url.endsWith("&getReport=1"));
        assertTrue(shown(report), shown(report).contains("综合题库"));

        // an unfinished pool: its paper, with the share button
        pools.performItemClick(null, 2, 0);
        OneExamPoolActivity paper = launch(OneExamPoolActivity.class, started(list));
        page = paper.findViewById(R.id.wv_exam_pool_content);
        url = shadowOf(page).getLastLoadedUrl();
        // Pool 811 has state 0, so its URL carries its own examId but no getReport parameter.
        assertTrue(url, url.contains("examId=811") && !url.contains("getReport"));
        assertEquals(View.VISIBLE, paper.findViewById(R.id.tv_submit_apply).getVisibility());

        // the page's pay link: the Alipay stand-in takes nothing over, the page goes on to it, unpaid
        String pay = "https://mclient.alipay.example/h5Continue.htm?h5_route_token=t1";
        // A true result means the client handled the link itself. The next two lines show that it
        // loaded the link in the same view and started no activity, so no payment goes ahead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pay));
        assertEquals(pay, shadowOf(page).getLastLoadedUrl());
        assertNull(started(paper));
    }

    @Test
    public void refusesAPoolStillGeneratingOrNoLongerValid() throws Exception {
        MoreExamPoolActivity list = openList();
        ListView pools = list.findViewById(R.id.xlv_more_exam_pool_list);
        pools.performItemClick(null, 3, 0);
        assertEquals(list.getString(R.string.waiting_exam_pool), toast());
        pools.performItemClick(null, 4, 0);
        assertEquals(list.getString(R.string.exam_pool_invalid), toast());
        // Neither refused pool may start a screen; only the toasts appear.
        assertNull(started(list));
    }

    @Test
    public void aRefreshDuringALoadMoreShowsTheFirstPageAgain() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // A paged list route: the page number goes in "index" and the page size in "rows", paging
        // starts at 1, and access_token is left out of the matching.
        route("examPool/selectCieclePaper", "{\"table\":\"examPools\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        StringBuilder pools = new StringBuilder("[");
        // Thirteen pools, with examIds 901 to 913 and paperIds 951 to 963, all in state 3 so that
        // every row is a plain report row.
        for (int i = 1; i <= 13; i++) {
            pools.append(i > 1 ? "," : "").append("{\"examId\":").append(900 + i).append(",\"circleId\":101,\"paperId\":")
                    .append(950 + i).append(",\"examName\":\"题库").append(i).append("号\",\"state\":3,\"endTime\":4102444800000}");
        }
        table("examPools", pools.append("]").toString());
        final MoreExamPoolActivity list = launch(MoreExamPoolActivity.class, new Intent().putExtra("circleId", "101"));
        idleUntil(() -> shown(list).contains("题库1号"));
        // The first page and any follow-up requests are answered before the refresh begins.
        idleUntilAnswered();

        // the second page is still on its way when the list is pulled down
        refreshWhileMoreIsHeld(list);
        ListView shown = list.findViewById(R.id.xlv_more_exam_pool_list);
        // After the refresh, the rows must again include the first and the twelfth pool, so the
        // first page is back in place.
        String rows = rows(shown);
        assertTrue(rows, rows.contains("题库1号") && rows.contains("题库12号"));
    }
}
