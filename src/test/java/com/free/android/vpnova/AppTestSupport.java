/*
 * Helpers that the app tests combine: starting the servers once, muting crash reports, and a
 * polling loop. The loop alternates between running the main looper and short real sleeps, so work
 * on background threads can finish and post back. passTime and nextStartedActivity are the steps
 * the tests use to move the splash forward and see which screen it opened.
 */
package com.free.android.vpnova;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.free.vpn.standin.StandInServer;

import org.acra.ACRA;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the app's job tests share: the servers' stand-in started before the application (call
 * {@link #startServers()} from {@code @BeforeClass}), and a main looper that runs while the app's
 * background work (HTTP, probes, sockets) finishes.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the servers' stand-in and points the app at it (the nova.server setting). */
    public static void startServers() {
        StandInServer.start();
    }

    /** ACRA ends the process on an uncaught background exception; the tests report them instead. */
    public static void quietCrashReports() {
        if (ACRA.isInitialised()) {
            // Disabled rather than removed, so a test can turn it back on around a deliberate
            // crash.
            ACRA.getErrorReporter().setEnabled(false);
        }
    }

    /** Runs the main looper (and its clock) until done holds, or fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline is wall-clock time, not looper time; each pass also moves the looper clock
        // 50 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets background threads make progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more after the loop, so a condition reached on the last
        // pass still passes.
        assertTrue("condition not reached in " + timeoutMs + " ms", done.getAsBoolean());
    }

    /** Lets the main looper's clock run for ms (timers, countdowns, delayed posts). */
    public static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        // Robolectric removes the intent it returns, so each started activity is seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as Android would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Throws ClassNotFoundException when the named class isn't on the test classpath; an
        // intent without a component throws NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
