/*
 * Walks the wallet's voucher list, one voucher's codes and the redeem page, with answers from
 * tables set in data(). A tap on a voucher row opens its codes by templetId. A code typed on the
 * redeem page is sent as couponId and matched against the codes table; the page then either opens
 * the success dialog or shows the server's message. The last tests check that missing or
 * unreadable data leaves the pages usable.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Redeem codes and gift vouchers, as the wallet opens them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedeemCodeJobTest extends AppTest {

    /**
     * The voucher row is templetId 9 with one of its three codes used. telephoneActivate matches
     * couponId against the code column, and any other code gets resultCode 0 with the message the
     * wrong-code test expects.
     */
    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("trade/selectMyCoupon", "{\"table\":\"vouchers\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("vouchers", "[{\"type\":0,\"templetId\":9,\"templetType\":2,\"templetName\":\"函数与导数\",\"circleId\":3,\"limitType\":1,\"maxNum\":3,\"nowNum\":1}]");
        route("trade/selectCouponInfo", "{\"table\":\"voucherInfo\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("voucherInfo", "[{\"templetId\":9,\"good\":{\"itemId\":21,\"itemType\":1,\"name\":\"函数与导数\",\"userName\":\"王老师\",\"maxNum\":3,\"nowNum\":1},"
                + "\"list\":[{\"couponId\":\"K7Q2\"},{\"couponId\":\"M3X9\",\"userName\":\"小周\"}]}]");
        route("trade/telephoneActivate", "{\"table\":\"codes\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"match\":{\"couponId\":\"code\"},"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"兑换码不存在\"}}");
        table("codes", "[{\"code\":\"K7Q2\",\"returnType\":1,\"itemType\":1,\"name\":\"函数与导数\"}]");
    }

    /**
     * Reaches the voucher list through the wallet's redeem-code entry.
     */
    private MyCouponsActivity openVouchers() {
        Activity wallet = launch(WalletActivity.class, null);
        wallet.findViewById(R.id.ll_redeem_code).performClick();
        return (MyCouponsActivity) startNext(wallet);
    }

    @Test
    public void aVoucherShowsItsCodesAndACodeIsRedeemed() throws Exception {
        final MyCouponsActivity vouchers = openVouchers();
        final ListView list = vouchers.findViewById(R.id.lv_my_coupons);
        // Waits until the list holds more than two rows, then checks that the request asked for
        // vouchers of type "0".
        idleUntil(() -> list.getAdapter().getCount() > 2);
        assertEquals("0", lastRequest("trade/selectMyCoupon").getJSONObject("params").getString("type"));
        snapshot(vouchers, "my-vouchers");
        // Position 1 is the voucher row, and tapping it opens the codes for templetId 9.
        list.performItemClick(null, 1, 1);
        final Activity info = startNext(vouchers);
        assertTrue(info instanceof CouponInfoActivity);
        assertEquals("9", sent("trade/selectCouponInfo").getString("templetId"));
        final ListView codes = info.findViewById(R.id.lv_coupons);
        idleUntil(() -> rows(codes).contains("M3X9"));
        snapshot(info, "coupon-info");
        // The copy button replaces the bottom bar with a cancel button and a copy button.
        info.findViewById(R.id.tv_copy_ticket).performClick();
        assertEquals(java.util.Arrays.asList("取消", "复制"), texts(info.findViewById(R.id.ll_bottom_operation)));

        vouchers.findViewById(R.id.tv_check_state).performClick();
        final RedeemCodeActivity redeem = (RedeemCodeActivity) startNext(vouchers);
        ((EditText) redeem.findViewById(R.id.et_redeem_code_value)).setText(" K7Q2 ");
        redeem.findViewById(R.id.tv_code_activation).performClick();
        assertEquals("K7Q2", sent("trade/telephoneActivate").getString("couponId"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.tv_code_coupon_name)).getText().toString().contains("函数与导数"));
        // The dialog's detail button opens the bought list with item type 4.
        done.findViewById(R.id.tv_code_coupon_detail).performClick();
        Intent bought = shadowOf(redeem).getNextStartedActivity();
        assertEquals(HaveBoughtActivity.class.getName(), bought.getComponent().getClassName());
        assertEquals(4, bought.getIntExtra("itemType", 0));
    }

    @Test
    public void aVoucherWithoutItsGoodIgnoresATapOnItsHeader() throws Exception {
        // This voucher has no good, so tapping its header must send no trade/userIsTrade request.
        table("voucherInfo", "[{\"templetId\":9,\"list\":[{\"couponId\":\"K7Q2\"}]}]");
        final Activity info = launch(CouponInfoActivity.class, new Intent().putExtra("templetId", "9").putExtra("circleId", 3));
        final ListView codes = info.findViewById(R.id.lv_coupons);
        idleUntil(() -> rows(codes).contains("K7Q2"));
        info.findViewById(R.id.rl_coupon_info).performClick();
        idleUntilAnswered();
        assertNull(lastRequest("trade/userIsTrade"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        final RedeemCodeActivity redeem = launch(RedeemCodeActivity.class, null);
        ((EditText) redeem.findViewById(R.id.et_redeem_code_value)).setText("ZZZZ");
        redeem.findViewById(R.id.tv_code_activation).performClick();
        idleUntil(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        snapshot(redeem, "redeem-code");
        // the button works again after the answer
        redeem.findViewById(R.id.tv_code_activation).performClick();
        // Counting both requests on that path shows the second tap was sent.
        idleUntil(() -> server.requests().stream().filter(r -> "trade/telephoneActivate".equals(r.getString("path"))).count() == 2);
    }

    @Test
    public void aRefreshLoadsAgainAfterAnUnreadableAnswer() throws Exception {
        // A templetId that is not a number makes the first answer unreadable; a refresh with a
        // good row must still load it.
        table("vouchers", "[{\"templetId\":\"九\"}]");
        final MyCouponsActivity vouchers = openVouchers();
        final ListView list = vouchers.findViewById(R.id.lv_my_coupons);
        sent("trade/selectMyCoupon");
        idleUntilAnswered();
        table("vouchers", "[{\"type\":0,\"templetId\":9,\"templetType\":2,\"templetName\":\"函数与导数\",\"circleId\":3,\"limitType\":1,\"maxNum\":3,\"nowNum\":1}]");
        vouchers.onRefresh();
        // Runs a second of main-looper time so that any delayed work the refresh posts can happen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        idleUntil(() -> rows(list).contains("函数与导数"));
    }
}
