/*
 * Static shortcut to the network module held by the core singleton, looked up on every call.
 */
package com.free.vpn.core.module.account;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.BaseModule;
import com.free.vpn.core.module.NetworkModule;

public class ModuleLocator extends BaseModule {

    public static NetworkModule getNetworkModule() {
        return CoreHolder.getInstance().getServiceModule();
    }
}
