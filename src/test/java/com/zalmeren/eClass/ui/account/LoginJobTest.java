package com.zalmeren.eClass.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.ShellTestBase;
import com.zalmeren.eClass.util.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Login by SMS code (the start path's test covers the account and password), the checks before
 * a request, the refused one-click login, and WeChat login with no WeChat app on the device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginJobTest extends ShellTestBase {

    /** LoginActivity as SplashActivity opens it after the version check. */
    private LoginActivity openLogin() throws Exception {
        startRoutes();
        route("user/message", "{\"table\":\"smsCodes\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"verify\"]}");
        route("user/login", "{\"table\":\"logins\",\"op\":\"one\",\"hide\":[\"code\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"验证码错误\"}}");
        table("smsCodes", "[]");
        table("logins", "[{\"telephone\":\"13900000007\",\"code\":\"246810\",\"userId\":\"" + USER + "\","
                + "\"nickName\":\"王老师\",\"access_token\":\"" + TOKEN + "\",\"expires_in\":7200}]");
        consented();
        SPUtils.put("first_check_version", true);
        return launch(LoginActivity.class, new Intent());
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginCountsDownSavesTheSessionAndOpensMain() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_sms_login).performClick();
        type(login, R.id.phone_numer_edit, "13900000007");
        TextView getCode = login.findViewById(R.id.request_login_code);
        getCode.performClick();

        JSONObject asked = sent("user/message");
        assertEquals("13900000007", asked.getString("telephone"));
        assertEquals(Md5Util.toMD5("13900000007YOUR_VERIFY_SALT"), asked.getString("verify"));
        assertNull(asked.getString("nationCode"));
        // the count down starts with the answer (a second later the first tick)
        idleUntilAnswered();
        idleFor(2100);
        assertEquals("重新获取(58 s)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        snapshot(login, "login-sms");

        type(login, R.id.password_edit, "246810");
        login.findViewById(R.id.btn_sms_login_submit).performClick();
        Intent main = started(MainActivity.class);
        JSONObject sent = sent("user/login");
        assertEquals("246810", sent.getString("code"));
        assertEquals("13900000007", sent.getString("telephone"));
        assertEquals(TOKEN, sent("user/get").getString("access_token"));
        assertEquals(5, main.getIntExtra("circleId", 0));
        assertEquals(USER, UserSp.getInstance(app).getUserId(""));
        assertEquals(TOKEN, UserSp.getInstance(app).getAccessToken(""));
        assertTrue(UserSp.getInstance(app).getExpiresIn(0) > System.currentTimeMillis() + 7000 * 1000L);
        assertEquals("13900000007", SPUtils.get("user_telephone", ""));
    }

    /** An empty or malformed phone, an empty code and a wrong code show their messages; a foreign number goes with its nation code. */
    @Test
    public void thePhoneAndCodeAreCheckedAndAWrongCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_sms_login).performClick();
        login.findViewById(R.id.request_login_code).performClick();
        assertEquals("请输入手机号", toast());
        type(login, R.id.phone_numer_edit, "1390000");
        login.findViewById(R.id.request_login_code).performClick();
        assertEquals("手机号格式错误", toast());
        type(login, R.id.phone_numer_edit, "13900000007");
        login.findViewById(R.id.btn_sms_login_submit).performClick();
        assertEquals(app.getString(R.string.please_input_code), toast());
        assertEquals(0, count("user/message") + count("user/login"));

        type(login, R.id.password_edit, "111111");
        login.findViewById(R.id.btn_sms_login_submit).performClick();
        assertEquals("111111", sent("user/login").getString("code"));
        waitFor("the answer", () -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", UserSp.getInstance(app).getUserId(""));

        // a number abroad: four digits are enough, and the nation code goes along
        ((TextView) login.findViewById(R.id.tv_country_area_code)).setText("+44");
        type(login, R.id.phone_numer_edit, "7700900");
        login.findViewById(R.id.request_login_code).performClick();
        assertEquals("44", sent("user/message").getString("nationCode"));
    }

    /** The stand-in refuses one-click login: the button says so and the SMS login takes over. */
    @Test
    public void oneClickLoginIsRefusedAndTheSmsLoginRemains() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_one_click_login).performClick();
        assertEquals("认证服务未就绪，请稍后重试", toast());
        assertEquals(0, count("user/oneClickLoginJG"));
        login.findViewById(R.id.btn_sms_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_telephone_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_one_click).getVisibility());
    }

    /** Before the version was checked, a tap first checks it, then does what was tapped. */
    @Test
    public void aTapBeforeTheVersionCheckChecksFirst() throws Exception {
        LoginActivity login = openLogin();
        SPUtils.put("first_check_version", false);
        login.findViewById(R.id.btn_account_login).performClick();
        assertEquals("正在检测版本，请稍等！", toast());
        sent("app/getNewVersion");
        waitFor("the account login view", () -> login.findViewById(R.id.rl_account).getVisibility() == View.VISIBLE);
        assertTrue(SPUtils.get("first_check_version", false));
    }

    /** WeChat login: no WeChat app here, so the button asks to install it; an entry call with nothing from WeChat sends nothing. */
    @Test
    public void weChatLoginWithoutTheWeChatApp() throws Exception {
        LoginActivity login = openLogin();
        MyApplication.getInstance().registerToWX();
        login.findViewById(R.id.btn_wx_login_new).performClick();
        assertEquals("请先安装微信", toast());
        assertTrue(SPUtils.get("wx_could_login", false));

        int asked = server.requests().size();
        com.zalmeren.eClass.wxapi.WXEntryActivity entry = launch(com.zalmeren.eClass.wxapi.WXEntryActivity.class, new Intent());
        idleFor(500);
        assertEquals(asked, server.requests().size());
        assertFalse(entry.isFinishing());
    }

    /** A WeChat login whose head picture cannot be fetched uploads no empty avatar; the app is entered all the same. */
    @Test
    public void aWeChatLoginWithoutItsHeadPictureUploadsNoEmptyAvatar() throws Exception {
        startRoutes();
        route("user/accountBindingState", "{\"table\":\"accounts\",\"op\":\"one\",\"notFound\":{\"resultCode\":1,\"data\":{\"state\":3}}}");
        route("user/loginwx", "{\"table\":\"wxLogins\",\"op\":\"insert\",\"set\":{\"userId\":\"" + USER + "\","
                + "\"access_token\":\"" + TOKEN + "\",\"nickName\":\"王老师\",\"expires_in\":7200}}");
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"STS.k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        MyApplication.getInstance().registerToWX();
        com.zalmeren.eClass.wxapi.WXEntryActivity entry = launch(com.zalmeren.eClass.wxapi.WXEntryActivity.class, new Intent());
        // WeChat's user, as the user-info call hands it on
        android.os.Bundle user = new android.os.Bundle();
        for (String[] kv : new String[][]{{"openid", "O-9"}, {"unionid", "U-9"}, {"nickname", "王老师"}, {"sex", "1"},
                {"province", ""}, {"city", ""}, {"headimgurl", baseUrl + "files/wx/none.jpg"}}) user.putString(kv[0], kv[1]);
        java.lang.reflect.Field f = com.zalmeren.eClass.wxapi.WXEntryActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        android.os.Handler handler = (android.os.Handler) f.get(entry);
        handler.sendMessage(handler.obtainMessage(1, user));

        assertEquals("U-9", sent("user/loginwx").getString("unionid"));
        started(MainActivity.class);
        assertNull(lastRequest("zalmeren-source-icon/avatar/120/7/7.jpg"));
    }

    /** A login whose screen is closed before the answer comes does not go on: no session is saved, no main screen opens. */
    @Test
    public void aLoginLeftBeforeItsAnswerDoesNotGoOn() throws Exception {
        openLogin();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = screen.get();
        login.findViewById(R.id.btn_sms_login).performClick();
        type(login, R.id.phone_numer_edit, "13900000007");
        type(login, R.id.password_edit, "246810");
        login.findViewById(R.id.btn_sms_login_submit).performClick();
        screen.pause().stop().destroy();
        idleFor(2000);
        assertEquals("", UserSp.getInstance(app).getUserId(""));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
