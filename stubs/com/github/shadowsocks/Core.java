// Stand-in for com.github.shadowsocks.Core of the Shadowsocks VPN engine, written here because no
// registry serves it and a device-level tunnel can't be made here. It keeps the profiles and the
// engine's state (started, reloaded, stopped) but opens no tunnel.
package com.github.shadowsocks;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import kotlin.jvm.functions.Function1;

/** The engine: the app it runs in, the profile in use and the state of the service. */
public final class Core {
    /** The states the service goes through. */
    public enum State {
        /** Never started. */
        Idle,
        /** Running with the current profile. */
        Connected,
        /** Stopped. */
        Stopped
    }

    /** The application, set by the app when it starts. */
    public static Application app;
    /** Makes the intent that the service's notification opens. */
    public static Function1<Context, PendingIntent> configureIntent;

    private static volatile State state = State.Idle;
    private static volatile long currentProfileId = -1L;

    private Core() {
    }

    /**
     * Where the engine keeps its files: the device-protected storage on Android 7 and up, so
     * they can be read before the user unlocks the device; the app itself below that.
     */
    public static Context appContext() {
        if (Build.VERSION.SDK_INT >= 24) {
            return app.createDeviceProtectedStorageContext();
        }
        return app;
    }

    /** The app's own package info. */
    public static PackageInfo packageInfo() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Re-reads the ACL rule files. The rules decide what a tunnel routes; with no tunnel here,
     * there is nothing to apply them to.
     */
    public static void refreshAcl() {
    }

    /**
     * Makes profile id the current one and returns it: the stored profile, or a new one with
     * that id for the caller to fill in and create.
     */
    public static Profile switchProfile(long id) {
        Profile profile = ProfileManager.getProfile(id);
        if (profile == null) {
            profile = new Profile();
            profile.setId(id);
        }
        currentProfileId = id;
        return profile;
    }

    /** The current profile, or null when none is stored under the current id. */
    public static Profile currentProfile() {
        return ProfileManager.getProfile(currentProfileId);
    }

    /** Starts the service with the current profile: Connected, or Stopped when there is none. */
    public static void startService() {
        state = currentProfile() != null ? State.Connected : State.Stopped;
    }

    /** Restarts the service so it takes up the current profile: as startService. */
    public static void reloadService() {
        startService();
    }

    /** Stops the service. */
    public static void stopService() {
        state = State.Stopped;
    }

    /** The service's state. */
    public static State getState() {
        return state;
    }
}
