/*
 * Drives a new user's first launch through the real screens under Robolectric, with the app's
 * requests answered from canned routes and tables that data sets up before each test. loginScreen
 * walks from the splash screen through consent and the guide pages to the account form, and submit
 * fills and sends that form. One test follows correct credentials to the main screen and checks
 * each request sent on the way; the other checks that a wrong password keeps the login screen,
 * shows the server's message and never reaches user/get.
 */
package com.zalmeren.eClass.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start path of a new user: SplashActivity (privacy dialog, guide pages), LoginActivity
 * (account and password), MainActivity showing the user's circle.
 */
public class StartPathTest extends AppTest {
    private Screens screens;

    @Before
    public void data() throws Exception {
        route("app/getNewVersion", "{\"table\":\"versions\",\"op\":\"one\",\"notFound\":{\"resultCode\":1}}");
        // The notFound answer carries the exact message the wrong-password test waits for as a
        // toast.
        route("user/loginByLoginName", "{\"table\":\"users\",\"op\":\"one\",\"hide\":[\"loginPassword\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"账号或密码错误\"}}");
        route("user/get", "{\"table\":\"users\",\"op\":\"one\",\"hide\":[\"loginPassword\",\"access_token\"]}");
        route("circle/getMyCircle", "{\"table\":\"myCircles\",\"op\":\"one\",\"hide\":[\"access_token\"]}");
        route("circle/getOneCircle", "{\"table\":\"circles\",\"op\":\"one\"}");
        // This row's loginName and loginPassword are what the first test submits, and its
        // access_token t7 is what that test expects user/get to carry.
        table("users", "[{\"userId\":\"7\",\"nickName\":\"王老师\",\"telephone\":\"13900000007\","
                + "\"loginName\":\"wangls\",\"loginPassword\":\"pw-7\",\"access_token\":\"t7\","
                + "\"expires_in\":3600,\"modifyTime\":" + System.currentTimeMillis() + "}]");
        // Holds a single circle, id 5, which is the id the first test expects in
        // circle/getOneCircle.
        table("myCircles", "[{\"access_token\":\"t7\",\"total\":1,"
                + "\"circleList\":[{\"circleId\":5,\"name\":\"化学教研圈\"}]}]");
        table("circles", "[{\"circleId\":5,\"name\":\"化学教研圈\",\"membernum\":3,\"exitFlag\":1,\"requestReason\":true}]");
        screens = new Screens(new File("target/start-test"));
        screens.serve(MyUploadService.class);
    }

    private Activity loginScreen() throws Exception {
        Activity splash = screens.launch();
        // Guide pages must be turned before btn_start_jump is clicked.
        screens.agreeAndTurnGuidePages(splash, server);
        splash.findViewById(R.id.btn_start_jump).performClick();
        Activity login = screens.next();
        login.findViewById(R.id.btn_account_login).performClick();
        return login;
    }

    private void submit(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_account_password)).setText(password);
        // The login request starts only here, so the main screen or toast is awaited afterwards.
        login.findViewById(R.id.btn_account_login_submit).performClick();
    }

    @Test
    public void newUserLogsInByAccountAndSeesTheirCircle() throws Exception {
        Activity login = loginScreen();
        assertTrue(login instanceof LoginActivity);
        submit(login, "wangls", "pw-7");

        Activity main = screens.next();
        assertTrue(main instanceof MainActivity);
        screens.idleUntil("the circle", () -> Screens.texts(main).contains("化学教研圈"));

        JSONObject sent = sent("user/loginByLoginName");
        assertEquals("wangls", sent.getString("loginName"));
        assertEquals("pw-7", sent.getString("loginPassword"));
        assertEquals("t7", sent("user/get").getString("access_token"));
        // The table stores circleId as the number 5, and getString reads it back as "5".
        assertEquals("5", sent("circle/getOneCircle").getString("circleId"));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithTheServersMessage() throws Exception {
        Activity login = loginScreen();
        submit(login, "wangls", "wrong-pw");

        sent("user/loginByLoginName");
        screens.idleUntil("the answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A null here means no activity was started after the failed login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(lastRequest("user/get"));
    }
}
