/*
 * Builds the app's process-wide state at startup and keeps a little of it current while the app
 * runs. `initServices` wires crash reporting, logging and toasts to the application context.
 * `setupApplication` then sets up the rest in a fixed order: core holder, locale, image cache,
 * receivers, server URLs, statistics, ads, downloader, the wake service and the saved auto-connect
 * settings. Most steps are wrapped so that a failure is swallowed and startup goes on. The nested
 * lifecycle tracker counts started activities to publish a foreground flag, and clears a static
 * context reference when an activity is destroyed.
 */
package com.free.android.vpnova;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Task;

import com.free.android.vpnova.common.DefaultCallback;
import com.free.android.vpnova.notification.VpnRecordReceiver;
import com.free.android.vpnova.receiver.IMNetConnectChange;
import com.free.android.vpnova.receiver.ScreenBroadcastReceiver;
import com.free.android.vpnova.receiver.TraceServiceImpl;
import com.free.android.vpnova.receiver.wakeservice.WakeServiceManager;
import com.free.android.vpnova.tracking.Tracker;
import com.free.android.vpnova.ui.main.MainHomeLauncher;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.event.CrashReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.common.AppConstants;
import com.syvitia.app.common.helper.AppInfo;
import com.syvitia.app.common.helper.DeviceIdHelper;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.app.framework.util.LanguageUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.util.AdConfig;
import com.syvitia.util.Logger;
import com.syvitia.utils.SystemUtil;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.acra.ACRA;

/**
 * 初始化相关
 * <p/>
 */
public final class AppController {

    public static boolean adsReady;
    /**
     * Count of started but not yet stopped activities, changed only by the `ActivityTracker`
     * callbacks on the main thread.
     */
    private static int backgroundCount = 0;
    public static int launchCount = -1;

    // 自动连接设置信息
    public static boolean autoConnectEnabled = false;
    /**
     * Filled in `setupApplication` from JSON stored under `key_auto_connect_data_at`; it holds an
     * empty map rather than null when nothing is stored.
     */
    public static Map<String, String> autoConnectData = new HashMap<>();
    public static RewardedVideoAd rewardedVideoAd;

    /**
     * Must run before anything that logs, toasts or builds error messages, since those helpers
     * read the context set here.
     */
    public static void initServices(Application application) {
        try {
            // A crash-reporter failure is logged and startup continues without it.
            ACRA.init(application);
        } catch (Throwable e) {
            Logger.e(e.getMessage());
        }
        AppInfo.setContext(application);
        ErrorMessages.appContext = application;
        ToastUtil.setContext(application);
        Logger.setContext(application);
        // Configured after `setContext` so the log settings and path can be resolved against the
        // application.
        Logger.configure(AppInfo.isLogEnabled(), AppInfo.getLogPath());
    }

    /**
     * Expects `initServices` to have run first, because the steps below log through `Logger`.
     */
    public static void setupApplication(Application application) {

        CoreHolder.getInstance().init(application);
        ConfigPrefs configPrefs = ConfigPrefs.getInstance();

        try {
            // The system language and country are written on every launch, so they track the
            // device setting; a write failure is ignored.
            Locale locale = Locale.getDefault();
            configPrefs.putString("app_system_lan", locale.getLanguage());
            configPrefs.putString("app_system_country", locale.getCountry());
            configPrefs.commit();
        } catch (Exception ignore) {
        }

        LanguageUtil.setupLanguage(application, configPrefs);
        // Activity lifecycle callbacks exist only from API 14, so below that the foreground flag
        // is never updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }

        CoreHolder.getInstance().init(application);
        CoreHolder.getInstance().setCoreSetup(new DefaultCallback());
        CoreHolder.getInstance();
        // The install channel goes out with every API request (BASE "down") and the SVIP order.
        configPrefs.putString("app_channel", getInstallChannel(application));
        configPrefs.commit();

        ImageShow imageShow = ImageShow.getInstance();
        String cachePath = AppInfo.getImageCachePath();
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // The per-app heap limit in MB, replaced by the large-heap limit when the manifest
        // requests one.
        int memoryClass = activityManager.getMemoryClass();
        // 0x100000 is ApplicationInfo.FLAG_LARGE_HEAP
        if (SystemUtil.canUseLargeHeap() && (application.getApplicationInfo().flags & 0x100000) != 0) {
            memoryClass = activityManager.getLargeMemoryClass();
        }
        // memory cache: a sixth of the heap, at least 10 MB; disk cache: 200 MB
        imageShow.init(cachePath, Math.max(10 * 1024 * 1024, memoryClass * 1024 * 1024 / 6), 200 * 1024 * 1024);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配Android7.0 

            // On Android 7.0 and above, these two receivers are registered at runtime here.
            IMNetConnectChange.register(application);
            VpnRecordReceiver.register(application);
        }

