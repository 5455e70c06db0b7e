/*
 * Drives the member review screen as a logged-in admin, with its two endpoints routed to a "joins"
 * table seeded in setup. The test finds the pending request in the first list, agrees to it, and
 * checks the parameters sent. It then switches to the reviewed tab, where the decided request must
 * show the agreed label and no action buttons. Rows are found by their visible text, so each step
 * first waits for the asynchronous loads to fill the lists.
 */
package com.zalmeren.eClass.ui.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Approving requests to join circles, as the "me" page opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewMemberJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "管理员");
        route("user/getCircleMemberForApp", "{\"table\":\"joins\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("user/checkCircleMember", "{\"table\":\"joins\",\"op\":\"update\",\"key\":\"requestId\",\"match\":{\"cancelFlag\":\"decision\"},\"ignore\":[\"access_token\"],\"data\":\"requestId\"}");
        // Only requestId 81 has isCheck 0, so 李同学 is the row expected on the pending list, while
        // 张同学 (isCheck 1, result 1) is expected on the reviewed tab with the agreed label.
        table("joins", "[{\"isCheck\":0,\"requestId\":81,\"userId\":\"2001\",\"nickName\":\"李同学\",\"circleName\":\"初二(3)班\",\"result\":0},"
                + "{\"isCheck\":1,\"requestId\":82,\"userId\":\"2002\",\"nickName\":\"张同学\",\"circleName\":\"初二(3)班\",\"result\":1}]");
    }

    /** A pending request is agreed to; the decided one shows its result on the other tab. */
    @Test
    public void agreesAndShowsDecided() throws Exception {
        final ReviewMemberActivity a = launch(ReviewMemberActivity.class, null);
        // The list fills after an asynchronous load, so the rows are looked up only once the name
        // is on screen.
        idleUntil(() -> shown(a).contains("李同学"));
        snapshot(a, "review-member");
        ListView pending = a.findViewById(R.id.xlv_member_reviewing);
        View row = null;
        // Only laid-out children are scanned, not the adapter; if 李同学 is not among them, row stays
        // null and the click below throws a NullPointerException.
        for (int i = 0; i < pending.getChildCount(); i++) if (texts(pending.getChildAt(i)).contains("李同学")) row = pending.getChildAt(i);
        // The wait below needs at least two requests beyond this count: the update plus one more
        // call, so it does not end on the update alone.
        int before = server.requests().size();
        row.findViewById(R.id.btn_review_member_ok).performClick();
        JSONObject p = sent("user/checkCircleMember");
        assertEquals("81", p.getString("requestId"));
        // Agreeing sends cancelFlag "0"; the route's match pairs cancelFlag with the row's
        // decision field.
        assertEquals("0", p.getString("cancelFlag"));
        idleUntil(() -> server.requests().size() > before + 1);

        a.findViewById(R.id.tv_member_reviewed).performClick();
        idleUntil(() -> shown(a).contains("张同学"));
        assertTrue(shown(a).contains(a.getString(R.string.review_member_agreed)));
        // a decided request offers no agree or refuse
        ListView reviewed = a.findViewById(R.id.xlv_member_reviewed);
        View done = null;
        for (int i = 0; i < reviewed.getChildCount(); i++) if (texts(reviewed.getChildAt(i)).contains("张同学")) done = reviewed.getChildAt(i);
        // isShown is false if the view or any parent is not visible, so hidden buttons fail
        // neither check.
        assertFalse(done.findViewById(R.id.btn_review_member_ok).isShown());
        assertFalse(done.findViewById(R.id.btn_review_member_refuse).isShown());
    }
}
