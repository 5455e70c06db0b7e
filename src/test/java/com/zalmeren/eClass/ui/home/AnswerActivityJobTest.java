/*
 * Checks the graded-answer screen for one exam. homeworks() logs in and serves the
 * live/getOneHomework table, and each test launches the screen with an exam name and id. The
 * assertions read the HTML last loaded into the screen's WebViews through html(). The exam id
 * picks the table row, so one table can hold a passing exam, a failed one and one without items.
 * The tests cover the score header, per-item answers and remarks, a swipe to the next item, the
 * failed colour, the empty-exam toast, and how paragraph tags in titles and options are rewritten.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.GridView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Graded answers of an exam, as the exam page opens it (examName, examId). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnswerActivityJobTest extends AppTest {

    @Test
    public void showsTheScoreAndEachGradedItem() throws Exception {
        // Exam 77 scores 80 against a pass line of 60, so the header reads 通过. Item 1 is a type 1
        // item answered correctly. Item 2 is a type 5 short answer left blank, with 30 points and
        // a remark.
        homeworks("[{\"examId\":77,\"score\":80,\"passLine\":60,\"totalScore\":100,\"correctCount\":1,\"errorCount\":1,"
                + "\"rights\":\"1\",\"showAnalysis\":1,\"items\":["
                + "{\"itemId\":1,\"itemType\":\"1\",\"itemTitle\":\"<p>高血压的诊断标准是？</p>\",\"itemScore\":50,\"myAnswer\":\"A\","
                + "\"correctList\":\"A\",\"analysis\":\"见指南\",\"options\":[{\"optionId\":\"A\",\"content\":\"140/90\"},{\"optionId\":\"B\",\"content\":\"120/80\"}]},"
                + "{\"itemId\":2,\"itemType\":\"5\",\"itemTitle\":\"简述护理要点\",\"itemScore\":50,\"myAnswer\":\"\",\"myScore\":30,\"remark\":\"不完整\"}]}]");
        final AnswerActivity activity = launch(AnswerActivity.class, new Intent().putExtra("examName", "期中考试").putExtra("examId", 77));
        assertEquals("77", sent("live/getOneHomework").getString("examId"));
        // The score is shown as a decimal, so 80 appears as 得分：80.0. Waiting for it means the
        // answer has been bound.
        idleUntil(() -> shown(activity).contains("得分：80.0"));
        snapshot(activity, "answer");
        String shown = shown(activity);
        assertTrue(shown, shown.contains("期中考试"));
        assertTrue(shown, shown.contains("通过"));
        assertTrue(shown, shown.contains("答对题数：1"));
        assertTrue(html(activity, R.id.wv_homework_content).contains("高血压的诊断标准是？"));
        // For this type 1 item the correct option is named by its id, A.
        assertTrue(html(activity, R.id.wv_one_answer).contains("答疑:正确选项 A"));
        // The short answer, unanswered, with its score and remark.
        GridView grid = activity.findViewById(R.id.gv_item_number);
        // Grid child 1 is the second item, the short answer.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(html(activity, R.id.wv_homework_content).contains("简述护理要点"));
        assertTrue(html(activity, R.id.wv_one_answer).contains("点评: 不完整"));
        assertTrue(html(activity, R.id.wv_subject_answer).contains("未回答"));
    }

    /** A fast sideways swipe moves on to the next question. */
    @Test
    public void aSidewaysSwipeShowsTheNextQuestion() throws Exception {
        homeworks("[{\"examId\":81,\"score\":100,\"passLine\":60,\"totalScore\":100,\"items\":["
                + "{\"itemId\":1,\"itemType\":\"5\",\"itemTitle\":\"第一题\",\"itemScore\":50,\"myAnswer\":\"\"},"
                + "{\"itemId\":2,\"itemType\":\"5\",\"itemTitle\":\"第二题\",\"itemScore\":50,\"myAnswer\":\"\"}]}]");
        final AnswerActivity activity = launch(AnswerActivity.class, new Intent().putExtra("examName", "小测").putExtra("examId", 81));
        idleUntil(() -> shown(activity).contains("得分：100.0"));
        // The gesture goes down at x 600, moves to 400 and lifts at 200 within 20 ms, all at y
        // 400. That is a fast leftward drag of 400 px.
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 600, 400, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 400, 400, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 200, 400, 0));
        assertTrue(html(activity, R.id.wv_homework_content).contains("第二题"));
    }

    @Test
    public void aFailedScoreShowsRedAndAnExamWithoutItemsSaysSo() throws Exception {
        // Exam 78 scores 40, under its pass line of 60. Exam 79 has no items at all.
        homeworks("[{\"examId\":78,\"score\":40,\"passLine\":60,\"totalScore\":100,\"items\":["
                + "{\"itemId\":1,\"itemType\":\"3\",\"itemTitle\":\"判断\",\"itemScore\":100,\"myAnswer\":\"B\",\"correctList\":\"A\","
                + "\"options\":[{\"optionId\":\"A\",\"content\":\"对\"},{\"optionId\":\"B\",\"content\":\"错\"}]}]},{\"examId\":79}]");
        final AnswerActivity failed = launch(AnswerActivity.class, new Intent().putExtra("examName", "补考").putExtra("examId", 78));
        idleUntil(() -> shown(failed).contains("不通过"));
        // A failed score paints the result bar with the red colour resource.
        assertEquals(failed.getResources().getColor(R.color.red),
                ((ColorDrawable) failed.findViewById(R.id.ll_homework_result).getBackground()).getColor());
        // For this type 3 item the correct option is given by its content, 对, not by its id A as
        // in the first test.
        assertTrue(html(failed, R.id.wv_one_answer).contains("答疑:正确选项 对"));

        final AnswerActivity empty = launch(AnswerActivity.class, new Intent().putExtra("examName", "空卷").putExtra("examId", 79));
        // For the exam without items, the only sign checked is the no_homework_items toast.
        idleUntil(() -> empty.getString(R.string.no_homework_items).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Options of several paragraphs, or of one, keep each paragraph whole and closed once. */
    @Test
    public void optionParagraphsStayWhole() throws Exception {
        // Option A holds two <p> paragraphs and option B holds one.
        homeworks("[{\"examId\":80,\"score\":100,\"passLine\":60,\"totalScore\":100,\"items\":["
                + "{\"itemId\":1,\"itemType\":\"1\",\"itemTitle\":\"正常血压是？\",\"itemScore\":100,\"myAnswer\":\"A\",\"correctList\":\"A\","
                + "\"options\":[{\"optionId\":\"A\",\"content\":\"<p>收缩压120</p><p>舒张压80</p>\"},{\"optionId\":\"B\",\"content\":\"<p>160/100</p>\"}]}]}]");
        final AnswerActivity activity = launch(AnswerActivity.class, new Intent().putExtra("examName", "小测").putExtra("examId", 80));
        idleUntil(() -> ((android.view.ViewGroup) activity.findViewById(R.id.ll_options)).getChildCount() == 2);
        android.view.ViewGroup options = activity.findViewById(R.id.ll_options);
        String a = shadowOf((WebView) options.getChildAt(0).findViewById(R.id.wv_option_content)).getLastLoadDataWithBaseURL().data;
        String b = shadowOf((WebView) options.getChildAt(1).findViewById(R.id.wv_option_content)).getLastLoadDataWithBaseURL().data;
        // Each <p> becomes a <div>, and the option ends with a single </span>, in both the
        // two-paragraph and the one-paragraph case.
        assertTrue(a, a.contains("<div>收缩压120</div><div>舒张压80</div></span>"));
        assertTrue(b, b.contains("<div>160/100</div></span>"));
    }

    @Test
    public void aTitleOfTwoParagraphsKeepsItsLastClosingTag() throws Exception {
        // Exam id 80 is used again with different rows, since each test sets its own table through
        // homeworks().
        homeworks("[{\"examId\":80,\"score\":100,\"passLine\":60,\"totalScore\":100,\"items\":["
                + "{\"itemId\":1,\"itemType\":\"5\",\"itemTitle\":\"<p>病例如下。</p><p>请写出护理要点。</p>\",\"itemScore\":100,\"myAnswer\":\"\"}]}]");
        final AnswerActivity activity = launch(AnswerActivity.class, new Intent().putExtra("examName", "病例题").putExtra("examId", 80));
        idleUntil(() -> shown(activity).contains("得分：100.0"));
        String title = html(activity, R.id.wv_homework_content);
        // In titles each <p> becomes a <span>, the last span keeps its closing tag, and the type 5
        // label (简答题) is appended after it.
        assertTrue(title, title.contains("<span>病例如下。</span><span>请写出护理要点。</span>(简答题)"));
    }

    /** The student's session and the graded exams the server holds. */
    private void homeworks(String rows) throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        // examId is the parameter the screen sends, as the first test checks, and it selects the
        // row from this table.
        route("live/getOneHomework", "{\"table\":\"homeworks\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("homeworks", rows);
    }

    private static String html(AnswerActivity activity, int id) {
        WebView wv = activity.findViewById(id);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call. Its data is the
        // HTML the screen built, so these checks read markup, not rendered text.
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }
}
