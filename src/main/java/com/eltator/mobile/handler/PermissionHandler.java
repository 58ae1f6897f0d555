/*
 * Checks the phone-state and external-storage permissions and requests the missing ones at
 * runtime.
 */
package com.eltator.mobile.handler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHandler {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** On API 23+, asks for the missing ones (code 1) and returns true; false when all are granted. */
    public static boolean isNeedrequestPermissons(Activity activity) {
        // Below API 23, Activity has no checkSelfPermission or requestPermissions, so the method
        // returns before calling them.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        List<String> missing = missing(activity);
        if (missing.isEmpty()) {
            return false;
        }
        // Only the missing permissions are requested. The answer arrives in the activity's
        // onRequestPermissionsResult with request code 1.
        activity.requestPermissions(missing.toArray(new String[0]), 1);
        return true;
    }

    public static boolean isPermissionResultByGranted(Activity activity) {
        // Rechecks the live grants instead of reading the result arrays, so granting only one of
        // the two still gives false.
        return missing(activity).isEmpty();
    }

    private static List<String> missing(Activity activity) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