        // Server URLs are chosen before `reportStatistics` below, because statistics are set up
        // with `AppConstants.reportUrl`.
        if (!AdConfig.isRelease) {
            selectServerUrls();
        }
        try {
            // If this throws, `firebaseAnalytics` stays null and every later `logEvent` call is
            // silently dropped.
            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        } catch (Exception e) {
        }

        reportStatistics(application);
        // Resends the events a failed send left behind (needs the statistics set up above).
        CoreHolder.getInstance().getReportModule().reportPendingEvents(false);

        try {
            // The tracker and the ads SDK share one try block, so a failure in `Tracker.init` also
            // skips ads initialization.
            Tracker.init(application);
            MobileAds.initialize(application, application.getResources().getString(R.string
                    .google_ad_id));
        } catch (Exception e) {
        }

        try {
            // Listens for screen off, screen on and user unlock; any registration error is
            // ignored.
            ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
            if (!receiver.registered) {
                receiver.registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                application.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }

        // Device information read from the application is encoded into a `CrashReport` event,
        // which is sent only when the encoding gives a non-empty string.
        CrashReport crashReport = new CrashReport();
        crashReport.crashStack = DeviceIdHelper.encode(DeviceIdHelper.readInfo(application));
        if (!TextUtils.isEmpty(crashReport.crashStack)) {
            StatisticsManager.getInstance().onEvent(crashReport);
        }

        // Sets up the file downloader with URL connections that time out after 15 seconds for both
        // connect and read.
        com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker builder = FileDownloader.setupOnApplicationOnCreate(application);
        com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration paramsBuilder = new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration();
        paramsBuilder.connectTimeout(15 * 1000);//毫秒
        paramsBuilder.readTimeout(15 * 1000);//毫秒
        builder.connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(paramsBuilder)).commit();
        // `stopRequested` is cleared before the service starts, so a stop flag left from earlier
        // in this process does not stop it at once.
        WakeServiceManager.initialize(application, TraceServiceImpl.class, 60000);
        TraceServiceImpl.stopRequested = false;
        WakeServiceManager.startService(TraceServiceImpl.class);
        try {
            autoConnectEnabled = ConfigPrefs.getInstance().getBoolean("key_auto_connect", false);
            String jsonString = ConfigPrefs.getInstance().getString
                    ("key_auto_connect_data_at", "");
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Gson returns null for the empty default string, hence the null check; malformed JSON
            // throws, and the map keeps its previous value.
            autoConnectData = new Gson().fromJson(jsonString, type);
            if (autoConnectData == null) {
                autoConnectData = new HashMap<>();
            }

        } catch (Exception e) {
        }
        try {
            // The rewarded-video instance is created once and then reused if setup runs again.
            if (rewardedVideoAd == null) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(application);
            }
        } catch (Exception e) {
        }
    }

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Runs on a background thread, so it returns at once; `actionValue` is sent under the single
     * parameter `action_key`, and any error, including a null `firebaseAnalytics`, drops the
     * event.
     */
    public static void logEvent(final String eventName, final String actionValue) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("action_key", actionValue);
                    firebaseAnalytics.logEvent(eventName, bundle);
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    /**
     * Re-initialises the core holder and reapplies the chosen language, so a configuration change
     * does not revert the app's locale.
     */
    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        CoreHolder.getInstance().init(application);
        LanguageUtil.setupLanguage(application, ConfigPrefs.getInstance());
    }

    /**
     * Starts the statistics library with the current report URL and language code, marks the app
     * module as initialised, then attaches whichever user identifiers are known.
     */
    public static void reportStatistics(Context context) {

        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        statisticsManager.init(context, AppConstants.reportUrl, ConfigPrefs.getLanguageCode(), "");

        CoreHolder.getInstance().getAppModule().setInitialized(true);

        try {
            String userId = CoreHolder.getInstance().getAccountModule().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                StatisticsManager.getInstance().setUserId(userId);
            }

            String uid = ConfigPrefs.getInstance().getString("app_useruid", "");
            // A stored uid of "0" is treated the same as no uid.
            if (!TextUtils.isEmpty(uid) && (!"0".equals(uid))) {
                StatisticsManager.getInstance().setUid(uid);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * In non-release builds the server choice is read again first, so a changed
     * `key_curr_ip_status` takes effect before statistics are set up.
     */
    public static void reportStartup(Context context) {

        if (!AdConfig.isRelease) {
            selectServerUrls();
        }

        reportStatistics(context);
    }

    /**
     * Picks a fixed API path, report URL and API host from the stored `key_curr_ip_status`; 22 and
     * 33 give the same set, and any other value, including the default 0, leaves the
     * `AppConstants` values unchanged.
     */
    private static void selectServerUrls() {
        int ipData = ConfigPrefs.getInstance().getInt("key_curr_ip_status", 0);//默认0
        switch (ipData) {
            case 11:
                AppConstants.apiPath = "http://api.host-one.example";
                AppConstants.reportUrl = "http://report.host-two.example:7070/submitText";
                AppConstants.apiHost = "api.host-three.example";
                break;
            case 22:
                AppConstants.apiPath = "http://10.0.3.233:881";
                AppConstants.reportUrl = "http://10.0.3.234:7071/submitText";
                AppConstants.apiHost = "10.0.3.233:881";
                break;
            case 33:
                AppConstants.apiPath = "http://10.0.3.233:881";
                AppConstants.reportUrl = "http://10.0.3.234:7071/submitText";
                AppConstants.apiHost = "10.0.3.233:881";
                break;
            case 44:

                AppConstants.apiPath = "http://sim-api.sandbox.example";
                AppConstants.reportUrl = "http://sim-crec.sandbox.example:7070/submitText";
                AppConstants.apiHost = "sim-api.sandbox.example";
                break;

        }
    }

    /**
     * The store the app was installed from (the installer's package name); "" when unknown.
     */
    private static String getInstallChannel(Context context) {
        try {
            // The installer package name is null when the app was not installed through a store
            // (for example, sideloaded), and that maps to "".
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finishes every tracked activity before launching the home screen, so the home screen opens
     * without earlier screens left behind it.
     */
    public static void startMainScreen(Context context) {
        ActivityStack.getInstance();
        ActivityStack.finishAll();
        MainHomeLauncher.launch(context);
    }

    /**
     * Registered only by `setupApplication`; its constructor is private, so no other class can
     * create it.
     */
    @TargetApi(14)
    static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private ActivityTracker() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (1), B starts (2), A stops (1); the count stays above zero, so the
            // flag stays true during the switch and turns false only when the last activity stops.
            backgroundCount++;
            ConfigPrefs configPrefs = ConfigPrefs.getInstance();
            if (backgroundCount > 0) {
                configPrefs.putBoolean("key_app_background_count", true);
            } else {
                configPrefs.putBoolean("key_app_background_count", false);
            }

            Logger.d("Appcontroller", "isActive: " + (backgroundCount > 0));
            // The start path writes synchronously with `commit`, while the stop path uses `apply`,
            // which writes in the background.
            configPrefs.commit();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            backgroundCount--;
            ConfigPrefs configPrefs = ConfigPrefs.getInstance();
            if (backgroundCount > 0) {
                configPrefs.putBoolean("key_app_background_count", true);
            } else {
                configPrefs.putBoolean("key_app_background_count", false);
            }
            Logger.d("Appcontroller", "isActive: " + (backgroundCount > 0));
            configPrefs.apply();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the static context some ActivityManager implementations keep, so the activity is not leaked
            try {
                // The field is looked up on the runtime class of the `ActivityManager` service;
                // when that class has no `mContext`, only a log line results.
                Field mContextField = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getClass().getDeclaredField("mContext");
                int pModifiers = mContextField.getModifiers();
                // Adding `STATIC` leaves the modifiers unchanged only if the field is already
                // static, which is required because `get(null)` and `set(null, ...)` need no
                // instance.
                if ((pModifiers | Modifier.STATIC) == pModifiers) {
                    mContextField.setAccessible(true);
                    Object mContextValue = mContextField.get(null);
                    // The field is cleared only when it points at the activity being destroyed, so
                    // a reference to any other context is left in place.
                    if (mContextValue == activity) {
                        mContextField.set(null, null);
                    }
                }
            } catch (NoSuchFieldException noSuchFieldException) {
                Logger.e("Samsung activity leak fix has to be removed as ActivityManager field " +
                        "has changed");
            } catch (IllegalAccessException illegalAccessException) {
                Logger.e("Samsung activity leak fix did not work, probably activity has leaked");
            }
        }
    }

}
