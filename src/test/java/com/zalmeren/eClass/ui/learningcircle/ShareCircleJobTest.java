/*
 * Tests of a circle screen's share window and invite menu, and of the QR code page each one opens.
 * open() sets up a joined circle with the given exitFlag, registers the app with WeChat as it does
 * after privacy consent, and waits until the circle's name is shown. Popups are read through the
 * shadow application's latest PopupWindow, so each step has to look at the popup that was shown
 * last. Inviting waits for the server's time answer before its sheet appears, and the last test
 * checks that the sheet does not appear once the screen has been left.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.home.CircleShareQRCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Share and invite to a circle: the share window of a circle's screen and its QR code page. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareCircleJobTest extends CircleTestBase {

    /**
     * exitFlag goes into the circle record; with 0 the screen shows the share icon, and with 1 it
     * shows the member's menu.
     */
    private LearningCircleDetailActivity open(int exitFlag) throws Exception {
        joinedCircle();
        // a user who agreed to the privacy policy: the app registered with WeChat then
        com.zalmeren.eClass.sp.SPUtils.put("is_agree_conceal", true);
        com.zalmeren.eClass.MyApplication.getInstance().registerToWX();
        table("circles", "[" + circle(101, "数字素养学习圈", exitFlag) + "]");
        final LearningCircleDetailActivity a = launch(LearningCircleDetailActivity.class, new Intent().putExtra("circleId", 101));
        final TextView name = (TextView) a.findViewById(R.id.lv_related_lecture).findViewById(R.id.tv_circle_name);
        idleUntil(() -> "数字素养学习圈".equals(name.getText().toString()));
        return a;
    }

    /**
     * Only the most recently shown popup is returned, so an earlier window is no longer reachable
     * once a newer one shows.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void sharesACircleAndItsQrCode() throws Exception {
        LearningCircleDetailActivity a = open(0); // not a member: the share icon
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_circle_share).getVisibility());
        a.findViewById(R.id.iv_circle_share).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_to_wx_chat).performClick(); // the WeChat SDK, no WeChat here
        share.getContentView().findViewById(R.id.share_to_code).performClick();
        Intent qr = started(a);
        assertEquals(CircleShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR intent carries the circle id as a string, and shareType 1 for a share.
        assertEquals("101", qr.getStringExtra("circleId"));
        assertEquals(1, qr.getIntExtra("shareType", 0));
        CircleShareQRCodeActivity page = launch(CircleShareQRCodeActivity.class, qr);
        assertTrue(shown(page), shown(page).contains("分享了学习圈") && shown(page).contains("数字素养学习圈"));
    }

    @Test
    public void invitesToTheCircleForAWeek() throws Exception {
        LearningCircleDetailActivity a = open(1); // a member: the menu's invite
        a.findViewById(R.id.iv_more_operation).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_circle_invite).performClick();
        // the invitation's date comes from the server's clock
        idleUntil(() -> latestPopup() != null && latestPopup().getContentView().findViewById(R.id.share_to_code) != null
                && latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.share_to_code).performClick();
        Intent qr = started(a);
        assertEquals(CircleShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // An invitation is shareType 2 and carries the inviting user's id.
        assertEquals(2, qr.getIntExtra("shareType", 0));
        assertEquals("20001", qr.getStringExtra("userId"));
        final CircleShareQRCodeActivity page = launch(CircleShareQRCodeActivity.class, qr);
        assertTrue(shown(page), shown(page).contains("邀请你加入") && shown(page).contains("二维码有效期"));
    }

    /** Back before the server's clock answers: the invitation sheet is not put on the circle screen that was left. */
    @Test
    public void noInvitationSheetOnceTheCircleIsLeft() throws Exception {
        LearningCircleDetailActivity a = open(1);
        // The latest request before the invite is kept, so that the time request sent by the tap
        // can be told apart from it by reference.
        final JSONObject timeAsked = lastRequest("");
        a.findViewById(R.id.iv_more_operation).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_circle_invite).performClick();
        a.onBackPressed();
        // Runs the loop until a newer request has been recorded.
        idleUntil(() -> lastRequest("") != timeAsked);
        long t = System.currentTimeMillis() + 500;
        // About half a second more of looping, so that an answer arriving late would already have
        // been handled.
        idleUntil(() -> System.currentTimeMillis() > t);
        // The latest popup is still the menu, which has no share_to_code view.
        assertNull(latestPopup().getContentView().findViewById(R.id.share_to_code));
    }
}
