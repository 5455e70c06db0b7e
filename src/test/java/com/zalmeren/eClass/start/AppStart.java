package com.zalmeren.eClass.start;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start of the program: the app as Android starts it (MyApplication, then the launcher
 * activity of the manifest) against the stub API server on loopback, with a copy of the sample
 * data of stubs/server/data. It goes the way a new user goes: agrees to the privacy dialog, turns
 * the guide pages, logs in by phone and SMS code and reaches the main screen. Each screen reached
 * is written under target/start/ as a PNG and a text file of its visible texts; the requests the
 * app sent are in target/start/requests.txt, the app's log in target/start/log.txt.
 *
 * Run: mvn -B test -Dtest=AppStart (-Dstart.dir=DIR writes the screens there instead)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    /** The sample user of stubs/server/data/tables/users.json. */
    private static final String PHONE = "13800138000";
    private static final String SMS_CODE = "123456";

    @Test
    public void start() throws Exception {
        copySampleData(new File("stubs/server/data"));
        Screens screens = new Screens(new File(System.getProperty("start.dir", "target/start")));
        screens.dir.mkdirs();
        ShadowLog.stream = new PrintStream(new File(screens.dir, "log.txt"), "UTF-8");
        System.out.println("stub server at " + baseUrl + " with the data of stubs/server/data");

        try {
            startApp(screens);
        } finally {
            screens.writeRequests(server);
        }
        System.out.println("screens written to " + screens.dir.getAbsolutePath());
    }

    private void startApp(Screens screens) throws Exception {
        // The launcher activity, as Android starts it from the home screen: the privacy dialog,
        // then (after the version check) the guide pages.
        screens.serve(MyUploadService.class);
        Activity splash = screens.launch();
        screens.idleUntilDialog(splash);
        screens.shot(splash, "1-splash-privacy");
        screens.agreeAndTurnGuidePages(splash, server);
        screens.shot(splash, "2-splash-guide");
        splash.findViewById(R.id.btn_start_jump).performClick();

        // The login screen: phone number and SMS code.
        Activity login = screens.next();
        screens.shot(login, "3-login");
        login.findViewById(R.id.btn_sms_login).performClick();
        screens.idleFor(200);
        ((EditText) login.findViewById(R.id.phone_numer_edit)).setText(PHONE);
        login.findViewById(R.id.request_login_code).performClick();
        screens.idleUntilSent(server, "user/message");
        ((EditText) login.findViewById(R.id.password_edit)).setText(SMS_CODE);
        screens.idleFor(200);
        screens.shot(login, "4-login-sms-code");
        login.findViewById(R.id.btn_sms_login_submit).performClick();

        // The main screen of the user's first circle.
        Activity main = screens.next();
        screens.idleUntilQuiet(server, 1500);
        screens.shot(main, "5-main");

        // Scrolled down to the circle's lectures.
        ListView lectures = main.findViewById(R.id.lv_circle_lecture);
        lectures.setSelection(lectures.getHeaderViewsCount());
        screens.idleFor(300);
        screens.shot(main, "6-main-lectures");
    }

    private void copySampleData(File from) throws IOException {
        Path src = from.toPath();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
