/*
 * Drives the checkout, the payment result page and the voucher pages screen by screen, with each
 * server path answered from tables set in data() and PayTask's pay result set per test. The
 * checkout first loads its pay types. Its pay button then leads through order creation, the pay
 * string and PayTask to trade/queryOrder, and a confirmed payState finishes it with RESULT_OK and
 * starts the result page. The result page's button leads on according to the extras it was given:
 * the live room, the voucher's codes or the topic.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The payment result: the checkout reaches it only when Alipay says paid (here only because this
 * test sets the stand-in so) and the server's order query confirms it. Then the voucher gift.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayResultJobTest extends AppTest {

    /**
     * Only pay type 2 is offered, so the checkout pays through trade/payOrder's orderInfo and
     * PayTask. The orders insert hands out the new order's id, which the first test expects to be
     * "1", the id the payStates row carries.
     */
    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[2]}]");
        route("trade/createOdrer", "{\"table\":\"orders\",\"op\":\"insert\",\"key\":\"orderId\",\"data\":\"orderId\",\"ignore\":[\"access_token\"]}");
        route("trade/payOrder", "{\"table\":\"alipayOrders\",\"op\":\"one\",\"data\":\"orderInfo\",\"ignore\":[\"access_token\",\"orderId\"]}");
        table("alipayOrders", "[{\"orderInfo\":\"app_id=1&biz_content=order\"}]");
        route("trade/queryOrder", "{\"table\":\"payStates\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("payStates", "[{\"orderId\":\"1\",\"payState\":\"1\",\"payTime\":\"2026-01-01 08:00:00\"}]");
    }

    @After
    public void unpaidAgain() {
        // Clears the result set on PayTask so a later test does not start out paid.
        PayTask.setPayV2ResultForTest(null);
    }

    @Test
    public void aConfirmedPaymentShowsItsResultAndLeadsToTheLecture() throws Exception {
        // PayTask reports this status for the order, but the checkout still waits on the server's
        // payStates answer before it finishes.
        PayTask.setPayV2ResultForTest(Collections.singletonMap("resultStatus", "9000"));
        Intent intent = new Intent().putExtra("logo", "cover/21.png").putExtra("name", "函数与导数")
                .putExtra("lectureDesc", "导数的定义与应用").putExtra("lectureId", "21").putExtra("liveId", "31")
                .putExtra("circleId", 3).putExtra("startTime", "2026-01-01 08:00").putExtra("goodsId", 501L)
                .putExtra("lectureState", 2).putExtra("price", 49.0).putExtra("type", 1).putExtra("state", 1);
        final OtherOrderActivity order = launch(OtherOrderActivity.class, intent);
        // Waits for the pay types request and its answer before the pay button is clicked.
        idleUntil(() -> lastRequest("trade/getPayType") != null);
        idleUntilAnswered();
        order.findViewById(R.id.tv_order_pay).performClick();
        // The query carries the id that the insert returned for the first order in the table.
        assertEquals("1", sent("trade/queryOrder").getString("orderId"));
        idleUntil(order::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        // The finished checkout started the result page, whose text names the lecture from the
        // name extra.
        final Activity result = startNext(order);
        assertTrue(result instanceof PayResultActivity);
        assertTrue(shown(result).contains("您购买的函数与导数讲座可在「我的」-「已购」中找到并学习"));
        snapshot(result, "pay-result");
        // The result page's button opens the live room with the liveId extra, "31", and closes the
        // result page.
        result.findViewById(R.id.tv_go_to).performClick();
        Intent room = shadowOf(result).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.home.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals("31", room.getStringExtra("liveId"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void aPaymentTheServerDoesNotConfirmFails() throws Exception {
        PayTask.setPayV2ResultForTest(Collections.singletonMap("resultStatus", "9000"));
        // PayTask gives the same status, but the server now answers payState "0", so the checkout
        // must show the failure toast and stay open.
        table("payStates", "[{\"orderId\":\"1\",\"payState\":\"0\"}]");
        final OtherOrderActivity order = launch(OtherOrderActivity.class, new Intent().putExtra("name", "函数与导数")
                .putExtra("lectureId", "21").putExtra("goodsId", 501L).putExtra("price", 49.0).putExtra("type", 1));
        idleUntil(() -> lastRequest("trade/getPayType") != null);
        idleUntilAnswered();
        order.findViewById(R.id.tv_order_pay).performClick();
        sent("trade/queryOrder");
        idleUntil(() -> order.getString(R.string.order_pay_failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!order.isFinishing());
    }

    @Test
    public void aVoucherGiftLeadsToItsCoupons() throws Exception {
        // A result with state 2 and type 2 is a voucher gift. Its button opens that voucher's
        // codes, and the int templetId extra 9 arrives at CouponInfoActivity as the string "9".
        Activity gift = launch(PayResultActivity.class, new Intent().putExtra("state", 2).putExtra("type", 2)
                .putExtra("name", "高考数学冲刺").putExtra("templetId", 9).putExtra("orderId", "A102"));
        assertTrue(shown(gift).contains("马上赠送给好友吧"));
        gift.findViewById(R.id.tv_go_to).performClick();
        Intent coupon = shadowOf(gift).getNextStartedActivity();
        assertEquals(CouponInfoActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("9", coupon.getStringExtra("templetId"));

        // Opened with no intent at all, its button must still open the voucher's codes.
        Activity voucher = launch(PayVoucherSuccessActivity.class, null);
        snapshot(voucher, "pay-voucher-success");
        voucher.findViewById(R.id.tv_look_ticket_info).performClick();
        assertEquals(CouponInfoActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLearnRequestCanBeTriedAgain() throws Exception {
        // The items table starts empty, so the first tap on the result button gets the notFound
        // answer with resultCode 0.
        route("trade/getThemeAndLecture", "{\"table\":\"items\",\"op\":\"one\",\"ignore\":[\"access_token\",\"itemType\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"暂无数据\"}}");
        table("items", "[]");
        final Activity result = launch(PayResultActivity.class, new Intent().putExtra("state", 1).putExtra("type", 2)
                .putExtra("orderDetail", true).putExtra("itemId", 41L).putExtra("name", "高考数学冲刺"));
        result.findViewById(R.id.tv_go_to).performClick();
        sent("trade/getThemeAndLecture");
        idleUntilAnswered();
        // The table is filled only after the failed answer, so the second tap shows the button
        // still works: it loads item 41, opens the topic detail page and finishes the result page.
        table("items", "[{\"itemId\":41,\"themeType\":1,\"circleId\":3}]");
        result.findViewById(R.id.tv_go_to).performClick();
        idleUntil(result::isFinishing);
        assertEquals(com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
