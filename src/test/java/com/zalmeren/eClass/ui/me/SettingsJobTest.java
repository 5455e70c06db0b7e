/*
 * Robolectric tests of the settings screen, each starting from one SettingActivity that @Before
 * launches after seeding the user and the logout and account-cancel routes. Tests click rows and
 * confirm dialogs, then check what reached the stub server and what the preference stores hold:
 * SettingSp, SPUtils, UserSp and LiveStatusCheckParamsSp. The about screen's hidden threshold
 * screens are reached by two touch-downs on its icon, which open a list dialog. Item 0 of that
 * dialog leads to the students' screen and item 1 to the teacher's. thresholdScreen repeats that
 * path for the two refusal tests.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.SettingSp;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Settings (SettingActivity, from the "me" tab's gear) with AboutActivity, its hidden audio-check screens, and the privacy policy. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest extends MeTestBase {
    /**
     * The settings screen every test acts on; it is launched anew before each test.
     */
    private SettingActivity settings;

    @Before
    public void data() throws Exception {
        user(0, 0);
        route("user/logout", "{\"table\":\"logouts\",\"op\":\"insert\"}");
        // The cancellable table has no rows at first, so the first cancel gets the notFound reply
        // with resultCode 0 and the server's message; a test adds a row to get consent.
        route("user/cancelAccountEx", "{\"table\":\"cancellable\",\"op\":\"one\",\"data\":\"ok\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"请先处理未完成的订单\"}}");
        bindable(DownloadSourceService.class);
        settings = launch(SettingActivity.class, null);
    }

    @Test
    public void switchesAreStoredAndMobileDownloadsAskFirst() throws Exception {
        snapshot(settings, "settings");
        assertRoom(settings.findViewById(R.id.btn_actionbar_left));
        // The starting value is read first, so the test holds whichever way the switch begins: 0
        // must become 1, and any other value must become 0.
        int prompt = SettingSp.getInstance(app).getMessagePromptSetting(0);
        click(settings, R.id.message_prompt_setting);
        assertEquals(prompt == 0 ? 1 : 0, SettingSp.getInstance(app).getMessagePromptSetting(0));

        // Allowing mobile downloads first shows a warning dialog and stores nothing yet.
        click(settings, R.id.res_download_setting);
        assertTrue(dialogText().contains(app.getString(R.string.deduction_to_remind)));
        assertFalse(SPUtils.get("is_allow_use_mobile_network", false));
        // Only the dialog's confirm button stores the permission.
        dialog().findViewById(R.id.tv_exit_sure).performClick();
        assertTrue(SPUtils.get("is_allow_use_mobile_network", false));
        // Turning it off needs no confirmation: the value is false right after the click.
        click(settings, R.id.res_download_setting);
        assertFalse(SPUtils.get("is_allow_use_mobile_network", false));
    }

    @Test
    public void clearingTheCacheDeletesDownloadedFiles() throws Exception {
        // A one-byte file in the downloads' enclosure folder stands for downloaded content that
        // the clear must remove.
        File enclosure = new File(AppDirsUtil.getDownloadsDir() + File.separator + "enclosure" + File.separator + "notes.pdf");
        enclosure.getParentFile().mkdirs();
        Files.write(enclosure.toPath(), new byte[]{1});
        // Threads are noted before the click, so only the threads the clear starts are joined
        // later.
        java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        click(settings, R.id.clear_cache_rl);
        // The screen checks every 100 ms whether the reset has ended.
        idleUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the screen's periodic check
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.showedToast(app.getString(R.string.clear_completed));
        });
        assertFalse(enclosure.exists());
        // The reset prompt is hidden once the clear has ended.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_reset_prompt).getVisibility());
        // The screen clears Glide's disk cache on a thread of its own, not waited for; it ends here,
        // or it could start Glide again after this test tore it down, half-way, for every later test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads carrying the default Thread- name are joined, each for at most 5
            // seconds, so a stuck thread cannot hang the run.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        }
    }

    @Test
    public void loggingOutClearsTheSession() throws Exception {
        click(settings, R.id.exit_btn);
        dialog().findViewById(R.id.tv_exit_sure).performClick();
        // The logout request identifies the user by telephone number.
        assertEquals("13800000007", sent("user/logout").getString("telephone"));
        idleUntil(settings::isFinishing);
        // The default passed is empty too, so this holds whether the token was removed or set to
        // an empty string.
        assertEquals("", UserSp.getInstance(app).getAccessToken(""));
    }

    /** Cancelling the account asks first; a refusal of the server leaves the user logged in. */
    @Test
    public void cancellingTheAccountNeedsTheServersConsent() throws Exception {
        click(settings, R.id.cancel_user_rl);
        // Cancelling the account first shows a confirmation dialog.
        assertTrue(dialogText().contains(app.getString(R.string.cancel_user_hint)));
        dialog().findViewById(R.id.tv_exit_sure).performClick();
        // The request must go out; with no cancellable row, the reply is the refusal.
        sent("user/cancelAccountEx");
        idleUntilToast("请先处理未完成的订单");
        // After a refusal the screen stays open and the token is unchanged.
        assertFalse(settings.isFinishing());
        assertEquals("token-7", UserSp.getInstance(app).getAccessToken(""));

        // A row in cancellable makes the next cancel succeed, which ends the screen and clears the
        // token.
        table("cancellable", "[{\"ok\":true}]");
        click(settings, R.id.cancel_user_rl);
        dialog().findViewById(R.id.tv_exit_sure).performClick();
        idleUntil(settings::isFinishing);
        assertEquals("", UserSp.getInstance(app).getAccessToken(""));
    }

    /**
     * Sends a single ACTION_DOWN at point (1, 1) with no matching UP; two of these in a row open
     * the threshold dialog in the tests below.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Two quick touches on the app's icon in "about" open the audio-check thresholds of either side. */
    @Test
    public void aboutOpensTheAudioCheckThresholds() throws Exception {
        click(settings, R.id.about_us_rl);
        Activity about = startNext(settings);
        snapshot(about, "about");
        assertTrue(shown(about).contains(app.getString(R.string.app_name)));
        View icon = about.findViewById(R.id.iv_app);
        touch(icon);
        touch(icon);
        // Item 1 opens the teacher's screen, as the instanceof check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity teacher = startNext(about);
        assertTrue(teacher instanceof SettingTeacherExceptionValue);
        snapshot(teacher, "teacher-thresholds");
        // The R field starts at 64, the value shown before anything is saved.
        assertEquals("64", ((EditText) teacher.findViewById(R.id.et_R)).getText().toString());
        ((EditText) teacher.findViewById(R.id.et_R)).setText("70");
        ((EditText) teacher.findViewById(R.id.et_T1)).setText("");
        // An empty T1 is refused, and R is not stored even though it was changed to 70.
        click(teacher, R.id.btn_actionbar_right);
        assertEquals("T1不能为空", toast());
        assertEquals(64, LiveStatusCheckParamsSp.getInstance(app).getTeacherR(64));
        ((EditText) teacher.findViewById(R.id.et_T1)).setText("30");
        // With both fields whole numbers, both R and T1 are saved.
        click(teacher, R.id.btn_actionbar_right);
        assertEquals("保存成功", toast());
        assertEquals(70, LiveStatusCheckParamsSp.getInstance(app).getTeacherR(64));
        assertEquals(30, LiveStatusCheckParamsSp.getInstance(app).getTeacherT1(35));
        // Resetting puts 64 back on screen and in the store; the default passed here is 0, so 64
        // can only come from the stored value.
        click(teacher, R.id.btn_reset_default);
        assertEquals("64", ((EditText) teacher.findViewById(R.id.et_R)).getText().toString());
        assertEquals(64, LiveStatusCheckParamsSp.getInstance(app).getTeacherR(0));

        touch(icon);
        touch(icon);
        // Item 0 opens the students' screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity student = startNext(about);
        assertTrue(student instanceof SettingStudentExceptionValue);
        snapshot(student, "student-thresholds");
        String t = ((android.widget.TextView) student.findViewById(R.id.tv_default_number)).getText().toString();
        // The add button raises the default number by 500, and the save below stores that sum as
        // T.
        click(student, R.id.tv_add_defualt);
        click(student, R.id.btn_actionbar_right);
        assertEquals(Integer.parseInt(t) + 500, LiveStatusCheckParamsSp.getInstance(app).getT(0));
    }

    /** A threshold that is no whole number is refused, and nothing of the form is stored. */
    @Test
    public void aStudentThresholdThatIsNoWholeNumberIsRefused() throws Exception {
        Activity student = thresholdScreen(0);
        ((EditText) student.findViewById(R.id.et_C1)).setText("4");
        ((EditText) student.findViewById(R.id.et_T1)).setText("2.5");
        click(student, R.id.btn_actionbar_right);
        assertEquals("请输入整数", toast());
        // C1 still reads its default of 3, not 4, so the refusal stores none of the form's fields.
        assertEquals(3, LiveStatusCheckParamsSp.getInstance(app).getC1(3));
    }

    @Test
    public void aTeacherThresholdThatIsNoWholeNumberIsRefused() throws Exception {
        Activity teacher = thresholdScreen(1);
        ((EditText) teacher.findViewById(R.id.et_R)).setText("70");
        ((EditText) teacher.findViewById(R.id.et_T1)).setText("2.5");
        click(teacher, R.id.btn_actionbar_right);
        assertEquals("请输入整数", toast());
        // R still reads its default of 64, not 70.
        assertEquals(64, LiveStatusCheckParamsSp.getInstance(app).getTeacherR(64));
    }

    /** The screen of thresholds (0 the students', 1 the teacher's) that two taps on the about screen's icon offer. */
    private Activity thresholdScreen(int item) throws Exception {
        click(settings, R.id.about_us_rl);
        Activity about = startNext(settings);
        touch(about.findViewById(R.id.iv_app));
        touch(about.findViewById(R.id.iv_app));
        // Item 0 picks the students' screen and item 1 the teacher's.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return startNext(about);
    }

    @Test
    public void thePrivacyPolicyIsShown() throws Exception {
        click(settings, R.id.privacy_policy_rl);
        Activity policy = startNext(settings);
        WebView page = policy.findViewById(R.id.wv_questions);
        // The policy page is loaded from the project/conceal path.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("project/conceal/index.html"));
        // Opening the policy sends no logout request.
        assertNull(lastRequest("user/logout"));
    }
}
