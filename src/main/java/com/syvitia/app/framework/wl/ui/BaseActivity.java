/*
 * Base activity that ties each screen into an activity stack, a lifecycle dispatcher, permission
 * results, an event bus receiver and usage statistics. Each framework callback forwards to the
 * object from getActivityLifecycle, which a subclass may supply through createLifecycle. onResume
 * and onStop track app activity in ConfigPrefs through is_active and live_time: a resume while
 * inactive records a start time and start report, and each stop flushes and uploads statistics,
 * then, unless flagged as background, reports the run time and an end report. finish and onDestroy
 * share a one-shot cleanup.
 */
package com.syvitia.app.framework.wl.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.event.LiveReport;
import com.free.vpn.core.event.RunReport;
import com.free.vpn.core.util.LocaleUtil;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.app.framework.util.UiUtil;
import com.syvitia.app.framework.util.permission.PermissionManager;
import com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.libstatistics.control.EventStore;
import com.syvitia.libstatistics.control.model.FrameEvent;
import com.syvitia.libstatistics.file.FileUtil;
import com.syvitia.libstatistics.report.ClickReporter;
import com.syvitia.libstatistics.report.FrameReporter;
import com.syvitia.libstatistics.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<T extends ActivityLifecycle> extends FragmentActivity {
    /**
     * Guards cleanup so the work shared by finish and onDestroy runs once.
     */
    private boolean cleanedUp = false;
    private boolean paused = true;
    private com.syvitia.app.framework.wl.lifecycle.ActivityLifecycle lifecycle;

    protected ProgressDialog progressDialog;
    public boolean adVisible;
    protected boolean inBackground = true;
    protected boolean adVideoCheckEnabled = true;
    protected TitleBarView titleBar;
    protected View waitView; // 全屏加载View
    private AccountDialogHandler eventReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().push(this);

        // 生命周期初始化
        getActivityLifecycle().onCreate(this, savedInstanceState);
// 账号信息事件接收机
        eventReceiver = new AccountDialogHandler(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title bar is looked up each time a layout is set; setTitle forwards to it only after
        // that.
        titleBar = TitleBarView.from(getWindow());
    }

    @Override
    public void finish() {
        ActivityStack.getInstance().remove(this);
        super.finish();

        // Cleanup runs here and again from onDestroy; the cleanedUp flag makes the second call do
        // nothing.
        cleanup();
        getActivityLifecycle().onFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        getActivityLifecycle().onDestroy();

        try {
            // Any exception from unregistering is ignored so destruction carries on.
            EventBus.getDefault().unregister(eventReceiver);
        } catch (Exception e) {
        }

        cleanup();
    }

    private void cleanup() {
        if (!cleanedUp) {
            cleanedUp = true;
            PermissionManager.getInstance().removeRequests(this);
            // Ends in showProgressDialog with create false, which dismisses an existing dialog
            // only while the activity is not finishing; the reference is dropped afterwards.
            showWaitingDialog(false);
            this.progressDialog = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The core holder gets the application context before locale handling; the null check
        // keeps getApplicationContext off a null context.
        if (newBase != null) {
            CoreHolder.getInstance().init(newBase.getApplicationContext());
        }
        if (Build.VERSION.SDK_INT >= 17) {
            super.attachBaseContext(LocaleUtil.applyLocale(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleUtil.applyLocale(this);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();

        if (shouldTintStatusBar()) {
            UiUtil.setStatusBarColor(this, getWindow(), R.color.skin_color_statusbar);
        }

        getActivityLifecycle().onResume();
// 注册EventBus
        try {
            // Registration is tried on every resume but undone only in onDestroy, so the exception
            // EventBus throws for an already registered subscriber is swallowed here.
            EventBus.getDefault().register(eventReceiver);
        } catch (Exception e) {
        }


        ConfigPrefs pref = ConfigPrefs.getInstance();
        // A false is_active marks the app as not running; the first resume then stores the start
        // time in seconds and sends a start report. Example: resuming at 123,456 ms stores
        // live_time 123.
        if (!pref.getBoolean("is_active", false)) {
            pref.putLong("live_time", (System.currentTimeMillis()) / 1000);
            pref.putBoolean("is_active", true);
            LiveReport report = new LiveReport();
            report.action = "start";
            StatisticsManager.getInstance().onEvent(report);
            pref.apply();
        }
    }

    public final void setLoadingVisible(boolean show) {
        // Inflated and added over the content only on the first call; later calls just switch
        // between VISIBLE and GONE.
        if (waitView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = LayoutInflater.from(this);
            waitView = inflater.inflate(R.layout.item_ad_wait_progress, null);
            addContentView(waitView, params);
            // Setting even a null click listener makes the view clickable, so touches on it do not
            // reach views beneath.
            waitView.setOnClickListener(null);
        }

        if (waitView != null) {
            waitView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the app is not marked active and the network is up, a stored key_ad_video_close
        // flag is reset to false and committed at once.
        if (adVideoCheckEnabled) {
            if (ConfigPrefs.getInstance().getBoolean("is_active", false)) {
                return;
            }

            if (NetworkUtil.isNetworkAvailable(this)) {
                if (ConfigPrefs.getInstance().getBoolean("key_ad_video_close", false)) {
                    ConfigPrefs.getInstance().putBoolean("key_ad_video_close", false);
                    ConfigPrefs.getInstance().commit();
                }
            }
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
        getActivityLifecycle().onPause();

        KeyboardUtil.hideSoftInput(getCurrentFocus());
    }

    @Override
    public void onStop() {
        super.onStop();
        StatisticsManager statistics = StatisticsManager.getInstance();
        // Any flush exception skips the save and upload steps below, but not the activity
        // bookkeeping after them.
        boolean flushed = true;
        try {
            statistics.flushEvents();
            statistics.flushPages();
            statistics.flushSessions();
        } catch (Exception e) {
            flushed = false;
        }
        if (flushed) {
            if (TextUtils.isEmpty(StatisticsManager.config.url)) {
                Logger.e("IGGAgent", "URL = null , You must init IGGAgent at Application:Oncreate");
            } else {
                // 保存并上报点击事件
                EventStore clickStore = EventStore.getInstance();
                Context clickContext = statistics.mContext;
                // Click events are saved only when some exist, but sync and the click report run
                // on every successful flush.
                synchronized (clickStore.clickEvents) {
                    if (clickStore.clickEvents != null && clickStore.clickEvents.size() > 0) {
                        clickStore.saveClickEvents(clickContext);
                    }
                    SyncManager.getInstance().sync(clickContext);
                    new ClickReporter().report(clickContext);
                }

                // 保存并上报页面事件
                EventStore frameStore = EventStore.getInstance();
                Context frameContext = statistics.mContext;
                synchronized (frameStore.frameEvents) {
                    // Pending frame events are joined into one text file and cleared even if
                    // writing fails, so none are written twice; the frame report still runs
                    // afterwards.
                    if (frameStore.frameEvents != null && frameStore.frameEvents.size() > 0) {
                        try {
                            StringBuilder builder = new StringBuilder();
                            for (FrameEvent event : frameStore.frameEvents.values()) {
                                builder.append(event.toString());
                            }
                            FileUtil.writeText(frameContext, builder.toString(), "EVENT_FRAME_PATH.txt");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            frameStore.frameEvents.clear();
                        }
                    }
                    new FrameReporter().report(frameContext);
                }
            }
        }
        CoreHolder.getInstance().getAppModule().setForeground(false);
        final ConfigPrefs prefs = ConfigPrefs.getInstance();
        // key_app_background_count flags a background stop; only when it is false is the run
        // reported and is_active reset.
        inBackground = prefs.getBoolean("key_app_background_count", false);
        if (!inBackground) {
            Logger.d("BaseActivity", "--isActive: ");
            try {

                final long liveTime = prefs.getLong("live_time", (System.currentTimeMillis()) / 1000);
                // Run time in seconds: with live_time 100 and a stop at 160,000 ms, time is 160 -
                // 100 = 60 and a 60-second run report is sent. A missing live_time defaults to
                // now, giving usually 0 and no report.
                long time = (System.currentTimeMillis()) / 1000 - liveTime;
                boolean isActive = prefs.getBoolean("is_active", false);
                if (time > 0 && isActive) {
                    RunReport report = new RunReport(this, time, 0);
                    StatisticsManager.getInstance().onEvent(report);
                }
            } catch (Exception e) {

            }
            // Clearing is_active lets the next onResume record a fresh start.
            prefs.putBoolean("is_active", false);
            prefs.putLong("live_back", System.currentTimeMillis());
            prefs.apply();
            LiveReport report = new LiveReport();
            report.action = "end";
            StatisticsManager.getInstance().onEvent(report);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getActivityLifecycle().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getActivityLifecycle().onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 获取生命周期管理器. 如果未指定生命周期管理器, 则默认使用ActivityLifecycleDispatcher
     */
    @SuppressWarnings("unchecked")
    public final T getActivityLifecycle() {
        // Built once per activity on first use; a null from createLifecycle falls back to a plain
        // dispatcher. Because of the unchecked cast, T must match what is actually built, or
        // callers typed to T fail on use.
        if (lifecycle == null) {
            synchronized (this) {
                if (lifecycle == null) {
                    lifecycle = createLifecycle();
                    if (lifecycle == null) {
                        lifecycle = new com.syvitia.app.framework.wl.lifecycle.ActivityLifecycleDispatcher();
                    }
                }
            }
        }

        return (T) lifecycle;
    }

    public final void showWaiting(int textId, boolean show) {
        showProgress(show ? getString(textId) : null, show, true);
    }

    public final void showProgress(String text, boolean createCancelDialog,
                                   boolean force) {
        // createCancelDialog alone chooses show or dismiss, and text becomes the dialog message.
        showProgressDialog(text, true, false, createCancelDialog, null);
    }

    private void showProgressDialog(String text, boolean enableCancel,
                                    boolean enableAutoCloseOnCancel, boolean create, DialogInterface.OnKeyListener onKeyListener) {
        try {
            // One dialog is reused per activity, cancelable by back but not by outside touches;
            // both showing and dismissing are skipped once the activity is finishing, and any
            // exception is ignored.
            if (create && !isFinishing()) { // 显示
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(null);
                progressDialog.setMessage(text);
                progressDialog.show();

            } else if (progressDialog != null && !isFinishing()) { // 关闭
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private void showWaitingDialog(boolean show) {
        showWaiting(R.string.msg_waiting, false);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // With a title bar, id 0 clears its text and the window title, and any other id puts the
        // resource text in both; without one the id goes straight to the framework.
        if (titleBar != null) {
            String txt;
            if (titleId == 0) {
                txt = null;
                if (titleBar.titleText != null) {
                    titleBar.titleText.setText(null);
                }
            } else {
                if (titleBar.titleText != null) {
                    titleBar.titleText.setText(titleId);
                }
                txt = titleBar.getContext().getString(titleId);
            }
            super.setTitle(txt);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded to the shared PermissionManager whatever the request code.
        PermissionManager.getInstance().dispatchPermissionResult(permissions, grantResults);
    }

    /**
     * 子类可返回自定义的生命周期管理器
     */
    protected T createLifecycle() {
        return null;
    }

    // 设备通知栏风格
    public boolean shouldTintStatusBar() {
        // Return false to skip status bar tinting in onResume.
        return true;
    }

}
