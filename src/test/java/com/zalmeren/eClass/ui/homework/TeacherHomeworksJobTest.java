/*
 * Drives the teacher's homework and questionnaire screens against routed test tables. It covers
 * grading a student's subjective answers and sending the scores, paging the submissions, refusing
 * a partly scored paper, and showing a marked paper's scores. It also covers a push reported read
 * on leaving the list, and the questionnaire statistics and share pages. Setup logs in, points the
 * exam pages at baseUrl plus exam/, and registers a route and a table for each server call the
 * screens make. The helper score works the score wheel the way a tap would, and lists finds the
 * visible lists so the right one can be picked by its text.
 */
package com.zalmeren.eClass.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.wheelview.WheelView;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's homework and questionnaires, as the "me" page opens them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeacherHomeworksJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        app.getSharedPreferences("app_config", 0).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        com.zalmeren.eClass.MyApplication.getInstance().setConfig(com.zalmeren.eClass.AppConfig.initConfig(app, null));
        // The homework list holds two rows: 41 has subjective answers (haveSub true), and 45 does
        // not.
        route("exam/getHomeworkList", "{\"table\":\"thw\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("thw", "[{\"examId\":41,\"examName\":\"函数练习一\",\"submitNum\":2,\"correctNum\":0,\"haveSub\":true},"
                + "{\"examId\":45,\"examName\":\"选择题小测\",\"submitNum\":3,\"correctNum\":3,\"haveSub\":false}]");
        // The submission list ignores grade and paging and answers with the one row for the
        // homework. That row has one corrected submission and one uncorrected submission, submitId
        // 501.
        route("exam/getOneHomeworkSubmitList", "{\"table\":\"submits\",\"op\":\"one\",\"ignore\":[\"access_token\",\"grade\",\"index\",\"rows\"]}");
        table("submits", "[{\"examId\":41,\"correctNum\":1,\"correctList\":[{\"userName\":\"张三\",\"score\":90}],"
                + "\"unCorrectNum\":1,\"unCorrectList\":[{\"submitId\":501,\"userId\":2001,\"userName\":\"李四\",\"objScore\":40}]}]");
        // Papers are chosen by submitId, with examId ignored. Paper 501 has two questions worth 10
        // each and no scores yet.
        route("exam/getOneHomeworkDetail", "{\"table\":\"papers\",\"op\":\"one\",\"ignore\":[\"access_token\",\"examId\"]}");
        table("papers", "[{\"submitId\":501,\"itemList\":[{\"itemId\":1,\"itemIndex\":1,\"itemScore\":10,\"itemTitle\":\"作图\",\"myAnswer\":\"略\"},"
                + "{\"itemId\":2,\"itemIndex\":2,\"itemScore\":10,\"itemTitle\":\"证明\",\"myAnswer\":\"略\"}]}]");
        // Corrections are inserted keyed by submitId, and the test reads the sent parameters back.
        route("exam/correctOneHomework", "{\"table\":\"corrections\",\"op\":\"insert\",\"ignore\":[\"access_token\"],\"data\":\"submitId\"}");
        // The questionnaire list holds one paper, 61, which is read by the statistics and share
        // steps below.
        route("live/getNaireList", "{\"table\":\"naires\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"appId\"]}");
        table("naires", "[{\"paperId\":61,\"paperName\":\"课堂满意度调查\",\"examIds\":\"71,72\",\"runState\":1,\"submitNum\":5}]");
    }

    /** Homework with subjective answers → its submissions → one student's paper, scored and sent. */
    @Test
    public void gradesOneSubmission() throws Exception {
        final TeacherHomeworksActivity a = launch(TeacherHomeworksActivity.class, null);
        idleUntil(() -> shown(a).contains("函数练习一"));
        snapshot(a, "teacher-homeworks");
        ListView homework = a.findViewById(R.id.lv_homework);
        // Position 1 is examId 45, which has haveSub false, so it only raises a toast and opens
        // nothing.
        homework.performItemClick(null, 1, 0);
        assertEquals("该作业无主观题，无需批改", ShadowToast.getTextOfLatestToast());
        // Position 0 is examId 41: this list has no extra item before its first row.
        homework.performItemClick(null, 0, 0);
        final Activity submitted = startNext(a);
        idleUntil(() -> shown(submitted).contains("李四"));
        // The uncorrected count shown comes from unCorrectNum.
        assertTrue(shown(submitted).contains("未批改(1)"));
        snapshot(submitted, "submitted-homework");
        ListView unmarked = null;
        // The screen holds more than one list. The one showing the uncorrected student's name is
        // kept, and if several match, the last one wins.
        for (ListView l : lists(submitted.getWindow().getDecorView(), new java.util.ArrayList<ListView>())) {
            if (texts(l).contains("李四")) unmarked = l;
        }
        // Position 1 of this list is its first submission, submitId 501, as the sent request
        // confirms below.
        unmarked.performItemClick(null, 1, 0);
        final Activity correct = startNext(submitted);
        // The score view is given a tag once the paper has loaded, so the wait ends when the
        // questions are ready to be scored.
        idleUntil(() -> ((android.widget.TextView) correct.findViewById(R.id.item_score_tv)).getTag() != null);
        snapshot(correct, "correct-homework");

        // The first question gets 8 with a remark, next_btn moves to the second question, and that
        // one gets 6 with no remark.
        score(correct, 8, "步骤完整");
        correct.findViewById(R.id.next_btn).performClick();
        score(correct, 6, "");
        // Submitting first asks for confirmation, and only the dialog's confirm button sends the
        // scores.
        correct.findViewById(R.id.btn_actionbar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        // goalList arrives as a JSON string inside the parameters and is parsed here; its entries
        // follow the order of the questions.
        JSONArray goals = JSONArray.parseArray(sent("exam/correctOneHomework").getString("goalList"));
        assertEquals("501", lastRequest("exam/correctOneHomework").getJSONObject("params").getString("submitId"));
        assertEquals(8, goals.getJSONObject(0).getIntValue("goalScore"));
        assertEquals("步骤完整", goals.getJSONObject(0).getString("remark"));
        assertEquals(6, goals.getJSONObject(1).getIntValue("goalScore"));
        idleUntil(() -> a.getString(R.string.correct_result_submit_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A refresh pulled while more submissions are loading shows page 1 again. */
    @Test
    public void aRefreshWhileMoreIsLoadingShowsTheFirstPageAgain() throws Exception {
        // Here index is no longer ignored, so page 1 holds one uncorrected submission and page 2
        // another.
        route("exam/getOneHomeworkSubmitList", "{\"table\":\"submits\",\"op\":\"one\",\"ignore\":[\"access_token\",\"grade\",\"rows\"]}");
        table("submits", "[{\"examId\":41,\"index\":1,\"unCorrectNum\":1,\"unCorrectList\":[{\"submitId\":501,\"userId\":2001,\"userName\":\"李四\",\"objScore\":40}]},"
                + "{\"examId\":41,\"index\":2,\"unCorrectNum\":1,\"unCorrectList\":[{\"submitId\":502,\"userId\":2002,\"userName\":\"王五\",\"objScore\":30}]}]");
        final Activity submitted = launch(SubmittedHomeworkActivity.class, new android.content.Intent()
                .putExtra("homeworkId", 41).putExtra("homeworkName", "函数练习一"));
        idleUntil(() -> shown(submitted).contains("李四"));
        idleUntilAnswered();
        // The unmarked fragment sits in a private field and is read by reflection, so its paging
        // callbacks can be called directly.
        java.lang.reflect.Field field = SubmittedHomeworkActivity.class.getDeclaredField("mUnmarkedHomeworkFragment");
        field.setAccessible(true);
        SubmittedHomeworkFragment unmarked = (SubmittedHomeworkFragment) field.get(submitted);
        // more is pulled up, then a refresh pulled down before page 2 has answered
        unmarked.onLoadMore();
        unmarked.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idleUntilAnswered();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idleUntilAnswered();
        // The last request asked for page 1, and only page 1's student remains on screen, so the
        // late page-2 answer was dropped.
        assertEquals("1", lastRequest("exam/getOneHomeworkSubmitList").getJSONObject("params").getString("index"));
        assertTrue(shown(submitted), shown(submitted).contains("李四"));
        assertTrue(shown(submitted), !shown(submitted).contains("王五"));
    }

    /** A paper with an unscored question is not sent. */
    @Test
    public void refusesUnscoredQuestions() throws Exception {
        final Activity correct = launch(CorrectHomeworkActivity.class, new android.content.Intent().putExtra("submitId", 501)
                .putExtra("homeworkId", 41).putExtra("marked", false).putExtra("homeworkName", "函数练习一").putExtra("submitUserName", "李四"));
        idleUntil(() -> ((android.widget.TextView) correct.findViewById(R.id.item_score_tv)).getTag() != null);
        // Only the first of the paper's two questions is scored.
        score(correct, 8, "");
        correct.findViewById(R.id.btn_actionbar_right).performClick();
        // The dialog says a question is still unscored, and no correction reaches the server.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有题目未批改,请批改后再提交！"));
        assertEquals(null, lastRequest("exam/correctOneHomework"));
    }

    /** A marked paper shows each question's score as the server gives it. */
    @Test
    public void aMarkedPaperShowsItsScores() throws Exception {
        // Replaces the papers table with one already marked question, submitId 502, that carries a
        // myScore of 8.
        table("papers", "[{\"submitId\":502,\"itemList\":[{\"itemId\":1,\"itemIndex\":1,\"itemScore\":10,\"itemTitle\":\"作图\",\"myAnswer\":\"略\",\"myScore\":8,\"remark\":\"步骤完整\"}]}]");
        final Activity correct = launch(CorrectHomeworkActivity.class, new android.content.Intent().putExtra("submitId", 502)
                .putExtra("homeworkId", 41).putExtra("marked", true).putExtra("homeworkName", "函数练习一").putExtra("submitUserName", "张三"));
        idleUntil(() -> ((android.widget.TextView) correct.findViewById(R.id.item_score_tv)).getTag() != null);
        assertEquals("8", ((android.widget.TextView) correct.findViewById(R.id.item_score_tv)).getText().toString());
    }

    /** Leaving the list reports read the one homework push that matches no homework listed. */
    @Test
    public void leavingReportsAnUnmatchedPushRead() throws Exception {
        // A stored push for examId 99, which matches neither listed homework (41 or 45).
        com.zalmeren.eClass.bean.PushMessage push = new com.zalmeren.eClass.bean.PushMessage();
        push.setMessageId(7);
        push.setType(1041);
        push.setUserId("1001");
        push.setxId(99);
        push.setDeadTime(1800000000000L);
        push.setContent("{\"examId\":99}");
        com.zalmeren.eClass.db.dao.PushMessageDao.getInstance().dao.createOrUpdate(push);
        route("message/readMessage", "{\"table\":\"readMessages\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        // The activity is built through a controller rather than launch, so it can be taken
        // through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<TeacherHomeworksActivity> list = org.robolectric.Robolectric
                .buildActivity(TeacherHomeworksActivity.class, new android.content.Intent(app, TeacherHomeworksActivity.class)).setup();
        idleUntil(() -> shown(list.get()).contains("函数练习一"));
        list.pause().stop().destroy();
        // Only message 7 is reported, as the id list sent when the activity is destroyed.
        assertEquals("7", sent("message/readMessage").getString("messageIdList"));
    }

    /** The questionnaire tab: the list, the statistics page and the share link. */
    @Test
    public void questionnairesShowStatisticsAndShare() throws Exception {
        final TeacherHomeworksActivity a = launch(TeacherHomeworksActivity.class, null);
        a.findViewById(R.id.tv_questionnaire).performClick();
        idleUntil(() -> shown(a).contains("课堂满意度调查"));
        // After switching away and back, a single list request in total shows the questionnaires
        // were not loaded a second time.
        a.findViewById(R.id.tv_homework).performClick();
        a.findViewById(R.id.tv_questionnaire).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int loads = 0;
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if ("live/getNaireList".equals(r.getString("path"))) loads++;
        assertEquals(1, loads);

        // Row 0's statistics page carries that row's paperId, 61.
        a.onStatistical(0);
        Activity stats = startNext(a);
        String url = shadowOf(MyHomeworkJobTest.webView(stats.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/CheckNaireStatics"));
        assertTrue(url, url.contains("61"));

        // The share page shows, and then copies, the share address built from paperId 61.
        a.onShare(0);
        Activity share = startNext(a);
        snapshot(share, "questionnaire-share");
        assertEquals(baseUrl + "exam/ExamSystem/naireShare?paperId=61", ((EditText) share.findViewById(R.id.et_share_url)).getText().toString());
        share.findViewById(R.id.tv_share_copy).performClick();
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(baseUrl + "exam/ExamSystem/naireShare?paperId=61", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Back on the statistics page that did not load (its page number is not there) leaves it. */
    @Test
    public void backLeavesStatisticsThatDidNotLoad() throws Exception {
        final TeacherHomeworksActivity a = launch(TeacherHomeworksActivity.class, null);
        a.findViewById(R.id.tv_questionnaire).performClick();
        idleUntil(() -> shown(a).contains("课堂满意度调查"));
        a.onStatistical(0);
        Activity stats = startNext(a);
        android.webkit.WebView page = MyHomeworkJobTest.webView(stats.getWindow().getDecorView());
        // Back does not leave at once: it first asks the page for its page number by script.
        stats.onBackPressed();
        assertEquals("javascript:getPage()", shadowOf(page).getLastEvaluatedJavascript());
        // a page that failed to load has no getPage(): the script evaluates to null
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // A null answer makes the screen finish.
        assertTrue(stats.isFinishing());
    }

    /** Opens the score wheel, turns it to the score and taps it; writes the remark. */
    private static void score(Activity correct, int value, String remark) {
        // Tapping the score row opens the wheel, and idling lets it show before it is looked up.
        correct.findViewById(R.id.rl_item_score).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WheelView wheel = correct.findViewById(R.id.wheelview_score_items);
        // Setting the item alone does not choose the score. A down and an up at the same point, 50
        // ms apart, form the tap that commits it, and the score text checked next confirms that.
        wheel.setCurrentItem(value);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(String.valueOf(value), ((android.widget.TextView) correct.findViewById(R.id.item_score_tv)).getText().toString());
        ((EditText) correct.findViewById(R.id.et_item_comment)).setText(remark);
    }

    /**
     * Collects, depth first, each ListView that is currently shown into out and returns out.
     * Because a ListView is also a ViewGroup, its rows are searched too.
     */
    private static java.util.List<ListView> lists(View v, java.util.List<ListView> out) {
        if (v instanceof ListView && v.isShown()) out.add((ListView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) lists(((android.view.ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
