package com.zalmeren.eClass.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the start, account and main shell job tests: the routes of the start path, a thread
 * crash failing the test (instead of the app's CrashHandler ending the run), and small helpers
 * for dialogs, toasts and the screens started.
 */
public abstract class ShellTestBase extends AppTest {
    protected static final String USER = "7";
    protected static final String TOKEN = "t7";

    /** What a thread of the app threw (the app's CrashHandler would end the test run with System.exit). */
    protected final List<Throwable> crashes = java.util.Collections.synchronizedList(new ArrayList<Throwable>());

    @org.junit.After
    public void noThreadCrashed() {
        if (!crashes.isEmpty()) throw new AssertionError("a thread of the app crashed", crashes.get(0));
    }

    @Before
    public void catchThreadCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    /** A returning user: consent given, guide pages seen. */
    protected void consented() {
        SPUtils.put("first_start_privacy", false);
        SPUtils.put("is_agree_conceal", true);
        SPUtils.put("first_start", false);
    }

    /** The version check (no newer version) and the user's data that LoginBaseActivity downloads. */
    protected void startRoutes() throws IOException {
        route("app/getNewVersion", "{\"table\":\"versions\",\"op\":\"one\",\"ignore\":[\"appId\",\"type\",\"ver\"],"
                + "\"notFound\":{\"resultCode\":1}}");
        route("user/get", "{\"table\":\"users\",\"op\":\"one\",\"hide\":[\"loginPassword\"],"
                + "\"match\":{\"access_token\":\"token\"},\"notFound\":{\"resultCode\":0,\"resultMsg\":\"登录已失效\"}}");
        route("circle/getMyCircle", "{\"table\":\"myCircles\",\"op\":\"one\",\"ignore\":[\"index\",\"rows\",\"type\"],"
                + "\"match\":{\"access_token\":\"token\"}}");
        table("users", "[{\"userId\":\"" + USER + "\",\"nickName\":\"王老师\",\"telephone\":\"13900000007\","
                + "\"loginName\":\"wangls\",\"token\":\"" + TOKEN + "\"}]");
        table("myCircles", "[{\"token\":\"" + TOKEN + "\",\"total\":1,"
                + "\"circleList\":[{\"circleId\":5,\"name\":\"化学教研圈\"}]}]");
    }

    /** The stored session of user 7 with the token the stub server knows. */
    protected void session() {
        loginAs(USER, "13900000007", "王老师");
        UserSp.getInstance(app).setAccessToken(TOKEN);
    }

    /** Lets the given time pass on the main looper's clock, answers arriving meanwhile. */
    protected static void idleFor(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets time pass (delayed messages run, answers arrive) until the condition holds, at most 15 s. */
    protected static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("waited 15 s for " + what);
                idleFor(50);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets time pass until a screen of the given class is started (others started before it are skipped). */
    protected Intent started(final Class<? extends Activity> type) {
        return started(type.getSimpleName(), i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    /** Lets time pass until an intent that WANTED holds is started (others started before it are skipped). */
    protected Intent started(String what, final java.util.function.Predicate<Intent> wanted) {
        final Intent[] found = new Intent[1];
        waitFor(what + " to be started", () -> {
            Intent i;
            while ((i = shadowOf(RobolectricApp.get()).getNextStartedActivity()) != null) {
                if (wanted.test(i)) {
                    found[0] = i;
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
            return Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** How many requests the app sent to PATH so far. */
    protected int count(String path) {
        int n = 0;
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if (path.equals(r.getString("path"))) n++;
        return n;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialogs showing over the activity. */
    protected static List<Dialog> dialogs(Activity activity) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && activityOf(d.getContext()) == activity) out.add(d);
        }
        return out;
    }

    protected void idleUntilDialog(final Activity activity, final int viewId) {
        idleUntil(() -> {
            for (Dialog d : dialogs(activity)) if (d.findViewById(viewId) != null) return true;
            return false;
        });
    }

    protected static View dialogView(Activity activity, int id) {
        for (Dialog d : dialogs(activity)) {
            View v = d.findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no dialog shows view " + activity.getResources().getResourceEntryName(id));
    }

    protected static String dialogTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (Dialog d : dialogs(activity)) out.addAll(texts(d.getWindow().getDecorView()));
        return String.join("\n", out);
    }

    /** Writes the dialog showing last over the activity as a PNG (the screens folder, as snapshot). */
    protected static void snapshotDialog(Activity activity, String name) throws IOException {
        List<Dialog> shown = dialogs(activity);
        View root = shown.get(shown.size() - 1).getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.GRAY);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File dir = new java.io.File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static final class RobolectricApp {
        static android.app.Application get() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Runs the action as the process's last: a System.exit inside it throws instead, the test
     * standing in for the process's end (the build's JDK 17 still lets it). Answers whether it exited.
     */
    protected static boolean endsTheProcess(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        final boolean[] exited = new boolean[1];
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    exited[0] = true;
                    throw new SecurityException("exit " + status);
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
        } catch (UnsupportedOperationException e) {
            org.junit.Assume.assumeNoException(e);
        }
        try {
            action.run();
        } catch (SecurityException e) {
            // the process ends here on a device
        } finally {
            System.setSecurityManager(previous);
        }
        return exited[0];
    }
}
