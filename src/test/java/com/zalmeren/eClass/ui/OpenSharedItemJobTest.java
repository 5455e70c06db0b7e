package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A shared link or a pushed message: SplashActivity notes what it opens, MainActivity opens it
 * once the user and circles are downloaded (a lecture, a circle, the circle invitations).
 */
public class OpenSharedItemJobTest extends ShellTestBase {

    /** Starts the app as the link or the push message does, for a user with no circles, and opens the main screen. */
    private MainActivity openThrough(Intent intent) throws Exception {
        startRoutes();
        table("myCircles", "[{\"token\":\"" + TOKEN + "\",\"total\":0,\"circleList\":[]}]");
        consented();
        session();
        bindable(MyUploadService.class);
        launch(SplashActivity.class, intent);
        Intent main = started(MainActivity.class);
        assertTrue(main.getBooleanExtra("showDiscoverFlag", false));
        return open(main);
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("eclass://com.zalmeren.eClass/share?" + query));
    }

    @Test
    public void aSharedLectureLinkOpensTheLecture() throws Exception {
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"bought\",\"ignore\":[\"access_token\",\"itemType\",\"type\",\"typeId\"]}");
        table("trades", "[{\"itemId\":\"501\",\"bought\":false}]");
        route("lecture/shareOneLectureEX", "{\"table\":\"lectures\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("lectures", "[{\"lectureId\":\"501\",\"name\":\"酸碱滴定\",\"description\":\"滴定终点的判断\",\"state\":1,\"url\":\"\"}]");
        openThrough(link("lectureId=501&liveId=601&startTime=1765000000000&state=1&userId=20001&circleId=5"));

        assertEquals("5", sent("trade/userIsTrade").getString("typeId"));
        assertEquals("501", sent("lecture/shareOneLectureEX").getString("lectureId"));
        Intent lecture = started(SelfLearningActivity.class);
        assertEquals("501", lecture.getStringExtra("lectureId"));
        assertEquals("601", lecture.getStringExtra("liveId"));
        assertEquals("酸碱滴定", lecture.getStringExtra("lectureTitle"));
        assertEquals(5, lecture.getIntExtra("circleId", 0));
    }

    @Test
    public void aSharedCircleLinkOpensTheCircle() throws Exception {
        openThrough(link("circleId=9"));
        assertEquals(9, started(LearningCircleDetailActivity.class).getIntExtra("circleId", 0));
    }

    /** A pushed invitation (type 1002) opens the invitations; a pushed circle notice without its circle says the jump failed. */
    @Test
    public void pushedMessagesOpenTheirScreens() throws Exception {
        MainActivity main = openThrough(new Intent().putExtra("type", 1002));
        started(CircleInviteMsgActivity.class);

        main.finish();
        launch(SplashActivity.class, new Intent().putExtra("type", 1001));
        waitFor("the toast", () -> ShadowToast.showedToast("跳转失败"));
        open(started(MainActivity.class));
        idleFor(300);
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), LearningCircleDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A pushed live lecture that names no teacher is refused; a lecture link opened after it, on the same main screen, still opens. */
    @Test
    public void aLectureLinkOpensAfterAPushedLiveThatNamedNoTeacher() throws Exception {
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"bought\",\"ignore\":[\"access_token\",\"itemType\",\"type\",\"typeId\"]}");
        table("trades", "[{\"itemId\":\"501\",\"bought\":false}]");
        route("lecture/shareOneLectureEX", "{\"table\":\"lectures\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("lectures", "[{\"lectureId\":\"501\",\"name\":\"酸碱滴定\",\"description\":\"滴定终点的判断\",\"state\":1,\"url\":\"\"}]");
        startRoutes();
        table("myCircles", "[{\"token\":\"" + TOKEN + "\",\"total\":0,\"circleList\":[]}]");
        consented();
        session();
        bindable(MyUploadService.class);
        launch(SplashActivity.class, new Intent().putExtra("type", 1032).putExtra("lectureId", "501")
                .putExtra("liveId", "601").putExtra("startTime", "1765000000000"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, parcelled(started(MainActivity.class))).setup();
        // other answers of the main screen may toast after it, so any toast shown counts
        waitFor("the refusal", () -> ShadowToast.showedToast(app.getString(R.string.lack_of_information)));

        // the main screen (single task) is brought back with the link's intent
        launch(SplashActivity.class, link("lectureId=501&liveId=601&startTime=1765000000000&state=1&userId=20001&circleId=5"));
        main.pause().newIntent(started(MainActivity.class)).resume();
        assertEquals("501", sent("lecture/shareOneLectureEX").getString("lectureId"));
    }
}
