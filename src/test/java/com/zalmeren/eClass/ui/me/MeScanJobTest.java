/*
 * Tests that scanning from the "me" tab routes each QR code by its form. Before each test, user 7
 * is logged in with no flags, the tab is opened and the camera permission is granted. scan() taps
 * the left title button, takes the CaptureMipcaActivity intent it started and hands back a result
 * whose "qrcode_data" extra holds the code. Each test then checks the request sent, a toast, a
 * dialog or the started screen. Circle, sign-in site and exam codes are URLs under baseUrl.
 * Lecture codes are "lecture?x@@" followed by comma-separated key=value pairs. TV and web codes
 * are "tv?" or "web?" plus a URL, then "@@" and a login code. A code under another host is refused
 * with qrcode_unrecognize; one with no recognizable shape gets qrcode_fail.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.home.CaptureMipcaActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code from the "me" tab: the scanner's answer goes where the code says. */
public class MeScanJobTest extends MeTestBase {
    private MainActivity main;

    @Before
    public void openMeTab() throws Exception {
        user(0, 0);
        main = openMe();
        // The permission is granted before any scan, because scan() expects the tap to start the
        // capture screen at once.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the scan button and hands back what CaptureMipcaActivity returns for the code. */
    private void scan(String code) {
        click(main, R.id.lv_img_btn_left);
        Intent capture = started(CaptureMipcaActivity.class);
        // receiveResult passes the capture screen's answer back to main as an activity result with
        // RESULT_OK.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("qrcode_data", code));
        idleUntil(() -> true);
    }

    @Test
    public void aCircleCodeJoinsTheCircleSigned() throws Exception {
        route("circle/joinCircleByQRcode", "{\"table\":\"joined\",\"op\":\"insert\",\"data\":\"circleId\",\"msg\":\"已加入学习圈\"}");
        scan(baseUrl + "app/shareCircle?circleId=101&appId=1&deadline=1800000000000");
        JSONObject join = sent("circle/joinCircleByQRcode");
        assertEquals("101", join.getString("circleId"));
        assertEquals("1800000000000", join.getString("deadline"));
        // The sign is the MD5 of publicKey, circleId, deadline and the app's identification
        // secret, concatenated in that order. For this code that is publicKey + "101" +
        // "1800000000000" + the secret.
        assertEquals(Md5Util.toMD5(join.getString("publicKey") + "101" + "1800000000000" + Constants.IdentificationSecretOfApp),
                join.getString("sign"));
        idleUntilToast("已加入学习圈");
    }

    @Test
    public void aCircleCodeOfAnotherAppOrWithTheIdAloneIsNotJoined() throws Exception {
        // appId 2 is not this app, so the user is told to scan with the other app instead of
        // joining.
        scan(baseUrl + "app/shareCircle?circleId=101&appId=2&deadline=1800000000000");
        assertTrue(ShadowToast.showedToast("请使用乙应用APP扫码！"));
        // The circle's id alone opens the circle's page.
        scan(baseUrl + "app/shareCircle?circleId=101");
        assertEquals(101, started(LearningCircleDetailActivity.class).getIntExtra("circleId", 0));
        // No join request was sent for either of the two scans.
        assertNull(lastRequest("circle/joinCircleByQRcode"));
    }

    @Test
    public void aSiteCodeChecksInAndShowsTheServersWord() throws Exception {
        route("sign/checkSite", "{\"table\":\"sites\",\"op\":\"one\",\"data\":\"ok\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"签到码已失效\"}}");
        table("sites", "[{\"id\":\"8\",\"ok\":1}]");
        scan(baseUrl + "sign/checkSite?time=1700000000&validity=30&number=5&id=9&secret=s1");
        JSONObject check = sent("sign/checkSite");
        assertEquals("5", check.getString("number"));
        assertEquals("s1", check.getString("secret"));
        assertTrue(dialogText().contains("签到码已失效"));
    }

    @Test
    public void anExamCodeOpensTheExamAndOneOfAnotherHostIsRefused() throws Exception {
        route("exam/QrcodeOfExam", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("exams", "[{\"examId\":77,\"examName\":\"期中考试\",\"examDuration\":60,\"submitCount\":0}]");
        // The path and query are valid, but the host is not baseUrl's, so the code is refused
        // before any request is sent.
        scan("http://exam.example.org/exam/QrcodeOfExam?time=1&validity=30&circleId=101&examId=77&secret=s2");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.qrcode_unrecognize)));
        assertNull(lastRequest("exam/QrcodeOfExam"));

