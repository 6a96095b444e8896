/*
 * Captures the generic type List<NewPayConfig> as a Gson TypeToken subclass, so PayConfigCallback
 * can decode stored pay config JSON into typed objects.
 */
package com.free.android.vpnova.ui.vpnconnect.serverlist;

import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class PayConfigListType extends TypeToken<List<NewPayConfig>> {
    final PayConfigCallback callback;

    PayConfigListType(PayConfigCallback callback) {
        this.callback = callback;
    }
}
