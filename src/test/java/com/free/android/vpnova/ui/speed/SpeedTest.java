/*
 * Robolectric tests that open SpeedActivity from the home screen's speed menu, press start or
 * stop, and check the labels, toasts and `type=speed;` reports that StandInServer receives.
 * Figures records every StatusCodes event posted on EventBus, so each test can compare the screen
 * with the sample, ping and end events behind it. setUp binds FileDownloader's service, gives the
 * cache dir free space, pauses the Choreographer and registers Figures. tearDown reverses this and
 * keeps pumping time so the library's queued messages land before the next test. Every wait goes
 * through AppTestSupport.waitUntil with a timeout in milliseconds.
 */
package com.free.android.vpnova.ui.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.vpnconnect.ServerListTest;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.util.NumberUtil;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.syvitia.app.common.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /**
     * Runs once per class, before any setUp, so both tests share the same servers and their logs
     * of requests and reports.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    /** FileDownloader's download service, made once like its process on a device. */
    private static IBinder downloadService;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty event list.
     */
    private final Figures figures = new Figures();

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no service on bindService: FileDownloader's download service is
        // created here and its binder handed to the library's bind, as Android would.
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        }
        // Robolectric gives each test a new Application, so the binder is registered again every
        // time even though the service is built only once.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
        // The device has room for the test file (Robolectric's file system reports none), and
        // the endless spinner of a running test draws frames only as the clock moves.
        ShadowStatFs.registerStats(app.getCacheDir(), 1 << 20, 1 << 19, 1 << 19);
        ShadowChoreographer.setPaused(true);
        // Registered last, after the environment is ready, and unregistered first in tearDown, so
        // events from another test's leftovers are not recorded.
        EventBus.getDefault().register(figures);
    }

    @After
    public void tearDown() throws InterruptedException {
        EventBus.getDefault().unregister(figures);
        // Stops any download still running so it cannot post samples after this test ends.
        FileDownloader.getImpl().pauseAll();
        // The library's message station (static) hands its last messages to the main thread
        // before Robolectric clears the main looper for the next test.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms of real time plus 50 ms of looper time, about one second
            // each, so background threads can post and the main looper can run what they posted.
            Thread.sleep(50);
            AppTestSupport.passTime(50);
        }
    }

    /** The tester's events: ping (409), shown samples (418), averaged samples (422), end (423). */
    public static final class Figures {
        /**
         * Copy-on-write, so loops and waits can read a snapshot while new events arrive or the
         * list is cleared.
         */
        final List<StatusCodes> events = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StatusCodes event) {
            events.add(event);
        }

        /**
         * Scans every event and keeps overwriting, so the latest match wins: for 418(a), 422,
         * 418(b), last(418) is b. Returns null when none matches.
         */
        StatusCodes last(int action) {
            StatusCodes found = null;
            for (StatusCodes e : events) {
                if (e.action == action) {
                    found = e;
                }
            }
            return found;
        }
    }

    @Test
    public void aSpeedTestMeasuresPingAndDownloadAndReportsTheResult() throws Exception {
        SpeedActivity speed = openSpeedTest();
        TextView ping = speed.findViewById(R.id.txt_speed_ping);
        TextView download = speed.findViewById(R.id.txt_speed_download);
        TextView start = speed.findViewById(R.id.txt_speed_start);
        // Reports pile up on the shared server across tests, so only reports past this count
        // belong to this run.
        int reportsBefore = speedReports().size();

        // The click itself flips the screen into its testing state, checked before any event
        // arrives.
        start.performClick();
        assertEquals(View.VISIBLE, speed.findViewById(R.id.tv_speed_stop).getVisibility());
        assertEquals(speed.getString(R.string.index_title_testing), start.getText().toString());

        // A live figure each second of downloading the stand-in's file.
        AppTestSupport.waitUntil(() -> figures.last(StatusCodes.code418) != null
                && NumberUtil.toFloat(figures.last(StatusCodes.code418).message) > 0
                && mbps(figures.last(StatusCodes.code418).message).equals(download.getText().toString()), 10000);

        // The end: the average of the samples, the report, the start button back.
        AppTestSupport.waitUntil(() -> speedReports().size() > reportsBefore, 20000);
        // Confirms the samples came from downloading StandInServer's file.
        assertTrue(StandInServer.requests().contains("GET /speedtest/file"));
        assertNotNull(figures.last(StatusCodes.code423));
        // Rebuilds the shown average: each kB/s sample, whether shown (418) or averaged (422),
        // becomes Mbit/s via ×8/1024. For example, 1024 and 2048 kB/s give 8 and 16, so the mean
        // is 12 before NumberUtil.round.
        float total = 0;
        int samples = 0;
        for (StatusCodes e : figures.events) {
            if (e.action == StatusCodes.code418 || e.action == StatusCodes.code422) {
                total += NumberUtil.toFloat(e.message) * 8 / 1024;
                samples++;
            }
        }
        String shown = String.valueOf(NumberUtil.round(total / samples));
        assertEquals(shown, download.getText().toString());
        // TCP to the stand-in's API port: 0 ms or more here (-1 is a failed connect); the label
        // jitters around a real value and keeps "- -" for 0.
        int pingMs = Integer.parseInt(figures.last(StatusCodes.code409).message);
        // Only a failed connect gives -1.
        assertTrue(pingMs >= 0);
        if (pingMs == 0) {
            assertEquals("- -", ping.getText().toString());
        } else {
            int pingShown = Integer.parseInt(ping.getText().toString());
            // The shown value must fall in [max(0, ping−5), ping+5). For a ping of 12, that is 7
            // to 16.
            assertTrue(pingShown >= Math.max(0, pingMs - 5) && pingShown < pingMs + 5);
        }
        // The last filtered line is taken as this run's report.
        String report = speedReports().get(speedReports().size() - 1);
        assertTrue(report, report.startsWith("type=speed;code=;area=;"));
        // The report converts the shown Mbit/s back to kB/s with two decimals. A shown 12 gives 12
        // / 8 × 1024 = 1536, written as 1536.00.
        assertTrue(report, report.contains(";ping=" + pingMs + ";downloadSpeed="
                + new DecimalFormat("#0.00").format(Float.parseFloat(shown) / 8.0 * 1024.0) + ";speedType=2;"));
        // After the report, the stop button is hidden and the start label is back.
        assertEquals(View.GONE, speed.findViewById(R.id.tv_speed_stop).getVisibility());
        assertEquals(speed.getString(R.string.speedtest_btn_start), start.getText().toString());
        AppTestSupport.waitUntil(() -> speed.getString(R.string.index_txt_testend).equals(ShadowToast.getTextOfLatestToast()), 2000);
    }

    @Test
    public void thirtySecondsEndAnUnfinishedDownloadAndStopEndsATestWithoutTheEndNotice() throws Exception {
        SpeedActivity speed = openSpeedTest();
        TextView download = speed.findViewById(R.id.txt_speed_download);
        int reportsBefore = speedReports().size();

        speed.findViewById(R.id.txt_speed_start).performClick();
        // Waits for a first sample, so the download is running before the timer is pushed to its
        // limit.
        AppTestSupport.waitUntil(() -> figures.last(StatusCodes.code418) != null, 10000);
        // The test's one-second timer reaches its 30th tick before the 10 MB file is in.
        speed.elapsedSeconds = 30;
        // The end comes from the activity's own timer on its next tick, not from the file
        // finishing.
        AppTestSupport.waitUntil(() -> speedReports().size() > reportsBefore, 5000);
        assertEquals(View.GONE, speed.findViewById(R.id.tv_speed_stop).getVisibility());
        AppTestSupport.waitUntil(() -> speed.getString(R.string.index_txt_testend).equals(ShadowToast.getTextOfLatestToast()), 2000);
        // The download is paused, so no late figure or second end follows. Reports are counted
        // from here: a main thread held up past the timer's next tick may already have ended twice.
        String path = speed.getCacheDir().getAbsolutePath() + File.separator + "testDown";
        AppTestSupport.waitUntil(() -> FileDownloader.getImpl().getStatus(AppConstants.SPEED_TEST_URL, path)
                == FileDownloadStatus.paused, 5000);
        // Values taken after the pause, then one second of real time and 100 ms of looper time
        // give late events a chance to show up.
        String shown = download.getText().toString();
        int reportsAtEnd = speedReports().size();
        Thread.sleep(1000);
        AppTestSupport.passTime(100);
        // A timed end posts no 423 at any point in this run.
        assertNull(figures.last(StatusCodes.code423));
        assertEquals(shown, download.getText().toString());
        assertEquals(reportsAtEnd, speedReports().size());

        // Stop in a second run: it ends at once, with no end notice, and is still reported.
        ShadowToast.reset();
        speed.findViewById(R.id.txt_speed_start).performClick();
        // Cleared after the click, so the wait below needs a 422 from the second run.
        figures.events.clear();
        AppTestSupport.waitUntil(() -> figures.last(StatusCodes.code422) != null, 10000);
        speed.findViewById(R.id.tv_speed_stop).performClick();
        // The stopped run is still reported, counted from the first run's final count.
        AppTestSupport.waitUntil(() -> speedReports().size() > reportsAtEnd, 5000);
        assertEquals(View.GONE, speed.findViewById(R.id.tv_speed_stop).getVisibility());
        Thread.sleep(500);
        AppTestSupport.passTime(100);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Launches LoadingActivity, opens the home screen it starts, taps the speed menu, and opens
     * the SpeedActivity intent that the tap starts.
     */
    private SpeedActivity openSpeedTest() throws Exception {
        MainHomeActivity home = AppTestSupport.open(ServerListTest.started(LoadingActivity.class, MainHomeActivity.class));
        home.findViewById(R.id.tv_menu_speed).performClick();
        return AppTestSupport.open(ServerListTest.started(null, SpeedActivity.class));
    }

    /** The download figure shown for a sample in kB/s: Mbit/s, rounded. */
    private static String mbps(String kbPerSecond) {
        // For example, "1024" kB/s × 8 / 1024 gives 8 Mbit/s before rounding.
        return String.valueOf(NumberUtil.round(NumberUtil.toFloat(kbPerSecond) * 8 / 1024));
    }

    private static List<String> speedReports() {
        List<String> lines = StandInServer.reportLines();
        // Keeps only speed reports, so the tests count and read nothing else the server logged.
        lines.removeIf(line -> !line.startsWith("type=speed;"));
        return lines;
    }
}
