/*
 * Plays the free trial of a paid recorded lecture against files written into the app's storage and
 * answers set in lecture(), then checks the buy and comments buttons. The join answer carries the
 * lecture, its trialLen and the script's path. The trial stops the player bar at trialLen seconds,
 * or at the script's own length when that is shorter, and shows a toast. Two helpers are shared by
 * the tests: open() waits for the trial hint, and playFor() advances the main looper in
 * quarter-second steps.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.view.SelfLearningPlayerBarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * A paid recorded lecture, as a circle's lecture list opens it: its free trial plays trialLen
 * seconds of the lecture and then stops; buying leads to the checkout; its comments open on their own page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class PaySelfLearningJobTest extends AppTest {
    // one courseware of two pages; the script shows page 1 at 1 s, page 2 at 3 s and ends at 8 s
    private static final String SCRIPT = "[{\"type\":3,\"content\":\"1@1\",\"time\":1000},"
            + "{\"type\":3,\"content\":\"1@2\",\"time\":3000},{\"type\":0,\"content\":\"\",\"time\":8000}]";

    /**
     * Sets up one lecture, live 32, whose join answer, source list and script all point at the
     * files written below.
     */
    @Before
    public void lecture() throws Exception {
        loginAs("1007", "13800001007", "小林");
        // Deletes the saved download tasks for user 1007 and live 32, so each test starts its
        // downloads afresh.
        com.zalmeren.eClass.db.dao.ResourceDao.getInstance().deleteResTasksByLiveId("1007", 32);
        SPUtils.put("is_allow_use_mobile_network", true);
        bindable(DownloadSourceService.class);
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // The one source is the two-page courseware that the script pages through. Its pages are
        // written as 1.png and 2.png under the source's folder, and the script is written to
        // scripts/22.txt, the path the join answer names.
        table("sources", "[{\"lectureId\":\"22\",\"id\":52,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,"
                + "\"publishurl\":\"src/22/slides.png\",\"sourceurl\":\"src/22/slides.png\",\"userId\":5}]");
        write("files/src/22/1.png", "page1");
        write("files/src/22/2.png", "page2");
        write("files/scripts/22.txt", SCRIPT);
        route("live/joinSelfstudy", "{\"table\":\"selfstudy\",\"op\":\"one\","
                + "\"ignore\":[\"access_token\",\"circleId\",\"quizFlag\",\"checkflag\",\"supportFace\"]}");
        // trialLen is in seconds: the hint reads 2 and the bar stops at 2000 ms. goodsId 502 is
        // the one the checkout receives.
        table("selfstudy", "[{\"liveId\":\"32\",\"script\":\"scripts/22.txt\",\"publicFlag\":1,\"searchFlag\":1,"
                + "\"lecture\":{\"userId\":5,\"username\":\"王老师\",\"name\":\"函数的单调性\",\"comment\":\"限时特惠\",\"praisepoint\":4,"
                + "\"joinnum\":9,\"trialLen\":2,\"goodsId\":502,\"price\":29}}]");
        route("theme/getlectureTheme", "{\"table\":\"lectureThemes\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        route("live/updateUserEventState", "{\"table\":\"events\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        // No unpaid order is found, so buying goes straight to a new checkout.
        route("trade/unpayOrderForItem", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\",\"isGive\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":null}}");
    }

    /**
     * Opens the lecture as a circle's list does. It returns once the join request was sent and the
     * hint shows the 2-second trial, before anything plays.
     */
    private PaySelfLearningActivity open() {
        Intent intent = new Intent();
        intent.putExtra("goodsId", 502L);
        intent.putExtra("lectureId", "22");
        intent.putExtra("liveId", "32");
        intent.putExtra("lectureTitle", "函数的单调性");
        intent.putExtra("lectureDesc", "单调性的判断");
        intent.putExtra("lectureCoverUrl", "cover/22.png");
        intent.putExtra("circleId", 3);
        final PaySelfLearningActivity pay = launch(PaySelfLearningActivity.class, intent);
        sent("live/joinSelfstudy");
        idleUntil(() -> shown(pay).contains(pay.getString(R.string.free_learning_time, 2)));
        return pay;
    }

    /**
     * Advances the main looper by ms in 250 ms steps and sleeps 50 ms of real time per step, so
     * threads off the main looper, such as the bar's timer, can run. For example, 3500 ms takes 14
     * steps and about 0.7 s of real time.
     */
    private static void playFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    @Test
    public void theTrialPlaysItsSecondsThenStops() throws Exception {
        final PaySelfLearningActivity pay = open();
        // nothing failed: the player's error and its retry are not shown
        String screen = shown(pay);
        assertFalse(screen, screen.contains(pay.getString(R.string.audio_decode_error)) || java.util.Arrays.asList(screen.split("\n")).contains("重试"));
        // the script comes first; the slides download once the trial starts
        idleUntil(() -> new File(AppDirsUtil.getDownloadsDir(), "source/32/-1000/22.txt").exists());
        snapshot(pay, "pay-self-learning");
        final SelfLearningPlayerBarView bar = pay.findViewById(R.id.player_bar);
        final View start = pay.findViewById(R.id.start_selflearning);
        // until the script is parsed the screen says it is not ready: the user taps again
        idleUntil(() -> {
            if (start.getVisibility() == View.VISIBLE) start.performClick();
            return bar.getProgress() > 0;
        });
        // 3.5 s of playback runs past the 2 s trial.
        playFor(3500);
        // the answer to the comments' request (a toast of its own) may come after it
        idleUntil(() -> ShadowToast.showedToast("免费试看结束，请购买后再继续收看！"));
        // The bar counts milliseconds, so a trialLen of 2 stops it at 2000; another 1.5 s of play
        // must not move it.
        int stoppedAt = bar.getProgress();
        assertEquals(2000, stoppedAt);
        playFor(1500);
        assertEquals(stoppedAt, bar.getProgress());
    }

    @Test
    public void aTrialLongerThanTheLectureIsCutToItsLength() throws Exception {
        // A trialLen of 30 is longer than the 7 s script, so the hint must fall back to the
        // script's length.
        table("selfstudy", "[{\"liveId\":\"32\",\"script\":\"scripts/22.txt\","
                + "\"lecture\":{\"userId\":5,\"username\":\"王老师\",\"name\":\"函数的单调性\",\"trialLen\":30,\"goodsId\":502}}]");
        final PaySelfLearningActivity pay = launch(PaySelfLearningActivity.class, new Intent().putExtra("goodsId", 502L)
                .putExtra("lectureId", "22").putExtra("liveId", "32").putExtra("lectureTitle", "函数的单调性")
                .putExtra("lectureDesc", "单调性的判断").putExtra("lectureCoverUrl", "cover/22.png").putExtra("circleId", 3));
        idleUntil(() -> shown(pay).contains(pay.getString(R.string.free_learning_time, 30))
                && new File(AppDirsUtil.getDownloadsDir(), "source/32/-1000/22.txt").exists());
        final View start = pay.findViewById(R.id.start_selflearning);
        // Taps start until the button hides, which shows that playback has begun rather than the
        // not-ready state.
        idleUntil(() -> {
            if (start.getVisibility() == View.VISIBLE) start.performClick();
            return start.getVisibility() != View.VISIBLE;
        });
        // the script runs from 1 s to 8 s: the trial is the whole lecture, 7 s, as the buy hint
        // says when a tap on the player hides its controls
        pay.findViewById(R.id.fl_selflearning).performClick();
        idleUntil(() -> shown(pay).contains(pay.getString(R.string.free_learning_time, 7)));
        // the bar's timer thread would end the trial with its toast during a later test
        ((SelfLearningPlayerBarView) pay.findViewById(R.id.player_bar)).stopPlayerBarTimer();
    }

    @Test
    public void aSuccessAnswerWithoutTheLectureSaysSo() throws Exception {
        // The join request now finds no row and gets a success code with null data, which must
        // give the fanhui_null toast.
        route("live/joinSelfstudy", "{\"table\":\"noSelfstudy\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\",\"quizFlag\",\"checkflag\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":null}}");
        final PaySelfLearningActivity pay = launch(PaySelfLearningActivity.class, new Intent().putExtra("goodsId", 502L)
                .putExtra("lectureId", "22").putExtra("liveId", "32").putExtra("lectureTitle", "函数的单调性")
                .putExtra("lectureDesc", "单调性的判断").putExtra("lectureCoverUrl", "cover/22.png").putExtra("circleId", 3));
        sent("live/joinSelfstudy");
        idleUntil(() -> pay.getString(R.string.fanhui_null).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingOpensTheCheckoutAndTheCommentsTheirPage() throws Exception {
        final PaySelfLearningActivity pay = open();
        pay.findViewById(R.id.tv_buy_money).performClick();
        // The unpaid-order check sends the lecture id 22 as itemId and item type 1; the topic test
        // sends 2 for a topic.
        JSONObject check = sent("trade/unpayOrderForItem");
        assertEquals("22", check.getString("itemId"));
        assertEquals("1", check.getString("itemType"));
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent order = shadowOf(pay).getNextStartedActivity();
        assertEquals(OtherOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(502L, order.getLongExtra("goodsId", 0));
        // The checkout gets the lecture's goodsId and state 1.
        assertEquals(1, order.getIntExtra("state", 0));

        pay.findViewById(R.id.watch_comment_tv).performClick();
        final PayLectureCommentActivity comments = (PayLectureCommentActivity) startNext(pay);
        // The comments page loads its web page for this lecture, so the URL must carry liveId 32.
        String url = shadowOf((WebView) comments.findViewById(R.id.wv_comment)).getLastLoadedUrl();
        assertTrue(url, url.contains("32"));
        snapshot(comments, "pay-lecture-comment");
    }
}
