/*
 * Tests of a paid circle's purchase paths against the stub server: buying through the H5 pay page,
 * renewing or giving through CircleOrderActivity, and being pointed to an unpaid order that
 * already exists. open() sets up a joined circle from a given record, points shareUrl at the stub
 * server, rebuilds the config and serves an empty unpaid-order lookup, then waits until the
 * circle's name is shown. Each click first sends the trade/unpayOrderForItem check, and the next
 * screen is started only after its answer arrives, which is why startedAfter polls for the started
 * intent.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.pay.CircleOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Buy, renew or give a membership: a paid circle's screen to its H5 pay page or to the order screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PayCircleJobTest extends CircleTestBase {

    /**
     * The caller's record replaces the circles table, so its goodsId, price and dates decide which
     * buttons the header shows.
     */
    private LearningCircleDetailActivity open(String circleRecord) throws Exception {
        joinedCircle();
        // The H5 pay page's URL is built on this base (asserted as baseUrl +
        // "share/medu/h5PayQr").
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("shareUrl", baseUrl + "share/").commit();
        MyApplication.getInstance().setConfig(AppConfig.initConfig(app, null));
        table("circles", "[" + circleRecord + "]");
        // no unpaid order of the user for the circle
        route("trade/unpayOrderForItem", "{\"table\":\"unpaidOrders\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\"}}");
        final LearningCircleDetailActivity a = launch(LearningCircleDetailActivity.class, new Intent().putExtra("circleId", 101));
        final TextView name = (TextView) a.findViewById(R.id.lv_related_lecture).findViewById(R.id.tv_circle_name);
        // Waiting for the header's name makes sure the circle record has loaded before any button
        // is clicked.
        idleUntil(() -> "数字素养学习圈".equals(name.getText().toString()));
        return a;
    }

    /**
     * Polls until the screen starts something; a one-slot array carries the intent out of the
     * lambda, because a lambda can only capture effectively final locals.
     */
    private Intent startedAfter(final LearningCircleDetailActivity a) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started(a)) != null);
        return next[0];
    }

    @Test
    public void buysAMembershipOnTheH5PayPageAndStaysUnpaid() throws Exception {
        // With goodsId 66, price 99 and this agentFee, buying leads to CirclePaySltdActivity, as
        // asserted below.
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 0, ",\"goodsId\":66,\"price\":99,\"agentFee\":\"SLTD\""));
        a.findViewById(R.id.tv_buy_money).performClick();
        JSONObject check = sent("trade/unpayOrderForItem");
        // The unpaid-order check carries the circle id as itemId, with itemType "3".
        assertEquals("101", check.getString("itemId"));
        assertEquals("3", check.getString("itemType"));
        Intent pay = startedAfter(a);
        assertEquals(CirclePaySltdActivity.class.getName(), pay.getComponent().getClassName());

        CirclePaySltdActivity page = launch(CirclePaySltdActivity.class, pay);
        assertTrue(shown(page), shown(page).contains("数字素养学习圈"));
        WebView web = page.findViewById(R.id.wv_comment);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(baseUrl + "share/medu/h5PayQr?itemName="));
        // The query carries the goods, circle, user and app ids and the user's token.
        assertTrue(url, url.contains("&goodsId=66&circleId=101&userId=" + USER + "&appId=1&access_token=token-" + USER));

        // the page hands the payment to the Alipay client; no payment comes back, nothing opens
        String alipay = "alipays://platformapi/startapp?appId=20000067";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, alipay));
        // The taken-over link is started as a VIEW intent carrying the same URL.
        Intent out = started(page);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(alipay, out.getDataString());
        assertFalse(page.isFinishing());
        // Only that one intent is started, so no result screen follows.
        assertNull(started(page));
    }

    @Test
    public void renewsOrGivesThroughTheOrderScreen() throws Exception {
        // an expired paid membership: the header offers renewal
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 1, ",\"goodsId\":66,\"price\":99,\"isInvalid\":false,"
                + "\"joinType\":1,\"startTime\":1733486400000,\"endTime\":1765022400000"));
        // The renewal button is the header's apply_to_join_circle view, relabelled.
        TextView renewal = (TextView) a.findViewById(R.id.lv_related_lecture).findViewById(R.id.apply_to_join_circle);
        assertTrue(renewal.isShown());
        assertEquals(a.getString(R.string.immediately_renew), renewal.getText().toString());
        renewal.performClick();
        Intent renew = startedAfter(a);
        assertEquals(CircleOrderActivity.class.getName(), renew.getComponent().getClassName());
        assertTrue(renew.getBooleanExtra("isRenew", false));
        // goodsId travels as a long extra.
        assertEquals(66, renew.getLongExtra("goodsId", 0));

        // the menu's give: an order for someone else
        a.findViewById(R.id.iv_more_operation).performClick();
        // The overflow menu is a PopupWindow, so the latest one shown is found through the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_give_circle).performClick();
        // Waits until the latest unpaid-order check has been sent with isGive "1".
        idleUntil(() -> "1".equals(lastRequest("trade/unpayOrderForItem").getJSONObject("params").getString("isGive")));
        Intent give = startedAfter(a);
        assertEquals(CircleOrderActivity.class.getName(), give.getComponent().getClassName());
        // The give order is told apart from the renewal by its state extra, which is 2 here.
        assertEquals(2, give.getIntExtra("state", 0));
    }

    @Test
    public void pointsToAnUnpaidOrderFirst() throws Exception {
        LearningCircleDetailActivity a = open(circle(101, "数字素养学习圈", 0, ",\"goodsId\":66,\"price\":99"));
        // Filled after open(), so the check made at the click finds an unpaid order for item 101.
        table("unpaidOrders", "[{\"itemId\":\"101\",\"orderId\":\"O20251206001\",\"circleId\":101}]");
        a.findViewById(R.id.tv_buy_money).performClick();
        idleUntil(() -> dialogShown().contains(a.getString(R.string.have_no_pay_order)));
        // The dialog replaces the pay screen: nothing is started.
        assertNull(started(a));
    }
}
