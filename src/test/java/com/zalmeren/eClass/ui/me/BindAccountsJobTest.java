/*
 * Profile tests for binding or changing the phone number and for binding or unbinding WeChat, run
 * against stub routes. data() serves the binding-state lookup from the accounts table, where a
 * number or unionId with no row answers state 1, meaning free to bind. It also records code, merge
 * and logout requests. Both screens first ask user/accountBindingState and then either send
 * user/mergeAccount (type "0" binds, "1" unbinds) or show a dialog whose choices depend on the
 * state. fromWeChat stands in for WeChat's answer by posting it to WXEntryActivity's handler,
 * which is how the bind screen receives it.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Binding or changing the phone (BindTelActivity) and binding WeChat (BindWxActivity), as the profile opens them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindAccountsJobTest extends MeTestBase {
    private MyBaseInfoActivity info;

    @Before
    public void data() throws Exception {
        user(0, 0);
        route("user/message", "{\"table\":\"codes\",\"op\":\"insert\"}");
        // What the server knows of a phone number or a WeChat account: state 1 = free to bind.
        route("user/accountBindingState", "{\"table\":\"accounts\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":1,\"data\":{\"state\":1}}}");
        // One row of each state used below: the state 3 phone offers a switch to its owner, and
        // the state 2 unionId needs a confirmation before it is bound.
        table("accounts", "[{\"targetPhoneNum\":\"13900000008\",\"targetUnionId\":\"U-8\",\"state\":3,\"nickname\":\"王老师\"},"
                + "{\"targetPhoneNum\":\"13900000006\",\"targetUnionId\":\"U-taken\",\"state\":2,\"nickname\":\"王老师\"}]");
        route("user/mergeAccount", "{\"table\":\"merges\",\"op\":\"insert\"}");
        route("user/logout", "{\"table\":\"logouts\",\"op\":\"insert\"}");
        info = launch(MyBaseInfoActivity.class, null);
    }

    private Activity openTel() {
        click(info, R.id.telephone_rl);
        return startNext(info);
    }

    private void phone(Activity tel, String number) {
        ((EditText) tel.findViewById(R.id.phone_numer_edit)).setText(number);
    }

    @Test
    public void aNewPhoneIsBoundWithItsCode() throws Exception {
        Activity tel = openTel();
        // The current number is shown masked.
        assertTrue(shown(tel).contains("138****0007"));
        // Switches the screen to entering a new number.
        click(tel, R.id.modify_telephone_btn);
        snapshot(tel, "bind-tel");
        phone(tel, "13900000009");
        click(tel, R.id.request_code_btn);
        JSONObject code = sent("user/message");
        assertEquals("13900000009", code.getString("telephone"));
        // verify is the MD5 of the number followed by a fixed suffix.
        assertEquals(Md5Util.toMD5("13900000009VERIFY_SALT_PLACEHOLDER"), code.getString("verify"));
        ((EditText) tel.findViewById(R.id.code_et)).setText("2468");
        click(tel, R.id.submit_btn);
        // Submitting first asks for the number's binding state; the state 1 answer (free) lets the
        // merge follow.
        assertEquals("13900000009", sent("user/accountBindingState").getString("targetPhoneNum"));
        JSONObject merge = sent("user/mergeAccount");
        assertEquals("13900000009", merge.getString("targetPhoneNum"));
        assertEquals("2468", merge.getString("code"));
        // type "0" binds.
        assertEquals("0", merge.getString("type"));
        idleUntil(tel::isFinishing);
        assertEquals(app.getString(R.string.bind_telephone_succ), toast());
        // The new number is written to the local user record.
        assertEquals("13900000009", UserDao.getInstance().getUserByUserId(USER).getTelephone());
        // The result is handed back to the profile.
        answer(info, tel);
    }

    @Test
    public void aWrongOrUnchangedPhoneIsNotSent() throws Exception {
        Activity tel = openTel();
        click(tel, R.id.modify_telephone_btn);
        // No number entered yet.
        click(tel, R.id.request_code_btn);
        assertEquals(app.getString(R.string.please_input_telephone), toast());
        phone(tel, "1380000");
        click(tel, R.id.request_code_btn);
        assertEquals(app.getString(R.string.phone_number_format_error), toast());
        phone(tel, "13800000007");
        click(tel, R.id.request_code_btn);
        // The user's own current number is refused on the screen.
        assertEquals("该手机号与当前账号一致，无需修改", toast());
        // None of the three numbers reached the code route.
        assertNull(lastRequest("user/message"));
    }

    /** A phone bound to another account: the user may switch to that account, which logs this one out. */
    @Test
    public void aPhoneOfAnotherAccountOffersToSwitchToIt() throws Exception {
        Activity tel = openTel();
        click(tel, R.id.modify_telephone_btn);
        phone(tel, "13900000008");
        click(tel, R.id.submit_btn);
        sent("user/accountBindingState");
        // A dialog opens instead of a merge.
        String shown = dialogText();
        assertTrue(shown, shown.contains("该手机号已被用户王老师绑定"));
        // only this case's choices show: switching to that account or binding the phone
        assertTrue(shown, shown.contains("切换到王老师"));
        // None of the other cases' buttons is visible in the dialog.
        for (int other : new int[]{R.id.tv_bind_to_phone, R.id.tv_sure_bind, R.id.tv_cancle_wx, R.id.tv_sure_wx, R.id.tv_circle_change_to, R.id.tv_unbind_konw}) {
            assertFalse(shown, dialog().findViewById(other).isShown());
        }
        dialog().findViewById(R.id.tv_change_to).performClick();
        // Switching logs out the current account, identified by its phone number.
        assertEquals("13800000007", sent("user/logout").getString("telephone"));
        idleUntil(tel::isFinishing);
        // The number to switch to is kept in UserSp for the next login.
        assertEquals("13900000008", UserSp.getInstance(app).getBindJumpTel(""));
        assertNull(lastRequest("user/mergeAccount"));
    }

    @Test
    public void weChatIsBoundAfterItsAuthorisationAndUnboundAgain() throws Exception {
        click(info, R.id.other_app_account_rl);
        Activity wx = startNext(info);
        snapshot(wx, "bind-wx");
        TextView state = wx.findViewById(R.id.binded_wx_name_tv);
        assertEquals(app.getString(R.string.wx_unbinded), state.getText().toString());
        // A free unionId: the state 1 answer leads straight to the merge.
        fromWeChat("O-1", "U-1");
        assertEquals("U-1", sent("user/accountBindingState").getString("targetUnionId"));
        JSONObject merge = sent("user/mergeAccount");
        assertEquals("O-1", merge.getString("targetOpenId"));
        assertEquals("0", merge.getString("type"));
        idleUntil(() -> app.getString(R.string.wx_binded).equals(state.getText().toString()));
        assertEquals(app.getString(R.string.wx_bind_succ), toast());
        // The openId is written to the local user record.
        assertEquals("O-1", UserDao.getInstance().getUserByUserId(USER).getOpenid());

        click(wx, R.id.bind_wx_rl);
        dialog().findViewById(R.id.btn_sure_unbind).performClick();
        // The row goes back to unbound, and a dialog reports the unbinding.
        idleUntil(() -> app.getString(R.string.wx_unbinded).equals(state.getText().toString()));
        assertTrue(dialogText(), dialogText().contains(app.getString(R.string.change_user_dialog_unbind_wx_success)));
        // Unbinding sends the same merge route with type "1" and the bound unionId.
        assertEquals("1", lastRequest("user/mergeAccount").getJSONObject("params").getString("type"));
        assertEquals("U-1", lastRequest("user/mergeAccount").getJSONObject("params").getString("targetUnionId"));
    }

    /** An answer broadcast by another app on the device is not taken; WeChat's own, handed on after it, is. */
    @Test
    public void aBindBroadcastFromOutsideTheAppIsNotTaken() throws Exception {
        click(info, R.id.other_app_account_rl);
        startNext(info);
        // A BIND_WX broadcast sent through the application context, which the bind screen ignores.
        app.sendBroadcast(new Intent(Constants.BIND_WX).putExtra("openId", "O-1").putExtra("unionId", "U-1"));
        fromWeChat("O-2", "U-2");
        assertEquals("U-2", sent("user/mergeAccount").getString("targetUnionId"));
        // No recorded request carries the broadcast's unionId.
        for (JSONObject r : server.requests()) assertFalse(r.toString(), r.toString().contains("U-1"));
    }

    @Test
    public void aWeChatAccountOfAnotherUserIsBoundOnlyWhenConfirmed() throws Exception {
        click(info, R.id.other_app_account_rl);
        Activity wx = startNext(info);
        fromWeChat("O-2", "U-taken");
        sent("user/accountBindingState");
        // For a unionId in state 2 the dialog offers no switch, and nothing is merged until the
        // user confirms.
        assertFalse(dialogText(), dialog().findViewById(R.id.tv_change_to).isShown());
        assertNull(lastRequest("user/mergeAccount"));
        // Confirming binds it anyway.
        dialog().findViewById(R.id.tv_sure_wx).performClick();
        assertEquals("U-taken", sent("user/mergeAccount").getString("targetUnionId"));
    }

    /** WeChat's answer (after the token call), as the app's WXEntryActivity hands it on to the screen that asked. */
    private void fromWeChat(String openId, String unionId) throws Exception {
        // Registered first, as the app does before WeChat answers.
        com.zalmeren.eClass.MyApplication.getInstance().registerToWX();
        WXEntryActivity entry = launch(WXEntryActivity.class, new Intent());
        // The activity's "handler" field is read by reflection, and the answer is posted to it.
        java.lang.reflect.Field f = WXEntryActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(entry);
        Bundle answer = new Bundle();
        answer.putString("openid", openId);
        answer.putString("unionid", unionId);
        answer.putString("access_token", "wx-token");
        // A message with what 0 carrying openid, unionid and access_token, as the entry activity's
        // handler expects after the token call.
        handler.sendMessage(handler.obtainMessage(0, answer));
    }
}
