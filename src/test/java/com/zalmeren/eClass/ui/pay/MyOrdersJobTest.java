/*
 * Covers the order list and its detail screen. Setup launches the list with three orders and waits
 * for them, and openRow opens one row's detail. The tests pay again, cancel, open an invoice, try
 * an expired order and show a membership detail. The list, detail and cancel routes all work on
 * the same orders table, so a cancel shows in the next list load. Rows follow the table: row 1 is
 * A100 (unpaid, within its time), row 2 is A101 (paid) and row 3 is A103 (unpaid, out of time).
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My orders, as the "me" page opens them: the list, an order's detail, paying again, cancelling, an invoice. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersJobTest extends AppTest {
    private MyOrdersActivity orders;
    /**
     * Set as a side effect of listOfAll, which the setup's wait calls. openRow and the tests read
     * it afterward.
     */
    private ListView all;

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("trade/getMyOrders", "{\"table\":\"orders\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        route("trade/getOrderInfo", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        route("trade/cancelOrder", "{\"table\":\"orders\",\"op\":\"delete\",\"key\":\"orderId\"}");
        route("trade/getPayType", "{\"table\":\"payTypes\",\"op\":\"one\",\"data\":\"types\"}");
        table("payTypes", "[{\"types\":[1,2]}]");
        route("trade/payOrder", "{\"table\":\"alipayOrders\",\"op\":\"one\",\"data\":\"orderInfo\",\"ignore\":[\"access_token\",\"orderId\"]}");
        table("alipayOrders", "[{\"orderInfo\":\"app_id=1&biz_content=order\"}]");
        // A100 and A103 are both unpaid, but only A100 has limitTime true. A103's false is what
        // the expired-order test relies on.
        table("orders", "[{\"orderId\":\"A100\",\"itemType\":1,\"itemId\":21,\"goodsId\":501,\"name\":\"函数与导数\",\"goodsValue\":49,"
                + "\"orderPrice\":49,\"payments\":49,\"payState\":0,\"limitTime\":true,\"submitTime\":1767225600000},"
                + "{\"orderId\":\"A101\",\"itemType\":2,\"itemId\":41,\"goodsId\":601,\"name\":\"高考数学冲刺\",\"goodsValue\":199,"
                + "\"orderPrice\":199,\"payments\":199,\"payState\":1,\"payType\":2,\"limitTime\":true,\"submitTime\":1767225600000,\"payTime\":1767229200000},"
                + "{\"orderId\":\"A103\",\"itemType\":1,\"itemId\":22,\"goodsId\":502,\"name\":\"函数的单调性\",\"goodsValue\":29,"
                + "\"payments\":29,\"payState\":0,\"limitTime\":false,\"submitTime\":1767225600000}]");
        orders = launch(MyOrdersActivity.class, null);
        // More than three rows means the three orders are in behind the header row at 0.
        idleUntil(() -> listOfAll() != null && all.getAdapter() != null && all.getAdapter().getCount() > 3);
    }

    private ListView listOfAll() {
        android.support.v4.app.Fragment f = orders.getSupportFragmentManager().getFragments().get(0);
        // Stays null until the first tab's fragment has a view.
        all = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xlv_my_orders);
        return all;
    }

    /** Opens the order at the row (header row 0 is the pull-to-refresh header). */
    private Activity openRow(int row) {
        android.view.View v = all.getAdapter().getView(row, null, all);
        // The click goes to the row's left part, which is what opens the detail.
        v.findViewById(R.id.ll_left).performClick();
        return startNext(orders);
    }

    @Test
    public void anUnpaidOrderIsPaidAgainAsItIs() throws Exception {
        assertTrue(rows(all).contains("函数与导数"));
        assertTrue(rows(all).contains("高考数学冲刺"));
        // the unpaid order within its time says so
        assertTrue(rows(all).contains(orders.getString(R.string.item_one_order_no_pay)));
        snapshot(orders, "my-orders");
        final Activity detail = openRow(1);
        idleUntil(() -> shown(detail).contains("待付款"));
        // an unpaid order has no pay type
        assertFalse(shown(detail).contains("微信"));
        // The detail must ask for the order by its id.
        assertEquals("A100", lastRequest("trade/getOrderInfo").getJSONObject("params").getString("orderId"));
        detail.findViewById(R.id.tv_operate).performClick();
        // For an unpaid order, the detail's action opens the checkout again.
        final Activity pay = startNext(detail);
        assertTrue(pay instanceof OtherOrderActivity);
        // The total is read only after the pay-type request has been sent and answered.
        idleUntil(() -> lastRequest("trade/getPayType") != null);
        idleUntilAnswered();
        assertTrue(shown(pay).contains("¥49.00"));
        pay.findViewById(R.id.rl_order_pay_ali).performClick();
        pay.findViewById(R.id.tv_order_pay).performClick();
        // Paying again must reuse A100.
        assertEquals("A100", sent("trade/payOrder").getString("orderId"));
        idleUntil(() -> pay.getString(R.string.order_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // No new order may be created when an existing one is paid again.
        assertNull(lastRequest("trade/createOdrer"));
    }

    @Test
    public void cancellingAnOrderRemovesItFromTheList() throws Exception {
        final Activity detail = openRow(1);
        idleUntil(() -> shown(detail).contains("取消订单"));
        // For an unpaid order this row cancels it. The cancel route deletes A100 from the shared
        // table, so after the detail closes the list lacks it while A101 stays.
        detail.findViewById(R.id.rl_check_state).performClick();
        assertEquals("A100", sent("trade/cancelOrder").getString("orderId"));
        idleUntil(() -> detail.isFinishing());
        idleUntil(() -> !rows(all).contains("函数与导数"));
        assertTrue(rows(all).contains("高考数学冲刺"));
    }

    @Test
    public void aPaidOrderOpensItsInvoice() throws Exception {
        final Activity detail = openRow(2);
        // the layout's own texts show before the answer: wait for the order's pay type
        idleUntil(() -> shown(detail).contains("支付宝"));
        assertTrue(shown(detail).contains("已完成"));
        assertFalse(shown(detail).contains("去支付"));
        // For a paid order the same row opens the invoice page instead.
        detail.findViewById(R.id.rl_check_state).performClick();
        Activity invoice = startNext(detail);
        assertTrue(invoice instanceof ApplyInvoiceActivity);
        String url = shadowOf((android.webkit.WebView) invoice.findViewById(R.id.wv_edit_invoice)).getLastLoadedUrl();
        // The invoice page's URL must carry the session token and the order id A101.
        assertTrue(url, url.endsWith("medu/editInvoice?access_token=token-7&oid=A101"));
    }

    @Test
    public void anExpiredOrderCannotBePaid() throws Exception {
        final Activity detail = openRow(3);
        idleUntil(() -> shown(detail).contains("订单已失效"));
        assertTrue(shown(detail).contains("函数的单调性"));
        // On an expired order the action starts nothing.
        detail.findViewById(R.id.tv_operate).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aPermanentMembershipOrderShowsItsDetail() throws Exception {
        // Replaces the table with a single membership order that has no invalidTime. The detail is
        // launched directly with its extras, and it must label the membership permanent.
        table("orders", "[{\"orderId\":\"A104\",\"itemType\":3,\"circleId\":5,\"name\":\"数字素养学习圈\",\"goodsValue\":99,\"payments\":99,"
                + "\"payState\":1,\"payType\":2,\"limitTime\":true,\"submitTime\":1767225600000,\"payTime\":1767229200000}]");
        final Activity detail = launch(OrderDetailActivity.class, new android.content.Intent().putExtra("type", 3)
                .putExtra("orderId", "A104").putExtra("circleId", 5).putExtra("position", 0));
        idleUntil(() -> shown(detail).contains("会员-数字素养学习圈-永久会员"));
    }
}
