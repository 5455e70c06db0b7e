/*
 * Robolectric tests of coupon administration for a circle's manager, logged in through loginAs.
 * @Before routes each endpoint the coupon screens call to stub tables and seeds two templates of
 * one managed circle. Template 11 is active, and its nowNum of 3 is the received count the edit
 * and modify checks refuse against. Template 12 is stopped. Setup then launches
 * AdministratorCouponsActivity and waits for the list to fill. Tests start dialogs and child
 * activities from buttons and rows, turn bottom pickers with pick, and read request bodies through
 * sent and lastRequest. After a child finishes, answer hands its result back to the caller before
 * the caller's next step uses it.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupon administration, as the "me" page opens it for a circle's manager: the list of my coupons,
 * a new coupon (circle search, sponsor), a change of a coupon, its details.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdministratorCouponsJobTest extends AppTest {
    private AdministratorCouponsActivity admin;
    private ListView list;

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("circleSale/listUserManageCoupon", "{\"table\":\"templets\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("templets", "[{\"templetId\":11,\"circleId\":3,\"circleName\":\"数学研习圈\",\"couponType\":1,\"discount\":20,\"minRequire\":100,"
                + "\"maxNum\":50,\"nowNum\":3,\"state\":1,\"validTime\":1767225600000,\"invalidTime\":1798761600000},"
                + "{\"templetId\":12,\"circleId\":3,\"circleName\":\"数学研习圈\",\"couponType\":1,\"discount\":10,\"minRequire\":50,"
                + "\"maxNum\":20,\"nowNum\":0,\"state\":0,\"validTime\":1767225600000,\"validLen\":7}]");
        route("circle/listUserManageCircle", "{\"table\":\"managed\",\"op\":\"list\",\"ignore\":[\"access_token\",\"name\"]}");
        table("managed", "[{\"circleId\":3,\"name\":\"数学研习圈\"}]");
        route("menu/canUsePromotionalTool", "{\"table\":\"tools\",\"op\":\"one\",\"data\":\"ok\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"该学习圈未开通营销工具\"}}");
        // Only circle 3 has a tools row, so checking any other circle gets the notFound reply
        // carrying the server's message.
        table("tools", "[{\"circleId\":3,\"ok\":1}]");
        route("circleSale/addCouponTemplet", "{\"table\":\"added\",\"op\":\"insert\",\"key\":\"templetId\",\"data\":\"templetId\",\"ignore\":[\"access_token\"]}");
        route("circleSale/updateCouponTemplet", "{\"table\":\"templets\",\"op\":\"update\",\"key\":\"templetId\",\"data\":\"templetId\",\"ignore\":[\"access_token\"]}");
        route("circleSale/listCouponGetUser", "{\"table\":\"receivers\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"sort\"]}");
        table("receivers", "[{\"templetId\":11,\"userName\":\"小周\",\"telephone\":\"13800000008\"}]");
        route("circleSale/simpleGoodsList", "{\"table\":\"circleGoods\",\"op\":\"one\",\"ignore\":[\"access_token\",\"keyword\"]}");
        // The goods reply is the one row for circle 3 and itemType 1, holding a single lecture
        // with goodsId 501.
        table("circleGoods", "[{\"circleId\":3,\"itemType\":1,\"rows\":[{\"goodsId\":501,\"name\":\"函数与导数\"}]}]");
        admin = launch(AdministratorCouponsActivity.class, null);
        list = admin.findViewById(R.id.lv_manage_coupons);
        idleUntil(() -> list.getAdapter().getCount() > 3);
    }

    /**
     * i counts templates from 0 and the adapter position is i + 1; the details test shows position
     * 1 opening templetId 11.
     */
    private View row(int i, int id) {
        return list.getAdapter().getView(i + 1, null, list).findViewById(id);
    }

    /** Turns the bottom picker's (first) wheel to the index and confirms. */
    private static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Takes the first NumberPicker found depth-first, which is the wheel nearest the top of
        // the dialog's view tree.
        NumberPicker wheel = find(root, NumberPicker.class);
        // A negative index leaves the wheel where it stands, which the start-date pick uses to
        // accept the preset value.
        if (wheel != null && index >= 0) wheel.setValue(index);
        // Clicks every button whose text is the confirm label, wherever it sits in the tree.
        for (Button b : all(root)) if ("确定".contentEquals(b.getText())) b.performClick();
    }

    /**
     * Depth-first search in pre-order that returns the first view of the given type, the root
     * included, or null if none matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Collects every Button under v, v itself included, in pre-order.
     */
    private static java.util.List<Button> all(View v) {
        java.util.List<Button> out = new java.util.ArrayList<>();
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A coupon for one lecture of a managed circle: the circle and the lecture are each found through the search screen. */
    @Test
    public void aNewCouponForAManagedCircleIsCreated() throws Exception {
        snapshot(admin, "administrator-coupons");
        admin.findViewById(R.id.tv_create_coupon).performClick();
        // The public kind chosen here is sent later as ispublic true.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coupon_type_public).performClick();
        final CreateCouponActivity create = (CreateCouponActivity) startNext(admin);
        assertRoom(create.findViewById(R.id.choose_endtime_iv));
        assertRoom(create.findViewById(R.id.choose_validity_day_iv));

        create.findViewById(R.id.circle_name_rl).performClick();
        final CouponSearchCircleActivity search = (CouponSearchCircleActivity) startNext(create);
        type(search, R.id.et_search, "数学");
        final ListView circles = search.findViewById(R.id.lv_search_circles);
        idleUntil(() -> circles.getAdapter().getCount() == 1);
        // The typed search text is sent as the name parameter of the managed-circle search.
        assertEquals("数学", lastRequest("circle/listUserManageCircle").getJSONObject("params").getString("name"));
        circles.performItemClick(null, 0, 0);
        // Picking a circle checks the promotional tool for it, circle 3 here, before the search
        // screen closes.
        assertEquals("3", sent("menu/canUsePromotionalTool").getString("circleId"));
        idleUntil(search::isFinishing);
        answer(create, search);

        create.findViewById(R.id.sponsor_rl).performClick();
        final SponsorInfoActivity sponsor = (SponsorInfoActivity) startNext(create);
        // The sponsor is typed with a space on each side and sent trimmed.
        type(sponsor, R.id.company_name_et, " 启明书店 ");
        // The left button returns to the form with the sponsor filled in.
        sponsor.findViewById(R.id.lv_img_btn_left).performClick();
        answer(create, sponsor);

        create.findViewById(R.id.coupon_type_rl).performClick();
        // Wheel index 2 is sent as couponType 3, one more than the index.
        pick(2);
        create.findViewById(R.id.limit_kind_rl).performClick();
        // Index 0 is sent as limitType 1.
        pick(0);
        create.findViewById(R.id.goods_name_rl).performClick();
        final CouponSearchCircleActivity goods = (CouponSearchCircleActivity) startNext(create);
        type(goods, R.id.et_search, "函数");
        final ListView lectures = goods.findViewById(R.id.lv_search_circles);
        idleUntil(() -> lectures.getAdapter().getCount() == 1);
        // The lecture search asks for itemType 1, the limit kind picked above.
        assertEquals("1", lastRequest("circleSale/simpleGoodsList").getJSONObject("params").getString("itemType"));
        // The picked lecture supplies both limitGoods 501 and the templet name.
        lectures.performItemClick(null, 0, 0);
        answer(create, goods);
        type(create, R.id.issue_num_et, "100");
        type(create, R.id.maxinum_et, "2");
        create.findViewById(R.id.target_user_rl).performClick();
        // Index 2 is sent as targetUser 3.
        pick(2);
        type(create, R.id.term_of_use_money_et, "100");
        type(create, R.id.money_off_et, "20");
        create.findViewById(R.id.coupon_starttime_ll).performClick();
        pick(-1);
        create.findViewById(R.id.choose_validity_day_ll).performClick();
        type(create, R.id.validity_day_num_et, "30");
        snapshot(create, "create-coupon");
        create.findViewById(R.id.tv_create_coupon).performClick();
        JSONObject added = sent("circleSale/addCouponTemplet");
        assertEquals("3", added.getString("circleId"));
        assertEquals("3", added.getString("couponType"));
        assertEquals("1", added.getString("limitType"));
        assertEquals("501", added.getString("limitGoods"));
        assertEquals("函数与导数", added.getString("templetName"));
        assertEquals("100", added.getString("maxNum"));
        // The per-user maximum typed into maxinum_et is sent as repeatAble.
        assertEquals("2", added.getString("repeatAble"));
        assertEquals("3", added.getString("targetUser"));
        assertEquals("100", added.getString("minRequire"));
        assertEquals("20", added.getString("discount"));
        assertEquals("30", added.getString("validLen"));
        assertEquals("true", added.getString("ispublic"));
        assertEquals("启明书店", added.getString("sponsor"));
        idleUntil(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Handing the result back makes the list reload, so the test waits for any request after
        // this count.
        int before = server.requests().size();
        answer(admin, create);
        idleUntil(() -> server.requests().size() > before);
    }

    @Test
    public void theFormRefusesWhatCannotBeIssued() throws Exception {
        admin.findViewById(R.id.tv_create_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coupon_type_private).performClick();
        final CreateCouponActivity create = (CreateCouponActivity) startNext(admin);
        create.findViewById(R.id.tv_create_coupon).performClick();
        // Without a circle, the form refuses to create the coupon.
        assertEquals("请先输入学习圈名称！", ShadowToast.getTextOfLatestToast());
        // without a circle there are no goods to look up
        create.findViewById(R.id.goods_name_rl).performClick();
        // Without a circle there are also no goods to look up.
        assertEquals("请先填写学习圈名称！", ShadowToast.getTextOfLatestToast());

        // a circle without the promotional tool is refused with the server's message
        create.findViewById(R.id.circle_name_rl).performClick();
        final CouponSearchCircleActivity search = (CouponSearchCircleActivity) startNext(create);
        // The managed table is replaced before typing, so the search finds only circle 5, which
        // has no tools row.
        table("managed", "[{\"circleId\":5,\"name\":\"高考冲刺圈\"}]");
        type(search, R.id.et_search, "高考");
        final ListView circles = search.findViewById(R.id.lv_search_circles);
        idleUntil(() -> circles.getAdapter().getCount() == 1);
        circles.performItemClick(null, 0, 0);
        sent("menu/canUsePromotionalTool");
        // The refusal appears as a dialog over the search screen carrying the server's message.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(search) != null);
        assertTrue(!search.isFinishing());
        // No coupon was created on the way.
        assertNull(lastRequest("circleSale/addCouponTemplet"));
    }

    @Test
    public void aReceivedCouponIsNeitherEditedNorDeletedButStoppedAndEnlarged() throws Exception {
        // Row 0 is template 11, which is active; stopping it sends state 0 for templetId 11.
        row(0, R.id.tv_stop_use_coupon).performClick();
        JSONObject stop = sent("circleSale/updateCouponTemplet");
        assertEquals("11", stop.getString("templetId"));
        assertEquals("0", stop.getString("state"));
        idleUntil(() -> "停用成功".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilAnswered();

        // stopped, it offers edit and delete, which its receivers forbid
        row(0, R.id.tv_edit_coupon).performClick();
        // Template 11 has been received, so editing is refused.
        assertEquals("该优惠券已有人领取，不可编辑！", ShadowToast.getTextOfLatestToast());
        row(0, R.id.tv_delete_coupon).performClick();
        // Deleting is refused for the same reason.
        assertEquals("该优惠券已有人领取，不可删除！", ShadowToast.getTextOfLatestToast());
        // Neither refusal started an activity.
        assertNull(shadowOf(admin).peekNextStartedActivity());

        row(0, R.id.tv_coupon_modify).performClick();
        final CouponModifyActivity modify = (CouponModifyActivity) startNext(admin);
        type(modify, R.id.modify_issue_num_et, "2");
        modify.findViewById(R.id.tv_modify_finish).performClick();
        // An issue count of 2 is below the 3 already received and is refused.
        assertEquals("发行数量不能小于已领取数量，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_issue_num_et, "80");
        int before = server.requests().size();
        modify.findViewById(R.id.tv_modify_finish).performClick();
        idleUntil(() -> server.requests().size() > before);
        // An issue count of 80 is accepted and sent as maxNum inside the request's params.
        assertEquals("80", lastRequest("circleSale/updateCouponTemplet").getJSONObject("params").getString("maxNum"));
        idleUntil(modify::isFinishing);
    }

    @Test
    public void aCouponsDetailsListItsReceivers() throws Exception {
        // Adapter position 1 is template 11, as the intent extra below confirms.
        list.performItemClick(null, 1, 1);
        final Activity details = startNext(admin);
        assertTrue(details instanceof CouponDetailsActivity);
        assertEquals(11, details.getIntent().getIntExtra("templetId", 0));
        JSONObject asked = sent("circleSale/listCouponGetUser");
        assertEquals("11", asked.getString("templetId"));
        // The receivers are asked for in pages of 25.
        assertEquals("25", asked.getString("rows"));
        idleUntil(() -> {
            // The receivers list lives inside one of the details screen's fragments, so each
            // fragment's view is searched until the seeded receiver shows.
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) details).getSupportFragmentManager().getFragments()) {
                ListView receivers = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xlv_coupon_data);
                if (receivers != null && receivers.getAdapter() != null && rows(receivers).contains("小周")) return true;
            }
            return false;
        });
        snapshot(details, "coupon-details");
    }
}
