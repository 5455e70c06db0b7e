/*
 * Drives the join, leave, invitation and credit actions on a circle's detail screen against the
 * test server. open seeds the joined-circle data, replaces the circles table with one record,
 * launches the screen and waits for the circle's name in the lecture list's header, where most of
 * the controls live. answers makes a route reply with a fixed number, which picks the outcome the
 * screen reports in a toast. The third argument of circle is the user's standing as these tests
 * use it: 0 outside, 1 member, 2 invited.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Join, leave, answer an invitation and apply for credit, on a circle's screen (JoinCircleDialog,
 * FreeJoinCircleDialog and the circle's menu).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JoinCircleJobTest extends CircleTestBase {

    private LearningCircleDetailActivity open(String circleRecord) throws Exception {
        joinedCircle();
        // Overwriting the circles table lets each test choose the circle's flags, price and owner.
        table("circles", "[" + circleRecord + "]");
        final LearningCircleDetailActivity a = launch(LearningCircleDetailActivity.class, new Intent().putExtra("circleId", 101));
        final TextView name = (TextView) a.findViewById(R.id.lv_related_lecture).findViewById(R.id.tv_circle_name);
        // The header is filled only after getOneCircle is answered, so the name is the sign that
        // the screen has loaded.
        idleUntil(() -> "数字素养学习圈".equals(name.getText().toString()));
        return a;
    }

    private static View header(LearningCircleDetailActivity a, int id) {
        return a.findViewById(R.id.lv_related_lecture).findViewById(id);
    }

    private void answers(String path, int value) throws Exception {
        // The route's reply body is the number as bare text, for example "1".
        fixed(path, String.valueOf(value));
    }

    @Test
    public void appliesToJoinWithAReason() throws Exception {
        // An answer of 1 is the success case; it ends in the join_circle_success toast.
        answers("circle/applyJoinCircle", 1);
        // With requestReason false, the apply button opens the reason dialog, and joinCirclePrompt
        // becomes its hint.
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 0,
                ",\"requestReason\":false,\"joinCirclePrompt\":\"请写明所在班级\""));
        header(a, R.id.apply_to_join_circle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.et_apply_reason);
        assertEquals("请写明所在班级", reason.getHint().toString());
        reason.setText("数据科学一班");
        dialog.findViewById(R.id.tv_apply_to_join).performClick();
        // The typed reason is sent as "remark", and the circle id is sent as text.
        JSONObject params = sent("circle/applyJoinCircle");
        assertEquals("101", params.getString("circleId"));
        assertEquals("数据科学一班", params.getString("remark"));
        idleUntil(() -> a.getString(R.string.join_circle_success).equals(toast()));
    }

    @Test
    public void joinsWithoutAReasonAndShowsTheAnswer() throws Exception {
        // An answer of 0 gives the failed_to_join_circle toast.
        answers("circle/applyJoinCircle", 0);
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 0)); // requestReason true: no dialog
        header(a, R.id.apply_to_join_circle).performClick();
        // No dialog was shown, so the remark is sent empty rather than left out.
        assertEquals("", sent("circle/applyJoinCircle").getString("remark"));
        idleUntil(() -> a.getString(R.string.failed_to_join_circle).equals(toast()));

        // answer 2: the circle reloads; its one manager is listed once, not once a load
        answers("circle/applyJoinCircle", 2);
        header(a, R.id.apply_to_join_circle).performClick();
        // An answer of 2 makes the screen load the circle again, so getOneCircle has now been
        // requested twice.
        idleUntil(() -> server.requests().stream().filter(r -> "circle/getOneCircle".equals(r.getString("path"))).count() == 2);
        // One real second is allowed to pass so that a late manager-list load would have landed
        // before the count is read.
        long t = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > t);
        assertEquals(1, ((ListView) header(a, R.id.lv_circle_manager)).getAdapter().getCount());
    }

    @Test
    public void leavesTheCircleFromItsMenuButNotItsManager() throws Exception {
        answers("circle/leaveCircle", 1);
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 1));
        a.findViewById(R.id.iv_more_operation).performClick();
        // The more-operations menu is a PopupWindow, so it is fetched from the application's
        // shadow rather than from the activity.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_exit_circle).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogShown(), dialogShown().contains(a.getString(R.string.circle_exit)));
        confirm.findViewById(R.id.tv_exit_sure).performClick();
        assertEquals("101", sent("circle/leaveCircle").getString("circleId"));
        idleUntil(() -> a.getString(R.string.leave_circle_success).equals(toast()));
        // After leaving, the apply-to-join button is shown again.
        assertEquals(View.VISIBLE, header(a, R.id.apply_to_join_circle).getVisibility());

        // the circle's owner is its manager and may not leave
        LearningCircleDetailActivity b = open(circle(101, "数字素养学习圈", 1).replace("\"userId\":20001,\"username\"", "\"userId\":10001,\"username\""));
        b.findViewById(R.id.iv_more_operation).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_exit_circle).performClick();
        assertEquals("学习圈管理员不能退出学习圈！", toast());
    }

    @Test
    public void acceptsOrRefusesAnInvitation() throws Exception {
        answers("circle/acceptJoinCircle", 1);
        answers("circle/refuseJoinCircle", 1);
        // An invited circle with a goodsId and price still opens the free-join dialog from the buy
        // button, not a payment.
        String invited = circle(101, "数字素养学习圈", 2, ",\"goodsId\":66,\"price\":99");
        LearningCircleDetailActivity a = open(invited);
        a.findViewById(R.id.tv_buy_money).performClick();
        assertTrue(dialogShown(), dialogShown().contains(a.getString(R.string.free_join_circle)));
        // In that dialog, the renew button accepts the invitation, and on a fresh screen the exit
        // button refuses it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_immediately_renew).performClick();
        assertEquals("101", sent("circle/acceptJoinCircle").getString("circleId"));
        idleUntil(() -> a.getString(R.string.accept_the_invitation_success).equals(toast()));

        LearningCircleDetailActivity b = open(invited);
        b.findViewById(R.id.tv_buy_money).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_circle).performClick();
        assertEquals("101", sent("circle/refuseJoinCircle").getString("circleId"));
        idleUntil(() -> b.getString(R.string.reject_the_invitation_success).equals(toast()));
    }

    @Test
    public void appliesForCreditOnlyAsAMember() throws Exception {
        answers("user/updateCompleteTime", 1);
        // A member of a circle with applyCredit 1 sees the apply-credit label in the header.
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 1, ",\"applyCredit\":1"));
        TextView credit = (TextView) header(a, R.id.tv_credit_state);
        assertEquals(a.getString(R.string.apply_credit), credit.getText().toString());
        credit.performClick();
        assertEquals("101", sent("user/updateCompleteTime").getString("circleId"));
        // The label switches to the success text once updateCompleteTime is answered.
        idleUntil(() -> a.getString(R.string.apply_credit_success).equals(credit.getText().toString()));
        assertEquals(a.getString(R.string.apply_credit_success), toast());

        LearningCircleDetailActivity b = open(circle(101, "数字素养学习圈", 0, ",\"applyCredit\":1"));
        // Someone outside the circle is told to join first.
        header(b, R.id.tv_credit_state).performClick();
        assertEquals("请先加入学习圈！", toast());
    }
}
