/*
 * Exercises MainActivity's discover tab, HomeFragment, against routed tables: banners, topics,
 * famous circles, paged lectures and the interest tags. It also covers the QR-code scanner flows
 * reached from 扫一扫. homeData writes every table, and a real PNG for the banner, before launchHome
 * binds the upload service and opens the activity. Tests that need other data overwrite single
 * tables between these two calls. scan and scanOnOldHome tap a scan button, take the
 * CaptureMipcaActivity intent that starts, and hand back a result carrying qrcode_data, so each
 * code goes through the activity's result handling. count and lastRequest read the server's
 * request log to show whether a request was made and with which params.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.view.xListView.XListView;

import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Discover home: MainActivity opens on its discover tab (HomeFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentJobTest extends AppTest {

    /**
     * The plain path: the full home data, then launch. Tests that replace a table call homeData
     * and launchHome apart, so the change lands in between.
     */
    private MainActivity openHome() throws Exception {
        homeData();
        return launchHome();
    }

    /** The data of the discover home, written before it opens. */
    private void homeData() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("adv/getAdvList", "{\"table\":\"adv\",\"op\":\"list\"}");
        table("adv", "[{\"path\":\"banner1.png\",\"url\":\"\"}]");
        // A 375x160 bitmap filled with one color is written as PNG to files/banner1.png under
        // data. The banner's download, checked later through sent("files/banner1.png"), then gets
        // a real image to decode.
        Bitmap banner = Bitmap.createBitmap(375, 160, Bitmap.Config.ARGB_8888);
        banner.eraseColor(Color.rgb(255, 183, 77));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        banner.compress(Bitmap.CompressFormat.PNG, 100, png);
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/banner1.png").toPath(), png.toByteArray());
        route("theme/getFindThemeList", "{\"table\":\"themes\",\"op\":\"list\"}");
        table("themes", "[{\"id\":31,\"title\":\"护理基础专题\",\"circleName\":\"护理学习圈\",\"lectureNum\":5,\"price\":0,\"themeType\":0}]");
        route("circle/getFamousCircle", "{\"table\":\"famousCircles\",\"op\":\"list\"}");
        table("famousCircles", "[{\"id\":101,\"name\":\"名师内科圈\",\"icon\":\"\"}]");
        // Lectures are paged with index1 and rows1, first page 1. The first request, and the
        // reload after interests are saved, both send index1 1.
        route("lecture/getGoodLecture", "{\"table\":\"goodLectures\",\"op\":\"list\",\"page\":{\"index\":\"index1\",\"size\":\"rows1\",\"first\":1}}");
        // Two lecture groups: category 7 with 心电图入门 and category 8 with 高血压的用药. Waiting for the
        // second group's lecture means the whole list is in.
        table("goodLectures", "[{\"classifyId\":7,\"classifyname\":\"为你推荐\",\"classifyType\":2,\"classifyList\":["
                + "{\"id\":501,\"liveId\":601,\"name\":\"心电图入门\",\"state\":1,\"circleNum\":1,\"userId\":20001}]},"
                + "{\"classifyId\":8,\"classifyname\":\"内科学\",\"classifyType\":1,\"classifyList\":["
                + "{\"id\":502,\"liveId\":602,\"name\":\"高血压的用药\",\"state\":2,\"circleNum\":1,\"userId\":20001}]}]");
        route("lecture/getALLFavorite", "{\"table\":\"interestTags\",\"op\":\"list\"}");
        // Both tags have choose false, so no interest is chosen yet. This is what makes the home
        // start InterestActivity with the tags.
        table("interestTags", "[{\"id\":1,\"name\":\"内科\",\"choose\":false},{\"id\":2,\"name\":\"护理\",\"choose\":false}]");
    }

    private MainActivity launchHome() {
        bindable(MyUploadService.class);
        return launch(MainActivity.class, new Intent());
    }

    @Test
    public void showsBannersTopicsCirclesLecturesAndTheInterestPrompt() throws Exception {
        final MainActivity main = openHome();
        final XListView lectures = main.findViewById(R.id.lv_home_lecture);
        idleUntil(() -> Rows.of(lectures).contains("高血压的用药") && shown(main).contains("名师内科圈")
                && shown(main).contains("护理基础专题"));
        snapshot(main, "home");
        String shown = shown(main);
        assertTrue(shown, shown.contains("护理基础专题"));
        assertTrue(shown, shown.contains("为你推荐"));
        assertTrue(shown, shown.contains("心电图入门"));
        assertTrue(Rows.of(lectures).contains("内科学"));
        assertEquals("1", sent("lecture/getGoodLecture").getString("index1"));
        // The banner's picture, from downloadUrl.
        sent("files/banner1.png");
        // No interest chosen yet: the interest screen opens with the tags.
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        // Other activities may start first, so the started intents are taken one by one until
        // InterestActivity turns up or none are left.
        while (next != null && !InterestActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf((Application) app).getNextStartedActivity();
        }
        assertNotNull("InterestActivity started", next);
        assertNotNull(next.getSerializableExtra("tags"));
    }

    /** Saved interests tell the home: the lectures reload from page 1, with a hint once per user. */
    @Test
    public void savedInterestsReloadTheLecturesAndHintOnce() throws Exception {
        final MainActivity main = openHome();
        final XListView lectures = main.findViewById(R.id.lv_home_lecture);
        idleUntil(() -> Rows.of(lectures).contains("高血压的用药"));
        // The request count is noted before the broadcast, so the wait below can tell a new
        // lecture request from the ones made at launch.
        final int before = count("lecture/getGoodLecture");
        main.sendBroadcast(new Intent(InterestActivity.INTEREST_CHOOSE));
        idleUntil(() -> count("lecture/getGoodLecture") > before);
        assertEquals("1", lastRequest("lecture/getGoodLecture").getJSONObject("params").getString("index1"));
        android.app.Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof com.zalmeren.eClass.dialog.InterestHintDialog && hint.isShowing());
        hint.dismiss();
        // The hint was given: a later choice shows none.
        main.sendBroadcast(new Intent(InterestActivity.INTEREST_CHOOSE));
        idleUntil(() -> true);
        // ShadowDialog's latest dialog is still the dismissed hint, which shows that the second
        // choice opened no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == hint && !hint.isShowing());
    }

    /**
     * The banners turn by themselves on the home, and stop turning once the home is taken away
     * (the account was logged in elsewhere; the main screen drops its pages).
     */
    @Test
    public void theBannersStopTurningOnceTheHomeIsTakenAway() throws Exception {
        homeData();
        // Two ads, so the banner pager has somewhere to turn to. Both use the same stored picture.
        table("adv", "[{\"path\":\"banner1.png\",\"url\":\"\"},{\"path\":\"banner1.png\",\"url\":\"\"}]");
        final MainActivity main = launchHome();
        final android.support.v4.view.ViewPager banners = main.findViewById(R.id.vp_home);
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        int shown = banners.getCurrentItem();
        // Advances the main looper by 5.1 s of its own time; at least one automatic turn must
        // happen within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5100));
        assertTrue(shown != banners.getCurrentItem());

        // The home's lists have their answers before it is taken away.
        idleUntilAnswered();
        // The conflict broadcast, sent when the account is logged in elsewhere, makes the main
        // screen drop its pages. The banner pager is then no longer attached to a window.
        main.sendBroadcast(new Intent("com.zalmeren.eClass.action.conflict"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(banners.isAttachedToWindow());
        shown = banners.getCurrentItem();
        // Twice the earlier wait, and more, passes after removal, and the current item must stay
        // where it was.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10100));
        assertEquals(shown, banners.getCurrentItem());
    }

    /** A page of lectures answered after the home was taken away (logged in elsewhere) is dropped quietly. */
    @Test
    public void aLectureAnswerAfterTheHomeIsTakenAwayDoesNotCrash() throws Exception {
        final MainActivity main = openHome();
        final XListView lectures = main.findViewById(R.id.lv_home_lecture);
        idleUntil(() -> Rows.of(lectures).contains("高血压的用药"));
        idleUntilAnswered();
        com.android.volley.RequestQueue queue = requestQueue();
        // The request queue is stopped so that the load-more request stays unsent until the home
        // has been taken away. Its answer then arrives at a fragment that is gone.
        queue.stop();
        final int before = count("lecture/getGoodLecture");
        // onLoadMore is called on every HomeFragment in the main screen's fragment manager, not on
        // one found by id.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) ((HomeFragment) page).onLoadMore();
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        main.sendBroadcast(new Intent("com.zalmeren.eClass.action.conflict"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        queue.start();
        idleUntil(() -> count("lecture/getGoodLecture") > before);
        idleUntilAnswered();
        // After the late answer, the only activity started is UserCheckedActivity, from the
        // conflict, and nothing has crashed.
        assertEquals(com.zalmeren.eClass.ui.UserCheckedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the logged requests whose path matches exactly. For example, two getGoodLecture
     * requests give 2, and a path never requested gives 0.
     */
    private int count(String path) {
        int n = 0;
        for (JSONObject r : server.requests()) if (path.equals(r.getString("path"))) n++;
        return n;
    }

    /** Each kind of scanned code goes where the code says: join, check-in, exam, TV, web, lecture. */
    @Test
    public void scannedCodesJoinCheckInOpenExamsLogInAndOpenLectures() throws Exception {
        route("circle/joinCircleByQRcode", "{\"table\":\"joined\",\"op\":\"insert\",\"data\":\"circleId\"}");
        // The sites table has only id 9, while the scanned check-in code below carries id=8. The
        // route's notFound answer, resultCode 0 with 签到码已失效, is therefore what the dialog shows.
        route("sign/checkSite", "{\"table\":\"sites\",\"op\":\"one\",\"data\":\"ok\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"签到码已失效\"}}");
        table("sites", "[{\"id\":\"9\",\"ok\":1}]");
        route("exam/QrcodeOfExam", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("exams", "[{\"examId\":77,\"examName\":\"期中考试\",\"examDuration\":60,\"submitCount\":0}]");
        route("tv/bind", "{\"table\":\"tvLogins\",\"op\":\"insert\"}");
        route("web/login", "{\"table\":\"webLogins\",\"op\":\"insert\",\"data\":\"state\"}");
        table("webLogins", "[{\"code\":\"X\",\"state\":1}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\"]}");
        // Lecture 501 is marked needPay true, so the lecture code at the end leads to the pay
        // screen rather than to the lecture.
        table("trades", "[{\"itemId\":\"501\",\"needPay\":true}]");
        final MainActivity main = openHome();
        sent("lecture/getGoodLecture");
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);

        // An unreadable code is refused on the spot.
        scan(main, "nonsense");
        assertEquals(app.getString(R.string.qrcode_fail), ShadowToast.getTextOfLatestToast());
        // A circle code of another app of the family only says which app to use.
        scan(main, baseUrl + "app/shareCircle?circleId=101&appId=2&deadline=1800000000000&valueKey=k1");
        assertEquals("请使用掌易课堂APP扫码！", ShadowToast.getTextOfLatestToast());

        scan(main, baseUrl + "app/shareCircle?circleId=101&appId=1&deadline=1800000000000&valueKey=k1");
        JSONObject join = sent("circle/joinCircleByQRcode");
        assertEquals("101", join.getString("circleId"));
        assertEquals("k1", join.getString("valueKey"));
        // The sign is the MD5 of four parts joined in order: the request's publicKey, the circleId
        // 101, the deadline 1800000000000, then Constants.IdentificationSecretOfApp.
        assertEquals(Md5Util.toMD5(join.getString("publicKey") + "101" + "1800000000000" + Constants.IdentificationSecretOfApp),
                join.getString("sign"));

        scan(main, baseUrl + "sign/checkSite?time=1700000000&validity=30&number=5&id=8&secret=s1");
        assertEquals("5", sent("sign/checkSite").getString("number"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("签到码已失效"));
        ShadowDialog.getLatestDialog().dismiss();

        scan(main, baseUrl + "exam/QrcodeOfExam?time=1700000000&validity=30&circleId=101&examId=77&secret=s2");
        Intent exam = nextStarted(OneExamActivityName);
        assertEquals(77, exam.getIntExtra("examId", 0));
        assertEquals("期中考试", exam.getStringExtra("examName"));

        // The text after the tv? prefix up to @@ is the server URL, and the part after @@ is the
        // code sent, here TV123.
        scan(main, "tv?" + baseUrl + "tv/bind@@TV123");
        assertEquals("TV123", sent("tv/bind").getString("code"));
        // the join's answer above, not waited for, toasts too (maybe after this one)
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.qrcode_login_success)));

        scan(main, "web?" + baseUrl + "web/login@@WEB456");
        JSONObject web = sent("web/login");
        // The web login sends the logged-in user's phone, 13800138000, together with the code
        // after @@.
        assertEquals("13800138000", web.getString("phonenum"));
        assertEquals("WEB456", web.getString("code"));

        // A lecture code: the trade check says it is not bought yet, so its pay screen opens.
        scan(main, "lecture?x@@le=501,li=601,sta=1,us=20001,st=1700000000,ci=101");
        JSONObject trade = sent("trade/userIsTrade");
        // ci=101 in the lecture code becomes the trade check's typeId. The pay screen then gets
        // le=501 as its lectureId.
        assertEquals("101", trade.getString("typeId"));
        Intent pay = nextStarted("com.zalmeren.eClass.ui.pay.PaySelfLearningActivity");
        assertEquals("501", pay.getStringExtra("lectureId"));
    }

    /** A check-in, exam, TV or web code that names another host than the app's server is refused: that host gets neither token nor phone. */
    @Test
    public void scannedCodesOfAnotherHostAreRefusedAndSendNothing() throws Exception {
        final MainActivity main = openHome();
        sent("lecture/getGoodLecture");
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        // Only the host text differs from baseUrl, so each of the four codes points at the same
        // paths but on another host name.
        String otherHost = baseUrl.replace("127.0.0.1", "localhost");
        for (String code : new String[]{otherHost + "sign/checkSite?time=1700000000&validity=30&number=5&id=8&secret=s1",
                otherHost + "exam/QrcodeOfExam?time=1700000000&validity=30&circleId=101&examId=77&secret=s2",
                "tv?" + otherHost + "tv/bind@@TV123", "web?" + otherHost + "web/login@@WEB456"}) {
            scan(main, code);
            assertEquals(app.getString(R.string.qrcode_unrecognize), ShadowToast.getTextOfLatestToast());
        }
        idleUntilAnswered();
        // None of the four paths reached the server log, so neither the token nor the phone went
        // out for any of them.
        for (String path : new String[]{"sign/checkSite", "exam/QrcodeOfExam", "tv/bind", "web/login"}) {
            assertNull(lastRequest(path));
        }
    }

    /** The old discover home (as a saved state restores it) logs the website in on the app's server, and refuses a login code of another host. */
    @Test
    public void theOldHomeSendsALoginCodeToTheAppsServerOnly() throws Exception {
        route("web/login", "{\"table\":\"webLogins\",\"op\":\"insert\"}");
        final MainActivity main = openHome();
        sent("lecture/getGoodLecture");
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        OldHomeFragment old = new OldHomeFragment();
        // The old home is added to main_content with commitNow, so its view exists before
        // scanOnOldHome taps its scan button.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, old).commitNow();

        scanOnOldHome(main, old, "web?" + baseUrl + "web/login@@WEB456");
        assertEquals("13800138000", sent("web/login").getString("phonenum"));
        idleUntilAnswered();
        scanOnOldHome(main, old, "web?" + baseUrl.replace("127.0.0.1", "localhost") + "web/login@@WEB789");
        assertEquals(app.getString(R.string.qrcode_unrecognize), ShadowToast.getTextOfLatestToast());
        idleUntilAnswered();
        // The refused code, WEB789, sent nothing: the last web login request still carries WEB456.
        assertEquals("WEB456", lastRequest("web/login").getJSONObject("params").getString("code"));
    }

    /** Codes with an empty value or without a needed one are read as far as they go, or refused, and the app goes on. */
    @Test
    public void scannedCodesWithAnEmptyOrMissingValueAreReadOrRefused() throws Exception {
        route("circle/joinCircleByQRcode", "{\"table\":\"joined\",\"op\":\"insert\",\"data\":\"circleId\"}");
        final MainActivity main = openHome();
        sent("lecture/getGoodLecture");
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        // an empty value
        scan(main, baseUrl + "app/shareCircle?circleId=101&appId=1&deadline=1800000000000&valueKey=");
        assertEquals("101", sent("circle/joinCircleByQRcode").getString("circleId"));
        idleUntilAnswered();
        String unrecognized = app.getString(R.string.qrcode_unrecognize);
        // a single parameter that is no circle
        scan(main, baseUrl + "app/shareCircle?appId=1");
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
        // no app
        scan(main, baseUrl + "app/shareCircle?circleId=101&deadline=1800000000000");
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
        // a lecture without its state
        scan(main, "lecture?x@@le=501,li=601,us=20001,st=1700000000");
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyListOfInterestsStillLoadsTheLectures() throws Exception {
        homeData();
        // The interest tags answer with an empty list, and the lectures must load anyway.
        table("interestTags", "[]");
        final MainActivity main = launchHome();
        final XListView lectures = main.findViewById(R.id.lv_home_lecture);
        idleUntil(() -> Rows.of(lectures).contains("高血压的用药"));
    }

    @Test
    public void aRefusedAdListStillLoadsTopicsAndCircles() throws Exception {
        homeData();
        // The ad route now answers one row from an empty table, so its notFound refusal,
        // resultCode 0, comes back. Topics and circles must load regardless.
        route("adv/getAdvList", "{\"table\":\"adv\",\"op\":\"one\",\"notFound\":{\"resultCode\":0,\"resultMsg\":\"暂无广告\"}}");
        table("adv", "[]");
        final MainActivity main = launchHome();
        idleUntil(() -> shown(main).contains("护理基础专题") && shown(main).contains("名师内科圈"));
    }

    @Test
    public void aTopicAdWithoutACircleOpensTheTopic() throws Exception {
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\"]}");
        table("trades", "[{\"itemId\":\"31\",\"needPay\":false}]");
        homeData();
        // The ad's link names topic 31 with type 0 and no circle. The tap goes through a trade
        // check for item 31 and opens TopicDetailActivity with topicId 31.
        table("adv", "[{\"path\":\"banner1.png\",\"url\":\"http://h5/SkipToTheme?id=31&type=0\"}]");
        final MainActivity main = launchHome();
        sent("lecture/getGoodLecture");
        final android.support.v4.view.ViewPager banners = main.findViewById(R.id.vp_home);
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // Every page child of the banner pager is clicked, since which child holds the shown ad is
        // not fixed.
        for (int i = 0; i < banners.getChildCount(); i++) banners.getChildAt(i).performClick();
        assertEquals("31", sent("trade/userIsTrade").getString("itemId"));
        Intent topic = nextStarted("com.zalmeren.eClass.ui.topic.TopicDetailActivity");
        assertEquals("31", topic.getStringExtra("topicId"));
    }

    /**
     * The exam screen is matched by its class name as text.
     */
    private static final String OneExamActivityName = "com.zalmeren.eClass.ui.learningcircle.OneExamActivity";

    /** As scan, on the old discover home's 扫一扫. */
    private void scanOnOldHome(MainActivity main, OldHomeFragment old, String code) {
        // The old home's scan button is fl_rich_scan, while the current home's is ll_rich_scan.
        // The rest of the flow matches scan.
        old.getView().findViewById(R.id.fl_rich_scan).performClick();
        Intent capture = nextStarted(CaptureMipcaActivity.class.getName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("qrcode_data", code));
        idleUntil(() -> true);
    }

    /** Taps 扫一扫 and hands the scanner's answer back, as CaptureMipcaActivity does. */
    private void scan(MainActivity main, String code) {
        server.requests();
        main.findViewById(R.id.ll_rich_scan).performClick();
        Intent capture = nextStarted(CaptureMipcaActivity.class.getName());
        // receiveResult hands the scanner's result to MainActivity for the started capture intent,
        // with the code under qrcode_data as CaptureMipcaActivity returns it.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("qrcode_data", code));
        // The condition holds from the start. The callers assert toasts and requests right after,
        // relying on the result having been handled by the time idleUntil returns.
        idleUntil(() -> true);
    }
}
