/*
 * Declares the core service API: setting and reading the context, plus getters that each return
 * one module or the current account information. CoreModule implements it through
 * SystemCoreServices, which adds the database module.
 */
package com.free.vpn.core;

import android.content.Context;

import com.free.vpn.core.marker.Marker;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.module.NetworkModule;
import com.free.vpn.core.module.account.AccountFileUploader;
import com.free.vpn.core.module.account.AccountModule;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.account.ModuleLocator;
import com.free.vpn.core.module.account.PayOrderModule;
import com.free.vpn.core.module.system.AppStateModule;
import com.free.vpn.core.module.system.ReportEventModule;
import com.free.vpn.core.module.vpnconnect.CompensateApi;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;

public interface CoreServices {

    /**
     * 初始化Application
     */
    void init(Context context);

    /**
     * Second entry point for context setup; CoreModule routes it to init.
     */
    void initialize(Context context);

    /**
     * 获取Application对象
     */
    Context getContext();

    NetworkModule getServiceModule();

    AccountModule getAccountModule();

    /**
     * Shortcut to the current account of the account module; CoreModule returns null when that
     * module is unavailable.
     */
    AccountInfo getAccountInfo();

    AccountRequests getUserModule();

    VpnConnectApi getVpnConnectModule();

    ModuleLocator getDeviceModule();

    VipApi getVpnServerModule();

    AccountFileUploader getAccountStateModule();

    CompensateApi getVpnStateModule();

    PayOrderModule getAccountSyncModule();

    ReportEventModule getReportModule();

    AppStateModule getAppModule();

    void setCoreSetup(Marker coreSetup);

}
