/*
 * Runs a student's homework list against a routed table of four rows, one per state, and follows
 * each row to what it opens. An open row is first checked with canTakeExam and then opens the exam
 * pages, whose URL carries the student's id and encoded name. An overdue or uncorrected row only
 * raises a toast, and a corrected row opens a result screen at once with its total score. The
 * webView helper finds the page's WebView so its loaded URL and client can be inspected; the other
 * homework tests reuse it.
 */
package com.zalmeren.eClass.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The student's homework, as the "me" page opens it: the list, then one homework in the exam pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyHomeworkJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "李同学");
        app.getSharedPreferences("app_config", 0).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        com.zalmeren.eClass.MyApplication.getInstance().setConfig(com.zalmeren.eClass.AppConfig.initConfig(app, null));
        // Listing ignores paging and omits resultMsg. canTakeExam answers with the single homework
        // row whose examId matches the one sent.
        route("live/getMyHomework", "{\"table\":\"homework\",\"op\":\"list\",\"omit\":[\"resultMsg\"],\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("exam/canTakeExam", "{\"table\":\"homework\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"data\":\"examId\"}");
        // Four rows: open, past its deadline, handed in but not corrected, and corrected with an
        // examScore of 80 and a subScore of 12.
        table("homework", "[{\"examId\":41,\"examName\":\"函数练习一\",\"completeFlag\":0,\"correctFlag\":0,\"outtimeFlag\":0,\"circleName\":\"初二(3)班\"},"
                + "{\"examId\":42,\"examName\":\"过期作业\",\"completeFlag\":0,\"outtimeFlag\":1},"
                + "{\"examId\":43,\"examName\":\"待批改作业\",\"completeFlag\":1,\"correctFlag\":0},"
                + "{\"examId\":44,\"examName\":\"已批改作业\",\"completeFlag\":1,\"correctFlag\":1,\"examScore\":80,\"subScore\":12}]");
    }

    private ListView list(Activity a) {
        return a.findViewById(R.id.lv_homework);
    }

    /** An open homework is checked with the server, then opens in the exam pages with the student's id. */
    @Test
    public void opensAnOpenHomework() throws Exception {
        final MyHomeworkActivity a = launch(MyHomeworkActivity.class, null);
        idleUntil(() -> shown(a).contains("函数练习一"));
        snapshot(a, "my-homework");
        assertRoom(a.findViewById(R.id.btn_actionbar_left));
        // Position 1 is the first homework, examId 41.
        list(a).performItemClick(null, 1, 0);
        assertEquals("41", sent("exam/canTakeExam").getString("examId"));
        // The next screen starts only after canTakeExam has answered, hence the wait.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity one = startNext(a);
        assertEquals(OneHomeworkActivity.class, one.getClass());
        String url = shadowOf(webView(one.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/startHomework?examId=41&userId=1001&appId=1&userName="));
    }

    /** The exam pages get the student's name as one query value, spaces and all. */
    @Test
    public void theNameIsOneValueOfTheHomeworkAddress() throws Exception {
        // Logging in again replaces the student's name with one that contains a space.
        loginAs("1001", "13800138000", "李 同学");
        final MyHomeworkActivity a = launch(MyHomeworkActivity.class, null);
        idleUntil(() -> shown(a).contains("函数练习一"));
        list(a).performItemClick(null, 1, 0);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity one = startNext(a);
        String url = shadowOf(webView(one.getWindow().getDecorView())).getLastLoadedUrl();
        // The encoded name is followed directly by the next parameter, which shows the space did
        // not split the value.
        assertTrue(url, url.contains("&userName=" + android.net.Uri.encode("李 同学") + "&observerFlag=0"));
    }

    /** The exam pages hand over to the test with an empty exam name: the test opens. */
    @Test
    public void aCheckTestLinkWithAnEmptyNameOpensTheTest() throws Exception {
        final MyHomeworkActivity a = launch(MyHomeworkActivity.class, null);
        idleUntil(() -> shown(a).contains("函数练习一"));
        list(a).performItemClick(null, 1, 0);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity one = startNext(a);
        WebView web = webView(one.getWindow().getDecorView());
        // Calls the page's client as if the page had navigated to the check-test address with
        // examName empty and examId 41.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, one.getString(R.string.web_check_test) + "?examName=&examId=41");
        android.content.Intent test = shadowOf(one).getNextStartedActivity();
        assertEquals(com.zalmeren.eClass.ui.home.AnswerActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(41, test.getIntExtra("examId", 0));
    }

    /** Past its deadline, or handed in and not yet corrected, a homework only says so; a corrected one opens at once. */
    @Test
    public void opensByState() throws Exception {
        final MyHomeworkActivity a = launch(MyHomeworkActivity.class, null);
        // Four homework rows make a count of at least five, so the adapter has one extra item at
        // position 0 and row n sits at position n.
        idleUntil(() -> list(a).getAdapter().getCount() >= 5);
        list(a).performItemClick(null, 2, 0);
        assertEquals(a.getString(R.string.homework_outtime), ShadowToast.getTextOfLatestToast());
        list(a).performItemClick(null, 3, 0);
        assertEquals(a.getString(R.string.homework_complete_not_correct), ShadowToast.getTextOfLatestToast());
        // Position 4 is the corrected homework, examId 44, and it starts its screen at once.
        list(a).performItemClick(null, 4, 0);
        android.content.Intent one = shadowOf(a).getNextStartedActivity();
        assertEquals(44, one.getIntExtra("examId", 0));
        // The score handed on is examScore plus subScore: 80 + 12 = 92.
        assertEquals(92.0, one.getDoubleExtra("score", 0), 0.01);
        // No canTakeExam request was recorded, so none of the three rows tapped here checked with
        // the server.
        assertEquals(null, lastRequest("exam/canTakeExam"));
    }

    /**
     * Searches the view tree depth first and returns the first WebView found in child order. It
     * returns null when the subtree holds none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
