package com.zalmeren.eClass.ui.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.ui.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the "me" job tests: a stored session of user 7 and the "me" tab of the main screen. */
public abstract class MeTestBase extends AppTest {
    protected static final String USER = "7";

    /** User 7 logged in, with the flags the server gave at login. */
    protected User user(int adminFlag, int teacherFlag) {
        User user = loginAs(USER, "13800000007", "林小雨");
        UserDao.getInstance().updateAdminFlag(USER, adminFlag);
        UserDao.getInstance().updateTeacherFlag(USER, teacherFlag);
        return user;
    }

    /** The main screen on its "me" tab (MeFragment), as the user taps it. */
    protected MainActivity openMe() {
        bindable(MyUploadService.class);
        bindable(DownloadSourceService.class);
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_three).performClick();
        idleUntil(() -> main.findViewById(R.id.my_data_rl) != null);
        return main;
    }

    /** The next screen of the given class that was started (others started before it are skipped). */
    protected Intent started(final Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf((Application) app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the screen of an intent as Android would (extras parcelled). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return org.robolectric.Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until a toast has said the text (not only the latest: an answer of another request,
     * e.g. one the main screen sent at its start, may show its own toast after it). The text must
     * not have been shown earlier in the test.
     */
    protected void idleUntilToast(final String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** The latest dialog, once one shows. */
    protected Dialog dialog() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogText() {
        return String.join("\n", texts(dialog().getWindow().getDecorView()));
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        v.performClick();
    }
}
