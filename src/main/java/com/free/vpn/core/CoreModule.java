/*
 * Acts as the service locator behind CoreHolder: it keeps the application context in a static
 * field and hands out service modules on demand. Most getters go through getModule, which builds a
 * module by reflection, attaches it to this object, caches it per class and returns null if
 * construction fails, so a later call tries again. The database module instead goes through
 * createModule, which reports a failure to ACRA, and is cached in its own field. getContext
 * returns null until init or initialize has received a non-null context.
 */
package com.free.vpn.core;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.free.vpn.core.marker.Marker;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.account.AccountFileUploader;
import com.free.vpn.core.module.account.AccountModule;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.ModuleLocator;
import com.free.vpn.core.module.account.PayOrderModule;
import com.free.vpn.core.module.system.AppStateModule;
import com.free.vpn.core.module.system.DbModule;
import com.free.vpn.core.module.system.ReportEventModule;
import com.free.vpn.core.module.vpnconnect.CompensateApi;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.syvitia.util.AdConfig;
import com.syvitia.util.ChannelUtils;
import com.syvitia.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.acra.ACRA;

final class CoreModule implements SystemCoreServices {

    private Marker coreSetup;
    /**
     * Database module filled lazily by getSystemModule; it stays null while createModule keeps
     * failing.
     */
    private DbModule systemModule;
    /**
     * One module per class, keyed by the requested class, so each class is built at most once as
     * long as construction succeeds.
     */
    private ConcurrentHashMap<Class<? extends BaseModule>, BaseModule> moduleCache = new ConcurrentHashMap<Class<? extends BaseModule>, BaseModule>();
    /**
     * Listeners keyed by module class; dispatchModuleCreated reads it under its own lock and looks
     * up by the module's runtime class.
     */
    private ArrayMap<Class<? extends BaseModule>, ArrayList<Object>> moduleListeners = new ArrayMap<Class<? extends BaseModule>, ArrayList<Object>>();
    /**
     * Static, so one context is shared by every CoreModule; it holds what
     * ChannelUtils.getApplicationContext returned for the last non-null context passed to init.
     */
    private static Context mContext;

    CoreModule() {
        Logger.e("CoreModule create");
    }

    @Override
    public final void init(Context context) {
        // A null context is ignored, so an earlier context stays in place.
        if (context != null) {
            mContext = ChannelUtils.getApplicationContext(context);
        }
    }

    @Override
    public final void initialize(Context context) {
        // Same effect as init; both interface methods share one path.
        init(context);
    }

    @Override
    public final Context getContext() {
        return mContext;
    }

    /**
     * Runs right after a new module has been attached; a null module is skipped.
     */
    private <T extends BaseModule> void dispatchModuleCreated(T module) {
        if (module == null) {
            return;
        }
        ArrayList<Object> listeners;
        // Only the lookup is locked; the list itself is read outside the lock.
        synchronized (moduleListeners) {
            listeners = moduleListeners.get(module
                    .getClass());
        }
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseModule> T getModule(Class<T> clz) {
        // Fast path: a hit returns the cached module without entering the synchronized block.
        BaseModule module = moduleCache.get(clz);
        if (module == null) {
            synchronized (moduleCache) {
                // Checked again under the lock so two threads racing on the same class build only
                // one instance.
                module = moduleCache.get(clz);
                if (module == null) {
                    try {
                        // Needs an accessible no-argument constructor; otherwise newInstance
                        // throws and the catch returns null.
                        module = clz.newInstance();
                        module.attach(this);
                        // Cached only after attach succeeds, so a module whose attach throws is
                        // never stored and the next call tries again.
                        moduleCache.put(clz, module);

                        dispatchModuleCreated(module);
                    } catch (Throwable e) {
                        // Any Throwable yields null with nothing cached or reported; callers such
                        // as getAccountInfo check for null.
                        return null;
                    }
                }
            }
        }
        return (T) module;
    }

    /**
     * Wraps the cause of a failed module construction so ACRA receives it under one exception
     * type.
     */
    class InitModuleException extends Exception {

        public InitModuleException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Builds a fresh, uncached module on each call; caching is left to the caller, as
     * getSystemModule does.
     */
    private <T extends BaseModule> T createModule(Class<T> clz) {
        try {
            BaseModule module = clz.newInstance();
            module.attach(this);
            dispatchModuleCreated(module);
            return clz.cast(module);
        } catch (Throwable e) {
            try {
                // The failure goes to ACRA with AdConfig.reportOption; if reporting itself throws,
                // that error is only printed and null is still returned.
                ACRA.getErrorReporter().handleException(new InitModuleException(e),
                        AdConfig.reportOption);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public final DbModule getSystemModule() {
        if (systemModule == null) {
            // Locks on the DbModule class rather than on moduleCache, so building the database
            // module does not wait on the getModule lock.
            synchronized (DbModule.class) {
                if (systemModule == null) {
                    systemModule = createModule(DbModule.class);
                }
            }
        }
        return systemModule;
    }

    @Override
    public final NetworkModule getServiceModule() {
        return getModule(NetworkModule.class);
    }

    @Override
    public final AccountModule getAccountModule() {
        return getModule(AccountModule.class);
    }

    @Override
    public final AccountInfo getAccountInfo() {
        // Returns null when the account module could not be built, instead of throwing.
        AccountModule module = this.getAccountModule();
        if (module != null) {
            return module.getCurrentAccount();
        }
        return null;
    }


    @Override
    public final AccountRequests getUserModule() {
        return getModule(AccountRequests.class);
    }

    @Override
    public final VpnConnectApi getVpnConnectModule() {
        return getModule(VpnConnectApi.class);
    }

    @Override
    public final ModuleLocator getDeviceModule() {
        return getModule(ModuleLocator.class);
    }

    @Override
    public final VipApi getVpnServerModule() {
        return getModule(VipApi.class);
    }

    @Override
    public final AccountFileUploader getAccountStateModule() {
        return getModule(AccountFileUploader.class);
    }

    @Override
    public final CompensateApi getVpnStateModule() {
        return getModule(CompensateApi.class);
    }

    @Override
    public final PayOrderModule getAccountSyncModule() {
        return getModule(PayOrderModule.class);
    }

    @Override
    public final ReportEventModule getReportModule() {
        return getModule(ReportEventModule.class);
    }

    @Override
    public final AppStateModule getAppModule() {
        return getModule(AppStateModule.class);
    }


    @Override
    public final void setCoreSetup(Marker coreSetup) {
        this.coreSetup = coreSetup;
    }

}
