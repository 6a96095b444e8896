package com.syvitia.app.framework.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Process-wide registry of pending permission requests, fed by BaseActivity and BaseFragment from
 * onRequestPermissionsResult.
 */
public class PermissionManager {
    private static final String TAG = "a";

    private static volatile PermissionManager instance;

    private final ArrayMap<String, String> permissionNames;
    private final List<PermissionRequest> pendingRequests;
    private final Set<String> requestedPermissions = new HashSet<String>(1);

    private PermissionManager() {
        permissionNames = new ArrayMap<String, String>();
        pendingRequests = new ArrayList<PermissionRequest>(1);
        loadPermissionNames();
    }

    /**
     * Double-checked lazy init; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    // Collects every permission name declared in Manifest.permission
    private synchronized void loadPermissionNames() {
        // getFields returns only public fields; the names are the static ones, so the receiver
        // passed to get is ignored.
        final Field[] fields = Manifest.permission.class.getFields();
        for (final Field field : fields) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String permissionName = null;
            try {
                permissionName = (String) field.get("");
            } catch (final IllegalAccessException e) {
                Log.e(TAG, "Could not access field", e);
            }
            permissionNames.put(permissionName, permissionName);
        }
    }


    /**
     * Removes null entries from the pending permission requests.
     *
     * @param owner
     */
    public final synchronized void removeRequests(final Object owner) {
        if (pendingRequests.size() == 0) {
            return;
        }

        final Iterator<PermissionRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            final PermissionRequest iggPermissionRequest = iterator.next();
            if (iggPermissionRequest == null) {
                if (iggPermissionRequest != null) { // NOPMD
                    iggPermissionRequest.owner = null;
                }

                iterator.remove();
            }
        }
    }


    /**
     * Checks whether the given permissions was granted.
     *
     * @param context
     * @param permission the permission to be tested
     * @return true if the permissions was granted.<br/>
     * Note: this method will fail-fast, when permission name was
     * unknown to us and return true.
     */
    private boolean hasPermission(final Context context, final String permission) {
        if (context != null) {
            // Names not listed in Manifest.permission count as granted, so they never make
            // checkPermissions fail.
            if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !permissionNames.containsKey(permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks whether the given permissions were granted.
     *
     * @param context
     * @param permissions the permissions to be tested
     * @return true if ALL permissions were granted.
     * @see #hasPermission(Context, String)
     */
    public final boolean checkPermissions(
            final Context context, final String[] permissions) {
        // A null context yields false; a null permissions array throws.
        if (context == null) {
            return false;
        }
        boolean allPermissions = true;
        for (int i = 0; i < permissions.length; i++) {
            // No short-circuit, so every permission is checked even after one fails; an empty
            // array gives true.
            allPermissions &= hasPermission(context, permissions[i]);
        }
        return allPermissions;
    }


    public final synchronized void dispatchPermissionResult(
            final String[] permissions, final int[] grantResult) {

        int length = permissions.length;

        // Only pairs present in both arrays are dispatched; extra entries in the longer array are
        // ignored.
        if (grantResult.length < length) {
            length = grantResult.length;
        }

        // Iterate over all pending requests
        final Iterator<PermissionRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            final PermissionRequest iggPermissionRequest = iterator.next();
            // A request leaves the list on the first permission it reports true for; the break
            // keeps iterator.remove from running twice on one element.
            for (int i = 0; i < length; i++) {
                if (iggPermissionRequest == null
                        || iggPermissionRequest.onPermissionResult(
                        permissions[i], grantResult[i])) {
                    // Permission was handled, break out of loop
                    // and cleanup
                    if (iggPermissionRequest != null) { // NOPMD
                        iggPermissionRequest.owner = null;
                    }
                    iterator.remove();
                    break;
                }
            }
        }

        // Answered names are cleared from requestedPermissions whether or not any request consumed
        // them.
        for (int i = 0; i < length; i++) {
            requestedPermissions.remove(permissions[i]);
        }
    }

}
