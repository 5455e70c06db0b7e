package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Guest browsing: the discover home (its recommended lectures) without login, and the way to the login screen through consent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuestHomeJobTest extends ShellTestBase {

    /** GuestHomeActivity as SplashActivity opens it when the privacy terms are refused. */
    private GuestHomeActivity openGuestHome() throws Exception {
        route("lecture/getGoodLecture", "{\"table\":\"goodLectures\",\"op\":\"list\",\"page\":{\"index\":\"index1\",\"size\":\"rows1\",\"first\":1}}");
        table("goodLectures", "[{\"classifyId\":7,\"classifyname\":\"为你推荐\",\"classifyType\":2,\"classifyList\":["
                + "{\"id\":501,\"liveId\":601,\"name\":\"酸碱滴定\",\"state\":2,\"circleNum\":1,\"userId\":20001}]}]");
        return launch(GuestHomeActivity.class, new Intent());
    }

    @Test
    public void showsTheDiscoverHomeAndLogsInAfterConsent() throws Exception {
        GuestHomeActivity guest = openGuestHome();
        waitFor("the lectures", () -> shown(guest).contains("为你推荐") && shown(guest).contains("酸碱滴定"));
        // a guest gets the recommended lectures only, asked with no token
        assertEquals("", sent("lecture/getGoodLecture").getString("access_token"));
        assertEquals(0, count("adv/getAdvList") + count("lecture/getALLFavorite"));
        snapshot(guest, "guest-home");

        guest.findViewById(R.id.tv_guest_login).performClick();
        idleUntilDialog(guest, R.id.tv_agree);
        dialogView(guest, R.id.tv_agree).performClick();
        started(LoginActivity.class);
        assertTrue(guest.isFinishing());
        assertFalse(SPUtils.get("first_start_privacy", true));
        assertTrue(SPUtils.get("is_agree_conceal", false));
    }

    /** Refusing again keeps the guest on the home screen, with nothing agreed. */
    @Test
    public void refusingAgainStaysAsAGuest() throws Exception {
        GuestHomeActivity guest = openGuestHome();
        guest.findViewById(R.id.tv_guest_login).performClick();
        idleUntilDialog(guest, R.id.tv_unagree);
        dialogView(guest, R.id.tv_unagree).performClick();
        idleFor(200);
        assertFalse(guest.isFinishing());
        assertFalse(SPUtils.get("is_agree_conceal", false));
        assertEquals(null, org.robolectric.Shadows.shadowOf(guest).getNextStartedActivity());
    }
}
