/*
 * Covers the bought-items screen, whose pager holds one list fragment per kind of item. list(tab)
 * reaches a tab's list through the fragment manager, and loads() counts the list requests the
 * server has recorded. The first test opens a bought lecture and a bought membership from their
 * tabs and checks the extras each new screen gets. The second broadcasts pay results and checks
 * that only a successful one triggers a fresh load from the first page.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.FinishActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Bought items, as the "me" page opens them: lectures, topics and memberships, each opening its own screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HaveBoughtJobTest extends AppTest {
    private HaveBoughtActivity bought;

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        // Pages start at index 1, which the reload test expects to be asked for again after a
        // successful payment.
        route("trade/myGoods", "{\"table\":\"goods\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        // One bought lecture (item type 1, live 31, circle 3) and one bought membership (item type
        // 3, circle 3).
        table("goods", "[{\"itemType\":1,\"itemId\":21,\"liveId\":31,\"name\":\"函数与导数\",\"state\":2,\"circleId\":3,\"userName\":\"王老师\",\"startTime\":1767225600000},"
                + "{\"itemType\":3,\"itemId\":3,\"name\":\"数学研习圈\",\"invalidTime\":1798761600000}]");
        bought = launch(HaveBoughtActivity.class, null);
    }

    private ListView list(int tab) {
        // Fragments are read by position, so this relies on the manager listing them in tab order.
        // get throws until that many fragments exist, and a fragment with no view yet yields null.
        android.support.v4.app.Fragment f = bought.getSupportFragmentManager().getFragments().get(tab);
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xlv_have_bought);
    }

    @Test
    public void eachBoughtItemOpensItsOwnScreen() throws Exception {
        idleUntil(() -> list(0) != null && rows(list(0)).contains("函数与导数"));
        snapshot(bought, "have-bought");
        ListView lectures = list(0);
        // Position 1 is the first item under the header row. The lecture must open the live room
        // with its live id as a string and its circle id as an int.
        lectures.performItemClick(null, 1, 1);
        Intent room = shadowOf(bought).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.home.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals("31", room.getStringExtra("liveId"));
        assertEquals(3, room.getIntExtra("circleId", 0));

        ((ViewPager) bought.findViewById(R.id.vp_order)).setCurrentItem(2);
        // The size check guards get(2), which would throw before the third tab's fragment is
        // created.
        idleUntil(() -> bought.getSupportFragmentManager().getFragments().size() > 2 && list(2) != null
                && rows(list(2)).contains("数学研习圈"));
        // The membership tab asks for item type 3.
        assertEquals("3", lastRequest("trade/myGoods").getJSONObject("params").getString("itemType"));
        list(2).performItemClick(null, 1, 1);
        Intent circle = shadowOf(bought).getNextStartedActivity();
        assertEquals(3, circle.getIntExtra("circleId", 0));
    }

    private long loads() {
        // Counts every recorded trade/myGoods request across all tabs, so the count can only grow.
        return server.requests().stream().filter(r -> "trade/myGoods".equals(r.getString("path"))).count();
    }

    @Test
    public void onlyASuccessfulPaymentReloadsTheList() throws Exception {
        idleUntil(() -> list(0) != null && rows(list(0)).contains("函数与导数"));
        // the topics tab loads on its first resume, and its request may not have reached the server yet
        idleUntilAnswered();
        long before = loads();
        // A failed result goes first: after two seconds of looper time, with all requests
        // answered, the load count must not have moved.
        app.sendBroadcast(new Intent(FinishActivityHelper.ACTION_ORDER_PAY_RESULT).putExtra("payResult", false));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        idleUntilAnswered();
        assertEquals(before, loads());
        app.sendBroadcast(new Intent(FinishActivityHelper.ACTION_ORDER_PAY_RESULT).putExtra("payResult", true));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        idleUntil(() -> loads() > before);
        // The reload after success starts again from page index 1.
        assertEquals("1", lastRequest("trade/myGoods").getJSONObject("params").getString("index"));
    }
}
