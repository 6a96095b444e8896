/*
 * Gson type token for a List of NewPayConfig, letting SvipPayListCallback parse the stored pay
 * config; the outer reference is kept but not read here.
 */
package com.free.android.vpnova.ui.main.connect;

import com.free.vpn.core.module.vpnconnect.model.NewPayConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

 final class SvipPayListTypeToken extends TypeToken<List<NewPayConfig>> {
    final SvipPayListCallback outer;

    SvipPayListTypeToken(SvipPayListCallback outer) {
        super();
        this.outer = outer;
    }
}
