package com.zalmeren.eClass.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Goes through the app's screens as Android would: starts the launcher activity, then each
 * activity that the current one starts (the one before paused, stopped and, when it finished,
 * destroyed), runs the main looper while the answers of the stub server arrive, and writes what a
 * screen shows (PNG and visible texts).
 */
class Screens {
    private static final long WAIT_MS = 15000;

    final File dir;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private int toastsSeen;

    Screens(File dir) {
        this.dir = dir;
    }

    /**
     * The activity that the manifest names for MAIN/LAUNCHER, started with that intent (AppTest
     * has already given the device an ANDROID_ID and a new process's static state).
     */
    Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("the manifest names no launcher activity");
        return start(intent);
    }

    /**
     * Lets the app bind these services of its own: Android creates a bound service and hands its
     * binder to the connection, Robolectric connects with no binder unless told which.
     */
    void serve(Class<? extends Service> type) {
        Intent intent = new Intent().setClass(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** The activity that the current screen started next. */
    Activity next() throws ClassNotFoundException {
        idleUntil("an activity to be started", () -> peekStarted() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(intent);
    }

    private Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            current.pause().stop();
            if (current.get().isFinishing()) current.destroy();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        idle();
        return current.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (delayed messages run) and in real time. */
    void idleFor(long ms) throws InterruptedException {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step / 5);
        }
    }

    /** Runs the main looper (answers are delivered on it) until the condition holds. */
    void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("waited " + WAIT_MS / 1000 + " s for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void idleUntilDialog(Activity activity) {
        idleUntil("a dialog", () -> !dialogs(activity).isEmpty());
    }

    /**
     * On the splash screen of a first start: agrees to the privacy dialog, waits for the version
     * check and the welcome picture, and turns the guide pages to the last one.
     */
    void agreeAndTurnGuidePages(Activity splash, StubServer server) throws InterruptedException {
        idleUntilDialog(splash);
        dialogView(splash, R.id.tv_agree).performClick();
        idleUntilSent(server, "app/getNewVersion");
        idleFor(1500);
        ViewPager guide = splash.findViewById(R.id.vp_start_picture);
        for (int page = 1; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, true);
            idleFor(1000);
        }
    }

    /** Waits until the app sent a request to the path, and its answer was handled. */
    void idleUntilSent(StubServer server, String path) throws InterruptedException {
        idleUntil("a request to " + path, () -> lastRequest(server, path) != null);
        idleFor(300);
    }

    /** Waits until the app sent no request for the given time. */
    void idleUntilQuiet(StubServer server, long quietMs) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        int count = -1;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idleFor(100);
            int now = server.requests().size();
            if (now != count) {
                count = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= quietMs) {
                return;
            }
        }
    }

    static JSONObject lastRequest(StubServer server, String path) {
        JSONObject last = null;
        for (JSONObject r : server.requests()) {
            if (path.equals(r.getString("path"))) last = r;
        }
        return last;
    }

    /** The dialogs showing over the activity. */
    static List<Dialog> dialogs(Activity activity) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && activityOf(d.getContext()) == activity) out.add(d);
        }
        return out;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    static View dialogView(Activity activity, int id) {
        for (Dialog d : dialogs(activity)) {
            View v = d.findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no dialog shows view " + activity.getResources().getResourceEntryName(id));
    }

    /** The visible texts of the activity and its dialogs, one a line (an empty edit gives its hint). */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog d : dialogs(activity)) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t instanceof EditText && t.getHint() != null && t.getHint().length() > 0) {
                out.add("[" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Writes NAME.png (the activity's window with its dialogs over it) and NAME.txt (its texts and new toasts). */
    void shot(Activity activity, String name) throws IOException {
        idle();
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w <= 0 || h <= 0) throw new AssertionError(name + ": the window has no size");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog d : dialogs(activity)) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            int save = canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        text.append("# ").append(activity.getClass().getName()).append('\n');
        for (String t : texts(activity)) text.append(t).append('\n');
        if (ShadowToast.shownToastCount() > toastsSeen) {
            text.append("# toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = ShadowToast.shownToastCount();
        }
        Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(name + ": " + activity.getClass().getSimpleName() + ", " + texts(activity).size() + " texts");
    }

    /** The requests the app sent, one JSON line each. */
    void writeRequests(StubServer server) throws IOException {
        StringBuilder text = new StringBuilder();
        for (JSONObject r : server.requests()) text.append(r.toJSONString()).append('\n');
        Files.write(new File(dir, "requests.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
