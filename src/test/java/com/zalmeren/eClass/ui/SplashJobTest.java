package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launch: SplashActivity's branches besides a new user's way to the login screen (that one is the
 * start path's test): privacy refused, a stored session, a session the server no longer knows,
 * an expired one and a failed version check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashJobTest extends ShellTestBase {

    private SplashActivity launchSplash() {
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void storedSessionDownloadsTheUserAndCirclesAndOpensMain() throws Exception {
        startRoutes();
        consented();
        session();
        launchSplash();

        Intent main = started(MainActivity.class);
        assertEquals(TOKEN, sent("user/get").getString("access_token"));
        assertEquals("1", sent("circle/getMyCircle").getString("index"));
        assertFalse(main.getBooleanExtra("showDiscoverFlag", true));
        assertEquals(5, main.getIntExtra("circleId", 0));
        assertEquals("化学教研圈", ((MyJoinedCircles) main.getSerializableExtra("myCircles")).getCircleList().get(0).getName());
        assertTrue(UserSp.getInstance(app).isUpdate(false));
        assertEquals("wangls", UserSp.getInstance(app).getLoginName(""));

        // the session of an account login (a login name, no phone or WeChat) goes on as well
        UserSp.getInstance(app).setTelephone("");
        int asked = count("user/get");
        launchSplash();
        started(MainActivity.class);
        assertEquals(asked + 1, count("user/get"));
    }

    @Test
    public void refusingThePrivacyTermsOpensTheGuestHome() throws Exception {
        startRoutes();
        SplashActivity splash = launchSplash();
        idleUntilDialog(splash, R.id.tv_unagree);
        snapshotDialog(splash, "splash-privacy");
        assertTrue(dialogTexts(splash), dialogTexts(splash).contains("同意"));
        dialogView(splash, R.id.tv_unagree).performClick();

        started(GuestHomeActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(SPUtils.get("first_start_privacy", true));
        assertTrue(server.requests().toString(), lastRequest("app/getNewVersion") == null);
    }

    /** Back on the privacy terms does not close them: the start waits for an agree or a refusal. */
    @Test
    public void backLeavesThePrivacyTermsAsked() throws Exception {
        startRoutes();
        SplashActivity splash = launchSplash();
        idleUntilDialog(splash, R.id.tv_unagree);
        for (android.app.Dialog d : dialogs(splash)) if (d.findViewById(R.id.tv_unagree) != null) d.onBackPressed();
        idleFor(300);
        dialogView(splash, R.id.tv_unagree).performClick();
        started(GuestHomeActivity.class);
    }

    /** A session that the server no longer knows, one that expired, one with no phone, WeChat or login name and a failed version check end on the login screen. */
    @Test
    public void sessionsThatCannotGoOnEndOnTheLoginScreen() throws Exception {
        startRoutes();
        consented();
        loginAs("8", "13900000008", "李老师");
        SplashActivity splash = launchSplash();
        started(LoginActivity.class);
        assertEquals(app.getString(R.string.login_failed_msg), toast());
        assertTrue(splash.isFinishing());

        UserSp.getInstance(app).setExpiresIn(System.currentTimeMillis() - 1000);
        int asked = server.requests().size();
        launchSplash();
        started(LoginActivity.class);
        assertEquals(asked + 1, server.requests().size()); // the version check alone

        // a session with no phone, WeChat or login name behind it is not resumed
        session();
        UserSp.getInstance(app).setTelephone("");
        int before = count("user/get");
        launchSplash();
        started(LoginActivity.class);
        assertEquals(before, count("user/get"));

        route("app/getNewVersion", "{\"table\":\"versions\",\"op\":\"one\",\"notFound\":{\"resultCode\":0,\"resultMsg\":\"服务维护中\"}}");
        session();
        int userAsked = count("user/get");
        launchSplash();
        started(LoginActivity.class);
        assertEquals(userAsked, count("user/get"));
    }
}
