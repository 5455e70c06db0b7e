/*
 * Drives MainActivity's circle tab against the test server's tables. Each test first registers a
 * joined circle with joinedCircle, then fills or routes the tables the tab asks for, and opens the
 * main screen through openMain with circle 101 in the intent. It then waits on the looper until
 * the requests and the shown texts match. The tests cover the circle home's content, switching
 * circles from the side list, lecture paging and its footer, the invitation sheet after the app is
 * left, a push that gets reported read, and a push whose message is not stored. sent yields a
 * request's params, while lastRequest yields the whole logged request, so its params are read with
 * getJSONObject("params").
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Circle home: MainActivity's circle tab with the circle picked in the side list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleFragmentJobTest extends CircleTestBase {
    /**
     * Two circles by the same creator, both with joinType 0. The same JSON feeds the intent's
     * MyJoinedCircles extra and, in the first test, the myCircles table, so the screen and the
     * server list the same circles.
     */
    private static final String MY_CIRCLES = "{\"total\":2,\"circleList\":["
            + "{\"circleId\":101,\"name\":\"数字素养学习圈\",\"creator\":20001,\"joinType\":0},"
            + "{\"circleId\":102,\"name\":\"人工智能学习圈\",\"creator\":20001,\"joinType\":0}]}";

    /** MainActivity as the data download starts it for a user with circles. */
    private MainActivity openMain(int circleId) {
        // Runs before launch so that MainActivity starts with MyUploadService registered for
        // binding; launchHome in the discover tests keeps the same order.
        bindable(MyUploadService.class);
        // showDiscoverFlag false and a circleId together open the circle tab on that circle. The
        // circle list is parsed into the MyJoinedCircles bean, so it travels as a typed extra
        // rather than as a string.
        Intent intent = new Intent().putExtra("showDiscoverFlag", false).putExtra("circleId", circleId)
                .putExtra("myCircles", JSON.parseObject(MY_CIRCLES, MyJoinedCircles.class));
        return launch(MainActivity.class, intent);
    }

    @Test
    public void showsTheCirclePickedInTheSideList() throws Exception {
        joinedCircle();
        // Both circles get a row in circles, so the getOneCircle answer exists for 101 now and for
        // 102 after the switch below.
        table("circles", "[" + circle(101, "数字素养学习圈", 1) + "," + circle(102, "人工智能学习圈", 1) + "]");
        oneRoute("circle/getMyCircle", "myCircles");
        table("myCircles", "[" + MY_CIRCLES + "]");
        final MainActivity main = openMain(101);
        // The very first circle request must name the circle from the intent, 101, before any text
        // is checked.
        assertEquals("101", sent("circle/getOneCircle").getString("circleId"));
        // Waits for the exam title first, then for every pending answer. This way shown is read
        // once, after the header, pools, questionnaire, topic and coupon have all arrived.
        idleUntil(() -> shown(main).contains("期中测验"));
        idleUntilAnswered();
        String shown = shown(main);
        // the header, the exam, the exam pool, the questionnaire, the topic and the coupon of the circle
        for (String s : new String[]{"数字素养学习圈", "12个成员", "综合题库", "学习需求问卷", "数据思维专题", "考试用时：1小时2分5秒"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        snapshot(main, "circle-home");

        // the second circle picked in the side list
        ListView side = main.findViewById(R.id.lv_my_circle);
        // Position 2 is where the test expects circle 102 in the side list. The wait below
        // confirms it by the circleId of the next getOneCircle request.
        side.performItemClick(side.getChildAt(2), 2, 2);
        idleUntil(() -> "102".equals(lastRequest("circle/getOneCircle").getJSONObject("params").getString("circleId")));
        // The circle name is looked up inside the lecture list's view, where the header showing
        // the circle lives. The wait ends only once the name has changed to the second circle's.
        final TextView name = main.findViewById(R.id.lv_circle_lecture).findViewById(R.id.tv_circle_name);
        idleUntil(() -> "人工智能学习圈".equals(name.getText().toString()));
    }

    @Test
    public void tellsWhenTheLastPageOfLecturesIsLoaded() throws Exception {
        joinedCircle();
        // The lecturePages rows are keyed by circleId and index, and the route's ignore list names
        // access_token and rows. Each page request is therefore answered by the row whose index it
        // sends.
        route("lecture/getCircleLecture", "{\"table\":\"lecturePages\",\"op\":\"one\",\"ignore\":[\"access_token\",\"rows\"]}");
        StringBuilder page1 = new StringBuilder();
        // Page 1 is exactly DEFAULT_SHOW_LECTURE_COUNT lectures long, with ids 1001 up to 1000
        // plus the count. A full page is what keeps the footer offering to load more.
        for (int i = 1; i <= CircleFragment.DEFAULT_SHOW_LECTURE_COUNT; i++) {
            page1.append(i > 1 ? "," : "").append("{\"id\":").append(1000 + i).append(",\"name\":\"讲座").append(i).append("\",\"state\":2}");
        }
        // Page 2 holds three lectures, fewer than a full page, which makes it the last page. Page
        // 3 is an empty list.
        table("lecturePages", "[{\"circleId\":101,\"index\":1,\"lectureList\":[" + page1 + "]},"
                + "{\"circleId\":101,\"index\":2,\"lectureList\":[{\"id\":2001,\"name\":\"讲座51\",\"state\":2},"
                + "{\"id\":2002,\"name\":\"讲座52\",\"state\":2},{\"id\":2003,\"name\":\"讲座53\",\"state\":2}]},"
                + "{\"circleId\":101,\"index\":3,\"lectureList\":[]}]");
        final MainActivity main = openMain(101);
        final ListView lectures = main.findViewById(R.id.lv_circle_lecture);
        // The test reckons one adapter item beyond the lecture rows, so count+1 means all of page
        // 1 is in. After page 2's three lectures, the same reckoning gives count+4 below.
        idleUntil(() -> lectures.getAdapter().getCount() >= CircleFragment.DEFAULT_SHOW_LECTURE_COUNT + 1);
        assertTrue(footer(lectures), footer(lectures).contains("上拉加载更多"));

        // the next page is short: it is the last one
        CircleFragment.getInstance().onLoadMore();
        // Advances the main looper by one second of its own time so the load-more request gets
        // sent. The wait that follows then covers its answer.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        idleUntil(() -> lectures.getAdapter().getCount() >= CircleFragment.DEFAULT_SHOW_LECTURE_COUNT + 4);
        // Only one more page is asked for: the last lecture request carries index 2.
        assertEquals("2", lastRequest("lecture/getCircleLecture").getJSONObject("params").getString("index"));
        assertTrue(footer(lectures), footer(lectures).contains("已经全部加载完毕"));
    }

    @Test
    public void aLecturePageWithoutAListEndsTheList() throws Exception {
        joinedCircle();
        // The only row for circle 101 has no lectureList at all. The footer must still switch to
        // the all-loaded text rather than keep offering more.
        table("circleLectures", "[{\"circleId\":101}]");
        final MainActivity main = openMain(101);
        final ListView lectures = main.findViewById(R.id.lv_circle_lecture);
        sent("lecture/getCircleLecture");
        idleUntilAnswered();
        assertTrue(footer(lectures), footer(lectures).contains("已经全部加载完毕"));
    }

    /** Leaving the app before the server's clock answers an invitation: the sheet is not put on the closed main screen. */
    @Test
    public void noInvitationSheetOnceTheAppIsLeft() throws Exception {
        joinedCircle();
        final MainActivity main = openMain(101);
        idleUntil(() -> shown(main).contains("期中测验"));
        idleUntilAnswered();
        // Kept only as a reference object. The wait below compares identities, so it ends once
        // lastRequest returns a different, newer request, the one made after the invite tap.
        final JSONObject timeAsked = lastRequest("");
        // Opens the more-operations popup and taps its invite entry, which starts the request that
        // the main screen later answers with the sheet.
        main.findViewById(R.id.iv_more_operation).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_circle_invite).performClick();
        // Back on the main screen brings up the exit dialog. Tapping its confirm button leaves the
        // app while the invitation's request is still outstanding.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        idleUntil(() -> lastRequest("") != timeAsked);
        // Idles for half a second of wall-clock time past the new request. An answer that arrives
        // late has room to try to show the sheet before the check.
        long t = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > t);
        // The latest popup is still the more-operations one: no view with share_to_code has been
        // put on the left screen.
        assertNull(latestPopup().getContentView().findViewById(R.id.share_to_code));
    }

    /**
     * Asks the application shadow for the newest PopupWindow, so popups opened from the activity's
     * views are found here.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void anUnreadPushOfTheCircleIsReportedRead() throws Exception {
        joinedCircle();
        // Stores an unread push for the circle before the screen opens. Opening the circle must
        // report that message, id 7, as read.
        unreadPushOfTheCircle();
        openMain(101);
        assertEquals("7", sent("message/readMessage").getString("messageIdList"));
    }

    @Test
    public void aLecturePushWhoseMessageIsNotStoredChangesNothing() throws Exception {
        joinedCircle();
        final MainActivity main = openMain(101);
        idleUntil(() -> shown(main).contains("期中测验"));
        idleUntilAnswered();
        // A broadcast for a message id, 999, that has no stored message. The circle content must
        // still be shown afterwards, not cleared or replaced.
        main.sendBroadcast(new Intent("action.ui.my.message.update").putExtra("type", 1023)
                .putExtra("operation", 1).putExtra("messageId", 999L));
        // The condition holds from the start. The assertion after it relies on the broadcast
        // having been handled by the time idleUntil returns.
        idleUntil(() -> true);
        assertTrue(shown(main).contains("期中测验"));
    }
}
