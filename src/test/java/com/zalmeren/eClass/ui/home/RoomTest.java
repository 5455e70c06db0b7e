package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.Intent;

import com.zalmeren.eClass.AppTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Rooms and players start threads, timers and downloads that live as long as their screen: each
 * screen a test opens is left (paused, stopped, destroyed) at the end, as the user leaving it, so
 * that nothing of it runs on into the next test.
 */
public abstract class RoomTest extends AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected <T extends Activity> T openScreen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The controller of a screen the test opened, to do to it what Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) return (ActivityController<T>) controller;
        }
        throw new IllegalArgumentException("not opened by the test: " + screen);
    }

    @After
    public void leaveScreens() {
        for (ActivityController<?> controller : opened) {
            // a screen already destroyed is left as it is
            controller.close();
        }
    }
}
