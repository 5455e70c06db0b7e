/*
 * Drives the invitations inbox against the stub server, which lists circle/invitationFromCircle
 * records. inviteType 1 rows are circle invitations, shown as the circle's name plus
 * invite_you_join; inviteType 2 rows are organization invitations, shown as organizationName plus
 * organization_invite_you_join. Accepting a circle posts its circleId and opens the circle's
 * screen. Refusing an organization posts its inviteId as "id". Each answered row leaves the list.
 * row skips header views, so index 0 is the first invitation on screen.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Invitations inbox: the circle and organization invitations of the user, as "我的" opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleInviteMsgJobTest extends CircleTestBase {

    /**
     * getChildAt counts only attached views, so i is a visible position after the headers.
     */
    private View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    @Test
    public void acceptsACircleInvitationAndRefusesAnOrganizations() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("circle/invitationFromCircle", "invitations");
        table("invitations", "[{\"id\":1,\"circleId\":101,\"name\":\"数字素养学习圈\",\"inviteTime\":1765022400000,\"inviteType\":1},"
                + "{\"id\":2,\"circleId\":0,\"inviteId\":77,\"organizationName\":\"示范学院\",\"inviteTime\":1765022400000,\"inviteType\":2}]");
        // Both answer routes return 1 whatever is sent, which the screen takes as success, as the
        // toasts checked below show.
        fixed("circle/acceptJoinCircle", "1");
        fixed("organization/refuseJoinOrganization", "1");

        final CircleInviteMsgActivity a = launch(CircleInviteMsgActivity.class, null);
        idleUntil(() -> shown(a).contains("示范学院" + a.getString(R.string.organization_invite_you_join)));
        assertTrue(shown(a), shown(a).contains("数字素养学习圈" + a.getString(R.string.invite_you_join)));
        snapshot(a, "invite-inbox");
        final ListView list = a.findViewById(R.id.lv_invite_msg);

        // the circle's invitation accepted: the circle joined, its row gone, its screen opened
        row(list, 0).findViewById(R.id.ll_accept_invite).performClick();
        assertEquals("101", sent("circle/acceptJoinCircle").getString("circleId"));
        idleUntil(() -> !shown(a).contains("数字素养学习圈"));
        assertEquals(a.getString(R.string.accept_the_invitation_success), toast());
        // started returns the last screen the inbox started: the joined circle's screen, carrying
        // its circleId.
        Intent next = started(a);
        assertEquals(LearningCircleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("circleId", 0));

        // the organization's refused by its invitation id
        row(list, 0).findViewById(R.id.ll_reject_invite).performClick();
        // The refusal sends inviteId 77, not the record's id 2.
        assertEquals("77", sent("organization/refuseJoinOrganization").getString("id"));
        idleUntil(() -> !shown(a).contains("示范学院"));
        assertEquals(a.getString(R.string.reject_organization_invitation_success), toast());
    }

    @Test
    public void aRefreshThatFindsNoInvitationsEmptiesTheList() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("circle/invitationFromCircle", "invitations");
        table("invitations", "[{\"id\":1,\"circleId\":101,\"name\":\"数字素养学习圈\",\"inviteTime\":1765022400000,\"inviteType\":1}]");
        final CircleInviteMsgActivity a = launch(CircleInviteMsgActivity.class, null);
        idleUntil(() -> shown(a).contains("数字素养学习圈"));
        // The first load is fully answered before the table changes, so the refresh below is what
        // empties the list.
        idleUntilAnswered();

        // the invitation was answered elsewhere: the server has none left
        table("invitations", "[]");
        a.onRefresh();
        // onRefresh reloads the first page; an empty answer must clear the old row rather than
        // leave it showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleUntilAnswered();
        assertFalse(shown(a), shown(a).contains("数字素养学习圈"));
    }

    @Test
    public void aSecondAnswerToAnOrganizationLeavesTheOtherInvitation() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("circle/invitationFromCircle", "invitations");
        table("invitations", "[{\"id\":2,\"circleId\":0,\"inviteId\":77,\"organizationName\":\"示范学院\",\"inviteTime\":1765022400000,\"inviteType\":2},"
                + "{\"id\":3,\"circleId\":0,\"inviteId\":78,\"organizationName\":\"实验中学\",\"inviteTime\":1765022400000,\"inviteType\":2}]");
        fixed("organization/refuseJoinOrganization", "1");
        final CircleInviteMsgActivity a = launch(CircleInviteMsgActivity.class, null);
        idleUntil(() -> shown(a).contains("实验中学"));
        final ListView list = a.findViewById(R.id.lv_invite_msg);

        // refuse tapped twice before the answer comes
        row(list, 0).findViewById(R.id.ll_reject_invite).performClick();
        // The second tap comes before the first answer. The list must still drop only 示范学院, while
        // the row that has moved into position 0, 实验中学, stays.
        row(list, 0).findViewById(R.id.ll_reject_invite).performClick();
        idleUntilAnswered();
        idleUntil(() -> !shown(a).contains("示范学院"));
        assertTrue(shown(a), shown(a).contains("实验中学"));
    }
}
