// Stand-in for the settings of the Shadowsocks VPN engine (com.github.shadowsocks.preference),
// written here because no registry serves the engine.
package com.github.shadowsocks.preference;

import android.content.Context;

import com.github.shadowsocks.Core;

/** The engine's settings. */
public final class Preferences {
    /** The name of the store's preferences file, in the engine's storage (Core.appContext()). */
    public static final String STORE_NAME = "shadowsocks";

    private Preferences() {
    }

    public static KeyValueStore keyValueStore() {
        return new KeyValueStore(Core.appContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE));
    }

    /** Whether the engine may start before the user unlocks the device; off unless set. */
    public static boolean directBootEnabled() {
        return keyValueStore().getBoolean("directBootAware", false);
    }

    /** Whether the engine checks the network before it connects; off unless set. */
    public static boolean networkCheckEnabled() {
        return keyValueStore().getBoolean("networkCheck", false);
    }
}
