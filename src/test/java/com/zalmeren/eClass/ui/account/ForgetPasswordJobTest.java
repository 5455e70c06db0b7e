/*
 * Drives the forgotten-password screens against the stub server: `openForget` installs three
 * routes and seeds one SMS code and one user, then opens `ForgetPasswordActivity`. The first test
 * follows the whole path: request a code, check it, open `ResetPasswordActivity` from the intent
 * the first screen starts, then send the new password. The other tests check the code button's
 * countdown and the checks on each screen that stop a request. Each test calls `openForget` first,
 * so the routes exist even when `ResetPasswordActivity` is launched directly.
 */
package com.zalmeren.eClass.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Forgotten password: the SMS code is checked, then a new password is set, entered twice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForgetPasswordJobTest extends ShellTestBase {

    /** ForgetPasswordActivity as LoginActivity's "forgot password" opens it. */
    private ForgetPasswordActivity openForget() throws Exception {
        // The `user/message` route stores each request in `smsCodes`, so `count("user/message")`
        // reflects every tap on "get code".
        route("user/message", "{\"table\":\"smsCodes\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"verify\"]}");
        // `checkMessage` answers from `smsCodes` with `resultCode` 0 and "验证码错误" when no row
        // matches, which is how the entry 000000 below is refused.
        route("user/checkMessage", "{\"table\":\"smsCodes\",\"op\":\"one\",\"ignore\":[\"appId\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"验证码错误\"}}");
        // `forgetPassword` updates the `users` row with the same telephone and answers with the
        // message "密码重置成功", the toast the first test waits for.
        route("user/forgetPassword", "{\"table\":\"users\",\"op\":\"update\",\"key\":\"telephone\",\"hide\":[\"newLoginPassword\"],"
                + "\"ignore\":[\"publicKey\",\"sign\"],\"msg\":\"密码重置成功\"}");
        // The only valid code: 864209 for 13900000007.
        table("smsCodes", "[{\"telephone\":\"13900000007\",\"code\":\"864209\"}]");
        table("users", "[{\"userId\":\"7\",\"telephone\":\"13900000007\",\"newLoginPassword\":\"old\"}]");
        // Opened with an empty intent: the screen needs no extras.
        return launch(ForgetPasswordActivity.class, new Intent());
    }

    /**
     * `setText` replaces the field's text, so any text watchers on the field run as they would
     * while typing.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void theCheckedCodeLeadsToANewPassword() throws Exception {
        ForgetPasswordActivity forget = openForget();
        type(forget, R.id.phone_numer_edit, "13900000007");
        forget.findViewById(R.id.request_login_code).performClick();
        assertEquals("13900000007", sent("user/message").getString("telephone"));
        type(forget, R.id.password_edit, "864209");
        forget.findViewById(R.id.tv_reset_password).performClick();
        assertEquals("864209", sent("user/checkMessage").getString("code"));

        // `started` skips earlier intents until `ResetPasswordActivity` appears; the phone must
        // travel in its `phone` extra.
        Intent next = started(ResetPasswordActivity.class);
        assertEquals("13900000007", next.getStringExtra("phone"));
        assertTrue(forget.isFinishing());
        // `open` parcels the extras first, so the `phone` extra must survive the trip as it would
        // on a device.
        ResetPasswordActivity reset = open(next);
        type(reset, R.id.et_input_new_password, "Abc12345!");
        type(reset, R.id.et_input_sure_password, "Abc12345!");
        snapshot(reset, "reset-password");
        reset.findViewById(R.id.tv_reset_password).performClick();

        JSONObject sent = sent("user/forgetPassword");
        assertEquals("Abc12345!", sent.getString("newLoginPassword"));
        assertEquals("13900000007", sent.getString("telephone"));
        // The sign is recomputed from the `publicKey` actually sent, so the check holds whatever
        // key the app chose.
        assertEquals(Md5Util.toMD5(sent.getString("publicKey") + "13900000007" + Constants.IdentificationSecretOfApp),
                sent.getString("sign"));
        waitFor("the answer", () -> "密码重置成功".equals(toast()));
        assertTrue(reset.isFinishing());
    }

    /** Two taps on "get code" before the first answer: one countdown, at the pace of the clock, that then frees the button. */
    @Test
    public void twoTapsOnGetCodeGiveOneCountdown() throws Exception {
        ForgetPasswordActivity forget = openForget();
        type(forget, R.id.phone_numer_edit, "13900000007");
        TextView getCode = forget.findViewById(R.id.request_login_code);
        getCode.performClick();
        getCode.performClick();
        // Both taps reach the server before the countdown is checked.
        idleUntil(() -> count("user/message") == 2);
        idleUntilAnswered();
        String again = app.getString(R.string.request_code_again);
        // 30 s into the countdown the label reads "(30 s)"; after 31 s more, 61 s in all, it is
        // back to plain text and clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(again + "(30 s)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(again, getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    /** A wrong code stays with the server's message; an empty code is asked for before any request. */
    @Test
    public void aWrongCodeIsRefused() throws Exception {
        ForgetPasswordActivity forget = openForget();
        type(forget, R.id.phone_numer_edit, "13900000007");
        // With no code entered the screen answers by toast and sends no `checkMessage` request.
        forget.findViewById(R.id.tv_reset_password).performClick();
        assertEquals(app.getString(R.string.please_input_code), toast());
        assertEquals(0, count("user/checkMessage"));
        type(forget, R.id.password_edit, "000000");
        forget.findViewById(R.id.tv_reset_password).performClick();
        // Fails unless a `checkMessage` request arrives.
        sent("user/checkMessage");
        waitFor("the answer", () -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());
    }

    /** The new password needs 8 characters, both entries equal; otherwise nothing is sent. */
    @Test
    public void aShortOrUnequalPasswordIsNotSent() throws Exception {
        openForget();
        // Launched straight from an intent carrying the `phone` extra that
        // `ForgetPasswordActivity` would pass.
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, new Intent().putExtra("phone", "13900000007"));
        type(reset, R.id.et_input_new_password, "Ab1234");
        type(reset, R.id.et_input_sure_password, "Ab1234");
        // Six characters keep the button unclickable.
        assertFalse(reset.findViewById(R.id.tv_reset_password).isClickable());

        type(reset, R.id.et_input_new_password, "Abc12345");
        type(reset, R.id.et_input_sure_password, "Abc12346");
        assertEquals(android.view.View.VISIBLE, reset.findViewById(R.id.ll_password_is_equal).getVisibility());
        assertFalse(reset.findViewById(R.id.tv_reset_password).isClickable());
        // `performClick` runs the listener even on an unclickable view, so the toast comes from
        // the screen's own check.
        reset.findViewById(R.id.tv_reset_password).performClick();
        assertEquals("两次输入的密码不一致", toast());
        // Leaves time for any request to arrive before counting none.
        idleFor(300);
        assertEquals(0, count("user/forgetPassword"));
    }

    /** Two equal passwords of 8 characters but without a symbol (the screen's format check) are not sent. */
    @Test
    public void aBadlyFormattedPasswordIsNotSent() throws Exception {
        openForget();
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, new Intent().putExtra("phone", "13900000007"));
        // Eight characters, equal, but no symbol: only the format check stops this one.
        type(reset, R.id.et_input_new_password, "Abc12345");
        type(reset, R.id.et_input_sure_password, "Abc12345");
        reset.findViewById(R.id.tv_reset_password).performClick();
        assertEquals(app.getString(R.string.password_not_ok), toast());
        idleFor(300);
        assertEquals(0, count("user/forgetPassword"));
    }
}
