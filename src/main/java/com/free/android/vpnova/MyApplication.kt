/*
 * Sets up the app process: attachBaseContext installs MultiDex and starts AppController services,
 * and onCreate does the full setup only for processes whose names match none of the listed
 * auxiliary substrings. In those processes, onCreate fills Core.app and Core.configureIntent
 * before any Core.appContext() call, then moves the config database and rules, and starts Firebase
 * and WorkManager. It then recopies the ACL assets when the stored "assetUpdateTime" differs from
 * the package's lastUpdateTime, refreshes the ACL, and hands over to
 * AppController.setupApplication last.
 */
package com.free.android.vpnova

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.UserManager
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import androidx.work.impl.WorkManagerImpl
import com.free.android.vpnova.common.Stub
import com.free.android.vpnova.ui.main.MainHomeActivity
import com.github.shadowsocks.Core
import com.github.shadowsocks.acl.AclRules
import com.github.shadowsocks.net.NetworkHelper
import com.github.shadowsocks.preference.Preferences
import com.github.shadowsocks.utils.DirectBoot
import com.github.shadowsocks.utils.printLog
import com.google.firebase.FirebaseApp
import com.syvitia.util.AdConfig
import com.syvitia.util.ChannelUtils
import com.syvitia.util.Logger
import java.io.File
import java.io.IOException

@org.acra.annotation.ReportsCrashes(
    buildConfigClass = Placeholder::class,
    reportSenderFactoryClasses = [Stub::class]
)
class MyApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        try {
            // A MultiDex failure is ignored, so startup goes on to the AppController call below.
            MultiDex.install(base)
        }catch (error:Exception){
        }

        // attachBaseContext runs before onCreate's process-name filter, so this service setup runs
        // in every process, auxiliary ones included.
        AppController.initServices(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppController.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate() {
        super.onCreate()

        // auxiliary processes skip the application setup
        val channel = ChannelUtils.getProcessName(this)
        if (channel != null) {
            // A process name containing any of these substrings returns here, before any setup below,
            // so Core.app and the rest are never set for it.
            if (channel?.contains("remote") == true || channel?.contains("leakcanary") == true
                || channel?.contains("acra") == true || channel?.contains("SocketLive") == true || channel?.contains(
                    "SocketIM"
                ) == true
            ) {
                return
            }
        }

        val configureClass = MainHomeActivity::class.java
        // This must come before every Core.appContext() call below in this method.
        Core.app = this
        // The lambda returns an immutable PendingIntent with request code 0 that opens
        // MainHomeActivity.
        Core.configureIntent = { context: Context ->
            PendingIntent.getActivity(context, 0, Intent(context, configureClass), PendingIntent.FLAG_IMMUTABLE)
        }

        if (Build.VERSION.SDK_INT >= 24) {
            Core.appContext().moveDatabaseFrom(this, "config.db")
            val oldRules = AclRules.fileFor("custom-rules", this)
            // The rules file found through this context is copied as text to the file returned by
            // the context-free fileFor, then deleted, so later starts find nothing to move.
            if (oldRules.canRead()) {    // migrate old rules
                val customRules = AclRules.fileFor("custom-rules")
                customRules.writeText(String(oldRules.readBytes()))
                oldRules.delete()
            }
        }
        System.setProperty("kotlinx.coroutines.debug", "on")

        // region For firebase
        FirebaseApp.initializeApp(Core.appContext())
        //endregion

        try {
            // Each command gets a new Thread, with no pool. An exception here, such as WorkManager
            // already being initialized, is dropped.
            WorkManagerImpl.initialize(
                Core.appContext(),
                androidx.work.Configuration.Builder()
                    .setExecutor { command -> Thread(command).start() }
                    .setTaskExecutor { command -> Thread(command).start() }
                    .build()
            )
        } catch (error: Exception) {
        }

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (Preferences.directBootEnabled()) {
                    val um =
                        ContextCompat.getSystemService(this, UserManager::class.java)
                    // isUserUnlocked needs API 24, which the outer check guarantees.
                    if (um != null && um.isUserUnlocked) {
                        DirectBoot.migrate()
                    }
                }
            }
            if (Preferences.networkCheckEnabled()) {
                if (!NetworkHelper.isReady()) {
                    NetworkHelper.prepare()
                }
            }
            val storage = Preferences.keyValueStore()
            // A missing key gives -1, which never equals a real install time, so the first start
            // copies. After an update, lastUpdateTime changes and the assets are copied again. The
            // time is stored even when the copy threw IOException, so a failed copy is not retried
            // until the next update.
            val assetUpdateTime = storage.getLong("assetUpdateTime") ?: -1L
            if (assetUpdateTime != Core.packageInfo().lastUpdateTime) {
                try {
                    copyAclAssets(this)
                } catch (e: IOException) {
                    e.printLog()
                }
                Preferences.keyValueStore()
                    .putLong("assetUpdateTime", Core.packageInfo().lastUpdateTime)
            }

            // Any exception in this try block skips the rest of it. Logging and setupApplication
            // still run.
            Core.refreshAcl()
        } catch (E: Exception) {
        }
        Logger.e("GameTalk, Application init")

        // app logic import / init
        AppController.setupApplication(this)
    }

    // 拷贝Acl到ApplicationContext的noBackupFilesDir .noBackupFilesDir路径不会被备份
    private fun copyAclAssets(app: Application) {
        val mgr = app.assets
        // A null list throws NullPointerException, which the IOException catch above does not
        // take, so the outer catch ends that block. Each asset overwrites the file of the same
        // name.
        val rules = mgr.list("acl")!!
        for (r in rules) {
            mgr.open("acl/$r").use { stream ->
                File(Core.appContext().noBackupFilesDir, r).outputStream().use {
                    stream.copyTo(it)
                }
            }
        }
    }

    companion object {
        /**
         * This runs when the class is first initialized, before attachBaseContext or onCreate.
         */
        init {
            AdConfig.debugEnabled = false
            AdConfig.testMode = true
        }
    }
}
