package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.home.CircleFragment;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.me.MeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main shell: MainActivity's tabs, the side list of my circles (paging, sort, leaving a
 * circle), the red dots of the tabs and the exit dialog.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainShellJobTest extends ShellTestBase {

    /** A page of my circles as circle/getMyCircle answers it: circles FROM..TO, of TOTAL. */
    private static String page(int index, int type, int from, int to, int total) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i <= to; i++) {
            if (list.length() > 0) list.append(',');
            list.append("{\"circleId\":").append(100 + i).append(",\"name\":\"学习圈").append(i)
                    .append("\",\"creator\":").append(i == 2 ? USER : "20001").append(",\"joinType\":0}");
        }
        return "{\"token\":\"" + TOKEN + "\",\"index\":\"" + index + "\",\"type\":\"" + type + "\",\"total\":" + total
                + ",\"circleList\":[" + list + "]}";
    }

    /** MainActivity as LoginBaseActivity opens it for a user with 21 circles (the first page of 20 downloaded). */
    private MainActivity openMain() throws Exception {
        session();
        consented();
        route("circle/getMyCircle", "{\"table\":\"myCircles\",\"op\":\"one\",\"ignore\":[\"rows\"],\"match\":{\"access_token\":\"token\"}}");
        // the first page in both orders (newest first: circle 21 alone here), and the second page
        table("myCircles", "[" + page(1, 1, 1, 20, 21) + "," + page(2, 1, 21, 21, 21) + "," + page(1, 0, 21, 21, 21) + "]");
        route("circle/getOneCircle", "{\"table\":\"circles\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("circles", "[{\"circleId\":101,\"name\":\"学习圈1\",\"membernum\":3,\"exitFlag\":1,\"requestReason\":true,\"userId\":20001}]");
        route("circle/leaveCircle", "{\"table\":\"left\",\"op\":\"one\",\"data\":\"v\",\"ignore\":[\"access_token\",\"circleId\"]}");
        table("left", "[{\"v\":1}]");
        LoginHelper.prepareUser(app);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        bindable(MyUploadService.class);
        Intent intent = new Intent().putExtra("showDiscoverFlag", false).putExtra("circleId", 101)
                .putExtra("myCircles", JSON.parseObject(page(1, 1, 1, 20, 21), MyJoinedCircles.class));
        return launch(MainActivity.class, intent);
    }

    private static String side(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_my_circle);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) out.append(String.join(" ", texts(row))).append('\n');
        }
        return out.toString();
    }

    @Test
    public void theSideListPagesSortsAndLeavesACircle() throws Exception {
        MainActivity main = openMain();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("circle") instanceof CircleFragment);
        assertTrue(side(main), side(main).contains("学习圈20"));
        assertEquals("(21)", ((android.widget.TextView) main.findViewById(R.id.tv_joined_circle_count)).getText().toString());
        snapshot(main, "main-circle");

        // pulled up: the next page
        // (on resume the list is refreshed from the first page; its answer sets the page to ask next)
        waitFor("the refresh", () -> count("circle/getMyCircle") > 0);
        idleUntilAnswered();
        main.onLoadMore();
        waitFor("the next page asked", () -> "2".equals(lastRequest("circle/getMyCircle").getJSONObject("params").getString("index")));
        waitFor("the second page", () -> side(main).contains("学习圈21"));

        // the order reversed: the list is loaded again from the first page, newest first
        main.findViewById(R.id.iv_positive_sequence).performClick();
        waitFor("the reversed list", () -> "0".equals(lastRequest("circle/getMyCircle").getJSONObject("params").getString("type")));
        assertEquals("1", lastRequest("circle/getMyCircle").getJSONObject("params").getString("index"));
        waitFor("the reversed list", () -> !side(main).contains("学习圈20"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_negative_sequence).getVisibility());

        // leaving a circle: a long press, then yes
        ListView list = main.findViewById(R.id.lv_my_circle);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idleUntilDialog(main, R.id.tv_exit_sure);
        dialogView(main, R.id.tv_exit_sure).performClick();
        assertEquals("121", sent("circle/leaveCircle").getString("circleId"));
    }

    /** The creator of a circle cannot leave it. */
    @Test
    public void theCreatorCannotLeave() throws Exception {
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.lv_my_circle);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertEquals("学习圈管理员不能退出学习圈！", toast());
        assertTrue(dialogs(main).isEmpty());
    }

    /** The tabs: discover and me, back to the circle; a pushed message lights the dot of its tab. */
    @Test
    public void tabsAndRedDots() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.main_tab_two).performClick();
        idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
        main.findViewById(R.id.main_tab_three).performClick();
        idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MeFragment);
        main.findViewById(R.id.main_tab_one).performClick();
        idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CircleFragment);

        View home = main.findViewById(R.id.iv_home_message_hint_number), mine = main.findViewById(R.id.iv_mine_message_hint_number);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.GONE, mine.getVisibility());
        app.sendBroadcast(new Intent("action.ui.other.update").putExtra("type", 1035).putExtra("operation", 1));
        idleFor(100);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, mine.getVisibility());
        app.sendBroadcast(new Intent("action.ui.my.message.update").putExtra("type", 1001).putExtra("operation", 1));
        idleFor(100);
        assertEquals(View.VISIBLE, mine.getVisibility());
    }

    /** Back asks before leaving; "cancel" stays, "sure" stops the services and closes. */
    @Test
    public void backAsksBeforeExiting() throws Exception {
        MainActivity main = openMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntilDialog(main, R.id.tv_exit_sure);
        assertTrue(dialogTexts(main), dialogTexts(main).contains("确定退出应用吗？"));
        dialogView(main, R.id.tv_exit_canel).performClick();
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntilDialog(main, R.id.tv_exit_sure);
        dialogView(main, R.id.tv_exit_sure).performClick();
        assertTrue(main.isFinishing());
        Intent stopped = org.robolectric.Shadows.shadowOf(app instanceof android.app.Application ? (android.app.Application) app : null).getNextStoppedService();
        assertNotNull(stopped);
    }

    /** Re-created by the system (its state saved) after the discover and me tabs were shown, the screen opens again on the me tab. */
    @Test
    public void aRecreatedMainScreenKeepsItsTabs() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.main_tab_two).performClick();
        main.findViewById(R.id.main_tab_three).performClick();
        idleFor(100);
        android.os.Bundle saved = new android.os.Bundle();
        main.onSaveInstanceState(saved);
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("me") instanceof MeFragment);
    }

    /**
     * Leaving the app ends the process in onDestroy; what the screen saves on the way out (the
     * user's offline time) is saved before that.
     */
    @Test
    public void leavingSavesTheOfflineTimeBeforeTheProcessEnds() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller;
        openMain();
        Intent intent = new Intent().putExtra("showDiscoverFlag", true).putExtra("circleId", 0);
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup();
        long before = System.currentTimeMillis() / 1000;
        assertTrue(endsTheProcess(() -> controller.pause().stop().destroy()));
        assertTrue(com.zalmeren.eClass.db.dao.UserDao.getInstance().getUserByUserId(USER).getOfflineTime() >= before);
    }

    /** A long press on a circle of the side list asks about leaving it, and does not also open that circle. */
    @Test
    public void aLongPressOnASideCircleOnlyAsksToLeave() throws Exception {
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.lv_my_circle);
        waitFor("the refresh", () -> count("circle/getMyCircle") > 0);
        idleUntilAnswered();
        View row = list.getChildAt(3);
        assertEquals("学习圈3", texts(row).get(0));
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(1000);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
        dialogView(main, R.id.tv_exit_sure);
        for (com.alibaba.fastjson.JSONObject r : server.requests()) {
            assertFalse(r.toString(), "103".equals(r.getJSONObject("params").getString("circleId")));
        }
    }
}
