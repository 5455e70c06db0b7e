package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The token check of the main screen, logout and the account conflict: logout leads to
 * SplashActivity, a login taken over on another device to UserCheckedActivity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountStateJobTest extends ShellTestBase {

    /** MainActivity as SplashActivity's data download opens it for a returning user with no circles (the session not yet checked). */
    private MainActivity openMain(int serialStatus, int tokenExists) throws Exception {
        startRoutes();
        route("user/login/auto", "{\"table\":\"devices\",\"op\":\"one\",\"ignore\":[\"serial\",\"model\",\"osVersion\",\"clientVersion\",\"appId\"],"
                + "\"match\":{\"access_token\":\"token\"},\"notFound\":{\"resultCode\":0,\"resultMsg\":\"\"}}");
        // a negative serialStatus: the server finds no device record
        table("devices", serialStatus < 0 ? "[]" : "[{\"token\":\"" + TOKEN + "\",\"userId\":\"" + USER + "\",\"serialStatus\":"
                + serialStatus + ",\"tokenExists\":" + tokenExists + "}]");
        consented();
        session();
        LoginHelper.prepareUser(app);
        bindable(MyUploadService.class);
        return launch(MainActivity.class, new Intent().putExtra("showDiscoverFlag", true).putExtra("circleId", 0));
    }

    @Test
    public void aLoginTakenOverElsewhereEndsOnUserChecked() throws Exception {
        MainActivity main = openMain(1, 1);
        assertEquals(USER, sent("user/login/auto").getString("userId"));
        assertEquals(TOKEN, sent("user/login/auto").getString("access_token"));

        Intent checked = started(UserCheckedActivity.class);
        assertEquals("", UserSp.getInstance(app).getAccessToken(""));
        assertEquals("", UserSp.getInstance(app).getTelephone(""));
        assertEquals(LoginHelper.STATUS_USER_TOKEN_CHANGE, MyApplication.getInstance().mUserStatus);

        UserCheckedActivity screen = open(checked);
        snapshot(screen, "user-checked");
        assertTrue(shown(screen), shown(screen).contains("重新登录"));
        screen.findViewById(R.id.btn_user_checked_login).performClick();
        Intent login = started(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /** A token the server still knows on this device: the login is confirmed and the user's rights are asked again. */
    @Test
    public void aValidTokenIsConfirmed() throws Exception {
        openMain(2, 1);
        sent("user/login/auto");
        // the rights come with the user's record, login name included
        waitFor("the user's rights", () -> "wangls".equals(UserSp.getInstance(app).getLoginName("")));
        assertEquals(LoginHelper.STATUS_USER_VALIDATION, MyApplication.getInstance().mUserStatus);
        assertTrue(MyApplication.getInstance().mUserStatusChecked);
        assertEquals(TOKEN, UserSp.getInstance(app).getAccessToken(""));
    }

    /** A failed check is tried again after a while. */
    @Test
    public void aFailedCheckIsRetried() throws Exception {
        openMain(-1, 0);
        sent("user/login/auto");
        assertFalse(MyApplication.getInstance().mUserStatusChecked);
        waitFor("the second check", () -> count("user/login/auto") >= 2);
    }

    @Test
    public void logoutGoesBackToTheSplashScreen() throws Exception {
        MainActivity main = openMain(2, 1);
        LoginHelper.broadcastLogout(main);
        Intent splash = started(SplashActivity.class);
        assertFalse(splash.getBooleanExtra("isNeedAdCover", true));
        assertTrue(main.isFinishing());
        assertEquals(LoginHelper.STATUS_USER_SIMPLE_TELPHONE, MyApplication.getInstance().mUserStatus);
    }
}
