/*
 * Shows a list of apps, each with a switch, and stores which apps are chosen for auto-connect in
 * ConfigPrefs. The "goto_type" argument picks the mode. Mode 1 keeps an open-package map under
 * "key_auto_connect_data_at" and a "key_auto_connect" flag, mirrors both into AppController's
 * static fields, and only turns apps on once UsageAccessPresenter.hasUsageStatsPermission passes.
 * Any other mode keeps an include map ("key_auto_connect_data") and an exclude map
 * ("key_enable_connect_data"). When the permission check fails, the fragment opens the system
 * usage-access screen and starts a one-second Timer poll. onResume then reconciles the result
 * using the shared fields timer, pendingAppInfo, pendingSwitch and awaitingUsageAccess.
 */
package com.free.android.vpnova.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.ui.setting.adapter.VpnAppAdapter;
import com.free.android.vpnova.ui.setting.contract.AppListView;
import com.free.android.vpnova.ui.setting.presenter.AppListLoadTask;
import com.free.android.vpnova.ui.setting.presenter.UsageAccessPresenter;
import com.free.android.vpnova.ui.setting.model.VpnAppInfo;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.BaseFragment;
import com.syvitia.libstatistics.StatisticsManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VpnAutoConnectFragment extends BaseFragment
        implements View.OnClickListener, AppListView.AppListViewListener {
    private final String TAG = "VpnAutoConnectFragment";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    private VpnAppAdapter adapter;
    /**
     * At most one polling Timer is kept here. Each new poll replaces it, and it is cancelled in
     * onDestroyView, and in onResume when access is still missing.
     */
    private Timer timer;

    /**
     * Screen mode read from the "goto_type" argument. A value of 1 selects the permission-gated
     * open-package path; any other value selects the include/exclude map path.
     */
    int mType = 1;

    /**
     * Last app whose switch was toggled in mode 1, paired with pendingSwitch. onResume turns it on
     * once access is granted, then clears it.
     */
    private VpnAppInfo pendingAppInfo;
    private Switch pendingSwitch;

    // Tracks if user was sent to the "Usage access" screen from our app, so we can refresh
    // state when they return.
    private boolean awaitingUsageAccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.faragment_auto_connect_setting, container, false);
        // Expects an arguments bundle holding an int under "goto_type". The Object it returns is
        // unboxed by the cast, and the value fixes the mode for this fragment.
        mType = (int)getArguments().get("goto_type");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.pb_wait);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getSafeActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VpnAppAdapter(getSafeActivity());
        recyclerView.setAdapter(adapter);
        // Every switch toggle from the adapter is routed to switchListener below.
        adapter.listener = switchListener;

        // Posted so this work runs on the UI thread after view creation returns.
        // getActivityLifecycle is cast to the UsageAccessPresenter built in createLifecycle.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                UsageAccessPresenter presenter = (UsageAccessPresenter) getActivityLifecycle();
                int type = mType;
                List<VpnAppInfo> list = new ArrayList<>();
                // When the permission check fails, the stored flag and open-package data are wiped
                // and the in-memory flag is turned off, so an earlier selection is not kept
                // without access.
                if (!UsageAccessPresenter.hasUsageStatsPermission(presenter.mContext)) {
                    ConfigPrefs.getInstance().putBoolean("key_auto_connect", false);
                    ConfigPrefs.getInstance().putString("key_auto_connect_data_at", "");
                    ConfigPrefs.getInstance().save();
                    AppController.autoConnectEnabled = false;
                }
                // The list starts with a header item whose type depends on the screen mode
                if (type == 1) {
                    VpnAppInfo info = new VpnAppInfo();
                    info.setType(1);
                    list.add(0, info);
                } else {
                    VpnAppInfo info = new VpnAppInfo();
                    info.setType(2);
                    list.add(0, info);
                }
                // Shows the header-only list at once. Passing isHaveLoading=true keeps the
                // progress bar visible while AppListLoadTask, started in the background on the
                // same list instance, loads the apps.
                presenter.listener.onAppsLoaded(list, true);
                Task.callInBackground(new AppListLoadTask(presenter, type, list));
            }
        });
    }

    @Override
    public final ActivityLifecycle createLifecycle() {
        // getActivityLifecycle later returns this presenter, and the casts elsewhere in this class
        // depend on that.
        return new UsageAccessPresenter(this, getSafeActivity());
    }

    /**
     * Opens the system details screen of this app.
     */
    private static void openAppDetailsSettings(Context context) {
        // Used as the fallback when the usage-access screen can't be opened. Any failure to start
        // this screen is also swallowed, so the user simply stays here.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a switch-all request. In mode 1, enabling with access turns every app on and stores
     * the open map. Without access it polls, opens settings, and after 400 ms starts
     * ProtectionBackstageActivity. Disabling clears the map but keeps the flag while
     * getOpenPackages is non-empty. In other modes, enabling stores all packages as the include
     * map and drops the exclude map. Disabling drops the include map and saves type-3 items as the
     * exclude map.
     */
    public final void applyAutoConnectState(int mode, boolean enable) {
        if (mode == 1) {
            if (enable) {
                getActivityLifecycle();
                if (UsageAccessPresenter.hasUsageStatsPermission(getSafeActivity())) {
                    adapter.setAllAppsOpen(true);
                    ConfigPrefs.getInstance().putBoolean("key_auto_connect", true);
                    AppController.autoConnectEnabled = true;
                    AppController.autoConnectData = adapter.getOpenPackages();
                    ConfigPrefs.getInstance().putString("key_auto_connect_data_at",
                            new Gson().toJson(adapter.getOpenPackages()));
                    ConfigPrefs.getInstance().save();
                } else {
                    // A cancelled java.util.Timer can't schedule again, so any earlier poll is
                    // stopped and a fresh Timer always replaces it, leaving only one poll running.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timer == null) {
                        timer = new Timer();
                    }

                    // Poll every second until the usage access permission is granted
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivityLifecycle();
                            if (UsageAccessPresenter.hasUsageStatsPermission(getSafeActivity())) {
                                ConfigPrefs.getInstance().putBoolean("key_auto_connect", true);
                                ConfigPrefs.getInstance().save();

                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppController.autoConnectEnabled = true;
                                        adapter.setAllAppsOpen(true);
                                        Map<String, String> openList = AppController.autoConnectData =
                                                adapter.getOpenPackages();
                                        ConfigPrefs.getInstance().putString("key_auto_connect_data_at",
                                                new Gson().toJson(openList));
                                        ConfigPrefs.getInstance().save();
                                    }
                                });

                                // Cancelling after the first passing check ensures the posted
                                // update runs once.
                                timer.cancel();
                            }
                        }
                    }, 0, 1000);

                    // This also sets awaitingUsageAccess, so onResume checks the outcome when the
                    // user comes back.
                    openUsageAccessSettings(getSafeActivity());
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProtectionBackstageActivity.start(getSafeActivity(),
                                    ProtectionBackstageActivity.JUMP_SELF_STARTING_RETRY);
                        }
                    }, 400);
                }
            } else {
                // Clears the in-memory map before the adapter update, and removes the stored data
                // key.
                AppController.autoConnectData = new HashMap<>();
                adapter.setAllAppsOpen(false);
                ConfigPrefs.getInstance().removeKey("key_auto_connect_data_at");
                // The flag is reset only if the adapter reports no open packages after
                // setAllAppsOpen(false).
                if (adapter.getOpenPackages().size() <= 0) {
                    AppController.autoConnectEnabled = false;
                    ConfigPrefs.getInstance().putBoolean("key_auto_connect", false);
                }
                ConfigPrefs.getInstance().save();
            }
        } else {
            if (enable) {
                adapter.setAllAppsOpen(true);
                ConfigPrefs.getInstance().putString("key_auto_connect_data",
                        new Gson().toJson(adapter.getAllPackages()));
                // Enabling everything makes any stored exclude list meaningless, so it is removed.
                ConfigPrefs.getInstance().removeKey("key_enable_connect_data");
                ConfigPrefs.getInstance().save();
            } else {
                ConfigPrefs.getInstance().removeKey("key_auto_connect_data");

                Map<String, String> mapUnselected = new HashMap<>();
                // Builds the exclude map keyed and valued by package name from items of type 3.
                // Header items (type 1 or 2) fail this test and are left out.
                for (VpnAppInfo vpnAppInfo : adapter.apps) {
                    if (vpnAppInfo.getType() == 3) {
                        mapUnselected.put(vpnAppInfo.getPackageName(),
                                vpnAppInfo.getPackageName());
                    }
                }

                ConfigPrefs.getInstance().putString("key_enable_connect_data",
                        new Gson().toJson(mapUnselected));
                ConfigPrefs.getInstance().save();
                adapter.setAllAppsOpen(false);
            }
        }
    }

    public final void openUsageAccessSettings(Context context) {
        try {
            StatisticsManager.getInstance().onEvent(new ClickReport("autoconnect_app_open"));
            // Set before startActivity, so it stays true even when the fallback screen is opened
            // instead, and onResume still reconciles.
            awaitingUsageAccess = true;
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } catch (Exception e) {
            // If not available on some devices/ROMs, fall back to relevant screens.
            openAppDetailsSettings(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the check once per trip to settings; the flag is cleared at the end whatever the
        // outcome.
        if (awaitingUsageAccess) {
            getActivityLifecycle();
            // If we're returning from the system usage-access screen and permission is still not
            // granted, ensure the autoconnect switch is reset to OFF and persisted.
            if (!UsageAccessPresenter.hasUsageStatsPermission(getSafeActivity())) {
                // Access still missing: stored and in-memory flags go off and the poll stops, so
                // the switches stay off.
                ConfigPrefs.getInstance().putBoolean("key_auto_connect", false);
                ConfigPrefs.getInstance().save();
                AppController.autoConnectEnabled = false;
                if (timer != null) {
                    timer.cancel();
                }
            } else {
                StatisticsManager.getInstance().onEvent(new ClickReport("autoconnect_app_success"));
                // Set when a single app's switch started the trip. That switch and app are turned
                // on and the open map stored. pendingAppInfo is then nulled so a later return does
                // not apply it again.
                if (null != pendingAppInfo) {
                    pendingSwitch.setChecked(true);
                    adapter.setAppOpen(pendingAppInfo.getPackageName(), true);

                    Map<String, String> openList = adapter.getOpenPackages();
                    AppController.autoConnectData = openList;
                    ConfigPrefs.getInstance().putString("key_auto_connect_data_at",
                            new Gson().toJson(openList));
                    ConfigPrefs.getInstance().save();
                    pendingAppInfo = null;
                }
            }
            awaitingUsageAccess = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops polling once the view is gone, since the timer task posts to recyclerView and
        // touches the adapter.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final void onAppsLoaded(List<VpnAppInfo> s, boolean isHaveLoading) {
        // The first call, with true, leaves the spinner showing; a call with false hides it. The
        // adapter's list is replaced wholesale with s each time.
        if (!isHaveLoading) {
            progressBar.setVisibility(View.GONE);
        }
        adapter.apps.clear();
        adapter.apps.addAll(s);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reacts to one app's switch. Mode 1 persists the open-package map under the permission gate;
     * other modes update the include and exclude maps together.
     */
    VpnAppAdapter.OnAppSwitchListener switchListener = new VpnAppAdapter.OnAppSwitchListener() {
        @Override
        public void onAppSwitchChanged(VpnAppInfo vpnAppInfo, Switch switchView, boolean isOpen) {
            if (mType == 1) {
                // Remembered before the permission check so onResume can finish turning this app
                // on after a trip to settings.
                pendingAppInfo = vpnAppInfo;
                pendingSwitch = switchView;
                if (isOpen) {
                    getActivityLifecycle();
                    if (UsageAccessPresenter.hasUsageStatsPermission(getSafeActivity())) {
                        ConfigPrefs.getInstance().putBoolean("key_auto_connect", true);
                        ConfigPrefs.getInstance().save();
                        AppController.autoConnectEnabled = true;
                        adapter.setAppOpen(vpnAppInfo.getPackageName(), true);
                        AppController.autoConnectData = adapter.getOpenPackages();
                        ConfigPrefs.getInstance().putString("key_auto_connect_data_at",
                                new Gson().toJson(adapter.getOpenPackages()));
                        ConfigPrefs.getInstance().save();
                    } else {
                        // Flips the switch back off until access is granted; the poll or onResume
                        // turns it on later.
                        switchView.setChecked(!isOpen);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (timer == null) {
                            timer = new Timer();
                        }

                        // Poll every second until the usage access permission is granted
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getActivityLifecycle();
                                if (UsageAccessPresenter.hasUsageStatsPermission(getSafeActivity())) {
                                    ConfigPrefs.getInstance().putBoolean("key_auto_connect", true);
                                    ConfigPrefs.getInstance().save();
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppController.autoConnectEnabled = true;
                                            switchView.setChecked(true);
                                            adapter.setAppOpen(vpnAppInfo.getPackageName(), true);
                                            Map<String, String> openList = AppController.autoConnectData =
                                                    adapter.getOpenPackages();
                                            ConfigPrefs.getInstance().putString("key_auto_connect_data_at",
                                                    new Gson().toJson(openList));
                                            ConfigPrefs.getInstance().save();
                                        }
                                    });
                                    timer.cancel();
                                }
                            }
                        }, 0, 1000);

                        openUsageAccessSettings(getSafeActivity());

                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProtectionBackstageActivity.start(getSafeActivity(),
                                        ProtectionBackstageActivity.JUMP_SELF_STARTING_RETRY);
                            }
                        }, 400);
                    }
                } else {
                    // Turning one app off rewrites the stored map. For example, with {a, b} open,
                    // turning b off stores {a} and the flag stays on; turning a off then stores {}
                    // and the flag goes off.
                    adapter.setAppOpen(vpnAppInfo.getPackageName(), false);

                    Map<String, String> openList = adapter.getOpenPackages();
                    AppController.autoConnectData = openList;
                    ConfigPrefs.getInstance().putString("key_auto_connect_data_at", new Gson().toJson(openList));
                    ConfigPrefs.getInstance().save();

                    if (openList.size() <= 0) {
                        AppController.autoConnectEnabled = false;
                        ConfigPrefs.getInstance().putBoolean("key_auto_connect", false);
                    }
                    ConfigPrefs.getInstance().save();
                }
            } else {
                // Missing keys read as "", for which Gson returns null. The null checks below turn
                // that into empty maps, as they do when either parse leaves a null. If parsing
                // throws, any map not yet parsed stays an empty HashMap.
                String dataStr = ConfigPrefs.getInstance().getString(
                        "key_auto_connect_data", "");
                String enableDataStr = ConfigPrefs.getInstance().getString(
                        "key_enable_connect_data", "");
                Map<String, String> packageMap = new HashMap<>();
                Map<String, String> enablePackageMap = new HashMap<>();
                try {
                    Type strType = new TypeToken<Map<String, String>>() {
                    }.getType();
                    packageMap = new Gson().fromJson(dataStr, strType);

                    enablePackageMap = new Gson().fromJson(enableDataStr, strType);
                } catch (Exception e) {
                }

                if (null == packageMap) {
                    packageMap = new HashMap<>();
                }
                if (null == enablePackageMap) {
                    enablePackageMap = new HashMap<>();
                }

                if (isOpen) {
                    // Turning an app on puts it in the include map and takes it out of the exclude
                    // map, so the two maps never both hold the same package.
                    packageMap.put(vpnAppInfo.getPackageName(), vpnAppInfo.getPackageName());

                    enablePackageMap.remove(vpnAppInfo.getPackageName());
                } else {
                    StatisticsManager.getInstance().onEvent(new ClickReport("appproxy_app_close"));

                    //noinspection MismatchedQueryAndUpdateOfCollection
                    if (packageMap.size() <= 0) {
                        packageMap.putAll(adapter.getAllPackages());
                    }

                    enablePackageMap.put(vpnAppInfo.getPackageName(), vpnAppInfo.getPackageName());

                    packageMap.remove(vpnAppInfo.getPackageName());
                }

                adapter.setAppOpen(vpnAppInfo.getPackageName(), isOpen);
                ConfigPrefs.getInstance().putString("key_auto_connect_data",
                        new Gson().toJson(packageMap));
                ConfigPrefs.getInstance().putString("key_enable_connect_data",
                        new Gson().toJson(enablePackageMap));
                ConfigPrefs.getInstance().save();
            }
        }
    };
}
