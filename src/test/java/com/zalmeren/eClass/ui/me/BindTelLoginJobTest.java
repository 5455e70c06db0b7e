package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;

import org.junit.Test;

/**
 * A WeChat login without a phone: WXEntryActivity opens BindTelActivity with WeChat's user and
 * state 1; the phone is bound, the user logged in, the accounts merged and the main screen opened
 * as a new task.
 */
public class BindTelLoginJobTest extends ShellTestBase {

    @Test
    public void aWeChatUserBindsAPhoneAndEntersTheApp() throws Exception {
        startRoutes();
        route("user/accountBindingState", "{\"table\":\"accounts\",\"op\":\"one\",\"notFound\":{\"resultCode\":1,\"data\":{\"state\":1}}}");
        route("user/loginAndBind", "{\"table\":\"wxLogins\",\"op\":\"insert\",\"set\":{\"userId\":\"" + USER + "\","
                + "\"access_token\":\"" + TOKEN + "\",\"nickName\":\"王老师\",\"expires_in\":7200}}");
        route("user/mergeAccount", "{\"table\":\"merges\",\"op\":\"insert\"}");
        Intent fromWx = new Intent().putExtra("state", 1).putExtra("openid", "O-9").putExtra("unionid", "U-9")
                .putExtra("nickname", "王老师").putExtra("sex", "1");
        BindTelActivity bind = (BindTelActivity) open(fromWx.setClass(app, BindTelActivity.class));
        assertTrue(shown(bind).contains(app.getString(R.string.bind_telephone)));
        ((EditText) bind.findViewById(R.id.phone_numer_edit)).setText("13900000007");
        ((EditText) bind.findViewById(R.id.code_et)).setText("2468");
        click(bind);

        JSONObject login = sent("user/loginAndBind");
        assertEquals("U-9", login.getString("unionid"));
        assertEquals("13900000007", login.getString("telephone"));
        assertEquals("2468", login.getString("code"));
        JSONObject merge = sent("user/mergeAccount");
        assertEquals(TOKEN, merge.getString("access_token"));
        assertEquals("13900000007", merge.getString("targetPhoneNum"));
        assertEquals("2468", merge.getString("code"));
        Intent main = started(MainActivity.class);
        int flags = main.getFlags();
        assertTrue("CLEAR_TASK", (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue("NEW_TASK", (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(USER, UserSp.getInstance(app).getUserId(""));
        assertEquals("U-9", UserSp.getInstance(app).getWxUnionid(""));
    }

    /** A WeChat user whose phone has an account of its own logs in with that phone: the login carries the code the user typed. */
    @Test
    public void loggingInWithThePhoneSendsTheTypedCode() throws Exception {
        startRoutes();
        route("user/accountBindingState", "{\"table\":\"accounts\",\"op\":\"one\",\"notFound\":{\"resultCode\":1,\"data\":{\"state\":4,\"nickname\":\"王老师\"}}}");
        Intent fromWx = new Intent().putExtra("state", 2).putExtra("openid", "O-9").putExtra("unionid", "U-9")
                .putExtra("nickname", "王老师").putExtra("sex", "1");
        BindTelActivity bind = (BindTelActivity) open(fromWx.setClass(app, BindTelActivity.class));
        ((EditText) bind.findViewById(R.id.phone_numer_edit)).setText("13900000007");
        ((EditText) bind.findViewById(R.id.code_et)).setText("2468");
        click(bind);
        idleUntilDialog(bind, R.id.tv_bind_to_phone);
        dialogView(bind, R.id.tv_bind_to_phone).performClick();
        idleUntilDialog(bind, R.id.tv_sure_bind);
        dialogView(bind, R.id.tv_sure_bind).performClick();

        JSONObject login = sent("user/login");
        assertEquals("13900000007", login.getString("telephone"));
        assertEquals("2468", login.getString("code"));
    }

    /** WeChat's head picture is fetched, uploaded to the picture store (the stub server) as the avatar, and then the app entered. */
    @Test
    public void theWeChatHeadPictureBecomesTheAvatar() throws Exception {
        wxBindRoutes();
        java.io.File head = new java.io.File(data, "files/wx/head.jpg");
        head.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(head)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        bindFromWx("head.jpg");

        sent("user/loginAndBind");
        started(MainActivity.class);
        assertEquals("PUT", lastRequest("avatar-bucket/avatar/120/7/7.jpg").getString("method"));
        assertTrue(new java.io.File(data, "files/avatar-bucket/avatar/120/7/7.jpg").length() > 0);
    }

    /** A head picture that cannot be fetched is not uploaded as an empty avatar; the app is entered all the same. */
    @Test
    public void aMissingHeadPictureUploadsNoEmptyAvatar() throws Exception {
        wxBindRoutes();
        bindFromWx("none.jpg");

        started(MainActivity.class);
        assertNull(lastRequest("avatar-bucket/avatar/120/7/7.jpg"));
    }

    /** The answers of a WeChat login bound to a new phone, and of the avatar upload after it. */
    private void wxBindRoutes() throws Exception {
        startRoutes();
        route("user/accountBindingState", "{\"table\":\"accounts\",\"op\":\"one\",\"notFound\":{\"resultCode\":1,\"data\":{\"state\":1}}}");
        route("user/loginAndBind", "{\"table\":\"wxLogins\",\"op\":\"insert\",\"set\":{\"userId\":\"" + USER + "\","
                + "\"access_token\":\"" + TOKEN + "\",\"nickName\":\"王老师\",\"expires_in\":7200}}");
        route("user/mergeAccount", "{\"table\":\"merges\",\"op\":\"insert\"}");
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"STS.k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
    }

    /** WeChat hands over its user with the head picture files/wx/NAME; the phone and its code are submitted. */
    private void bindFromWx(String name) throws Exception {
        Intent fromWx = new Intent().putExtra("state", 1).putExtra("openid", "O-9").putExtra("unionid", "U-9")
                .putExtra("nickname", "王老师").putExtra("sex", "1").putExtra("headimgurl", baseUrl + "files/wx/" + name);
        BindTelActivity bind = (BindTelActivity) open(fromWx.setClass(app, BindTelActivity.class));
        ((EditText) bind.findViewById(R.id.phone_numer_edit)).setText("13900000007");
        ((EditText) bind.findViewById(R.id.code_et)).setText("2468");
        click(bind);
    }

    private static void click(Activity bind) {
        bind.findViewById(R.id.submit_btn).performClick();
    }
}
