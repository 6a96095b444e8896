/*
 * Empty device-admin receiver; it inherits every callback from DeviceAdminReceiver unchanged.
 */
package com.free.android.vpnova.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
