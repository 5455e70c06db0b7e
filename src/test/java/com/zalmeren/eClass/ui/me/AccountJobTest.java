/*
 * Profile tests for setting a login name with a password and for changing that password, run
 * against stub routes. data() serves the name check from the loginNames table, where a row's
 * "used" value is the answer and any name not in the table gets data 0. It answers the name
 * binding with success and checks the password change by the old password alone, since
 * access_token and the new password are left out of matching. The password row opens the change
 * screen only once the user has a login name; before that it shows a toast. type() focuses each
 * field before filling it, so the check that runs when a field is left fires as it would for a
 * user.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** A login name with its password (AccountAddActivity) and a new password (ModifyPasswordActivity), from the profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobTest extends MeTestBase {
    /**
     * Replaced in the third test once a login name is in the database.
     */
    private MyBaseInfoActivity info;

    @Before
    public void data() throws Exception {
        user(0, 0);
        // A matching row answers with its "used" value (1 for a name in use); an unknown name
        // answers resultCode 1 with data 0, so it is free.
        route("user/judgeLoginNameOrPhoneExist", "{\"table\":\"loginNames\",\"op\":\"one\",\"data\":\"used\","
                + "\"notFound\":{\"resultCode\":1,\"data\":0}}");
        table("loginNames", "[{\"loginName\":\"wangls01\",\"used\":1}]");
        route("user/bindLoginName", "{\"table\":\"bound\",\"op\":\"insert\",\"set\":{\"n\":1},\"data\":\"n\",\"msg\":\"账号设置成功\"}");
        // Only oldLoginPassword is matched, so a wrong old password gets resultCode 0 and the
        // message "原密码不正确".
        route("user/updateLoginPassword", "{\"table\":\"passwords\",\"op\":\"one\",\"data\":\"ok\",\"ignore\":[\"access_token\",\"newLoginPassword\"],"
                + "\"msg\":\"密码修改成功\",\"notFound\":{\"resultCode\":0,\"resultMsg\":\"原密码不正确\"}}");
        table("passwords", "[{\"oldLoginPassword\":\"Lin2024!a\",\"ok\":1}]");
        info = launch(MyBaseInfoActivity.class, null);
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Focus moves first, so the previous field loses focus and its check runs.
        e.requestFocus();
        e.setText(text);
    }

    @Test
    public void aFreeLoginNameIsBoundWithItsPassword() throws Exception {
        click(info, R.id.password_rl);
        assertEquals("请先绑定账号！", toast());
        click(info, R.id.account_rl);
        // startNext opens the screen that the click just asked to start.
        Activity add = startNext(info);
        snapshot(add, "account-add");
        type(add, R.id.et_input_account, "linxiaoyu");
        type(add, R.id.et_input_password, "Lin2024!a");
        type(add, R.id.et_sure_password, "Lin2024!a");
        // The name check is sent as focus moves from the name to the password field.
        assertEquals("linxiaoyu", sent("user/judgeLoginNameOrPhoneExist").getString("loginName"));
        click(add, R.id.tv_add_finish);
        JSONObject bind = sent("user/bindLoginName");
        assertEquals("linxiaoyu", bind.getString("loginName"));
        assertEquals("Lin2024!a", bind.getString("loginPassword"));
        idleUntil(add::isFinishing);
        assertEquals("账号设置成功", toast());
        // The bound name is written to the local user record as well.
        assertEquals("linxiaoyu", UserDao.getInstance().getUserByUserId(USER).getLoginName());
        // back on the profile, the password row takes the name just set
        answer(info, add);
        click(info, R.id.password_rl);
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginNameIsCheckedBeforeItIsSent() throws Exception {
        click(info, R.id.account_rl);
        Activity add = startNext(info);
        // A name in use is pointed out once the field is left.
        type(add, R.id.et_input_account, "wangls01");
        type(add, R.id.et_input_password, "abc12345");
        assertEquals("wangls01", sent("user/judgeLoginNameOrPhoneExist").getString("loginName"));
        idleUntil(() -> add.findViewById(R.id.ll_remind_account_is_used).getVisibility() == View.VISIBLE);
        click(add, R.id.tv_add_finish);
        // The confirmation field is left empty, and the toast is about the password.
        assertEquals(app.getString(R.string.please_input_right_password), toast());
        // A name made only of digits is refused.
        type(add, R.id.et_input_account, "12345678");
        click(add, R.id.tv_add_finish);
        assertEquals(app.getString(R.string.account_all_number), toast());
        // A five-character name is refused as too short.
        type(add, R.id.et_input_account, "lin01");
        click(add, R.id.tv_add_finish);
        assertEquals(app.getString(R.string.account_over_min_lenght), toast());
        // None of the refused names reached the bind route.
        assertNull(lastRequest("user/bindLoginName"));
    }

    @Test
    public void thePasswordIsChangedWithTheOldOne() throws Exception {
        // A login name is put in the database and the profile is launched again, so the password
        // row opens the change screen.
        UserDao.getInstance().updateColumnValue(USER, "loginName", "linxiaoyu");
        info = launch(MyBaseInfoActivity.class, null);
        click(info, R.id.password_rl);
        Activity modify = startNext(info);
        snapshot(modify, "modify-password");
        type(modify, R.id.et_input_old_password, "Lin2023!b");
        type(modify, R.id.et_input_new_password, "Lin2025#c");
        type(modify, R.id.et_sure_password, "Lin2025#c");
        click(modify, R.id.tv_modify_finish);
        // The change is sent even with a wrong old password; the server's answer decides the
        // outcome.
        assertEquals("Lin2025#c", sent("user/updateLoginPassword").getString("newLoginPassword"));
        // The server's resultCode 0 message is shown as the toast.
        idleUntil(() -> "原密码不正确".equals(toast()));

        // Only the old password is retyped; the two new-password fields keep their text.
        type(modify, R.id.et_input_old_password, "Lin2024!a");
        click(modify, R.id.tv_modify_finish);
        idleUntil(modify::isFinishing);
        assertEquals("密码修改成功", toast());
        // After a successful change the is_need_upadte_password flag is stored as false.
        assertEquals(false, SPUtils.get("is_need_upadte_password", true));

        click(info, R.id.password_rl);
        Activity again = startNext(info);
        // A three-character old password is refused on the screen.
        type(again, R.id.et_input_old_password, "Lin");
        click(again, R.id.tv_modify_finish);
        assertEquals(app.getString(R.string.old_password_wrong), toast());
        type(again, R.id.et_input_old_password, "Lin2024!a");
        // A new password that fails the screen's rule is refused; the asserted toast is
        // newd_password_wrong.
        type(again, R.id.et_input_new_password, "lin2025c");
        click(again, R.id.tv_modify_finish);
        assertEquals(app.getString(R.string.newd_password_wrong), toast());
    }
}
