package com.free.android.vpnova.common;

import com.free.vpn.core.marker.Marker;

/**
 * The app's core setup object, handed to the core at startup (AppController, setCoreSetup).
 */
public final class DefaultCallback implements Marker {
}
