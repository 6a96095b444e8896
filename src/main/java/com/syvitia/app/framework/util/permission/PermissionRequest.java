/*
 * Tracks which permissions a request is still waiting for and turns each raw grant code into a yes
 * or no on whether the request is finished. PermissionManager.dispatchPermissionResult calls
 * onPermissionResult once per reported permission, and a true return makes it drop this request
 * from its pending list and clear owner.
 */
package com.syvitia.app.framework.util.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionRequest {
    private static final String TAG = "b";

    /**
     * Permissions this request still awaits; a grant finishes the request only once this set is
     * empty.
     */
    private final Set<String> pendingPermissions = new HashSet<String>(1);
    private Looper looper = Looper.getMainLooper();

    /**
     * Do not access directly. Will be unset by PermissionManager only
     */
    Object owner = null; // NOPMD


    private synchronized boolean onPermissionNotFound(final String name) {
        Log.d(TAG, "Permission not found: " + name);
        return true;
    }


    /**
     * Any code other than PERMISSION_GRANTED is treated as DENIED, so this path never passes
     * NOT_FOUND on.
     */
    protected final synchronized boolean onPermissionResult(final String permission, final int grantResult) {

        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return handlePermissionResult(permission, Permissions.GRANTED);
        } else {
            return handlePermissionResult(permission, Permissions.DENIED);
        }

    }

    private synchronized boolean handlePermissionResult(
            final String permission, final Permissions result) {
        // Removal comes first so the emptiness checks below already exclude the permission just
        // reported.
        pendingPermissions.remove(permission);

        // Example: with {A, B} pending, granting A leaves {B} and returns false; granting B then
        // empties the set and returns true.
        if (result == Permissions.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }

        } else if (result == Permissions.DENIED) {
            // One denial ends the whole request at once, whatever else is still pending.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;

        } else if (result == Permissions.NOT_FOUND) {
            onPermissionNotFound(permission);
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }
        }

        // False keeps the request in PermissionManager's pending list so it can receive later
        // results.
        return false;
    }

}
