/*
 * Drives the circle membership checkout against a scripted server. Setup logs a user in and
 * scripts answers for pay types, durations, order creation and payment; open() starts the checkout
 * with the circle's extras. The one test goes from the listed durations to a payment request. The
 * payment answer never reports success, so the run ends on the pay-failed toast with the checkout
 * still open and the created order left unpaid.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Circle membership checkout, as the circle's page opens it for a purchase. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleOrderJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[1,2]}]");
        route("trade/getCircleDuration", "{\"table\":\"durations\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Only the first duration carries a coupon, so 300 less its 50 discount gives the ¥250.00
        // total the test waits for. The second costs 180 and has no coupon, so it shows its full
        // price.
        table("durations", "[{\"circleId\":3,\"duration\":\"y1\",\"goodsId\":701,\"price\":300,\"couponId\":\"c9\",\"couponDiscount\":50},"
                + "{\"circleId\":3,\"duration\":\"m6\",\"goodsId\":702,\"price\":180}]");
        route("trade/createOdrer", "{\"table\":\"orders\",\"op\":\"insert\",\"key\":\"orderId\",\"data\":\"orderId\",\"ignore\":[\"access_token\"],\"set\":{\"payState\":0}}");
        route("trade/payOrder", "{\"table\":\"alipayOrders\",\"op\":\"one\",\"data\":\"orderInfo\",\"ignore\":[\"access_token\",\"orderId\"]}");
        table("alipayOrders", "[{\"orderInfo\":\"app_id=1&biz_content=order\"}]");
    }

    private CircleOrderActivity open() {
        Intent intent = new Intent();
        intent.putExtra("circleLogo", "circle/3.png");
        intent.putExtra("name", "数学研习圈");
        intent.putExtra("circleId", "3");
        // 701 is the first duration's goods id, and the test expects that duration's discounted
        // total to show before any tap.
        intent.putExtra("goodsId", 701L);
        return launch(CircleOrderActivity.class, intent);
    }

    @Test
    public void aMembershipOrderIsCreatedForTheChosenDurationAndStaysUnpaid() throws Exception {
        final CircleOrderActivity order = open();
        final GridView durations = order.findViewById(R.id.gv_circle_duration);
        // The durations arrive after launch, so this waits for both rows and for the first one's
        // total before reading the screen.
        idleUntil(() -> durations.getAdapter().getCount() == 2 && shown(order).contains("¥250.00"));
        assertTrue(shown(order).contains("-¥50.00"));
        snapshot(order, "circle-order");
        // Picking the second duration must switch the total to 180 and replace the discount line
        // with the no-coupon text, since that duration has no coupon.
        durations.performItemClick(durations.getAdapter().getView(1, null, durations), 1, 1);
        assertTrue(shown(order).contains("¥180.00"));
        assertTrue(shown(order).contains(order.getString(R.string.order_no_coupon)));
        order.findViewById(R.id.rl_order_pay_ali).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        // The create request must carry the picked duration's goods id 702, the circle id 3 as
        // item id, item type 3, and no coupon id once the couponless duration is chosen.
        JSONObject created = sent("trade/createOdrer");
        assertEquals("702", created.getString("goodsId"));
        assertEquals("3", created.getString("itemId"));
        assertEquals("3", created.getString("itemType"));
        assertFalse(created.containsKey("couponId"));
        // The payment request must reuse the order id 1 that the create step answered with.
        assertEquals("1", sent("trade/payOrder").getString("orderId"));
        idleUntil(() -> order.getString(R.string.order_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());
    }
}
