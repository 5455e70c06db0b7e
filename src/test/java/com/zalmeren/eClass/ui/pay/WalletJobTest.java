/*
 * Runs the wallet's coupon pages: my coupons, grouped by circle, and the coupon centre, where a
 * coupon is claimed with circleSale/acceptCoupon. GROUPS is one circle with an open coupon and an
 * exhausted one, and both lists reuse it with its GET mark filled in. couponAction() reaches a
 * coupon's button inside a circle row's inner list. sixCircles() builds a longer centre, so tests
 * can claim from rows reached by a jump or scrolled out of sight while the answer is held back.
 * The last test checks that the search name survives load-more and refresh, and that a refresh
 * starts again at index 1.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The wallet, as the "me" page opens it: my coupons, then the coupon centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobTest extends AppTest {
    /**
     * GET is replaced before use: true for my coupons, false for the centre. Coupon 11 needs 100
     * and takes 20 off, with 3 of 50 handed out. Coupon 12 has no minRequire, so its label shows
     * 0, and all 5 of its 5 are gone.
     */
    private static final String GROUPS = "[{\"circleId\":3,\"circleName\":\"数学研习圈\",\"couponList\":["
            + "{\"templetId\":11,\"templetName\":\"入圈立减\",\"couponType\":1,\"discount\":20,\"minRequire\":100,\"maxNum\":50,\"nowNum\":3,\"get\":GET},"
            + "{\"templetId\":12,\"templetName\":\"限量券\",\"couponType\":1,\"discount\":30,\"maxNum\":5,\"nowNum\":5}]}]";

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("circleSale/listCouponForUser", "{\"table\":\"myCoupons\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // The second replace adds type 1 after the circle's id. Only the circle object has
        // "circleId":3 followed by a comma, so the coupons are left untouched.
        table("myCoupons", GROUPS.replace("GET", "true").replace("\"circleId\":3,", "\"circleId\":3,\"type\":1,"));
        route("circleSale/couponCenter", "{\"table\":\"centre\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("centre", GROUPS.replace("GET", "false"));
        // Each claim inserts a row and answers with its id.
        route("circleSale/acceptCoupon", "{\"table\":\"accepted\",\"op\":\"insert\",\"key\":\"id\",\"data\":\"id\",\"ignore\":[\"access_token\"]}");
    }

    /**
     * Builds fresh views straight from the adapters, so no scrolling is needed. The outer list's
     * first row is not a circle, so circle group sits at position group + 1, and coupon indexes
     * that circle's inner list.
     */
    private static View couponAction(ListView list, int group, int coupon) {
        View row = list.getAdapter().getView(group + 1, null, list);
        ListView inner = row.findViewById(R.id.lv_circle_coupons);
        return inner.getAdapter().getView(coupon, null, inner).findViewById(R.id.ll_common_immediate_use);
    }

    /**
     * Reaches the centre through the wallet and my coupons, the way a user does.
     */
    private CouponCenterActivity openCentre() {
        Activity wallet = launch(WalletActivity.class, null);
        wallet.findViewById(R.id.ll_coupon).performClick();
        final AllCouponsActivity coupons = (AllCouponsActivity) startNext(wallet);
        coupons.findViewById(R.id.tv_get_more_coupons).performClick();
        return (CouponCenterActivity) startNext(coupons);
    }

    @Test
    public void myCouponsLeadToTheirCircleAndTheCentreHandsOutMore() throws Exception {
        Activity wallet = launch(WalletActivity.class, null);
        snapshot(wallet, "wallet");
        wallet.findViewById(R.id.ll_coupon).performClick();
        final AllCouponsActivity coupons = (AllCouponsActivity) startNext(wallet);
        final ListView unused = coupons.findViewById(R.id.xlv_coupon_use_state);
        // Waits until the list holds more than two rows and shows the circle's name.
        idleUntil(() -> unused.getAdapter().getCount() > 2 && rows(unused).contains("数学研习圈"));
        snapshot(coupons, "all-coupons");
        // a common coupon shows its own section only
        assertFalse(rows(unused).contains(coupons.getString(R.string.overdue)));
        assertFalse(rows(unused).contains("仅限购买讲座"));
        // The first coupon's button in the first circle opens that circle's page with circleId 3.
        couponAction(unused, 0, 0).performClick();
        Intent circle = shadowOf(coupons).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity", circle.getComponent().getClassName());
        assertEquals(3, circle.getIntExtra("circleId", 0));

        coupons.findViewById(R.id.tv_get_more_coupons).performClick();
        final CouponCenterActivity centre = (CouponCenterActivity) startNext(coupons);
        final ListView list = centre.findViewById(R.id.xlv_circle_coupon);
        // Coupon 11's label is built from minRequire 100 and discount 20. With get false it shows
        // the claim text, and nothing reads as overdue.
        idleUntil(() -> rows(list).contains("满100减20元"));
        assertTrue(rows(list).contains(centre.getString(R.string.immediate_get)));
        assertFalse(rows(list).contains(centre.getString(R.string.overdue)));
        snapshot(centre, "coupon-centre");
        couponAction(list, 0, 0).performClick();
        // Claiming sends the coupon's templetId, 11.
        assertEquals("11", sent("circleSale/acceptCoupon").getString("templetId"));
        idleUntil(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExhaustedCouponIsNotRequested() throws Exception {
        final CouponCenterActivity centre = openCentre();
        final ListView list = centre.findViewById(R.id.xlv_circle_coupon);
        idleUntil(() -> rows(list).contains("满0减30元"));
        // Coupon 12 has nowNum equal to maxNum, 5 of 5, so the tap only shows a toast and sends no
        // claim.
        couponAction(list, 0, 1).performClick();
        assertEquals("该优惠券已领完！", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("circleSale/acceptCoupon"));
    }

    /** The centre with six circles of one coupon each, opened and not yet scrolled. */
    private XListView sixCircles() throws Exception {
        // Circle i gets templetId 20 + i, so the sixth circle is 26, and each has 3 of 50 handed
        // out.
        StringBuilder circles = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            circles.append(i > 1 ? "," : "").append("{\"circleId\":").append(i).append(",\"circleName\":\"研习圈").append(i)
                    .append("\",\"couponList\":[{\"templetId\":").append(20 + i).append(",\"couponType\":1,\"discount\":5,\"maxNum\":50,\"nowNum\":3}]}");
        }
        table("centre", circles.append("]").toString());
        final XListView list = openCentre().findViewById(R.id.xlv_circle_coupon);
        // Six circles plus the first non-circle row make seven, so a count above six means every
        // circle has loaded.
        idleUntil(() -> list.getAdapter().getCount() > 6);
        return list;
    }

    /** A circle far down the centre, reached by a jump and not row by row, claims its coupon in place. */
    @Test
    public void aCircleReachedByAJumpClaimsItsCoupon() throws Exception {
        final XListView list = sixCircles();
        final Activity centre = (Activity) list.getContext();
        // Position 6 is the sixth circle, one past its index 5, and setSelection jumps there
        // without laying out the rows in between.
        list.setSelection(6);
        idleUntil(() -> list.getLastVisiblePosition() >= 6);
        // Child views are numbered from the first visible row, so subtracting it turns position 6
        // into a child index.
        View row = list.getChildAt(6 - list.getFirstVisiblePosition());
        ListView inner = row.findViewById(R.id.lv_circle_coupons);
        inner.getChildAt(0).findViewById(R.id.ll_common_immediate_use).performClick();
        assertEquals("26", sent("circleSale/acceptCoupon").getString("templetId"));
        idleUntil(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the claim, the same button reads as ready to use.
        assertEquals(centre.getString(R.string.immediate_use),
                ((TextView) inner.getChildAt(0).findViewById(R.id.tv_common_immediate_use)).getText().toString());
    }

    /** The first circle's coupon, claimed and scrolled out of sight before the answer comes, shows it claimed on the way back. */
    @Test
    public void aClaimAnsweredWhileItsCircleIsOutOfSightShowsOnReturn() throws Exception {
        final XListView list = sixCircles();
        final Activity centre = (Activity) list.getContext();
        // Stopping the request queue holds the claim's answer back until the row is off screen.
        requestQueue().stop();
        // With the list at the top, child 1 is position 1, the first circle.
        ListView inner = list.getChildAt(1).findViewById(R.id.lv_circle_coupons);
        inner.getChildAt(0).findViewById(R.id.ll_common_immediate_use).performClick();
        list.setSelection(6);
        idleUntil(() -> list.getFirstVisiblePosition() > 1);
        // The queue restarts only once the first circle's row has scrolled away, so the answer
        // arrives while that row is out of sight.
        requestQueue().start();
        idleUntil(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()));
        list.setSelection(0);
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        // The row is laid out again on return, so the claimed state must come from the list's data
        // rather than the old view.
        inner = list.getChildAt(1).findViewById(R.id.lv_circle_coupons);
        assertEquals(centre.getString(R.string.immediate_use),
                ((TextView) inner.getChildAt(0).findViewById(R.id.tv_common_immediate_use)).getText().toString());
    }

    @Test
    public void theSearchKeepsItsNameWhenMoreIsLoaded() throws Exception {
        final CouponCenterActivity centre = openCentre();
        final XListView list = centre.findViewById(R.id.xlv_circle_coupon);
        idleUntil(() -> rows(list).contains("满100减20元"));
        ((EditText) centre.findViewById(R.id.et_search)).setText("数学");
        // Typing alone starts a search, so the test waits for a centre request that carries the
        // name.
        idleUntil(() -> "数学".equals(lastRequest("circleSale/couponCenter").getJSONObject("params").getString("name")));
        idleUntilAnswered();
        // Counting requests after the answer means the next wait sees only the load-more request.
        int before = server.requests().size();
        centre.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> server.requests().size() > before);
        assertEquals("数学", lastRequest("circleSale/couponCenter").getJSONObject("params").getString("name"));
        idleUntilAnswered();
        int loaded = server.requests().size();
        centre.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> server.requests().size() > loaded);
        // The refresh starts again at index "1" but keeps the name.
        assertEquals("1", lastRequest("circleSale/couponCenter").getJSONObject("params").getString("index"));
        assertEquals("数学", lastRequest("circleSale/couponCenter").getJSONObject("params").getString("name"));
    }
}
