package com.ixrera.photoframe;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the app, reaches the main screen, and prints and saves each screen.
 * The default test run leaves it out; the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.registerHost();
        Activity splash = AppRun.launch();
        show(splash);
        AppRun.answerPermissions(splash, true);
        AppRun.idle(7000);
        show(AppRun.follow(splash));
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + AppRun.screenshot(screen, screen.getClass().getSimpleName()));
    }
}
