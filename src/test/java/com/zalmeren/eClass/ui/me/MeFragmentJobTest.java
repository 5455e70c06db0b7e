/*
 * Robolectric job tests of the "me" tab: each test stores user 7 through MeTestBase.user with its
 * admin and teacher flags, opens MainActivity on its third tab, then taps rows by view id. A tap
 * is checked either by the activity intent that started() pulls from the queue of started screens
 * or by the latest toast. The flags set before openMe decide which entries open and which only
 * answer with a toast. The last test stores a push message before the tab opens and then drives
 * the review red dots with "action.ui.other.update" broadcasts.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The "me" hub: MeFragment on the main screen's third tab, its menu, admin gates and red dots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentJobTest extends MeTestBase {

    @Test
    public void showsTheUserAndOpensTheMenu() throws Exception {
        // Flags 0 and 0, so the statistics row only shows the create-circle toast; in the admin
        // test the same tap opens CircleAdminActivity.
        user(0, 0);
        MainActivity main = openMe();
        snapshot(main, "me");
        String shown = shown(main);
        assertTrue(shown, shown.contains("林小雨"));
        click(main, R.id.setting_rl);
        assertNotNull(started(SettingActivity.class));
        click(main, R.id.center_rl);
        assertNotNull(started(PersonalCenterActivity.class));
        click(main, R.id.statistics_rl);
        assertEquals(app.getString(R.string.create_circle_toast), toast());
    }

    @Test
    public void adminEntriesOpenOnlyForAnAdmin() throws Exception {
        // Admin flag 1 makes the homework-management row visible and lets statistics and the exam
        // entry open their screens.
        user(1, 1);
        MainActivity main = openMe();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rl_homework_management).getVisibility());
        click(main, R.id.statistics_rl);
        assertNotNull(started(CircleAdminActivity.class));
        click(main, R.id.examinev_rl);
        // The assessment overview: the exam system's page for this user.
        android.app.Activity exam = open(started(ExaminevActivitry.class));
        // The WebView is read as the first child of wv_exam_content, so the page is added into
        // that container at runtime rather than being the container itself.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) exam.findViewById(R.id.wv_exam_content)).getChildAt(0);
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        // The URL ends with userId=7, the USER of MeTestBase, so the page is built from the
        // logged-in user's id.
        assertTrue(url, url.endsWith("ExamSystem/assessmentAll?userId=7"));
        assertTrue(shown(exam).contains(app.getString(R.string.examinev)));
        click(main, R.id.rl_exam_management);
        assertEquals(app.getString(R.string.coming_soon), toast());
        // An observer may create neither lectures nor circles.
        main.mLoginUser.setObserverFlag(true);
        click(main, R.id.my_lecture);
        assertEquals(app.getString(R.string.observer_not_create_lecture), toast());
    }

    @Test
    public void redDotsFollowUnreadMessagesAndPushes() throws Exception {
        user(1, 0);
        com.zalmeren.eClass.bean.PushMessage msg = new com.zalmeren.eClass.bean.PushMessage();
        msg.setMessageId(1);
        // A type 1005 message stored for user 7 before the tab opens is expected to light the
        // member-review dot at start, while the lecture-review dot stays gone.
        msg.setType(1005);
        msg.setUserId(USER);
        com.zalmeren.eClass.db.dao.PushMessageDao.getInstance().save(msg);
        MainActivity main = openMe();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.iv_new_review_member_number).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.iv_new_review_lecture_number).getVisibility());

        // A pushed lecture to review lights its dot; reading all of one kind clears it.
        app.sendBroadcast(new Intent("action.ui.other.update").putExtra("type", 1021).putExtra("operation", 1).putExtra("number", 2));
        idleUntil(() -> main.findViewById(R.id.iv_new_review_lecture_number).getVisibility() == android.view.View.VISIBLE);
        app.sendBroadcast(new Intent("action.ui.other.update").putExtra("type", 1021).putExtra("operation", 3).putExtra("number", 1));
        idleUntil(() -> true);
        // After operation 3 with number 1 the dot is still shown.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.iv_new_review_lecture_number).getVisibility());
        app.sendBroadcast(new Intent("action.ui.other.update").putExtra("type", 1021).putExtra("operation", 3).putExtra("number", -1));
        // Operation 3 with number -1 is expected to hide it.
        idleUntil(() -> main.findViewById(R.id.iv_new_review_lecture_number).getVisibility() == android.view.View.GONE);
    }
}
