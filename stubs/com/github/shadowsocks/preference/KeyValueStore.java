// Stand-in for the key-value store of the Shadowsocks VPN engine (com.github.shadowsocks.preference),
// written here because no registry serves the engine.
package com.github.shadowsocks.preference;

import android.content.SharedPreferences;

/** The engine's settings, kept in shared preferences. */
public class KeyValueStore {
    private final SharedPreferences prefs;

    KeyValueStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The value stored under key, or null when there is none. */
    public Long getLong(String key) {
        return prefs.contains(key) ? prefs.getLong(key, 0L) : null;
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
