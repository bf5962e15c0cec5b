/*
 * Walks the app from its launcher through a capped number of screens against a Backend started for
 * the run, printing each screen's visible texts and saving its picture. Each pass shows the
 * current activity. If login properties are set, it logs in. It then gets the next started intent,
 * tapping through the welcome pager when on that screen, and opens it. The walk ends when no
 * intent arrives or the cap is reached.
 */
package com.zallalio.servicejdc.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Locale;

import stubs.backend.Backend;

/**
 * The README's start: runs the app from its launcher against the backend stand-in, follows each
 * activity it starts, and prints and pictures every screen (target/screens). Not part of the test
 * run; start it with -Dtest=StartApp. -Dstart.company, -Dstart.user and -Dstart.password log in on
 * the login screen and come back to the first node; -Dstart.screens caps how many screens it follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Backend backend = Backend.start()) {
            AppDriver driver = new AppDriver();
            Activity screen = driver.launch();
            // Integer.getInteger falls back to 12 when start.screens is unset or not a number; a
            // value of 0 or less means no screen is shown at all.
            int max = Integer.getInteger("start.screens", 12);
            for (int n = 1; screen != null && n <= max; n++) {
                show(n, screen);
                if (screen instanceof bastogne_login && System.getProperty("start.user") != null) {
                    logIn(driver, screen);
                    // A finishing login screen means the login went through; back() yields the
                    // screen beneath it, which is shown as the next numbered screen without
                    // waiting for a new intent.
                    if (screen.isFinishing()) {
                        screen = driver.back();
                        continue;
                    }
                }
                Intent next = screen instanceof bastogne_wellcome ? driver.tapThroughWelcome() : driver.nextStarted(15000);
                // No intent within the wait ends the walk early, even below the cap.
                if (next == null) break;
                screen = driver.open(next);
            }
        }
    }

    private static void logIn(AppDriver driver, Activity login) {
        ((EditText) login.findViewById(R.id.bastogne_login_edtCompID)).setText(System.getProperty("start.company", ""));
        ((EditText) login.findViewById(R.id.bastogne_login_edtUID)).setText(System.getProperty("start.user", ""));
        ((EditText) login.findViewById(R.id.bastogne_login_edtUPW)).setText(System.getProperty("start.password", ""));
        login.findViewById(R.id.bastogne_login_btnLogin).performClick();
        // Polls in 100 ms steps for at most 15 s; a refused login just times out here, and the
        // walk then carries on from the login screen.
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) driver.settle(100);
    }

    private static void show(int n, Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("=== Screen " + n + ": " + name + " — " + screen.getTitle());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("    " + text);
        }
        // The two-digit number keeps pictures in walk order, e.g. screen 3 of class bastogne_login
        // is saved as 03_bastogne_login.png.
        File picture = new File("target/screens", String.format(Locale.ROOT, "%02d_%s.png", n, name));
        AppDriver.savePicture(screen, picture);
        System.out.println("    (picture: " + picture + ")");
    }
}
