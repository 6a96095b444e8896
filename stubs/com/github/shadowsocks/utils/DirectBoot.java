// Stand-in for com.github.shadowsocks.utils.DirectBoot of the Shadowsocks VPN engine, written here
// because no registry serves the engine.
package com.github.shadowsocks.utils;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.Preferences;

/** Direct boot: the engine's settings must be readable before the user unlocks the device. */
public final class DirectBoot {
    private DirectBoot() {
    }

    /** Moves settings left in the app's credential-protected storage into the engine's storage. */
    public static void migrate() {
        Core.appContext().moveSharedPreferencesFrom(Core.app, Preferences.STORE_NAME);
    }
}