        // The same code under baseUrl is sent, and the stored exam's id and name are passed on to
        // OneExamActivity.
        scan(baseUrl + "exam/QrcodeOfExam?time=1700000000&validity=30&circleId=101&examId=77&secret=s2");
        assertEquals("101", sent("exam/QrcodeOfExam").getString("circleId"));
        Intent exam = started(OneExamActivity.class);
        assertEquals(77, exam.getIntExtra("examId", 0));
        assertEquals("期中考试", exam.getStringExtra("examName"));
    }

    @Test
    public void aLectureCodeOpensTheLiveRoomUnlessTheLectureIsNotReady() throws Exception {
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\"]}");
        table("trades", "[{\"itemId\":\"502\",\"needPay\":false}]");
        // sta=5 gets the "generated, under review" toast and no payment check.
        scan("lecture?x@@le=502,li=602,sta=5,us=20001,st=1700000000,ci=101");
        assertTrue(ShadowToast.showedToast("该讲座已生成成功，正在审核"));
        assertNull(lastRequest("trade/userIsTrade"));

        // With sta=2 the payment check is sent with itemType "1" for lecture 502; then the live
        // room opens with le and li as lectureId and liveId.
        scan("lecture?x@@le=502,li=602,sta=2,us=20001,st=1700000000,ci=101");
        JSONObject trade = sent("trade/userIsTrade");
        assertEquals("502", trade.getString("itemId"));
        assertEquals("1", trade.getString("itemType"));
        Intent room = started(LiveRoomActivity.class);
        assertEquals("502", room.getStringExtra("lectureId"));
        assertEquals("602", room.getStringExtra("liveId"));
    }

    @Test
    public void tvAndWebCodesLogIn() throws Exception {
        route("tv/bind", "{\"table\":\"tvLogins\",\"op\":\"insert\"}");
        // The part after "@@" is sent as the "code" of the bind request.
        scan("tv?" + baseUrl + "tv/bind@@TV123");
        assertEquals("TV123", sent("tv/bind").getString("code"));
        idleUntilToast(app.getString(R.string.qrcode_login_success));

        // The web answers 0 for a user without a bound phone: the app offers to bind one.
        route("web/login", "{\"table\":\"webLogins\",\"op\":\"one\",\"data\":\"state\",\"ignore\":[\"phonenum\",\"appId\"]}");
        table("webLogins", "[{\"code\":\"WEB456\",\"state\":0}]");
        // The request carries the user's phone from login and appId "1". The stored state 0 leads
        // to the bind-phone dialog.
        scan("web?" + baseUrl + "web/login@@WEB456");
        JSONObject web = sent("web/login");
        assertEquals("13800000007", web.getString("phonenum"));
        assertEquals("1", web.getString("appId"));
        assertTrue(dialogText().contains("请先绑定手机号"));
    }

    @Test
    public void aWebCodeOfAnotherHostIsRefused() throws Exception {
        scan("web?http://web.example.org/web/login@@WEB456");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.qrcode_unrecognize)));
    }

    @Test
    public void anUnreadableCodeIsRefused() throws Exception {
        // A string with no "?" form at all gets qrcode_fail; a URL whose query is a lone word gets
        // qrcode_unrecognize.
        scan("nonsense");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.qrcode_fail)));
        scan(baseUrl + "app/other?onlyOnePart");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.qrcode_unrecognize)));
    }

    @Test
    public void codesWithAnEmptyOrMissingValueAreReadOrRefused() throws Exception {
        route("circle/joinCircleByQRcode", "{\"table\":\"joined\",\"op\":\"insert\",\"data\":\"circleId\"}");
        // an empty value
        scan(baseUrl + "app/shareCircle?circleId=101&appId=1&deadline=");
        assertEquals("101", sent("circle/joinCircleByQRcode").getString("circleId"));
        // The join's answer must be handled first, so that the latest toast checked below comes
        // from the next scan.
        idleUntilAnswered();
        String unrecognized = app.getString(R.string.qrcode_unrecognize);
        // a single parameter that is no circle
        scan(baseUrl + "app/shareCircle?appId=1");
        // The latest toast is compared, not showedToast, because the same text repeats and
        // showedToast would stay true after the first scan.
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
        // no app
        scan(baseUrl + "app/shareCircle?circleId=101&deadline=1800000000000");
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
        // a lecture without its state
        scan("lecture?x@@le=502,li=602,us=20001,st=1700000000");
        // A lecture code without its sta pair is refused, unlike the sta=2 and sta=5 codes above.
        assertEquals(unrecognized, ShadowToast.getTextOfLatestToast());
    }
}
