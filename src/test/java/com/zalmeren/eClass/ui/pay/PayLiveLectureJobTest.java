/*
 * Covers buying a paid live lecture from its page, and what happens when the page's info never
 * arrives. The page loads its live info, and its buy button first checks for an unpaid order on
 * the item; with none, it opens the checkout, which creates the order and asks for payment. The
 * first test then finishes the checkout and buys again. The check now finds the created order and
 * shows a dialog whose look button opens the order detail. The second test makes the info fail and
 * checks that neither buy nor give sends the check.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a paid live lecture, as a circle's lecture list opens it: the checkout creates the order,
 * the payment answers unpaid, and the order then waits unpaid in its detail.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayLiveLectureJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("lecture/joinLiveEX", "{\"table\":\"lives\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\"]}");
        // The live info supplies the teacher name the page is waited on. Its price of 49 matches
        // the ¥49.00 the checkout is expected to show.
        table("lives", "[{\"liveId\":31,\"favoriteflag\":false,\"circleList\":[],"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"goodsId\":501,\"price\":49,\"oldPrice\":99,\"state\":2,"
                + "\"comment\":\"限时优惠\",\"nowNum\":12,\"praisepoint\":3,\"publicFlag\":1,\"searchFlag\":1,\"userId\":9,"
                + "\"startTime\":1767225600000},"
                + "\"lectureforLive\":{\"username\":\"王老师\",\"introduce\":\"十年教龄\",\"identityCheckFlag\":1}}]");
        route("theme/getlectureTheme", "{\"table\":\"lectureThemes\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // With no matching row this path answers resultCode 1 and null data, which the page takes
        // as no unpaid order. Since order creation inserts into the same orders table, the second
        // buy does find a row.
        route("trade/unpayOrderForItem", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\",\"isGive\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":null}}");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[1,2]}]");
        // The set fields give the created order the name, price and unpaid state that the detail
        // later shows as 待付款 and 讲座-函数与导数.
        route("trade/createOdrer", "{\"table\":\"orders\",\"op\":\"insert\",\"key\":\"orderId\",\"data\":\"orderId\",\"ignore\":[\"access_token\"],"
                + "\"set\":{\"name\":\"函数与导数\",\"goodsValue\":49,\"orderPrice\":49,\"payments\":49,\"payState\":0,\"limitTime\":true,\"submitTime\":1767225600000}}");
        route("trade/payOrder", "{\"table\":\"alipayOrders\",\"op\":\"one\",\"data\":\"orderInfo\",\"ignore\":[\"access_token\",\"orderId\"]}");
        table("alipayOrders", "[{\"orderInfo\":\"app_id=1&biz_content=order\"}]");
        route("trade/getOrderInfo", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
    }

    private PayLiveLectureActivity open() {
        Intent intent = new Intent();
        intent.putExtra("goodsId", 501L);
        intent.putExtra("hideCircle", true);
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("startTime", "2026-01-01 08:00");
        intent.putExtra("lectureTitle", "函数与导数");
        intent.putExtra("lectureDesc", "导数的定义与应用");
        intent.putExtra("lectureCoverUrl", "cover/21.png");
        intent.putExtra("state", 2);
        intent.putExtra("circleId", 3);
        return launch(PayLiveLectureActivity.class, intent);
    }

    @Test
    public void buyingCreatesAnOrderThatStaysUnpaid() throws Exception {
        final PayLiveLectureActivity pay = open();
        idleUntil(() -> shown(pay).contains("王老师"));
        snapshot(pay, "pay-live-lecture");
        assertTrue(shown(pay).contains("函数与导数"));
        pay.findViewById(R.id.tv_buy_money).performClick();
        // The unpaid check must name lecture 21 as item type 1 and send no isGive.
        JSONObject check = sent("trade/unpayOrderForItem");
        assertEquals("21", check.getString("itemId"));
        assertEquals("1", check.getString("itemType"));
        assertFalse(check.containsKey("isGive"));
        idleUntil(() -> org.robolectric.Shadows.shadowOf(pay).peekNextStartedActivity() != null);

        // The checkout is the screen the lecture page started once the check found nothing.
        final OtherOrderActivity order = (OtherOrderActivity) startNext(pay);
        sent("trade/getPayType");
        idleUntil(() -> shown(order).contains("¥49.00"));
        snapshot(order, "other-order");
        order.findViewById(R.id.rl_order_pay_ali).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        // The created order must name goods 501, lecture 21 as item type 1, and circle 3 from the
        // lecture page's extras.
        JSONObject created = sent("trade/createOdrer");
        assertEquals("501", created.getString("goodsId"));
        assertEquals("21", created.getString("itemId"));
        assertEquals("1", created.getString("itemType"));
        assertEquals("3", created.getString("circleId"));
        // The payment request must reuse order id 1 from the create answer.
        assertEquals("1", sent("trade/payOrder").getString("orderId"));
        idleUntil(() -> order.getString(R.string.order_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());

        // back on the lecture, buying again finds the unpaid order and offers to show it
        order.finish();
        pay.findViewById(R.id.tv_buy_money).performClick();
        // The dialog appears only after the check answers with the stored order.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite_look).performClick();
        final Activity detail = startNext(pay);
        assertTrue(detail instanceof OrderDetailActivity);
        idleUntil(() -> shown(detail).contains("待付款"));
        snapshot(detail, "order-detail-unpaid");
        assertTrue(shown(detail).contains("去支付"));
        assertTrue(shown(detail).contains("讲座-函数与导数"));
    }

    @Test
    public void withoutTheLecturesInfoNeitherBuyingNorGivingStarts() throws Exception {
        // Replaces the live-info route with an empty table and a failure answer carrying a
        // message. The page shows that message as a toast.
        route("lecture/joinLiveEX", "{\"table\":\"noLives\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\"],"
                + "\"notFound\":{\"resultCode\":2,\"resultMsg\":\"讲座暂不可用\"}}");
        final PayLiveLectureActivity pay = open();
        idleUntil(() -> "讲座暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.tv_buy_money).performClick();
        // Until the info has arrived, both buy and give only show a wait-and-retry toast.
        assertEquals("正在获取讲座信息，请稍后重试！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.ll_pay_present).performClick();
        assertEquals("正在获取讲座信息，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // Neither button may reach the unpaid-order check without the lecture's info.
        assertTrue(lastRequest("trade/unpayOrderForItem") == null);
    }
}
