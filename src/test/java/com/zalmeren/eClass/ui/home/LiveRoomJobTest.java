/*
 * Drives the student's live room screen with a student account (user 7) against lecture 21 and
 * live 31, whose teacher is user 5. Each test first writes the liveInfo row that
 * lecture/joinLiveEX answers with, since its joinFlag, state and extra fields decide what the room
 * offers. It then opens the screen through open(), which waits until the like count shows the
 * info's praisepoint. Teacher messages are sent in as IM_CUSTOM_MESSAGE broadcasts, and results
 * are read from sent requests, toasts, dialogs, views and the reminder store. Layout checks run
 * with native graphics at 360×1400 dp unless a test narrows the screen.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.ui.pay.OtherOrderActivity;
import com.zalmeren.eClass.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The student's live room as the lecture list opens it (lectureId, liveId, state). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveRoomJobTest extends RoomTest {

    @Before
    public void lecture() throws Exception {
        // User 7 is not the live's owner (userId 5), so the room treats this account as a
        // listener.
        loginAs("7", "13800000007", "小林");
        bindable(DownloadSourceService.class);
        route("lecture/joinLiveEX", "{\"table\":\"liveInfo\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        // The likes table starts empty, so each like is an insert the test can read back.
        route("live/likeLive", "{\"table\":\"likes\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        table("likes", "[]");
    }

    /**
     * The usual case: state 2, with no extra fields.
     */
    private void liveInfo(int joinFlag) throws Exception {
        liveInfo(joinFlag, 2, "");
    }

    /**
     * `more` is spliced in just before liveStyle, so it must be empty or end with a comma. Every
     * variant is a video live (liveStyle 2) with rtmpinurl set.
     */
    private void liveInfo(int joinFlag, int state, String more) throws Exception {
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"state\":" + state + ",\"userId\":5,\"joinFlag\":" + joinFlag + "," + more
                + "\"liveStyle\":2,\"rtmpinurl\":\"rtmp://127.0.0.1/live/31\",\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
    }

    private LiveRoomActivity open() {
        return open(new Intent());
    }

    private LiveRoomActivity open(Intent intent) {
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        // State defaults to 2 only when the caller has not set one, so tests can open a lecture
        // that has not started (3).
        if (!intent.hasExtra("state")) intent.putExtra("state", 2);
        final LiveRoomActivity room = openScreen(LiveRoomActivity.class, intent);
        sent("lecture/joinLiveEX");
        // The like count reaching "12", the info's praisepoint, shows that the join answer has
        // been applied before the test goes on.
        idleUntil(() -> "12".equals(((TextView) room.findViewById(R.id.tv_like_num)).getText().toString()));
        return room;
    }

    @Test
    public void playsTheStreamAndSendsALike() throws Exception {
        // joinFlag 1 makes the student a member, so liking is allowed.
        liveInfo(1, 2, "\"roomId\":\"r31\",");
        final LiveRoomActivity room = open();
        // the player reports prepared: the buffering prompt goes away
        idleUntil(() -> room.findViewById(R.id.buffering_prompt).getVisibility() == View.GONE);
        snapshot(room, "live-room");
        assertRoom(room.findViewById(R.id.iv_live_room_full));
        // the lecture's detail page (a live lecture) runs its scripts
        android.webkit.WebView detail = room.findViewById(R.id.lecture_detail_webview);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(true, detail.getSettings().getJavaScriptEnabled());

        // A member's like sends isLike "1", and the count goes from 12 to 13.
        room.findViewById(R.id.tv_like_num).performClick();
        JSONObject like = sent("live/likeLive");
        assertEquals("31", like.getString("liveId"));
        assertEquals("1", like.getString("isLike"));
        idleUntil(() -> "13".equals(((TextView) room.findViewById(R.id.tv_like_num)).getText().toString()));
        // the like message reaches the others in the room, not this count again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second later it is still 13, not 14: the like is counted once.
        assertEquals("13", ((TextView) room.findViewById(R.id.tv_like_num)).getText().toString());
        // the questions tab's ask button
        ((android.view.ViewGroup) room.findViewById(R.id.live_room_tabbar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRoom(room.mQuestionsFragment.getView().findViewById(R.id.iv_pose));
    }

    @Test
    public void anOutsiderIsAskedToJoinBeforeLikingOrChatting() throws Exception {
        // joinFlag 0 marks an outsider. The like is refused with a toast, and no request is made.
        liveInfo(0);
        LiveRoomActivity room = open();
        room.findViewById(R.id.tv_like_num).performClick();
        assertEquals(room.getString(R.string.please_apply_to_join_circle), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastRequest("live/likeLive"));
        // Clearing the toasts makes the next check see the chat's own toast rather than the
        // like's.
        ShadowToast.reset();
        chat(room, "老师好");
        assertEquals(room.getString(R.string.please_apply_to_join_circle), ShadowToast.getTextOfLatestToast());
        assertEquals(false, shown(room).contains("老师好"));
        // Back asks whether to leave: the question and its two buttons, each its own word
        room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(true, ask.isShowing());
        // The dialog's texts must be exactly these three, in this order.
        assertEquals(java.util.Arrays.asList("确定退出直播间吗？", "取消", "确定"), texts(ask.getWindow().getDecorView()));
        ask.findViewById(R.id.tv_exit_sure).performClick();
        assertEquals(true, room.isFinishing());
    }

    @Test
    public void anOutsiderAppliesToJoinTheCircleAndMayThenLike() throws Exception {
        route("circle/applyJoinCircle", "{\"table\":\"circles\",\"op\":\"update\",\"key\":\"circleId\",\"data\":\"ok\"}");
        table("circles", "[{\"circleId\":\"41\",\"ok\":2}]");
        // The circleList entry gives both the name shown in the dialog and the circleId of the
        // request (41).
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,\"circleList\":[{\"id\":41,\"name\":\"数学圈\"}],"
                + "\"example\":{\"liveId\":31,\"lectureId\":21,\"state\":2,\"userId\":5,\"joinFlag\":0,"
                + "\"liveStyle\":2,\"rtmpinurl\":\"rtmp://127.0.0.1/live/31\",\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
        final LiveRoomActivity room = open();
        // The join bar appears only once the join answer has been handled, so the test waits for
        // it before clicking.
        idleUntil(() -> room.findViewById(R.id.btn_join_cirlce).isShown());
        room.findViewById(R.id.btn_join_cirlce).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("数学圈", ((TextView) dialog.findViewById(R.id.tv_join_circle_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_apply_reason)).setText("我是高二学生");
        dialog.findViewById(R.id.tv_apply_to_join).performClick();
        JSONObject apply = sent("circle/applyJoinCircle");
        assertEquals("41", apply.getString("circleId"));
        assertEquals("我是高二学生", apply.getString("remark"));
        // joined at once (2): the bar goes and the room lets the user like
        idleUntil(() -> !room.findViewById(R.id.btn_join_cirlce).isShown());
        // After joining, the like that an outsider was refused now goes through.
        room.findViewById(R.id.tv_like_num).performClick();
        assertEquals("31", sent("live/likeLive").getString("liveId"));
    }

    @Test
    public void showsTheQuestionTheTeacherIsAnswering() throws Exception {
        route("question/getQuestion", "{\"table\":\"questions\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("questions", "[{\"questionId\":\"61\",\"title\":\"怎样求导\",\"content\":\"复合函数怎样求导？\",\"username\":\"小王\",\"userId\":8}]");
        // State 3 with eventType 1 and eventId 61 leads the room to ask for question 61, as the
        // next check shows.
        liveInfo(1, 3, "\"eventType\":1,\"eventId\":61,");
        final LiveRoomActivity room = open();
        assertEquals("61", sent("question/getQuestion").getString("questionId"));
        idleUntil(() -> room.findViewById(R.id.question_live_room).getVisibility() == View.VISIBLE);
        idleUntil(() -> shown(room).contains("复合函数怎样求导？"));
    }

    @Test
    public void aTimedOutLectureTellsTheListItCameFrom() throws Exception {
        // State 6 leads to the "讲座已超时！" toast and a list-update broadcast.
        liveInfo(1, 6, "");
        Intent intent = new Intent();
        // as the topic screen opens it: no place in a lecture list
        intent.putExtra("position", -1);
        open(intent);
        assertEquals(true, ShadowToast.showedToast("讲座已超时！"));
        Intent update = null;
        // The loop keeps the last broadcast with the update action. If none was sent, update stays
        // null and the checks below fail.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (LectureBroadcast.UPDATE_UI_LECTURE.equals(i.getAction())) update = i;
        }
        // The -1 from the intent is passed through unchanged, while a missing extra would read as
        // the default 0.
        assertEquals(-1, update.getIntExtra("position", 0));
        assertEquals("21", update.getStringExtra("lectureId"));
    }

    /** Types into the chat tab's input and sends it; gives the chat tab. */
    private static View chat(LiveRoomActivity room, String text) {
        // through the tab bar, as the user switches to the chat tab
        ((android.view.ViewGroup) room.findViewById(R.id.live_room_tabbar)).getChildAt(1).performClick();
        // Idling lets the pager switch, and the next line checks that page 1 is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) room.findViewById(R.id.live_room_view_pager)).getCurrentItem());
        View tab = null;
        // The view of the last chat fragment found is used. With none, tab stays null and the
        // lookups below fail.
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof LectureComunicationFragment) tab = f.getView();
        }
        ((EditText) tab.findViewById(R.id.chat_edit)).setText(text);
        tab.findViewById(R.id.send_btn).performClick();
        return tab;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void chatsInTheRoom() throws Exception {
        // This test narrows the screen to 740 dp high, which the landscape bar positions below are
        // measured against.
        liveInfo(1, 2, "\"roomId\":\"r31\",");
        final LiveRoomActivity room = open();
        final View tab = chat(room, "老师好");
        // the chat stand-in takes the message; the chat tab shows it a moment later, once
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return texts(tab).contains("小林：老师好");
        });
        // left alone for 5 s the room hides its bars; the line stays, once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        // The list rows are joined by newlines. Counting exact matches catches a line shown twice
        // after the bars hide.
        String lines = rows((android.widget.AdapterView<?>) tab.findViewById(R.id.chat_content_view_live_room));
        assertEquals(1, java.util.Collections.frequency(java.util.Arrays.asList(lines.split("\n")), "小林：老师好"));
        assertRoom(tab, "小林：老师好");
        assertRoom(tab.findViewById(R.id.send_btn));
        // the landscape chat list (a stale copy of these lines) shows only in landscape
        assertEquals(false, room.findViewById(R.id.chat_content_view_of_full_screen).isShown());
        // turned to landscape, the bottom bar's chat button shows the landscape chat list, and hides it
        room.findViewById(R.id.iv_live_room_full).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controllerOf(room).configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = room.findViewById(R.id.full_screen_bottom_view);
        ImageButton button = bar.findViewById(R.id.btn_chat_content);
        assertRoom(button);
        // The button must be at least as tall as its icon, so the icon is not clipped.
        assertTrue(button.getHeight() >= button.getDrawable().getIntrinsicHeight());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a teacher's line arrives: both lines stand above the bar, none under it
        fromTeacher(1, "大家好");
        View list = room.findViewById(R.id.chat_content_view_of_full_screen);
        assertRoom(list, "小林：老师好");
        assertRoom(list, "王老师：大家好");
        // Comparing window y positions: the list's bottom edge must not pass the bar's top edge.
        int[] listAt = new int[2], barAt = new int[2];
        list.getLocationInWindow(listAt);
        bar.getLocationInWindow(barAt);
        assertTrue(listAt[1] + list.getHeight() <= barAt[1]);
        // A second tap on the same button hides the landscape chat list again.
        button.performClick();
        assertEquals(false, room.findViewById(R.id.fl_chat_content).isShown());
        // the landscape input opens the cover: its bar has the chat button, and a touch on the area above closes it
        bar.findViewById(R.id.chat_edit).performClick();
        // Tapping the landscape input opens a cover dialog, which has its own bar with a chat
        // button.
        android.app.Dialog cover = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton coverButton = cover.findViewById(R.id.btn_chat_content);
        assertRoom(coverButton);
        assertTrue(coverButton.getHeight() >= coverButton.getDrawable().getIntrinsicHeight());
        View outside = cover.findViewById(R.id.rl_whloe_cover);
        assertRoom(outside);
        // the room shows through the area above the bar, which stands at the bottom as the room's does
        assertEquals(null, ((View) outside.getParent()).getBackground());
        // The outside area runs from the cover's top down to the comment bar's top, so a touch
        // anywhere above the bar lands on it.
        assertEquals(0, outside.getTop());
        assertEquals(outside.getBottom(), cover.findViewById(R.id.zg_comment).getTop());
        // An ACTION_DOWN at (10, 10) lies inside the outside area, which starts at top 0, and must
        // dismiss the cover.
        outside.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(false, cover.isShowing());
    }

    /** A live of slides (no video): its coursewares are listed and downloaded, the teacher (5) turns them. */
    private void slidesLive() throws Exception {
        // No liveStyle and no stream URL, with state 3: the room shows the coursewares instead of
        // video.
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,\"example\":{\"liveId\":31,\"lectureId\":21,"
                + "\"state\":3,\"userId\":5,\"joinFlag\":1,\"praisepoint\":12,\"memberNum\":3},"
                + "\"lectureforLive\":{\"username\":\"王老师\"}}]");
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Courseware 51 has two pages, served from the two page files written below.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,"
                + "\"publishurl\":\"src/21/a.png\",\"userId\":5}]");
        write("files/src/21/1.png", "a1");
        write("files/src/21/2.png", "a2");
    }

    /** A message of the teacher through the chat service, as the app's chat listener hands it on. */
    private void fromTeacher(int type, String content) {
        // The teacher's id (5) and name set the sender, so the room reads the message as the
        // teacher's.
        IMMessgeBean message = new IMMessgeBean();
        message.setType(type);
        message.setFromUserId("5");
        message.setFromUserName("王老师");
        message.setContent(content);
        // Idling afterwards delivers the broadcast, so its effects are visible when this returns.
        app.sendBroadcast(new Intent(Constants.IM_CUSTOM_MESSAGE).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsTheTeachersSlides() throws Exception {
        slidesLive();
        LiveRoomActivity room = open();
        // Waiting for the request for page 2's file shows that the coursewares were listed and
        // their download reached the last page.
        sent("files/src/21/2.png");
        // Type 401 with content "1@2" must leave the player on source 51, page 2, as the checks
        // below read.
        fromTeacher(401, "1@2");
        // synPlay is a private field, so it is read by reflection.
        java.lang.reflect.Field f = LiveRoomActivity.class.getDeclaredField("synPlay");
        f.setAccessible(true);
        SynchronizePlay player = (SynchronizePlay) f.get(room);
        assertEquals(51, player.getSourceId());
        assertEquals(2, player.getPageNumber());
    }

    @Test
    public void aTestFromTheTeacherOpensTheTestPage() throws Exception {
        // liveId is among the ignored fields, so this route answers from the exams table without
        // regard to the live.
        route("exam/getExamStatisticalInfo", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\",\"firstFlag\",\"teacherFlag\",\"liveId\"]}");
        table("exams", "[{\"examId\":\"71\",\"examDuration\":60000,\"testTotalTime\":60000,\"joinNum\":9,\"submitNum\":3}]");
        slidesLive();
        final LiveRoomActivity room = open();
        // A type 406 message with content "71" must open the test dialog and ask for exam 71's
        // statistics.
        fromTeacher(406, "71");
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        JSONObject stats = sent("exam/getExamStatisticalInfo");
        assertEquals("71", stats.getString("examId"));
        // teacherFlag "0" marks a student's request. The lecturer's room sends "1".
        assertEquals("0", stats.getString("teacherFlag"));
        // The counter shows submitNum over joinNum: 3 of 9.
        idleUntil(() -> "3/9".contentEquals(((TextView) room.findViewById(R.id.tv_test_submit)).getText()));
    }

    @Test
    public void theTestPageGetsTheNameAsOneValue() throws Exception {
        // A name with a space checks how the name is put into the test page's URL.
        loginAs("7", "13800000007", "小 林");
        route("exam/getExamStatisticalInfo", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\",\"firstFlag\",\"teacherFlag\",\"liveId\"]}");
        table("exams", "[{\"examId\":\"71\",\"examDuration\":90,\"testTotalTime\":90,\"joinNum\":9,\"submitNum\":3}]");
        slidesLive();
        open();
        fromTeacher(406, "71");
        android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.ll_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Uri.encode turns the space into %20, so the name arrives as one query value, followed
        // directly by &observerFlag=0.
        assertTrue(url, url.contains("&userName=" + android.net.Uri.encode("小 林") + "&observerFlag=0"));
    }

    @Test
    public void theTestCountdownShowsTheSecondsLeft() throws Exception {
        route("exam/getExamStatisticalInfo", "{\"table\":\"exams\",\"op\":\"one\",\"ignore\":[\"access_token\",\"firstFlag\",\"teacherFlag\",\"liveId\"]}");
        // examDuration 90 is read as seconds here, which is why the countdown below starts at
        // 01:30.
        table("exams", "[{\"examId\":\"71\",\"examDuration\":90,\"testTotalTime\":90,\"joinNum\":9,\"submitNum\":3}]");
        liveInfo(1, 2, "\"roomId\":\"r31\",");
        final LiveRoomActivity room = open();
        fromTeacher(406, "71");
        final TextView countdown = room.findViewById(R.id.tv_test_count_down);
        idleUntil(() -> "01:30".contentEquals(countdown.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One more second of clock takes 01:30 down to 01:29.
        assertEquals("01:29", countdown.getText().toString());
    }

    @Test
    public void signsUpForALectureNotYetStartedAndSetsAReminder() throws Exception {
        route("live/signUpLive", "{\"table\":\"signups\",\"op\":\"insert\",\"data\":\"ok\",\"ignore\":[\"access_token\"]}");
        table("signups", "[]");
        // restTime 3600000 ms is one hour, matching the start time put in the intent below.
        liveInfo(1, 3, "\"restTime\":3600000,");
        Intent intent = new Intent();
        // as the lecture list opens a lecture that has not started: its start time and state 3
        intent.putExtra("startTime", com.zalmeren.eClass.util.DateFormatUtil.getLivingStartTime(System.currentTimeMillis() + 3600000L));
        intent.putExtra("state", 3);
        final LiveRoomActivity room = open(intent);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_sign_up_bar).getVisibility());
        room.findViewById(R.id.sign_up_btn).performClick();
        JSONObject signUp = sent("live/signUpLive");
        assertEquals("21", signUp.getString("lectureId"));
        assertEquals("31", signUp.getString("liveId"));
        idleUntil(() -> room.getString(R.string.sign_up_success).contentEquals(((TextView) room.findViewById(R.id.sign_up_btn)).getText()));
        // Signing up stores exactly one reminder for user 7 and lecture 21 under type 2002.
        assertEquals(1, RemindDao.getInstance().queryByTypeAndLectureId("7", 2002, "21").size());
    }

    @Test
    public void givingTheLectureOpensANewOrderWhenNoneIsUnpaid() throws Exception {
        // The orders table is empty, so each lookup gets the notFound answer: resultCode 1 with
        // null data, meaning no unpaid order.
        route("trade/unpayOrderForItem", "{\"table\":\"orders\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":null}}");
        table("orders", "[]");
        // With goodsId 9 and price 19.9 the room shows the give button, as the next check asserts.
        liveInfo(1, 2, "\"goodsId\":9,\"price\":19.9,");
        LiveRoomActivity room = open();
        assertEquals(View.VISIBLE, room.findViewById(R.id.lv_img_give_right).getVisibility());
        room.findViewById(R.id.lv_img_give_right).performClick();
        JSONObject check = sent("trade/unpayOrderForItem");
        assertEquals("21", check.getString("itemId"));
        // isGive "1" marks the lookup as one for giving the lecture, not buying it.
        assertEquals("1", check.getString("isGive"));
        final Intent[] started = new Intent[1];
        idleUntil(() -> {
            // Each round drains the queue of started activities and keeps the last one that is an
            // OtherOrderActivity.
            for (Intent i = shadowOf(room).getNextStartedActivity(); i != null; i = shadowOf(room).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(OtherOrderActivity.class.getName())) started[0] = i;
            }
            return started[0] != null;
        });
        Intent order = started[0];
        // The new order carries goodsId 9 as a long, and type 1.
        assertEquals(9L, order.getLongExtra("goodsId", 0));
        assertEquals(1, order.getIntExtra("type", 0));
    }
}
