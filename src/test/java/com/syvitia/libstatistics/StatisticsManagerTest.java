package com.syvitia.libstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.standin.StandInServer;
import com.syvitia.app.common.AppConstants;
import com.syvitia.libstatistics.network.ReportFailureHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsManagerTest {
    private Context context;

    @Before
    public void setUp() {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        CoreHolder.getInstance().init(context);
    }

    /**
     * Polls up to 500 times at 10 ms intervals, then asserts once more, so a timeout fails with an
     * assertion.
     */
    static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void anEventReachesTheReportUrlBehindTheHeaderLine() throws Exception {
        // The language and channel passed here, and the user id set next, are expected in the
        // header line as lang=en, down=chan and userId=42.
        StatisticsManager.getInstance().init(context, AppConstants.reportUrl, "en", "chan");
        StatisticsManager.getInstance().setUserId("42");

        StatisticsManager.getInstance().onEvent(new ClickReport("home_connect"));

        waitUntil(() -> String.join("\n", StandInServer.reportLines()).contains("type=click;count=home_connect*1;"));
        String report = String.join("\n", StandInServer.reportLines());
        assertTrue(report, report.contains("type=head;"));
        assertTrue(report, report.contains(";userId=42;down=chan;lang=en;"));
    }

    @Test
    public void aFailedEventIsCountedAndKeptForLater() throws Exception {
        // Points at port 1 on the loopback address, where the test expects delivery to fail.
        StatisticsManager.getInstance().init(context, "http://127.0.0.1:1/submitText", "en", "chan");
        // The failed count persists, so the test expects exactly one more than the baseline.
        int failedBefore = ReportFailureHandler.getFailedCount(context);

        StatisticsManager.getInstance().onEvent(new ClickReport("lost_click"));

        waitUntil(() -> ReportFailureHandler.getFailedCount(context) == failedBefore + 1);
        waitUntil(() -> kept().contains("lost_click"));
    }

    /**
     * Joins the content of every kept event, one per line, so tests can search them as one string.
     */
    static String kept() {
        StringBuilder lines = new StringBuilder();
        List<ReportEventInfo> events = CoreHolder.getInstance().getReportModule().loadReportEvents(-1);
        for (ReportEventInfo event : events) {
            lines.append(event.getEventContent()).append('\n');
        }
        return lines.toString();
    }
}
