/*
 * Drives TopicDetailActivity against the test server that AppTest provides. data() logs a user in
 * and fills route tables for the topic, its per-section lecture ids, its lecture list, a trade
 * check and an exam. Each test opens the screen through open(), waits until the list shows rows,
 * then clicks views or calls a content WebView's link handler. It then checks toasts, the fields
 * of sent requests and the intents that were started. Some tests replace a table or route first,
 * so their data must be in place before open() starts the screen.
 */
package com.zalmeren.eClass.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.home.WxShareWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A topic with its syllabus tree, radar chart, lecture tab and exam links, as a circle's topic list opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        MyApplication.getInstance().getActivityJA().clear();
        // Each route ties an API path to a table and names the request fields to leave out when a
        // row is looked up. Here match pairs the request's themeId with a row's id, so topicId
        // "41" finds the row with id 41.
        route("theme/getOneTheme", "{\"table\":\"themes\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"match\":{\"themeId\":\"id\"}}");
        // The syllabus has three top-level sections, and only the first nests down to a third
        // level. The first section's content holds the exam link that the member test follows.
        table("themes", "[{\"id\":41,\"title\":\"高考数学冲刺\",\"source\":\"files/syllabus.pdf\",\"isTrade\":false,\"contentList\":["
                + "{\"title\":\"第一章 函数\",\"content\":\"<p>函数的概念 <a href='sn://SkipToExam?examId=77'>单元测验</a></p>\",\"expandFlag\":1,"
                + "\"contentList\":[{\"title\":\"1.1 函数的性质\",\"content\":\"<p>性质</p>\",\"expandFlag\":1,"
                + "\"contentList\":[{\"title\":\"单调性的判定\",\"content\":\"<p>判定</p>\",\"expandFlag\":1}]}]},"
                + "{\"title\":\"第二章 导数\",\"content\":\"<p>导数</p>\",\"expandFlag\":1},"
                + "{\"title\":\"第三章 数列\",\"content\":\"<p>数列</p>\",\"expandFlag\":1}]}]");
        route("theme/getOneThemeLectureId", "{\"table\":\"lectureIds\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\"]}");
        // The sections' completion reads passLiveIds against liveIds. For the first section that
        // is one of 31 and 32, giving "完成度:1/2". For the third it is both of 34 and 35, giving
        // "完成度:2/2". The nested contentList entries give the sub-section and its item their own
        // lecture ids.
        table("lectureIds", "[{\"themeId\":41,\"contentList\":[{\"liveIds\":[31,32],\"passLiveIds\":[31],"
                + "\"contentList\":[{\"liveIds\":[31],\"contentList\":[{\"liveIds\":[31]}]}]},"
                + "{\"liveIds\":[33],\"passLiveIds\":[]},{\"liveIds\":[34,35],\"passLiveIds\":[34,35]}]}]");
        // Paging and sorting fields are ignored, so the lecture tab gets the one list whatever
        // page it asks for.
        route("lecture/getThemeLecture", "{\"table\":\"themeLectures\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"circleId\",\"sortType\"]}");
        // The single lecture carries goodsId 501, which the payment intent at the end of the first
        // test must carry.
        table("themeLectures", "[{\"themeId\":41,\"lectureList\":[{\"id\":21,\"liveId\":31,\"name\":\"函数与导数\",\"state\":2,\"userId\":9,\"goodsId\":501}]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        table("trades", "[{\"itemId\":21,\"pay\":true}]");
        route("exam/getExamInfo", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("exams", "[{\"examId\":77,\"examName\":\"函数单元测验\",\"examDuration\":30}]");
    }

    /** What the topic's list shows: its header (cover, syllabus or lectures) and rows. */
    private static String page(TopicDetailActivity topic) {
        return rows((ListView) topic.findViewById(R.id.puxlv_listview));
    }

    /**
     * Opens circle 3's topic "41" with searchFlag 0. The tests pass exitFlag 1 for a member and 0
     * for someone who has not joined, as the non-member test's toast shows.
     */
    private TopicDetailActivity open(int exitFlag) {
        return launch(TopicDetailActivity.class, new Intent().putExtra("circleId", 3).putExtra("topicId", "41")
                .putExtra("exitFlag", exitFlag).putExtra("searchFlag", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSyllabusRadarLecturesAndExamsOfATopic() throws Exception {
        final TopicDetailActivity topic = open(1);
        // Waiting for both the last chapter and the first section's ratio makes sure that both the
        // topic and the lecture-id answers have reached the list before anything is asserted.
        idleUntil(() -> page(topic).contains("第三章 数列") && page(topic).contains("完成度:1/2"));
        assertTrue(page(topic).contains("完成度:2/2"));
        snapshot(topic, "topic-detail");

        // The radar opens here because the topic has three top-level sections. With none, the
        // refusal test shows the toast instead.
        topic.findViewById(R.id.tv_study_radar).performClick();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.rd_show).getVisibility());

        // the first section is open for a member: its exam link opens the exam
        WebView content = topic.findViewById(R.id.wv_first_content);
        // The handler is called directly with the link from the first section's HTML. It must ask
        // exam/getExamInfo for id 77, and only after that answer does the exam screen start.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "sn://SkipToExam?examId=77");
        assertEquals("77", sent("exam/getExamInfo").getString("examId"));
        idleUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent exam = shadowOf(topic).getNextStartedActivity();
        assertEquals(77, exam.getIntExtra("examId", 0));
        assertEquals("函数单元测验", exam.getStringExtra("examName"));

        // the open section's sub-section unfolds its items; a click on the section folds it
        assertEquals(View.VISIBLE, topic.findViewById(R.id.ll_theme_content).getVisibility());
        // The sub-section "1.1" has its own item, so opening it must add "单调性的判定" to the page.
        topic.findViewById(R.id.rl_theme_second_top).performClick();
        assertTrue(page(topic).contains("单调性的判定"));
        topic.findViewById(R.id.rl_first_top).performClick();
        assertEquals(View.GONE, topic.findViewById(R.id.ll_theme_content).getVisibility());

        // the syllabus's source document
        topic.findViewById(R.id.tv_look_original).performClick();
        // The member's click on the source opens PdfActivity with the topic's source path, here
        // "files/syllabus.pdf".
        Intent pdf = shadowOf(topic).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("files/syllabus.pdf", pdf.getStringExtra("source"));

        // the lecture tab: a paid lecture opens its payment after the trade check
        topic.findViewById(R.id.tv_topic_lecture).performClick();
        final ListView lectures = topic.findViewById(R.id.lv_topic_lecture);
        idleUntil(() -> rows(lectures).contains("函数与导数"));
        // The lecture header counts the lectures in the answer, and themeLectures holds one.
        assertTrue(page(topic).contains("教学目录(1)"));
        // back first hides the radar, which leaves the list its room
        topic.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Idling the main looper lets the back key's hiding of the radar and the relayout finish
        // before the room is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertRoom(topic.findViewById(R.id.iv_sequence_type));
        lectures.performItemClick(null, 0, 0);
        // The click on the first lecture sends the trade check with type "2" for lecture 21. Only
        // after its answer is the payment screen started, hence the wait.
        assertEquals("2", sent("trade/userIsTrade").getString("type"));
        idleUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent pay = shadowOf(topic).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.pay.PayLiveLectureActivity", pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("hideAll", false));
        // goodsId comes from the lecture row, not from the trade answer.
        assertEquals(501L, pay.getLongExtra("goodsId", 0));
    }

    @Test
    public void aNonMemberNeitherReadsTheSourceNorOpensASection() throws Exception {
        // With exitFlag 0, the source click must only toast and must start nothing, which the null
        // from getNextStartedActivity confirms.
        final TopicDetailActivity topic = open(0);
        idleUntil(() -> page(topic).contains("第三章 数列"));
        topic.findViewById(R.id.tv_look_original).performClick();
        assertEquals("加入学习圈才能查看", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(topic).getNextStartedActivity() == null);
    }

    @Test
    public void aFailedAnswerShowsItsMessage() throws Exception {
        // The replaced route points at a table that does not exist, so every lookup misses. The
        // notFound answer is then a failure with resultCode 0 and a message, and the screen must
        // show that message as a toast.
        route("theme/getOneThemeLectureId", "{\"table\":\"noLectureIds\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"专题目录暂不可用\"}}");
        final TopicDetailActivity topic = open(1);
        idleUntil(() -> "专题目录暂不可用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingATopicThatFailedToLoadDoesNothing() throws Exception {
        // Deleting the stored answer for theme/getOneTheme means the topic never loads, while the
        // screen still sends the request.
        new java.io.File(data, "api/theme/getOneTheme.json").delete();
        TopicDetailActivity topic = launch(TopicDetailActivity.class, new Intent().putExtra("circleId", 3).putExtra("topicId", "41")
                .putExtra("exitFlag", 1).putExtra("searchFlag", 2));
        idleUntil(() -> lastRequest("theme/getOneTheme") != null);
        idleUntilAnswered();
        // Sharing to a circle from the bar's popup must not go on to the WeChat share window when
        // no topic was loaded.
        topic.findViewById(R.id.fl_bar_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_circle).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WxShareWindow);
    }

    @Test
    public void theRadarOfATopicWithoutSectionsIsRefused() throws Exception {
        // The topic has no contentList at all, so it has zero sections, below the three the radar
        // needs.
        table("themes", "[{\"id\":41,\"title\":\"高考数学冲刺\",\"isTrade\":false}]");
        TopicDetailActivity topic = open(1);
        // The screen asks for the topic twice, and the click waits for both requests and their
        // answers so the refusal is judged on the loaded, empty topic.
        idleUntil(() -> server.requests().stream().filter(r -> "theme/getOneTheme".equals(r.getString("path"))).count() == 2);
        idleUntilAnswered();
        topic.findViewById(R.id.tv_study_radar).performClick();
        assertEquals("讲座学习目录少于3个，无法展示雷达图！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSectionWithoutLecturesAndALinkWithoutItsIdDoNoHarm() throws Exception {
        // The first section has no liveIds, yet the third still reads "完成度:2/2", so a missing list
        // must not break the ratios of the others.
        table("lectureIds", "[{\"themeId\":41,\"contentList\":[{\"passLiveIds\":[]},"
                + "{\"liveIds\":[33],\"passLiveIds\":[]},{\"liveIds\":[34,35],\"passLiveIds\":[34,35]}]}]");
        final TopicDetailActivity topic = open(0);
        idleUntil(() -> page(topic).contains("第三章 数列"));
        assertTrue(page(topic).contains("完成度:2/2"));
        WebView content = topic.findViewById(R.id.wv_first_content);
        // A self-study link with an empty id is still handled: the handler returns true, so the
        // WebView does not load it. It must send no trade check.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "sn://SkipToSelfStudy?id=&liveId=31"));
        idleUntilAnswered();
        assertNull(lastRequest("trade/userIsTrade"));
    }

    @Test
    public void aPlainWebLinkInAnItemOfASubSectionIsIgnored() throws Exception {
        // Four levels deep, the innermost item's content is a plain https link, reached by
        // unfolding the second level and then the third.
        table("themes", "[{\"id\":41,\"title\":\"高考数学冲刺\",\"isTrade\":false,\"contentList\":["
                + "{\"title\":\"第一章 函数\",\"content\":\"<p>函数</p>\",\"expandFlag\":1,"
                + "\"contentList\":[{\"title\":\"1.1 函数的性质\",\"content\":\"<p>性质</p>\",\"expandFlag\":1,"
                + "\"contentList\":[{\"title\":\"单调性的判定\",\"content\":\"<p>判定</p>\",\"expandFlag\":1,"
                + "\"contentList\":[{\"title\":\"例题\",\"content\":\"<a href='https://www.example.com/'>参考</a>\",\"expandFlag\":0}]}]}]}]}]");
        final TopicDetailActivity topic = open(1);
        idleUntil(() -> page(topic).contains("1.1 函数的性质"));
        topic.findViewById(R.id.rl_theme_second_top).performClick();
        topic.findViewById(R.id.rl_theme_third_top).performClick();
        WebView content = topic.findViewById(R.id.wv_theme_fourth_content);
        // The handler returns true for the plain link, so the WebView loads nothing.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://www.example.com/"));
    }

    @Test
    public void anExamLinkWithoutItsIdInASubSectionDoesNothing() throws Exception {
        final TopicDetailActivity topic = open(1);
        idleUntil(() -> page(topic).contains("1.1 函数的性质"));
        WebView content = topic.findViewById(R.id.wv_second_content);
        // An exam link with an empty examId is handled, returning true, but must not ask for exam
        // info.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "sn://SkipToExam?examId="));
        idleUntilAnswered();
        assertNull(lastRequest("exam/getExamInfo"));
    }

    @Test
    public void aSubSectionItemWithoutLecturesUnfolds() throws Exception {
        // The sub-section's item has an empty lecture-id entry ({}), and unfolding the sub-section
        // must still show that item.
        table("lectureIds", "[{\"themeId\":41,\"contentList\":[{\"liveIds\":[31,32],\"passLiveIds\":[31],"
                + "\"contentList\":[{\"liveIds\":[31],\"contentList\":[{}]}]},"
                + "{\"liveIds\":[33],\"passLiveIds\":[]},{\"liveIds\":[34,35],\"passLiveIds\":[34,35]}]}]");
        final TopicDetailActivity topic = open(1);
        idleUntil(() -> page(topic).contains("1.1 函数的性质"));
        topic.findViewById(R.id.rl_theme_second_top).performClick();
        assertTrue(page(topic).contains("单调性的判定"));
    }
}
