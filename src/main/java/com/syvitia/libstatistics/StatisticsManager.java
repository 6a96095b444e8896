/*
 * Entry point of the statistics agent, and a single instance for the process. init() keeps the
 * application context, writes the settings that later reports read into the agent's preferences,
 * and hooks the activity lifecycle once per Application. From then on, resumed screens and session
 * starts and ends are buffered in EventStore until the flush methods write them out. onEvent()
 * runs each reporter on one background thread. The setters and flush methods quietly do nothing
 * until init() has stored a context.
 */
package com.syvitia.libstatistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.syvitia.libstatistics.control.EventStore;
import com.syvitia.libstatistics.control.StatisticsController;
import com.syvitia.libstatistics.report.BaseReporter;
import com.syvitia.libstatistics.util.AgentUtils;
import com.syvitia.libstatistics.util.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the statistics agent. init() stores the report url, language and channel in
 * the agent's preferences ("IGG_Agent"), which RequestHeader reads for every report; onEvent()
 * sends a report on the agent's own thread.
 */
public final class StatisticsManager {

    public static final class Config {
        /**
         * Report url given to init(); empty until then.
         */
        public volatile String url;
    }

    /**
     * Shared static settings; init() fills in the url.
     */
    public static final Config config = new Config();

    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static final StatisticsManager instance = new StatisticsManager();

    /**
     * Application context given to init(); null until then.
     */
    public volatile Context mContext;

    /**
     * Encrypted client ip; saveIpIdentifier stores it for the "ip=" header field.
     */
    public volatile String ipIdentifier;

    /**
     * A single worker thread runs reports one at a time, in the order onEvent() queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The Application whose lifecycle is already hooked, so a repeated init() does not hook it
     * twice.
     */
    private Application trackedApp;

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void init(Context context, String reportUrl, String language, String channel) {
        // Some contexts have no application context, and then the given context itself is kept.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext = app;
        config.url = reportUrl;
        // Null settings are stored as empty strings, so readers never see a missing key after
        // init().
        SharedPrefs.putString(app, "url", reportUrl == null ? "" : reportUrl);
        SharedPrefs.putString(app, "language", language == null ? "" : language);
        SharedPrefs.putString(app, "channel", channel == null ? "" : channel);
        SharedPrefs.putString(app, "app_id", AgentUtils.getAppKey(app));
        // Lifecycle hooking comes last, once the preferences the later reports depend on are
        // written.
        trackRoute(app);
    }

    /**
     * Sends the report off the calling thread. Reports given before init() are dropped.
     */
    public void onEvent(final BaseReporter reporter) {
        // mContext is read once, so the null check and the task use the same context even if
        // init() runs in between.
        final Context context = mContext;
        if (reporter == null || context == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the report is handed to the reporter's onError, and its
                    // message may be null. The worker thread keeps running for the next report.
                    reporter.report(context);
                } catch (Exception e) {
                    reporter.onError(context, e.getMessage());
                }
            }
        });
    }

    public void setUserId(String userId) {
        // Before init() this value is dropped and not remembered.
        putPref("userId", userId);
    }

    /**
     * The app's uid, sent as "snId=" in the header.
     */
    public void setUid(String uid) {
        putPref("snId", uid);
    }

    /**
     * The user id that was logged in before the last logout.
     */
    public void setLastUserId(String userId) {
        putPref("lastUserId", userId);
    }


    /**
     * This uses the context passed in rather than mContext, so it also works before init(). A null
     * ipIdentifier is stored as "".
     */
    public void saveIpIdentifier(Context context) {
        if (context != null) {
            SharedPrefs.putString(context, "ip", ipIdentifier == null ? "" : ipIdentifier);
        }
    }

    /**
     * Writes the buffered click events to EVENT_PATH.txt.
     */
    public void flushEvents() {
        Context context = mContext;
        if (context != null) {
            // Only the click buffer is written here; frames have no flush on this class, but
            // StatisticsController.flush writes them.
            StatisticsController.getInstance().flushEvents(context);
        }
    }

    /**
     * Appends the buffered page route events to EVENT_ROUTE_PATH.txt.
     */
    public void flushPages() {
        Context context = mContext;
        if (context != null) {
            StatisticsController.getInstance().flushPages(context);
        }
    }

    /**
     * Appends the buffered session events to EVENT_ROUTE_PATH.txt.
     */
    public void flushSessions() {
        Context context = mContext;
        if (context != null) {
            StatisticsController.getInstance().flushSessions(context);
        }
    }

    private void putPref(String key, String value) {
        Context context = mContext;
        if (context != null) {
            SharedPrefs.putString(context, key, value == null ? "" : value);
        }
    }

    /**
     * Records the page route (each screen shown) and the sessions (first screen started, last
     * screen stopped) into the event store, once per application.
     */
    private synchronized void trackRoute(Context app) {
        // Only a real Application can register lifecycle callbacks. Any other context, or the
        // application already hooked, returns at once.
        if (!(app instanceof Application) || app == trackedApp) {
            return;
        }
        trackedApp = (Application) app;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The number of screens currently started. Lifecycle callbacks arrive on the main
            // thread, so it is not locked. For A started, B started, A stopped, B stopped the
            // count runs 1, 2, 1, 0, giving one session start and one session end.
            private int started;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the change from 0 to 1 opens a session.
                if (started++ == 0) {
                    EventStore.getInstance().addSessionEvent(stamp() + " session start");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume is recorded, so coming back to a screen adds another page line.
                EventStore.getInstance().addPageEvent(stamp() + " page " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stops of screens started before the hook was registered find the count at 0 and
                // are ignored, so it never goes negative.
                if (started > 0 && --started == 0) {
                    EventStore.getInstance().addSessionEvent(stamp() + " session end");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static String stamp() {
        // A new formatter is made on every call because SimpleDateFormat instances are not
        // thread-safe. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }
}
