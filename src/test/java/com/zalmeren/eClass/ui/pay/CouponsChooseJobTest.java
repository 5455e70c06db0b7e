/*
 * Covers the coupon choice opened from a lecture checkout. checkout() starts the checkout for a
 * 49.0 lecture, openChoice taps its coupon row and takes the screen it started, and tapCoupon
 * ticks one coupon in the choice list. Each test closes the choice with its left title button,
 * then checks what the checkout shows and what the order-create request carries. Two coupons are
 * served for goods 501: c7 takes 20 off from 40 up, and c8 takes 60 off from 100 up, so only c7
 * can lower a 49 price.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Picking a coupon at checkout: the checkout opens the choice, and its total and order follow it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsChooseJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[2]}]");
        route("circleSale/couponsForGoods", "{\"table\":\"coupons\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"num\"]}");
        table("coupons", "[{\"goodsId\":501,\"couponId\":\"c7\",\"templetType\":1,\"couponType\":1,\"discount\":20,\"minRequire\":40,\"circleName\":\"数学研习圈\"},"
                + "{\"goodsId\":501,\"couponId\":\"c8\",\"templetType\":1,\"couponType\":1,\"discount\":60,\"minRequire\":100,\"circleName\":\"数学研习圈\"}]");
        route("trade/createOdrer", "{\"table\":\"orders\",\"op\":\"insert\",\"key\":\"orderId\",\"data\":\"orderId\",\"ignore\":[\"access_token\"]}");
    }

    private OtherOrderActivity checkout() {
        // The price 49.0 is the base for every total below: 49 − 20 gives the ¥29.00 expected with
        // c7.
        return launch(OtherOrderActivity.class, new Intent().putExtra("name", "函数与导数").putExtra("lectureId", "21")
                .putExtra("goodsId", 501L).putExtra("price", 49.0).putExtra("type", 1).putExtra("state", 1).putExtra("circleId", 3));
    }

    private CouponsChooseActivity openChoice(OtherOrderActivity order) {
        order.findViewById(R.id.rl_order_coupon).performClick();
        // startNext yields the activity the checkout just started, so the cast fails the test if
        // the coupon row opens any other screen.
        return (CouponsChooseActivity) startNext(order);
    }

    private static void tapCoupon(ListView list, int i) {
        // Row 0 of the list is not a coupon, so coupon i sits at adapter row i+1. The click goes
        // to the row's choose icon, not to the row itself.
        list.getAdapter().getView(i + 1, null, list).findViewById(R.id.iv_choose).performClick();
    }

    @Test
    public void theChosenCouponLowersTheTotalAndGoesWithTheOrder() throws Exception {
        final OtherOrderActivity order = checkout();
        final CouponsChooseActivity choice = openChoice(order);
        // The coupon request must name the checkout's goods 501 and a count of 1.
        JSONObject asked = sent("circleSale/couponsForGoods");
        assertEquals("501", asked.getString("goodsId"));
        assertEquals("1", asked.getString("num"));
        final ListView list = choice.findViewById(R.id.xlv_coupons);
        // More than three rows means both coupons are in. With one coupon the list counts exactly
        // three rows, as the refresh test shows, so two of its rows are not coupons.
        idleUntil(() -> list.getAdapter().getCount() > 3);
        snapshot(choice, "coupons-choose");
        assertRoom(choice.findViewById(R.id.iv_choose_use));
        tapCoupon(list, 0);
        // The choice is always closed with its left title button before the checkout is read.
        choice.findViewById(R.id.lv_img_btn_left).performClick();
        answer(order, choice);
        assertTrue(shown(order).contains("-¥20.00"));
        assertTrue(shown(order).contains("¥29.00"));
        order.findViewById(R.id.tv_order_pay).performClick();
        // The order must carry the chosen coupon's id.
        assertEquals("c7", sent("trade/createOdrer").getString("couponId"));
    }

    /** The count of usable coupons is drawn as a link; tapping it does nothing and the choice stays open. */
    @Test
    public void tappingTheCountOfUsableCouponsKeepsTheChoiceOpen() throws Exception {
        final CouponsChooseActivity choice = openChoice(checkout());
        final android.widget.TextView count = choice.findViewById(R.id.tv_use_num);
        // The count is only a link once its text is a Spanned, so the test waits for that before
        // taking and firing the first clickable span.
        idleUntil(() -> count.getText() instanceof android.text.Spanned);
        android.text.Spanned text = (android.text.Spanned) count.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(count);
        assertFalse(choice.isFinishing());
    }

    @Test
    public void aCouponAboveItsMinimumOrNoneLeavesThePrice() throws Exception {
        final OtherOrderActivity order = checkout();
        CouponsChooseActivity choice = openChoice(order);
        final ListView list = choice.findViewById(R.id.xlv_coupons);
        idleUntil(() -> list.getAdapter().getCount() > 3);
        // 60 off from 100 up: a 49 order stays at 49
        tapCoupon(list, 1);
        choice.findViewById(R.id.lv_img_btn_left).performClick();
        answer(order, choice);
        assertTrue(shown(order).contains("-¥60.00"));
        assertTrue(shown(order).contains("¥49.00"));
        // choosing "no coupon" clears it
        final CouponsChooseActivity again = openChoice(order);
        // Reopening passes the current choice on, so the new screen's intent already holds c8.
        assertEquals("c8", again.getIntent().getStringExtra("couponId"));
        // The no-coupon icon clears the earlier choice. The checkout then shows the no-coupon
        // text, and the order is sent without a couponId.
        again.findViewById(R.id.iv_choose_use).performClick();
        again.findViewById(R.id.lv_img_btn_left).performClick();
        answer(order, again);
        assertTrue(shown(order).contains(order.getString(R.string.order_no_coupon)));
        order.findViewById(R.id.tv_order_pay).performClick();
        assertFalse(sent("trade/createOdrer").containsKey("couponId"));
    }

    @Test
    public void aRefreshThatDropsTheChosenCouponLeavesNoneChosen() throws Exception {
        final OtherOrderActivity order = checkout();
        final CouponsChooseActivity choice = openChoice(order);
        final ListView list = choice.findViewById(R.id.xlv_coupons);
        idleUntil(() -> list.getAdapter().getCount() > 3);
        tapCoupon(list, 1);
        // The refreshed table keeps only c7, so the ticked c8 no longer exists after the refresh.
        table("coupons", "[{\"goodsId\":501,\"couponId\":\"c7\",\"templetType\":1,\"couponType\":1,\"discount\":20,\"minRequire\":40,\"circleName\":\"数学研习圈\"}]");
        choice.onRefresh();
        // Advances the main looper by a second so that any work the refresh posts with a delay
        // runs before the row count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three rows means one coupon is left. Closing must then report no coupon, not the dropped
        // c8.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        choice.findViewById(R.id.lv_img_btn_left).performClick();
        answer(order, choice);
        assertTrue(shown(order).contains(order.getString(R.string.order_no_coupon)));
    }
}
