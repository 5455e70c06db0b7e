/*
 * Opens a paid topic and checks its header, lecture list and price line, then gives the topic away
 * through the checkout; a second test shares before the topic loads. The topic, its lectures and
 * the pay types come from tables set in data(). Giving checks for an unpaid order with isGive set
 * and opens the checkout in gift mode. There the pay button buys the chosen number of coupons
 * through trade/buyGoodsCoupon before any payment starts.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Buying or giving a paid topic, as a circle's topic list opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayThemeJobTest extends AppTest {

    /**
     * Pay types 1 and 2 are both offered, and each gift order answers with templetId 9 set on its
     * inserted row.
     */
    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("theme/getOneTheme", "{\"table\":\"themes\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"match\":{\"themeId\":\"id\"}}");
        table("themes", "[{\"id\":41,\"title\":\"高考数学冲刺\",\"coverImg\":\"theme/41.png\",\"comment\":\"名师带练\",\"clickNum\":88,"
                + "\"lectureNum\":1,\"goodsId\":601,\"price\":199,\"oldPrice\":299,\"searchFlag\":2,\"goodsInfo\":\"<p>十二讲</p>\"}]");
        route("lecture/getThemeLecture", "{\"table\":\"themeLectures\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"circleId\"]}");
        table("themeLectures", "[{\"themeId\":41,\"lectureList\":[{\"id\":21,\"liveId\":31,\"name\":\"函数与导数\",\"username\":\"王老师\",\"state\":2}]}]");
        route("theme/getThemeCircle", "{\"table\":\"themeCircles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("trade/unpayOrderForItem", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\",\"isGive\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":null}}");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[1,2]}]");
        route("trade/buyGoodsCoupon", "{\"table\":\"giftOrders\",\"op\":\"insert\",\"key\":\"orderId\",\"ignore\":[\"access_token\"],\"set\":{\"templetId\":9}}");
    }

    /**
     * Opens the topic by its id "41", which the theme route matches against the rows' id field.
     */
    private PayThemeActivity open() {
        Intent intent = new Intent();
        intent.putExtra("hideCircle", false);
        intent.putExtra("themeType", 0);
        intent.putExtra("circleId", 3);
        intent.putExtra("topicId", "41");
        intent.putExtra("exitFlag", 0);
        intent.putExtra("searchFlag", 2);
        return launch(PayThemeActivity.class, intent);
    }

    @Test
    public void givingATopicBuysTheChosenNumberOfCoupons() throws Exception {
        final PayThemeActivity theme = open();
        // The header joins clickNum 88 and lectureNum 1, and the buy line shows oldPrice 299 and
        // then price 199, each with two decimals.
        idleUntil(() -> shown(theme).contains("88人参与 | 1个讲座")
                && rows(theme.findViewById(R.id.puxlv_theme_lecture)).contains("函数与导数"));
        assertTrue(shown(theme).contains("立即购买 ¥299.00  ¥199.00"));
        snapshot(theme, "pay-theme");
        theme.findViewById(R.id.ll_pay_present).performClick();
        // Giving sends the topic id as itemId, item type 2 for a topic, and isGive 1.
        JSONObject check = sent("trade/unpayOrderForItem");
        assertEquals("41", check.getString("itemId"));
        assertEquals("2", check.getString("itemType"));
        assertEquals("1", check.getString("isGive"));
        idleUntil(() -> shadowOf(theme).peekNextStartedActivity() != null);

        final OtherOrderActivity order = (OtherOrderActivity) startNext(theme);
        idleUntil(() -> lastRequest("trade/getPayType") != null);
        idleUntilAnswered();
        assertTrue(shown(order).contains("赠送订单"));
        // Starting from one copy, two taps make three, and 3 × 199 = 597. One tap down leaves two,
        // 398, and the gift request carries num "2".
        order.findViewById(R.id.tv_order_number_plus).performClick();
        order.findViewById(R.id.tv_order_number_plus).performClick();
        assertTrue(shown(order).contains("¥597.00"));
        order.findViewById(R.id.tv_order_number_minus).performClick();
        assertTrue(shown(order).contains("¥398.00"));
        snapshot(order, "other-order-give");
        order.findViewById(R.id.tv_order_pay).performClick();
        JSONObject gift = sent("trade/buyGoodsCoupon");
        assertEquals("601", gift.getString("goodsId"));
        assertEquals("2", gift.getString("num"));
        // no WeChat app here: the payment stops before it starts and the order stays unpaid
        idleUntil(() -> order.getString(R.string.order_wx_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lastRequest("weChatPay/order"));
        assertFalse(order.isFinishing());
    }

    @Test
    public void sharingWaitsForTheTopicToLoad() throws Exception {
        // Deletes the stored answer for theme/getOneTheme, so the topic never loads and the share
        // button has nothing to share.
        new java.io.File(data, "api/theme/getOneTheme.json").delete();
        final PayThemeActivity theme = open();
        sent("theme/getOneTheme");
        idleUntilAnswered();
        theme.findViewById(R.id.ll_pay_share).performClick();
        assertEquals("正在获取专题信息，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }
}
