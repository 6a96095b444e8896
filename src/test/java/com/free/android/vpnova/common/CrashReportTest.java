package com.free.android.vpnova.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.AppTestSupport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.sender.SenderService;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash report: ACRA's sender (Stub) saves the crash in the crash log; the next start sends it to
 * the statistics server as a clientError report and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * 3,600,000 ms; crash_upload holds a count of these hours since the epoch.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private Application app;
    private File log;

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.quietCrashReports();
        app = RuntimeEnvironment.getApplication();
        log = new File(app.getFilesDir(), "crash.log");
        // never reported (the hour of the last crash report lives in the prefs)
        ConfigPrefs.getInstance().putLong("crash_upload", 0);
        ConfigPrefs.getInstance().save();
        // Clears earlier report lines, so the counts start at zero.
        StandInServer.reset();
        bindCrashReportsToThisApp();
    }

    @Test
    public void aCrashIsSavedAndTheNextStartSendsItOnceAndDeletesIt() throws Exception {
        String saved = crash(new IllegalStateException("boom at the test"));
        assertTrue(saved, saved.contains("boom at the test"));

        app.onCreate();
        // The report carries the whole crash text, Base64-encoded, between the value tags.
        String line = "stack=<VaLuE>" + encoded(saved) + "</VaLuE>";
        // Waits for both the deletion and the report, since the send runs in the background.
        AppTestSupport.waitUntil(() -> !log.exists() && crashLines(line) == 1, 10000);

        // the next start has nothing left to send
        app.onCreate();
        AppTestSupport.passTime(2000);
        // Still one errorType=fall line: the first start's report, with nothing sent again.
        assertEquals(1, crashLines("errorType=fall"));
    }

    @Test
    public void aSecondCrashInTheSameClockHourWaitsForALaterHour() throws Exception {
        awayFromTheEndOfAnHour();
        crash(new IllegalStateException("first"));
        app.onCreate();
        AppTestSupport.waitUntil(() -> !log.exists() && crashLines("errorType=fall") == 1, 10000);

        String second = crash(new IllegalStateException("second"));
        app.onCreate();
        AppTestSupport.passTime(2000);
        // The second crash stays in the log, because a report already went out this hour.
        assertTrue(log.exists());
        assertEquals(1, crashLines("errorType=fall"));

        // an hour on, as the stored hour of the last report sees it
        ConfigPrefs.getInstance().putLong("crash_upload", System.currentTimeMillis() / HOUR - 1);
        ConfigPrefs.getInstance().save();
        app.onCreate();
        AppTestSupport.waitUntil(() -> !log.exists() && crashLines("errorType=fall") == 2, 10000);
        // The report sent now is the second crash's, sent once.
        assertEquals(1, crashLines(encoded(second)));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * ACRA keeps the first application of the JVM (one per process on a device); the tests get a
     * new one each, so ACRA is bound to this one as its start (AppController.initServices) does.
     */
    private void bindCrashReportsToThisApp() throws Exception {
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        // Clearing ACRA's static application lets initServices bind it to this test's application
        // rather than the first one.
        application.set(null, null);
        AppController.initServices(app);
        // Muted again, because initServices is the app's own setup and may leave reporting on.
        AppTestSupport.quietCrashReports();
    }

    /** Reports the crash as ACRA does and runs its sender service; returns the crash log's text. */
    private String crash(Throwable crash) throws Exception {
        ErrorReporter reporter = ACRA.getErrorReporter();
        reporter.setEnabled(true);
        try {
            // false: the application is not ended after the report.
            reporter.handleException(crash, false);
        } finally {
            // Turned off in finally, so other background exceptions during the test don't go
            // through ACRA.
            reporter.setEnabled(false);
        }
        Intent sender;
        // Skips any other services that were started, and fails if the queue runs out before the
        // sender is found.
        do {
            sender = shadowOf(app).getNextStartedService();
            assertNotNull("ACRA started no sender", sender);
        } while (!SenderService.class.getName().equals(sender.getComponent().getClassName()));
        // Runs the sender as Android would start it, with flags 0 and start id 1.
        Robolectric.buildService(SenderService.class, sender).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> log.isFile(), 10000);
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    /** The once-an-hour rule reads the real clock: start at least 30 s before the hour ends. */
    private static void awayFromTheEndOfAnHour() throws InterruptedException {
        // Milliseconds left in the current hour: at 15 s before the hour this gives 15,000, which
        // is under 30,000, so it sleeps 16 s and lands in the next hour.
        long left = HOUR - System.currentTimeMillis() % HOUR;
        if (left < 30 * 1000) {
            Thread.sleep(left + 1000);
        }
    }

    private static String encoded(String text) {
        // NO_WRAP keeps the encoding on one line, as it must be to match inside one report line.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static int crashLines(String part) {
        int n = 0;
        for (String line : StandInServer.reportLines()) {
            // Only clientError lines count, whatever else a line contains.
            if (line.contains("type=clientError") && line.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
