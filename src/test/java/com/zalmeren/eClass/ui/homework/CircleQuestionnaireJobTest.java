/*
 * Opens a circle's questionnaire list against a routed test table and checks two things. First,
 * only that circle's rows are shown, and a tapped row opens the exam pages with the right query.
 * Second, a refresh pulled while the next page is still loading ends on page 1 alone. Setup logs
 * in and points the exam pages at baseUrl plus exam/ before any screen is launched.
 */
package com.zalmeren.eClass.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Answering a questionnaire: the circle's questionnaires, as the circle page opens them, then one in the exam pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleQuestionnaireJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "李同学");
        // The exam pages' base address is written to preferences and the config is then rebuilt
        // from them. That rebuild is why the URLs asserted below start with baseUrl plus exam/.
        app.getSharedPreferences("app_config", 0).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        com.zalmeren.eClass.MyApplication.getInstance().setConfig(com.zalmeren.eClass.AppConfig.initConfig(app, null));
        // Listing ignores credentials, paging and appId, so rows are chosen by the parameters
        // left. The table holds one row for circle 5 and one for circle 6.
        route("live/getCircleNaireList", "{\"table\":\"naires\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"appId\"]}");
        table("naires", "[{\"circleId\":5,\"paperId\":61,\"examId\":71,\"examName\":\"课堂满意度调查\",\"checkFlag\":1},"
                + "{\"circleId\":6,\"paperId\":62,\"examId\":72,\"examName\":\"别的圈子的问卷\"}]");
    }

    @Test
    public void opensOneQuestionnaireOfTheCircle() throws Exception {
        final CircleQuestionnaireActivity a = launch(CircleQuestionnaireActivity.class, new Intent().putExtra("circleId", "5"));
        idleUntil(() -> shown(a).contains("课堂满意度调查"));
        // The second row belongs to circle 6, so it must not appear when the list is opened for
        // circle 5.
        assertTrue(!shown(a).contains("别的圈子的问卷"));
        snapshot(a, "circle-questionnaire");
        ((ListView) a.findViewById(R.id.xlv_naire_list)).performItemClick(null, 1, 0);
        // Position 1 is the first row, so the page opened carries its examId 71, paperId 61 and
        // checkFlag 1, plus the user's token, with the circle id at the end.
        Activity one = startNext(a);
        String url = shadowOf(MyHomeworkJobTest.webView(one.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/naireStartPage?examId=71&access_token=token-1001&paperId=61&device=Android&checkFlag=1"));
        assertTrue(url, url.endsWith("&circleId=5"));
    }

    @Test
    public void aRefreshWhileMoreIsLoadingShowsTheFirstPageAgain() throws Exception {
        // Here index is no longer ignored, so index 1 answers with the first row and index 2 with
        // the second.
        route("live/getCircleNaireList", "{\"table\":\"naires\",\"op\":\"list\",\"ignore\":[\"access_token\",\"rows\",\"appId\"]}");
        table("naires", "[{\"circleId\":5,\"index\":1,\"paperId\":61,\"examId\":71,\"examName\":\"课堂满意度调查\"},"
                + "{\"circleId\":5,\"index\":2,\"paperId\":62,\"examId\":72,\"examName\":\"期末教学评价\"}]");
        final CircleQuestionnaireActivity a = launch(CircleQuestionnaireActivity.class, new Intent().putExtra("circleId", "5"));
        idleUntil(() -> shown(a).contains("课堂满意度调查"));
        idleUntilAnswered();
        // the user pulls up for more, then pulls down to refresh before page 2 has answered
        a.onLoadMore();
        a.onRefresh();
        // Two rounds of idling and waiting give both the late page-2 answer and the refresh's
        // answer time to arrive before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntilAnswered();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntilAnswered();
        // The refresh's page-1 request is the last one sent, and the list keeps only page 1's row,
        // so the late page-2 answer was not appended.
        assertEquals("1", lastRequest("live/getCircleNaireList").getJSONObject("params").getString("index"));
        ListView list = a.findViewById(R.id.xlv_naire_list);
        assertTrue(rows(list), rows(list).contains("课堂满意度调查"));
        assertTrue(rows(list), !rows(list).contains("期末教学评价"));
    }
}
