/*
 * Returns true only when the activity already holds both fine and coarse location permissions. Any
 * missing permissions are collected, and when request is true they are asked for together under
 * request_id. The user's answer arrives later through the activity's permission result callback,
 * so the method still returns false at once and the caller must check again after that callback.
 */
package com.zallalio.servicejdc.app.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public abstract class LocationPermissionHelper {

    public static boolean requestLocationPermissions(Activity activity, boolean request, boolean is_satisfy_number, int request_id) {
        ArrayList<String> perms = new ArrayList();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!perms.isEmpty()) {
            if (request) ActivityCompat.requestPermissions(activity, perms.toArray(new String[perms.size()]), request_id);
            return false;
        }
        return true;
    }
}
