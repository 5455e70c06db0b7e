/*
 * Robolectric tests of a circle's online exams, run against the base class's stub server: each
 * test fills server tables and routes, launches the exam list, an exam's page or its records, and
 * checks the requests sent, the intents started, toasts and the URLs the exam WebView loads.
 * examData logs in, points the exam system at the stub server and serves three exams in three
 * states. It must run before any screen is launched, because the rebuilt app config and the routes
 * have to be in place when the screens start. The exam list's rows are clicked by position, and
 * position 1 is the first exam, as the first test shows.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Online exam: a circle's exam list, one exam's page, and its records. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineExamJobTest extends CircleTestBase {
    /**
     * A start or end time later than the test's clock: it keeps exam 701 open and makes exam 703
     * not yet started, with 703 ending 3600000 ms (one hour) later.
     */
    private static final long FUTURE = 4102444800000L;

    private void examData() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // The exam URL is stored before the config is rebuilt on the next line, and the exam
        // page's URL asserted later starts with this base.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        // Rebuilt from the preferences just written, so the exam screens see the stub server's
        // exam URL.
        MyApplication.getInstance().setConfig(AppConfig.initConfig(app, null));
        listRoute("circle/getCircleExam", "exams");
        // Exam 701 is submitted and graded and still open, 702 has ended with outtimeFlag 1, and
        // 703 starts at FUTURE; in the list they sit at positions 1, 2 and 3.
        table("exams", "["
                + "{\"examId\":701,\"circleId\":101,\"examName\":\"期中测验\",\"submitFlag\":1,\"gradeFlag\":1,\"goal\":88,\"passLine\":60,"
                + "\"submitCount\":1,\"startTime\":1765000000000,\"endTime\":" + FUTURE + ",\"examDuration\":3600},"
                + "{\"examId\":702,\"circleId\":101,\"examName\":\"过期测验\",\"submitFlag\":0,\"outtimeFlag\":1,"
                + "\"startTime\":1700000000000,\"endTime\":1700003600000},"
                + "{\"examId\":703,\"circleId\":101,\"examName\":\"期末考试\",\"submitFlag\":0,\"outtimeFlag\":0,"
                + "\"startTime\":" + FUTURE + ",\"endTime\":" + (FUTURE + 3600000) + "}]");
    }

    @Test
    public void takesAnExamFromTheListAndReadsItsRecords() throws Exception {
        examData();
        // The record's examId is a string, as the record screen sends it (checked below); passline
        // 60 is shown as "60.0分", and itemCount 20 with totalScore 100 as "共20题（满分100分）".
        listRoute("exam/getUserExamPlans", "examRecords");
        table("examRecords", "[{\"examId\":\"701\",\"score\":88,\"passFlag\":true,\"gradeFlag\":1,\"passline\":60,"
                + "\"totalScore\":100,\"itemCount\":20,\"submitTime\":1765022400000}]");

        // the circle's "显示更多考试" opens the list with the circle's id
        final MoreExamActivity list = launch(MoreExamActivity.class, new Intent().putExtra("circleId", 101));
        // The int extra 101 reaches the request as the string "101".
        assertEquals("101", sent("circle/getCircleExam").getString("circleId"));
        // Waiting for the last exam's name makes sure all three rows are in.
        idleUntil(() -> shown(list).contains("期末考试"));
        snapshot(list, "more-exams");
        ((ListView) list.findViewById(R.id.xlv_more_exam_list)).performItemClick(null, 1, 0);
        Intent open = started(list);
        assertEquals(OneExamActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(701, open.getIntExtra("examId", 0));

        // the exam's page: the hint first, the exam loads on "进入考试", and leaving is locked then
        final OneExamActivity exam = launch(OneExamActivity.class, open);
        assertTrue(shown(exam), shown(exam).contains("期中测验"));
        exam.findViewById(R.id.tv_into_exam).performClick();
        // The WebView is the first child of wv_exam_content and is looked up only after "进入考试" has
        // been tapped.
        WebView page = (WebView) ((ViewGroup) exam.findViewById(R.id.wv_exam_content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // examSystemUrl + "ExamSystem/startTest", with the exam id and the logged-in user.
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/startTest?examId=701&userId=" + USER));
        // Back is refused while the exam is open, and the refusal is shown as a toast.
        exam.onBackPressed();
        assertEquals("不能中途退出考试！", toast());

        // its records, from "考试记录"
        exam.findViewById(R.id.tv_check_state).performClick();
        Intent records = started(exam);
        assertEquals(ExamRecordActivity.class.getName(), records.getComponent().getClassName());
        final ExamRecordActivity record = launch(ExamRecordActivity.class, records);
        // The record screen asks for the exam the intent carried, as a string.
        assertEquals("701", sent("exam/getUserExamPlans").getString("examId"));
        idleUntil(() -> shown(record).contains("共20题（满分100分）"));
        // The pass line is shown as a decimal (60 becomes "60.0"), and passFlag true is shown as
        // "通过".
        assertTrue(shown(record), shown(record).contains("考核通过线：60.0分") && shown(record).contains("通过"));
        snapshot(record, "exam-records");
    }

    @Test
    public void refusesAnExamOutOfTimeOrNotStarted() throws Exception {
        examData();
        final MoreExamActivity list = launch(MoreExamActivity.class, new Intent().putExtra("circleId", 101));
        idleUntil(() -> shown(list).contains("期末考试"));
        ListView exams = list.findViewById(R.id.xlv_more_exam_list);
        // Position 2 is exam 702, whose outtimeFlag is 1.
        exams.performItemClick(null, 2, 0);
        assertEquals(list.getString(R.string.exam_outtime), toast());
        // Position 3 is exam 703, which starts at FUTURE.
        exams.performItemClick(null, 3, 0);
        assertEquals(list.getString(R.string.exam_not_start), toast());
        // Neither refused row starts a screen.
        assertNull(started(list));
    }

    @Test
    public void anExamPaymentGoesToTenpayWithItsRefererAndSurvivesAMissingWallet() throws Exception {
        examData();
        // With checkActivities on, starting an intent that no installed app resolves throws
        // ActivityNotFoundException instead of being recorded, so the wallet links below find no
        // app.
        shadowOf((android.app.Application) app).checkActivities(true);
        // Launched straight from extras, without going through the list.
        OneExamActivity exam = launch(OneExamActivity.class, new Intent().putExtra("examId", 701).putExtra("examName", "期中测验"));
        exam.findViewById(R.id.tv_into_exam).performClick();
        WebView page = (WebView) ((ViewGroup) exam.findViewById(R.id.wv_exam_content)).getChildAt(0);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();

        // The pay URL is taken over (true) and reloaded by the page itself, which sends the
        // Referer header checked next.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"));
        assertEquals("http://www.exam-portal.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // no wallet app is installed: the exam stays open
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=wx1"));
        assertTrue(client.shouldOverrideUrlLoading(page, "alipays://platformapi/startApp?appId=20000067"));
        assertTrue(!exam.isFinishing());
    }

    @Test
    public void leavingTheAppBeforeEnteringTheExamTakesNoAllowedLeave() throws Exception {
        examData();
        // A process entry for this app marked IMPORTANCE_CACHED makes the app look as if it is in
        // the background when the activity stops.
        android.app.ActivityManager.RunningAppProcessInfo away = new android.app.ActivityManager.RunningAppProcessInfo();
        away.processName = app.getApplicationInfo().processName;
        away.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(away));
        org.robolectric.android.controller.ActivityController<OneExamActivity> controller = org.robolectric.Robolectric.buildActivity(
                OneExamActivity.class, new Intent(app, OneExamActivity.class).putExtra("examId", 701)
                        .putExtra("examName", "期中测验").putExtra("canBackground", -1)).setup();
        OneExamActivity exam = controller.get();
        // one leave is allowed: the first is taken on the hint screen, the second in the exam
        controller.pause().stop().restart().start().resume();
        exam.findViewById(R.id.tv_into_exam).performClick();
        // The second leave, made after entering the exam.
        controller.pause().stop();
        WebView page = (WebView) ((ViewGroup) exam.findViewById(R.id.wv_exam_content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is still on the exam's start URL after the second leave, so the leave on the
        // hint screen was not counted against the exam.
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/startTest?examId=701"));
    }

    @Test
    public void aRefreshDuringALoadMoreShowsTheFirstPageAgain() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        // The list route pages by the "index" and "rows" parameters, with the first page at index
        // 1; the access token is left out of matching.
        route("circle/getCircleExam", "{\"table\":\"exams\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        StringBuilder exams = new StringBuilder("[");
        // Thirteen open exams, 701 to 713, named 测验1号 to 测验13号.
        for (int i = 1; i <= 13; i++) {
            exams.append(i > 1 ? "," : "").append("{\"examId\":").append(700 + i).append(",\"circleId\":101,\"examName\":\"测验")
                    .append(i).append("号\",\"submitFlag\":0,\"outtimeFlag\":0,\"startTime\":1765000000000,\"endTime\":" + FUTURE + "}");
        }
        table("exams", exams.append("]").toString());
        final MoreExamActivity list = launch(MoreExamActivity.class, new Intent().putExtra("circleId", 101));
        idleUntil(() -> shown(list).contains("测验1号"));
        // Waits until every pending request has been answered, so the first page is fully loaded
        // before the next page is held back.
        idleUntilAnswered();

        // the second page is still on its way when the list is pulled down
        refreshWhileMoreIsHeld(list);
        String rows = rows((ListView) list.findViewById(R.id.xlv_more_exam_list));
        // After the refresh the list shows the first page again; only its 1st and 12th exams are
        // asserted.
        assertTrue(rows, rows.contains("测验1号") && rows.contains("测验12号"));
    }
}
